/*
 * Builds a fixed three-level guide tree once, in the constructor, and hands it out through
 * getRoot. Each node is a ProjectNode whose label comes from the I18nTexts.I18N_RP bundle; every
 * leaf also gets a short description naming an HTML help page, while branch nodes get none. The
 * page names depend on the default locale's language, read a single time while the tree is built,
 * so a later locale change does not alter a tree already built. setRoot can replace the whole tree
 * afterwards.
 */
package com.raltalin.jpm.ui.core;

import com.raltalin.jpm.i18n.I18nManager;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Locale;

public class ProjectTree implements Tree {

	/**
	 * Starts as the built guide tree; setRoot may swap it, and getRoot returns whatever was set
	 * last, null included.
	 */
	private Node root;

	public ProjectTree() {

		super();
		root = createProjectTree();
	}

	/**
	 * Builds the guide tree; help pages are resolved for the default locale when it is supported.
	 */
	private Node createProjectTree() {

		// Only the language code is used, so a locale with a country variant picks the same pages
		// as its plain language.
		String lang = Locale.getDefault().getLanguage();
		String resourceName = "";
		String folderName = "";
		// With a supported language such as "fr", the info page becomes "fr/infoShort_fr.html";
		// with an unsupported one both parts stay empty and the name is just "infoShort.html".
		if (I18nManager.isLanguageSupported(lang)) {
			resourceName = "_" + lang;
			folderName = lang + "/";
		}

		Data guideData = new ProjectData(I18nTexts.I18N_RP.getString("guide"));
		Node rootNode = new ProjectNode(guideData);

		// Project branch: five leaves in this order: info, notes and links, calendar, assumptions
		// and constraints, risks.
		Data projectData = new ProjectData(I18nTexts.I18N_RP.getString("guide.project"));
		Node projectNode = new ProjectNode(projectData);
		// addChild sets each child's parent, so nodes are linked only through it, and the order of
		// the addChild calls fixes the order in which children appear.
		rootNode.addChild(projectNode);
		Data infoData = new ProjectData(I18nTexts.I18N_RP.getString("guide.info"));
		infoData.setShortDescription(folderName + "infoShort" + resourceName + ".html");
		Node infoNode = new ProjectNode(infoData);
		projectNode.addChild(infoNode);
		Data notesData = new ProjectData(I18nTexts.I18N_RP.getString("guide.notesAndLinks"));
		notesData.setShortDescription(folderName + "notesShort" + resourceName + ".html");
		Node notesNode = new ProjectNode(notesData);
		projectNode.addChild(notesNode);
		Data calendarData = new ProjectData(I18nTexts.I18N_RP.getString("guide.calendar"));
		calendarData.setShortDescription(folderName + "calendarShort" + resourceName + ".html");
		Node calendarNode = new ProjectNode(calendarData);
		projectNode.addChild(calendarNode);
		Data assumptionsData = new ProjectData(I18nTexts.I18N_RP.getString("guide.assumptionsAndConstraints"));
		assumptionsData.setShortDescription(folderName + "assumptionsShort" + resourceName  + ".html");
		Node assumptionsNode = new ProjectNode(assumptionsData);
		projectNode.addChild(assumptionsNode);
		Data risksData = new ProjectData(I18nTexts.I18N_RP.getString("guide.risks"));
		risksData.setShortDescription(folderName + "risksShort" + resourceName + ".html");
		Node risksNode = new ProjectNode(risksData);
		projectNode.addChild(risksNode);

		// Planning branch: WBS, scheduling, the resources group, assignment, levelling and
		// additional costs, in that order.
		Data planningData = new ProjectData(I18nTexts.I18N_RP.getString("guide.planning"));
		Node planningNode = new ProjectNode(planningData);
		rootNode.addChild(planningNode);
		Data wbsData = new ProjectData(I18nTexts.I18N_RP.getString("guide.createWBS"));
		wbsData.setShortDescription(folderName + "wbsShort" + resourceName + ".html");
		Node wbsNode = new ProjectNode(wbsData);
		planningNode.addChild(wbsNode);
		Data scheduleTasksData = new ProjectData(I18nTexts.I18N_RP.getString("guide.scheduleTasks"));
		scheduleTasksData.setShortDescription(folderName + "scheduleTasksShort" + resourceName + ".html");
		Node scheduleTasksNode = new ProjectNode(scheduleTasksData);
		planningNode.addChild(scheduleTasksNode);
		Data resourceData = new ProjectData(I18nTexts.I18N_RP.getString("guide.defineResources"));
		// Resources is a branch inside planning with no page of its own; human and material are
		// its two leaves, which makes it the only branch one level below the top-level branches.
		Node resourceNode = new ProjectNode(resourceData);
		planningNode.addChild(resourceNode);
		Data humanData = new ProjectData(I18nTexts.I18N_RP.getString("guide.human"));
		humanData.setShortDescription(folderName + "humanShort" + resourceName + ".html");
		Node humanNode = new ProjectNode(humanData);
		resourceNode.addChild(humanNode);
		Data materialData = new ProjectData(I18nTexts.I18N_RP.getString("guide.material"));
		materialData.setShortDescription(folderName + "materialShort" + resourceName + ".html");
		Node materialNode = new ProjectNode(materialData);
		resourceNode.addChild(materialNode);
		Data assignData = new ProjectData(I18nTexts.I18N_RP.getString("guide.assignResources"));
		assignData.setShortDescription(folderName + "assignShort" + resourceName + ".html");
		Node assignNode = new ProjectNode(assignData);
		planningNode.addChild(assignNode);
		Data levelResourcesData = new ProjectData(I18nTexts.I18N_RP.getString("guide.levelResources"));
		levelResourcesData.setShortDescription(folderName + "levelShort" + resourceName + ".html");
		Node levelResourcesNode = new ProjectNode(levelResourcesData);
		planningNode.addChild(levelResourcesNode);
		Data defineAdditionalCostsData = new ProjectData(I18nTexts.I18N_RP.getString("guide.defineAdditionalCosts"));
		defineAdditionalCostsData.setShortDescription(folderName + "costsShort" + resourceName + ".html");
		Node defineAdditionalCostsNode = new ProjectNode(defineAdditionalCostsData);
		planningNode.addChild(defineAdditionalCostsNode);

		// Controlling branch: task completion updates, then work and cost tracking.
		Data controllingData = new ProjectData(I18nTexts.I18N_RP.getString("guide.controlling"));
		Node controllingNode = new ProjectNode(controllingData);
		rootNode.addChild(controllingNode);
		Data updateData = new ProjectData(I18nTexts.I18N_RP.getString("guide.updateTasksCompletion"));
		updateData.setShortDescription(folderName + "updateShort" + resourceName + ".html");
		Node updateNode = new ProjectNode(updateData);
		controllingNode.addChild(updateNode);
		Data controlData = new ProjectData(I18nTexts.I18N_RP.getString("guide.workAndCostTracking"));
		controlData.setShortDescription(folderName + "workCostTracking" + resourceName + ".html");
		Node controlNode = new ProjectNode(controlData);
		controllingNode.addChild(controlNode);

		return rootNode;
	}

	public Node getRoot() {

		return root;
	}

	public void setRoot(Node node) {

		root = node;
	}
}
