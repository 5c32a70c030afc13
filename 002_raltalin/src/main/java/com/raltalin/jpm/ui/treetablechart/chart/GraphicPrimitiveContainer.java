/*
 * Keeps a retained list of 2D drawing primitives for a chart and can both paint them and find
 * which one lies under a mouse point. Callers build the scene through the create methods, and each
 * new primitive is appended to one of four lists, by kind. paint replays those lists in a fixed
 * order: rectangles, lines, texts, icons, with the one hovered valid line drawn again at the end.
 * Hit-testing searches the same lists, and the clear methods remove primitives either all at once
 * or only those that intersect an area. A dirty flag is stored here for callers; nothing in the
 * class reads it.
 */
package com.raltalin.jpm.ui.treetablechart.chart;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.MouseHoover;
import com.raltalin.jpm.core.MouseHooverStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;

public class GraphicPrimitiveContainer {
	
    /**
     * Separate lists per kind decide both the painting order (later kinds are drawn over earlier
     * ones) and the hit-test order. Within one kind, the primitive added first wins a hit-test.
     */
    private List<Rectangle> myRectangles;
    private List<Line> myLines;
    private List<Text> myTexts;
    private List<Image> myIcons;
    private List<CompoundPrimitive> myCompounds = new LinkedList<CompoundPrimitive>();
	/**
	 * Starts as true and changes only through setDirty. Neither paint nor any clear method resets
	 * it.
	 */
	private boolean dirty = true;
	private double distanceFromPointToLine = 3.5; // increase this value in order to widen the area where to click

    public GraphicPrimitiveContainer() {
        super();
        myRectangles = new LinkedList<Rectangle>();
        myLines = new LinkedList<Line>();
        myTexts = new LinkedList<Text>();
        myIcons = new LinkedList<Image>();
    }

    /**
     * Overrides the hit distance for lines. Because it takes an int, fractional widths such as the
     * 3.5 default can only be set through the field initializer.
     */
    public GraphicPrimitiveContainer(int distanceFromPointToLine) {
    	this();
    	this.distanceFromPointToLine = distanceFromPointToLine;
    }

    /**
     * Creates a non-selectable rectangle. The third and fourth arguments are taken as width and
     * height, not as right and bottom edges.
     */
    public Rectangle createRectangle (double leftX, double topY, double rightX, double bottomY) {
    	return createRectangle(leftX, topY, rightX, bottomY, false);
    }

    /**
     * @param startX
     * @param startY
     * @param finishX
     * @param finishY
     */
    public Line createLine(double startX, double startY, double finishX, double finishY) {
    	return createLine(startX, startY, finishX, finishY, false);
    }
    
    /**
     * @param leftX
     * @param topY
     * @param rightX
     * @param bottomY
     */
    public Text createText(double leftX, double topY, double rightX, double bottomY, String text) {
    	return createText(leftX, topY, rightX, bottomY, text, false);
    }
    
    /**
     * A negative width is turned around so the rectangle grows leftwards from leftX. For example,
     * leftX 100 and rightX -20 give leftX 80 and width 20. Height is not normalised in the same
     * way.
     */
    public Rectangle createRectangle (double leftX, double topY, double rightX, double bottomY, boolean selectable) {
        if (rightX < 0) {
            rightX = - rightX;
            leftX = leftX - rightX;
        }
        Rectangle myRectangle = new Rectangle(leftX, topY, rightX, bottomY, selectable);
        myRectangles.add(myRectangle);
        return myRectangle;
    }

    
    /**
     * Builds a rectangle that also records an int part number, normalising a negative width in the
     * same way. It goes into the same list as plain rectangles, so it is painted and hit-tested
     * like them.
     */
    public RectangleArrayPart createRectangleArrayPart (double leftX, double topY, double rightX, double bottomY, boolean selectable, int part) {
        if (rightX < 0) {
            rightX = - rightX;
            leftX = leftX - rightX;
        }
        RectangleArrayPart rectangle = new RectangleArrayPart(leftX, topY, rightX, bottomY, selectable, part);
        myRectangles.add(rectangle);
        return rectangle;
    }

    /**
     * @param startX
     * @param startY
     * @param finishX
     * @param finishY
     */
    public Line createLine(double startX, double startY, double finishX, double finishY, boolean selectable) {
        Line myLine = new Line(startX, startY, finishX, finishY, selectable);
        myLines.add(myLine);
        return myLine;
    }

    /**
     * @param startX
     * @param startY
     * @param finishX
     * @param finishY
     */
    public Line createMultiLine(double startX, double startY, double finishX, double finishY, boolean selectable) {
        // The MultiLine is stored as a single Line. Its own start and finish make the bounding
        // chord used by paint and by the area clears, while its inner segments are used only for
        // selectable hit-testing.
        MultiLine myLine = new MultiLine(startX, startY, finishX, finishY, selectable);
        myLines.add(myLine);
        return myLine;
    }
    
    /**
     * rowHeight controls how far the detour route of a dependency drops between rows. The
     * Dependency supplies the routing type that the DependencyLine constructor reads.
     */
    public Line createDependencyLine(Dependency dependence, double startX, double startY, double finishX, double finishY, int rowHeight, boolean selectable) {
        DependencyLine myLine = new DependencyLine(dependence, startX, startY, finishX, finishY, rowHeight, selectable); 
        myLines.add(myLine);
        return myLine;    	
    }

    /**
     * @param leftX
     * @param topY
     * @param rightX
     * @param bottomY
     */
    public Text createText(double leftX, double topY, double rightX, double bottomY, String text, boolean selectable) {
        Text myText = new Text(leftX, topY, rightX, bottomY, text, selectable);
        myTexts.add(myText);
        return myText;
    }

    /**
     * @param leftX
     * @param topY
     * @param icon
     * @param highlightedIcon
     */
    public Image createImage(double leftX, double topY, Icon icon, Icon highlightedIcon, boolean selectable) {
        Image myImage = new Image(leftX, topY, icon, highlightedIcon, selectable);
        myIcons.add(myImage);
        return myImage;
    }

    /**
     * Compounds are kept in their own list. paint does not draw them and the hit-tests do not
     * search them; clear() empties the list.
     */
    public void addCompoundPrimitive(CompoundPrimitive compoundPrimitive) {
        myCompounds.add(compoundPrimitive);
    }

    /**
     * @param painter
     */
    public void paint(Painter painter, Graphics graphics) {
        // Remembers the last line, in list order, whose model object is in the MouseHoover VALID
        // state. That line is painted a second time at the end so that it sits above texts and
        // icons.
        Line lineToPaintAnother = null; 
    	
    	for (int i = 0; i < myRectangles.size(); i++) {
            painter.paint(myRectangles.get(i));
        }
        for (int i = 0; i < myLines.size(); i++) {
        	Line l = myLines.get(i);
        	painter.paint(l);
        	// Only lines with a MouseHoover model object are considered here. If several are
        	// VALID, the later one in the list replaces the earlier.
        	if (l.getModelObject() instanceof MouseHoover && 
        			((MouseHoover)l.getModelObject()).getMouseHoover() == MouseHooverStatus.VALID)
        		lineToPaintAnother = l;
        }        
        for (int i = 0; i < myTexts.size(); i++) {
            painter.paint(myTexts.get(i));
        }
        for (int i = 0; i < myIcons.size(); i++) {
            painter.paint(myIcons.get(i));
        }
        // The second paint comes after the icons, which is why the hovered line shows over
        // everything that was drawn before it.
        if (lineToPaintAnother != null && lineToPaintAnother instanceof Line) {
        	painter.paint(lineToPaintAnother);
        }
    }
    
    public void clear() {
        myRectangles.clear();
        myLines.clear();
        myTexts.clear();
        myIcons.clear();
        myCompounds.clear();
    }
    
    /**
     * Removes rectangles, lines and texts that touch the area. Lines are tested by their
     * start-to-finish segment and texts by their stored box. Icons are dropped wholesale, whatever
     * the area is.
     */
    public void clear(java.awt.Rectangle area) {
    	List<Line> lines = new LinkedList<Line>();
        for (Line l : myLines) if (area.intersectsLine(l.startX, l.startY, l.finishX, l.finishY)) lines.add(l);
    	List<Rectangle> rectangles = new LinkedList<Rectangle>();
        for (Rectangle r : myRectangles) if (area.intersects(r.leftX, r.topY, r.width, r.height)) rectangles.add(r);
    	List<Text> texts = new LinkedList<Text>();
    	// The text box is rebuilt from edges as width = right minus left and height = bottom minus
    	// top, because Text stores edges and Rectangle stores extents.
    	for (Text t : myTexts) if (area.intersects(t.myLeftX, t.myTopY, t.myRightX - t.myLeftX, t.myBottomY - t.myTopY)) texts.add(t);
    	
    	// Matches are gathered first and removed afterwards, because removing from a list during a
    	// for-each over it would throw ConcurrentModificationException.
    	myRectangles.removeAll(rectangles);
    	myLines.removeAll(lines);
    	myTexts.removeAll(texts);
    	myIcons.clear();
    }
    
    public void clearRectangles(java.awt.Rectangle area) {
    	List<Rectangle> rectangles = new LinkedList<Rectangle>();
        for (Rectangle r : myRectangles) if (area.intersects(r.leftX, r.topY, r.width, r.height)) rectangles.add(r);
    	
    	myRectangles.removeAll(rectangles);
    }

    public void clearLines(java.awt.Rectangle area) {
    	List<Line> lines = new LinkedList<Line>();
        for (Line l : myLines) if (area.intersectsLine(l.startX, l.startY, l.finishX, l.finishY)) lines.add(l);
    	
    	myLines.removeAll(lines);
    }

    public void clearTexts(java.awt.Rectangle area) {
    	List<Text> texts = new LinkedList<Text>();
    	for (Text t : myTexts) if (area.intersects(t.myLeftX, t.myTopY, t.myRightX - t.myLeftX, t.myBottomY - t.myTopY)) texts.add(t);
    	
    	myTexts.removeAll(texts);
    }

    /**
     * Uses zero tolerance. Only lines and rectangles are searched, and selectability is ignored.
     */
    public GraphicPrimitive getPrimitive(int x, int y) {
    	return getPrimitive(x, 0, y, 0);
    }
    
    public GraphicPrimitive getSelectablePrimitive(int x, int y) {
    	return getSelectablePrimitive(x, 0, y, 0, null);
    }
    
    public GraphicPrimitive getSelectablePrimitive(int x, int y, PrimitiveStyle style) {
    	return getSelectablePrimitive(x, 0, y, 0, style);
    }
    
    /**
     * Lines are checked before rectangles, so a line lying over a bar wins. Composite lines are
     * tested only against their outer start-to-finish chord here. The tolerances widen only the
     * rectangle test, since lines use distanceFromPointToLine.
     */
    public GraphicPrimitive getPrimitive(int x, int xTolerance, int y, int yTolerance) {
        for (int i = 0; i < this.myLines.size(); i++) {
        	Line primitive = myLines.get(i);
            // The int coordinates are widened to double for the geometric test.
            if (pointOverLine((double)x, (double)y, primitive)) {
                return primitive;
            }
        }
        for (int i = 0; i < this.myRectangles.size(); i++) {
            Rectangle primitive = myRectangles.get(i);
            // The test is inclusive on all four sides. For example, leftX 10, width 20, x 32 and
            // xTolerance 2 gives 10 <= 34 and 30 >= 30, which is a hit.
            if (primitive.leftX <= x+xTolerance && primitive.leftX + primitive.width >= x-xTolerance 
					&& primitive.topY <= y+yTolerance && primitive.topY + primitive.height >= y-yTolerance) {
                return primitive;
            }
        }
        return null;
    }
    public GraphicPrimitive getSelectablePrimitive(int x, int xTolerance, int y, int yTolerance) {
    	return getSelectablePrimitive(x, xTolerance, y, yTolerance, null);
    }
    /**
     * Searches icons, then lines, then rectangles, and returns the first selectable primitive
     * under the point. A null style accepts any style; otherwise the primitive's style must be
     * equal to it. If a match fails on style, the search goes on to later primitives.
     */
    public GraphicPrimitive getSelectablePrimitive(int x, int xTolerance, int y, int yTolerance, PrimitiveStyle style) {
        for (int i = 0; i < this.myIcons.size(); i++) {
        	Image primitive = myIcons.get(i);
            // An icon's hit box is its anchor point plus the icon's own pixel width and height,
            // widened by the tolerances.
            if (primitive.isSelectable() && 
            		primitive.getLeftX() <= x+xTolerance && primitive.getLeftX() + primitive.getIcon().getIconWidth() >= x - xTolerance 
					&& primitive.getTopY() <= y + yTolerance && primitive.getTopY() + primitive.getIcon().getIconHeight() >= y - yTolerance) {
                if (style == null)
                	return primitive;
                if (primitive.getStyle().equals(style))
                	return primitive;
            }
        }
        
        for (int i = 0; i < this.myLines.size(); i++) {
        	Line primitive = myLines.get(i);
            if (primitive.isSelectable()) {
                // Composite lines are hit-tested per segment, so clicking the elbow of a routed
                // line matches while the straight chord between its ends does not. A hit on any
                // segment returns the composite itself.
                if (primitive instanceof MultiLine){
                	List<Line> lines = ((MultiLine)primitive).lines;
                	if ((style == null) || (style != null && primitive.getStyle().equals(style)))
                    for (Line line : lines) {
                        if (pointOverLine((double)x, (double)y, line)) {
                            return primitive;
                        }
                    }
                } else if (primitive instanceof DependencyLine){
                	// DependencyLine exposes its segments through getLines as well, but the
                	// nested-class field is read directly here.
                	List<Line> lines = ((DependencyLine)primitive).lines;
                	if ((style == null) || (style != null && primitive.getStyle().equals(style)))
                    for (Line line : lines) {
                        if (pointOverLine((double)x, (double)y, line)) {
                            return primitive;
                        }
                    }                	
                } else {
                	// A plain line is matched against its single segment. The style is checked
                	// only after a geometric hit.
                	if (pointOverLine((double)x, (double)y, primitive)) {
                		if (style == null) 
                			return primitive;
                		if (primitive.getStyle().equals(style)) {
                			return primitive;
                		}
                	}
                }
            }
        }
        // Rectangles come last, so a selectable icon or line that overlaps a rectangle takes
        // priority over it.
        for (int i = 0; i < this.myRectangles.size(); i++) {
            Rectangle primitive = myRectangles.get(i);
            if (primitive.isSelectable() && primitive.leftX <= x+xTolerance && primitive.leftX + primitive.width >= x-xTolerance 
					&& primitive.topY <= y+yTolerance && primitive.topY + primitive.height >= y-yTolerance) {
            	if (style == null)
    				return primitive;
    			if (primitive.getStyle().equals(style))
    				return primitive;
            }
        }
        return null;
    }    

    /**
     * Tests whether a point falls inside a band around the segment. The band runs along the
     * segment from 2 px before its start to 2 px after its end, and across it to
     * distanceFromPointToLine on either side.
     */
    private boolean pointOverLine(double x, double y, Line primitive) {

    	double startX = primitive.startX;    	
    	double finishX = primitive.finishX;    	
    	double startY = primitive.startY;    	
    	double finishY = primitive.finishY;    	

    	// da and db give the direction of the segment, and dx and dy give the offset of the point
    	// from the start.
    	double da = finishX-startX;
    	double db = finishY-startY;
    	double dx = x-startX;
    	double dy = y-startY;
    	// a is the length of the segment and is computed before the zero guards. It therefore
    	// stays the true length unless the segment is a single point.
    	double a = Math.sqrt(da*da+db*db);
    	// Replacing zero components with 1 avoids division by zero for horizontal and vertical
    	// segments, at the cost of a slight tilt in the test.
    	if (db == 0) db =1;
    	if (da == 0) da =1;
    	if (a == 0) a = 1;
    	double xCrossPoint = dx*db/da;
    	// c is the vertical offset of the point from the line's y at the point's x.
    	double c = dy - xCrossPoint;
    	// After simplifying, b + bc equals (dx*da + dy*db)/a, which is the projection of the point
    	// onto the segment direction.
    	double b = xCrossPoint/(db/a);
    	double bc = c*db/a;
    	// cc is the signed perpendicular distance, the vertical offset scaled by the cosine of the
    	// line's angle. For a segment (0,0)-(10,0) and the point (5,3), db becomes 1 and a is 10,
    	// giving xCrossPoint 0.5, c 2.5, cc 2.5 and ab 5.25. That is a hit with the default 3.5.
    	double cc = c*da/a;
    	double ab = b + bc;
    	// The 2 px slack lets clicks just beyond either end still count.
    	boolean areaHit = (ab<=a+2 && ab >= -2);
    	boolean distanceHit = (cc<= distanceFromPointToLine && cc >= -distanceFromPointToLine);
    	
    	return areaHit && distanceHit;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
     * A Rectangle.
     */
    public class Rectangle extends GraphicPrimitive{
    	
        private final double leftX;
        private final double topY;
        private final double width;
        private final double height;

        /**
         * Constructor for RectanglePrimitive.
         */
        Rectangle(double leftX, double topY, double rightX, double bottomY, boolean selectable) {
        	// The Rectangle nested class stores its left and top as given. rightX and bottomY
        	// become width and height, so getRightX and getBottomY add them back to the origin.
        	super(selectable);
            this.leftX = leftX;
            this.topY = topY;
            this.width = rightX;
            this.height = bottomY;
        }

        public double getRightX() {
            return this.leftX + width;
        }

        public double getBottomY() {
            return this.topY + height;
        }
        
        public String toString() {
        	return "leftx=" + leftX + " topy=" + topY + " width=" + width + " height=" + height;
        }

        public double getMiddleY() {
        	return this.topY + (height / 2D);
        }
        
        public double getMiddleX() {
        	return this.leftX + (width / 2D);
        	
        }
        
        public double getLeftX() {
			return leftX;
		}

		public double getTopY() {
			return topY;
		}

		public double getWidth() {
			return width;
		}

		public double getHeight() {
			return height;
		}
    }

    /**
     * Adds an int part number to a plain rectangle. createRectangleArrayPart sets it and getPartNo
     * returns it.
     */
    public class RectangleArrayPart extends Rectangle{
    	int part;
    	
		RectangleArrayPart(double leftX, double topY, double rightX, double bottomY, boolean selectable, int part) {
			super(leftX, topY, rightX, bottomY, selectable);
			this.part = part;
		}

		public int getPartNo() {
			return part;
		}
    }
    /**
     * A text.
     */
    public class Text extends GraphicPrimitive{
    	
    	private final String myText;
    	private final double myLeftX;
        private final double myBottomY;
        private final double myRightX;
        private final double myTopY;
        
        private Font myFont;

        /**
         * Of the parameters, the second becomes the top edge and the fourth the bottom edge,
         * whatever their names say. clear(area) relies on this order to compute a non-negative
         * height.
         */
        Text (double leftX, double y, double rightX, double topY, String text, boolean selectable) {
        	super(selectable);
        	
            this.myLeftX = leftX;
            this.myTopY = y;
            this.myRightX = rightX;
            this.myBottomY = topY;
            this.myText = text;
        }

		/**
		 * The font is not set at construction and stays null until this is called.
		 */
		public void setFont(Font font) {
			this.myFont = font;
		}
		
		public Font getFont() {
			return myFont;
		}
		
		public String getText() {
			return myText;
		}
		
		public double getLeftX() {
			return myLeftX;
		}
		
		public double getBottomY() {
			return myBottomY;
		}
    }

    /**     
     * An image icon.
     */
    public class Image extends GraphicPrimitive {
        private final double leftX;
        private final double topY;
        private Icon icon;
        private Icon highlightedIcon;
        /**
         * Each image has its own MouseHoover instance, created with the image and reachable only
         * within this package.
         */
        private MouseHoover mouseHoover = new MouseHoover();

        public Image(double leftX, double topY, Icon icon, Icon highlightedIcon, boolean selectable) {
        	super(selectable);
            this.leftX = leftX;
            this.topY = topY;
            this.icon = icon;
            this.highlightedIcon = highlightedIcon;
        }

    	public double getLeftX() {
			return leftX;
		}

		public double getTopY() {
			return topY;
		}

		public Icon getIcon() {
            return icon;
        }
        
        public Icon getHighlightedIcon() {
            return highlightedIcon;
        }
        
        MouseHoover getMouseHoover() {
        	return mouseHoover;
        }
    }

    /**     
     * A line.
     */
    public class Line extends GraphicPrimitive {
        /**
         * The fields are protected so that subclasses can reach them; the container reads them
         * directly for hit-tests and area clears.
         */
        protected double startX;
        protected double startY;
        protected double finishX;
        protected double finishY;
        
        /**
         * The constructor is protected, so lines from outside are created through createLine,
         * createMultiLine or createDependencyLine. Each of those also registers the line for
         * painting.
         */
        protected Line(double startX, double startY, double finishX, double finishY, boolean selectable) {
        	super(selectable);
            this.startX = startX;
            this.startY = startY;
            this.finishX = finishX;
            this.finishY = finishY;
        }
        
        public double getFinishX() {
			return finishX;
		}
		public double getFinishY() {
			return finishY;
		}
		public double getStartX() {
			return startX;
		}
		public double getStartY() {
			return startY;
		}
		
    }

    /**
     * A multilined "┌┐"  line.
     */
    public class MultiLine extends Line {
    	private List<Line> lines;
        /**
         * The outer start and finish are kept as the chord. Two non-selectable inner segments
         * trace the elbow: first across at startY to finishX, then down at finishX to finishY.
         */
        private MultiLine(double startX, double startY, double finishX, double finishY, boolean selectable) {
			super(startX, startY, finishX, finishY, selectable);
            this.lines = new LinkedList<Line>();
            // ┌
            lines.add(new Line(startX, startY, finishX, startY, false));
            // ┐
            lines.add(new Line(finishX, startY, finishX, finishY, false));
        }
    }

    /**
     * Routes a dependency arrow as a chain of axis-aligned segments whose shape depends on the
     * dependency type and on the relative position of the two ends. The segments are used for
     * hit-testing, and the primitive's own start and finish stay as the chord.
     */
    public class DependencyLine extends Line {
    	private Dependency dependency;
		private List<Line> lines;
		private int rowHeight;
		public List<Line> getLines() {
			return lines;
		}
		/**
		 * The constructor is private, so instances come only from createDependencyLine. Type
		 * values other than 0 to 3 leave the segment list empty.
		 */
		private DependencyLine(Dependency dependency, double startX, double startY, double finishX, double finishY, int rowHeight, boolean selectable) {
			super(startX, startY, finishX, finishY, selectable);
            this.lines = new LinkedList<Line>();
            this.rowHeight = rowHeight;
            this.dependency = dependency;
            // gap between adjacent segments
            int d = 3;
            // Coordinates are cut to int so the offset arithmetic below works on whole pixels.
            int x1 = (int)startX;
            int x2 = (int)finishX;
            int y1 = (int)startY;
            int y2 = (int)finishY;
            // dependency types 2 and 0
            if (dependency.getType() == 2 ||
            	dependency.getType() == 0) {
            	// Type 0 routes rightwards (sign 1) and type 2 leftwards (sign -1). The normal
            	// view is used when the target lies at least 9 px on that side, as the painter
            	// draws it (StyledPainterImpl routes closer targets round).
            	int sign = (dependency.getType() == 0) ? 1 : -1;
            	// normal view
            	if (sign*x2 >= sign*x1 + 9) {
                	// The horizontal run stops d short of x2 on the incoming side, and the
                	// vertical drop starts d below y1, which leaves a visible gap at the corner.
                	lines.add(new Line (x1,y1,x2-sign*d,y1, false));
                	lines.add(new Line (x2,y1+d,x2,y2, false));
            	// reverse view
            	} else {
            		// s picks whether the detour moves down or up, toward y2.
            		int s = (y1 < y2) ? 1 : -1;
                	lines.add(new Line (x1,y1,x1+sign*5,y1, false));
                	// The detour runs in five pieces: a stub, a drop to half a row, a horizontal
                	// back past x2, a drop to y2 and a final stub. For example, type 0, x1 100, y1
                	// 10, x2 90, y2 50 and rowHeight 20 give (100,10)-(105,10), x 108 from 13 to
                	// 17, y 20 from 105 to 85, x 82 from 23 to 47, and (85,50)-(90,50).
                	lines.add(new Line (x1+sign*(5+d),y1+s*d,x1+sign*(5+d),y1+s*(rowHeight/2-d), false));
                	lines.add(new Line (x1+sign*5,y1+s*(rowHeight/2),x2-sign*5,y1+s*(rowHeight/2), false));
                	lines.add(new Line (x2-sign*(5+d),y1+s*(rowHeight/2+d),x2-sign*(5+d),y2-s*d, false));
                	lines.add(new Line (x2-sign*5,y2,x2,y2, false));
            	}
            }    
            // dependency types 3 and 1
            if (dependency.getType() == 3 ||
            	dependency.getType() == 1) {
            	// Type 3 routes rightwards and type 1 leftwards. The same 9 px threshold chooses
            	// between the direct route and the detour.
            	int sign = (dependency.getType() == 3) ? 1 : -1;
            	// normal view
            	if (sign*x2 >= sign*x1 + 9) {
                	lines.add(new Line (x1,y1,x2-sign*d,y1, false));
                	// x2-sign*d+d works out to x2 for type 3 and to x2+6 for type 1.
                	lines.add(new Line (x2-sign*d+d,y1+d,x2-sign*d+d,y2, false));
            	// reverse view
            	} else {
            		// This detour needs no half-row step. It drops beside the start at x1+sign*8
            		// and then runs at y2 all the way to x2.
            		int s = (y1 < y2) ? 1 : -1;
                	lines.add(new Line (x1,y1,x1+sign*5,y1, false));
                	lines.add(new Line (x1+sign*(5+d),y1+s*d,x1+sign*(5+d),y2-s*d, false));
                	lines.add(new Line (x1+sign*5,y2,x2,y2, false));
            	}
            }    
		}
    }
    
    /**
     * A visual object
     */
    public class GraphicPrimitive { 
        private Color myBackgroundColor;
        private Color myForegroundColor;
        private PrimitiveStyle myStyle;
		/**
		 * This field is untyped. paint checks it with instanceof MouseHoover to find the hovered
		 * valid line.
		 */
		private Object myModelObject;
		private boolean selectable;
		
        public boolean isSelectable() {
			return selectable;
		}
		public GraphicPrimitive(boolean selectable) {
			this.selectable = selectable;
		}

        public void setStyle(PrimitiveStyle newValue) {
            myStyle = newValue;
        }

        public PrimitiveStyle getStyle() {
            return myStyle;
        }

        /**
         * Retrieve the myBackgroundColor.
         * 
         * @return the myBackgroundColor as java.awt.Color.
         */
        public Color getBackgroundColor() {
            return myBackgroundColor;
        }

        /**
         * Set the myBackgroundColor.
         * 
         * @param newValue the value to which to set the myBackgroundColor.
         */
        public void setBackgroundColor(Color newValue) {
            myBackgroundColor = newValue;
        }

        /**
         * Retrieve the myForegroundColor.
         * 
         * @return the myForegroundColor as java.awt.Color.
         */
        public Color getForegroundColor() {
            return myForegroundColor;
        }

        /**
         * Set the myForegroundColor.
         *
         * @param newValue the value to which to set the myForegroundColor.
         */
        public void setForegroundColor(Color newValue) {
            myForegroundColor = newValue;
        }

        public Object getModelObject() {
			return myModelObject;
		}
        public void setModelObject(Object modelObject) {
			this.myModelObject = modelObject;
		}
    }
}
