package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.cloud.DropboxManager;
import com.raltalin.jpm.cloud.GDriveManager;
import com.raltalin.jpm.cloud.SkyDriveManager;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * JMenuBar derived class to customize the program menu
 * The menu is fixed and cannot be changed or customized
 */
public class JCustomMenuBar extends JMenuBar  {
    
    /** Serial identifier for persistance */
    private static final long serialVersionUID = 1L;

	// Menu entries
    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu settingsMenu;
    private JMenu viewMenu;
    private JMenu baselineMenu;
    private JMenu reportsMenu;
    private JMenu projectMenu;
    private JMenu serverMenu;
    private MRUList mruList;
    private JMenu helpMenu;

    // To control the toolbar visibility
    private JMenuItem mainToolbarItem;
    private JMenuItem projectToolbarItem;
    private JMenuItem mailToolbarItem;
    private JMenuItem viewToolbarItem;
    private JMenuItem buttonToolbarItem;
    
    // To dynamically hide Archive/Restore for EPS
    private JMenuItem archiveItem;
    private JMenuItem restoreItem;
    private JMenuItem openDropboxItem, openGDriveItem, openSkyDriveItem;
    private JMenuItem saveDropboxItem, saveGDriveItem, saveSkyDriveItem;
    
    /**
     * Constructor
     */
    public JCustomMenuBar() {
        
        // Create the menu structure and initialize
        initFileMenu();
        initEditMenu();
        initSettingsMenu();
        initBaselineMenu();
        initReportsMenu();
        initViewMenu();
        initProjectMenu();
        initServerMenu();
        initHelpMenu();
        
        // Add main menu items
        add(fileMenu);
        
        // Viewer builds drop the whole edit menu; it is still built, so its undo and redo actions
        // are disabled all the same.
        if(!BuildFlags.VIEWER)
            add(editMenu);
        
        add(viewMenu);
        
        add(settingsMenu);
        
        // The project menu is built in every build but attached only when it is an editing,
        // multi-project build; otherwise archiveItem and restoreItem stay null.
        if(!BuildFlags.VIEWER && BuildFlags.MULTIPROJECT)
            add(projectMenu);
        
        add(reportsMenu);
        add(baselineMenu);
        
        add(helpMenu);
    }
    
    /**
     * Initialize the server menu
     */
    private void initServerMenu()
    {
    	ActionManager actionManager = ActionManager.getActionManager();
        
        // Create menu entry
        serverMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("server"));
        
        // This submenu is built from the same shared actions as the file menu's open submenu, so
        // enabling an action affects both entries; serverMenu itself is never added to the bar.
        JMenu fileOpenMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("server.load"));
        fileOpenMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_CONNECT)));
        fileOpenMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_VERSION)));
        
        serverMenu.add(fileOpenMenu);
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_SAVE)));
        
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_DISCONNECT)));
        
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_SETTINGS)));
        
        //ensure the disconnect and save menus are greyed out
        actionManager.getAction(ActionID.SERVER_DISCONNECT).setEnabled(false);
        actionManager.getAction(ActionID.SERVER_SAVE).setEnabled(false);
    }

    /**
     * Initialize the file menu
     */
    private void initFileMenu() {
        
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        // Create menu entry
        fileMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("file"));
        fileMenu.setMnemonic('F');
        
        if(!BuildFlags.VIEWER)
            fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_NEW)));
        
        // Only server-capable builds get an open submenu offering local and server opening; other
        // builds get a flat open entry.
        if(BuildFlags.SERVER_CONNECT_CAPABLE) {
        	// Create 'open' sub menu for local/remote opening
            JMenu fileOpenMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("file.open"));
            // Gives the submenu an icon slot so its label lines up with the icon-bearing items
            // beside it.
            fileOpenMenu.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png")));
            fileOpenMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_OPEN)));
            fileOpenMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_CONNECT)));
            fileOpenMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_VERSION)));
            
            fileMenu.add(fileOpenMenu);
            
        } else {
        	fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_OPEN)));
        }
        
        // cloud storages, shown by updateStorage
        openDropboxItem = fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_OPEN_DROPBOX)));
        openGDriveItem = fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_OPEN_GDRIVE)));
        openSkyDriveItem = fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_OPEN_SKYDRIVE)));
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_CLOSE)));
        
        //Ensure the close menu is greyed
        actionManager.getAction(ActionID.FILE_CLOSE).setEnabled(false);
        
        fileMenu.add(new JSeparator());
        
        if(!BuildFlags.VIEWER)
            fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE)));
        
        //ensure the save menu is greyed out
        actionManager.getAction(ActionID.FILE_SAVE).setEnabled(false);
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE_AS)));
        
        //ensure the save as menu item is greyed out
        actionManager.getAction(ActionID.FILE_SAVE_AS).setEnabled(false);
        
        saveDropboxItem = fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE_DROPBOX)));
        saveGDriveItem = fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE_GDRIVE)));
        saveSkyDriveItem = fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE_SKYDRIVE)));
        actionManager.getAction(ActionID.FILE_SAVE_DROPBOX).setEnabled(false);
        actionManager.getAction(ActionID.FILE_SAVE_GDRIVE).setEnabled(false);
        actionManager.getAction(ActionID.FILE_SAVE_SKYDRIVE).setEnabled(false);
        updateStorage();
        
        fileMenu.add(new JSeparator());
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_EXPORT)));
        
        //ensure the export menu item is greyed out
        actionManager.getAction(ActionID.FILE_EXPORT).setEnabled(false);
        
        fileMenu.add(new JSeparator());
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PAGE_SETUP)));
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PRINT_PREVIEW)));
        
        //ensure the print preview menu is greyed out
        actionManager.getAction(ActionID.FILE_PRINT_PREVIEW).setEnabled(false);
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PRINT_TO)));
        
        //ensure print to menu is greyed out
        actionManager.getAction(ActionID.FILE_PRINT_TO).setEnabled(false);
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PRINT)));
        
        //ensure print menu is greyed out
        actionManager.getAction(ActionID.FILE_PRINT).setEnabled(false);
        
        fileMenu.add(new JSeparator());
        
        // The MRU list adds its entries to fileMenu at this point, so the separator above and the
        // exit entry below bracket them; moving this call changes where recent files appear.
        mruList = new MRUList(fileMenu);
        
        //add the <exit> entry if not on mac
        if (! SystemUtilities.isOSMac()) {
	        fileMenu.add(new JSeparator());
	        
	        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_EXIT)));
        }
    }
    
    /**
     * Initialize the edit menu
     */
    private void initEditMenu()
    {
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        // Create menu entry
        editMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("edit"));
        editMenu.setMnemonic('E');
        
        editMenu.add(new JMenuItem(actionManager.getAction(ActionID.EDIT_UNDO)));
        editMenu.add(new JMenuItem(actionManager.getAction(ActionID.EDIT_REDO)));
        
        //ensure the undo/redo menu is greyed out
        actionManager.getAction(ActionID.EDIT_UNDO).setEnabled(false);
        actionManager.getAction(ActionID.EDIT_REDO).setEnabled(false);
    }
    
    /**
     * Initialize the settings menu
     */
    private void initSettingsMenu() {
        // Create menu entry
        settingsMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("settings"));
        settingsMenu.setMnemonic('S');
        
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        JMenuItem settingsCalendarItem = new JMenuItem(actionManager.getAction(ActionID.SETTINGS_CALENDAR));
        settingsMenu.add(settingsCalendarItem);
        
        // ensure the calendar settings menu is greyed out
        actionManager.getAction(ActionID.SETTINGS_CALENDAR).setEnabled(false);
        
        // Retrieve UIManager instance (to (un-)hide toolbars)
        final UIManager uiManager = UIManager.getInstance();
        
        JMenu toolbarMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("settings.toolbar"));
        settingsMenu.add(toolbarMenu);
        
        // Each checkbox starts in the state stored in UIManager, so the menu matches the saved
        // toolbar layout on startup.
        mainToolbarItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("settings.toolbar.mainToolbar"), uiManager.isShowMainToolBar());
        mainToolbarItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The toolbar is looked up when the event fires, not at construction, because the
                // workspace may not exist while the menu bar is being built.
                JToolBar mainToolbar = SwingCommon.getApplication().getWorkspace().getJProject().getMainToolbar();
                // Toggling both hides or shows the toolbar and stores the choice, so it survives
                // and update() can restore it.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    mainToolbar.setVisible(true);
                    uiManager.setShowMainToolBar(true);
                } else {
                    mainToolbar.setVisible(false);
                    uiManager.setShowMainToolBar(false);
                }
            }
        });
        toolbarMenu.add(mainToolbarItem);
        
        projectToolbarItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("settings.toolbar.projectToolbar"), uiManager.isShowProjectToolBar());
        projectToolbarItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToolBar projectsToolbar = SwingCommon.getApplication().getWorkspace().getJProject().getProjectsToolbar();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    projectsToolbar.setVisible(true);
                    uiManager.setShowProjectToolBar(true);
                } else {
                    projectsToolbar.setVisible(false);
                    uiManager.setShowProjectToolBar(false);
                }
            }
        });
        
        // In viewer builds the item and its listener still exist, so update() can set it without a
        // null check, but it is never shown.
        if(!BuildFlags.VIEWER)
            toolbarMenu.add(projectToolbarItem);
        
        mailToolbarItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("settings.toolbar.mailToolbar"), uiManager.isShowMailToolBar());
        mailToolbarItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToolBar mailToolBar = SwingCommon.getApplication().getWorkspace().getJProject().getMailToolBar();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    mailToolBar.setVisible(true);
                    uiManager.setShowMailToolBar(true);
                } else {
                    mailToolBar.setVisible(false);
                    uiManager.setShowMailToolBar(false);
                }
            }
        });
        toolbarMenu.add(mailToolbarItem);
        
        viewToolbarItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("settings.toolbar.viewToolbar"), uiManager.isShowViewToolBar());
        viewToolbarItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToolBar viewToolbar = SwingCommon.getApplication().getWorkspace().getJProject().getViewToolbar();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    viewToolbar.setVisible(true);
                    uiManager.setShowViewToolBar(true);
                } else {
                    viewToolbar.setVisible(false);
                    uiManager.setShowViewToolBar(false);
                }
            }
        });
        toolbarMenu.add(viewToolbarItem);
        
        buttonToolbarItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("settings.toolbar.buttonToolbar"), uiManager.isShowButtonToolBar());
        buttonToolbarItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JToolBar buttonToolbar = SwingCommon.getApplication().getWorkspace().getJProject().getButtonToolbar();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    buttonToolbar.setVisible(true);
                    uiManager.setShowButtonToolBar(true);
                } else {
                    buttonToolbar.setVisible(false);
                    uiManager.setShowButtonToolBar(false);
                }
            }
        });
        toolbarMenu.add(buttonToolbarItem);
        
        //add the option menu entry
        JMenuItem settingsOptionsItem = new JMenuItem(actionManager.getAction(ActionID.SETTINGS_OPTIONS));
        settingsMenu.add(settingsOptionsItem);
    }
    
    
    /**
     * Initialize the baseline menu
     */
    private void initBaselineMenu() {
        // Create menu entry
        baselineMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("baselines"));
        baselineMenu.setMnemonic('B');
        
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        JMenuItem saveBaselineItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_SAVE_BASELINE));
        baselineMenu.add(saveBaselineItem);
        
        // ensure the save baseline menu is greyed out
        actionManager.getAction(ActionID.TOOLS_SAVE_BASELINE).setEnabled(false);
        
        JMenuItem clearBaselineItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_CLEAR_BASELINE));
        baselineMenu.add(clearBaselineItem);
        
        //ensure the clear baseline menu is greyed out
        actionManager.getAction(ActionID.TOOLS_CLEAR_BASELINE).setEnabled(false);
        
        
        JMenuItem compareBaselineItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_COMPARE_BASELINE));
        baselineMenu.add(compareBaselineItem);
        
        //ensure the compare menu is greyed out
        actionManager.getAction(ActionID.TOOLS_COMPARE_BASELINE).setEnabled(false);
        
        JMenuItem hideBaselineItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_HIDE_BASELINE));
        baselineMenu.add(hideBaselineItem);
        
        //ensure the hide menu is greyed out
        actionManager.getAction(ActionID.TOOLS_HIDE_BASELINE).setEnabled(false);
        
    }
    
    
    /**
     * Initialize the reports menu
     */
    private void initReportsMenu() {
        // Create menu entry
        reportsMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("reports"));
        reportsMenu.setMnemonic('R');
        
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        JMenuItem projectInfoItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_PROJECT_INFO));
        JMenuItem projectStatusItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_PROJECT_STATUS));
        JMenuItem calendarItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_CALENDAR));
        JMenuItem criticalTasksItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_CRITICAL_TASKS));
        JMenuItem costsItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_COSTS));
        JMenuItem taskDetailsItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_TASK_DETAILS));
        JMenuItem resourceAssignmentsItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_RESOURCE_ASSIGNMENTS));
        JMenuItem projectInvoiceItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_PROJECT_INVOICE));
        JMenuItem taskCostsItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_TASK_COSTS));
        JMenuItem resourceCostsItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_RESOURCE_COSTS));
        JMenuItem resourceWorkItem = new JMenuItem(actionManager.getAction(ActionID.REPORTS_RESOURCE_WORK));
        
        reportsMenu.add(projectInfoItem);
        reportsMenu.add(projectStatusItem);
        reportsMenu.add(calendarItem);
        reportsMenu.add(criticalTasksItem);
        reportsMenu.add(costsItem);
        reportsMenu.add(taskDetailsItem);
        reportsMenu.add(resourceAssignmentsItem);
        reportsMenu.add(projectInvoiceItem);
        reportsMenu.add(taskCostsItem);
        reportsMenu.add(resourceCostsItem);
        reportsMenu.add(resourceWorkItem);
        
        //Ensure all reports menu are greyed out
        actionManager.getAction(ActionID.REPORTS_PROJECT_INFO).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_PROJECT_STATUS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_CALENDAR).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_CRITICAL_TASKS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_COSTS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_TASK_DETAILS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_RESOURCE_ASSIGNMENTS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_PROJECT_INVOICE).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_TASK_COSTS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_RESOURCE_COSTS).setEnabled(false);
        actionManager.getAction(ActionID.REPORTS_RESOURCE_WORK).setEnabled(false);
    }
    
    /**
     * Initialize the view menu
     */
    private void initViewMenu()
    {
        // Create menu entry
        viewMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("view"));
        viewMenu.setMnemonic('V');
        
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        if(BuildFlags.MULTIPROJECT)
        {
            JMenuItem epsItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_EPS));
            viewMenu.add(epsItem);
            viewMenu.addSeparator();
            
            //ensure the EPS menu is greyed out
            actionManager.getAction(ActionID.VIEW_EPS).setEnabled(false);
        }
        
        //add a select Work Breakdown menu item
        JMenuItem wbsItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_WBS));
        viewMenu.add(wbsItem);
        
        //ensure WBS menu is greyed out
        actionManager.getAction(ActionID.VIEW_WBS).setEnabled(false);
        
        //add a select Gantt menu item
        JMenuItem ganttItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_GANTT));
        viewMenu.add(ganttItem);
        
        //ensure the Gantt menu is greyed out
        actionManager.getAction(ActionID.VIEW_GANTT).setEnabled(false);
        
        //add a select tracking Gantt menu item
        viewMenu.add(new JMenuItem(actionManager.getAction(ActionID.VIEW_TRACKING_GANTT)));
        actionManager.getAction(ActionID.VIEW_TRACKING_GANTT).setEnabled(false);
        
        //add a select Resource menu item
        JMenuItem resourcesItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_RESOURCES));
        viewMenu.add(resourcesItem);
        
        //ensure the Resource menu is greyed out
        actionManager.getAction(ActionID.VIEW_RESOURCES).setEnabled(false);
        
        //add a select Task Sheet menu item
        JMenuItem taskSheetItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_TASK_SHEET));
        viewMenu.add(taskSheetItem);
        
        //ensure Task Sheet menu is greyed out
        actionManager.getAction(ActionID.VIEW_TASK_SHEET).setEnabled(false);
        
        
        //add a select Resource Sheet menu item
        JMenuItem resourceSheetItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_RESOURCE_SHEET));
        viewMenu.add(resourceSheetItem);
        
        //Ensure the Resource sheet view is greyed out
        actionManager.getAction(ActionID.VIEW_RESOURCE_SHEET).setEnabled(false);
        
        if(BuildFlags.MULTIPROJECT)
        {
            //add a select Clients menu item
            JMenuItem clientsItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_CLIENTS));
            viewMenu.add(clientsItem);
            
            //ensure the clients menu is greyed out
            actionManager.getAction(ActionID.VIEW_CLIENTS).setEnabled(false);
        }
        
        viewMenu.addSeparator();
        
        JMenuItem guideItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_GUIDE));
        viewMenu.add(guideItem);
        
        //ensure the guide item is greyed out
        actionManager.getAction(ActionID.VIEW_GUIDE).setEnabled(false);
        
        if(!BuildFlags.VIEWER)
        {
            JMenuItem guideDetailsItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_GUIDE_DETAILS));
            viewMenu.add(guideDetailsItem);
            
            //ensure the guide details menu is greyed out
            actionManager.getAction(ActionID.VIEW_GUIDE_DETAILS).setEnabled(false);
        }
    }
    
    /**
     * Initialize the projects menu (multi projects only)
     */
    private void initProjectMenu()
    {
        // Create menu entry
        projectMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("project"));
        projectMenu.setMnemonic('P');
        
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        if(BuildFlags.MULTIPROJECT)
        {
            projectMenu.add(new JMenuItem(actionManager.getAction(ActionID.PROJECT_IMPORT_PROJECTS)));
            //ensure the menu is greyed out
            actionManager.getAction(ActionID.PROJECT_IMPORT_PROJECTS).setEnabled(false);
            
            projectMenu.add(new JMenuItem(actionManager.getAction(ActionID.PROJECT_EXPORT_PROJECTS)));
            //ensure the menu is greyed out
            actionManager.getAction(ActionID.PROJECT_EXPORT_PROJECTS).setEnabled(false);
            
            archiveItem = new JMenuItem(actionManager.getAction(ActionID.PROJECT_ARCHIVE_PROJECTS));
            projectMenu.add(archiveItem);
            //ensure the menu is greyed out
            actionManager.getAction(ActionID.PROJECT_ARCHIVE_PROJECTS).setEnabled(false);
            
            restoreItem = new JMenuItem(actionManager.getAction(ActionID.PROJECT_RESTORE_PROJECTS));
            projectMenu.add(restoreItem);
            //ensure the menu is greyed out
            actionManager.getAction(ActionID.PROJECT_RESTORE_PROJECTS).setEnabled(false);
            
            projectMenu.add(new JMenuItem(actionManager.getAction(ActionID.PROJECT_PUBLISH_PROJECTS)));
            //ensure the menu is greyed out
            actionManager.getAction(ActionID.PROJECT_PUBLISH_PROJECTS).setEnabled(false);
        }
    }
    
    /**
     * Initialize the help menu
     */
    private void initHelpMenu()
    {
        // Retrieve ActionManager instance
        ActionManager actionManager = ActionManager.getActionManager();
        
        // Create menu entry
        helpMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("help"));
        helpMenu.setMnemonic('H');
        
        helpMenu.add(new JMenuItem(actionManager.getAction(ActionID.HELP_CONTENTS)));
        
        helpMenu.add(new JSeparator());
        // On Mac the about entry is left out here; the separator above is added in every case.
        if (! SystemUtilities.isOSMac()) {
            helpMenu.add(new JMenuItem(actionManager.getAction(ActionID.HELP_ABOUT)));
        }
    }
    
    /**
     * Updates the toolbar visibility states of the toolbar menu items
     */
    public void update() {
        // Update toolbar menu item visible states
        UIManager uiManager = UIManager.getInstance();
        mainToolbarItem.setSelected(uiManager.isShowMainToolBar());
        projectToolbarItem.setSelected(uiManager.isShowProjectToolBar());
        mailToolbarItem.setSelected(uiManager.isShowMailToolBar());
        viewToolbarItem.setSelected(uiManager.isShowViewToolBar());
        buttonToolbarItem.setSelected(uiManager.isShowButtonToolBar());
    }
    
    /**
     * Shows the open and save items of each cloud storage only while that storage is enabled
     */
    public void updateStorage() {
        boolean dropbox = DropboxManager.getInstance().isActive();
        boolean gdrive = GDriveManager.getInstance().isActive();
        boolean skydrive = SkyDriveManager.getInstance().isActive();
        openDropboxItem.setVisible(dropbox);
        saveDropboxItem.setVisible(dropbox);
        openGDriveItem.setVisible(gdrive);
        saveGDriveItem.setVisible(gdrive);
        openSkyDriveItem.setVisible(skydrive);
        saveSkyDriveItem.setVisible(skydrive);
    }
    
    /**
     * Add a project to the MRU list
     * 
     * @param project The filename of the project to add
     */
    public void addMRUItem(String project) {
        // Called with a project filename; ordering and duplicate handling are left to MRUList.
        mruList.addMRUItem(project);
    }
    
    /**
     * Retrieve a list with the projects in the MRU list
     * 
     * @return The list with the projects in the MRU list
     */
    public List getMRUItems()
    {
        // Returns the raw List from MRUList; no copy is made here.
        return mruList.getMRUList();
    }
    
    /**
     * Register menubar as document manager listener.
     * 
     * @param documentManager The document manager to add this menubar as listener to
     */
    public void registerAsDocumentManagerListener(DocumentManager documentManager) {
        // A new handler is created each call, so calling this twice registers two listeners.
        documentManager.addDocumentManagerListener(new DocumentManagerHandler());
    }
    
    
    /**
     * DocumentManagerListener implementation
     */
    class DocumentManagerHandler extends DocumentManagerAdapter {

        /* (non-Javadoc)
         * @see com.raltalin.jpm.document.event.DocumentManagerListener#documentSelectionChanged(com.raltalin.jpm.document.event.DocumentManagerEvent)
         */
        public void documentSelectionChanged(DocumentManagerEvent evt) {
            // Archive and restore are hidden only while a server document is selected; no
            // selection or a local document shows them.
            Document newlySelectedDocument = evt.getNewDocument();
            if(newlySelectedDocument != null) {
                if(newlySelectedDocument.isServer())
                    setVisible(false);
                else
                    setVisible(true);
            } else {
                setVisible(true);
            }
        }

        /**
         * Reads archiveItem and restoreItem; these are set only when the multi-project menu is
         * built, so in other builds this throws on null if an event arrives.
         */
        private void setVisible(boolean isVisible)
        {
            archiveItem.setVisible(isVisible);
            restoreItem.setVisible(isVisible);
        }

        /** (non-Javadoc)
	 * @see com.raltalin.jpm.document.event.DocumentManagerListener#documentClosed(com.raltalin.jpm.document.event.DocumentManagerEvent)
	 */
        public void documentClosed(DocumentManagerEvent evt)
        {
        	// Closing a document always shows the items again, even if another server document
        	// stays selected.
        	setVisible(true);
        }

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.document.event.DocumentManagerListener#serverOpened(com.raltalin.jpm.document.event.DocumentManagerEvent)
	 */
	public void serverOpened(DocumentManagerEvent evt) {
            setVisible(true);
	}
    }
}
