/*
 * Builds the guide side panel of the project window: a tree of guide steps over a
 * ProjectTreeModel, previous/next links under it, and a details panel with HTML descriptions and
 * its own pair of links, built by a separate call. Selecting a leaf step switches the project's
 * area view to the matching view, updates which links are shown, and loads the step's short
 * description into the editor pane. More hides the tree and shows the long description, and Back
 * reverses it. A custom selection model refuses group rows passed to setSelectionPath; when a
 * group containing the current step is clicked it clears the selection and remembers the step in
 * selectionPath, which the expansion listener and the links use to restore it. The four link
 * handlers must exist before their labels are built, and the tree before the bottom panel.
 * createDetailPanel must be called before any selection change or setData.
 */
package com.raltalin.jpm.ui.component;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.view.JProjectViewCalendar;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewResources;
import com.raltalin.jpm.ui.core.Data;
import com.raltalin.jpm.ui.core.Node;
import com.raltalin.jpm.ui.core.ProjectTree;
import com.raltalin.jpm.ui.model.ProjectTreeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

/**
 * The guide panel.
 * 
 */
public class JGuide extends JPanel {
	
	/**
	 * The serial.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The tree with the guides.
	 */
	private JXTree tree;
	/**
	 * The current guide data.
	 */
	private Data data;
	/**
	 * The panel with the tree.
	 */
	private JPanel treePanel;
	/**
	 * The splitpane.
	 */
	private JSplitPane splitPane;
	/**
	 * The editor panel displaying the details of the guide.
	 */
	private JEditorPane editorPane;
	/**
	 * The more button to see more information in the details panel.
	 */
	private JButton moreButton;
	/**
	 * The label to go to the next step in the details panel.
	 */
	private JCustomLabel detailsNextLabel;
	/**
	 * The label to go to the previous step in the details panel.
	 */
	private JCustomLabel detailsPreviousLabel;
	/**
	 * The label to go to the next step in the guide panel.
	 */
	private JCustomLabel guideNextLabel;
	/**
	 * The label to go to the previous step in the guide panel.
	 */
	private JCustomLabel guidePreviousLabel;
	/**
	 * The label displaying the title of the guide in the details panel
	 */
	private JLabel detailsTitleLabel;
	/**
	 * The action handler for the previous label in the guide.
	 */
	private MouseListener previousActionHandler;
	/**
	 * The action handler for the next label in the guide.
	 */
	private MouseListener nextActionHandler;
	/**
	 * The action handler for the details next label.
	 */
	private MouseListener detailsNextActionHandler;
	/**
	 * The action handler for the details previous label.
	 */
	private MouseListener detailsPreviousActionHandler;
	/**
	 * The project window.
	 */
	private JProject jproject;
	/**
	 * The currently selected path.
	 */
	private TreePath selectionPath;
	/**
	 * The previous path.
	 */
	private TreePath oldPath;

	
	/**
	 * The constructor.
	 * 
	 * @param parent The parent JProject.
	 */
	public JGuide(JProject parent) {
		
		// Stored before createContents so the listeners wired there can reach the project window,
		// its area view and its guide toggle when they fire.
		jproject = parent;
		setLayout(new BorderLayout());				// Create layout
		setBorder(new LineBorder(Color.GRAY));
		// createContents builds only the tree and the bottom links; the details panel comes from
		// createDetailPanel, which has to run before the tree selection changes because the
		// selection listener writes to editorPane, moreButton, detailsTitleLabel and the details
		// links.
		add(createContents(), BorderLayout.CENTER);
	}
	
	
	/**
	 * Creates the contents for the dialog.
	 * 
	 * @return The panel.
	 */
	private JComponent createContents() {
		
		// Create previous action handler
		previousActionHandler = new MouseAdapter() {
			// Steps the selection one visible row up, expanding a collapsed group above so the
			// step lands on that group's last child instead of on the group row.
			public void mouseClicked(MouseEvent event) {
				if (guidePreviousLabel.isEnabled()) {
					TreePath currentPath = tree.getSelectionPath();
					// With nothing selected, the step remembered in selectionPath is used; its
					// parent is expanded first because the step is hidden while its group is
					// collapsed, and a hidden path has no row.
					if(currentPath==null){
						currentPath=selectionPath;
						tree.expandPath(currentPath.getParentPath());
						tree.setSelectionPath(currentPath);
					}
					// Row indexes count only visible rows, so every expansion above the current
					// step shifts it down and the index must be recomputed.
					int index = tree.getRowForPath(currentPath)-1;
					if (index != -1) {
						TreePath path = tree.getPathForRow(index);
						// Example: step at row 5, collapsed group at row 4 with three children;
						// expanding moves the step to row 8, so the recomputed index 7 is the
						// group's last child.
						if(!((Node)path.getLastPathComponent()).isLeaf()) {
							if (tree.isCollapsed(path)) {
								tree.expandPath(path);
								index = tree.getRowForPath(currentPath)-1;
							}
							else {
								// An expanded group directly above the step must be the step's own
								// parent, since a group's children follow it; row-2 skips that
								// parent to reach the row before it.
								index = tree.getRowForPath(currentPath)-2;
								if (index != -1) {
									path = tree.getPathForRow(index);
									// If the row before the parent is a collapsed group, it is
									// expanded too and row-2 is recomputed, which then lands on
									// that group's last child.
									if(!((Node)path.getLastPathComponent()).isLeaf() && tree.isCollapsed(path)) {
										tree.expandPath(path);
										index = tree.getRowForPath(currentPath)-2;
									}
								}
							}
						}
						// Changing the selection fires the tree selection listener, which switches
						// the view and updates the links.
						tree.setSelectionRow(index);
					}
				}
			}
			
			// The underlined text is rebuilt from originalText rather than from getText, so HTML
			// tags never nest across repeated hovers.
			public void mouseEntered(MouseEvent event){
				if (guidePreviousLabel.isEnabled()) {
					guidePreviousLabel.setText("<html><u>" + guidePreviousLabel.originalText + "</u></html>");
				}
			}
			
			// Runs without an enabled check, so a label never stays underlined after the pointer
			// leaves.
			public void mouseExited(MouseEvent event){
				guidePreviousLabel.setText("<html>" + guidePreviousLabel.originalText + "</html>");
			}
		};
		
		// Create next action handler
		nextActionHandler = new MouseAdapter() {
			// Steps one visible row down; if the next row is a group, it is expanded when
			// collapsed and its first child is selected, e.g. step at row 3, group at row 4,
			// selection goes to row 5.
			public void mouseClicked(MouseEvent event) {
				if (guideNextLabel.isEnabled()) {
					TreePath currentPath = tree.getSelectionPath();
					if(currentPath==null){
						currentPath=selectionPath;
						tree.expandPath(currentPath.getParentPath());
						tree.setSelectionPath(currentPath);
					}
					int index = tree.getRowForPath(currentPath)+1;
					// Only row+1 is bounds-checked, so the last visible row has no next step.
					if (index < tree.getRowCount()) {
						TreePath path = tree.getPathForRow(index);
						if(!((Node)path.getLastPathComponent()).isLeaf()) {
							if (tree.isCollapsed(path)) {
								tree.expandPath(path);
							}
							index = tree.getRowForPath(currentPath)+2;
						}
						tree.setSelectionRow(index);
					}
				}
			}
			
			public void mouseEntered(MouseEvent event){
				if (guideNextLabel.isEnabled()) {
					guideNextLabel.setText("<html><u>" + guideNextLabel.originalText + "</u></html>");
				}
			}
			
			public void mouseExited(MouseEvent event){
				guideNextLabel.setText("<html>" + guideNextLabel.originalText + "</html>");
			}
		};
		
		// Create details next action handler
		detailsNextActionHandler = new MouseAdapter() {
			// Same downward stepping as the guide panel's next link, so both panels move the one
			// tree selection.
			public void mouseClicked(MouseEvent event) {
				if (detailsNextLabel.isEnabled()) {
					TreePath currentPath = tree.getSelectionPath();
					if(currentPath==null){
						currentPath=selectionPath;
						tree.expandPath(currentPath.getParentPath());
						tree.setSelectionPath(currentPath);
					}
					int index = tree.getRowForPath(currentPath)+1;
					if (index < tree.getRowCount()) {
						TreePath path = tree.getPathForRow(index);
						if(!((Node)path.getLastPathComponent()).isLeaf()) {
							if (tree.isCollapsed(path)) {
								tree.expandPath(path);
							}
							index = tree.getRowForPath(currentPath)+2;
						}
						tree.setSelectionRow(index);
					}
				}
			}
			
			public void mouseEntered(MouseEvent event){
				if (detailsNextLabel.isEnabled()) {
					detailsNextLabel.setText("<html><u>" + detailsNextLabel.originalText + "</u></html>");
				}
			}
			
			public void mouseExited(MouseEvent event){
				detailsNextLabel.setText("<html>" + detailsNextLabel.originalText + "</html>");
			}
		};
		
		// Create details previous action handler
		detailsPreviousActionHandler = new MouseAdapter() {
			// Same upward stepping as the guide panel's previous link, including expanding
			// collapsed groups above the step.
			public void mouseClicked(MouseEvent event) {
				if (detailsPreviousLabel.isEnabled()) {
					TreePath currentPath = tree.getSelectionPath();
					if(currentPath==null){
						currentPath=selectionPath;
						tree.expandPath(currentPath.getParentPath());
						tree.setSelectionPath(currentPath);
					}
					int index = tree.getRowForPath(currentPath)-1;
					if (index != -1) {
						TreePath path = tree.getPathForRow(index);
						if(!((Node)path.getLastPathComponent()).isLeaf()) {
							if (tree.isCollapsed(path)) {
								tree.expandPath(path);
								index = tree.getRowForPath(currentPath)-1;
							}
							else {
								index = tree.getRowForPath(currentPath)-2;
								if (index != -1) {
									path = tree.getPathForRow(index);
									if(!((Node)path.getLastPathComponent()).isLeaf() && tree.isCollapsed(path)) {
										tree.expandPath(path);
										index = tree.getRowForPath(currentPath)-2;
									}
								}
							}
						}
						tree.setSelectionRow(index);
					}
				}
			}
			
			public void mouseEntered(MouseEvent event){
				if (detailsPreviousLabel.isEnabled()) {
					detailsPreviousLabel.setText("<html><u>" + detailsPreviousLabel.originalText + "</u></html>");
				}
			}
			
			public void mouseExited(MouseEvent event){
				detailsPreviousLabel.setText("<html>" + detailsPreviousLabel.originalText + "</html>");
			}
		};
		
		// The tree panel gets all extra height (weighty 1) while the bottom links keep their
		// preferred height with a 5-pixel gap below.
		JPanel contents = new JPanel(new GridBagLayout());
		// Must run before createBottomNavigationPanel, which reads the tree's background colour.
		treePanel = createTreePanel();										// Create tree panel
		contents.add(treePanel,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.FIRST_LINE_END,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		// The handlers above are already assigned at this point; addMouseListener silently ignores
		// a null listener, so building a label before its handler would leave it without click or
		// hover behaviour.
		JPanel bottomPanel = createBottomNavigationPanel();					// Create bottom panel
		contents.add(bottomPanel,new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.FIRST_LINE_END,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
		contents.setBackground(bottomPanel.getBackground());
		return contents;
	}
	
    /**
     * Toggles the details.
     */
    private void toggleDetails() {
    	
    	// treePanel visibility is the More/Back state: a visible tree means the short description
    	// is showing, so it is hidden and the long one loaded, and the reverse.
    	boolean isVisible = treePanel.isVisible();		// Is visible
    	treePanel.setVisible(!isVisible);
    	if(!isVisible) {								// First hide, now show
    		if (splitPane != null) {
    			// The divider is reset only when a split pane has been set; the null check keeps
    			// the toggle working without one.
    			splitPane.setDividerLocation(-1);		// Set the divider location back again 
    		}
    		try {
    			editorPane.setContentType("text/html; charset=UTF-8");	// Set UTF-8 encoding
				editorPane.setPage(data.getShortDescription());			// Set the data
			} 
    		catch (IOException e) { LOGGER.logException("Error:", e); }

    	}
    	else {							// First show, now hide
    		
    		// Set the document
    		try {
    			editorPane.setContentType("text/html; charset=UTF-8");	// Set UTF-8 encoding
				editorPane.setPage(data.getLongDescription());			// Set the data
			} 
    		catch (IOException e) { LOGGER.logException("Error:", e); }
    	}
    }

	/**
	 * Creates the details panel.
	 * 
	 * @return The details panel.
	 */
	public JPanel createDetailPanel() {
		
		// Create details panel
		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.setBorder(new LineBorder(Color.GRAY));
		detailsPanel.setFocusable(false);
		
		// Add title, content and more button
		detailsPanel.add(createDetailTitlePanel(), BorderLayout.NORTH);
		// createDetailContentPanel creates editorPane, moreButton and both details links, which
		// setData and the tree selection listener use.
		detailsPanel.add(createDetailContentPanel(), BorderLayout.CENTER);
		// moreButton was already added to the inner content panel; a Swing component has a single
		// parent, so this add moves it to the south edge of the outer details panel.
		detailsPanel.add(moreButton, BorderLayout.SOUTH);
		return detailsPanel;
	}
	
	/**
	 * Creates the details content panel.
	 * 
	 * @return The panel.
	 */
	private JPanel createDetailContentPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setFocusable(false);
		// Starts with an empty HTML document until a step is selected or setData is called; the
		// background matches the details link strip.
		editorPane = new JEditorPane("text/html", "<html></html>");		// Create editorpane
		editorPane.setEditable(false);
		editorPane.setFocusable(false);
		editorPane.setBackground(new Color(255, 252, 233));
		final JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setBorder(new EmptyBorder(new Insets(0,0,0,0)));		// Remove border
		moreButton = new JButton("More");
		moreButton.setFocusable(false);
		moreButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// The tree is toggled first and the caption flipped after, so the caption reads
				// Back while the long description is displayed.
				toggleDetails();
				if ((moreButton.getText()).equals("More"))
					moreButton.setText("Back");
				else
					moreButton.setText("More");
			}
		});
		panel.add(createDetailNavigationPanel(), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(moreButton, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Creates the navigation panel for the details panel.
	 * 
	 * @return The details navigation panel.
	 */
	private JPanel createDetailNavigationPanel() {
		
		Color background = new Color(255, 252, 233);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(background);
		panel.setFocusable(false);
		Insets insets = new Insets(0,0,0,0);
		
		// Create vline panel
		JPanel vlinePanel = new JPanel();
		// A 2x2 panel with only a gray left edge draws a thin vertical separator between the two
		// links.
		vlinePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		Dimension dim = new Dimension(2,2);
		vlinePanel.setMinimumSize(dim);
		vlinePanel.setMaximumSize(dim);
		vlinePanel.setPreferredSize(dim);
		detailsNextLabel = new JCustomLabel(I18nTexts.I18N_RP.getString("guide.goTo.nextStep"));
		detailsNextLabel.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/guide/next.png")));
		detailsNextLabel.setForeground(Color.BLUE);
		detailsNextLabel.setBackground(background);
		detailsNextLabel.addMouseListener(detailsNextActionHandler);
		detailsPreviousLabel = new JCustomLabel(I18nTexts.I18N_RP.getString("guide.goTo.previousStep"));
		detailsPreviousLabel.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/guide/previous.png")));
		detailsPreviousLabel.setForeground(Color.BLUE);
		detailsPreviousLabel.setBackground(background);
		detailsPreviousLabel.addMouseListener(detailsPreviousActionHandler);
		JPanel panel2 = new JPanel();panel2.setBackground(background);
		// The filler in column 0 takes all horizontal weight, pushing previous, separator and next
		// to the right edge; next keeps a 20-pixel right margin.
		panel.add(panel2, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0,	0));
		panel.add(detailsPreviousLabel, new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.FIRST_LINE_END,GridBagConstraints.NONE,new Insets(0,0,0,5),0,0));
		panel.add(vlinePanel, new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.VERTICAL, insets, 0,0));
		panel.add(detailsNextLabel, new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.FIRST_LINE_END,GridBagConstraints.NONE,new Insets(0,5,0,20),0,0));			
		return panel;
	}
	
	/**
	 * Creates the bottom part of the guide panel.
	 * 
	 * @return The bottom panel.
	 */
	private JPanel createBottomNavigationPanel() {
		
		// Reads the tree's background, so createTreePanel must have run already.
		Color background = tree.getBackground();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(background);
		Insets insets = new Insets(0,0,0,0);
		
		// Create next and previous label
		guideNextLabel = new JCustomLabel(I18nTexts.I18N_RP.getString("guide.goTo.nextStep"));
		guideNextLabel.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/guide/next.png")));
		guideNextLabel.setForeground(Color.BLUE);
		guideNextLabel.setBackground(background);
		// Fixing the minimum at the preferred size keeps GridBagLayout from shrinking the next
		// link below its text width when space is short.
		guideNextLabel.setMinimumSize(guideNextLabel.getPreferredSize());
		guideNextLabel.addMouseListener(nextActionHandler);
		guidePreviousLabel = new JCustomLabel(I18nTexts.I18N_RP.getString("guide.goTo.previousStep"));		
		guidePreviousLabel.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/guide/previous.png")));
		guidePreviousLabel.setForeground(Color.BLUE);
		guidePreviousLabel.setBackground(background);
		guidePreviousLabel.addMouseListener(previousActionHandler);
		
		// Create hline panel
		JPanel hlinePanel = new JPanel();
		// A 2-pixel-high panel with only a gray top edge draws the horizontal rule above the
		// links.
		hlinePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		Dimension dim = new Dimension(2,2);
		hlinePanel.setMinimumSize(dim);
		hlinePanel.setMaximumSize(dim);
		hlinePanel.setPreferredSize(dim);
		JPanel panel2 = new JPanel();panel2.setBackground(background);
		dim = new Dimension(6,6);
		panel2.setMinimumSize(dim);
		panel2.setMaximumSize(dim);
		panel2.setPreferredSize(dim);
		JPanel panel3 = new JPanel();panel3.setBackground(background);
		panel3.setMinimumSize(dim);
		panel3.setMaximumSize(dim);
		panel3.setPreferredSize(dim);
		JPanel panel4 = new JPanel();panel4.setBackground(background);
		// Layout: row 0 holds the rule across columns 1 and 2; rows 1 and 2 hold previous above
		// next in column 2; column 1 is a filler with all the horizontal weight, which
		// right-aligns the links; 6-pixel spacers in columns 0 and 3 span all three rows.
		panel.add(hlinePanel, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0,0,3,0), 0,0));
		panel.add(panel4, new GridBagConstraints(1, 1, 1, 2, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0,	0));
		panel.add(guidePreviousLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0,	0));
		panel.add(guideNextLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0,	0));
		panel.add(panel2, new GridBagConstraints(0, 0, 1, 3, 0, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.VERTICAL, insets, 0, 0));
		panel.add(panel3, new GridBagConstraints(3, 0, 1, 3, 0, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.VERTICAL, insets, 0, 0));
		return panel;
	}
	
	/**
	 * Disables the guide navigation buttons.
	 */
	public void disableNavigation() {
		
		// Cleared before clearSelection because the listener's empty-selection branch shows the
		// links only when selectionPath is set, and the handlers fall back to it; the explicit
		// hides below also cover the case where nothing was selected and so no event fires.
		selectionPath = null;
		tree.clearSelection();
		guidePreviousLabel.setVisible(false);
		guideNextLabel.setVisible(false);
		detailsNextLabel.setVisible(false);
		detailsPreviousLabel.setVisible(false);
	}
	
	/**
	 * Creates the tree panel.
	 * 
	 * @return The panel.
	 */
	private JPanel createTreePanel() {
	
		// Create panel
		JPanel panel = new JPanel(new BorderLayout());
		// The current look and feel is saved so Plastic applies only while the JXTree builds its
		// UI delegate and is restored right after; a failure in either switch is logged and
		// construction continues.
		LookAndFeel lnf = UIManager.getLookAndFeel();
		try { 
			UIManager.setLookAndFeel(new PlasticLookAndFeel()); 
		}
		catch (Exception e) { LOGGER.logException("Error:", e); }
		tree = new JXTree();								// Create the tree with the Plastic look and feel
		try { 
			UIManager.setLookAndFeel(lnf); 
		}
		catch (Exception e) { LOGGER.logException("Error:", e); }
		tree.setBackground(Color.WHITE);
		// With the root hidden, the top-level entries are the first visible rows, and expandRow(0)
		// below opens the first of them.
		tree.setRootVisible(false);
		tree.setExpandsSelectedPaths(true);
		tree.putClientProperty("JTree.lineStyle", "None");
		tree.setShowsRootHandles(true);
		DefaultTreeCellRenderer renderer = new CustomTreeCellRenderer();
		renderer.setBackgroundNonSelectionColor(tree.getBackground());
		tree.setCellRenderer(renderer);
		
		// One click toggles a group, and the same click also tries to select it, which
		// MySelectionModel below turns into keeping or remembering the current step.
		tree.setToggleClickCount(1);
		tree.setCollapsedIcon(null);
		tree.setExpandedIcon(null);
		URL url = getClass().getResource("/com/raltalin/jpm/ui/images/treeopen.png");
		tree.setOpenIcon(new ImageIcon(url));
		url = getClass().getResource("/com/raltalin/jpm/ui/images/treeclosed.png");
		tree.setClosedIcon(new ImageIcon(url));
		url = getClass().getResource("/com/raltalin/jpm/ui/images/null.png");
		tree.setLeafIcon(new ImageIcon(url));
		tree.setModel(new ProjectTreeModel(new ProjectTree()));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.expandRow(0);

		/**
		 * Expansion listener.
		 */
		class MyExpansionListener implements TreeExpansionListener {
			public void treeCollapsed(TreeExpansionEvent event) {}
			public void treeExpanded(TreeExpansionEvent event) {
				// Reselects the remembered step once its group is expanded again, but only if
				// there was no selection before the last setSelectionPath call and every ancestor
				// of the step is expanded.
				if (oldPath == null && selectionPath != null && tree.isVisible(selectionPath)) {
					tree.setSelectionPath(selectionPath);
				}
			}
		}
		tree.addTreeExpansionListener(new MyExpansionListener());

		/**
		 * Selection model.
		 */
		class MySelectionModel extends DefaultTreeSelectionModel {
			/**
			 * The serial.
			 */
			private static final long serialVersionUID = 1L;
			public void setSelectionPath(TreePath newSelectionPath) {
				// Recorded on every call, so the expansion listener can tell afterwards whether a
				// selection existed before it.
				oldPath = tree.getSelectionPath();	// The old path
		        // Leaf steps are selected normally; a group path passed here is never selected.
		        if(((Node)newSelectionPath.getLastPathComponent()).isLeaf()) {
		        	super.setSelectionPath(newSelectionPath);
		        }
		        else {
			        // Example: step S under group G is selected and G is clicked, which also
			        // collapses it; oldPath lies under G, so S is remembered in selectionPath and
			        // the selection cleared while S is hidden.
			        if(newSelectionPath.isDescendant(oldPath)) {
			        	selectionPath = oldPath;	// Set selection path
			        	tree.clearSelection();
			        }
			        else {
			        	// Any other group keeps the previous selection; when oldPath is null,
			        	// isDescendant returns false and this clears the selection instead.
			        	super.setSelectionPath(oldPath); 
			        }
		        }
			}
		}
		DefaultTreeSelectionModel selectionModel = new MySelectionModel();
		tree.setSelectionModel(selectionModel);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				TreePath path = event.getNewLeadSelectionPath();
				if (path != null) {
					int index = tree.getRowForPath(path);
					// Previous is shown only above row 1, so rows 0 and 1 get none; next
					// disappears on the last visible row, e.g. index 9 of 10 rows.
					guidePreviousLabel.setVisible(index>1);
					detailsPreviousLabel.setVisible(index>1);
					guideNextLabel.setVisible(index<(tree.getRowCount()-1));
					detailsNextLabel.setVisible(index<(tree.getRowCount()-1));
					jproject.deselectViewButtons();
					// data is shared with toggleDetails, so later More/Back clicks read the
					// descriptions of this step.
					data = ((Node) path.getLastPathComponent()).getData();
					String title = data.getName();
					JAreaView areaView = jproject.getAreaView();
					// Focus is put on the area view before the switch and passed on by
					// transferFocus afterwards.
					areaView.grabFocus();
					// The node name picks the view: PROJECT and the group names change nothing,
					// and human and material resources open the same view, differing only in tab 0
					// or 1.
					if(!title.equals(JAreaView.PROJECT)) {
						if (title.equals(JAreaView.GANTT)) {
							areaView.setActiveView(JAreaView.GANTT);
							JProjectView view = areaView.getActiveViewComponent();
							if(view instanceof JProjectViewGantt) {
								// Copies the Gantt view's critical-path button state into the
								// company so both agree after the switch.
								jproject.getCompany().setShowCriticalPath(((JProjectViewGantt)view).getShowCriticalPathButton().isSelected());
							}
						}
						else if (title.equals(JAreaView.DEFINE_RESOURCES)) {
							// Group entry, no view to activate
						}
						else if (title.equals(JAreaView.HUMAN_RESOURCES)){
							areaView.setActiveView(JAreaView.DEFINE_RESOURCES);
							((JProjectViewResources)areaView.getActiveViewComponent()).setSelectedTab(0);
						}
						else if (title.equals(JAreaView.MATERIAL_RESOURCES)){
							areaView.setActiveView(JAreaView.DEFINE_RESOURCES);
							((JProjectViewResources)areaView.getActiveViewComponent()).setSelectedTab(1);
						}
						else if (title.equals(JAreaView.CLIENTS)) {
							areaView.setActiveView(JAreaView.CLIENTS);
						}
						else if (title.equals(JAreaView.ASSIGN_RESOURCES)) {
							areaView.setActiveView(JAreaView.ASSIGN_RESOURCES);
							JProjectView view = areaView.getActiveViewComponent();
							if(view instanceof JProjectViewGantt) {
								((JProjectViewGantt)view).showInfo();
								((JProjectViewGantt)view).getTaskView().setSelectedIndex(3);
								// The info panel is shown and task view tab 3 selected before the
								// critical-path state is copied.
								jproject.getCompany().setShowCriticalPath(((JProjectViewGantt)view).getShowCriticalPathButton().isSelected());
							}							
						}
						else if (title.equals(JAreaView.LEVEL_RESOURCES)) {
							areaView.setActiveView(JAreaView.LEVEL_RESOURCES);
							JProjectView view = areaView.getActiveViewComponent();
							if(view instanceof JProjectViewGantt) {
								((JProjectViewGantt)view).showLeveling();
							}							
						}
						else if (title.equals(JAreaView.TASK_SHEET)) {
							areaView.setActiveView(JAreaView.TASK_SHEET);
						}
						else if (title.equals(JAreaView.CALENDAR)) {
							areaView.setActiveView(JAreaView.CALENDAR);
							JProjectView view = areaView.getActiveViewComponent();
							// Preselects week table row 1 (the interval 1 to 1) when the active
							// view is a calendar view.
							if(view instanceof JProjectViewCalendar) {
								((JProjectViewCalendar)view).getCalendarView().getWeekTable().setRowSelectionInterval(1, 1);
							}							
						}
						else if (title.equals(JAreaView.PROJECT_INFO)) {
							areaView.setActiveView(JAreaView.PROJECT_INFO);
						}
						else if (title.equals(JAreaView.PROJECT_NOTES)) {
							areaView.setActiveView(JAreaView.PROJECT_NOTES);
						}						
						else if (title.equals(JAreaView.PROJECT_ASSUMPTIONS)) {
							areaView.setActiveView(JAreaView.PROJECT_ASSUMPTIONS);
						}
						else if (title.equals(JAreaView.PROJECT_RISKS)) {
							areaView.setActiveView(JAreaView.PROJECT_RISKS);
						}
						else if (title.equals(JAreaView.PLANNING)) {
							// Group entry, no view to activate
						}
						else if (title.equals(JAreaView.PROJECT_WBS)) {
							areaView.setActiveView(JAreaView.PROJECT_WBS);
						}
						else if (title.equals(JAreaView.CONTROLING)) {
							// Group entry, no view to activate
						}
						else if (title.equals(JAreaView.PROJECT_UPDATE)) {
							areaView.setActiveView(JAreaView.PROJECT_UPDATE);
							JProjectView view = areaView.getActiveViewComponent();
							// Unlike the Gantt entry, this step forces critical-path display on in
							// both the button and the company rather than copying the button.
							if(view instanceof JProjectViewGantt) {
								((JProjectViewGantt)view).getShowCriticalPathButton().setSelected(true);
								jproject.getCompany().setShowCriticalPath(true);
							}
						}
						else if (title.equals(JAreaView.RESOURCE_SHEET)) {
							areaView.setActiveView(JAreaView.RESOURCE_SHEET);
							JProjectView view = areaView.getActiveViewComponent();
							if(view instanceof JProjectViewResourceSheet) {
								((JProjectViewResourceSheet)view).showInfo();
							}							
						}
					}
					areaView.transferFocus();
					// More is offered only when a long description exists, so toggleDetails is not
					// reached for steps without one.
					moreButton.setVisible(data.getLongDescription() != null);
					
					// Set the title and document
					detailsTitleLabel.setText(I18nTexts.I18N_RP.getString("guide") + " - " + title);
		    		try {
		    			editorPane.setContentType("text/html; charset=UTF-8");	// Set UTF-8 encoding
						editorPane.setPage(data.getShortDescription());			// Set the data
					} 
		    		catch (IOException e) { LOGGER.logException("Error:", e); }
					// Moves the caret to the start so the new description shows from its top.
					editorPane.setCaretPosition(0);
				}
				else {
					// Empty selection: the links stay visible only when a step is remembered, so a
					// click can resume from selectionPath.
					guidePreviousLabel.setVisible(selectionPath!=null);
					guideNextLabel.setVisible(selectionPath!=null);
					detailsNextLabel.setVisible(selectionPath!=null);
					detailsPreviousLabel.setVisible(selectionPath!=null);
				}
			}
		});
		
		// Create the contents
		panel.add(createTopNavigationPanel(), BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(tree,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The negative left inset shifts the tree 15 pixels left inside the scroll pane, clipping
		// that strip of its left edge.
		scrollPane.setBorder(new EmptyBorder(new Insets(0,-15,0,0)));
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Creates the top navigation panel.
	 * 
	 * @return The panel.
	 */
	private JPanel createTopNavigationPanel() {
		
		// Create panel
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(0,0,0,0);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		JButton button = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/guide/close.png")));
		button.setMargin(new Insets(0,0,0,0));									// Set margin
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// Closes through the project window's guide toggle; the details title bar uses the
				// area view's toggle instead.
				jproject.toggleGuide();
			}
		});
		JLabel titleLabel = new JLabel(I18nTexts.I18N_RP.getString("guide"));
		titleLabel.setFocusable(false);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));	// Set bold font
		toolBar.add(titleLabel);
		// Glue takes the free width, pushing the close button to the right end.
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(button);
		panel.add(toolBar, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.HORIZONTAL,insets,0,0));
		return panel;
	}
	
	/**
	 * Creates the title panel of the details panel.
	 * 
	 * @return The panel.
	 */
	private JPanel createDetailTitlePanel(){
		
		// Create panel
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setFocusable(false);
		Insets insets = new Insets(0,0,0,0);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setFocusable(false);
		JButton button = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/guide/close.png")));
		button.setMargin(new Insets(0,0,0,0));
		button.setFocusable(false);
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				jproject.getAreaView().toggleGuide();
			}
		});
		// Starts empty; the selection listener fills it with the guide caption and the step's
		// name.
		detailsTitleLabel = new JLabel("");
		detailsTitleLabel.setFocusable(false);
		detailsTitleLabel.setFont(detailsTitleLabel.getFont().deriveFont(Font.BOLD));
		toolBar.add(detailsTitleLabel);
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(button);
		panel.add(toolBar,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.HORIZONTAL,insets,0,0));
		return panel;
	}
	
	/**
	 * Returns the live tree, so selection changes made by callers run through the same selection
	 * listener as clicks.
	 */
	public JTree getTree(){
		return tree;
	}
	
	/**
	 * Sets the data in the guide.
	 * 
	 * @param data The data to set.
	 */
	public void setData(Data data){
		
		this.data = data;
		// Needs createDetailPanel to have run, since moreButton and editorPane are created there;
		// the Back/More caption and tree visibility are left as they are.
		moreButton.setVisible(data.getLongDescription() != null);
		try {
			editorPane.setContentType("text/html; charset=UTF-8");	// Set UTF-8 encoding
			editorPane.setPage(data.getShortDescription());			// The short description
		} 
		catch (IOException e) {
			// Load failures are logged as a warning rather than through logException as in the
			// other methods.
			LOGGER.getLogger().warning("Error setting guide data: (9/10/2009 1:15:05): "+ e.getLocalizedMessage());
		}
		editorPane.setCaretPosition(0);
	}
	
	/**
	 * Returns the label the selection listener fills, so other code can change the details
	 * caption.
	 */
	public JLabel getDetailsTitleLabel(){
		return detailsTitleLabel;
	}

	/**
	 * Custom labels which change their color if they are enabled or disabled.
	 */
	private class JCustomLabel extends JLabel{
		/**
		 * The serial number.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The original text before it was set to html.
		 */
		private String originalText;
		
		/**
		 * The constructor.
		 * 
		 * @param text The text for the label.
		 */
		public JCustomLabel(String text){
			
			// The text is wrapped in HTML so the hover handlers can swap in an underlined version;
			// originalText keeps the bare text for rebuilding it.
			super("<html>" + text + "</html>");
			originalText = text;
		}
		
		public void setEnabled(boolean enabled){
			
			// Enabled links are blue and disabled ones gray; the navigation code toggles their
			// visibility, not their enabled state.
			super.setEnabled(enabled);
			if(enabled)						// Enabled
				setForeground(Color.BLUE);
			else							// Disabled
				setForeground(Color.GRAY);
		}
	}
	
	/**
	 * Custom tree cell renderer.
	 */
	private class CustomTreeCellRenderer extends DefaultTreeCellRenderer {
		/**
		 * The serial number.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The blue color.
		 */
		private final Color blue = new Color(0,0,178);
		
		/**
		 * Returns a component to paint the cell.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			
			// The default renderer picks its colours first; the overrides below then make
			// unselected leaves dark blue and every group row black.
			Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if(leaf) {
				if(sel) {
					// textSelectionColor is a renderer field, so once set to white it stays white
					// for every later selected leaf.
					textSelectionColor = Color.WHITE;
				}
				else {
					comp.setForeground(blue);
				}
			}
			else {
				comp.setForeground(Color.BLACK);
			}
			return comp;
		}
	}
}
