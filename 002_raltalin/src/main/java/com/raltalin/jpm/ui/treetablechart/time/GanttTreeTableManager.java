/*
 * Builds the drawable shapes of a Gantt chart next to a tree table, one row per visible task, and
 * answers geometry queries about task bars. On each paint, render clears the shared
 * graphicPrimitiveContainer. It then refills it with baseline bars, task bars, completion bars,
 * split-task parts, text labels, deadline icons and dependency lines, each tagged with a
 * PrimitiveStyle and a model object. Time values become x positions through the TimeScaleManager.
 * When the scale unit is a day or longer, times are first rounded to whole days by
 * getConventionalDate, which uses the shared Calendar field set up by setProject. The hit-testing
 * methods at the end search the primitives that the last render left in the container.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.baseline.BaselineManager;
import com.raltalin.jpm.core.baseline.BaselineManagerAdapter;
import com.raltalin.jpm.core.baseline.BaselineManagerEvent;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.treetablechart.JGanttTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer.GraphicPrimitive;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer.Line;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.util.Position;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

/**
 * Gantt style timetables. Implements tree table render paradigm.
 */
public class GanttTreeTableManager extends TreeTableManager {

  /**
   * Vertical margin in pixels above and below a bar inside its row. With a row height of 20 a
   * normal bar is 20 - 2*3 = 14 pixels high, and when a baseline is shown each half is (int)(14/2)
   * = 7.
   */
  private static final double TOP_OFFSET = 3.0;
  /**
   * Share of the bar height given to the completion bar drawn centred inside a task bar, e.g.
   * (int)(14 * 0.4) = 5 pixels before the odd-remainder adjustment in render.
   */
  private static final double completionBarRation = 0.4;

  /**
   * Icon drawn at a task's deadline; the highlighted variant is passed alongside it to the image
   * primitive in render.
   */
  private Icon deadlineIcon;
  private Icon highlightedDeadlineIcon;

  /**
   * Scratch calendar that getConventionalDate moves to each time it rounds, so its time zone
   * decides where a day begins. It starts in the default zone and is replaced with the company's
   * zone in setProject.
   */
  private Calendar calendar;

  /**
   * Create a new gantt style manager.
   */
  public GanttTreeTableManager(JGanttTreeTable jTreeTable, TimeScaleManager timeScaleManager) {
    // Registering the listener below makes any baseline shown or hidden event mark the container
    // dirty, so the primitives are rebuilt with or without the baseline half-bars.
    super(jTreeTable, timeScaleManager);

    deadlineIcon = new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/deadline.png"));
    highlightedDeadlineIcon = new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/deadlineHighlighted.png"));
    calendar = Calendar.getInstance();
    BaselineManager.getInstance().addBaselineManagerListener(new BaselineManagerAdapter() {

      public void baselineShown(BaselineManagerEvent event) {
        graphicPrimitiveContainer.setDirty(true);
      }

      public void baselineHidden(BaselineManagerEvent e) {
        graphicPrimitiveContainer.setDirty(true);
      }
    });
  }

  /**
   * Set the root project.
   */
  public void setProject(Task root) {
    super.setProject(root);
    // Day boundaries for conventional rounding are taken in the company's time zone, so setProject
    // must run before rendering gives day-aligned bars for that company.
    calendar = Calendar.getInstance(root.getCompany().getTimeZone());
  }

  /**
   * Transform a calendaristic date into a conventional date. The time is moved to the beginning of its day if "before" is
   * true and to the beginning of the next day otherwise, provided no working time lies in between; else it is kept.
   */
  private long getConventionalDate(long oldx, boolean before, CalendarManager cal) {
    // Rounds to a day boundary only when the skipped span holds no working time, as measured by
    // cal.getDuration. For example, a start of 08:00 on a calendar whose work begins at 08:00
    // snaps to 00:00 that day. A start of 10:00 with work from 08:00 keeps 10:00, because two
    // working hours lie between midnight and it.
    long newx;
    // The shared calendar is overwritten here, so each call's result depends only on oldx, the
    // flag and the field's time zone, not on earlier calls.
    calendar.setTimeInMillis(oldx);
    if (before) {
      // Get the date at the beginning of this day
      newx = CalendarManager.getDayStartTime(calendar);
      // Keep the original time if working time lies in between
      if (cal.getDuration(new Date(newx), new Date(oldx), true) != 0) {
        newx = oldx;
      }
    } else {
      // For end times the boundary is the next midnight. An end of 17:00 on a calendar whose
      // workday ends at 17:00 becomes 00:00 the following day, which lets day-scaled bars fill
      // whole day cells.
      calendar.add(Calendar.DATE, 1);
      // Get the date at the beginning of the next day
      newx = CalendarManager.getDayStartTime(calendar);
      // Keep the original time if working time lies in between
      if (cal.getDuration(new Date(oldx), new Date(newx), true) != 0) {
        newx = oldx;
      }
    }

    return newx;

  }

  /**
   * Render the graphs for the gantt style.
   */
  protected void render(TimeFrame timeFrame, Graphics g) {
    // Rebuilds every primitive for the rows visible in the current clip plus every dependency line
    // crossing them; nothing from the previous paint survives the clear below.
    double startx;
    double endx;
    double completionx;

    // Get the actual redraw region - this is based on scrolling
    Rectangle2D clipRect2D = g.getClip().getBounds2D();
    // The clip is converted to an integer rectangle because only its y and height are used, to
    // find the first and last rows to paint.
    Rectangle clipRect = new Rectangle((int) (clipRect2D.getX()), (int) clipRect2D.getY(), (int) clipRect2D.getWidth(),
        (int) clipRect2D.getHeight());
    // Clearing first means primitives left from an earlier scroll position cannot be hit-tested or
    // drawn again.
    graphicPrimitiveContainer.clear();

    // Should we render conventually?
    boolean conventionnal = !calendaristic
        && timeScaleManager.getCurrentScaleCombination().getApproximateUnitDuration() >= (1000 * 60 * 60 * 24);

    // Get the row height
    int rowHeight = treeTable.getRowHeight();

    // The conventional flag computed above is true only when calendaristic mode is off and one
    // scale unit lasts at least 86,400,000 ms (one day). Only then are dates snapped to day
    // boundaries with getConventionalDate.
    UIManager uiManager = UIManager.getInstance();

    // Get the start and end rows to check which ones should be painted
    int s = treeTable.getRowForPath(treeTable.getPathForLocation(1, clipRect.y));
    // Rows are looked up at x = 1, at the top and bottom edges of the clip. A bottom of -1 means
    // the clip extends past the last row, so painting runs to the final row.
    int e = treeTable.getRowForPath(treeTable.getPathForLocation(1, clipRect.y + clipRect.height));
    if (e == -1) {
      e = treeTable.getRowCount() - 1;
    }

    // If no row lies under the top of the clip there is nothing to paint, and the container stays
    // empty after the clear above.
    if (s == -1) {
      return;
    }

    // Paint all the rectangle. First, paint all the complete bars
    Task currentNode;
    // First pass: for each visible row, create the bars, labels and deadline icon of its task.
    for (int c = s; c <= e; c++) {
      currentNode = (Task) treeTable.getPathForRow(c).getLastPathComponent();
      // Empty tasks produce no bar, no text and no deadline icon.
      if (currentNode.isEmpty()) {
        continue;
      }
      int height;

      // Check if the row contains a leaf node and if the baseline should
      // be displayed. In that case, reduce the size of the normal bar
      BaselineManager baselineManager = BaselineManager.getInstance();
      // A non-project leaf shares its row with its baseline while baselines are shown, so the bar
      // takes the upper half: with rowHeight 20 it is 7 pixels high instead of 14.
      if (currentNode.isLeaf() && !currentNode.isProject() && baselineManager.isShowBaseline()) {
        height = (int) ((rowHeight - 2 * TOP_OFFSET) / 2);
      } else {
        height = (int) (rowHeight - 2 * TOP_OFFSET);
      }

      // get the start, end and completion position of the gui
      double roundedStartx = currentNode.getStartDate().getTime();
      double roundedEndx = currentNode.getEndDate().getTime();
      double roundedCompletionx = currentNode.getCompletionDate().getTime();

      // The task's own calendar decides which hours count as working when its dates are rounded.
      CalendarManager cal = currentNode.getUsedCalendar();

      if (conventionnal) {

        // Remove all the times from the starting date
        roundedStartx = getConventionalDate((long) roundedStartx, true, cal);
        // Add one day and mark out the times of the working date
        roundedEndx = getConventionalDate((long) roundedEndx, false, cal);

        // Without any progress the completion equals the start
        if (currentNode.getCompletion() == 0d) {
          // With zero completion the completion bar collapses to zero width at the rounded start
          // instead of being rounded to a day end.
          roundedCompletionx = roundedStartx;
        } else {
          roundedCompletionx = getConventionalDate((long) roundedCompletionx, false, cal);
        }
      }

      // Bars are laid out in pixel space from here on; the rounding above only changes which
      // instant is mapped.
      startx = timeScaleManager.getX((long) roundedStartx);
      endx = timeScaleManager.getX((long) roundedEndx);
      completionx = timeScaleManager.getX((long) roundedCompletionx);

      // Top edge of the bar in this row: row 4 with rowHeight 20 gives y = 3 + 80 = 83.
      double y = TOP_OFFSET + (int) c * rowHeight;

      //Baseline
      GraphicPrimitive graphicPrimitive;
      // The baseline half-bar is built before the current bar, and only for non-project leaves
      // whose task has a baseline at the visible baseline index.
      if (currentNode.isLeaf() && !currentNode.isProject() && baselineManager.isShowBaseline()) {
        Baseline baseline = null;
        // With row at 0 the baseline shapes below start at y + height, which places them in the
        // lower half of the row.
        int row = 0;

        // get the baseline of the current node at the actual base line that is visualised
        baseline = currentNode.getBaselineAt(BaselineManager.getInstance().getVisibleBaseline());
        // A task with no stored baseline for the visible index gets no baseline shapes, but its
        // current bar is still drawn in the upper half.
        if (baseline != null) {

          double baseRoundedStartx;
          double baseRoundedEndx;
          double baseRoundedCompletionx;
          baseRoundedStartx = baseline.getStartDate().getTime();
          baseRoundedEndx = baseline.getEndDate().getTime();
          baseRoundedCompletionx = baseline.getCompletionDate().getTime();
          if (conventionnal) {
            // Remove all the times from the starting date
            baseRoundedStartx = getConventionalDate((long) baseRoundedStartx, true, cal);
            // Add one day and mark out the times of the working date
            baseRoundedEndx = getConventionalDate((long) baseRoundedEndx, false, cal);
            // Without any progress the completion equals the start
            if (baseline.getCompletion() == 0d) {
              baseRoundedCompletionx = baseRoundedStartx;
            } else {
              baseRoundedCompletionx = getConventionalDate((long) baseRoundedCompletionx, false, cal);
            }
          }
          double baselineStartX = timeScaleManager.getX((long) baseRoundedStartx);
          double baselineEndX = timeScaleManager.getX((long) baseRoundedEndx);
          double baselineCompletionX = timeScaleManager.getX((long) baseRoundedCompletionx);

          // Milestones are zero-width rectangles; their look comes entirely from the milestone
          // style.
          if (currentNode.isMilestone()) {
            graphicPrimitive =
                graphicPrimitiveContainer.createRectangle(baselineStartX, y + height * (row + 1), 0, height - 1, true);
            graphicPrimitive.setStyle(PrimitiveStyle.BASELINE_MILESTONE);
          } else {

            // Baseline bar spanning the baseline start to end, one pixel shorter than the half-row
            // so neighbouring shapes do not touch.
            graphicPrimitive =
                graphicPrimitiveContainer.createRectangle(baselineStartX, y + height * (row + 1), baselineEndX - baselineStartX,
                    height - 1, true);
            if (currentNode.isProject()) {
              graphicPrimitive.setStyle(PrimitiveStyle.BASELINE);
            } else if (currentNode.isLeaf()) {
              graphicPrimitive.setStyle(PrimitiveStyle.BASELINE);
              // Completion bar sized the same way as for the current bar: height 7 gives (int)2.8
              // = 2, offset (7-2)/2 = 2, and 2*2+2 = 6 < 7 raises it to 3 so it stays centred.
              int completionBarHeigth = (int) (height * completionBarRation);
              int completionBarOffset = (height - completionBarHeigth) / 2;
              if (height > 2 * completionBarOffset + completionBarHeigth) {
                completionBarHeigth++;
              }
              GraphicPrimitive completionPrimitive =
                  graphicPrimitiveContainer.createRectangle(baselineStartX, y + height * (row + 1) + completionBarOffset,
                      baselineCompletionX - baselineStartX, completionBarHeigth, true);
              completionPrimitive.setModelObject(currentNode);
              completionPrimitive.setStyle(PrimitiveStyle.BASELINE_COMPLETION);
            } else {
              graphicPrimitive.setStyle(PrimitiveStyle.BASELINE);
            }
          }
          graphicPrimitive.setModelObject(currentNode);
        }
      }

      // Current-plan bar in the upper part of the row (or the whole row), styled by task kind:
      // milestone, project, leaf task, plain summary or split task.
      if (currentNode.isMilestone()) {
        graphicPrimitive = graphicPrimitiveContainer.createRectangle(startx, y, 0, height - 1, true);
        graphicPrimitive.setStyle(PrimitiveStyle.MILESTONE);
      } else {
        graphicPrimitive = graphicPrimitiveContainer.createRectangle(startx, y, endx - startx, height - 1, true);
        if (currentNode.isProject()) {
          graphicPrimitive.setStyle(PrimitiveStyle.PROJECT);
        } else if (currentNode.isLeaf()) {
          GraphicPrimitive primitive;
          // Centering: height 14 gives bar 5 and offset (14-5)/2 = 4. Because 4+5+4 = 13 < 14, the
          // bar grows to 6 so the odd pixel is absorbed and top and bottom gaps stay equal.
          int completionBarHeigth = (int) (height * completionBarRation);
          int completionBarOffset = (height - completionBarHeigth) / 2;
          if (height > 2 * completionBarOffset + completionBarHeigth) {
            completionBarHeigth++;
          }
          // The completion rectangle spans from the start to the completion position, so zero
          // progress yields zero width.
          primitive =
              graphicPrimitiveContainer.createRectangle(startx, y + completionBarOffset, completionx - startx, completionBarHeigth,
                  true);
          primitive.setModelObject(currentNode);
          graphicPrimitive.setStyle(PrimitiveStyle.TASK);

          primitive.setStyle(PrimitiveStyle.TASK_COMPLETION);
        } else {
          // A non-leaf, non-project task is drawn either as a plain summary bar or, when split, as
          // an outer bar plus one rectangle per child part.
          if (!currentNode.isSplitted()) {
            graphicPrimitive.setStyle(PrimitiveStyle.SUPERTASK);
          } else {
            graphicPrimitive.setStyle(PrimitiveStyle.SPLITTED_TASK);

            // Each child of a split task is a part with its own dates and calendar, rounded like
            // the parent and added as an array part indexed by its child position.
            for (int i = 0; i < currentNode.getChildNumber(); i++) {
              Task part = currentNode.getChildAt(i);
              double roundedPartStartx = part.getStartDate().getTime();
              double roundedPartEndx = part.getEndDate().getTime();
              double roundedPartCompletionx = part.getCompletionDate().getTime();

              CalendarManager partCal = part.getUsedCalendar();

              if (conventionnal) {
                roundedPartStartx = getConventionalDate((long) roundedPartStartx, true, partCal);
                // Add one day and mark out the times of the working date
                roundedPartEndx = getConventionalDate((long) roundedPartEndx, false, partCal);
                // Without any progress the completion equals the start
                if (part.getCompletion() == 0d) {
                  roundedPartCompletionx = roundedPartStartx;
                } else {
                  roundedPartCompletionx = getConventionalDate((long) roundedPartCompletionx, false, partCal);
                }
              }

              double partStartx = timeScaleManager.getX((long) roundedPartStartx);
              double partEndx = timeScaleManager.getX((long) roundedPartEndx);
              double partCompletionx = timeScaleManager.getX((long) roundedPartCompletionx);

              // Array parts carry their index i, so the container can tell the pieces of one split
              // task apart.
              GraphicPrimitive partPrimitive =
                  graphicPrimitiveContainer.createRectangleArrayPart(partStartx, y, partEndx - partStartx, height - 1, true, i);
              partPrimitive.setModelObject(part);
              partPrimitive.setStyle(PrimitiveStyle.SPLITTED_TASK_PART);

              // The first part always gets a completion rectangle, even at zero width; later parts
              // get one only once they have progress.
              if (i == 0 || part.getCompletion() > 0) {
                int completionBarHeigth = (int) (height * completionBarRation);
                int completionBarOffset = (height - completionBarHeigth) / 2;
                if (height > 2 * completionBarOffset + completionBarHeigth) {
                  completionBarHeigth++;
                }
                GraphicPrimitive partCompletion =
                    graphicPrimitiveContainer.createRectangleArrayPart(partStartx, y + completionBarOffset,
                        partCompletionx - partStartx, completionBarHeigth, true, i);
                partCompletion.setModelObject(part);
                partCompletion.setStyle(PrimitiveStyle.SPLITTED_TASK_PART_COMPLETION);
              }
            }
          }
        }
      }
      // Tagging the main bar with its task lets hit-testing in getSelectablePrimitive map a click
      // back to the task.
      graphicPrimitive.setModelObject(currentNode);

      // Show text attached to the node
      StringBuffer rightText = new StringBuffer();
      // Each label field is appended, with a trailing ";", to the buffer for its configured
      // position. Fields then join in the order id, name, code, duration, work, completion, start,
      // end, resource names, resource codes, and the final ";" is removed before drawing. Example:
      // id 12 and name Design both at RIGHT give "12;Design".
      StringBuffer leftText = new StringBuffer();
      StringBuffer topText = new StringBuffer();
      StringBuffer bottomText = new StringBuffer();
      StringBuffer insideText = new StringBuffer();
      // delim separates label fields, while assignDelim separates several resources inside one
      // field.
      final String delim = ";";
      final String assignDelim = ",";
      final String delim2 = "";

      // display id
      if (uiManager.isShowTaskId()) {
        // A position not matched by any of the five branches leaves the id out of every label; the
        // same holds for each field below.
        String id = currentNode.getId() + delim;
        Position p = uiManager.getTaskIdPos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(id);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(id);
        } else if (p.equals(Position.TOP)) {
          topText.append(id);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(id);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(id);
        }
      }

      // Name
      String name = "";
      if (uiManager.isShowTaskName()) {
        name = currentNode.getName() + delim;
        Position p = uiManager.getTaskNamePos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(name);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(name);
        } else if (p.equals(Position.TOP)) {
          topText.append(name);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(name);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(name);
        }
      }

      // Code
      String code = "";
      if (uiManager.isShowProjectCode()) {
        // The code shown is that of the task's project task, not of the row's own task.
        code = currentNode.getProjectTask().getCode() + delim;
        Position p = uiManager.getProjectCodePos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(code);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(code);
        } else if (p.equals(Position.TOP)) {
          topText.append(code);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(code);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(code);
        }
      }

      // Duration
      String duration = "";
      if (uiManager.isShowTaskDuration()) {
        long time;
        // Leaves show their duration, while other tasks show their working duration; both are
        // formatted through TaskDurationFormat with the task.
        if (currentNode.isLeaf()) {
          time = currentNode.getDuration();
        } else {
          time = currentNode.getWorkingDuration();
        }
        duration = TaskDurationFormat.formatDuration(currentNode, time) + delim;

        Position p = uiManager.getTaskDurationPos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(duration);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(duration);
        } else if (p.equals(Position.TOP)) {
          topText.append(duration);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(duration);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(duration);
        }
      }

      // Work
      String work = "";
      if (uiManager.isShowTaskWork()) {
        work = TaskWorkDurationFormat.formatWork(currentNode, currentNode.getWork()) + delim;
        Position p = uiManager.getTaskWorkPos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(work);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(work);
        } else if (p.equals(Position.TOP)) {
          topText.append(work);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(work);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(work);
        }
      }

      // Completion
      String completion = "";
      if (uiManager.isShowTaskCompletion()) {
        // The raw completion value is printed by string concatenation, so a value of 50 shows as
        // "50.0%".
        completion = "" + currentNode.getCompletion() + "%" + delim;
        Position p = uiManager.getTaskCompletionPos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(completion);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(completion);
        } else if (p.equals(Position.TOP)) {
          topText.append(completion);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(completion);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(completion);
        }
      }

      // Start date
      DateFormat df = new SimpleDateFormat(uiManager.getDateFormat());
      // The date format is rebuilt for each row from the current UI setting and used for both
      // start and end labels.
      String taskStart = "";
      if (uiManager.isShowTaskStart()) {
        taskStart = df.format(currentNode.getStartDate()) + delim;
        Position p = uiManager.getTaskStartPos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(taskStart);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(taskStart);
        } else if (p.equals(Position.TOP)) {
          topText.append(taskStart);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(taskStart);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(taskStart);
        }
      }

      // End date
      String taskEnd = "";
      if (uiManager.isShowTaskEnd()) {
        taskEnd = df.format(currentNode.getEndDate()) + delim;
        Position p = uiManager.getTaskEndPos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(taskEnd);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(taskEnd);
        } else if (p.equals(Position.TOP)) {
          topText.append(taskEnd);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(taskEnd);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(taskEnd);
        }
      }

      // Assigned resources
      String resourceName = "";
      String resourceCode = "";
      // Resources already listed for this split task; membership is tested with equals by a linear
      // scan.
      LinkedList<Resource> vec = new LinkedList<Resource>(); // avoid doubles
      // if task have split up it can have same assignment multiple times. We must visualise them only once.
      StringBuffer resources;
      // A split task's assignments are gathered from all its parts, and a resource assigned in
      // several parts is listed once. Unsplit tasks list their own assignments in order without
      // this check.
      if (currentNode.isSplitted()) {

        resources = new StringBuffer();
        StringBuffer codes = new StringBuffer();
        Task parent = currentNode;
        for (Object child : parent.getChildList()) {
          Task part = (Task) child;

          for (Assignment assignment : part.getAssignments()) {
            Resource resource = assignment.getResource();
            boolean nodouble = true;
            for (Resource element : vec) {
              boolean sameResource = element.equals(resource);
              if (sameResource) {
                nodouble = false;
                break;
              }
            }

            if (nodouble) {
              if (uiManager.isShowAssignmentName()) {
                // The resource object itself is appended, so its toString text is what appears as
                // the name.
                resources.append(assignment.getResource());
                resources.append(assignDelim);
              }
              if (uiManager.isShowAssignmentCode()) {
                codes.append(assignment.getResource().getCode());
                codes.append(assignDelim);
              }
              vec.add(resource);
            }

          }
        }
        // Removes the trailing "," left by the loop; an empty buffer is left as is.
        if (uiManager.isShowAssignmentName() && resources.length() > 0) {
          resources.deleteCharAt(resources.length() - 1);
        }
        if (uiManager.isShowAssignmentCode() && codes.length() > 0) {
          codes.deleteCharAt(codes.length() - 1);
        }

        resourceName = resources.toString();
        resourceCode = codes.toString();

      } else if (currentNode.getAssignmentNumber() != 0) {
        resources = new StringBuffer();
        StringBuffer codes = new StringBuffer();

        // Every assignment is listed here, so a resource assigned twice to the same task appears
        // twice.
        for (Assignment assignment : currentNode.getAssignments()) {
          if (uiManager.isShowAssignmentName()) {
            resources.append(assignment.getResource());
            resources.append(assignDelim);
          }
          if (uiManager.isShowAssignmentCode()) {
            codes.append(assignment.getResource().getCode());
            codes.append(assignDelim);
          }
        }
        if (uiManager.isShowAssignmentName() && resources.length() > 0) {
          resources.deleteCharAt(resources.length() - 1);
        }
        if (uiManager.isShowAssignmentCode() && codes.length() > 0) {
          codes.deleteCharAt(codes.length() - 1);
        }

        resourceName = resources.toString();
        resourceCode = codes.toString();

      }

      if (uiManager.isShowAssignmentName()) {
        // The ";" is added even when no resource was found, so an unassigned task still adds a
        // delimiter to its position's label.
        resourceName += delim;
        Position p = uiManager.getAssignmentNamePos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(resourceName);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(resourceName);
        } else if (p.equals(Position.TOP)) {
          topText.append(resourceName);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(resourceName);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(resourceName);
        }
      }

      if (uiManager.isShowAssignmentCode()) {
        resourceCode += delim;
        Position p = uiManager.getAssignmentCodePos();
        if (p.equals(Position.RIGHT)) {
          rightText.append(resourceCode);
        } else if (p.equals(Position.LEFT)) {
          leftText.append(resourceCode);
        } else if (p.equals(Position.TOP)) {
          topText.append(resourceCode);
        } else if (p.equals(Position.BOTTOM)) {
          bottomText.append(resourceCode);
        } else if (p.equals(Position.INSIDE)) {
          insideText.append(resourceCode);
        }
      }

      // Width of the inside label; it stays 0 when there is no inside text and is used below to
      // push the right label clear of it.
      double insideTextLength = 0;
      if (insideText.length() != 0) {
        // remove the trailing delimiter
        insideText.deleteCharAt(insideText.length() - 1);
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D text = fm.getStringBounds(insideText.toString(), g);
        insideTextLength = text.getMaxX();
        // The inside label begins 5 pixels after the bar start and spans this task's full row
        // height.
        GraphicPrimitive text1 =
            graphicPrimitiveContainer.createText(startx + 5,
                rowHeight * c, startx + 5 + insideTextLength, rowHeight * (c + 1), insideText.toString(), false);
        text1.setStyle(PrimitiveStyle.ASSIGNED_RESOURCES);
      }

      if (rightText.length() != 0) {
        rightText.deleteCharAt(rightText.length() - 1);
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D text = fm.getStringBounds(rightText.toString(), g);
        double textLength = text.getMaxX();
        // shift the right text behind the inside text if that one is longer than the bar
        double correction;
        // When the inside text runs past the bar end, the right label is moved after it. With
        // startx 100, inside width 80 and endx 150, 180 > 150 gives correction 185 and the label
        // starts at 190; otherwise it starts at endx + 5.
        if ((startx + insideTextLength) > endx) {
          correction = 5 + startx + insideTextLength;
        } else {
          correction = endx;
        }

        GraphicPrimitive text1 =
            graphicPrimitiveContainer.createText(correction + 5, rowHeight * c, correction + 5 + textLength, rowHeight * (c + 1),
                rightText.toString(), false);
        text1.setStyle(PrimitiveStyle.ASSIGNED_RESOURCES);
      }

      if (leftText.length() != 0) {
        leftText.deleteCharAt(leftText.length() - 1);
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D text = fm.getStringBounds(leftText.toString(), g);

        double textLength = text.getMaxX();

        // The left label ends at the bar start, with 5 pixels of extra room allowed before its
        // measured width.
        GraphicPrimitive text1 =
            graphicPrimitiveContainer.createText(startx - 5 - textLength, rowHeight * c, startx, rowHeight * (c + 1),
                leftText.toString(), false);
        text1.setStyle(PrimitiveStyle.ASSIGNED_RESOURCES);
      }

      if (topText.length() != 0) {
        topText.deleteCharAt(topText.length() - 1);
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D text = fm.getStringBounds(topText.toString(), g);
        double textLength = text.getMaxX();

        // The top label occupies the row above, shifted down 2 pixels toward the bar; the bottom
        // label below uses the row beneath the same way.
        GraphicPrimitive text1 =
            graphicPrimitiveContainer.createText(startx + 5, rowHeight * (c - 1) + 2, startx + textLength + 5,
                rowHeight * c + 2, topText.toString(), false);
        text1.setStyle(PrimitiveStyle.ASSIGNED_RESOURCES);

      }

      if (bottomText.length() != 0) {
        bottomText.deleteCharAt(bottomText.length() - 1);
        FontMetrics fontMetrics = g.getFontMetrics();
        Rectangle2D text = fontMetrics.getStringBounds(bottomText.toString(), g);
        double textLength = text.getMaxX();

        GraphicPrimitive text1 =
            graphicPrimitiveContainer.createText(startx + 5, rowHeight * (c + 1) + 2, startx + textLength + 5,
                rowHeight * (c + 2) + 2, bottomText.toString(), false);
        text1.setStyle(PrimitiveStyle.ASSIGNED_RESOURCES);
      }

      // Deadline
      if (currentNode.getDeadlineDate() != null) {
        // Deadlines use the end-of-day rounding, so on a day scale the marker sits at the boundary
        // after the deadline's day unless working time lies in between.
        long deadlineTime = currentNode.getDeadlineDate().getTime();
        if (conventionnal) {
          // Round the deadline to the end of its day
          deadlineTime = getConventionalDate(deadlineTime, false, cal);
        }
        // The icon is shifted left by half its width so it is centred on the deadline position.
        long deadlinex = (long) timeScaleManager.getX(deadlineTime);
        GraphicPrimitive image =
            graphicPrimitiveContainer.createImage(deadlinex - deadlineIcon.getIconWidth() / 2, rowHeight * c, deadlineIcon,
                highlightedDeadlineIcon, true);
        image.setStyle(PrimitiveStyle.DEADLINE);
        image.setModelObject(currentNode.deadlineHoover);
      }

    }

    // Paint all the dependencies
    BaselineManager baselineManager = BaselineManager.getInstance();
    int rowNumber = treeTable.getRowCount();
    // Second pass: dependencies are examined for every row, not just the visible ones, because a
    // line can cross the clip while both of its tasks lie outside it.
    for (int row = 0; row < rowNumber; row++) {
      currentNode = (Task) treeTable.getPathForRow(row).getLastPathComponent();
      if (currentNode.isEmpty()) {
        continue;
      }

      CalendarManager currentNodeCal = currentNode.getUsedCalendar();

      for (Dependency dependency : currentNode.getSuccessorDependencies()) {
        // Lines are built from the predecessor's row, so each dependency is handled once, from the
        // side that lists it as a successor dependency.
        Task successorNode = dependency.getSuccessor();
        Task predecessorNode = dependency.getPredecessor();
        // In case something strange happen
        if (!successorNode.isDescendent((Task) treeTable.getTreeTableModel().getRoot())) {
          continue;
        }

        // No filtered
        if (successorNode.isFilter()) {
          continue;
        }

        TreePath t = new TreePath(successorNode.getPath((Task) treeTable.getTreeTableModel().getRoot()).toArray());
        // The test below keeps a dependency when either end row lies in s..e. It also keeps one
        // that jumps over the whole range, such as predecessor row 50 to successor row 2 with
        // 10..20 visible.
        int successorRow = treeTable.getRowForPath(t);

        // Maybe it's invisible
        if (!treeTable.isVisible(t)) {
          continue;
        }

        // Only dependencies crossing the visible part
        if ((row >= s && row <= e) || (successorRow >= s && successorRow <= e) || (successorRow < s && row > e)
            || (row < s && successorRow > e)) {

          CalendarManager successorCal = successorNode.getUsedCalendar();

          // These defaults, the predecessor end and the successor start, stay unrounded for any
          // type value other than 0 to 3.
          double roundedCurrentNodeEndx = currentNode.getEndDate().getTime();
          double roundedSuccessorNodeStartx = successorNode.getStartDate().getTime();

          // A start point is rounded with before = true, to its day start, and an end point with
          // before = false, to the next day start, matching how the bars themselves are rounded.
          switch (dependency.getType()) {
          case 0: // finish to start
            roundedCurrentNodeEndx = currentNode.getEndDate().getTime();
            roundedSuccessorNodeStartx = successorNode.getStartDate().getTime();
            if (conventionnal) {
              roundedCurrentNodeEndx = getConventionalDate((long) roundedCurrentNodeEndx, false, currentNodeCal);
              roundedSuccessorNodeStartx = getConventionalDate((long) roundedSuccessorNodeStartx, true, successorCal);
            }
            break;
          case 1: // start to start
            roundedCurrentNodeEndx = currentNode.getStartDate().getTime();
            roundedSuccessorNodeStartx = successorNode.getStartDate().getTime();
            if (conventionnal) {
              roundedCurrentNodeEndx = getConventionalDate((long) roundedCurrentNodeEndx, true, currentNodeCal);
              roundedSuccessorNodeStartx = getConventionalDate((long) roundedSuccessorNodeStartx, true, successorCal);
            }
            break;
          case 2: // start to finish
            roundedCurrentNodeEndx = currentNode.getStartDate().getTime();
            roundedSuccessorNodeStartx = successorNode.getEndDate().getTime();
            if (conventionnal) {
              roundedCurrentNodeEndx = getConventionalDate((long) roundedCurrentNodeEndx, true, currentNodeCal);
              roundedSuccessorNodeStartx = getConventionalDate((long) roundedSuccessorNodeStartx, false, successorCal);
            }
            break;
          case 3: // finish to finish
            roundedCurrentNodeEndx = currentNode.getEndDate().getTime();
            roundedSuccessorNodeStartx = successorNode.getEndDate().getTime();
            if (conventionnal) {
              roundedCurrentNodeEndx = getConventionalDate((long) roundedCurrentNodeEndx, false, currentNodeCal);
              roundedSuccessorNodeStartx = getConventionalDate((long) roundedSuccessorNodeStartx, false, successorCal);
            }
            break;
          }

          double currentNodeEndX = timeScaleManager.getX((long) roundedCurrentNodeEndx);
          double successorNodeStartX = timeScaleManager.getX((long) roundedSuccessorNodeStartx);

          int height;
          // The same half-height rule as the bars, applied here to the predecessor row.
          if (currentNode.isLeaf() && !currentNode.isProject() && baselineManager.isShowBaseline()) {
            height = (int) ((rowHeight - 2 * TOP_OFFSET) / 2);
          } else {
            height = (int) (rowHeight - 2 * TOP_OFFSET);
          }

          double fromY;
          double toY;

          // When the predecessor row's bar is in the upper half, the line leaves from the middle
          // of that half: rowHeight 20 gives row*20 + 3 + 7/2 = row*20 + 6. Otherwise it leaves
          // from mid-row, row*20 + 10.
          if (predecessorNode.isLeaf() && !currentNode.isProject() && baselineManager.isShowBaseline()) {
            fromY = row * rowHeight + TOP_OFFSET + height / 2;
          } else {
            fromY = row * rowHeight + rowHeight / 2;
          }

          // External predecessors, and predecessors with a lower id than the successor, attach to
          // the top edge of the successor's row (plus TOP_OFFSET). All others attach to its bottom
          // edge, minus TOP_OFFSET.
          if (predecessorNode.isExternal() || (predecessorNode.getId() < successorNode.getId())) {
            toY = successorRow * rowHeight + TOP_OFFSET;
          } else {
            toY = (successorRow + 1) * rowHeight - TOP_OFFSET;
          }
          // The container receives the dependency itself and the row height along with both end
          // points; the line is tagged with the dependency so it can be selected.
          Line primitiveLine =
              graphicPrimitiveContainer.createDependencyLine(dependency, currentNodeEndX, fromY, successorNodeStartX, toY, rowHeight, true);
          primitiveLine.setModelObject(dependency);
          primitiveLine.setStyle(PrimitiveStyle.DEPENDENCY);
        }
      }
    }
  }

  /**
   * Returns the pixel bounds of a task's bar using the same day rounding as render. The bar is the
   * top half-height of the row for a leaf while baselines are shown, otherwise the full row minus
   * TOP_OFFSET on each side. Example: row 4, rowHeight 20, no baseline gives y 83 and height 14.
   */
  public Rectangle2D getRectangle(Task task) {
    TreePath path = new TreePath(task.getPath((Task) treeTable.getTreeTableModel().getRoot()).toArray());
    int row = treeTable.getRowForPath(path);
    double startx;
    double endx;

    // Should we render conventually?
    boolean conventionnal = !calendaristic
        && timeScaleManager.getCurrentScaleCombination().getApproximateUnitDuration() >= (1000 * 60 * 60 * 24);

    double roundedStartx;
    double roundedEndx;
    roundedStartx = task.getStartDate().getTime();
    roundedEndx = task.getEndDate().getTime();

    CalendarManager cal = task.getUsedCalendar();

    if (conventionnal) {
      roundedStartx = getConventionalDate((long) roundedStartx, true, cal);
      roundedEndx = getConventionalDate((long) roundedEndx, false, cal);
    }
    startx = timeScaleManager.getX((long) roundedStartx);
    endx = timeScaleManager.getX((long) roundedEndx);

    int rowHeight = treeTable.getRowHeight();
    int height;
    int y;

    BaselineManager baselineManager = BaselineManager.getInstance();
    // Both branches put the bar top at row * rowHeight + 3; only the height differs.
    if (task.isLeaf() && baselineManager.isShowBaseline()) {
      height = (int) ((treeTable.getRowHeight() - 2 * TOP_OFFSET) / 2);
      y = row * treeTable.getRowHeight() + (int) TOP_OFFSET;
    } else {

      y = row * treeTable.getRowHeight() + (int) TOP_OFFSET;
      height = (int) (treeTable.getRowHeight() - 2 * TOP_OFFSET);
    }

    return new Rectangle2D.Double(startx, y, endx - startx, height);
  }

  /**
   * Returns the pixel bounds from a task's start to its completion position, with the bar's full
   * height rather than the thinner completion bar drawn in render.
   */
  public Rectangle2D getCompletionRectangle(Task task) {
    TreePath path = new TreePath(task.getPath((Task) treeTable.getTreeTableModel().getRoot()).toArray());
    int row = treeTable.getRowForPath(path);
    double startx;
    double completionx;

    // Should we render conventually?
    boolean conventionnal = !calendaristic
        && timeScaleManager.getCurrentScaleCombination().getApproximateUnitDuration() >= (1000 * 60 * 60 * 24);

    double roundedStartx;
    double roundedCompletionx;
    roundedStartx = task.getStartDate().getTime();
    roundedCompletionx = task.getCompletionDate().getTime();
    CalendarManager cal = task.getUsedCalendar();

    if (conventionnal) {
      roundedStartx = getConventionalDate((long) roundedStartx, true, cal);
      // Zero completion on a day scale gives a zero-width rectangle at the rounded start, as in
      // render.
      if (task.getCompletion() == 0d) {
        roundedCompletionx = roundedStartx;
      } else {
        roundedCompletionx = getConventionalDate((long) roundedCompletionx, false, cal);
      }
    }

    startx = timeScaleManager.getX((long) roundedStartx);
    completionx = timeScaleManager.getX((long) roundedCompletionx);

    int height;
    int y;

    BaselineManager baselineManager = BaselineManager.getInstance();
    if (task.isLeaf() && baselineManager.isShowBaseline()) {
      height = (int) ((treeTable.getRowHeight() - 2 * TOP_OFFSET) / 2);
      y = row * treeTable.getRowHeight() + (int) TOP_OFFSET;
    } else {

      y = row * treeTable.getRowHeight() + (int) TOP_OFFSET;
      height = (int) (treeTable.getRowHeight() - 2 * TOP_OFFSET);
    }

    // The width is negative only if the completion position maps left of the start; no check is
    // made for that here.
    return new Rectangle2D.Double(startx, y, completionx - startx, height);
  }

  /**
   * Searches the primitives built by the last render, so results reflect what was last painted
   * rather than the current model.
   */
  public GraphicPrimitive getSelectablePrimitive(int x, int y, int sensibilityWidth, int selectionResolution) {
    return graphicPrimitiveContainer.getSelectablePrimitive(x, y, sensibilityWidth, selectionResolution);
  }

  /**
   * Same search, passing a PrimitiveStyle to the container, which can limit matches to primitives
   * of that kind such as dependency lines or deadlines.
   */
  public GraphicPrimitive getSelectablePrimitive(int x, int y, int sensibilityWidth, int selectionResolution, PrimitiveStyle style) {
    return graphicPrimitiveContainer.getSelectablePrimitive(x, y, sensibilityWidth, selectionResolution, style);
  }

}
