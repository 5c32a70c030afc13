/*
 * Shows the details of the step selected in a guide's tree: a toolbar with a title, previous/next
 * links and a close button, above a read-only HTML pane loaded from the selected node's data. The
 * constructor first builds both mouse handlers, then swaps in a selection model that accepts only
 * leaf nodes, then adds a listener that refreshes title, page and link visibility on each
 * selection change, and only then builds the panels. The panels must come last because they attach
 * those handlers to the links. The selection model, the listener and both handlers share
 * selectionPath, which remembers a leaf whose selection was cleared.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.JLink;
import com.raltalin.jpm.ui.core.Data;
import com.raltalin.jpm.ui.core.Node;
import com.raltalin.jpm.ui.images.ImageConstants;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JGuideDetails extends JPanel {

	private static final long serialVersionUID = 1L;

	private Data data;

	private JEditorPane editorPane;

	private JLink detailsNextLabel;

	private JLink detailsPreviousLabel;

	private JLabel detailsTitleLabel;

	private MouseListener detailsNextActionHandler;

	private MouseListener detailsPreviousActionHandler;

	private JAreaView areaView;

	/**
	 * Leaf whose selection the model cleared because an ancestor of it was chosen, so navigation
	 * can restore it. Reset to null by disableNavigation.
	 */
	private TreePath selectionPath;

	/**
	 * Selection as it stood before the latest setSelectionPath call on the custom model.
	 */
	private TreePath oldPath;

	public JGuideDetails(final JGuide guide, final JAreaView areaView) {
		this.areaView = areaView;
		setLayout(new BorderLayout());
		setBorder(null);
		setFocusable(false);

		final JTree tree = guide.getTree();
		// Moves to the next row. If the next row is a branch, it is expanded when collapsed and
		// its first child is chosen. Example: a leaf at row 3 with a collapsed branch at row 4
		// ends with row 5 selected. Past the last row nothing happens.
		detailsNextActionHandler = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (detailsNextLabel.isEnabled()) {
					TreePath selectionPath = tree.getSelectionPath();
					// Nothing is selected after a collapse cleared it, so the remembered leaf is
					// made visible and reselected first. Being a leaf, the custom model accepts
					// it.
					if (selectionPath == null) {
						selectionPath = JGuideDetails.this.selectionPath;
						tree.expandPath(selectionPath.getParentPath());
						tree.setSelectionPath(selectionPath);
					}
					int row = tree.getRowForPath(selectionPath) + 1;
					if (row < tree.getRowCount()) {
						TreePath rowPath = tree.getPathForRow(row);
						if (!((Node) rowPath.getLastPathComponent()).isLeaf()) {
							if (tree.isCollapsed(rowPath)) {
								tree.expandPath(rowPath);
							}
							// Expanding a row below the current one leaves the current row
							// unchanged, so plus two lands on the branch's first child.
							row = tree.getRowForPath(selectionPath) + 2;
						}
						tree.setSelectionRow(row);
					}
				}
			}
		};
		// Moves to the row above. Expanding a branch above the current leaf pushes the leaf down,
		// so its row is read again after each expand. At row 0, row - 1 is -1 and nothing happens.
		detailsPreviousActionHandler = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (detailsPreviousLabel.isEnabled()) {
					TreePath selectionPath = tree.getSelectionPath();
					if (selectionPath == null) {
						selectionPath = JGuideDetails.this.selectionPath;
						tree.expandPath(selectionPath.getParentPath());
						tree.setSelectionPath(selectionPath);
					}
					int row = tree.getRowForPath(selectionPath) - 1;
					if (row != -1) {
						TreePath rowPath = tree.getPathForRow(row);
						if (!((Node) rowPath.getLastPathComponent()).isLeaf()) {
							if (tree.isCollapsed(rowPath)) {
								tree.expandPath(rowPath);
								// Example: a leaf at row 5 and a collapsed branch at row 4 with
								// two children; after expanding, the leaf is at row 7, so row 6,
								// the branch's last child, is chosen.
								row = tree.getRowForPath(selectionPath) - 1;
							} else {
								// The row above is the leaf's own expanded parent, so the step
								// before that parent is taken.
								row = tree.getRowForPath(selectionPath) - 2;
								if (row != -1) {
									rowPath = tree.getPathForRow(row);
									// Example: a leaf at row 5 under a parent at row 4, with a
									// collapsed branch at row 3 holding two children. After
									// expanding, the leaf sits at row 7, so row 5, that branch's
									// last child, is chosen.
									if (!((Node) rowPath.getLastPathComponent()).isLeaf() && tree.isCollapsed(rowPath)) {
										tree.expandPath(rowPath);
										row = tree.getRowForPath(selectionPath) - 2;
									}
								}
							}
						}
						tree.setSelectionRow(row);
					}
				}
			}

		};

		// Leaf paths are selected as given. An ancestor of the current selection, such as a
		// clicked parent, clears the selection and remembers the leaf. Any other branch keeps the
		// old selection.
		TreeSelectionModel selectionModel = new DefaultTreeSelectionModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public void setSelectionPath(TreePath path) {
				oldPath = tree.getSelectionPath();
				if (((Node) path.getLastPathComponent()).isLeaf()) {
					super.setSelectionPath(path);
				} else if (path.isDescendant(oldPath)) {
					selectionPath = oldPath;
					tree.clearSelection();
				} else {
					super.setSelectionPath(oldPath);
				}
			}

		};

		tree.setSelectionModel(selectionModel);
		tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(final TreeSelectionEvent e) {
				// A null lead path means the selection was cleared. The links then stay visible
				// only if a leaf was remembered, so the user can still step from it.
				TreePath selectedPath = e.getNewLeadSelectionPath();
				if (selectedPath != null) {
					int selectedRow = tree.getRowForPath(selectedPath);
					// The previous link hides on rows 0 and 1 and shows from row 2 on. The next
					// link hides only on the last row.
					detailsPreviousLabel.setVisible(selectedRow > 1);
					detailsNextLabel.setVisible(selectedRow < (tree.getRowCount() - 1));
					data = ((Node) selectedPath.getLastPathComponent()).getData();
					String selectedName = data.getName();
					detailsTitleLabel.setText(I18nTexts.I18N_RP.getString("guide") + " - " + selectedName);
					try {
						editorPane.setContentType("text/html; charset=UTF-8");
						// The short description is used as the page location. The caret is reset
						// afterwards so a new page opens scrolled to the top.
						editorPane.setPage(data.getShortDescription());
					} catch (IOException ioe) {
						LOGGER.logException("Error:", ioe);
					}
					editorPane.setCaretPosition(0);
				} else {
					detailsNextLabel.setVisible(selectionPath != null);
					detailsPreviousLabel.setVisible(selectionPath != null);
				}
			}
		});
		add(createDetailTitlePanel(), BorderLayout.NORTH);
		add(createDetailContentPanel(), BorderLayout.CENTER);
	}

	/**
	 * The HTML pane uses a bundled TrueType font, registered with the graphics environment. Its
	 * size is the UI font size minus 2 on Mac, minus 3 on Linux, unchanged elsewhere.
	 */
	private JPanel createDetailContentPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setFocusable(false);
		editorPane = new JEditorPane("text/html", "<html></html>");
		editorPane.setEditable(false);
		editorPane.setFocusable(false);
		editorPane.setMargin(new Insets(5, 5, 5, 5));
		editorPane.setBackground(Color.WHITE);
		// Makes the HTML pane render with the component's font set below rather than its
		// stylesheet default.
		editorPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		JScrollPane scrollPanel = new JScrollPane(editorPane);
		scrollPanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		panel.add(scrollPanel, BorderLayout.CENTER);
		Font font;
		try {
			font = Font.createFont(Font.TRUETYPE_FONT,
					getClass().getResourceAsStream("/com/raltalin/jpm/ui/guide/resources/comic.ttf"));
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
			if(SystemUtilities.isOSMac()) {
				font = font.deriveFont(UIManager.getInstance().getFontSize()-2.0F);
			} else if(SystemUtilities.isOSLinux()) {
				font = font.deriveFont(UIManager.getInstance().getFontSize()-3.0F);
			}else{
				font = font.deriveFont(UIManager.getInstance().getFontSize());
			}
			editorPane.setFont(font);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return panel;
	}

	/**
	 * Column 0 is a filler with horizontal weight 1 that pushes the links right. Column 2 holds a
	 * 1-pixel gray line between previous and next.
	 */
	private JPanel createDetailNavigationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setFocusable(false);
		Insets insets = new Insets(0, 0, 0, 0);
		JPanel separatorPanel1 = new JPanel();
		separatorPanel1.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		Dimension dim1 = new Dimension(2, 2);
		separatorPanel1.setMinimumSize(dim1);
		separatorPanel1.setMaximumSize(dim1);
		separatorPanel1.setPreferredSize(dim1);
		detailsNextLabel = new JLink(I18nTexts.I18N_RP.getString("guide.goTo.nextStep"));
		detailsNextLabel.setIcon(new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("guideNext.png"))));
		detailsNextLabel.setHorizontalTextPosition(JLabel.LEFT);
		detailsNextLabel.addMouseListener(detailsNextActionHandler);
		detailsPreviousLabel = new JLink(I18nTexts.I18N_RP.getString("guide.goTo.previousStep"));
		detailsPreviousLabel.setIcon(new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("guidePrevious.png"))));
		detailsPreviousLabel.addMouseListener(detailsPreviousActionHandler);
		JPanel separatorPanel4 = new JPanel();
		panel.add(separatorPanel4, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(detailsPreviousLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		panel.add(separatorPanel1, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.LINE_END,
				GridBagConstraints.VERTICAL, insets, 0, 0));
		panel.add(detailsNextLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 20), 0, 0));
		// Both links start hidden until the first selection. This also requires the labels to
		// exist before disableNavigation runs.
		disableNavigation();
		return panel;
	}

	/**
	 * Forgets the remembered leaf and hides both links. It needs the panels to be built, because
	 * it dereferences the link labels.
	 */
	public void disableNavigation() {
		selectionPath = null;
		detailsNextLabel.setVisible(false);
		detailsPreviousLabel.setVisible(false);
	}

	/**
	 * The toolbar holds the title, then glue that pushes the navigation links and the close button
	 * to the right edge.
	 */
	private JPanel createDetailTitlePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setFocusable(false);
		Insets insets = new Insets(0, 0, 0, 0);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setFocusable(false);
		JButton closeButton = new JButton(
				new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("guideClose.png"))));
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setFocusable(false);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing only asks the area view to hide the guide; the tree selection is left as
				// is.
				areaView.setGuideVisible(false);
			}
		});
		detailsTitleLabel = new JLabel("");
		detailsTitleLabel.setFocusable(false);
		detailsTitleLabel.setFont(detailsTitleLabel.getFont().deriveFont(Font.BOLD));
		toolBar.add(detailsTitleLabel);
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(createDetailNavigationPanel());
		toolBar.add(closeButton);
		panel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return panel;
	}

	/**
	 * Loads a step directly, without going through the tree. The title is set to the bare name,
	 * without the guide prefix that the selection listener adds, and link visibility is left
	 * unchanged. A page load failure is logged as a warning, and the pane keeps its previous
	 * content.
	 */
	public void setData(Data data) {
		this.data = data;
		detailsTitleLabel.setText(data.getName());
		try {
			editorPane.setContentType("text/html; charset=UTF-8");
			editorPane.setPage(data.getShortDescription());
		} catch (IOException ioe) {
			LOGGER.warning("Error setting guide data: (9/10/2009 1:15:05): " + ioe.getLocalizedMessage());
		}
		editorPane.setCaretPosition(0);
	}

	public JLabel getDetailsTitleLabel() {
		return detailsTitleLabel;
	}
}
