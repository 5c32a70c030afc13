/*
 * Shows a project's risks in a table above a risk detail panel, split vertically, and prints by
 * handing every paging call to the table. createContents must run before createToolBar and
 * setProject, because both use the table, label and detail view it creates. Choosing a single row
 * fills the detail panel. The toolbar toggle and Ctrl-D or Command-D show or hide that panel, and
 * setProject resets the table, its row header and the detail panel for each new project.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JProjectRisksTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRiskDetailView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.ProjectRisksTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.UndoManager;

/**
 * View to show a list of Project Risks
 */
public class JProjectViewRisks extends JProjectView implements CustomPageable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Built in createContentsRisks, as a subclass whose cells are all read-only when
	 * BuildFlags.VIEWER is set.
	 */
	private JProjectRisksTable projectRisksTable;
	
	private JLabel risksLabel;
	
	private JRowHeader rowHeader;
	
	private JSplitPane splitPane;
	
	private JToggleButton infoButton;
	
	/**
	 * Lower half of the split pane; it shows the risk of the single selected row and is emptied on
	 * each project change and selection event.
	 */
	private JRiskDetailView riskView;
	
	/**
	 * One action shared by the toolbar toggle button and the table's key binding, so both switch
	 * the detail panel the same way.
	 */
	private Action detailsAction;
	
	@Override
	public void setProject(Task project, boolean isReadonly, UndoManager undoManager) {
		super.setProject(project, isReadonly, undoManager);
		// Any risk still shown belongs to the previous project, so the detail view is cleared
		// before the new project is loaded.
		riskView.setRisk(null);
		if (this.project != null) {
			User user = SessionManager.getInstance().getUser();
			// Label and table are enabled only outside viewer builds and only when the current
			// user may change project info; the table still receives the project either way.
			risksLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
			projectRisksTable.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
			projectRisksTable.setProject(project, isReadonly, undoManager);
		} else {
			projectRisksTable.clearSelection();
			// With no project, a fresh empty model drops the old project's rows, and the disabled
			// table cannot be edited.
			projectRisksTable.setModel(new ProjectRisksTableModel());
			projectRisksTable.setEnabled(false);
		}
		// Runs in both branches so the row header numbers rows from whichever model the table now
		// holds.
		rowHeader.setTableModel(projectRisksTable.getModel());
	}

	/**
	 * @see JProjectView#updateDetailsAndToolbar()
	 */
	@Override
	protected void updateDetailsAndToolbar() {
	}

	private JPanel createContentsRisks() {
		JPanel contentsPanel = new JPanel();
		contentsPanel.setLayout(new GridBagLayout());
		Insets insets = new Insets(5, 5, 5, 5);
		Insets labelInsets = new Insets(5, 10, 5, 5);
		
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridBagLayout());
		
		// Viewer builds get an anonymous subclass that reports every cell as not editable.
		if (BuildFlags.VIEWER) {
			projectRisksTable = new JProjectRisksTable() {
				private static final long serialVersionUID = 1L;

				@Override public boolean isCellEditable(int row, int column) { return false; } 
			};
		} else {
			projectRisksTable = new JProjectRisksTable();
		}
		projectRisksTable.setProjectView(this);
		projectRisksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		projectRisksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel model = (ListSelectionModel) e.getSource();
				int start = model.getMinSelectionIndex();
				int end = model.getMaxSelectionIndex();
				// Events fired while the selection is still being dragged are ignored; only the
				// final event updates the detail view.
				if (!e.getValueIsAdjusting()) {
					// Clear the risk detail view
					riskView.setRisk(null);
					// Show the risk of a single selected row
					if (start == end && start != -1) {
						// Change risk for not add operation (last rows)
						start = projectRisksTable.convertRowIndexToModel(start);
						// The model's last row never maps to a risk: with 4 model rows, selecting
						// row 2 shows getRiskAt(2), while selecting row 3 leaves the panel empty.
						if (start != projectRisksTable.getModel().getRowCount() - 1) {
							riskView.setRisk(projectRisksTable.getProject().getRiskAt(start));
						}
					}
				}
			}
		});
		JScrollPane scroll = new JScrollPane(projectRisksTable);
		// Matches the viewport to the table so the area below the last row has the table's color.
		scroll.getViewport().setBackground(projectRisksTable.getBackground());	
		// Row headers for  projectRisksTable
		rowHeader = new JRowHeader(projectRisksTable);
		rowHeader.setFixedCellWidth(20);
        scroll.setRowHeaderView(rowHeader);
        // Corner pieces fill the gaps beside the 20-pixel row header at the top and bottom of the
        // scroll pane.
        scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
        scroll.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
		
        // Add objects to panel
		risksLabel = new JLabel(I18nTexts.I18N_RP.getString("project.risks")+":");
		risksLabel.setFont(risksLabel.getFont().deriveFont(Font.BOLD));
		// The label sits in grid row 0 with zero weight; the scroll pane in row 1 has weights 1,1
		// and takes all extra space.
		pnl.add(risksLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, labelInsets, 0, 0));
		pnl.add(scroll, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		// Main panel
		contentsPanel.add(pnl, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,0,0,0), 9, 0));

		return contentsPanel;
	}
	
	private JPanel createContentsRisk() {
		riskView = new JRiskDetailView();
		// The detail view starts empty until a row is selected.
		riskView.setRisk(null);
		return riskView;
	}
	
	@Override
	protected JPanel createContents() {
		JPanel result = new JPanel(new BorderLayout());
		// Set split pane
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsRisks(), createContentsRisk());
		// Gives 60% of any extra height to the risks table and 40% to the detail panel.
		splitPane.setResizeWeight(0.6);
		splitPane.setDividerSize(5);
		splitPane.setBorder(new EmptyBorder(0,0,0,0));
		if (SystemUtilities.isOSMac()) {		
			// Apply bar style to the split pane
			splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
		}
		result.add(splitPane, BorderLayout.CENTER);
		return result;
	}
	
	@Override
	protected void createToolBar() {
		super.createToolBar();
		KeyStroke ks;
		if (SystemUtilities.isOSMac()) {
			// Command-D on macOS and Ctrl-D elsewhere; the tooltip text below states the same
			// keys.
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK);
		} else {
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		}		
		detailsAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (!riskView.isVisible()) {
					riskView.setVisible(true);
					infoButton.setSelected(true);
					// A negative location resets the divider so the top table gets its preferred
					// size, and the 5-pixel bar set in createContents is restored.
					splitPane.setDividerLocation(-1);
					splitPane.setDividerSize(5);                   	
				} else {
					riskView.setVisible(false);
					infoButton.setSelected(false);
					// A zero divider size hides the bar while the detail panel is hidden, so the
					// table fills the pane.
					splitPane.setDividerSize(0);  
				}
			}
		};
        String details = I18nTexts.I18N_ACTIONS.getString("details.tooltip");
        // The tooltip is wrapped in HTML so the Command-key symbol entity can be shown next to the
        // localized text on macOS.
        details = "<html>" + details;
        if (SystemUtilities.isOSMac()) {
        	details = details + " (&#8984;D)";
        } else {
        	details = details + " (Ctrl-D)";
        }
        details = details + "</html>";
		detailsAction.putValue(Action.SHORT_DESCRIPTION, details);
		infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
		infoButton.setSelected(false);
		// setAction takes the icon and tooltip from detailsAction, replacing the icon passed to
		// the constructor.
		infoButton.setAction(detailsAction);
		toolBar.add(infoButton);
		// Register action on the risks table
		projectRisksTable.getActionMap().put("details", detailsAction);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut work while the table or any of its
		// child components, such as a cell editor, has focus.
		projectRisksTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, "details");
	}
	
	/**
	 * @return row header for table
	 */
	public JRowHeader getRowHeader() {
		return rowHeader;
	}
	
	/**
	 * @return the projectRisksTable
	 */
	public JProjectRisksTable getProjectRisksTable() {
		return projectRisksTable;
	}
	
	/**
	 * Syncs the info button with the visibility of the risk detail view.
	 */
	public void updateInfoButtons() {
		// Other code that changes the panel's visibility calls this so the toggle state stays
		// correct.
		infoButton.setSelected(riskView.isVisible());
	}
	
	/**
	 * @see com.raltalin.jpm.print.CustomPageable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// The row header is painted white for printing, then given back the look-and-feel table
		// header color; the table's return value is passed on unchanged.
		rowHeader.setBackground(Color.WHITE);
		int ret = projectRisksTable.print(graphics, pageFormat, pageIndex);
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		return ret;
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getNumberOfPages()
	 */
	public int getNumberOfPages() {
		// Page count, formats, printables and print size all come straight from the risks table,
		// so the split pane and detail panel are never printed.
		return projectRisksTable.getNumberOfPages();
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return projectRisksTable.getPageFormat(pageIndex);
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getPrintable(int)
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return projectRisksTable.getPrintable(pageIndex);
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getHorizontalNumberOfPages()
	 */
	public int getHorizontalNumberOfPages() {
		return projectRisksTable.getHorizontalNumberOfPages();
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getVerticalNumberOfPages()
	 */
	public int getVerticalNumberOfPages() {
		return projectRisksTable.getVerticalNumberOfPages();
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getPrintSize()
	 */
	public Dimension getPrintSize() {
		return projectRisksTable.getPrintSize();
	}

	/**
	 * @return the splitPane
	 */
	public JSplitPane getSplitPane() {
 		// Gives access to the split pane so its divider can be adjusted from outside this view.
 		return splitPane;
	}
}
