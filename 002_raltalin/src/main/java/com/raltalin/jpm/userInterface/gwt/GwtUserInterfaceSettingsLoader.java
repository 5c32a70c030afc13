/*
 * Converts GwtUserInterfaceSettings to and from an XML DOM tree whose root element is named
 * gwt-settings. On save, fillDocument hands the document's first child to fillNode, which appends
 * the guide flags, the optional date format, two feature flags, a gantt-labels block and a
 * bar-colors block, in that order. On load, loadObjectFromDocument finds the root element and
 * reads each tag back by name, so element order does not matter, and any tag that is absent keeps
 * the value a freshly constructed settings object has. The tag-name constants are shared by both
 * directions, so the writer and the reader agree on one format. Any failure while reading is
 * wrapped in ErrorLoadingDocument.
 */
package com.raltalin.jpm.userInterface.gwt;

import com.raltalin.jpm.dB.xml.BasicXMLDocument;
import com.raltalin.jpm.dB.xml.ErrorLoadingDocument;
import com.raltalin.jpm.userInterface.GanttLabel;
import com.raltalin.jpm.userInterface.Position;
import com.raltalin.jpm.userInterface.UIConfiguration;
import com.raltalin.util.XmlUtil;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Changing a tag constant below changes the format on disk. Files written before the change then
 * load as if that setting were absent, because missing tags silently keep their defaults.
 */
public class GwtUserInterfaceSettingsLoader extends
		BasicXMLDocument<GwtUserInterfaceSettings> {

	//
	// Main items/tags used in this class
	//
	private static final String GWT_SETTINGS = "gwt-settings";

	/**
	 * Written only when the settings hold a non-null date format.
	 */
	private static final String DATE_FORMAT = "date-format";

	/**
	 * Stored as the text "true" or "false", as are the other boolean tags.
	 */
	private static final String SHOW_ONLY_IN_PROGRESS_ASSIGNMENTS = "show-only-in-progress-assignments";
	
	private static final String ENABLE_NEW_FEATURES = "enable-new-features";

	// GWT - GUIDE -start- //
	//
	// Info
	public final static String INFO = "guide-info";
	// Board Guide
	public final static String BOARD_GUIDE = "board-guide";
	// +Task
	public final static String ADD_TASK = "add-task";
	// +List
	public final static String ADD_LIST = "add-list";
	// Gantt Guide
	public final static String GANTT_GUIDE = "guide-gantt";
	// Project Start
	public final static String PROJECT_START_LINE = "project-start";
	// Project Estimated Start
	public final static String PROJECT_ESTIMATED_START_LINE = "project-estimated-start";
	// Current Line
	public final static String CURRENT_LINE = "current-date";
	// Reschedule Line
	public final static String RESCHEDULE_LINE = "reschedule-date";
	// Project Finish
	public final static String PROJECT_FINISH_LINE = "project-finish";
	// Focus point
	public final static String FOCUS_POINT = "focus-point";
	// Gantt Dependencies
	public final static String GANTT_DEPENDENCIES = "gantt-dependencies";
	// Gantt Selection
	public final static String GANTT_SELECTION = "gantt-selection";
	// Gantt Horizontal Scroll
	public final static String GANTT_HORIZONTAL = "gantt-horizontal";
	// Gantt Vertical Scroll
	public final static String GANTT_VERTICAL = "gantt-vertical";
	// Chart Not Working Time
	public final static String CHART_NONWORKING = "chart-nonworking";
	// GWT - GUIDE -end- //

	//
	// Auxiliary tags
	//
	private static final String GANTT_LABELS = "gantt-labels";
	/**
	 * One element per label, holding the id, visible and position children defined next.
	 */
	private static final String GANTT_LABEL = "gantt-label";
	private static final String GANTT_LABEL_ID = "gantt-label-id";
	private static final String GANTT_LABEL_VISIBLE = "gantt-label-visible";
	private static final String GANTT_LABEL_POSITION = "gantt-label-position";

	//
	// Colors used for the different bars shown in the gantt view
	//

	// Main color bar tag
	private static final String COLOR_BARS = "bar-colors";

	// Items
	private static final String COLOR_TASK = "task-color";
	/**
	 * Each color tag holds a signed decimal int from Color.getRGB(), and is written only when the
	 * color differs from its UIConfiguration default.
	 */
	private static final String COLOR_PHASE = "phase-color";
	private static final String COLOR_PROJECT = "project-color";
	private static final String COLOR_MILESTONE = "milestone-color";
	private static final String COLOR_TASK_CRITICAL = "task-critical-color";
	private static final String COLOR_TASK_LATE = "task-late-color";
	private static final String COLOR_TASK_DEADLINE = "task-deadline-color";
	private static final String COLOR_BASELINE = "baseline-color";
	private static final String COLOR_TASK_COMPLETION = "completion-color";
	private static final String COLOR_TASK_COMPLETED = "completed-color";

	/**
	 * Keeps no state of its own, and every converting method is static.
	 */
	public GwtUserInterfaceSettingsLoader() {
		super();
	}

	/**
	 * Assumes the document's first child is the settings root element; the new children are
	 * appended to whatever node comes first.
	 */
	@Override
	protected void fillDocument(GwtUserInterfaceSettings uiSettings,
			Document document) {
		Node rootNode = document.getFirstChild();

		fillNode(uiSettings, document, rootNode);
	}

	/**
	 * Appends to rootNode without clearing it, so calling this twice on the same node duplicates
	 * every element. Returns the same node it was given.
	 */
	public static Node fillNode(GwtUserInterfaceSettings uiSettings,
			Document document, Node rootNode) {
		// Boolean values are written with + "", giving "true" or "false", which new Boolean(text)
		// on load turns back into the same value.
		String dateFormat = uiSettings.getDateFormat();
		boolean showOnlyInProgressAssignments = uiSettings
				.isShowOnlyInProgressAssignments();
		boolean enableNewFeatures = uiSettings.isEnableNewFeatures();

		// GWT - GUIDE -start- //
		rootNode.appendChild(XmlUtil.createTextElement(document, INFO,
				uiSettings.isInfo() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document, BOARD_GUIDE,
				uiSettings.isBoardGuide() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document, ADD_TASK,
				uiSettings.isAddTask() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document, ADD_LIST,
				uiSettings.isAddList() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document, GANTT_GUIDE,
				uiSettings.isGanttGuide() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document,
				PROJECT_START_LINE, uiSettings.isProjectStartLine() + ""));
		rootNode
				.appendChild(XmlUtil.createTextElement(document,
						PROJECT_ESTIMATED_START_LINE,
						uiSettings.isProjectEstimatedStartLine() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document, CURRENT_LINE,
				uiSettings.isCurentLine() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document,
				RESCHEDULE_LINE, uiSettings.isRescheduleLine() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document,
				PROJECT_FINISH_LINE, uiSettings.isProjectFinishLine() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document, FOCUS_POINT,
				uiSettings.isFocusPoint() + ""));
		rootNode
				.appendChild(XmlUtil.createTextElement(document,
						GANTT_DEPENDENCIES, uiSettings.isGanttDependencies()
								+ ""));
		rootNode
				.appendChild(XmlUtil.createTextElement(document,
						GANTT_SELECTION, uiSettings.isGanttSelection() + ""));
		rootNode
				.appendChild(XmlUtil.createTextElement(document,
						GANTT_HORIZONTAL, uiSettings.isGanttHorizontal() + ""));
		rootNode
				.appendChild(XmlUtil.createTextElement(document, GANTT_VERTICAL,
						uiSettings.isGanttVertical() + ""));
		rootNode.appendChild(XmlUtil.createTextElement(document,
				CHART_NONWORKING, uiSettings.isChartNonWorking() + ""));
		// GWT - GUIDE -end- //

		Element dateFormatElement = null;
		// A null date format writes no element, so on load the setter is skipped and the default
		// date format stays.
		if (dateFormat != null) {
			dateFormatElement = XmlUtil.createTextElement(document, DATE_FORMAT, dateFormat);
		}
		// This test is true exactly when dateFormat was non-null above.
		if (dateFormatElement != null) {
			rootNode.appendChild(dateFormatElement);
		}

		rootNode.appendChild(XmlUtil.createTextElement(document,
				SHOW_ONLY_IN_PROGRESS_ASSIGNMENTS, showOnlyInProgressAssignments
						+ ""));
		rootNode.appendChild(XmlUtil.createTextElement(document,
				ENABLE_NEW_FEATURES, enableNewFeatures + ""));

		//
		// Store the gantt labels visibility and position
		//
		Element ganttLabels = XmlUtil.createEmptyElement(document, GANTT_LABELS);
		// Added even when there are no labels. On load its presence replaces the default label
		// list with an empty one, so saving with zero labels round-trips as zero labels.
		rootNode.appendChild(ganttLabels);
		// Must not be null, since the loop dereferences it directly.
		List<GanttLabel> labels = uiSettings.getLabels();
		for (GanttLabel label : labels) {
			Element labelElement = XmlUtil.createEmptyElement(document, GANTT_LABEL);
			ganttLabels.appendChild(labelElement);
			Element labelIdElement = XmlUtil.createTextElement(document, GANTT_LABEL_ID,
					label.getId() + "");
			labelElement.appendChild(labelIdElement);
			Element labelVisibleElement = XmlUtil.createTextElement(document,
					GANTT_LABEL_VISIBLE, label.isVisible() + "");
			labelElement.appendChild(labelVisibleElement);
			// Stores the numeric value of the position; loading rebuilds it with Position.getPos
			// on that number.
			Element labelPositionElement = XmlUtil.createTextElement(document,
					GANTT_LABEL_POSITION, label.getPosition().getValue() + "");
			labelElement.appendChild(labelPositionElement);
		}

		//
		// Store the different bar colors
		//
		Element colorsElement = document.createElement(COLOR_BARS);
		// The colors go into a detached element first, and that element is appended after it is
		// filled.
		UIConfiguration ganttAreaConfig = uiSettings
				.getUiConfiguration();
		storeBarColors(document, ganttAreaConfig, colorsElement);
		rootNode.appendChild(colorsElement);

		// The same node passed in, now carrying the new children.
		return rootNode;
	}

	/**
	 * Writes only the colors that differ from their defaults, so a configuration left entirely at
	 * defaults produces an empty bar-colors element. getRGB packs alpha into the top byte. For
	 * example, opaque red (255,0,0) becomes 0xFFFF0000 and is written as "-65536". Each getter
	 * must return non-null, because equals is called on its result.
	 */
	private static void storeBarColors(Document document,
			UIConfiguration ganttAreaConfig, Element colorsElement) {

		// Color.equals compares the packed ARGB value, so a color equal to the default but built
		// separately is still skipped.
		if (!ganttAreaConfig.getTaskColor().equals(
				UIConfiguration.TASK_DEFAULT_COLOR)) {
			colorsElement.appendChild(XmlUtil.createTextElement(document,
					COLOR_TASK, ganttAreaConfig.getTaskColor().getRGB() + ""));
		}

		if (!ganttAreaConfig.getPhaseTaskColor().equals(
				UIConfiguration.PHASE_DEFAULT_COLOR)) {
			colorsElement
					.appendChild(XmlUtil.createTextElement(
							document,
							COLOR_PHASE,
							ganttAreaConfig.getPhaseTaskColor().getRGB()
									+ ""));
		}

		if (!ganttAreaConfig.getMilestoneColor().equals(
				UIConfiguration.MILESTONE_DEFAULT_COLOR)) {
			colorsElement
					.appendChild(XmlUtil.createTextElement(
							document,
							COLOR_MILESTONE,
							ganttAreaConfig.getMilestoneColor()
									.getRGB()
									+ ""));
		}

		if (!ganttAreaConfig.getProjectTaskColor().equals(
				UIConfiguration.PROJECT_DEFAULT_COLOR)) {
			colorsElement
					.appendChild(XmlUtil.createTextElement(
							document,
							COLOR_PROJECT,
							ganttAreaConfig.getProjectTaskColor()
									.getRGB()
									+ ""));
		}

		if (!ganttAreaConfig.getBaselineColor().equals(
				UIConfiguration.BASELINE_DEFAULT_COLOR)) {
			colorsElement
					.appendChild(XmlUtil.createTextElement(
							document,
							COLOR_BASELINE,
							ganttAreaConfig.getBaselineColor().getRGB()
									+ ""));
		}

		if (!ganttAreaConfig.getTaskCriticalColor().equals(
				UIConfiguration.TASK_CRITICAL_DEFAULT_COLOR)) {
			colorsElement.appendChild(XmlUtil.createTextElement(document,
					COLOR_TASK_CRITICAL, ganttAreaConfig
							.getTaskCriticalColor().getRGB()
							+ ""));
		}

		if (!ganttAreaConfig.getTaskLateColor().equals(
				UIConfiguration.TASK_LATE_DEFAULT_COLOR)) {
			colorsElement.appendChild(XmlUtil.createTextElement(document,
					COLOR_TASK_LATE, ganttAreaConfig.getTaskLateColor()
							.getRGB()
							+ ""));
		}

		if (!ganttAreaConfig.getTaskDeadlineColor().equals(
				UIConfiguration.TASK_DEADLINE_DEFAULT_COLOR)) {
			colorsElement.appendChild(XmlUtil.createTextElement(document,
					COLOR_TASK_DEADLINE, ganttAreaConfig
							.getTaskDeadlineColor().getRGB()
							+ ""));
		}

		if (!ganttAreaConfig.getTaskCompletionColor().equals(
				UIConfiguration.TASK_COMPLETION_DEFAULT_COLOR)) {
			colorsElement.appendChild(XmlUtil.createTextElement(document,
					COLOR_TASK_COMPLETION, ganttAreaConfig
							.getTaskCompletionColor().getRGB()+ ""));
		}

		if (!ganttAreaConfig.getTaskCompletedColor().equals(
				UIConfiguration.TASK_COMPLETED_DEFAULT_COLOR)) {
			colorsElement.appendChild(XmlUtil.createTextElement(document,
					COLOR_TASK_COMPLETED, ganttAreaConfig
							.getTaskCompletedColor().getRGB()
							+ ""));
		}

	}

	/**
	 * Looks only at the document's direct children for an element named exactly gwt-settings;
	 * compareTo == 0 is a case-sensitive equality test. If no such element exists, it returns null
	 * instead of throwing.
	 */
	@Override
	protected GwtUserInterfaceSettings loadObjectFromDocument(
			Document document) throws ErrorLoadingDocument {
		NodeList nodesList = document.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node child = nodesList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& child.getNodeName().compareTo(getQualifiedName()) == 0) {
				return loadObjectFromDocument(child);
			}
		}
		return null;
	}

	/**
	 * Starts from a new GwtUserInterfaceSettings and overwrites only the fields whose tags are
	 * present with non-null text. For booleans, new Boolean(text) yields true only for "true" in
	 * any letter case, so "yes" or "1" loads as false.
	 */
	public static GwtUserInterfaceSettings loadObjectFromDocument(Node child)
			throws ErrorLoadingDocument {
		GwtUserInterfaceSettings uiSettings = new GwtUserInterfaceSettings();

		try {
			// GWT - GUIDE -start- //
			Node infoNode = getChildNode(child,
					INFO);
			// Every boolean tag in the guide section follows this pattern: a missing node or null
			// text leaves the setter uncalled.
			if (infoNode != null) {
				String text = XmlUtil.getTextFromNode(infoNode);
				if (text != null) {
					uiSettings
							.setInfo(new Boolean(text));
				}
			}

			Node boardNode = getChildNode(child,
					BOARD_GUIDE);
			if (boardNode != null) {
				String text = XmlUtil.getTextFromNode(boardNode);
				if (text != null) {
					uiSettings.setBoardGuide(new Boolean(text));
				}
			}

			Node addTaskNode = getChildNode(child,
					ADD_TASK);
			if (addTaskNode != null) {
				String text = XmlUtil.getTextFromNode(addTaskNode);
				if (text != null) {
					uiSettings.setAddTask(new Boolean(text));
				}
			}

			Node addListNode = getChildNode(child,
					ADD_LIST);
			if (addListNode != null) {
				String text = XmlUtil.getTextFromNode(addListNode);
				if (text != null) {
					uiSettings.setAddList(new Boolean(text));
				}
			}

			Node ganttNode = getChildNode(child,
					GANTT_GUIDE);
			if (ganttNode != null) {
				String text = XmlUtil.getTextFromNode(ganttNode);
				if (text != null) {
					uiSettings.setGanttGuide(new Boolean(text));
				}
			}

			Node projectStartNode = getChildNode(child,
					PROJECT_START_LINE);
			if (projectStartNode != null) {
				String text = XmlUtil.getTextFromNode(projectStartNode);
				if (text != null) {
					uiSettings.setProjectStartLine(new Boolean(text));
				}
			}

			Node projectEstimatedStartNode = getChildNode(child,
					PROJECT_ESTIMATED_START_LINE);
			if (projectEstimatedStartNode != null) {
				String text = XmlUtil
						.getTextFromNode(projectEstimatedStartNode);
				if (text != null) {
					uiSettings
							.setProjectEstimatedStartLine(new Boolean(text));
				}
			}

			Node currentDateNode = getChildNode(child,
					CURRENT_LINE);
			if (currentDateNode != null) {
				String text = XmlUtil.getTextFromNode(currentDateNode);
				if (text != null) {
					uiSettings.setCurentLine(new Boolean(text));
				}
			}

			Node rescheduleDateNode = getChildNode(child,
					RESCHEDULE_LINE);
			if (rescheduleDateNode != null) {
				String text = XmlUtil.getTextFromNode(rescheduleDateNode);
				if (text != null) {
					uiSettings.setRescheduleLine(new Boolean(text));
				}
			}

			Node projectFinishNode = getChildNode(child,
					PROJECT_FINISH_LINE);
			if (projectFinishNode != null) {
				String text = XmlUtil.getTextFromNode(projectFinishNode);
				if (text != null) {
					uiSettings.setProjectFinishLine(new Boolean(text));
				}
			}

			Node focusNode = getChildNode(child,
					FOCUS_POINT);
			if (focusNode != null) {
				String text = XmlUtil.getTextFromNode(focusNode);
				if (text != null) {
					uiSettings.setFocusPoint(new Boolean(text));
				}
			}

			Node ganttDependenciesNode = getChildNode(child,
					GANTT_DEPENDENCIES);
			if (ganttDependenciesNode != null) {
				String text = XmlUtil.getTextFromNode(ganttDependenciesNode);
				if (text != null) {
					uiSettings.setGanttDependencies(new Boolean(text));
				}
			}

			Node ganttSelectionNode = getChildNode(child,
					GANTT_SELECTION);
			if (ganttSelectionNode != null) {
				String text = XmlUtil.getTextFromNode(ganttSelectionNode);
				if (text != null) {
					uiSettings.setGanttSelection(new Boolean(text));
				}
			}

			Node ganttHorizontalNode = getChildNode(child,
					GANTT_HORIZONTAL);
			if (ganttHorizontalNode != null) {
				String text = XmlUtil.getTextFromNode(ganttHorizontalNode);
				if (text != null) {
					uiSettings.setGanttHorizontal(new Boolean(text));
				}
			}

			Node ganttVerticalNode = getChildNode(child,
					GANTT_VERTICAL);
			if (ganttVerticalNode != null) {
				String text = XmlUtil.getTextFromNode(ganttVerticalNode);
				if (text != null) {
					uiSettings.setGanttVertical(new Boolean(text));
				}
			}

			Node chartNonworkingNode = getChildNode(child,
					CHART_NONWORKING);
			if (chartNonworkingNode != null) {
				String text = XmlUtil.getTextFromNode(chartNonworkingNode);
				if (text != null) {
					uiSettings.setChartNonWorking(new Boolean(text));
				}
			}
			// GWT - GUIDE -end- //

			Node dateFormatNode = getChildNode(child, DATE_FORMAT);
			// The date format text is stored as-is, with no check that it is a valid pattern.
			if (dateFormatNode != null) {
				String text = XmlUtil.getTextFromNode(dateFormatNode);
				if (text != null) {
					uiSettings.setDateFormat(text);
				}
			}

			// only in progress assignments
			Node showOnlyInProgressAssignmentsNode = getChildNode(child,
					SHOW_ONLY_IN_PROGRESS_ASSIGNMENTS);
			// Written unconditionally by fillNode, so in a saved file it is normally present.
			if (showOnlyInProgressAssignmentsNode != null) {
				String text = XmlUtil
						.getTextFromNode(showOnlyInProgressAssignmentsNode);
				if (text != null) {
					uiSettings
							.setShowOnlyInProgressAssignments(new Boolean(text));
				}
			}

			// Enable new features
			Node enableNewFeatures = getChildNode(child,
					ENABLE_NEW_FEATURES);
			if (enableNewFeatures != null) {
				String text = XmlUtil.getTextFromNode(enableNewFeatures);
				if (text != null) {
					uiSettings
							.setEnableNewFeatures(new Boolean(text));
				}
			}

			//
			// Gantt labels visibility and position
			//
			Node ganttLabels = getChildNode(child, GANTT_LABELS);
			// When the element is present, the whole label list is replaced, even if no label
			// elements are found inside it.
			if (ganttLabels != null) {
				List<GanttLabel> labels = new LinkedList<GanttLabel>();
				NodeList nodesList = ganttLabels.getChildNodes();
				// Child nodes other than gantt-label elements, such as whitespace text between
				// tags, are skipped.
				for (int i = 0; i < nodesList.getLength(); i++) {
					Node childNode = nodesList.item(i);
					if (childNode.getNodeType() == Node.ELEMENT_NODE
							&& childNode.getNodeName().compareTo(GANTT_LABEL) == 0) {
						// Defaults for a label element with missing children: id 0, hidden, and
						// position 0.
						int id = 0;
						boolean visible = false;
						int position = 0;
						Node idNode = getChildNode(childNode,
								GANTT_LABEL_ID);
						if (idNode != null) {
							String text = XmlUtil.getTextFromNode(idNode);
							if (text != null) {
								// new Integer rejects non-numeric text with NumberFormatException.
								// The catch below turns that into ErrorLoadingDocument, so one bad
								// label fails the entire load.
								id = new Integer(text);
							}
						}
						Node visibleNode = getChildNode(childNode,
								GANTT_LABEL_VISIBLE);
						if (visibleNode != null) {
							String text = XmlUtil.getTextFromNode(visibleNode);
							if (text != null) {
								visible = new Boolean(text);
							}
						}
						Node positionNode = getChildNode(childNode,
								GANTT_LABEL_POSITION);
						if (positionNode != null) {
							String text = XmlUtil
									.getTextFromNode(positionNode);
							if (text != null) {
								position = new Integer(text);
							}
						}
						// Labels keep their document order in the list.
						GanttLabel label = new GanttLabel(id, visible, Position.getPos(position));
						labels.add(label);
					}
				}
				uiSettings.setLabels(labels);
			}

			//
			// Load the different bar colors
			//
			Node barColors = getChildNode(child, COLOR_BARS);
			// A fresh configuration is always set, so colors that are absent here, or the whole
			// bar-colors element, come from what new UIConfiguration holds.
			UIConfiguration configuration = new UIConfiguration();
			if (barColors != null) {
				loadBarColors(configuration, barColors);
			}
			uiSettings.setUiConfiguration(configuration);

		} catch (Exception e) {
			// Printing the trace does not stop the failure; the caller still receives
			// ErrorLoadingDocument with the original exception as its cause.
			e.printStackTrace();
			throw new ErrorLoadingDocument(e);
		}

		return uiSettings;
	}

	/**
	 * Reads each color tag that is present and sets it on the given configuration. Unlike the
	 * boolean fields, there is no null-text check. Integer.valueOf on null or non-numeric text
	 * throws NumberFormatException, which reaches the caller's catch and aborts the load.
	 */
	private static void loadBarColors(UIConfiguration viewSettings,
			Node node) {
		int rgb;
		Node colorNode;

		// task color
		colorNode = getChildNode(node, COLOR_TASK);
		if (colorNode != null) {
			// new Color(int) ignores the alpha byte and builds an opaque color. For example,
			// "-65536" (0xFFFF0000) loads back as opaque red, matching how it was saved.
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setTaskColor(new Color(rgb));
		}

		// milestone color
		colorNode = getChildNode(node, COLOR_MILESTONE);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setMilestoneColor(new Color(rgb));
		}

		// baseline color
		colorNode = getChildNode(node, COLOR_BASELINE);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setBaselineColor(new Color(rgb));
		}

		// phase color
		colorNode = getChildNode(node, COLOR_PHASE);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setPhaseTaskColor(new Color(rgb));
		}

		// project color
		colorNode = getChildNode(node, COLOR_PROJECT);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setProjectTaskColor(new Color(rgb));
		}

		// task critical color
		colorNode = getChildNode(node, COLOR_TASK_CRITICAL);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setTaskCriticalColor(new Color(rgb));
		}

		// task late color
		colorNode = getChildNode(node, COLOR_TASK_LATE);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setTaskLateColor(new Color(rgb));
		}

		// task deadline color
		colorNode = getChildNode(node, COLOR_TASK_DEADLINE);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setTaskDeadlineColor(new Color(rgb));
		}

		// task completion color
		colorNode = getChildNode(node, COLOR_TASK_COMPLETION);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setTaskCompletionColor(new Color(rgb));
		}

		// task completed color
		colorNode = getChildNode(node, COLOR_TASK_COMPLETED);
		if (colorNode != null) {
			rgb = Integer.valueOf(XmlUtil.getTextFromNode(colorNode));
			viewSettings.setTaskCompletedColor(new Color(rgb));
		}

	}

	/**
	 * The root element name that loadObjectFromDocument searches for.
	 */
	@Override
	protected String getQualifiedName() {
		return GWT_SETTINGS;
	}

	/**
	 * Supplies no namespace URI, so the gwt-settings root is matched on its plain qualified name.
	 */
	@Override
	protected String getNamespaceURI() {
		return null;
	}

	/**
	 * Supplies no document type declaration.
	 */
	@Override
	protected DocumentType getDocumentType() {
		return null;
	}
}
