/*
 * Handles mouse input on a Gantt chart, covering hover, click, press and release over deadlines,
 * milestones, task bars, completion bars, split parts, supertasks, projects, dependency lines and
 * empty space, and turns drags into undoable schedule changes. Every handler hit-tests through
 * taskManager.getSelectablePrimitive and tries the primitive styles in a fixed order, so the first
 * style found under the pointer decides what happens. On a press, mousePressed picks a
 * MouseInteraction subclass (move or link, resize, completion, deadline move or scroll) and starts
 * it. That object receives the drags, paints the live preview, and on release applies the change
 * and passes a CompoundEdit to fireUndoableEditHappened. The split and insert modes armed on the
 * chart area are one-shot. Popup menus, and the ganttView field, are set up lazily by createPopups
 * on the first press or release.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.MouseHoover;
import com.raltalin.jpm.core.MouseHooverStatus;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskDeadlineHoover;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.action.ActionSettingsOptions;
import com.raltalin.jpm.ui.component.JDependencyDetails;
import com.raltalin.jpm.ui.component.JOptionsDialog;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JChartArea;
import com.raltalin.jpm.ui.treetablechart.JGanttChartArea;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.time.GanttTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.Split;
import com.raltalin.jpm.undo.SplitIDs;
import com.raltalin.jpm.undo.SplitPart;
import com.raltalin.jpm.undo.SplitPartIDs;
import com.raltalin.jpm.undo.TaskAddDependencyEdit;
import com.raltalin.jpm.undo.TaskCompletionEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDeadlineEdit;
import com.raltalin.jpm.undo.TaskDurationEdit;
import com.raltalin.jpm.undo.TaskInsertEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNonEmptyEdit;
import com.raltalin.jpm.undo.TaskPartSplitEdit;
import com.raltalin.jpm.undo.TaskRemoveDependencyEdit;
import com.raltalin.jpm.undo.TaskSplitEdit;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

/**
 * Extends ChartArea and uses the inherited area, mouseInteraction, cursor constants,
 * generalPopupMenu and the start and end interaction hooks throughout.
 */
public class GanttArea extends ChartArea
{

	/**
	 * Source of every hit-test (getSelectablePrimitive) and of the bar rectangles that the drag
	 * previews start from.
	 */
	private GanttTreeTableManager taskManager;
	private TaskPopupMenu taskPopupMenu;
	private JDependencyDetails dependencyDetails;
	private Action taskInsertAction;
	private Action taskBreakAction;
	private DependencyPopupMenu dependencyPopupMenu;
	private DeadlinePopupMenu deadlinePopupMenu;
	/**
	 * Assigned only in createPopups. customizeBar, the menus and their listeners read it, so they
	 * depend on createPopups having run first.
	 */
	private JProjectViewGantt ganttView;
	/**
	 * Check box in the general popup. It is not bound to the task view, so its selected state is
	 * refreshed from the view's visibility each time that popup opens.
	 */
	private JMenuItem generalInfoItem;
	/**
	 * Model element last highlighted by mouseHoovering. Switching to another element first resets
	 * this one to NO_HOOVER, so each move leaves only one element marked by that method.
	 */
	private MouseHoover mouseHooverElement;

	public GanttArea(JGanttChartArea area, GanttTreeTableManager taskManager, MouseInteractionListener mouseInteractionListener)
	{
		super(area, mouseInteractionListener);
		this.taskManager = taskManager;
		dependencyDetails = new JDependencyDetails(SwingCommon.getApplication());
		// The insert and break actions do not change the model themselves. They set the matching
		// cursor on the chart, focus the Gantt view's toolbar button and click it, so a popup
		// entry triggers the same handling as the toolbar.
		taskInsertAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("task.insert") + (SystemUtilities.isOSMac() ? "(Command-click)" : "(Ctrl-click)"), new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/insertTask.png")))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				JProjectViewGantt ganttView = (JProjectViewGantt) GanttArea.this.area.getTreeTable().getProjectView();
				JButton button = ganttView.getInsertTaskButton();
				GanttArea.this.area.setCursor(ganttView.INSERT_TASK_CURSOR);
				button.grabFocus();
				button.doClick();
			}
		};
		// The tooltip names the modifier click that does the same thing without the menu: Command
		// on macOS, Ctrl elsewhere.
		taskInsertAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.insertAtLocation") + (SystemUtilities.isOSMac() ? "(Command-click)" : "(Ctrl-click)"));
		taskBreakAction = new AbstractAction(
				I18nTexts.I18N_ACTIONS.getString("task.break") + "(Shift-click)",
				new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/break_task.png")))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				JProjectViewGantt ganttView = (JProjectViewGantt) GanttArea.this.area.getTreeTable().getProjectView();
				JButton button = ganttView.getBreakButton();
				GanttArea.this.area.setCursor(ganttView.BREAK_TASK_CURSOR);
				button.grabFocus();
				button.doClick();
			}
		};
		// The break action's label advertises Shift-click, which mouseMoved and mousePressed treat
		// as the split modifier.
		taskBreakAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.break.tooltip"));
	}

	/**
	 * Moves the hover highlight to graphicElement's model object and returns the resulting status.
	 * A new MouseHoover target is marked VALID when there is no validator or the validator accepts
	 * it, and INVALID otherwise. The old target is cleared first. Hovering the same target again
	 * changes nothing and skips the repaint. A primitive whose model object is not a MouseHoover
	 * leaves the current highlight in place, while null clears it. Example: moving from task A to
	 * task B with a validator that rejects B sets A to NO_HOOVER and B to INVALID, and returns
	 * INVALID.
	 */
	private MouseHooverStatus mouseHoovering(GraphicPrimitiveContainer.GraphicPrimitive graphicElement, ValidMouseLandDestination destinationValidator)
	{
		Object modelElement;
		if (graphicElement != null)
		{
			modelElement = graphicElement.getModelObject();
			if (modelElement instanceof MouseHoover)
			{
				MouseHoover mouseHoover = (MouseHoover) modelElement;
				// Identity comparison, so only a different model object triggers a status change
				// and a repaint.
				if (mouseHooverElement != mouseHoover)
				{
					if (mouseHooverElement != null)
					{
						mouseHooverElement.setMouseHoover(MouseHooverStatus.NO_HOOVER); // remove old hoover
					}
					if (destinationValidator == null)
					{
						// no validator, so it's always valid
						mouseHooverElement = mouseHoover;
						mouseHooverElement.setMouseHoover(MouseHooverStatus.VALID);
					}
					else if (destinationValidator.validMouseLandDestination(mouseHoover))
					{
						mouseHooverElement = mouseHoover;
						mouseHooverElement.setMouseHoover(MouseHooverStatus.VALID);
					}
					else
					{
						mouseHooverElement = mouseHoover;
						mouseHooverElement.setMouseHoover(MouseHooverStatus.INVALID);
					}
					area.repaint();
				}
			}
		}
		else
		{
			if (mouseHooverElement != null)
			{
				mouseHooverElement.setMouseHoover(MouseHooverStatus.NO_HOOVER); // remove old hoover on nothing
				mouseHooverElement = null;
				area.repaint();
			}
		}
		// Returns the status of the element that remains highlighted, which after a hit on a
		// non-MouseHoover primitive is the previous element.
		return (mouseHooverElement == null) ? MouseHooverStatus.NO_HOOVER : mouseHooverElement.getMouseHoover();
	}

	/**
	 * A part of a split task may change its completion only while the parts stay in sequence: the
	 * next part must still be at 0 and the previous part at 100. Example: with parts at 100, 40
	 * and 0 the middle part may change. If the first were at 90 or the last at 10 the change is
	 * refused. Tasks whose parent is not split are always allowed.
	 */
	private boolean changeCompletionAllowed(Task task)
	{
		Task parentTask = task.getParent();
		if (parentTask != null && parentTask.isSplitted())
		{
			Task previousSibling;
			Task nextSibling;
			boolean changeAllowed = true;
			int index = parentTask.getChildIndex(task);
			if (index + 1 < parentTask.getChildNumber())
			{
				// check next sibling
				nextSibling = (Task) parentTask.getChildAt(index + 1); 
				if (nextSibling.getCompletion() > 0)
				{
					changeAllowed = false;
				}
			}
			if (index > 0)
			{
				previousSibling = (Task) parentTask.getChildAt(index - 1);
				if (previousSibling.getCompletion() < 100)
				{
					changeAllowed = false;
				}
			}
			return changeAllowed;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Hit-tests the pointer and returns the hover status together with the cursor the primitive
	 * calls for, without setting the cursor itself. Styles are tried in this order: deadline,
	 * milestone, task completion, split part completion, task, split part, supertask, project,
	 * dependency. The first hit wins, so a completion bar drawn over its task bar takes
	 * precedence. Viewer builds and external tasks get PARENT_CURSOR; otherwise the logged-in
	 * user's schedule and completion permissions narrow the choice.
	 */
	MouseMovedResult ganntMouseMoved(MouseEvent e, ValidMouseLandDestination destinationValidator)
	{
		GraphicPrimitiveContainer.GraphicPrimitive graphicElement;
		MouseHooverStatus hooverStatus = MouseHooverStatus.NO_HOOVER;
		Task task;
		// Hit boxes are widened by 2 pixels left and right and not at all vertically, for every
		// style except the final dependency check.
		int xTolerance = 2;
		int yTolerance = 0;
		Cursor cursor = DEFAULT_CURSOR;
		User user = SessionManager.getInstance().getUser();
		// Without a session user both flags stay true, so no permission limits the cursor.
		boolean scheduleChangeSupported = true;
		boolean completionChangeSupported = true;

		graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.DEADLINE);
		if (graphicElement != null)
		{
			hooverStatus = mouseHoovering(graphicElement, destinationValidator);
			// Deadline primitives carry a TaskDeadlineHoover rather than a Task, so the task is
			// read from its field.
			task = ((TaskDeadlineHoover) graphicElement.getModelObject()).task;
			if (!BuildFlags.VIEWER && !task.isExternal())
			{
				cursor = MOVE_CURSOR;
			}
			else
			{
				cursor = PARENT_CURSOR;
			}
		}
		else
		{
			graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.MILESTONE);
			if (graphicElement != null)
			{
				hooverStatus = mouseHoovering(graphicElement, destinationValidator);
				task = (Task) ((GraphicPrimitiveContainer.Rectangle) graphicElement).getModelObject();
				if (!BuildFlags.VIEWER && !task.isExternal())
				{
					// Only a leaf milestone shows the move cursor; a milestone with children keeps
					// the default cursor.
					if (task.isLeaf())
					{
						cursor = MOVE_CURSOR;
					}
					else
					{
						cursor = DEFAULT_CURSOR;
					}
				}
				else
				{
					cursor = PARENT_CURSOR;
				}
			}
			else
			{
				graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK_COMPLETION);
				if (graphicElement != null)
				{
					double topY;
					GraphicPrimitiveContainer.Rectangle completionRectangle;
					double bottomY;
					double rightX;

					completionRectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
					task = (Task) completionRectangle.getModelObject();
					hooverStatus = mouseHoovering(graphicElement, destinationValidator);
					cursor = PARENT_CURSOR;
					if (!BuildFlags.VIEWER && !task.isExternal())
					{
						if (user != null)
						{
							scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
						}
						if (user != null)
						{
							completionChangeSupported = Permission.canChangeTaskCompletion(user, task);
						}
						topY = completionRectangle.getTopY();
						bottomY = completionRectangle.getBottomY();
						rightX = completionRectangle.getRightX();
						// The right edge counts as hit within xTolerance on either side. With
						// rightX 200 the x range is 198 to 202, and since yTolerance is 0 the y
						// range is exactly the bar's height.
						if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance &&
								e.getY() <= bottomY + yTolerance && e.getY() >= topY - yTolerance)
						{
							// On the edge, a permitted completion change wins. Otherwise, if
							// scheduling is allowed, a finished task offers resizing and an
							// unfinished one offers moving.
							if (changeCompletionAllowed(task) && completionChangeSupported)
							{
								cursor = PERCENT_CURSOR;
							}
							else if (scheduleChangeSupported)
							{
								if (task.getCompletion() == 100.0)
								{
									cursor = RESIZE_CURSOR;
								}
								else
								{
									cursor = MOVE_CURSOR;
								}
							}
						}
						else if (scheduleChangeSupported)
						{
							cursor = MOVE_CURSOR;
						}
					}
					else
					{
						cursor = PARENT_CURSOR;
					}
				}
				else
				{
					graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART_COMPLETION);
					if (graphicElement != null)
					{
						hooverStatus = mouseHoovering(graphicElement, destinationValidator);
						GraphicPrimitiveContainer.Rectangle splittedTaskPartCompletion = (GraphicPrimitiveContainer.Rectangle) graphicElement;
						task = (Task) splittedTaskPartCompletion.getModelObject();
						if (!BuildFlags.VIEWER && !task.isExternal())
						{
							double topY = splittedTaskPartCompletion.getTopY();
							double bottomY = splittedTaskPartCompletion.getBottomY();
							double rightX = splittedTaskPartCompletion.getRightX();
							if (user != null)
							{
								scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
							}
							if (user != null)
							{
								completionChangeSupported = Permission.canChangeTaskCompletion(user, task);
							}
							// On a split part's completion edge, resizing is offered whenever
							// completion may not change but scheduling may, whatever the part's
							// own completion.
							if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance &&
									e.getY() <= bottomY + yTolerance && e.getY() >= topY - yTolerance)
							{
								if (changeCompletionAllowed(task) && completionChangeSupported)
								{
									cursor = PERCENT_CURSOR;
								}
								else if (scheduleChangeSupported)
								{
									cursor = RESIZE_CURSOR;
								}
							}
							else if (scheduleChangeSupported)
							{
								cursor = MOVE_CURSOR;
							}
						}
						else
						{
							cursor = PARENT_CURSOR;
						}
					}
					else
					{
						graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
						if (graphicElement != null)
						{
							double rightX;

							hooverStatus = mouseHoovering(graphicElement, destinationValidator);
							GraphicPrimitiveContainer.Rectangle rectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
							task = (Task) rectangle.getModelObject();
							if (!BuildFlags.VIEWER && !task.isExternal())
							{
								rightX = rectangle.getRightX();
								if (user != null)
								{
									scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
								}
								// Without schedule permission the cursor stays DEFAULT_CURSOR here
								// rather than PARENT_CURSOR.
								if (scheduleChangeSupported)
								{
									if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance && e.getY() >= rectangle.getTopY() - yTolerance &&
											e.getY() <= rectangle.getBottomY() + yTolerance)
									{
										cursor = RESIZE_CURSOR;
									}
									else
									{
										cursor = MOVE_CURSOR;
									}
								}
							}
							else
							{
								cursor = PARENT_CURSOR;
							}
						}
						else
						{
							graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
							if (graphicElement != null)
							{
								hooverStatus = mouseHoovering(graphicElement, destinationValidator);
								cursor = PARENT_CURSOR;
								GraphicPrimitiveContainer.Rectangle splittedTaskPart = (GraphicPrimitiveContainer.Rectangle) graphicElement;
								task = (Task) splittedTaskPart.getModelObject();
								if (!BuildFlags.VIEWER && !task.isExternal())
								{
									double rightX = splittedTaskPart.getRightX();
									if (user != null)
									{
										scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
									}
									if (scheduleChangeSupported)
									{
										if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance && e.getY() >= splittedTaskPart.getTopY() - yTolerance &&
												e.getY() <= splittedTaskPart.getBottomY() + yTolerance)
										{
											cursor = RESIZE_CURSOR;
										}
										else
										{
											cursor = MOVE_CURSOR;
										}
									}
								}
								else
								{
									cursor = PARENT_CURSOR;
								}
							}
							else
							{
								// Supertask and project bars only update the hover and never offer
								// move or resize cursors.
								graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SUPERTASK);
								if (graphicElement != null)
								{
									hooverStatus = mouseHoovering(graphicElement, destinationValidator);
									cursor = PARENT_CURSOR;
								}
								else
								{
									graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.PROJECT);
									if (graphicElement != null)
									{
										hooverStatus = mouseHoovering(graphicElement, destinationValidator);
										cursor = PARENT_CURSOR;
									}
									else
									{
										// Dependency lines are the last candidate;
										// LINK_POINT_CURSOR marks them.
										graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.DEPENDENCY);
										if (graphicElement != null)
										{
											hooverStatus = mouseHoovering(graphicElement, destinationValidator);
											cursor = LINK_POINT_CURSOR;
										}
										else
										{
											// With nothing under the pointer the hover is cleared,
											// and HAND_CURSOR matches the scroll drag that
											// mousePressed starts on empty space.
											hooverStatus = mouseHoovering(null, destinationValidator);
											cursor = HAND_CURSOR;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return new MouseMovedResult(hooverStatus, cursor);
	}

	/**
	 * Sets the chart cursor for a plain mouse move; the hover highlight is updated in every case.
	 * Viewer builds use the hit-test cursor directly. While split or insert mode is armed, the
	 * application's cursor is shown, because the next press splits or inserts whatever is under
	 * the pointer. Otherwise Shift shows the break cursor, and Command on macOS or Ctrl elsewhere
	 * shows the insert cursor, matching the modifiers that mousePressed reacts to.
	 */
	public void mouseMoved(MouseEvent e)
	{
		MouseMovedResult mouseMovedResult;
		if (BuildFlags.VIEWER)
		{
			mouseMovedResult = ganntMouseMoved(e, null);
			Cursor cursor = mouseMovedResult.cursor;
			area.setCursor(cursor);
		}
		else
		{
			if (area.getTreeTableChart().getArea().isSplit() ||
					area.getTreeTableChart().getArea().isInsertTask())
			{
				mouseMovedResult = ganntMouseMoved(e, null);
				area.setCursor(SwingCommon.getApplication().getCursor());
			}
			else
			{
				JProjectViewGantt ganttView = (JProjectViewGantt) area.getTreeTable().getProjectView();
				mouseMovedResult = ganntMouseMoved(e, null);
				Cursor cursor = mouseMovedResult.cursor;
				if (e.isShiftDown())
				{
					area.setCursor(ganttView.BREAK_TASK_CURSOR);
				}
				else if ((e.isMetaDown() && SystemUtilities.isOSMac()) || (e.isControlDown() && !SystemUtilities.isOSMac()))
				{
					area.setCursor(ganttView.INSERT_TASK_CURSOR);
				}
				else
				{
					area.setCursor(cursor);
				}
			}
		}
	}

	/**
	 * Opens the shared dependency details dialog only on a left double click, placed relative to
	 * the application frame.
	 */
	private void showDependencyInfo(Dependency dependency, MouseEvent mouseEvent)
	{
		if (mouseEvent.getButton() == mouseEvent.BUTTON1)
		{
			if (mouseEvent.getClickCount() == 2)
			{
				dependencyDetails.setDependency(dependency);
				dependencyDetails.pack();
				dependencyDetails.setLocationRelativeTo(SwingCommon.getApplication());
				dependencyDetails.setVisible(true);
			}
		}
	}

	/**
	 * Forwards only a left double click; single clicks and other buttons do nothing.
	 */
	private void customizeBar(Task task, MouseEvent mouseEvent)
	{
		if (mouseEvent.getButton() == mouseEvent.BUTTON1)
		{
			if (mouseEvent.getClickCount() == 2)
			{
				customizeBar(task);
			}
		}
	}

	/**
	 * Opens the task info panel by clicking the Gantt view's info button, then selects tab index 6
	 * of the task view. Relies on ganttView, which createPopups assigns.
	 */
	public void customizeBar(Task task)
	{
		ganttView.getInfoButton().doClick();
		ganttView.getTaskView().setSelectedIndex(6);
	}

	/**
	 * Inserts a new task at the row under location, starting on the day under location's x. Under
	 * a parent, the new task takes the clicked task's child index and pushes the clicked task
	 * down. At root level the model's insertEmptyTasks creates it. All steps go into one
	 * CompoundEdit that is fired once, so a single undo removes the task together with its name
	 * and start constraint.
	 */
	private void insertTask(Point location)
	{
		Task selectedTask;
		TreePath selectedPath;
		int y = location.y;
		JChartArea area = this.area;

		// The row is found by probing the tree table at x 10 and the click's y, so a click
		// anywhere along a chart row maps to that row's task.
		selectedPath = area.getTreeTable().getPathForLocation(10, y);
		selectedTask = (Task) selectedPath.getLastPathComponent();
		CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(((ChartTreeTableModel) area.getTreeTable().getTreeTableModel()).getRootTask());
		Task newTask;
		if (selectedTask.getParent() != null)
		{
			Task parent = selectedTask.getParent();
			int index = parent.getChildIndex(selectedTask);
			// The row index is read before the insert; afterwards that row holds the new task.
			// Selecting it is deferred with invokeLater so it runs after the current event has
			// finished.
			int rowIndex = area.getTreeTable().getRowForPath(selectedPath);

			newTask = new Task(parent.getCompany().getIdGenerator().getNewId());
			TaskInsertEdit edit = new TaskInsertEdit(parent, newTask, index, "02-10-2009 12:44:00");
			parent.addChild(index, newTask);
			newTask.setName(I18nTexts.I18N_RP.getString("other.newTask"));
			final TaskNameEdit nameEdit = new TaskNameEdit(newTask, "", newTask.getName(), "02-10-2009 12:41:02");
			compoundEdit.addEdit(edit);
			compoundEdit.addEdit(nameEdit);
			// Reschedules the parent's subtree with the new child in place, before the start
			// constraint is computed below.
			TaskPlanner.rescheduleTree(parent);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					area.getTreeTable().setRowSelectionInterval(rowIndex, rowIndex);
				}
			});
		}
		else
		{
			// The model is handed compoundEdit, so the rows it inserts are recorded in the same
			// edit and can be undone by it.
			newTask = ((ChartTreeTableModel) area.getTreeTable().getTreeTableModel()).insertEmptyTasks(selectedTask, compoundEdit, true);
			final TaskNameEdit nameEdit = new TaskNameEdit(newTask, newTask.getName(), I18nTexts.I18N_RP.getString("other.newTask"), "02-10-2009 12:41:03");
			newTask.setName(I18nTexts.I18N_RP.getString("other.newTask"));
			// A placeholder the trial limit refused stays empty: its inserted rows are taken back and
			// no undo step is left.
			if (newTask.isEmpty())
			{
				compoundEdit.end();
				compoundEdit.undo();
				return;
			}
			compoundEdit.addEdit(new TaskNonEmptyEdit(newTask, "02-10-2009 : 12:40:02"));
			compoundEdit.addEdit(nameEdit);
		}

		// Start date: the x pixel is converted to milliseconds, set back to the start of that day
		// in the company's time zone, then advanced by the standard calendar to its first working
		// time with no upper bound. The result becomes an SNET constraint, so the task starts no
		// earlier than that moment.
		Calendar calendar = Calendar.getInstance(area.getProject().getCompany().getTimeZone());
		calendar.setTimeInMillis(area.getTimeScaleManager().getMilis(location.getX()));
		calendar.setTimeInMillis(CalendarManager.getDayStartTime(calendar));
		CalendarManager.STANDARD_CALENDAR.getFirstTime(calendar, true, Long.MAX_VALUE);

		Constraint oldConstraint = newTask.getConstraint();
		newTask.setConstraint(new SNET(calendar.getTime()));

		compoundEdit.addEdit(new TaskConstraintEdit(newTask, oldConstraint, newTask.getConstraint(), "09/11/09 12:37:00"));
		newTask.setDirty(true, true);
		// The compound edit is ended before it is fired, so it accepts no further edits. The new
		// task's subtree is rescheduled afterwards so the SNET constraint takes effect.
		compoundEdit.end();
		fireUndoableEditHappened(new UndoableEditEvent(this, compoundEdit));
		TaskPlanner.rescheduleTree(newTask);
	}

	/**
	 * Splits a bar at the time under posX and fires one undoable edit that combines the split with
	 * the rescheduling. Nothing happens for an external task, or when the logged-in user may not
	 * change the task's schedule. A task that is already a part of a split parent is cut with
	 * splitPart. Any other task is split with split and wrapped in TaskSplitEdit.
	 */
	private void splitTaskBar(Task task, int posX)
	{
		AbstractUndoableEdit splitBarEdit;
		boolean schedulingSupported = true;

		if (task.isExternal())
		{
			return;
		}
		java.util.Date location = new java.util.Date(taskManager.getTimeScaleManager().getMilis(posX));

		User user = SessionManager.getInstance().getUser();
		if (user != null)
		{
			schedulingSupported = Permission.canChangeTaskSchedule(user, task);
		}
		if (!schedulingSupported)
		{
			return;
		}

		if (task.getParent() != null && task.getParent().isSplitted())
		{
			// The null id arguments are cast so the compiler picks the overloads taking
			// SplitPartIDs and SplitIDs.
			SplitPart splittedPart = task.splitPart(location, (SplitPartIDs) null);
			splitBarEdit = new TaskPartSplitEdit(splittedPart);
		}
		else
		{
			Split split = task.split(location, (SplitIDs) null);
			splitBarEdit = new TaskSplitEdit(split);
		}
		CompoundEdit compoundEdit = ExtendedCompoundEdit.createReschedulSingleEdit(task, splitBarEdit);

		TaskPlanner.rescheduleTree(task);
		UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, compoundEdit);
		fireUndoableEditHappened(undoableEditEvent);
	}

	/**
	 * On a left double click, a milestone, completion bar, task bar, split part, supertask or
	 * project opens the task info panel through customizeBar. A dependency opens its details, and
	 * empty chart space switches the calendar view. The checks stop at the first style hit, so
	 * overlapping primitives resolve in this order.
	 */
	public void mouseClicked(MouseEvent e)
	{
		GraphicPrimitiveContainer.GraphicPrimitive graphicElement;
		Task task;
		int xTolerance = 2;
		int yTolerance = 0;

		graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.MILESTONE);
		if (graphicElement != null)
		{
			task = (Task) graphicElement.getModelObject();
			customizeBar(task, e);
			return;
		}
		graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK_COMPLETION);
		if (graphicElement != null)
		{
			task = (Task) graphicElement.getModelObject();
			customizeBar(task, e);
			return;
		}
		graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
		if (graphicElement != null)
		{
			task = (Task) graphicElement.getModelObject();
			customizeBar(task, e);
		}
		else
		{
			graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
			if (graphicElement != null)
			{
				task = (Task) graphicElement.getModelObject();
				customizeBar(task, e);
				return;
			}
			graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SUPERTASK);
			if (graphicElement != null)
			{
				task = (Task) graphicElement.getModelObject();
				customizeBar(task, e);
				return;
			}
			graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.PROJECT);
			if (graphicElement != null)
			{
				task = (Task) graphicElement.getModelObject();
				customizeBar(task, e);
				return;
			}
			// Dependency lines get a 2 pixel vertical margin here, unlike the bars, which use
			// none.
			graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), 2, PrimitiveStyle.DEPENDENCY);
			if (graphicElement != null)
			{
				showDependencyInfo((Dependency) graphicElement.getModelObject(), e);
			}
			else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
			{
				switchCalendaristicView();
			}
		}
	}

	/**
	 * Selects the tree table row of task, building its TreePath from the model root so the
	 * selected row matches the chart bar that was hit.
	 */
	private void selectRow(Task task)
	{
		JTreeTable treeTable = area.getTreeTable();
		final int row = treeTable.getRowForPath(new TreePath(task.getPath((Task) treeTable.getTreeTableModel().getRoot()).toArray()));
		treeTable.setRowSelectionInterval(row, row);
	}

	/**
	 * Builds the task, dependency and deadline menus and extends the general menu the superclass
	 * created. Items inserted at index 0 end up in reverse order of insertion. Outside viewer
	 * builds the general menu therefore starts with insert, break, catch-up and task info, and
	 * ends with bar colors and then settings. Viewer builds get only task info at the top and
	 * settings at the end.
	 */
	protected void createPopups()
	{
		super.createPopups();
		// ganttView must be set before the catch-up item below reads its action.
		this.ganttView = (JProjectViewGantt) area.getTreeTable().getProjectView();
		this.generalInfoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.task") + (SystemUtilities.isOSMac() ? "(Command-D)" : "(Ctrl-D)"), new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
		generalInfoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.task.tooltip"));
		generalInfoItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				ganttView.getInfoButton().doClick();
			}
		});
		taskPopupMenu = new TaskPopupMenu();
		dependencyPopupMenu = new DependencyPopupMenu();
		deadlinePopupMenu = new DeadlinePopupMenu();
		
		final JMenuItem settingsItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("settings.options")+"...");
		settingsItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("settings.options.tooltip"));
		settingsItem.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				JOptionsDialog optionsDialog = ((ActionSettingsOptions)ActionManager.getActionManager().getAction(ActionID.SETTINGS_OPTIONS)).getOptionsDialog();
				// Both items open the one options dialog owned by the settings action, differing
				// only in the panel index they preselect.
				optionsDialog.selectPanel(1);
				optionsDialog.setVisible(true);
			}
		});
		
		final JMenuItem barColorsItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("barColors")+"...", new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/colors.png")));
		barColorsItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("barColors.tooltip"));
		barColorsItem.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				JOptionsDialog optionsDialog = ((ActionSettingsOptions)ActionManager.getActionManager().getAction(ActionID.SETTINGS_OPTIONS)).getOptionsDialog();
				optionsDialog.selectPanel(2);
				optionsDialog.setVisible(true);
			}
		});
		
		final JMenuItem catchUpItem = new JMenuItem(this.ganttView.getCatchUpAction());
		catchUpItem.setText(I18nTexts.I18N_ACTIONS.getString("updateCompletion"));
		
		generalPopupMenu.insert(generalInfoItem, 0);
		if (!BuildFlags.VIEWER)
		{
			generalPopupMenu.insert(catchUpItem, 0);
			generalPopupMenu.insert(taskBreakAction, 0);
			generalPopupMenu.insert(taskInsertAction, 0);
			generalPopupMenu.add(barColorsItem);
		}
		generalPopupMenu.add(settingsItem);
	}

	/**
	 * Handles a press in one of three modes. An armed split mode or insert mode is one-shot: the
	 * press resets the application cursor, clears both flags, and then splits the bar or inserts a
	 * task at the pointer. Otherwise Shift splits, Command on macOS or Ctrl elsewhere inserts, and
	 * an unmodified press hit-tests the chart to choose a MouseInteraction, a popup, or both.
	 * Every press outside the armed modes ends in startMouseInteraction.
	 */
	public void mousePressed(MouseEvent e)
	{
		GraphicPrimitiveContainer.GraphicPrimitive graphicElement;
		Task task;
		Task parentTask;
		GraphicPrimitiveContainer.Rectangle completionRectangle;
		GraphicPrimitiveContainer.RectangleArrayPart stpCompletionRectangle;
		GraphicPrimitiveContainer.RectangleArrayPart splttedTaskPart;
		double topY;
		double rightX;
		double bottomY;
		JProjectViewGantt ganttView = (JProjectViewGantt) area.getTreeTable().getProjectView();

		// Menus are built on the first press; taskPopupMenu being null is the not-yet-built test.
		if (taskPopupMenu == null)
		{
			createPopups();
		}
		int xTolerance = 2;
		int yTolerance = 0;
		boolean scheduleChangeSupported = true;
		boolean completionChangeSupported = true;

		User user = SessionManager.getInstance().getUser();

		// In split mode the completion bar is tried first and splits only leaf tasks. A split part
		// selects its parent's row and splits that part. Only a left press splits; other buttons
		// just select the row.
		if (area.getTreeTableChart().getArea().isSplit())
		{
			SwingCommon.getApplication().setCursor(Cursor.getDefaultCursor());
			area.getTreeTableChart().getArea().setSplit(false);
			area.getTreeTableChart().getArea().setInsertTask(false);
			GraphicPrimitiveContainer.GraphicPrimitive primitive = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK_COMPLETION);
			if (primitive != null)
			{
				Task primitiveTask = (Task) ((GraphicPrimitiveContainer.Rectangle) primitive).getModelObject();
				selectRow(primitiveTask);
				if (!BuildFlags.VIEWER && primitiveTask.isLeaf() && e.getButton() == MouseEvent.BUTTON1)
				{
					splitTaskBar(primitiveTask, e.getX());
				}
			}
			else
			{
				GraphicPrimitiveContainer.GraphicPrimitive stpElem = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART_COMPLETION);
				if (stpElem != null)
				{
					GraphicPrimitiveContainer.RectangleArrayPart stpRectangle = (GraphicPrimitiveContainer.RectangleArrayPart) stpElem;
					Task modelTask = (Task) stpRectangle.getModelObject();
					selectRow(modelTask.getParent());
					if (!BuildFlags.VIEWER && e.getButton() == MouseEvent.BUTTON1)
					{
						splitTaskBar(modelTask, e.getX());
					}
				}
				else
				{
					GraphicPrimitiveContainer.GraphicPrimitive primitiveElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
					if (primitiveElement != null)
					{
						Task primitiveTask = (Task) ((GraphicPrimitiveContainer.Rectangle) primitiveElement).getModelObject();
						selectRow(primitiveTask);
						if (!BuildFlags.VIEWER && e.getButton() == MouseEvent.BUTTON1)
						{
							splitTaskBar(primitiveTask, e.getX());
						}
					}
					else
					{
						GraphicPrimitiveContainer.GraphicPrimitive element = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
						if (element != null)
						{
							GraphicPrimitiveContainer.RectangleArrayPart primitiveSplittedTaskPart = (GraphicPrimitiveContainer.RectangleArrayPart) element;
							Task primitiveTask = (Task) primitiveSplittedTaskPart.getModelObject();
							selectRow(primitiveTask.getParent());
							if (!BuildFlags.VIEWER && e.getButton() == MouseEvent.BUTTON1)
							{
								splitTaskBar(primitiveTask, e.getX());
							}
						}
					}
				}
			}
		}
		else if (area.getTreeTableChart().getArea().isInsertTask())
		{
			SwingCommon.getApplication().setCursor(Cursor.getDefaultCursor());
			area.getTreeTableChart().getArea().setSplit(false);
			area.getTreeTableChart().getArea().setInsertTask(false);
			insertTask(e.getPoint());
		}
		else
		{
			// Shift repeats the split-mode chain without arming or clearing any mode.
			if (e.isShiftDown())
			{
				GraphicPrimitiveContainer.GraphicPrimitive primitive = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK_COMPLETION);
				if (primitive != null)
				{
					Task primitiveTask = (Task) ((GraphicPrimitiveContainer.Rectangle) primitive).getModelObject();
					selectRow(primitiveTask);
					if (!BuildFlags.VIEWER && primitiveTask.isLeaf() && e.getButton() == e.BUTTON1)
					{
						splitTaskBar(primitiveTask, e.getX());
					}
				}
				else
				{
					GraphicPrimitiveContainer.GraphicPrimitive stpElem = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART_COMPLETION);
					if (stpElem != null)
					{
						GraphicPrimitiveContainer.RectangleArrayPart stpRectangle = (GraphicPrimitiveContainer.RectangleArrayPart) stpElem;
						Task modelTask = (Task) stpRectangle.getModelObject();
						selectRow(modelTask.getParent());
						if (!BuildFlags.VIEWER && e.getButton() == MouseEvent.BUTTON1)
						{
							splitTaskBar(modelTask, e.getX());
						}
					}
					else
					{
						GraphicPrimitiveContainer.GraphicPrimitive primitiveElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
						if (primitiveElement != null)
						{
							Task primitiveTask = (Task) ((GraphicPrimitiveContainer.Rectangle) primitiveElement).getModelObject();
							selectRow(primitiveTask);
							if (!BuildFlags.VIEWER && e.getButton() == e.BUTTON1)
							{
								splitTaskBar(primitiveTask, e.getX());
							}
						}
						else
						{
							GraphicPrimitiveContainer.GraphicPrimitive element = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
							if (element != null)
							{
								GraphicPrimitiveContainer.RectangleArrayPart primitiveSplittedTaskPart = (GraphicPrimitiveContainer.RectangleArrayPart) element;
								Task primitiveTask = (Task) primitiveSplittedTaskPart.getModelObject();
								selectRow(primitiveTask.getParent());
								if (!BuildFlags.VIEWER && e.getButton() == e.BUTTON1)
								{
									splitTaskBar(primitiveTask, e.getX());
								}
							}
						}
					}
				}
			}
			else if ((!e.isPopupTrigger() && e.isMetaDown() && SystemUtilities.isOSMac()) || (e.isControlDown() && !SystemUtilities.isOSMac()))
			{
				if (!BuildFlags.VIEWER)
				{
					if (!e.isPopupTrigger())
					{
						insertTask(e.getPoint());
					}
				}
			}
			else
			{
				// A left press on an editable deadline icon starts dragging it, and a popup
				// trigger shows the deadline menu. Both can happen on one press.
				graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.DEADLINE);
				if (graphicElement != null)
				{
					GraphicPrimitiveContainer.Image graphic = (GraphicPrimitiveContainer.Image) graphicElement;
					TaskDeadlineHoover dhtd = (TaskDeadlineHoover) graphic.getModelObject();
					selectRow(dhtd.task);
					if (e.getButton() == MouseEvent.BUTTON1)
					{
						if (!BuildFlags.VIEWER && !dhtd.task.isExternal())
						{
							mouseInteraction = new DeadlineMoveInteraction(dhtd, graphic, e.getX(), e.getY());
						}
					}
					if (e.isPopupTrigger())
					{
						dhtd = (TaskDeadlineHoover) graphicElement.getModelObject();
						deadlinePopupMenu.show(dhtd.task, e.getComponent(), e.getX(), e.getY());

					}
				}
				else
				{
					graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.MILESTONE);
					// Editable milestones always start move-or-link. A leaf is link-only when the
					// user lacks schedule permission, and a milestone with children is always
					// link-only.
					if (graphicElement != null)
					{
						task = (Task) ((GraphicPrimitiveContainer.Rectangle) graphicElement).getModelObject();
						if (user != null)
						{
							scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
						}
						selectRow(task);
						if (e.getButton() == MouseEvent.BUTTON1)
						{
							if (!BuildFlags.VIEWER && !task.isExternal())
							{
								if (task.isLeaf())
								{
									mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, !scheduleChangeSupported);
								}
								else
								{
									mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, true); // force link
								}
							}
						}
						if (e.isPopupTrigger())
						{
							taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
						}
					}
					else
					{
						graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK_COMPLETION);
						if (graphicElement != null)
						{
							completionRectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
							task = (Task) completionRectangle.getModelObject();
							if (user != null)
							{
								scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
							}
							if (user != null)
							{
								completionChangeSupported = Permission.canChangeTaskCompletion(user, task);
							}
							selectRow(task);
							// The completion bar starts interactions only for leaf tasks. On its
							// right edge, a permitted completion change starts
							// TaskCompletionInteraction. If completion cannot change, a task at
							// 100 percent is resized as a part of its parent when scheduling is
							// allowed, and any other task falls back to move-or-link. Away from
							// the edge, move-or-link needs schedule permission.
							if (!BuildFlags.VIEWER && !task.isExternal() && task.isLeaf() && e.getButton() == e.BUTTON1)
							{
								topY = completionRectangle.getTopY();
								bottomY = completionRectangle.getBottomY();
								rightX = completionRectangle.getRightX();
								if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance &&
										e.getY() <= bottomY + yTolerance && e.getY() >= topY - yTolerance)
								{
									if (changeCompletionAllowed(task) && completionChangeSupported)
									{
										mouseInteraction = new TaskCompletionInteraction(task, e.getX(), e.getY());
									}
									else if (task.getCompletion() == 100.0)
									{
										// This path needs the task to have a parent; it resizes
										// the task as the part at its child index there.
										parentTask = task.getParent();
										int taskPartNo = parentTask.getChildIndex(task);
										if (scheduleChangeSupported)
										{
											mouseInteraction = new TaskPartResizeInteraction(parentTask, taskPartNo, e.getX(), e.getY());
										}
									}
									else
									{
										mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, !scheduleChangeSupported);
									}
								}
								else if (scheduleChangeSupported)
								{
									mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, !scheduleChangeSupported);
								}
							}
							if (e.isPopupTrigger())
							{
								taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
							}
						}
						else
						{
							graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART_COMPLETION);
							if (graphicElement != null)
							{
								int taskPartNo;

								// A split part's completion bar selects the parent row and builds
								// part interactions from the parent and the part's child index. On
								// the right edge, a permitted completion change wins over
								// resizing.
								stpCompletionRectangle = (GraphicPrimitiveContainer.RectangleArrayPart) graphicElement;
								task = (Task) stpCompletionRectangle.getModelObject();
								if (user != null)
								{
									scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
								}
								if (user != null)
								{
									completionChangeSupported = Permission.canChangeTaskCompletion(user, task);
								}
								parentTask = task.getParent();
								selectRow(parentTask);
								if (!BuildFlags.VIEWER && !task.isExternal() && e.getButton() == e.BUTTON1)
								{
									rightX = stpCompletionRectangle.getRightX();
									taskPartNo = parentTask.getChildIndex(task);
									if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance && e.getY() >= stpCompletionRectangle.getTopY() - yTolerance &&
											e.getY() <= stpCompletionRectangle.getBottomY() + yTolerance)
									{
										if (changeCompletionAllowed(task) && completionChangeSupported)
										{
											mouseInteraction = new TaskPartCompletionInteraction(parentTask, taskPartNo, e.getX(), e.getY());
										}
										else if (scheduleChangeSupported)
										{
											mouseInteraction = new TaskPartResizeInteraction(parentTask, taskPartNo, e.getX(), e.getY());
										}
									}
									else if (scheduleChangeSupported)
									{
										mouseInteraction = new TaskPartMoveLinkInteraction(parentTask, taskPartNo, e.getX(), e.getY(), false, !scheduleChangeSupported);
									}
								}
								if (e.isPopupTrigger())
								{
									taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
								}
							}
							else
							{
								graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
								if (graphicElement != null)
								{
									completionRectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
									task = (Task) completionRectangle.getModelObject();
									if (user != null)
									{
										scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
									}
									selectRow(task);
									// On a plain task bar, the right edge resizes only with
									// schedule permission. Anywhere else, move-or-link starts even
									// without it, because TaskMoveLinkInteraction then falls back
									// to link-only.
									if (!BuildFlags.VIEWER && !task.isExternal() && e.getButton() == e.BUTTON1)
									{
										rightX = completionRectangle.getRightX();
										if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance &&
												e.getY() >= completionRectangle.getTopY() - yTolerance && e.getY() <= completionRectangle.getBottomY() + yTolerance)
										{
											if (scheduleChangeSupported)
											{
												mouseInteraction = new TaskResizeInteraction(task, e.getX(), e.getY());
											}
										}
										else
										{
											mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, !scheduleChangeSupported);
										}
									}
									if (e.isPopupTrigger())
									{
										taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
									}
								}
								else
								{
									graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
									if (graphicElement != null)
									{
										int taskPartNo;

										splttedTaskPart = (GraphicPrimitiveContainer.RectangleArrayPart) graphicElement;
										task = (Task) splttedTaskPart.getModelObject();
										if (user != null)
										{
											scheduleChangeSupported = Permission.canChangeTaskSchedule(user, task);
										}
										parentTask = task.getParent();
										selectRow(parentTask);
										if (!BuildFlags.VIEWER && !task.isExternal() && e.getButton() == e.BUTTON1)
										{
											rightX = splttedTaskPart.getRightX();
											taskPartNo = parentTask.getChildIndex(task);
											if (e.getX() >= rightX - xTolerance && e.getX() <= rightX + xTolerance && e.getY() >= splttedTaskPart.getTopY() - yTolerance &&
													e.getY() <= splttedTaskPart.getBottomY() + yTolerance)
											{
												if (scheduleChangeSupported)
												{
													mouseInteraction = new TaskPartResizeInteraction(parentTask, taskPartNo, e.getX(), e.getY());
												}
											}
											else
											{
												mouseInteraction = new TaskPartMoveLinkInteraction(parentTask, taskPartNo, e.getX(), e.getY(), false, !scheduleChangeSupported);
											}
										}
										if (e.isPopupTrigger())
										{
											taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
										}
									}
									else
									{
										graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SUPERTASK);
										if (graphicElement != null)
										{
											completionRectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
											task = (Task) completionRectangle.getModelObject();
											selectRow(task);
											// Supertask and project bars can only start links
											// (forceLink is true), and the press must lie inside
											// the bar widened by xTolerance.
											if (!BuildFlags.VIEWER && !task.isExternal() && e.getButton() == e.BUTTON1)
											{
												if (e.getX() >= completionRectangle.getLeftX() - xTolerance && e.getX() <= completionRectangle.getRightX() + xTolerance &&
														e.getY() >= completionRectangle.getTopY() - yTolerance && e.getY() <= completionRectangle.getBottomY() + yTolerance)
												{
													mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, true);
												}
											}
											if (e.isPopupTrigger())
											{
												taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
											}
										}
										else
										{
											graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.PROJECT);
											if (graphicElement != null)
											{
												GraphicPrimitiveContainer.Rectangle rect = (GraphicPrimitiveContainer.Rectangle) graphicElement;
												task = (Task) rect.getModelObject();
												selectRow(task);
												if (!BuildFlags.VIEWER && !task.isExternal() && e.getButton() == e.BUTTON1)
												{
													if (e.getX() >= rect.getLeftX() - xTolerance && e.getX() <= rect.getRightX() + xTolerance &&
															e.getY() >= rect.getTopY() - yTolerance && e.getY() <= rect.getBottomY() + yTolerance)
													{
														mouseInteraction = new TaskMoveLinkInteraction(task, e.getX(), e.getY(), false, true);
													}
												}
												if (e.isPopupTrigger())
												{
													taskPopupMenu.show(task, e.getComponent(), e.getX(), e.getY());
												}
											}
											else
											{
												// Dependencies only offer their popup on press and
												// start no drag.
												graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), 2, PrimitiveStyle.DEPENDENCY);
												if (graphicElement != null)
												{
													Dependency dependency = (Dependency) graphicElement.getModelObject();
													if (e.isPopupTrigger())
													{
														dependencyPopupMenu.show(dependency, e.getComponent(), e.getX(), e.getY());
													}
												}
												else
												{
													// A left press on empty space starts a scroll drag.
													// A popup trigger there opens the general menu, with
													// its task info check box synced to the task view's
													// visibility.
													if (e.getButton() == MouseEvent.BUTTON1)
													{
														mouseInteraction = new ChartArea.MouseScrollInteraction(e.getX(), e.getY());
													}
													if (e.isPopupTrigger())
													{
														generalInfoItem.setSelected(ganttView.getTaskView().isVisible());
														generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			startMouseInteraction(mouseInteraction);
		}
	}

	/**
	 * Refreshes the cursor from a fresh hit-test, then repeats the popup handling of the press
	 * chain. Swing reports the popup trigger on release on some platforms and on press on others,
	 * so both handlers must check isPopupTrigger.
	 */
	public void mouseReleased(MouseEvent e)
	{
		GraphicPrimitiveContainer.GraphicPrimitive graphicElement;
		int xTolerance = 2;
		int yTolerance = 0;

		final JProjectViewGantt ganttView = (JProjectViewGantt) area.getTreeTable().getProjectView();

		if (taskPopupMenu == null)
		{
			createPopups();
		}
		// Recomputing the cursor here keeps a finished drag from leaving its drag cursor on the
		// chart.
		Cursor cursor = ganntMouseMoved(e, null).cursor;
		area.setCursor(cursor);
		graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.DEADLINE);
		if (graphicElement != null)
		{
			if (e.isPopupTrigger())
			{
				TaskDeadlineHoover dhtd = (TaskDeadlineHoover) graphicElement.getModelObject();
				deadlinePopupMenu.show(dhtd.task, e.getComponent(), e.getX(), e.getY());
			}
		}
		else
		{
			graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.MILESTONE);
			if (graphicElement != null)
			{
				if (e.isPopupTrigger())
				{
					taskPopupMenu.show((Task) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
				}
			}
			else
			{
				graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK_COMPLETION);
				if (graphicElement != null)
				{
					if (e.isPopupTrigger())
					{
						taskPopupMenu.show((Task) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
					}
				}
				else
				{
					graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
					if (graphicElement != null)
					{
						if (e.isPopupTrigger())
						{
							taskPopupMenu.show((Task) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
						}
					}
					else
					{
						graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
						if (graphicElement != null)
						{
							if (e.isPopupTrigger())
							{
								taskPopupMenu.show((Task) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
							}
						}
						else
						{
							graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SUPERTASK);
							if (graphicElement != null)
							{
								if (e.isPopupTrigger())
								{
									taskPopupMenu.show((Task) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
								}
							}
							else
							{
								graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.PROJECT);
								if (graphicElement != null)
								{
									if (e.isPopupTrigger())
									{
										taskPopupMenu.show((Task) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
									}
								}
								else
								{
									graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), 2, PrimitiveStyle.DEPENDENCY);
									if (graphicElement != null)
									{
										if (e.isPopupTrigger())
										{
											dependencyPopupMenu.show((Dependency) graphicElement.getModelObject(), e.getComponent(), e.getX(), e.getY());
										}
									}
									else
									{
										if (e.isPopupTrigger())
										{
											generalInfoItem.setSelected(ganttView.getTaskView().isVisible());
											generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pair returned by ganntMouseMoved. TaskMoveLinkInteraction overwrites hooverStatus with
	 * NO_HOOVER when the pointer is back over the dragged task.
	 */
	class MouseMovedResult
	{

		MouseHooverStatus hooverStatus;
		Cursor cursor;

		MouseMovedResult(MouseHooverStatus hooverStatus, Cursor cursor)
		{
			this.hooverStatus = hooverStatus;
			this.cursor = cursor;
		}
	}

	/**
	 * Drag on the right edge of a completion bar that sets completion from the date under the
	 * pointer. Drags only track the pointer and repaint; the model changes once, on a left release
	 * after the pointer moved from the press point.
	 */
	class TaskCompletionInteraction extends AutomaticMouseScroll
	{

		Task task;
		int initialY;
		int initialX;
		/**
		 * Completion bar bounds at press time. The preview keeps their left, top and height and
		 * stretches to currentX.
		 */
		private Rectangle2D rectangle;

		public TaskCompletionInteraction(Task task, int posX, int posY)
		{
			super();
			this.task = task;
			this.currentX = posX;
			this.initialX = posX;
			this.currentY = posY;
			this.initialY = posY;
			rectangle = taskManager.getCompletionRectangle(task);
		}

		public void mouseDragged(MouseEvent e)
		{

			super.mouseDraggedTimeShift(e);
			area.repaint();
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(task, e);
		}

		/**
		 * Converts the release x to a date and sets completion from it. For a part of a split
		 * parent every part is adjusted: parts ending before the date go to 100, and parts
		 * starting after it go to 0. The part holding the date gets the completion computed for
		 * that date. Example: three parts with the date inside the second give 100, the computed
		 * value and 0. A date past all parts makes taskIndex 3, clamped to the last part.
		 */
		public void mouseReleased(Task task, MouseEvent e)
		{
			double completionPercentage;
			Date location;

			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (currentX != initialX || currentY != initialY)
				{
					CompoundEdit compoundEdit = new ExtendedCompoundEdit();
					location = new java.util.Date(area.getTimeScaleManager().getMilis(e.getX()));

					Task parentTask = task.getParent();
					if (parentTask != null && parentTask.isSplitted())
					{
						int taskIndex = 0;
						for (Task subTask : parentTask.getChildList())
						{
							if (subTask.getEndDate().before(location))
							{
								// Each edit captures the old completion before changeCompletion
								// runs, so undo restores every part.
								TaskCompletionEdit completionEdit = new TaskCompletionEdit(subTask, subTask.getCompletion(), 100, "09/11/09 12:40:00");
								subTask.changeCompletion(100);
								compoundEdit.addEdit(completionEdit);
								taskIndex++;
							}
							else if (subTask.getStartDate().after(location))
							{
								TaskCompletionEdit completionEdit = new TaskCompletionEdit(subTask, subTask.getCompletion(), 0, "09/11/09 12:40:11");
								subTask.changeCompletion(0);
								compoundEdit.addEdit(completionEdit);
							}
						}
						task = (Task) parentTask.getChildAt(Math.min(taskIndex, parentTask.getChildNumber() - 1));
					}

					completionPercentage = task.getCompletionForCompletionDate(location);

					TaskCompletionEdit completionEdit = new TaskCompletionEdit(task, task.getCompletion(), completionPercentage, "09/11/09 12:40:01");
					task.changeCompletion(completionPercentage);
					compoundEdit.addEdit(completionEdit);
					compoundEdit.end();
					TaskPlanner.rescheduleTree(task);
					UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(undoableEditEvent);
				}
				// The interaction ends on any left release, moved or not; other buttons leave it
				// running.
				endMouseInteraction(mouseInteraction);
				mouseInteraction = null;
			}
		}

		/**
		 * Outline from the bar's left edge to currentX at the bar's height. While auto-scrolling,
		 * mouseDraggedTimeShift pins currentX to the visible edge.
		 */
		public void paint(Graphics g)
		{
			double startX;
			double startY;
			double rectHeight;

			startX = rectangle.getX();
			startY = rectangle.getY();
			rectHeight = rectangle.getHeight();
			Graphics2D g2d = (Graphics2D) g;
			g2d.draw(new Rectangle2D.Double(startX, startY, currentX - startX, rectHeight));
		}
	}

	/**
	 * Completion drag for one part of a split task. The superclass is built from the parent, so
	 * the preview uses the parent's completion rectangle, while the release applies the date to
	 * the part at partNo.
	 */
	class TaskPartCompletionInteraction extends TaskCompletionInteraction
	{

		Task taskPart;
		int partNo;

		public TaskPartCompletionInteraction(Task task, int partNo, int posX, int posY)
		{
			super(task, posX, posY);
			this.taskPart = (Task) task.getChildAt(partNo);
			this.partNo = partNo;
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(taskPart, e);
		}
	}

	/**
	 * Right-edge drag that changes a task's duration. On a left release after the pointer moved,
	 * the end is snapped to the next boundary of the bottom time scale after the pointer date. The
	 * duration from the task start to that end is then measured with the task's calendar.
	 */
	class TaskResizeInteraction extends AutomaticMouseScroll
	{

		Rectangle2D rectangle;
		Task task;
		int initialY;
		int initialX;

		public TaskResizeInteraction(Task task, int posX, int posY)
		{
			super();
			this.task = task;
			this.currentX = posX;
			this.initialX = posX;
			this.currentY = posY;
			this.initialY = posY;
			rectangle = taskManager.getRectangle(task);
		}

		public void mouseDragged(MouseEvent e)
		{

			super.mouseDraggedTimeShift(e);
			area.repaint();
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(task, e);
		}

		public void mouseReleased(Task task, MouseEvent e)
		{
			long durationInMillis;
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (currentX != initialX || currentY != initialY)
				{
					CalendarManager calendarManager = task.getUsedCalendar();
					Date location = new java.util.Date(area.getTimeScaleManager().getMilis(e.getX()));
					// Boundaries come from the visible time frame. The first boundary strictly
					// after the pointer date becomes the target end; if none is later, the pointer
					// date itself is kept. Example: with boundaries at 8:00, 9:00 and 10:00 and
					// the pointer at 9:20, the target is 10:00.
					Date dates[] = area.getTimeScaleManager().getCurrentScaleCombination().getBottomRenderer().getTimeUnits(area.getTreeTableChart().getArea().getVisibleTimeFrame()).toArray(new Date[0]);
					Date timeUnitDate = new Date(location.getTime());
					for (int i = 0; i < dates.length; i++)
					{
						if (timeUnitDate.before(dates[i]))
						{
							timeUnitDate = dates[i];
							break;
						}
					}
					Calendar calendar = Calendar.getInstance(task.getCompany().getTimeZone());
					calendar.setTime(location);
					// The loop repeats the getFirstTime calls until the first call leaves the
					// calendar at or after the target. The clamp below then pulls it back to the
					// target, so the end passed to getDuration always equals the target time.
					while (true)
					{
						calendarManager.getFirstTime(calendar, false, timeUnitDate.getTime());
						if (calendar.getTime().before(timeUnitDate))
						{
							calendarManager.getFirstTime(calendar, true, Long.MAX_VALUE);
						}
						else
						{
							break;
						}
					}
					Calendar tuc = Calendar.getInstance(task.getCompany().getTimeZone());
					tuc.setTime(timeUnitDate);

					if (calendar.after(tuc))
					{
						calendar = tuc;
					}

					// The edit records the old duration before changeDuration runs, and is wrapped
					// with the rescheduling into one compound edit.
					durationInMillis = calendarManager.getDuration(task.getStartDate(), calendar.getTime(), true);
					CompoundEdit compoundEdit = ExtendedCompoundEdit.createReschedulSingleEdit(task,
							new TaskDurationEdit(task, task.getDuration(), durationInMillis, "02-10-2009 13:00:02"));
					task.changeDuration(durationInMillis);
					TaskPlanner.rescheduleTree(task);
					UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(undoableEditEvent);
				}
				// Ends the interaction and repaints on any left release, so the preview outline
				// disappears even when nothing moved.
				endMouseInteraction(mouseInteraction);
				mouseInteraction = null;
				area.repaint();
			}
		}

		/**
		 * Same preview as the completion drag, drawn with int coordinates truncated from the
		 * rectangle.
		 */
		public void paint(Graphics g)
		{
			int startX;
			int startY;
			int rectHeight;

			startX = (int) rectangle.getX();
			startY = (int) rectangle.getY();
			rectHeight = (int) rectangle.getHeight();
			g.drawRect(startX, startY, currentX - startX, rectHeight);
		}
	}

	/**
	 * Resizes one part of a split task. The preview uses the parent's bar rectangle, and the
	 * release changes the duration of the part at partNo.
	 */
	class TaskPartResizeInteraction extends TaskResizeInteraction
	{

		Task taskPart;
		int partNo;

		public TaskPartResizeInteraction(Task task, int partNo, int posX, int posY)
		{
			super(task, posX, posY);
			this.taskPart = (Task) task.getChildAt(partNo);
			this.partNo = partNo;
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(taskPart, e);
		}
	}

	/**
	 * Drag from a bar that either moves the task or draws a dependency to another task. The mode
	 * comes from forceMove, forceLink and whether the pointer stays within the bar's vertical
	 * span. paint and mouseReleased use the same test, so the preview matches what a release does.
	 */
	class TaskMoveLinkInteraction extends AutomaticMouseScroll
	{

		private Rectangle2D rectangle;
		Task task;
		int initialY;
		int initialX;
		boolean forceMove;
		boolean forceLink;
		boolean isWorkDurationEditable = true;
		User user;
		/**
		 * Latest hover result from mouseDragged. It is null until the first drag, which paint
		 * treats as having no target.
		 */
		MouseMovedResult hooverResult;

		/**
		 * Without schedule permission for the logged-in user, the interaction is downgraded to
		 * link-only whatever the caller passed.
		 */
		public TaskMoveLinkInteraction(Task task, int posX, int posY, boolean forceMove, boolean forceLink)
		{
			super();
			this.task = task;
			this.rectangle = taskManager.getRectangle(task);
			this.currentX = posX;
			this.initialX = posX;
			this.currentY = posY;
			this.initialY = posY;
			this.forceMove = forceMove;
			this.forceLink = forceLink;
			user = SessionManager.getInstance().getUser();
			if (user != null)
			{
				if (!Permission.canChangeTaskSchedule(user, task))
				{
					this.forceLink = true;
					this.forceMove = false;
				}
			}
		}

		public void mouseDragged(MouseEvent e)
		{
			GraphicPrimitiveContainer.GraphicPrimitive graphicElement;

			super.mouseDraggedTimeShift(e);
			// A task with children that is not split can only be linked, never moved by dragging.
			if (!task.isLeaf() && !task.isSplitted())
			{
				forceLink = true;
			}

			// The checker is static and shared, so its predecessor is set on every drag before it
			// validates hover targets.
			validTaskSuccesorChecker.setPredecessor(task);
			hooverResult = ganntMouseMoved(e, validTaskSuccesorChecker);
			if (hooverResult != null)
			{

				if (hooverResult.hooverStatus == MouseHooverStatus.VALID)
				{

					int xTolerance = 2;
					int yTolerance = 2;
					// With a valid target, the bar under the pointer (2 pixel tolerance both ways)
					// is found again and marked VALID_SUCCESSOR. If that bar is the dragged task
					// itself, the status is reset so no link to itself is suggested.
					graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.MILESTONE);
					if (graphicElement == null)
					{
						graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
						if (graphicElement == null)
						{
							graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
							if (graphicElement == null)
							{
								graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SUPERTASK);
								if (graphicElement == null)
								{
									graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.PROJECT);
								}
							}
						}
					}
					if (graphicElement != null)
					{
						GraphicPrimitiveContainer.Rectangle rectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
						Task testTask = (Task) rectangle.getModelObject();
						if (task != testTask)
						{
							testTask.setMouseHoover(MouseHooverStatus.VALID_SUCCESSOR);
						}
						else
						{
							hooverResult.hooverStatus = MouseHooverStatus.NO_HOOVER;
						}
					}
				}
			}
			area.repaint();
		}

		public void paint(Graphics g)
		{
			double startX;
			double startY;
			double rectHeight;

			// Move mode applies when forceMove is set, or when forceLink is clear and the pointer
			// y is still between the bar's top and bottom. Example: for a bar from y 40 to 52, a
			// pointer at y 47 previews a move, and dragging to y 70 switches to a link.
			if (forceMove || (!forceLink && currentY <= rectangle.getMaxY() && currentY >= rectangle.getMinY()))
			{
				area.setCursor(MOVE_CURSOR);
				startX = rectangle.getX();
				startY = rectangle.getY();
				rectHeight = rectangle.getHeight();

				// The outline keeps the bar's width and shifts only by the horizontal drag.
				int moveDistance = currentX - initialX;
				startX += moveDistance;
				Graphics2D g2d = (Graphics2D) g;
				g2d.draw(new Rectangle2D.Double(startX, startY, rectangle.getWidth(), rectHeight));
			}
			else
			{
				Cursor newCursor;
				Color color = Color.black;
				// Link mode colours the line red over an invalid target, green over a valid one,
				// and black with no target.
				if (hooverResult != null && hooverResult.hooverStatus == MouseHooverStatus.INVALID)
				{

					newCursor = INVALID_LINK_CURSOR;
					color = Color.RED;
				}
				else if (hooverResult != null && (hooverResult.hooverStatus == MouseHooverStatus.VALID || hooverResult.hooverStatus == MouseHooverStatus.VALID_SUCCESSOR))
				{

					newCursor = VALID_LINK_CURSOR;
					color = Color.GREEN;
				}
				else
				{

					newCursor = NEW_LINK_CURSOR;
					color = Color.BLACK;
				}
				area.setCursor(newCursor);
				g.setColor(color);

				// Draw the begin line
				g.drawLine(initialX, initialY, currentX, currentY);

				int cArrowPoints = 3;
				int arrowX[] = new int[cArrowPoints];
				int arrowY[] = new int[cArrowPoints];
				// Draw arrow head
				// calculate vector from begin point to actual end point
				int vectorX = currentX - initialX;
				int vectorY = currentY - initialY;
				// get a fraction of say 0.08 of the vector to make reasonable arrow head
				double proportion = 0.08f;
				int proportionX = (int) (proportion * vectorX);
				int proportionY = (int) (proportion * vectorY);

				// get arrow head length from proportion sum of length of proportion vector
				int proportionLength = (proportionX < 0 ? -proportionX : proportionX) + (proportionY < 0 ? -proportionY : proportionY);
				double cArrowHead = 10.0;
				// divisor for the arrow head half width
				int cArrowWidth = 2;
				// The tip offset is the drag vector scaled to an L1 length of 10. Example: a drag
				// of (100, 0) gives proportion (8, 0), length 8 and tip offset (10, 0), so the
				// back corners land at (x-10, y-5) and (x-10, y+5). The head is 10 pixels long and
				// 10 wide whatever the drag length.
				int tipProportionX = (int) (cArrowHead * proportionX / proportionLength);
				int tipProportionY = (int) (cArrowHead * proportionY / proportionLength);
				// set the tip of the arrow proportion to end of the line
				arrowX[0] = currentX;
				arrowY[0] = currentY;
				// but move the back of arrow head by the arrow head length fraction of the proportion vector
				arrowX[1] = currentX - tipProportionX + tipProportionY / cArrowWidth;
				arrowY[1] = currentY - tipProportionY - tipProportionX / cArrowWidth;
				arrowX[2] = currentX - tipProportionX - tipProportionY / cArrowWidth;
				arrowY[2] = currentY - tipProportionY + tipProportionX / cArrowWidth;

				g.fillPolygon(arrowX, arrowY, 3);

			}
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(task, e);
		}

		/**
		 * Move branch: turns the horizontal drag into a time offset, adds it to the start, snaps
		 * the result down to a time-unit boundary and its first working time, and sets it as the
		 * start constraint.
		 */
		public void mouseReleased(Task task, MouseEvent e)
		{
			if (forceMove || (!forceLink && currentY <= rectangle.getMaxY() && currentY >= rectangle.getMinY()))
			{
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					boolean schedulingAllowed = true;
					if (user != null)
					{
						schedulingAllowed = Permission.canChangeTaskSchedule(user, this.task);
					}
					if (schedulingAllowed)
					{
						if (currentX != initialX || currentY != initialY)
						{
							int moveDistance = currentX - initialX;
							// Example: if 50 pixels stand for one hour, a 75 pixel drag to the
							// right moves the target start 90 minutes later before snapping.
							long distanceInMillis = area.getTimeScaleManager().convertPixelsToMilis(moveDistance);
							CalendarManager calendarManager = task.getUsedCalendar();
							Date timeUnitDate = new Date(task.getStartDate().getTime() + distanceInMillis);
							// A target outside the visible time frame widens the frame first, so
							// the boundary list reaches the target.
							TimeFrame timeFrame = area.getTreeTableChart().getArea().getVisibleTimeFrame();
							if (timeFrame.getStartDate().after(timeUnitDate))
							{
								timeFrame.setStartDate(timeUnitDate);
							}
							if (timeFrame.getEndDate().before(timeUnitDate))
							{
								timeFrame.setEndDate(timeUnitDate);
							}

							Date dates[] = area.getTimeScaleManager().getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(
									timeFrame).toArray(new Date[0]);
							Date location = new Date(timeUnitDate.getTime());
							int i = 0;
							for (i = 0; i < dates.length; i++)
							{
								if (location.before(dates[i]))
								{
									break;
								}
							}
							// Snaps down: i is the first boundary after the target, so dates[i -
							// 1] is the last one at or before it. A target before every boundary
							// takes the first, and one past every boundary takes the last.
							// Example: boundaries 8:00, 9:00 and 10:00 with a target of 9:40 give
							// 9:00.
							if (i == 0)
							{
								timeUnitDate = dates[i];
							}
							else
							{
								timeUnitDate = dates[i - 1];
							}
							Calendar calendar = Calendar.getInstance(task.getCompany().getTimeZone());
							calendar.setTime(timeUnitDate);
							calendarManager.getFirstTime(calendar, true, Long.MAX_VALUE);
							Constraint constraint = new SNET(calendar.getTime());
							Task parent = task.getParent();
							// For a part of a split task, a start before the previous part's end
							// would overlap that part, so ASAP replaces the SNET constraint.
							if (parent != null && parent.isSplitted())
							{
								int index = parent.getChildIndex(task);
								if (index > 0)
								{
									Task testChild = (Task) parent.getChildAt(index - 1);
									if (calendar.getTime().before(testChild.getEndDate()))
									{
										constraint = new ASAP(); // try to avoid task intersections
									}
								}
							}
							CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(task);
							TaskConstraintEdit constraintEdit = new TaskConstraintEdit(task, task.getConstraint(), constraint, true, "09/11/09 12:37:01");
							task.setForce(true);
							task.setConstraint(constraint);
							compoundEdit.addEdit(constraintEdit);
							compoundEdit.end();
							TaskPlanner.rescheduleTree(task);
							UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, compoundEdit);
							fireUndoableEditHappened(undoableEditEvent);
						}
					}
				}
			}
			else
			{ // link
				// The target bar is searched in the same order as in mouseDragged. It must accept
				// schedule changes, and the release must fall inside it horizontally within
				// xTolerance and vertically within its exact height.
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					int xTolerance = 2;
					int yTolerance = 2;
					GraphicPrimitiveContainer.GraphicPrimitive graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.MILESTONE);
					if (graphicElement == null)
					{
						graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.TASK);
						if (graphicElement == null)
						{
							graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SPLITTED_TASK_PART);
							if (graphicElement == null)
							{
								graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.SUPERTASK);
								if (graphicElement == null)
								{
									graphicElement = taskManager.getSelectablePrimitive(e.getX(), xTolerance, e.getY(), yTolerance, PrimitiveStyle.PROJECT);
								}
							}
						}
					}
					if (graphicElement != null)
					{
						GraphicPrimitiveContainer.Rectangle rectangle = (GraphicPrimitiveContainer.Rectangle) graphicElement;
						Task testTask = (Task) rectangle.getModelObject();
						boolean schedulingAllowed = true;
						if (user != null)
						{
							schedulingAllowed = Permission.canChangeTaskSchedule(user, testTask);
						}
						if (schedulingAllowed)
						{
							if (e.getX() >= rectangle.getLeftX() - xTolerance && e.getX() <= rectangle.getRightX() + xTolerance &&
									e.getY() >= rectangle.getTopY() && e.getY() <= rectangle.getBottomY())
							{
								// The dependency is built and adjusted for split tasks before
								// addDependency validates it. A false result or a
								// CircularRelationshipException cancels the link: the target's
								// hover is cleared and the interaction ends without firing any
								// edit.
								Dependency dependency = new Dependency(this.task.getCompany().getIdGenerator().getNewId());
								dependency.setPredecessor(this.task);
								dependency.setSuccessor(testTask);
								dependency.adjustDependencyForSplit();
								CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(this.task);
								try
								{
									if (!Task.addDependency(dependency, true))
									{
										testTask.setMouseHoover(MouseHooverStatus.NO_HOOVER);
										endMouseInteraction(mouseInteraction);
										mouseInteraction = null;
										area.repaint();
										return; // cancel link
									}
								}
								catch (CircularRelationshipException ex)
								{
									LOGGER.logException("Error:", ex);
									JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
											I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"), JOptionPane.ERROR_MESSAGE);
									testTask.setMouseHoover(MouseHooverStatus.NO_HOOVER);
									endMouseInteraction(mouseInteraction);
									mouseInteraction = null;
									area.repaint();
									return; // cancel link
								}
								testTask.setMouseHoover(MouseHooverStatus.NO_HOOVER);
								TaskAddDependencyEdit addDependencyEdit = new TaskAddDependencyEdit(dependency, "09/11/09 13:02:01");
								compoundEdit.addEdit(addDependencyEdit);
								compoundEdit.end();
								// Rescheduling starts at the successor, the task whose dates the
								// new dependency can change.
								TaskPlanner.rescheduleTree(dependency.getSuccessor());
								UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, compoundEdit);
								fireUndoableEditHappened(undoableEditEvent);
							}
						}
					}
				}
			}
			// Unlike the completion and resize drags, this interaction ends on any release,
			// whatever the button.
			endMouseInteraction(mouseInteraction);
			mouseInteraction = null;
			area.repaint();
		}
	}

	/**
	 * Move or link for one part of a split task. Its rectangle combines the part's x and width
	 * with the parent's y and height, so the move-or-link test and the preview use the part's span
	 * on the parent's row. Example: a part at x 120 with width 40 and a parent bar at y 30 with
	 * height 12 give (120, 30, 40, 12). The release acts on the part.
	 */
	class TaskPartMoveLinkInteraction extends TaskMoveLinkInteraction
	{

		Task taskPart;
		int partNo;
		Rectangle2D parentRectangle;
		Rectangle2D childPartRectangle;
		Rectangle2D parentPartRectangle;

		public TaskPartMoveLinkInteraction(Task task, int partNo, int posX, int posY, boolean forceMove, boolean forceLink)
		{
			super(task, posX, posY, forceMove, forceLink);
			taskPart = (Task) task.getChildAt(partNo);
			this.partNo = partNo;
			parentRectangle = taskManager.getRectangle(task);
			childPartRectangle = taskManager.getRectangle(taskPart);
			parentPartRectangle = new Rectangle2D.Double(childPartRectangle.getX(), parentRectangle.getY(), childPartRectangle.getWidth(), parentRectangle.getHeight());
			super.rectangle = parentPartRectangle;
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(taskPart, e);
		}
	}

	/**
	 * Horizontal drag of a deadline icon. The preview is the icon's bounds shifted by the drag.
	 * The release snaps the deadline to a time-unit boundary and sets it in one undoable edit.
	 */
	class DeadlineMoveInteraction extends AutomaticMouseScroll
	{

		Rectangle2D rectangle;
		TaskDeadlineHoover taskDeadlineHoover;
		int initialY;
		int initialX;

		public DeadlineMoveInteraction(TaskDeadlineHoover taskDeadlineHoover, GraphicPrimitiveContainer.Image graphicImage, int posX, int posY)
		{
			super();
			this.taskDeadlineHoover = taskDeadlineHoover;
			rectangle = new Rectangle(
					(int) graphicImage.getLeftX(),
					(int) graphicImage.getTopY(),
					(int) graphicImage.getIcon().getIconWidth(),
					(int) graphicImage.getIcon().getIconHeight());
			this.currentX = posX;
			this.initialX = posX;
			this.currentY = posY;
			this.initialY = posY;
		}

		public void mouseDragged(MouseEvent e)
		{

			super.mouseDraggedTimeShift(e);
			// Hover is updated with a validator that rejects every target, so elements under the
			// drag are marked INVALID.
			ganntMouseMoved(e, noValidLandDestination);
			area.repaint();
		}

		public void paint(Graphics g)
		{
			double rectHeight;
			double width;
			double startX;
			double startY;

			area.setCursor(MOVE_CURSOR);
			int moveDistance = currentX - initialX;
			startX = rectangle.getX();
			startY = rectangle.getY();
			rectHeight = rectangle.getHeight();
			width = rectangle.getWidth();
			startX += moveDistance;
			Graphics2D g2d = (Graphics2D) g;
			g2d.draw(new Rectangle2D.Double(startX, startY, width, rectHeight));
		}

		public void mouseReleased(MouseEvent e)
		{
			mouseReleased(taskDeadlineHoover.task, e);
		}

		public void mouseReleased(Task task, MouseEvent e)
		{
			Date deadline;
			if (e.getButton() == MouseEvent.BUTTON1 && (currentX != initialX || currentY != initialY))
			{
				// The visible frame is widened around the pointer date, as for a task move, so the
				// boundary list covers it.
				Date location = new java.util.Date(area.getTimeScaleManager().getMilis(e.getX()));
				TimeFrame timeFrame = area.getTreeTableChart().getArea().getVisibleTimeFrame();
				if (timeFrame.getStartDate().after(location))
				{
					timeFrame.setStartDate(location);
				}
				if (timeFrame.getEndDate().before(location))
				{
					timeFrame.setEndDate(location);
				}
				Date dates[] = area.getTimeScaleManager().getCurrentScaleCombination().getBottomRenderer()
						.getExtendedTimeUnits(timeFrame).toArray(new Date[0]);
				// Snaps up: the first boundary strictly after the pointer date is used, and past
				// every boundary the pointer date stays. Example: boundaries 8:00, 9:00 and 10:00
				// with the pointer at 9:10 give 10:00.
				Date timeUnitDate = new java.util.Date(location.getTime());
				int i = 0;
				while (i < dates.length)
				{
					if (timeUnitDate.before(dates[i]))
					{
						break;
					}
					i++;
				}
				if (i < dates.length)
				{
					timeUnitDate = dates[i];
				}
				Calendar deadlineCalendar = Calendar.getInstance(task.getCompany().getTimeZone());
				deadlineCalendar.setTime(timeUnitDate);
				task.getUsedCalendar().getFirstTime(deadlineCalendar, true, false, Long.valueOf(0L));
				deadline = deadlineCalendar.getTime();
				// The edit captures the old deadline before setDeadlineDate replaces it, so undo
				// restores the earlier date.
				TaskDeadlineEdit edit = new TaskDeadlineEdit(task, task.getDeadlineDate(), deadline, "09/11/09 12:36:00");
				task.setDeadlineDate(deadline);
				UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(undoableEditEvent);
			}
			// Like the move-or-link drag, this interaction ends on any release, including other
			// buttons and releases without movement.
			endMouseInteraction(mouseInteraction);
			mouseInteraction = null;
			area.repaint();
		}
	}

	/**
	 * Menu for a dependency line with unlink, details and go-to entries for both ends. The plain
	 * show overload throws, so callers must pass the dependency the item listeners act on.
	 */
	class DependencyPopupMenu extends JPopupMenu
	{

		private static final long serialVersionUID = 1L;
		private Dependency dependency;
		private JMenuItem dependencyInfoItem;
		private JMenuItem dependencySuccItem;
		private JMenuItem dependencyPredItem;
		private JMenuItem unlinkItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("unlinkTasks"), new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/unlink.png")));

		public void show(Component invoker, int x, int y)
		{
			throw new RuntimeException("Internal error: DependencyPopupMenu needs a dependency, doesn't make sense without it! " +
					"call show(Dependency dependency, Component component, int x, int y)");
		}

		/**
		 * Each show re-targets the menu and the shared details dialog to this dependency and
		 * relabels the go-to entries with the task names. Unlink is disabled when the
		 * predecessor's parent is split or the user may not change the successor's schedule.
		 */
		public void show(Dependency dependency, Component invoker, int x, int y)
		{
			this.dependency = dependency;
			dependencyDetails.setDependency(dependency);
			User user = SessionManager.getInstance().getUser();
			boolean canChangeSchedule = true;
			if (!Permission.canChangeTaskSchedule(user, dependency.getSuccessor()))
			{
				canChangeSchedule = false;
			}
			unlinkItem.setEnabled(!dependency.getPredecessor().isParentSplitted() && canChangeSchedule);
			dependencyInfoItem.setSelected(ganttView.getTaskView().isVisible());
			dependencySuccItem.setText(I18nTexts.I18N_ACTIONS.getString("goTo.successor") + " (" + dependency.getSuccessor().getName() + ")");
			dependencySuccItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("goTo.successor.tooltip")+": "+dependency.getSuccessor().getName());
			dependencyPredItem.setText(I18nTexts.I18N_ACTIONS.getString("goTo.predecessor") + " (" + dependency.getPredecessor().getName() + ")");
			dependencyPredItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("goTo.predecessor.tooltip")+": "+dependency.getPredecessor().getName());
			super.show(invoker, x, y);
		}

		public DependencyPopupMenu()
		{
			unlinkItem.addActionListener(new ActionListener()
			{

				// The removal is applied first. The undo edit is then built from the same
				// dependency object, which the menu keeps until its next show.
				public void actionPerformed(ActionEvent e)
				{
					Task.removeDependency(dependency);
					TaskPlanner.rescheduleTree(dependency.getPredecessor());
					final UndoableEditEvent undoableEditEvent =
						new UndoableEditEvent(this, TaskRemoveDependencyEdit.createRescheduleEdit(dependency));
					fireUndoableEditHappened(undoableEditEvent);
				}
			});
			add(unlinkItem);
			dependencyInfoItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("details.dependency"), new ImageIcon(getClass().getResource(
					"/com/raltalin/jpm/ui/images/info.png")));
			dependencyInfoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.dependency"));
			dependencyInfoItem.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					dependencyDetails.pack();
					dependencyDetails.setLocationRelativeTo(SwingCommon.getApplication());
					dependencyDetails.setVisible(true);
				}
			});
			add(dependencyInfoItem);
			dependencySuccItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("goTo.successor"), new ImageIcon(getClass().getResource(
					"/com/raltalin/jpm/ui/images/go_to.png")));
			dependencySuccItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("goTo.successor.tooltip"));
			dependencySuccItem.addActionListener(new ActionListener()
			{

				// Moves the Gantt view to the successor, then selects its tree table row and
				// scrolls it into view; the predecessor entry below does the same.
				public void actionPerformed(ActionEvent e)
				{
					ganttView.gotoTask(dependency.getSuccessor());
					Task task = dependency.getSuccessor();
					JTreeTable treeTable = ganttView.getGantt().getTreeTable();
					final int row = treeTable.getRowForPath(new TreePath(task.getPath((Task) treeTable.getTreeTableModel().getRoot()).toArray()));
					treeTable.setRowSelectionInterval(row, row);
					treeTable.scrollRowToVisible(row);
				}

			});
			add(dependencySuccItem);
			dependencyPredItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("goTo.predecessor"), new ImageIcon(getClass().getResource(
					"/com/raltalin/jpm/ui/images/go_to.png")));
			dependencyPredItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("goTo.predecessor.tooltip"));
			dependencyPredItem.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					ganttView.gotoTask(dependency.getPredecessor());
					Task task = dependency.getPredecessor();
					JTreeTable treeTable = ganttView.getGantt().getTreeTable();
					final int row = treeTable.getRowForPath(new TreePath(task.getPath((Task) treeTable.getTreeTableModel().getRoot()).toArray()));
					treeTable.setRowSelectionInterval(row, row);
					treeTable.scrollRowToVisible(row);
				}

			});
			add(dependencyPredItem);

		}
	}

	/**
	 * Menu with one entry that removes a task's deadline. show must be called with the task, which
	 * that entry then acts on.
	 */
	class DeadlinePopupMenu extends JPopupMenu
	{

		private static final long serialVersionUID = 1L;
		private Task task;
		private JMenuItem removeDeadlineItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("deadline.delete"), new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/delete.png")));

		/**
		 * The plain overload is blocked so the delete entry never runs without a task set.
		 */
		public void show(Component invoker, int x, int y)
		{
			throw new RuntimeException("Internal error: DependencyPopupMenu needs a dependency, doesn't make sense without it! " +
					"call show(Dependency dependency, Component component, int x, int y)");
		}

		public void show(Task task, Component invoker, int x, int y)
		{
			this.task = task;
			removeDeadlineItem.setText(I18nTexts.I18N_ACTIONS.getString("deadline.delete") + " (" + task.getName() + ")");
			removeDeadlineItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("deadline.delete.tooltip")+": "+task.getName());
			super.show(invoker, x, y);
		}

		public DeadlinePopupMenu()
		{
			removeDeadlineItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("deadline.delete.tooltip"));
			removeDeadlineItem.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					// The edit records the old deadline before it is cleared to null, so undo
					// restores it.
					CompoundEdit compoundEdit = new ExtendedCompoundEdit();
					TaskDeadlineEdit taskDeadlineEdit = new TaskDeadlineEdit(task, task.getDeadlineDate(), null, "09/11/09 12:35:00");
					compoundEdit.addEdit(taskDeadlineEdit);
					compoundEdit.end();
					task.setDeadlineDate(null);
					UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(undoableEditEvent);
				}
			});
			add(removeDeadlineItem);
		}
	}

	/**
	 * Task context menu: the task info check box, plus the insert and break actions outside viewer
	 * builds.
	 */
	class TaskPopupMenu extends JPopupMenu
	{

		private static final long serialVersionUID = 1L;
		private JCheckBoxMenuItem taskInfoItem;

		public void show(Component invoker, int x, int y)
		{
			throw new RuntimeException("Internal error: call show(Task task, Component component, int x, int y)");
		}

		public void show(Task task, Component invoker, int x, int y)
		{
			// The check box is synced to the task view's visibility on every show, because
			// clicking it toggles the view through the info button.
			taskInfoItem.setSelected(ganttView.getTaskView().isVisible());
			super.show(invoker, x, y);
		}

		public TaskPopupMenu()
		{
			taskInfoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.task"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
			taskInfoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
			taskInfoItem.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					ganttView.getInfoButton().doClick();
				}
			});
			add(taskInfoItem);
			if (!BuildFlags.VIEWER)
			{
				add(taskInsertAction);
				add(taskBreakAction);
			}
		}
	}

	/**
	 * Base for drag interactions. It tracks currentX and currentY and scrolls the time scale while
	 * the pointer is held outside the visible area.
	 */
	class AutomaticMouseScroll extends MouseInteraction
	{

		int currentY;
		int currentX;
		double oldScreenX;
		long oldWhen;
		double accelerate = 0.0;

		/**
		 * Past the right edge, currentX is pinned to that edge and the scale shifts by 10 pixels
		 * plus 5 per unit of accelerate. accelerate rises by 1 on each new event whose screen x
		 * did not decrease and falls otherwise. Example: three events moving right shift by 10, 15
		 * and 20. A shift that would drop below 10 is reset to 10, with accelerate reset to 0. The
		 * left edge mirrors this with negative shifts that grow while the pointer keeps moving
		 * left.
		 */
		public void mouseDraggedTimeShift(MouseEvent e)
		{
			int minShift = 10;
			double grow = 5.0;
			if (area.getVisibleRect().getMaxX() <= e.getX())
			{
				double shiftPixels = minShift;
				currentX = (int) area.getVisibleRect().getMaxX();
				PointerInfo pi = MouseInfo.getPointerInfo();
				// Comparing event times keeps repeated calls for the same event from counting
				// twice toward accelerate.
				if (oldWhen != e.getWhen())
				{
					// A screen x of 0.0 means no earlier sample yet, so the first event past an
					// edge leaves accelerate unchanged.
					if (oldScreenX != 0.0)
					{
						if (pi.getLocation().getX() >= oldScreenX)
						{
							accelerate += 1.0;
						}
						else
						{
							accelerate -= 1.0;
						}
					}
					oldScreenX = pi.getLocation().getX();
					oldWhen = e.getWhen();
				}
				shiftPixels += accelerate * grow;
				if (shiftPixels < minShift)
				{
					shiftPixels = minShift;
					accelerate = 0.0;
					currentX = e.getX();
					oldScreenX = pi.getLocation().getX();
					oldWhen = e.getWhen();
				}
				area.getTimeScaleManager().shift((int) shiftPixels);
			}
			else if (area.getVisibleRect().getX() >= e.getX())
			{
				double shiftPixels = -minShift;
				currentX = (int) area.getVisibleRect().getX();
				PointerInfo pi = MouseInfo.getPointerInfo();
				if (oldWhen != e.getWhen())
				{
					if (oldScreenX != 0.0)
					{
						if (pi.getLocation().getX() >= oldScreenX)
						{
							accelerate += 1.0;
						}
						else
						{
							accelerate -= 1.0;
						}
					}
					oldScreenX = pi.getLocation().getX();
					oldWhen = e.getWhen();
				}
				shiftPixels += accelerate * grow;
				if (shiftPixels > -minShift)
				{
					shiftPixels = -minShift;
					accelerate = 0.0;
					currentX = e.getX();
					oldScreenX = pi.getLocation().getX();
					oldWhen = e.getWhen();
				}
				area.getTimeScaleManager().shift((int) shiftPixels);
			}
			else
			{ // stop auto scroll
				// Inside the visible area scrolling stops and accelerate becomes -1, so the next
				// edge event starts again at the minimum shift.
				accelerate = -1.0;
				currentX = e.getX();
			}
			currentY = e.getY();
		}
	}

	/**
	 * Static, so every GanttArea shares one checker; TaskMoveLinkInteraction sets its predecessor
	 * before each use.
	 */
	private static ValidSuccessorChecker validTaskSuccesorChecker = new ValidSuccessorChecker();
	/**
	 * Validator that rejects every target, used while dragging deadlines.
	 */
	private ValidMouseLandDestination noValidLandDestination = new ValidMouseLandDestination()
	{
		public boolean validMouseLandDestination(MouseHoover mouseHoover)
		{
			return false;
		}
	};
}
