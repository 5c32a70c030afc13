/*
 * Adapts CompanyLoader to the rrp company format and delegates to the base class where the format
 * is unchanged. Documents older than 4.0.0 get a nested resource-list layout. License limits are
 * read and written through AccountLimitsLoader, and the user list through UserLoader.
 * adjustLicenseLimits turns the stored account-wide maximums and counts into per-view allowances,
 * using the company's root task for the current view. On store, the company-wide counts are first
 * refreshed from the root task, so the saved limits match the saved tree. The company-type store
 * and expanded-state hooks do nothing.
 */
package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.charge.AccountInfo;
import com.raltalin.jpm.common.gwt.charge.AccountLimits;
import com.raltalin.jpm.common.gwt.settings.UserSettings;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.xml.CompanyLoader;
import com.raltalin.jpm.dB.xml.ResourceLoader;
import com.raltalin.jpm.dB.xml.ResourceLoaderXRP;
import com.raltalin.util.Version;
import com.raltalin.util.XmlUtil;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompanyLoaderRRP extends CompanyLoader {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CompanyLoaderRRP instance;
	public static final CompanyLoaderRRP getInstance() {
		if (instance == null) {
			instance = new CompanyLoaderRRP();
		}
		return instance;
	}

	@Override
	protected ResourceCollection loadResources(
			final Node node,
			final Company company,
			final CalendarCollection calendars,
			final Version version) throws InvalidOperationException {
		List<HumanResource> humanResourceList = new LinkedList<HumanResource>();
		List<MaterialResource> materialResourceList = new LinkedList<MaterialResource>();
		List<CostResource> costResourceList = new LinkedList<CostResource>();
		final Version version400 = new Version("4.0.0");
		// A version such as "3.9.1" compares below "4.0.0" and is read with the nested layout
		// here. "4.0.0" and later go to the base class.
		if (version.compareTo(version400) < 0) {//pre 4.0.0 format
			ResourceLoader resourceLoader = ResourceLoaderXRP.getInstance();
			// Without a resource-list child the method returns null and leaves the company's
			// resource lists as they were.
			final Node resourceListNode = getChildNode(node, "resource-list");
			if (resourceListNode != null) {
				final NodeList resourcesList = resourceListNode.getChildNodes();
				for (int j = 0; j < resourcesList.getLength(); j++) {
					final Node list = resourcesList.item(j);
					if (list.getNodeType() == Node.ELEMENT_NODE) {
						// If the same list element appears twice, the later one replaces the
						// earlier result.
						if (list.getNodeName().compareTo("human-resource-list") == 0) {
							humanResourceList = resourceLoader.loadHumanResourceList(company, list, calendars);
						} else if (list.getNodeName().compareTo("material-resource-list") == 0) {
							// Material and cost resources are both read from the
							// material-resource-list element, once by each loader method.
							materialResourceList = resourceLoader.loadMaterialResourceList(company, list);
							costResourceList = resourceLoader.loadCostResourceList(company, list);
						}
					}
				}
				// The combined collection holds human, then material, then cost resources.
				List<Resource> resources = new LinkedList<Resource>(humanResourceList);
				resources.addAll(materialResourceList);
				resources.addAll(costResourceList);
				ResourceCollection resourceCollection = new ResourceCollection(resources);
				company.setHumanResources(humanResourceList);
				company.setMaterialResources(materialResourceList);
				company.setCostResources(costResourceList);
				return resourceCollection;
			} else {
				return null;
			}
		} else {
			return super.loadResources(node, company, calendars, version);
		}
	}

	@Override
	protected void loadCompanyType(Node node, Company company) throws Exception {
		// The multi-project value is fixed at 2, whatever the node contains.
		company.setMultiProject(2);
	}

	@Override
	protected void loadLicenseLimits(Node node, Company company) throws Exception  {
		// A missing license-limits element leaves the company's AccountInfo unchanged. When
		// present, a new AccountInfo replaces it, and parse failures propagate as
		// ErrorLoadingDocument.
		final Node licenseLimitsNode = getChildNode(node, AccountLimitsLoader.LICENSE_LIMITS);
		AccountLimits accountLimits = null;
		if (licenseLimitsNode != null) {
			accountLimits = AccountLimitsLoader.loadObjectFromDocument(licenseLimitsNode);
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccountLimits(accountLimits);
			company.setAccountInfo(accountInfo);
		}

	}

	@Override
	protected void adjustLicenseLimits(final Company company) {
		// company.getAccountInfo() must be non-null here; only the limits inside it are
		// null-checked.
		final AccountLimits accountLimits = company.getAccountInfo().getAccountLimits();
		if (accountLimits != null) {
			final long crtViewTasks = company.getRootTask().getSubtasksNumber();
			// Per-view allowance is the current view count plus what remains account-wide. For
			// example, with 100 maximum, 80 company-wide and 30 in view, remaining is 20 and the
			// limit is 50. If company-wide is 120, remaining is -20 and the limit is 10.
			final long maxTasksToAdd = accountLimits.getAccountMaxTasks() - accountLimits.getCrtCompanyWideTasks();
			final long maxTasksPerView = crtViewTasks + maxTasksToAdd;
			accountLimits.setMaxTasksPerView(maxTasksPerView);

			final long crtViewProjects = company.getRootTask().getSubProjectsCount();
			// Projects follow the same arithmetic, using subproject counts from the root task.
			final long maxProjectsToAdd = accountLimits.getAccountMaxProjects() - accountLimits.getCrtCompanyWideProjects();
			final long maxProjectsPerView = crtViewProjects + maxProjectsToAdd;
			accountLimits.setMaxProjectsPerView(maxProjectsPerView);
		}
	}

	@Override
	protected void storeCompanyType(
			final Document document,
			final Company company,
			final Node projectNode) {
		//do nothing
	}

	@Override
	protected void storeLicenseLimits(
			final Document document,
			final Company company,
			final Node projectNode) {
		final AccountLimits accountLimits = company.getAccountInfo().getAccountLimits();
		if (accountLimits != null) {
			// Overwrites the in-memory company-wide counts with the tree being saved before
			// writing, so the next load computes allowances from these numbers.
			accountLimits.setCrtCompanyWideTasks(company.getRootTask().getSubtasksNumber());
			accountLimits.setCrtCompanyWideProjects(company.getRootTask().getSubProjectsCount());
			AccountLimitsLoader.fillNode(accountLimits, document, projectNode);
		}
	}

	@Override
	protected void storeUsers(
			final Document document,
			final Company company,
			final Node projectNode) {
		if (company.getUsers() != null) {
			// Users are written only when the list is non-null; an empty list still produces a
			// user-list element.
			final Element userListNode = UserLoader.storeUsersList(document, company.getUsers());
			projectNode.appendChild(userListNode);
		}
	}

	@Override
	protected void loadUsersList(Node node, Company company) throws Exception {
		// A missing user-list element leaves the company's existing users as they were.
		final Node userListNode = getChildNode(node, "user-list");
		if (userListNode != null) {
			List<User> userList = UserLoader.loadUserList(company, userListNode);
			company.setUsers(userList);
		}
	}

	@Override
	protected void storeCurrentProject(
			final Document document,
			final Company company,
			final Node projectNode,
			final User forUser) {
		Element currentProjectNode = null;
		// Nothing is written when there is no user, no settings, or the default project id matches
		// no task. The stored value is the task's getId, not the unique id used for the lookup.
		if (forUser != null) {
			final UserSettings us = forUser.getUserSettings();
			if (us != null) {
				Task currentProject = company.getTaskForUniqueId(us.getDefaultProjectId());
				if (currentProject != null) {
					currentProjectNode = XmlUtil.createTextElement(document, "company-current-project", currentProject.getId() + "");
					projectNode.appendChild(currentProjectNode);
				}
			}
		}
	}

	@Override
	protected void retrieveExpandedState() {
		//do nothing
	}

}
