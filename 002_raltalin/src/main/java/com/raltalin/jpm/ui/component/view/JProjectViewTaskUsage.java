/*
 * Shows a project's tasks as a tree table with a time chart on top and a detail pane below, joined
 * by a vertical split pane. The toolbar, popup menu and keyboard shortcuts all drive the shared
 * JTaskChart: expand or collapse rows, move the time scale to a selected task, zoom, switch
 * between cost and work data, and show or hide the details. Selection changes flow back through
 * updateDetailsAndToolbar, which picks the task or resource view for the bottom pane and enables
 * the goto action. Printing is handed straight to the chart. setPopup reads popupMenu and
 * taskSheet, so createContents must run before createToolBar.
 */
package com.raltalin.jpm.ui.component.view;

import com.explodingpixels.macwidgets.LabeledComponentGroup;
import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.UnifiedToolBar;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.action.ExtendedAction;
import com.raltalin.jpm.ui.component.DefaultDropDownButton;
import com.raltalin.jpm.ui.component.HResourceDetailView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.TaskDetailView;
import com.raltalin.jpm.ui.component.ZoomDropDownButton;
import com.raltalin.jpm.ui.treetablechart.JArea;
import com.raltalin.jpm.ui.treetablechart.JTaskChart;
import com.raltalin.jpm.ui.treetablechart.JTaskSheetTreeTable;
import com.raltalin.jpm.ui.treetablechart.time.TaskCostTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TaskWorkTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.util.SystemUtilities;
import com.raltalin.util.macwidgets.ExtendedMacButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JProjectViewTaskUsage extends JProjectView implements CustomPageable{

	/**
	 * Drop-down wrappers around the zoom buttons; the constructor's time-scale listener enables or
	 * disables them.
	 */
	private ZoomDropDownButton zoomInButton, zoomOutButton;

	/**
	 * Toolbar toggle built from detailsAction; its selected state tracks whether the detail views
	 * are shown.
	 */
	private JToggleButton infoButton;

	/**
	 * Popup-menu check item that mirrors infoButton; clicking it clicks infoButton.
	 */
	private JCheckBoxMenuItem infoItem;
	
	private ExtendedAction expandAllAction, collapseAllAction;
	
	/**
	 * Plain actions for the popup menu that expand or collapse only the selected rows.
	 */
	private AbstractAction expandAction, collapseAction;
	
	private ExtendedAction gotoAction, detailsAction;
	
	private JPopupMenu popupMenu;
	
	/**
	 * Bottom pane used when the selection holds tasks only.
	 */
	private TaskDetailView taskView;
	
	/**
	 * Bottom pane used when a single assignment is selected, showing that assignment's resource.
	 */
	private HResourceDetailView resourceView;
	
	private JSplitPane splitPane;
	
	/**
	 * Created in createContentsTaskSheet and used by nearly every other member, so it must exist
	 * before any of them runs.
	 */
	private JTaskChart taskSheet;

	/**
	 * The fields have no initializers, so values assigned during super() are kept. taskSheet and
	 * both zoom buttons must already be set when super() returns, or the next statement fails.
	 */
	public JProjectViewTaskUsage(){
		super();
		
		// Each time-scale change re-enables the zoom buttons from canZoomIn and canZoomOut, so a
		// button greys out at the zoom limit.
		taskSheet.getArea().getTimeScaleManager().addTimeScaleListener(new TimeScaleAdapter(){
			public void timeScaleChanged(TimeScaleEvent e){
				TimeScaleManager timeScaleManager = (TimeScaleManager)e.getSource();
				zoomInButton.setEnabled( timeScaleManager.canZoomIn() );
				zoomOutButton.setEnabled( timeScaleManager.canZoomOut() );
			}
		});
	}

	/**
	 * Wraps the chart in a GridBagLayout cell with weight 1.0 in both directions and BOTH fill, so
	 * it takes all of the panel's space.
	 */
	private JPanel createContentsTaskSheet(){
		JPanel panel = new JPanel();
		panel.setLayout( new GridBagLayout() );
		Insets insets = new Insets(0, 0, 0, 0);

		taskSheet = new JTaskChart();
		// Gives the tree table a link back to this view.
		taskSheet.getTreeTable().setProjectView( this );
		
		taskSheet.getTreeTable().getSelectionModel().addListSelectionListener( new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				// Focus goes to the tree table on every selection event, so the bindings that
				// setPopup registers on it stay reachable.
				taskSheet.getTreeTable().grabFocus();
				// Adjusting events are skipped, so a drag selection updates the toolbar once, when
				// the drag ends, not once per row.
				if( ! e.getValueIsAdjusting() ){
					updateToolbar();
				}
			}
		} );
		
		// The ipadx value of 9 widens the chart's minimum width by that many pixels.
		panel.add( taskSheet, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 9, 0) );
		
		return panel;
	}
	
	@Override
	protected JPanel createContents() {
		JPanel content = new JPanel( new BorderLayout() );
		
		// Built here because setPopup fills this menu later from createToolBar.
		popupMenu = new JPopupMenu();
		
		// In a vertical split the "left" component is the top and the "right" is the bottom: the
		// chart is on top and the task detail view below.
		splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, createContentsTaskSheet(), createContentsTask() );
		// A weight of 0.8 gives the chart 80% of any extra height when the window grows, and the
		// detail view 20%.
		splitPane.setResizeWeight(0.8);
		splitPane.setDividerSize( 5 );
		splitPane.setBorder( new EmptyBorder(0, 0, 0, 0) );
		if( SystemUtilities.isOSMac() ){
			// Mac-only look hint for the split pane's divider.
			splitPane.putClientProperty( "Quaqua.SplitPane.style", "bar" );
		}
		
		content.add( splitPane, BorderLayout.CENTER);
		
		// Start with an empty task list and no resource, so both detail views begin blank.
		taskView.setTasks( new LinkedList<Task>() );
		resourceView.setResource(null);
		
		return content;
	}
	
	/**
	 * Creates both detail views hidden, but returns only taskView. resourceView reaches the split
	 * pane later through setRightComponent in updateDetailsAndToolbar.
	 */
	private JPanel createContentsTask(){
		resourceView = new HResourceDetailView();
		resourceView.setVisible( false );
		
		taskView = new TaskDetailView();
		taskView.setVisible( false );
		
		return taskView;
	}
	
	@Override
	public void setProject(Task project, boolean loadSettings){
		super.setProject(project, loadSettings);
		taskSheet.setProject(project, loadSettings);
		taskSheet.getTreeTable().expandAll();
	}
	
	protected void createToolBar(){
		super.createToolBar();
		
		// create popup action first
		setPopup();
		
		infoButton = JApplication.createToolbarToggleButton( detailsAction );
		infoButton.setSelected( false );

		ExtendedAction zoomInAction = new ExtendedAction( I18nTexts.I18N_ACTIONS.getString("zoomIn") ){
			public void actionPerformed(ActionEvent e){
				taskSheet.getArea().getTimeScaleManager().zoomIn();
			}
		};
		zoomInAction.putValue( "LargeIcon", new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/zoom_in32.png" )));
		zoomInAction.putValue( ExtendedAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/zoom_in.png" )));
		JButton zoomInB = JApplication.createToolbarButton( zoomInAction );
		// The drop-down wrapper is given the same time-scale manager that the zoom action calls.
		zoomInButton = new ZoomDropDownButton( zoomInB, taskSheet.getArea().getTimeScaleManager() );
		zoomInB.setToolTipText( I18nTexts.I18N_ACTIONS.getString("zoomIn") + " (Ctrl + mouse wheel up)" );
		
		ExtendedAction zoomOutAction = new ExtendedAction( I18nTexts.I18N_ACTIONS.getString("zoomOut") ){
			public void actionPerformed(ActionEvent e){
				taskSheet.getArea().getTimeScaleManager().zoomOut();
			}
		};
		zoomOutAction.putValue( "LargeIcon", new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/zoom_out32.png" )));
		zoomOutAction.putValue( ExtendedAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/zoom_out.png" )));
		JButton zoomOutB = JApplication.createToolbarButton( zoomOutAction );
		zoomOutButton = new ZoomDropDownButton( zoomOutB, taskSheet.getArea().getTimeScaleManager() );
		zoomOutB.setToolTipText( I18nTexts.I18N_ACTIONS.getString("zoomOut") + " (Ctrl + mouse wheel down)" );
		
		ButtonGroup viewGroup = new ButtonGroup();
		// Cost starts selected. The ButtonGroup below keeps cost and work mutually exclusive.
		JToggleButton costToggleButton = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("cost"),  true );
		// The drop-down arrow opens the chart's cost popup.
		DefaultDropDownButton costButton = new DefaultDropDownButton( costToggleButton, taskSheet.getResourceDataType().getCostPopup() );
		costToggleButton.setToolTipText( I18nTexts.I18N_ACTIONS.getString("cost.tooltip") );
		costToggleButton.setMnemonic( KeyEvent.VK_C );
		// Switching to cost shows the work-type panel and installs a cost tree-table manager on
		// the chart area. updateDataHeight is then called, which the chart data needs after the
		// manager changes.
		costToggleButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JArea area = taskSheet.getArea();
				
				taskSheet.getWorkTypePanel().setVisible(true);
				area.setTreeTableManager( new TaskCostTreeTableManager( (JTaskSheetTreeTable)area.getTreetable(), area.getTimeScaleManager() ) );
				taskSheet.getResourceSheetData().updateDataHeight();
			}
		});
		// Segment positions chain the two drop-downs into one segmented control: work (first),
		// work arrow (middle), cost (middle), cost arrow (last).
		costToggleButton.putClientProperty( "JButton.buttonType", "segmentedTextured" );
		costToggleButton.putClientProperty( "JButton.segmentPosition", "middle" );
		
		costButton.getArrowButton().putClientProperty( "JButton.buttonType", "segmentedTextured" );
		costButton.getArrowButton().setFocusable( false );
		costButton.getArrowButton().putClientProperty( "JButton.segmentPosition", "last" );
		costToggleButton.setFocusable( false );
		
		JToggleButton workToggleButton = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("work"),  false );
		DefaultDropDownButton workButton = new DefaultDropDownButton( workToggleButton, taskSheet.getResourceDataType().getWorkPopup() );
		workToggleButton.setToolTipText( I18nTexts.I18N_ACTIONS.getString("work.tooltip") );
		workToggleButton.setMnemonic( KeyEvent.VK_W );
		// Same steps as the cost listener, but it installs a work tree-table manager, so the grid
		// shows work values instead of cost.
		workToggleButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JArea area = taskSheet.getArea();
				
				taskSheet.getWorkTypePanel().setVisible(true);
				area.setTreeTableManager( new TaskWorkTreeTableManager( (JTaskSheetTreeTable)area.getTreetable(), area.getTimeScaleManager() ) );
				taskSheet.getResourceSheetData().updateDataHeight();
			}
		});
		workToggleButton.putClientProperty( "JButton.buttonType", "segmentedTextured" );
		workToggleButton.putClientProperty( "JButton.segmentPosition", "first" );
		
		workButton.getArrowButton().putClientProperty( "JButton.buttonType", "segmentedTextured" );
		workButton.getArrowButton().setFocusable( false );
		workButton.getArrowButton().putClientProperty( "JButton.segmentPosition", "middle" );
		workToggleButton.setFocusable( false );
		
		viewGroup.add( costToggleButton );
		viewGroup.add( workToggleButton );
		
		// Goto starts disabled; updateDetailsAndToolbar enables it once a fitting single row is
		// selected.
		gotoAction.setEnabled( false );
		
		// Outside Mac a plain non-floating Swing toolbar is built. On Mac a unified toolbar is
		// built with the view buttons grouped under a "View" label.
		if( ! SystemUtilities.isOSMac() ){
			JToolBar t = new JToolBar();
			t.setFloatable( false );
			t.setFocusable( false );
			t.setRollover( true );
			t.add( JApplication.createToolbarButton( expandAllAction ) );
			t.add( JApplication.createToolbarButton( collapseAllAction ) );
			t.add( JApplication.createToolbarButton( gotoAction ) );
			workButton.addToToolBar( t );
			costButton.addToToolBar( t );

			zoomInButton.addToToolBar(t);
			zoomOutButton.addToToolBar( t );
			t.add( infoButton );
			
			// toolBar is the inherited field that holds the finished toolbar component.
			toolBar = t;
		}
		else{
			UnifiedToolBar t = new UnifiedToolBar();
			t.addComponentToLeft( MacButtonFactory.makeUnifiedToolBarButton( JApplication.createToolbarButton( expandAllAction ) ));
			t.addComponentToLeft( MacButtonFactory.makeUnifiedToolBarButton( JApplication.createToolbarButton( collapseAllAction ) ));
			t.addComponentToLeft( MacButtonFactory.makeUnifiedToolBarButton( JApplication.createToolbarButton( gotoAction ) ));

			LabeledComponentGroup viewButtons = new LabeledComponentGroup( "View", workButton.getMainButton(), workButton.getArrowButton(), costButton.getMainButton(), costButton.getArrowButton() );
			
			zoomInButton.addToUnifiedToolBar(t);
			zoomOutButton.addToUnifiedToolBar( t );
			t.addComponentToLeft( ExtendedMacButtonFactory.makeUnifiedToolBarToggleButton(infoButton) );
			t.addComponentToLeft( viewButtons.getComponent() );
			
			t.disableBackgroundPainter();
			toolBar = t.getComponent();
		}
	}

	/**
	 * Opens the detail pane and selects infoButton, but leaves infoItem as it is;
	 * updateInfoButtons brings both back in line with taskView.
	 */
	public void showInfo(){
		taskView.setVisible( true );
		resourceView.setVisible( true );
		// Passes -1 so the divider is placed again for the now-visible detail view, rather than
		// reusing a position set while it was hidden.
		splitPane.setDividerLocation(-1);
		infoButton.setSelected( true );
	}
	
	/**
	 * Creates the shortcut strokes, the actions, their key bindings, the context menu items and
	 * the mouse listener that opens the menu. It reads taskSheet and popupMenu, so createContents
	 * must have run first.
	 */
	private void setPopup(){
		KeyStroke expandAllTaskStroke, collapseAllTaskStroke, gotoTaskStroke, detailsTaskStroke;
		
		// Mac uses the Command (meta) modifier and other systems use Ctrl. VK_ADD and VK_SUBTRACT
		// are the numeric keypad plus and minus keys.
		if (SystemUtilities.isOSMac()) {
			expandAllTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ADD, KeyEvent.META_DOWN_MASK );
			collapseAllTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_SUBTRACT, KeyEvent.META_DOWN_MASK );
			gotoTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_G, KeyEvent.META_DOWN_MASK );	
			detailsTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_D, KeyEvent.META_DOWN_MASK );
		}
		else{
			expandAllTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK );
			collapseAllTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK );
			gotoTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK );
			detailsTaskStroke = KeyStroke.getKeyStroke( KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK );	
		}

		expandAllAction = new ExtendedAction( I18nTexts.I18N_ACTIONS.getString("expand")){
			public void actionPerformed(ActionEvent e){
				// Selection is cleared before expanding all rows, so no stale row selection
				// carries into the reshaped tree.
				taskSheet.getTreeTable().clearSelection();
				taskSheet.getTreeTable().expandAll();
			}
		};
		expandAllAction.putValue( "LargeIcon", new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/expand32.png" )));
		expandAllAction.putValue( ExtendedAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/expand.png" )));
		String tooltip;
		if (SystemUtilities.isOSMac() ){
			tooltip =  I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Cmmd-+)";	
		}
		else{
			tooltip =  I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Ctrl-+)";
		}
		expandAllAction.putValue( AbstractAction.SHORT_DESCRIPTION, tooltip );
		expandAllAction.putValue( ExtendedAction.ACCELERATOR_KEY, expandAllTaskStroke);
		
		collapseAllAction = new ExtendedAction( I18nTexts.I18N_ACTIONS.getString("collapse") ){ 
			public void actionPerformed(ActionEvent e){
				taskSheet.getTreeTable().clearSelection();
				taskSheet.getTreeTable().collapseAll();
			}
		};
		collapseAllAction.putValue( "LargeIcon", new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/collapse32.png" )));
		collapseAllAction.putValue( ExtendedAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/collapse.png" )));
		if (SystemUtilities.isOSMac() ){
			tooltip =  I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Cmmd--)";
		}
		else{
			tooltip =  I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Ctrl--)";	
		}
		collapseAllAction.putValue( ExtendedAction.SHORT_DESCRIPTION,  tooltip );
		collapseAllAction.putValue( ExtendedAction.ACCELERATOR_KEY, collapseAllTaskStroke);
		
		// Expands only the selected rows.
		expandAction = new AbstractAction( I18nTexts.I18N_ACTIONS.getString("expand"), new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/empty.png" )) ){
			public void actionPerformed(ActionEvent e){
				TreeSelectionModel treeSelectionModel = taskSheet.getTreeTable().getTreeSelectionModel();
				if( ! treeSelectionModel.isSelectionEmpty() ){
					// Rows are sorted and handled from highest to lowest, because expanding a row
					// inserts children below it. For example, with rows 2 and 5 selected and row 2
					// having three children, expanding 2 first would push the old row 5 to 8.
					// Going bottom-up leaves each remaining index unchanged.
					int[] selectedRows = treeSelectionModel.getSelectionRows();
					Arrays.sort( selectedRows );
					for( int i = selectedRows.length - 1; i >= 0; i-- ){
						taskSheet.getTreeTable().expandRow(selectedRows[i]);
					}
				}
			}
		};
		expandAction.putValue( AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("expand") );
		
		// Same bottom-up order as expandAction; collapsing a row removes the rows below it, which
		// would shift higher indices.
		collapseAction = new AbstractAction( I18nTexts.I18N_ACTIONS.getString("collapse"), new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/empty.png" )) ){
			public void actionPerformed(ActionEvent e){
				TreeSelectionModel treeSelectionModel = taskSheet.getTreeTable().getTreeSelectionModel();
				if( ! treeSelectionModel.isSelectionEmpty() ){
					int[] selectedRows = treeSelectionModel.getSelectionRows();
					Arrays.sort( selectedRows );
					for( int i = selectedRows.length - 1; i >= 0; i-- ){
						taskSheet.getTreeTable().collapseRow(selectedRows[i]);
					}
				}
			}
		};
		collapseAction.putValue( AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("collapse") );
		
		gotoAction = new GotoAction(I18nTexts.I18N_ACTIONS.getString("goTo") );
		if (SystemUtilities.isOSMac() ){
			tooltip =  I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (Cmmd-G)";	
		}
		else{
			tooltip =  I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (Ctrl-G)";
		}
		gotoAction.putValue( ExtendedAction.SHORT_DESCRIPTION, tooltip );
		gotoAction.putValue( ExtendedAction.ACCELERATOR_KEY, gotoTaskStroke);
		
		// Toggles the detail pane and sets infoButton and infoItem to match. Hiding also shrinks
		// the divider to 0 so no bar is left over an empty pane; showing puts it back to 5 and
		// places it again.
		detailsAction = new ExtendedAction( I18nTexts.I18N_ACTIONS.getString("details") ){
			public void actionPerformed(ActionEvent e){
				if( ! taskView.isVisible() ){
					taskView.setVisible( true );
					resourceView.setVisible( true );
					infoButton.setSelected( true );
					infoItem.setSelected( true );
					splitPane.setDividerLocation(-1);
					splitPane.setDividerSize( 5 );
				}
				else{
					taskView.setVisible( false );
					resourceView.setVisible( false );
					infoButton.setSelected( false );
					infoItem.setSelected( false );
					splitPane.setDividerSize( 0 );
				}
			}
		};
		detailsAction.putValue( "LargeIcon", new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/info32.png" )));
		detailsAction.putValue( ExtendedAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/info.png" )));
		if (SystemUtilities.isOSMac() ){
			tooltip =  I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Cmmd-D)";	
		}
		else{
			tooltip =  I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
		}
		detailsAction.putValue( ExtendedAction.SHORT_DESCRIPTION, tooltip );
		detailsAction.putValue( ExtendedAction.ACCELERATOR_KEY, detailsTaskStroke);
		
		// Bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcuts fire while the tree
		// table or any component inside it has focus.
		ActionMap actionMap = taskSheet.getTreeTable().getActionMap();
		actionMap.put( "expandAll", expandAllAction);
		actionMap.put( "collapseAll", collapseAllAction );
		actionMap.put( "goto", gotoAction );
		actionMap.put( "details", detailsAction );
		
		InputMap inputMap = taskSheet.getTreeTable().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		inputMap.put( expandAllTaskStroke, "expandAll");
		inputMap.put( collapseAllTaskStroke, "collapseAll" );
		inputMap.put( gotoTaskStroke, "goto" );
		inputMap.put( detailsTaskStroke, "details" );
		
		JMenuItem menuItem = new JMenuItem( expandAction );
		popupMenu.add( menuItem );
		
		menuItem = new JMenuItem( collapseAction );
		popupMenu.add( menuItem );

		menuItem = new JMenuItem( gotoAction );
		// The menu item keeps gotoAction's behaviour but shows the "focus on" label instead of the
		// action's name.
		menuItem.setText( I18nTexts.I18N_ACTIONS.getString("task.focusOn") );
		popupMenu.add( menuItem );
		
		popupMenu.addSeparator();
		
		infoItem = new JCheckBoxMenuItem( I18nTexts.I18N_ACTIONS.getString("details.task"), new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/info.png" )));
		infoItem.setToolTipText( I18nTexts.I18N_ACTIONS.getString("details.tooltip") );
		infoItem.setAccelerator( detailsTaskStroke );
		infoItem.setSelected( false );
		// Forwards to the toolbar toggle, which was created from detailsAction, so the menu and
		// the button share one toggle path.
		infoItem.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				infoButton.doClick();
			}
		});
		popupMenu.add( infoItem );
		
		taskSheet.getTreeTable().addMouseListener( new MouseAdapter(){
			// The popup trigger is checked on both press and release, because Swing reports
			// isPopupTrigger on different events on different platforms.
			public void mousePressed(MouseEvent e){
				showPopup(e);
			}
			public void mouseReleased(MouseEvent e){
				showPopup(e);
			}
			private void showPopup(MouseEvent e){
				if (e.isPopupTrigger()) {
					// A right-click on an already selected row keeps a multi-row selection.
					// Otherwise only the clicked row becomes selected. With no row under the
					// pointer, path is null and no selected path equals it.
					TreePath path = taskSheet.getTreeTable().getPathForLocation( e.getX(), e.getY() );
					TreePath[] selectedPaths = taskSheet.getTreeTable().getTreeSelectionModel().getSelectionPaths();
					
					boolean keepSelection = false;
					if( selectedPaths != null ){
						for( int i = 0; i < selectedPaths.length; i++ ){
							TreePath selectedPath = selectedPaths[i]; 
							if( selectedPath.equals( path ) ){
								keepSelection = true;
							}
						}
					}

					if( ! keepSelection ){
						taskSheet.getTreeTable().getTreeSelectionModel().setSelectionPath( path );
					}
					
					popupMenu.show( e.getComponent(), e.getX(), e.getY() );
				}
			}
		});
	}

	/**
	 * Rebuilds the bottom pane and goto state from the current rows. With tasks only, including an
	 * empty selection, the task view shows them. With any non-task node, the task view is emptied,
	 * and a single selected assignment brings in the resource view.
	 */
	protected void updateDetailsAndToolbar(){
		resourceView.setResource(null);
		// The divider location is saved here and restored at the end, so swapping the bottom
		// component does not move the divider.
		int oldDividerLocation = splitPane.getDividerLocation();
				
		int[] selectedRows = taskSheet.getTreeTable().getSelectedRows();
		int selectedRowCount = taskSheet.getTreeTable().getSelectedRowCount();
		
		List<Task> tasks = new LinkedList<Task>();
		boolean onlyTasks = true;
		for( int i = 0; i < selectedRowCount; i++ ){
			int index = selectedRows[i];
			Object node = taskSheet.getTreeTable().getPathForRow( index ).getLastPathComponent();
			if ( node instanceof Task) {
				tasks.add( (Task)node );
			}
			else{
				onlyTasks = false;
			}
		}
		
		if( onlyTasks ){
			taskView.setTasks( tasks );
			// Goto needs exactly one task for which isEmpty() is false. An empty selection gives
			// an empty list, so goto is disabled.
			gotoAction.setEnabled( tasks.size() == 1 && ! tasks.get(0).isEmpty() );
			// setRightComponent replaces the bottom component, because the split is vertical.
			splitPane.setRightComponent( taskView );
		}
		else{
			taskView.setTasks( new LinkedList<Task>() );
				
			// Single-row case: at this point the one selected node is not a Task, since onlyTasks
			// is false.
			if( selectedRowCount == 1 ){
				Object o = taskSheet.getTreeTable().getPathForRow( taskSheet.getTreeTable().getSelectedRow() ).getLastPathComponent();
				if ( o instanceof Task) {
					Task task = (Task) o;
					if ( ! task.isEmpty() ){
						gotoAction.setEnabled(true);
					}
					else{
						gotoAction.setEnabled( false );
					}
				}
				else if ( o instanceof Assignment) {
					Assignment a = (Assignment)o;

					// The resource view shows the assignment's resource and takes the bottom pane.
					// Goto is enabled because GotoAction can reach the assignment's task start
					// date.
					resourceView.setResource( a.getResource() );
					splitPane.setRightComponent( resourceView );
					
					gotoAction.setEnabled( true );
				}
				else{
					gotoAction.setEnabled(false);
				}
			}
			else{
				// With several rows and at least one non-task, goto is disabled, since it acts on
				// exactly one row.
				gotoAction.setEnabled(false);
			}
		}
		
		splitPane.setDividerLocation( oldDividerLocation );	
	}
	
	/**
	 * All CustomPageable and Printable methods hand off to the chart, so the printed pages match
	 * the chart's own paging.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	throws PrinterException {
		return taskSheet.print(graphics, pageFormat, pageIndex);
	}

	public int getNumberOfPages(){
		return taskSheet.getNumberOfPages();
	}
	
	public PageFormat getPageFormat(int pageIndex)
	throws IndexOutOfBoundsException {
		return taskSheet.getPageFormat(pageIndex);
	}
	
	public Printable getPrintable(int pageIndex)
	throws IndexOutOfBoundsException {
		return taskSheet.getPrintable(pageIndex);
	}
	
	public int getHorizontalNumberOfPages(){
		return taskSheet.getHorizontalNumberOfPages();
	}
	
	public int getVerticalNumberOfPages(){
		return taskSheet.getVerticalNumberOfPages();
	}
	
	public Dimension getPrintSize(){
		return taskSheet.getPrintSize();
	}
	
	public JTaskChart getTaskSheet(){
		return taskSheet;
	}

	/**
	 * Inner action that scrolls the time scale to a start date; it reads the enclosing view's
	 * taskSheet.
	 */
	class GotoAction extends ExtendedAction{
		public GotoAction(String name){
			super(name);
			putValue( "LargeIcon", new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/go_to32.png" )));
			putValue( ExtendedAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/go_to.png" )));
		}
		/**
		 * Acts only when exactly one row is selected. An assignment row uses its task's start
		 * date, and any other row is cast to Task.
		 */
		public void actionPerformed(ActionEvent e){
			if( taskSheet.getTreeTable().getSelectedRowCount() == 1 ){
				int row = taskSheet.getTreeTable().getSelectedRow();
				Object node = taskSheet.getTreeTable().getPathForRow(row).getLastPathComponent();
				TimeScaleManager timeScaleManager = taskSheet.getArea().getTimeScaleManager();
				if( node instanceof Assignment ){
					timeScaleManager.focusOnDate( ((Assignment)node).getTask().getStartDate() );
				}
				else{
					timeScaleManager.focusOnDate( ((Task)node).getStartDate() );
				}
			}
		}
		/**
		 * Moves the time scale to a given task's start date without looking at the selection.
		 */
		public void gotoTask(Task task){
			taskSheet.getArea().getTimeScaleManager().focusOnDate( task.getStartDate() );
		}
	}

	public JToggleButton getInfoButton() {
		return infoButton;
	}

	public TaskDetailView getTaskView() {
		return taskView;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * Sets both toggles from taskView's visibility, for example after showInfo or when other code
	 * changes the pane.
	 */
	public void updateInfoButtons(){
		infoButton.setSelected( taskView.isVisible() );
		infoItem.setSelected( taskView.isVisible() );	
	}
}
