/*
 * Draws Gantt chart primitives (lines, rectangles, images and text) onto one shared Graphics
 * context, choosing a drawing routine from each primitive's style. The constructor fills a map
 * from PrimitiveStyle keys to anonymous painter objects. Each public paint overload looks up the
 * primitive's style, casts the entry to its own painter interface and delegates to it, or falls
 * back to plain drawing when the style has no entry. setGraphics must be called first: it stores
 * the context every painter reads, switches on anti-aliasing and passes the context to the text
 * length calculator. Colors come from the ChartUIConfiguration and, for task-like shapes, from the
 * model object's hover, critical, late, deadline and completion state; many painters save the
 * current color and restore it when they finish.
 */
package com.raltalin.jpm.ui.treetablechart.chart;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.MouseHooverStatus;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskDeadlineHoover;
import com.raltalin.jpm.core.baseline.BaselineManager;
import com.raltalin.jpm.core.util.TasksUtil;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.renderer.ResourceDateRenderer;
import com.raltalin.jpm.ui.treetablechart.TaskHighlighter;
import com.raltalin.jpm.ui.treetablechart.util.TextLengthCalculatorImpl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gantt Chart's customizable painter implementation
 */
public class StyledPainterImpl implements Painter {

  /**
   * Drawing context shared by every painter below. It is null until setGraphics runs, and each
   * public paint method refuses to draw while it is null. Painters read the field at the moment
   * they run, so a later setGraphics call redirects all of them at once.
   */
  private Graphics graphics;

  /**
   * Keys are PrimitiveStyle values; values are painter objects of one of the four private painter
   * interfaces, stored as Object. Each public paint overload casts the value to the interface for
   * its own primitive kind, so a style must be mapped to a painter of the matching kind or the
   * cast fails. A style with no entry gets that overload's default drawing.
   */
  private final Map<Object, Object> stylePainter = new HashMap<Object, Object>();

  // default text length calculator class
  private final TextLengthCalculatorImpl textLengthCalculator;

  // chart configuration class
  private ChartUIConfiguration config;

  /**
   * Used instead of black for a dependency whose hover status is VALID.
   */
  private static final Color hooverDependencyColor = Color.GRAY.brighter();

  private static final int hooverBorderThickness = 2;

  /**
   * Solid stroke two pixels wide, built from hooverBorderThickness with BasicStroke's default cap
   * and join.
   */
  private static final Stroke hooverStroke = new BasicStroke(hooverBorderThickness);

  /**
   * Default StyledPainterImpl constructor
   * 
   * @param configuration
   *          Chart configuration class
   */
  public StyledPainterImpl(ChartUIConfiguration configuration) {
    // chart configuration class
    config = configuration;

    // The painter fields are initialised by their own declarations, which Java runs before this
    // constructor body, so every value put here is already assigned. Several keys share one
    // painter object, e.g. the split and rollup task parts both end up on the object held by
    // taskPainter through the alias fields.
    stylePainter.put(PrimitiveStyle.SUPERTASK, supertaskPainter);
    stylePainter.put(PrimitiveStyle.TEAM_PLANNER, teamPlannerPainter);
    stylePainter.put(PrimitiveStyle.TEAM_PLANNER_COMPLETION, teamPlannerCompletionPainter);
    stylePainter.put(PrimitiveStyle.PROJECT, projectPainter);
    stylePainter.put(PrimitiveStyle.TASK, taskPainter);
    // Whole split and rollup tasks map to painters with empty paint methods, so these styles draw
    // nothing and never reach the fallback drawing.
    stylePainter.put(PrimitiveStyle.SPLITTED_TASK, splittedTaskPainter);
    stylePainter.put(PrimitiveStyle.ROLLUP_TASK, rollupTaskPainter);
    stylePainter.put(PrimitiveStyle.SPLITTED_TASK_PART, splittedTaskPartPainter);
    stylePainter.put(PrimitiveStyle.ROLLUP_TASK_PART, rollupTaskPartPainter);
    stylePainter.put(PrimitiveStyle.SPLITTED_TASK_PART_COMPLETION, splittedTaskPartCompletionPainter);
    stylePainter.put(PrimitiveStyle.ROLLUP_TASK_PART_COMPLETION, rollupTaskPartCompletionPainter);

    // Baseline bars and baseline milestones both take config.getBaselineColor, drawn as a rounded
    // bar and as a diamond respectively.
    stylePainter.put(PrimitiveStyle.BASELINE, baselinePainter);
    stylePainter.put(PrimitiveStyle.BASELINE_MILESTONE, baselineMilestonePainter);

    stylePainter.put(PrimitiveStyle.MILESTONE, milestonePainter);

    stylePainter.put(PrimitiveStyle.DEADLINE, deadlinePainter);
    stylePainter.put(PrimitiveStyle.ASSIGNED_RESOURCES, assignedResourcesPainter);
    stylePainter.put(PrimitiveStyle.TREETABLE_TEXT, treeTableTextPainter);
    stylePainter.put(PrimitiveStyle.TASK_COMPLETION, taskCompletionPainter);
    stylePainter.put(PrimitiveStyle.BASELINE_COMPLETION, baselineCompletionPainter);
    stylePainter.put(PrimitiveStyle.SUPERTASK_COMPLETION, supertaskCompletionPainter);

    // Among the constructor's entries nine styles map to line painters: the dependency, the three
    // delimiter kinds, the four project date lines and the current date.
    stylePainter.put(PrimitiveStyle.DEPENDENCY, dependencyPainter);
    stylePainter.put(PrimitiveStyle.PERIOD, periodPainter);

    // Timescale background, timescale delimiters and selection add the clip's left x to their x
    // coordinates, while unit and grid delimiters and periods use the primitive's x as given.
    stylePainter.put(PrimitiveStyle.TIMESCALE_BACKGROUND, timescaleBackgroundPainter);
    stylePainter.put(PrimitiveStyle.UNIT_DELIMITER, delimiterPainter);
    stylePainter.put(PrimitiveStyle.GRID_UNIT_DELIMITER, gridDelimiterPainter);
    stylePainter.put(PrimitiveStyle.TIMESCALE_UNIT_DELIMITER, timescaleDelimiterPainter);
    stylePainter.put(PrimitiveStyle.FOCUS_DATE, focusPainter);
    stylePainter.put(PrimitiveStyle.PROJECT_START_DATE, projectStartDatePainter);
    stylePainter.put(PrimitiveStyle.PROJECT_ESTIMATED_START_DATE, projectEstimatedStartDatePainter);
    stylePainter.put(PrimitiveStyle.PROJECT_RESCHEDULE_DATE, projectRescheduleDatePainter);
    stylePainter.put(PrimitiveStyle.PROJECT_END_DATE, projectEndDatePainter);
    stylePainter.put(PrimitiveStyle.CURRENT_DATE, currentDatePainter);

    stylePainter.put(PrimitiveStyle.SELECTION, selectionPainter);

    stylePainter.put(PrimitiveStyle.EXCEPTION, exceptionPainter);

    stylePainter.put(PrimitiveStyle.WORKLOAD, workloadPainter);

    // graphics has not been set yet when this runs; setGraphics later passes the live context to
    // the calculator as well.
    textLengthCalculator = new TextLengthCalculatorImpl(graphics);
  }

  /**
   * Corner arc size for task and baseline bars: 5 pixels normally, 3 while baselines are shown.
   * The baseline flag is read on every call, so toggling it changes the corners on the next
   * repaint. Callers pass the value as both arc width and height, using one less for fills.
   */
  public static int getBarRadius() {
    if (!BaselineManager.getInstance().isShowBaseline()) {
      return 5;
    }
    return 3;
  }

  /**
   * Must be called before any paint method. The cast requires a Graphics2D, otherwise a
   * ClassCastException is thrown. Anti-aliasing is switched on here once and stays on that context
   * for all later painting, and the calculator receives the same context.
   */
  public void setGraphics(Graphics g) {
    this.graphics = g;
    Graphics2D g2d = (Graphics2D) graphics;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    textLengthCalculator.setGraphics(g);
  }

  /**
   * Looks up a line painter for the line's style and delegates to it; with no entry the line is
   * drawn directly in its foreground color, or black when that is null.
   */
  public void paint(GraphicPrimitiveContainer.Line line) {
    // Fails fast with an unchecked exception when setGraphics has not been called, rather than
    // failing later inside a painter on the null context.
    if (graphics == null) {
      throw new RuntimeException("Graphics is null");
    }

    LinePainter painter = null;
    // containsKey guards the lookup, but the cast still assumes the mapped painter is a
    // LinePainter; a style registered with another painter kind throws ClassCastException here.
    if (stylePainter.containsKey(line.getStyle())) {
      painter = (LinePainter) stylePainter.get(line.getStyle());
    }

    if (painter != null) {
      painter.paint(line);
    } else {
      // Only the x coordinates are shifted by the clip's left edge; y is used as given. Example:
      // with clip bounds starting at x 120, a line from x 10 to 40 is drawn from 130 to 160. The
      // clip bounds are truncated to int when copied into the Rectangle.
      Rectangle2D r2d = graphics.getClip().getBounds2D();
      Rectangle r = new Rectangle((int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(), (int) r2d.getHeight());
      Color foreColor = line.getForegroundColor();
      if (foreColor == null) {
        foreColor = Color.BLACK;
      }
      graphics.setColor(foreColor);
      graphics.drawLine(r.x + (int) line.getStartX(), (int) line.getStartY(), r.x + (int) line.getFinishX(),
              (int) line.getFinishY());
    }
  }

  /**
   * Same dispatch as the line overload, for rectangles. With no painter, a rectangle without
   * background becomes a frame in its foreground color (black if none); otherwise it is filled in
   * its background color.
   */
  public void paint(final com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer.Rectangle next) {
    if (graphics == null) {
      throw new RuntimeException("Graphics is null");
    }

    RectanglePainter painter = null;
    if (stylePainter.containsKey(next.getStyle())) {
      painter = (RectanglePainter) stylePainter.get(next.getStyle());
    }

    if (painter != null) {
      painter.paint(next);
    } else {
      // The clip's left x is added only in the frame branch; the filled branch below draws at the
      // rectangle's own coordinates.
      Rectangle2D r2d = graphics.getClip().getBounds2D();
      Rectangle r = new Rectangle((int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(), (int) r2d.getHeight());

      if (next.getBackgroundColor() == null) {
        // Draw the colored frame
        Color foreColor = next.getForegroundColor();
        if (foreColor == null) {
          foreColor = Color.BLACK;
        }
        graphics.setColor(foreColor);
        graphics.drawRect(r.x + (int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(),
                (int) next.getHeight());
      } else {
        // Otherwise draw filled rectangle
        graphics.setColor(next.getBackgroundColor());
        // Filled rectangles get no outline.
        graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      }
    }

  }

  /**
   * With no icon painter for the style, the image's own icon is painted at its top-left corner,
   * with no component passed to paintIcon. Among the constructor's entries only the deadline style
   * maps to an icon painter.
   */
  public void paint(GraphicPrimitiveContainer.Image image) {
    if (graphics == null) {
      throw new RuntimeException("Graphics is null");
    }

    IconPainter painter = null;
    if (stylePainter.containsKey(image.getStyle())) {
      painter = (IconPainter) stylePainter.get(image.getStyle());
    }

    if (painter != null) {
      painter.paint(image);
    } else {
      image.getIcon().paintIcon(null, graphics, (int) image.getLeftX(), (int) image.getTopY());
    }
  }

  /**
   * Focus marker: a downward triangle through the rectangle's two top corners and its bottom
   * middle point. It is filled with a cyclic gradient from the configured focus color at the top
   * to a 40-darker color two thirds of the way down, so beyond that point the gradient reflects
   * back toward the lighter color. The outline uses Color.darker of the focus color.
   */
  private RectanglePainter focusPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      int xRight = (int) next.getRightX();
      int yTop = (int) next.getTopY();
      int yBottom = (int) next.getBottomY();

      Polygon path = new Polygon();
      path.addPoint((int) next.getLeftX(), yTop);
      path.addPoint(xRight, yTop);
      path.addPoint((int) next.getMiddleX(), yBottom);

      Color oldColor = graphics.getColor();
      Color newColor = config.getTimescaleFocusPointColor();
      Color newBorderColor = newColor.darker();
      graphics.setColor(newColor);
      final int brightness = 40;
      // Each channel is lowered by 40 and clamped at 0 while alpha is kept; e.g. (200, 100, 30)
      // becomes (160, 60, 0). Every gradient painter below derives its second color the same way.
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      // The fill uses the gradient because setPaint replaced the solid color set earlier; the next
      // setColor replaces the gradient again, so the outline is drawn in one solid color.
      graphics.fillPolygon(path);
      graphics.setColor(newBorderColor);
      graphics.drawPolygon(path);

      // Only the color read at the start is put back.
      graphics.setColor(oldColor);
    }
  };

  /**
   * One-pixel stroke with butt caps; the dash array {2} gives two pixels drawn, two skipped. It is
   * static and package-visible, so all instances share it.
   */
  static final Stroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {
    2 }, 0);

  /**
   * Very light gray, 230 in each channel, used for unit delimiter lines.
   */
  private static final Color gridColor = new Color(230, 230, 230);

  /**
   * Draws the line at its own coordinates, with no clip offset, in gridColor and then restores the
   * previous color.
   */
  private LinePainter delimiterPainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {
      Color oldColor = graphics.getColor();
      graphics.setColor(gridColor);
      graphics.drawLine((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY());
      graphics.setColor(oldColor);
    }
  };

  /**
   * Like delimiterPainter but in Color.GRAY.brighter(), which divides GRAY's 128 per channel by
   * 0.7 to give 182, a darker tone than gridColor.
   */
  private LinePainter gridDelimiterPainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {
      Color oldColor = graphics.getColor();
      graphics.setColor(Color.GRAY.brighter());
      graphics.drawLine((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY());
      graphics.setColor(oldColor);
    }
  };

  /**
   * Unlike the other delimiter painters, this one shifts both x coordinates by the clip's left
   * edge, and it draws in a fixed mid gray of 130 per channel created on each call.
   */
  private LinePainter timescaleDelimiterPainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {
      Rectangle2D r2d = graphics.getClip().getBounds2D();
      Rectangle r = new Rectangle((int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(), (int) r2d.getHeight());
      Color oldColor = graphics.getColor();
      graphics.setColor(new Color(130, 130, 130));
      graphics.drawLine(r.x + (int) line.getStartX(), (int) line.getStartY(), r.x + (int) line.getFinishX(),
              (int) line.getFinishY());
      graphics.setColor(oldColor);
    }
  };

  /**
   * Draws the line from start to finish in the configured project start date color through
   * Graphics2D.draw. Coordinates are truncated to int before being turned into a Line2D.Double;
   * color and stroke are saved before the draw and set back after it.
   */
  private LinePainter projectStartDatePainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {

      Graphics2D g = (Graphics2D) graphics;

      // Draw the Project start date
      Color oldColor = g.getColor();
      Stroke oldStroke = g.getStroke();
      g.setColor(config.getProjectStartDatePointColor());
      g.draw(new Line2D.Double((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY()));
      g.setColor(oldColor);
      g.setStroke(oldStroke);
    }
  };

  /**
   * Same drawing as the start date painter, with the color taken from
   * getProjectEstimatedStartDatePointColor.
   */
  private LinePainter projectEstimatedStartDatePainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {

      Graphics2D g = (Graphics2D) graphics;

      // Draw the Project estimated start date
      Color oldColor = g.getColor();
      Stroke oldStroke = g.getStroke();
      g.setColor(config.getProjectEstimatedStartDatePointColor());
      g.draw(new Line2D.Double((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY()));
      g.setColor(oldColor);
      g.setStroke(oldStroke);
    }
  };

  /**
   * Same drawing as the start date painter, with the color taken from
   * getProjectRescheduleDatePointColor.
   */
  private LinePainter projectRescheduleDatePainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {

      Graphics2D g = (Graphics2D) graphics;

      // Draw the Project reschedule date
      Color oldColor = g.getColor();
      Stroke oldStroke = g.getStroke();
      g.setColor(config.getProjectRescheduleDatePointColor());
      g.draw(new Line2D.Double((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY()));
      g.setColor(oldColor);
      g.setStroke(oldStroke);
    }
  };

  /**
   * Same drawing as the start date painter, with the color taken from getProjectEndDatePointColor.
   */
  private LinePainter projectEndDatePainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {

      Graphics2D g = (Graphics2D) graphics;

      // Draw the Project end date
      Color oldColor = g.getColor();
      Stroke oldStroke = g.getStroke();
      g.setColor(config.getProjectEndDatePointColor());
      g.draw(new Line2D.Double((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY()));
      g.setColor(oldColor);
      g.setStroke(oldStroke);
    }
  };

  /**
   * Same drawing as the start date painter, with the color taken from getCurrentDatePointColor.
   */
  private LinePainter currentDatePainter = new LinePainter() {
    public void paint(GraphicPrimitiveContainer.Line line) {

      Graphics2D g = (Graphics2D) graphics;

      // Draw the Current date
      Color oldColor = g.getColor();
      Stroke oldStroke = g.getStroke();
      g.setColor(config.getCurrentDatePointColor());
      g.draw(new Line2D.Double((int) line.getStartX(), (int) line.getStartY(), (int) line.getFinishX(),
              (int) line.getFinishY()));
      g.setColor(oldColor);
      g.setStroke(oldStroke);
    }
  };

  /**
   * Draws a dependency arrow; the line's model object must be a Dependency. Types 0 and 2 form one
   * family and 1 and 3 the other, and within each the type picks signX, the horizontal direction
   * of travel (+1 right, -1 left). When the finish x lies fewer than 9 pixels beyond the start in
   * that direction, the line must be a DependencyLine whose segments are joined by quarter-circle
   * corners; otherwise one horizontal run, one rounded corner and one vertical run are drawn. A
   * filled arrowhead polygon completes the arrow.
   */
  private LinePainter dependencyPainter = new LinePainter() {
    // Base arrowhead size in pixels; several branches add one to it.
    final int PIN_SIZE = 4;

    public void paint(GraphicPrimitiveContainer.Line line) {
      Dependency dependency = (Dependency) line.getModelObject();
      Task predecessor = dependency.getPredecessor();
      Task successor = dependency.getSuccessor();

      // Save the original color of the graphics
      Color oldColor = graphics.getColor();
      // Only VALID hover changes the color; every other status, including INVALID, draws in black.
      if (dependency.getMouseHoover() == MouseHooverStatus.VALID) {
        // Set the hover color to the graphics
        graphics.setColor(hooverDependencyColor);
      } else {
        graphics.setColor(Color.BLACK);
      }

      // Corner radius scales with the UI font scale and is truncated: a scale of 1.0 gives 3, and
      // 1.5 gives 4 because 4.5 is cut down.
      int radius = (int) (3 * UIManager.getInstance().getFontScale());
      // The start is treated as left/top and the finish as right/bottom, though the finish may in
      // fact lie left of or above the start; the sign variables below account for that.
      int leftLineOffset = (int) line.getStartX();
      int rightLineOffset = (int) line.getFinishX();
      int topLineOffset = (int) line.getStartY();
      int bottomLineOffset = (int) line.getFinishY();
      // Arrowhead points are collected here and filled once at the end. For a type outside 0 to 3
      // no branch runs, no lines are drawn and the path stays empty.
      Polygon path = new Polygon();

      // Standard family: type 0 travels right (signX 1) and type 2 left (signX -1). signY is -1
      // when the start has the larger y, so the route climbs on screen, and 1 otherwise, including
      // equal y.
      if ((dependency.getType() == 2) || (dependency.getType() == 0)) {
        // standard dependency
        // simple
        int signX = dependency.getType() == 0 ? 1 : -1;
        int signY = topLineOffset > bottomLineOffset ? -1 : 1;
        // Multiplying by signX lets one test serve both directions. Type 0 with start x 100 and
        // finish x 105 gives 105 < 109, so the five-segment detour is drawn, while finish x 150
        // takes the simple route. Type 2 with start 100 and finish 95 gives -95 < -91, so it also
        // detours.
        if (((signX * rightLineOffset) < ((signX * leftLineOffset) + 9))) {
          // multi-segment line
          GraphicPrimitiveContainer.DependencyLine multiLine = (GraphicPrimitiveContainer.DependencyLine) line;
          List<GraphicPrimitiveContainer.Line> lines = multiLine.getLines();
          // Worked case signX 1, signY 1: the first arc starts at 90 degrees and sweeps -90,
          // turning the rightward run downward; the second starts at 0 and sweeps -90, turning
          // down into leftward; after signY flips, the third starts at 90 and sweeps +90, turning
          // leftward into downward; the fourth starts at -180 and sweeps +90, turning downward
          // into rightward toward the finish. The ternaries on the arc boxes place each circle's
          // center on the inside of its bend.
          int angle = (signY) * ((90));

          // 0 Horizontal
          GraphicPrimitiveContainer.Line l = lines.get(0);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());
          graphics.drawArc((int) l.getFinishX() - radius, signY > 0 ? (int) l.getFinishY() : (int) l.getFinishY()
                  - 2 * radius, 2 * radius, 2 * radius, angle, (-(signX) * (signY) * ((90))));

          // 1 Vertical
          angle = angle - (signX) * (signY) * ((90));
          l = lines.get(1);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());
          graphics.drawArc(signX < 0 ? (int) l.getFinishX() : (int) l.getFinishX() - 2 * radius, (int) l.getFinishY()
                  - radius, 2 * radius, 2 * radius, angle, (-(signX) * (signY) * ((90))));

          // 2 Horizontal
          angle = -(angle - (signX) * (signY) * ((90)));
          // Flipping signY changes both the bounding-box choice and the sweep sign for the last
          // two arcs; without it those corners would bend the wrong way.
          signY = -signY;
          l = lines.get(2);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());
          graphics.drawArc((int) l.getFinishX() - radius, signY < 0 ? (int) l.getFinishY() : (int) l.getFinishY()
                  - 2 * radius, 2 * radius, 2 * radius, angle, (-(signX) * (signY) * ((90))));

          // 3 Vertical
          angle = -(angle - (signX) * (signY) * ((90)));
          l = lines.get(3);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());
          graphics
                          .drawArc(signX < 0 ? (int) l.getFinishX() - 2 * radius : (int) l.getFinishX(), (int) l
                                                          .getFinishY()
                                                          - radius, 2 * radius, 2 * radius, angle, (-(signX) * (signY) * ((90))));

          // 4 Horizontal
          l = lines.get(4);
          // The fifth segment ends at the arrowhead and has no arc after it.
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());

          // draw pin
          int pin_size;
          int x;
          int y;
          int xTop;
          // Type 0 uses a 4-pixel head whose tip sits one pixel past the finish x; type 2 uses a
          // 5-pixel head tipped exactly at it. The base column x lies pin_size behind the tip,
          // against the travel direction. Example, type 0 with finish x 200 and last y 50: tip
          // (201, 50), then (196, 46), (196, 50), (196, 55); the extra pixel makes the head one
          // pixel longer below than above.
          if (dependency.getType() == 0) {
            pin_size = PIN_SIZE;
            xTop = rightLineOffset + ((signX) * (1));
          } else {
            pin_size = PIN_SIZE + 1;
            xTop = rightLineOffset;
          }
          x = rightLineOffset - ((signX) * (pin_size));
          y = (int) l.getFinishY();
          path.addPoint(xTop, y);
          path.addPoint(x, y - pin_size);
          path.addPoint(x, y);
          path.addPoint(x, y + pin_size + 1);
        } else {
          // simple two points line
          graphics.drawLine(leftLineOffset, topLineOffset, rightLineOffset, topLineOffset);
          graphics.drawArc(rightLineOffset - radius, (signY > 0) ? topLineOffset : topLineOffset - 2 * radius,
                  2 * radius, 2 * radius, ((signY) * ((90))), (-(signX) * (signY) * ((90))));

          // draw pin
          int pin_size;
          int x;
          int y;
          int yTop;
          // The arrowhead lies along the vertical run and its direction comes from ids, not signY.
          // When the predecessor is internal and its id is not less than the successor's, a
          // 5-pixel head has its tip at the finish y and its base 5 below, pointing up; otherwise
          // a 4-pixel head tips one pixel below the finish y with its base 4 above, pointing down.
          // Example, signX 1, radius 3, finish x 200, finish y 80, second case: (203, 81), (199,
          // 76), (208, 76).
          if (!predecessor.isExternal() && (predecessor.getId() >= successor.getId())) {
            pin_size = PIN_SIZE + 1;
            yTop = bottomLineOffset;
            y = bottomLineOffset + pin_size;
          } else {
            pin_size = PIN_SIZE;
            yTop = bottomLineOffset + 1;
            y = bottomLineOffset - pin_size;
          }
          graphics.drawLine(rightLineOffset + ((signX) * (radius)), topLineOffset + ((signY) * (radius)),
                  rightLineOffset + ((signX) * (radius)), bottomLineOffset);
          x = rightLineOffset + ((signX) * (radius));
          path.addPoint(x, yTop);
          path.addPoint(x - pin_size, y);
          path.addPoint(x + 1 + pin_size, y);
        }
      }

      // Inverted family: type 3 travels right and type 1 left. signY uses the opposite comparison
      // from the standard family, so equal start and finish y give -1 here but 1 there. Types 0 to
      // 3 are distinct, so at most one of the two families runs.
      if ((dependency.getType() == 3) || (dependency.getType() == 1)) {
        // inverted dependency
        // simple
        int signX = dependency.getType() == 3 ? 1 : -1;
        int signY = topLineOffset < bottomLineOffset ? 1 : -1;
        // Same 9-pixel test as the standard family, but the detour here uses only three segments
        // with two corners, so the DependencyLine needs at least three.
        if (((signX * rightLineOffset) < ((signX * leftLineOffset) + 9))) {
          // multi-segment line
          GraphicPrimitiveContainer.DependencyLine multiLine = (GraphicPrimitiveContainer.DependencyLine) line;
          List<GraphicPrimitiveContainer.Line> lines = multiLine.getLines();
          int angle = (signY) * ((90));

          // 0 Horizontal
          GraphicPrimitiveContainer.Line l = lines.get(0);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());
          graphics.drawArc((int) l.getFinishX() - radius, signY > 0 ? (int) l.getFinishY() : (int) l.getFinishY()
                  - 2 * radius, 2 * radius, 2 * radius, angle, (-(signX) * (signY) * ((90))));

          // 1 Vertical
          angle = angle - (signX) * (signY) * ((90));
          l = lines.get(1);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());
          graphics.drawArc(signX < 0 ? (int) l.getFinishX() : (int) l.getFinishX() - 2 * radius, (int) l.getFinishY()
                  - radius, 2 * radius, 2 * radius, angle, (-(signX) * (signY) * ((90))));

          // 2 Horizontal
          angle = -(angle - (signX) * (signY) * ((90)));
          // signY is flipped as in the standard family, though no arc follows the third segment
          // here.
          signY = -signY;
          l = lines.get(2);
          graphics.drawLine((int) l.getStartX(), (int) l.getStartY(), (int) l.getFinishX(), (int) l.getFinishY());

          // draw pin
          int pin_size;
          int x;
          int y;
          int xTop;
          // This head points against the travel direction: its base x lies pin_size beyond the
          // finish x in the signX direction while the tip stays at or next to it. Type 1 uses 4
          // pixels with the tip moved one pixel by -signX; type 3 uses 5. Example, type 3 with
          // finish x 200 and y 50: (200, 50), (205, 45), (205, 56). With only three points the
          // base is one straight edge.
          if (dependency.getType() == 1) {
            pin_size = PIN_SIZE;
            xTop = rightLineOffset + ((-signX) * (1));
          } else {
            pin_size = PIN_SIZE + 1;
            xTop = rightLineOffset;
          }
          x = rightLineOffset + ((signX) * (pin_size));
          y = (int) l.getFinishY();
          path.addPoint(xTop, y);
          path.addPoint(x, y - pin_size);
          path.addPoint(x, y + pin_size + 1);
        } else {
          // simple two points line
          graphics.drawLine(leftLineOffset, topLineOffset, rightLineOffset, topLineOffset);
          graphics.drawArc(rightLineOffset - radius, (signY > 0) ? topLineOffset : topLineOffset - 2 * radius,
                  2 * radius, 2 * radius, ((signY) * ((90))), (-(signX) * (signY) * ((90))));

          // draw pin
          int pin_size;
          int x;
          int y;
          int yTop;
          if (!predecessor.isExternal() && (predecessor.getId() >= successor.getId())) {
            pin_size = PIN_SIZE + 1;
            yTop = bottomLineOffset;
            y = bottomLineOffset + pin_size;
          } else {
            pin_size = PIN_SIZE;
            yTop = bottomLineOffset + 1;
            y = bottomLineOffset - pin_size;
          }
          graphics.drawLine(rightLineOffset + ((signX) * (radius)), topLineOffset + ((signY) * (radius)),
                  rightLineOffset + ((signX) * (radius)), bottomLineOffset);
          x = rightLineOffset + ((signX) * (radius));
          path.addPoint(x, yTop);
          path.addPoint(x - pin_size, y);
          path.addPoint(x + 1 + pin_size, y);
        }
      }

      // Fill the path
      graphics.fillPolygon(path);

      // Restore the original color of the graphics
      graphics.setColor(oldColor);
    }
  };

  /**
   * Fills the rectangle in the configured day-off color at its own coordinates, with no outline
   * and no clip offset.
   */
  private RectanglePainter periodPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Color oldColor = graphics.getColor();
      graphics.setColor(config.getDayOffColor());
      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      graphics.setColor(oldColor);
    }
  };

  /**
   * Summary bar: the body ends 6 pixels (twice PIN_SIZE) above the bottom, and a triangular point
   * hangs from each end down to the bottom. The path runs top-left, top-right, bottom-right, up
   * and 6 pixels inward, across to 6 pixels inside the left edge, then down to bottom-left. The
   * model object must be a Task.
   */
  private RectanglePainter supertaskPainter = new RectanglePainter() {
    final int PIN_SIZE = 3;

    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      int doublePinSize = 2 * PIN_SIZE;
      int xRight = (int) next.getRightX();
      int yTop = (int) next.getTopY();
      int yBottom = (int) next.getBottomY();
      int pinBottom = yBottom - doublePinSize;
      Task task = (Task) next.getModelObject();

      Color oldColor = graphics.getColor();
      final int brightness = 40;
      Color newColor = null;
      // The task color is used when it is set; otherwise the phase color applies.
      newColor = task.getBarColor() != null ? new Color(task.getBarColor().intValue()) : null;
      if (newColor == null) {
        newColor = config.getPhaseTaskColor();
      }
      Color newBorderColor = newColor.darker();
      // Any of the three hover states gives a white outline; with no hover the outline is
      // Color.darker of the fill, the same value the line above assigns.
      if (task.getMouseHoover() == MouseHooverStatus.VALID) {
        newBorderColor = Color.WHITE;
      } else if (task.getMouseHoover() == MouseHooverStatus.INVALID) {
        newBorderColor = Color.WHITE;
      } else if (task.getMouseHoover() == MouseHooverStatus.VALID_SUCCESSOR) {
        newBorderColor = Color.WHITE;
      } else {
        newBorderColor = newColor.darker();
      }

      Polygon path = new Polygon();
      path.addPoint((int) next.getLeftX(), yTop);
      path.addPoint(xRight, yTop);
      path.addPoint(xRight, yBottom);
      // The inward points are clamped to the bar's edges so a bar narrower than 6 pixels still
      // gives a closed outline; e.g. left 100, right 103: right minus 6 is 97, clamped to 100, and
      // left plus 6 is 106, clamped to 103.
      path.addPoint(xRight - doublePinSize >= (int) next.getLeftX() ? xRight - doublePinSize : (int) next.getLeftX(),
                    pinBottom);
      path.addPoint((int) next.getLeftX() + doublePinSize <= xRight ? (int) next.getLeftX() + doublePinSize : xRight,
                    pinBottom);
      path.addPoint((int) next.getLeftX(), yBottom);

      graphics.setColor(newColor);
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      // Acyclic gradient over the top third: from the fill color at the top to the 40-darker color
      // one third down, below which the darker color fills the rest. With a height of 18 the
      // gradient ends 6 pixels below the top.
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 1 / 3),
                                        gradient,
                                        false);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillPolygon(path);
      graphics.setColor(newBorderColor);
      graphics.drawPolygon(path);

      graphics.setColor(oldColor);
    }
  };

  /**
   * Same pointed shape and top-third gradient as the summary bar, but the default fill is the
   * configured project task color and the hover outline depends on the state: white for VALID, red
   * for INVALID, green for VALID_SUCCESSOR.
   */
  private RectanglePainter projectPainter = new RectanglePainter() {
    final int PIN_SIZE = 3;

    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      int doublePinSize = 2 * PIN_SIZE;
      int xRight = (int) next.getRightX();
      int yTop = (int) next.getTopY();
      int yBottom = (int) next.getBottomY();
      int pinBottom = yBottom - doublePinSize;

      Polygon path = new Polygon();
      path.addPoint((int) next.getLeftX(), yTop);
      path.addPoint(xRight, yTop);
      path.addPoint(xRight, yBottom);
      path.addPoint(xRight - doublePinSize >= (int) next.getLeftX() ? xRight - doublePinSize : (int) next.getLeftX(),
                    pinBottom);
      path.addPoint((int) next.getLeftX() + doublePinSize <= xRight ? (int) next.getLeftX() + doublePinSize : xRight,
                    pinBottom);
      path.addPoint((int) next.getLeftX(), yBottom);

      Task task = (Task) next.getModelObject();
      Color oldColor = graphics.getColor();

      final int brightness = 40;
      Color newColor = null;
      newColor = task.getBarColor() != null ? new Color(task.getBarColor().intValue()) : null;
      if (newColor == null) {
        newColor = config.getProjectTaskColor();
      }
      Color newBorderColor = newColor.darker();
      if (task.getMouseHoover() == MouseHooverStatus.VALID) {
        newBorderColor = Color.WHITE;
      } else if (task.getMouseHoover() == MouseHooverStatus.INVALID) {
        newBorderColor = Color.RED;
      } else if (task.getMouseHoover() == MouseHooverStatus.VALID_SUCCESSOR) {
        newBorderColor = Color.GREEN;
      } else {
        newBorderColor = newColor.darker();
      }

      graphics.setColor(newColor);
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 1 / 3),
                                        gradient,
                                        false);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillPolygon(path);
      graphics.setColor(newBorderColor);
      graphics.drawPolygon(path);

      graphics.setColor(oldColor);
    }
  };

  /**
   * The model object must be a TaskDeadlineHoover. The highlighted icon replaces the normal one
   * only while hover is VALID and a highlighted icon exists; in every other case the normal icon
   * is painted at the image's top-left corner.
   */
  private IconPainter deadlinePainter = new IconPainter() {
    public void paint(final GraphicPrimitiveContainer.Image icon) {
      Graphics g = graphics;
      TaskDeadlineHoover taskDeadlineHoover = (TaskDeadlineHoover) icon.getModelObject();
      if (taskDeadlineHoover.getMouseHoover() == MouseHooverStatus.VALID) {
        if (icon.getHighlightedIcon() != null) {
          icon.getHighlightedIcon().paintIcon(null, g, (int) icon.getLeftX(), (int) icon.getTopY());
        } else {
          icon.getIcon().paintIcon(null, g, (int) icon.getLeftX(), (int) icon.getTopY());
        }
      } else {
        icon.getIcon().paintIcon(null, g, (int) icon.getLeftX(), (int) icon.getTopY());
      }
    }
  };

  /**
   * Draws resource text with its baseline 4 pixels (twice TOP_OFFSET) above the primitive's bottom
   * y, so a bottom y of 40 gives a baseline of 36. The text's own font is used when set, otherwise
   * the chart font; only the font is put back afterwards.
   */
  private TextPainter assignedResourcesPainter = new TextPainter() {
    final int TOP_OFFSET = 2;

    public void paint(final GraphicPrimitiveContainer.Text text) {
      Graphics g = graphics;
      Font graphicFont = g.getFont();
      Color foreColor = text.getForegroundColor();
      if (foreColor == null) {
        foreColor = Color.BLACK;
      }
      g.setColor(foreColor);
      if (text.getFont() != null) {
        g.setFont(text.getFont());
      } else {
        g.setFont(config.getChartFont());
      }
      g.drawString(text.getText(), (int) text.getLeftX(), (int) text.getBottomY() - TOP_OFFSET * 2);
      g.setFont(graphicFont);
    }
  };

  /**
   * Same as the resource text painter except that the baseline is the primitive's bottom y
   * unchanged; no clip offset is applied to x.
   */
  private TextPainter treeTableTextPainter = new TextPainter() {
    public void paint(final GraphicPrimitiveContainer.Text text) {
      Font graphicFont = graphics.getFont();
      Color foreColor = text.getForegroundColor();
      if (foreColor == null) {
        foreColor = Color.BLACK;
      }
      graphics.setColor(foreColor);
      if (text.getFont() != null) {
        graphics.setFont(text.getFont());
      } else {
        graphics.setFont(config.getChartFont());
      }
      graphics.drawString(text.getText(), (int) text.getLeftX(), (int) text.getBottomY());
      graphics.setFont(graphicFont);
    }
  };

  /**
   * Fills the completed portion in one solid color, with no gradient or outline. The critical
   * completion color applies only when the task's company shows the critical path and the task is
   * critical; all other cases use the normal completion color.
   */
  private RectanglePainter taskCompletionPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Color oldColor = graphics.getColor();

      Task task = ((Task) next.getModelObject());
      Color newColor;
      if (task.getCompany().isShowCriticalPath()) {
        if (task.isCritical()) {
          newColor = config.getTaskCompletionCriticalColor();
        } else {
          newColor = config.getTaskCompletionColor();
        }
      } else {
        newColor = config.getTaskCompletionColor();
      }

      graphics.setColor(newColor);

      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());

      graphics.setColor(oldColor);
    }
  };

  /**
   * Holds the same object as taskCompletionPainter for the split task part completion style; the
   * declarations run in order, so taskCompletionPainter is already assigned when this one runs.
   */
  @SuppressWarnings("unused")
  private RectanglePainter splittedTaskPartCompletionPainter = taskCompletionPainter;

  /**
   * The same shared completion painter, for the rollup task part completion style.
   */
  @SuppressWarnings("unused")
  private RectanglePainter rollupTaskPartCompletionPainter = taskCompletionPainter;

  /**
   * Baseline completion always uses the ordinary task completion color, whatever the task's
   * critical state.
   */
  private RectanglePainter baselineCompletionPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Color oldColor = graphics.getColor();

      Color newColor = config.getTaskCompletionColor();

      graphics.setColor(newColor);

      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());

      graphics.setColor(oldColor);
    }
  };

  /**
   * Color precedence for task bars: external tasks, and critical tasks while the critical path is
   * shown, take fixed colors that nothing overrides. Otherwise late beats deadline hit, which
   * beats fully complete; an explicit bar color then replaces whichever was chosen, and the
   * default task color applies only when nothing matched. Example: a late task with a bar color is
   * drawn in its bar color, but a critical one is still drawn in the critical color.
   */
  private RectanglePainter taskPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // store old color
      Color oldColor = graphics.getColor();

      Task task = (Task) next.getModelObject();
      Color newColor = null;

      // first check for the type of task
      if (task.isExternal()) {
        newColor = TaskHighlighter.EXTERNAL_COLOR;
      } else if (task.getCompany().isShowCriticalPath() && task.isCritical()) {
        newColor = config.getTaskCriticalColor();
      } else {
        // Completion must equal 100.0 exactly to count as complete; 99.99 falls through to the bar
        // color or the default.
        if (TasksUtil.isLate(task)) {
          newColor = config.getTaskLateColor();
        } else if (TasksUtil.isDeadlineHit(task)) {
          newColor = config.getTaskDeadlineColor();
        } else if (task.getCompletion() == 100.0) {
          // after late and deadline color check for task completion
          newColor = config.getTaskCompletedColor();
        }

        if (task.getBarColor() != null) {
          // after completion check for user color
          // (the user color overrides the other colors)
          newColor = new Color(task.getBarColor().intValue());
        }
        if (newColor == null) {
          // if everything else fails give the task a default color
          newColor = config.getTaskColor();
        }
      }

      // Same hover rule as the summary bar: all three hover states give a white outline.
      Color newBorderColor = newColor.darker();
      if (task.getMouseHoover() == MouseHooverStatus.VALID) {
        newBorderColor = Color.WHITE;
      } else if (task.getMouseHoover() == MouseHooverStatus.INVALID) {
        newBorderColor = Color.WHITE;
      } else if (task.getMouseHoover() == MouseHooverStatus.VALID_SUCCESSOR) {
        newBorderColor = Color.WHITE;
      } else {
        newBorderColor = newColor.darker();
      }

      graphics.setColor(newColor);
      final int brightness = 40;

      // gradient fill for the task bar
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      // Cyclic gradient over two thirds of the height, so it reflects back toward the lighter
      // color in the lowest third.
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      // Corners come from getBarRadius, one pixel smaller for the fill than for the outline: 4 and
      // 5 without baselines, 2 and 3 with them.
      graphics.fillRoundRect((int) next.getLeftX(),
                             (int) next.getTopY(),
                             (int) next.getWidth(),
                             (int) next.getHeight(),
                             getBarRadius() - 1,
                             getBarRadius() - 1);
      graphics.setColor(newBorderColor);
      graphics.drawRoundRect((int) next.getLeftX(),
                             (int) next.getTopY(),
                             (int) next.getWidth(),
                             (int) next.getHeight(),
                             getBarRadius(),
                             getBarRadius());

      // restore old color
      graphics.setColor(oldColor);
    }
  };

  /**
   * Team planner bars ignore the task's color state; only a VALID hover changes them, lightening
   * each channel by 60 capped at 255, e.g. (220, 100, 40) becomes (255, 160, 100). The gradient is
   * then derived from the lightened color, and the square-cornered outline uses its Color.darker.
   */
  private RectanglePainter teamPlannerPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // store the old color and set a new color
      Color oldColor = graphics.getColor();
      Task task = (Task) next.getModelObject();
      Color newColor = config.getTeamPlannerColor();

      // check for mouse hoover
      if (task.getMouseHoover() == MouseHooverStatus.VALID) {
        int brightness = 60;
        newColor =
                        new Color(Math.min(newColor.getRed() + brightness, 255),
                                  Math.min(newColor.getGreen() + brightness, 255),
                                  Math.min(newColor.getBlue() + brightness, 255),
                                  newColor.getAlpha());
      }
      Color borderColor = newColor.darker();
      graphics.setColor(newColor);
      final int brightness = 40;
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      graphics.setColor(borderColor);
      graphics.drawRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      // restore old color
      graphics.setColor(oldColor);
    }
  };

  /**
   * Same drawing as teamPlannerPainter with the team planner completion color. Here the gradient
   * color is computed before setColor; the order has no visible effect because setPaint replaces
   * the color before the fill.
   */
  private RectanglePainter teamPlannerCompletionPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // store the old color and set a new color
      Color oldColor = graphics.getColor();
      Task task = (Task) next.getModelObject();
      Color newColor = config.getTeamPlannerCompletionColor();

      // check for mouse hoover
      if (task.getMouseHoover() == MouseHooverStatus.VALID) {
        int brightness = 60;
        newColor =
                        new Color(Math.min(newColor.getRed() + brightness, 255),
                                  Math.min(newColor.getGreen() + brightness, 255),
                                  Math.min(newColor.getBlue() + brightness, 255),
                                  newColor.getAlpha());
      }
      Color borderColor = newColor.darker();
      int brightness = 40;
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      graphics.setColor(newColor);
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      graphics.setColor(borderColor);
      graphics.drawRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      // restore old color
      graphics.setColor(oldColor);
    }
  };

  /**
   * Fills in ResourceDateRenderer.COLOR without an outline. The saved color is a brighter version
   * of the current one, so after the call the context's color is one Color.brighter step above
   * what it was before.
   */
  private RectanglePainter exceptionPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // store a brighter version of the old color
      Color oldColor = graphics.getColor().brighter();
      graphics.setColor(ResourceDateRenderer.COLOR);
      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      graphics.setColor(oldColor);
    }
  };

  /**
   * Fills with the primitive's own background color using the cyclic two-thirds gradient, with no
   * outline; the background color must be non-null because its channels are read for the gradient.
   */
  private RectanglePainter workloadPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // store the old color and set a new color
      Color oldColor = graphics.getColor();
      Color newColor = next.getBackgroundColor();

      graphics.setColor(newColor);

      final int brightness = 40;
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillRect((int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(), (int) next.getHeight());
      // restore old color

      graphics.setColor(oldColor);
    }
  };

  /**
   * Split task parts are drawn by the same object as task bars, so any change to taskPainter
   * changes them too.
   */
  @SuppressWarnings("unused")
  private RectanglePainter splittedTaskPartPainter = taskPainter;

  /**
   * Rollup task parts likewise share the task bar painter object.
   */
  @SuppressWarnings("unused")
  private RectanglePainter rollupTaskPartPainter = taskPainter;

  /**
   * An empty painter for whole split tasks: because the style has an entry, paint delegates here
   * and the fallback frame or fill is never drawn.
   */
  private RectanglePainter splittedTaskPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // Do nothing.
    }
  };

  /**
   * The same empty painter behaviour for whole rollup tasks.
   */
  private RectanglePainter rollupTaskPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      // Do nothing.
    }
  };

  /**
   * Baseline bar: a rounded rectangle in the configured baseline color with the same gradient and
   * corner sizes as task bars. No hover or task state is consulted, so the model object is never
   * read.
   */
  private RectanglePainter baselinePainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Color oldColor = graphics.getColor();
      Color newColor = config.getBaselineColor();
      Color newBorderColor = newColor.darker();

      graphics.setColor(newColor);
      final int brightness = 40;
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillRoundRect((int) next.getLeftX(),
                             (int) next.getTopY(),
                             (int) next.getWidth(),
                             (int) next.getHeight(),
                             getBarRadius() - 1,
                             getBarRadius() - 1);
      graphics.setColor(newBorderColor);
      graphics.drawRoundRect((int) next.getLeftX(),
                             (int) next.getTopY(),
                             (int) next.getWidth(),
                             (int) next.getHeight(),
                             getBarRadius(),
                             getBarRadius());

      graphics.setColor(oldColor);
    }
  };

  /**
   * Diamond through the midpoints of the rectangle's four edges, filled with the baseline gradient
   * and outlined in Color.darker of the baseline color.
   */
  private RectanglePainter baselineMilestonePainter = new RectanglePainter() {

    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Color oldColor = graphics.getColor();

      Color newColor = config.getBaselineColor();

      int xRight = (int) next.getRightX();
      int yTop = (int) next.getTopY();
      int yBottom = (int) next.getBottomY();

      Polygon path = new Polygon();
      path.addPoint((int) next.getMiddleX(), yTop);
      path.addPoint((int) next.getLeftX(), (int) next.getMiddleY());
      path.addPoint((int) next.getMiddleX(), yBottom);
      path.addPoint(xRight, (int) next.getMiddleY());

      Color newBorderColor = newColor.darker();

      graphics.setColor(newColor);
      final int brightness = 40;
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);
      graphics.fillPolygon(path);
      graphics.setColor(newBorderColor);
      graphics.drawPolygon(path);

      graphics.setColor(oldColor);
    }
  };

  /**
   * Selection uses the day-off color like periodPainter but shifts x by the clip's left edge; y,
   * width and height are used as given.
   */
  private RectanglePainter selectionPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Rectangle2D r2d = graphics.getClip().getBounds2D();
      Rectangle r = new Rectangle((int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(), (int) r2d.getHeight());
      Color oldColor = graphics.getColor();
      graphics.setColor(config.getDayOffColor());
      graphics.fillRect(r.x + (int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(),
              (int) next.getHeight());
      graphics.setColor(oldColor);
    }
  };

  /**
   * Milestone diamond through the edge midpoints; its top point sits one pixel above the
   * rectangle's top, unlike the baseline diamond. The model object must be a Task.
   */
  private RectanglePainter milestonePainter = new RectanglePainter() {

    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      int xRight = (int) next.getRightX();
      int yTop = (int) next.getTopY();
      int yBottom = (int) next.getBottomY();

      Polygon path = new Polygon();
      path.addPoint((int) next.getMiddleX(), yTop - 1);
      path.addPoint((int) next.getLeftX(), (int) next.getMiddleY());
      path.addPoint((int) next.getMiddleX(), yBottom);
      path.addPoint(xRight, (int) next.getMiddleY());

      Task task = (Task) next.getModelObject();
      Color oldColor = graphics.getColor();

      // Precedence is reversed relative to taskPainter: the bar color, or else the default
      // milestone color, is chosen first, and then external, critical, late, deadline hit or
      // completion each override it. Example: a late milestone with a bar color is drawn in the
      // late color, while a late task bar with one keeps its bar color.
      Color newColor = null;
      newColor = task.getBarColor() != null ? new Color(task.getBarColor().intValue()) : null;
      if (newColor == null) {
        newColor = config.getMilestoneColor();
      }

      // first check for the type of task
      if (task.isExternal()) {
        newColor = TaskHighlighter.EXTERNAL_COLOR;
      } else if (task.getCompany().isShowCriticalPath() && task.isCritical()) {
        newColor = config.getTaskCriticalColor();
      } else if (TasksUtil.isLate(task)) {
        newColor = config.getTaskLateColor();
      } else if (TasksUtil.isDeadlineHit(task)) {
        newColor = config.getTaskDeadlineColor();
      } else if (task.getCompletion() == 100.0) {
        // after late and deadline color check for task completion
        newColor = config.getTaskCompletedColor();
      }

      // Hover outlines follow projectPainter: white for VALID, red for INVALID, green for
      // VALID_SUCCESSOR.
      Color newBorderColor = newColor.darker();
      if (task.getMouseHoover() == MouseHooverStatus.VALID) {
        newBorderColor = Color.WHITE;
      } else if (task.getMouseHoover() == MouseHooverStatus.INVALID) {
        newBorderColor = Color.RED;
      } else if (task.getMouseHoover() == MouseHooverStatus.VALID_SUCCESSOR) {
        newBorderColor = Color.GREEN;
      } else {
        newBorderColor = newColor.darker();
      }

      graphics.setColor(newColor);
      final int brightness = 40;
      Color gradient =
                      new Color(Math.max(newColor.getRed() - brightness, 0),
                                Math.max(newColor.getGreen() - brightness, 0),
                                Math.max(newColor.getBlue() - brightness, 0),
                                newColor.getAlpha());
      GradientPaint gp =
                      new GradientPaint((int) next.getLeftX(),
                                        (int) next.getTopY(),
                                        newColor,
                                        (int) next.getLeftX(),
                                        (int) next.getTopY() + ((int) next.getHeight() * 2 / 3),
                                        gradient,
                                        true);
      ((Graphics2D) graphics).setPaint(gp);

      graphics.fillPolygon(path);

      graphics.setColor(newBorderColor);
      graphics.drawPolygon(path);

      graphics.setColor(oldColor);
    }
  };

  /**
   * Fills, without an outline, the summary bar shape in the phase completion color. Its right side
   * stops at the body's bottom line instead of reaching the full bottom, so only the left hanging
   * point is filled and the right point of the bar stays uncovered.
   */
  private RectanglePainter supertaskCompletionPainter = new RectanglePainter() {
    final int PIN_SIZE = 3;

    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      int doublePinSize = 2 * PIN_SIZE;
      int xRight = (int) next.getRightX();
      int yTop = (int) next.getTopY();
      int yBottom = (int) next.getBottomY();
      int pinBottom = yBottom - doublePinSize;

      Polygon path = new Polygon();
      path.addPoint((int) next.getLeftX(), yTop);
      path.addPoint(xRight, yTop);
      path.addPoint(xRight, yBottom - doublePinSize);
      path.addPoint(xRight - doublePinSize >= (int) next.getLeftX() ? xRight - doublePinSize : (int) next.getLeftX(),
                    pinBottom);
      path.addPoint((int) next.getLeftX() + doublePinSize <= xRight ? (int) next.getLeftX() + doublePinSize : xRight,
                    pinBottom);
      path.addPoint((int) next.getLeftX(), yBottom);
      // store the old color and set a new color
      Color oldColor = graphics.getColor();
      graphics.setColor(config.getPhaseTaskCompletionColor());
      graphics.fillPolygon(path);
      // restore old color
      graphics.setColor(oldColor);
    }
  };

  /**
   * Fills the timescale background in the configured color at the primitive's x shifted by the
   * clip's left edge.
   */
  private RectanglePainter timescaleBackgroundPainter = new RectanglePainter() {
    public void paint(final GraphicPrimitiveContainer.Rectangle next) {
      Rectangle2D r2d = graphics.getClip().getBounds2D();
      Rectangle r = new Rectangle((int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(), (int) r2d.getHeight());
      Color oldColor = graphics.getColor();
      graphics.setColor(config.getTimescaleBackgroundColor());
      graphics.fillRect(r.x + (int) next.getLeftX(), (int) next.getTopY(), (int) next.getWidth(),
              (int) next.getHeight());
      graphics.setColor(oldColor);
    }
  };

  /**
   * This method paints Text objects
   * 
   * @param text
   *          Stores datas needed for painting
   */
  public void paint(GraphicPrimitiveContainer.Text text) {
    if (graphics == null) {
      throw new RuntimeException("Graphics is null");
    }

    // The cast assumes a TextPainter is mapped for the style; among the constructor's entries only
    // the resource and tree table text styles have one.
    TextPainter painter = null;
    if (stylePainter.containsKey(text.getStyle())) {
      painter = (TextPainter) stylePainter.get(text.getStyle());
    }

    if (painter != null) {
      painter.paint(text);
    } else {
      // Default text drawing shifts x by the clip's left edge, unlike treeTableTextPainter, and
      // uses the text's own font or else the chart font; only the font is put back afterwards.
      Rectangle2D r2d = graphics.getClip().getBounds2D();
      Rectangle r = new Rectangle((int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(), (int) r2d.getHeight());
      Font graphicFont = graphics.getFont();
      Color foreColor = text.getForegroundColor();
      if (foreColor == null) {
        foreColor = Color.BLACK;
      }
      graphics.setColor(foreColor);
      if (text.getFont() != null) {
        graphics.setFont(text.getFont());
      } else {
        graphics.setFont(config.getChartFont());
      }
      graphics.drawString(text.getText(), r.x + (int) text.getLeftX(), (int) text.getBottomY());
      graphics.setFont(graphicFont);
    }
  }

  /**
   * Each painter interface has one paint method for one primitive kind. The map stores painters as
   * Object, so the kind is recovered only by the casts in the public paint methods.
   */
  private interface IconPainter {
    public void paint(GraphicPrimitiveContainer.Image image);
  }

  private interface TextPainter {
    public void paint(GraphicPrimitiveContainer.Text text);
  }

  private interface LinePainter {
    public void paint(GraphicPrimitiveContainer.Line line);
  }

  private interface RectanglePainter {
    public void paint(final GraphicPrimitiveContainer.Rectangle next);
  }
}
