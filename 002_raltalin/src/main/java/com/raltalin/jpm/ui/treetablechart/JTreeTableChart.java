/*
 * Lays out a tree table and a chart area side by side in a split pane and keeps their vertical
 * scrolling in step. Subclasses supply both halves through createTreeTable and createArea. These
 * run inside the constructor, so their overrides must not rely on subclass fields. setProject
 * passes the project to the table first, then points the row header at the table's new model, then
 * hands the project to the area.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.UndoManager;

public abstract class JTreeTableChart extends JPanel {

	/*
	 ********************************************************************************
	 * Implementation
	 *******************************************************************************/
	private static final long serialVersionUID = 1L;

	protected JTreeTable treeTable;
	protected JArea area;

	private JSplitPane splitPane;
	protected JRowHeader rowHeader;
	
	protected Task project;
	
	protected boolean FIRST = true;


	public JTreeTableChart() {
		super();
		setLayout(new BorderLayout());
		add(createComponents(), "Center");
	}
	
	
	public void setProject(Task project, boolean loadSettings, UndoManager undoManager) {
		this.project = project;
		treeTable.setProject(project, loadSettings, undoManager);
		// Runs after treeTable.setProject, because that call replaces the table's model.
		rowHeader.setTableModel(treeTable.getModel());
		area.setProject(project, undoManager);
	}

	public JTreeTable getTreeTable() {
		return treeTable;
	}
	
	public JArea getArea() {
		return area;
	}

	protected abstract JTreeTable createTreeTable();
	protected abstract JArea createArea();

	
	protected JPanel createLeftComponent() {
		JPanel left = new JPanel(new BorderLayout());
		
		JScrollPane treeScrollPane = new JScrollPane(treeTable);
		treeScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		left.add(treeScrollPane, "Center");
		
		treeScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Scrolls the chart by the distance between the table's new scroll value and the
				// chart's current top. Example: with the chart top at 100 and height 400,
				// scrolling the table to 160 gives abs 60, so the 60-pixel strip starting at 500
				// is made visible and the chart top moves to 160. Scrolling up to 40 instead asks
				// for the strip starting at 40.
				Rectangle chartVisibleRectangle = area.getChartArea().getVisibleRect();
				double chartVisibleRectangleY = chartVisibleRectangle.getY();
				double fromVerticalScroll = e.getAdjustable().getValue();
				int abs = (int) Math.abs(fromVerticalScroll - chartVisibleRectangleY);

				int newY;
				if (fromVerticalScroll - chartVisibleRectangleY > 0.0) {
					newY = chartVisibleRectangle.y + chartVisibleRectangle.height;
				} else {
					newY = chartVisibleRectangle.y - abs;
				}
				Rectangle newRectangle = new Rectangle(chartVisibleRectangle.x, newY, chartVisibleRectangle.width, abs);
				area.getChartArea().scrollRectToVisible(newRectangle);
			}
		});
		
		// Fills the space below the last row with the table's own background.
		treeScrollPane.getViewport().setBackground(treeTable.getBackground());
		// Mirror of the listener above: moves the table by the same rule when the chart's scroll
		// bar changes.
		area.getDownScrollPane().getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				Rectangle treeVisibleRectangle = treeTable.getVisibleRect();
				double treeVisibleRectangleY = treeVisibleRectangle.getY();
				double fromVerticalScroll = e.getAdjustable().getValue();
				int abs = (int) Math.abs(fromVerticalScroll - treeVisibleRectangleY);

				int newY;
				if (fromVerticalScroll - treeVisibleRectangleY > 0.0) {
					newY = treeVisibleRectangle.y + treeVisibleRectangle.height;
				} else {
					newY = treeVisibleRectangle.y - abs;
				}
				Rectangle newRectangle = new Rectangle(treeVisibleRectangle.x, newY, treeVisibleRectangle.width, abs);
				treeTable.scrollRectToVisible(newRectangle);
			}
		});
		
		//row header
		rowHeader = new JRowHeader(treeTable);
		treeScrollPane.setRowHeaderView(rowHeader);
		
		//set corner components
		treeScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());
		treeScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new JCorner());
		
		left.setPreferredSize(new Dimension(315, 600));
		
		treeTable.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The chart area revalidates whenever the table is resized, so its layout can
				// follow the table's new size.
				area.getChartArea().revalidate();
			}
		});

		return left;
	}

	protected JPanel createRightComponent() {
		return area;
	}
	
	private JSplitPane createComponents() {
		// Both halves must exist before createLeftComponent runs, because its scroll listeners and
		// row header use treeTable and area.
		treeTable = createTreeTable();
		area = createArea();
		
		JPanel left = createLeftComponent();
		JPanel right = createRightComponent();
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		splitPane.setLeftComponent(left);
		splitPane.setRightComponent(right);
		splitPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

		if (SystemUtilities.isOSMac()) {
			// The Quaqua look-and-feel client property is set only on Mac.
			splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
		}
		splitPane.setOneTouchExpandable(true);
		// The divider starts 330 pixels from the left, slightly wider than the left panel's
		// 315-pixel preferred width.
		splitPane.setDividerLocation(330);

		splitPane.setPreferredSize(new Dimension(800, 500));
		splitPane.setDividerSize(8);
		
		return splitPane;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public JRowHeader getRowHeader() {
		return rowHeader;
	}
}
