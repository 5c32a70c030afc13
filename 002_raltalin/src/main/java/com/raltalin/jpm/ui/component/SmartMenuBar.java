/*
 * Builds the application's menu bar from shared Action objects held by the ActionManager
 * singleton, so each action-based item mirrors its action's name and enabled state, and a
 * setEnabled call made anywhere on that action reaches the item too. The constructor runs each
 * init method, then places file, edit, view, settings, baselines and help on the bar in that
 * order. Many actions are switched off while the menus are built, which fixes their state at
 * start-up. The settings menu adds check items that show or hide toolbars and store the choice in
 * UIManager. The file menu hosts an MRUList, which the two public methods delegate to.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.util.SystemUtilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Fields keep each built menu; only the constructor puts menus on the bar.
 */
public class SmartMenuBar extends JMenuBar {
    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu settingsMenu;
    private JMenu viewMenu;
    private JMenu baselineMenu;
    private JMenu projectMenu;
    private JMenu serverMenu;
    /**
     * Created inside initFileMenu, so addMRUItem and getMRUItems depend on the constructor having
     * run it.
     */
    private MRUList mruList;
    private JMenu helpMenu;
    
    public SmartMenuBar() {
        initFileMenu();
        initEditMenu();
        initSettingsMenu();
        initBaselineMenu();
        initViewMenu();
        initProjectMenu();
        initServerMenu();
        initHelpMenu();
        
        // The bar's order differs from build order: view sits before settings here although
        // settings is built first.
        add(fileMenu);
        add(editMenu);
        add(viewMenu);
        add(settingsMenu);
        add(baselineMenu);
        add(helpMenu);
    }
    
    private void initServerMenu() {
        // Each init method fetches the same ActionManager, so disabling an action here changes it
        // for every component built from it.
        ActionManager actionManager = ActionManager.getActionManager();
        
        serverMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("server"));
        
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_CONNECT)));
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_SAVE)));
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_DISCONNECT)));
        serverMenu.add(new JMenuItem(actionManager.getAction(ActionID.SERVER_SETTINGS)));
        
        // Disconnect and save are switched off on the shared actions, so any other component built
        // from them also starts disabled.
        actionManager.getAction(ActionID.SERVER_DISCONNECT).setEnabled(false);
        actionManager.getAction(ActionID.SERVER_SAVE).setEnabled(false);
    }
    
    private void initFileMenu() {
        ActionManager actionManager = ActionManager.getActionManager();
        
        fileMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("file"));
        // Each menu gets a keyboard mnemonic (F, E, S, B, V, P, H) so it can be opened from the
        // keyboard.
        fileMenu.setMnemonic(KeyEvent.VK_F);
        
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_NEW)));
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_OPEN)));
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_CLOSE)));
        // Close, save, save-as, export, print preview, print-to and print start disabled; new,
        // open, page setup and exit keep whatever state ActionManager gave them.
        actionManager.getAction(ActionID.FILE_CLOSE).setEnabled(false);
        // Separators split the file menu into groups: new/open/close, saving, export, printing,
        // recent files and exit.
        fileMenu.add(new JSeparator());
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE)));
        actionManager.getAction(ActionID.FILE_SAVE).setEnabled(false);
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_SAVE_AS)));
        actionManager.getAction(ActionID.FILE_SAVE_AS).setEnabled(false);
        
        fileMenu.add(new JSeparator());
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_EXPORT)));
        actionManager.getAction(ActionID.FILE_EXPORT).setEnabled(false);

        fileMenu.add(new JSeparator());
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PAGE_SETUP)));
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PRINT_PREVIEW)));
        actionManager.getAction(ActionID.FILE_PRINT_PREVIEW).setEnabled(false);
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PRINT_TO)));
        actionManager.getAction(ActionID.FILE_PRINT_TO).setEnabled(false);
        fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_PRINT)));
        actionManager.getAction(ActionID.FILE_PRINT).setEnabled(false);
        
        fileMenu.add(new JSeparator());
        // MRUList receives the file menu itself, after the separator added just above.
        mruList = new MRUList(fileMenu);
        // Exit and the separator before it are added only when SystemUtilities.isOSMac() returns
        // false.
        if (!SystemUtilities.isOSMac()) {
            fileMenu.add(new JSeparator());
            fileMenu.add(new JMenuItem(actionManager.getAction(ActionID.FILE_EXIT)));
        }
    }
    
    private void initEditMenu() {
        ActionManager actionManager = ActionManager.getActionManager();
        
        editMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("edit"));
        editMenu.setMnemonic(KeyEvent.VK_E);
        
        editMenu.add(new JMenuItem(actionManager.getAction(ActionID.EDIT_UNDO)));
        editMenu.add(new JMenuItem(actionManager.getAction(ActionID.EDIT_REDO)));
        
        // Undo and redo start disabled; a JMenuItem built from an Action tracks later setEnabled
        // calls on it, so the code that enables them updates these items too.
        actionManager.getAction(ActionID.EDIT_UNDO).setEnabled(false);
        actionManager.getAction(ActionID.EDIT_REDO).setEnabled(false);
    }
    
    private void initSettingsMenu() {
        settingsMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("settings"));
        settingsMenu.setMnemonic(KeyEvent.VK_S);
        
        ActionManager actionManager = ActionManager.getActionManager();
        
        JMenuItem settingsCalendarMenu = new JMenuItem(actionManager.getAction(ActionID.SETTINGS_CALENDAR));
        settingsMenu.add(settingsCalendarMenu);
        // Calendar and, further down, options start disabled; the toolbar submenu between them has
        // no action behind it.
        actionManager.getAction(ActionID.SETTINGS_CALENDAR).setEnabled(false);
        
        // Declared final so the anonymous item listeners below can capture it.
        final UIManager uiManager = UIManager.getInstance();
        
        JMenu toolbarSubMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("settings.toolbar"));
        settingsMenu.add(toolbarSubMenu);
        
        
        // Each toolbar check item starts in the state UIManager reports. The listener is attached
        // only after the item is built, so that initial state fires no ItemEvent and changes no
        // toolbar.
        JMenuItem mainToolbarMenu = new JCheckBoxMenuItem(
                I18nTexts.I18N_ACTIONS.getString("settings.toolbar.mainToolbar"), 
                uiManager.isShowMainToolBar());
        
        mainToolbarMenu.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // The toolbar is looked up through the application workspace each time the item
                // toggles, not when the menu is built. SELECTED shows it and stores true;
                // DESELECTED hides it and stores false, so the choice is both applied and
                // remembered.
                JToolBar toolbar = SwingCommon.getApplication().getWorkspace().getJProject().getMainToolbar();
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    toolbar.setVisible(true);
                    uiManager.setShowMainToolBar(true);
                } else {
                    toolbar.setVisible(false);
                    uiManager.setShowMainToolBar(false);
                }
            }
        });
        
        toolbarSubMenu.add(mainToolbarMenu);
        
        
        JMenuItem projectToolbarMenu = new JCheckBoxMenuItem(
                I18nTexts.I18N_ACTIONS.getString("settings.toolbar.projectToolbar"), 
                uiManager.isShowProjectToolBar());
        
        projectToolbarMenu.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // Same show-and-store pattern as the main toolbar item, applied to the projects
                // toolbar and its UIManager flag.
                JToolBar toolbar = SwingCommon.getApplication().getWorkspace().getJProject().getProjectsToolbar();
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    toolbar.setVisible(true);
                    uiManager.setShowProjectToolBar(true);
                } else {
                    toolbar.setVisible(false);
                    uiManager.setShowProjectToolBar(false);
                }
            }
        });
        
        toolbarSubMenu.add(projectToolbarMenu);
        
        JMenuItem mailToolbarMenu = new JCheckBoxMenuItem(
                I18nTexts.I18N_ACTIONS.getString("settings.toolbar.mailToolbar"), 
                uiManager.isShowMailToolBar());
        
        mailToolbarMenu.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // Same pattern for the mail toolbar.
                JToolBar toolbar = SwingCommon.getApplication().getWorkspace().getJProject().getMailToolBar();
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    toolbar.setVisible(true);
                    uiManager.setShowMailToolBar(true);
                } else {
                    toolbar.setVisible(false);
                    uiManager.setShowMailToolBar(false);
                }
            }
        });
        
        toolbarSubMenu.add(mailToolbarMenu);
        
        JMenuItem viewToolbarMenu = new JCheckBoxMenuItem(
                I18nTexts.I18N_ACTIONS.getString("settings.toolbar.viewToolbar"), 
                uiManager.isShowViewToolBar());
        
        viewToolbarMenu.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // Same pattern for the view toolbar.
                JToolBar toolbar = SwingCommon.getApplication().getWorkspace().getJProject().getViewToolbar();
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    toolbar.setVisible(true);
                    uiManager.setShowViewToolBar(true);
                } else {
                    toolbar.setVisible(false);
                    uiManager.setShowViewToolBar(false);
                }
            }
        });
        
        toolbarSubMenu.add(viewToolbarMenu);
        
        JMenuItem buttonToolbarMenu = new JCheckBoxMenuItem(
                I18nTexts.I18N_ACTIONS.getString("settings.toolbar.buttonToolbar"), 
                uiManager.isShowButtonToolBar());
        
        buttonToolbarMenu.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // Same pattern for the button toolbar.
                JToolBar toolbar = SwingCommon.getApplication().getWorkspace().getJProject().getButtonToolbar();
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    toolbar.setVisible(true);
                    uiManager.setShowButtonToolBar(true);
                } else {
                    toolbar.setVisible(false);
                    uiManager.setShowButtonToolBar(false);
                }
            }
        });
        
        toolbarSubMenu.add(buttonToolbarMenu);
        
        JMenuItem optionsMenu = new JMenuItem(actionManager.getAction(ActionID.SETTINGS_OPTIONS));
        settingsMenu.add(optionsMenu);
        actionManager.getAction(ActionID.SETTINGS_OPTIONS).setEnabled(false);
        
        
    }
    
    private void initBaselineMenu() {
        baselineMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("baselines"));
        baselineMenu.setMnemonic(KeyEvent.VK_B);
        
        ActionManager actionManager = ActionManager.getActionManager();
        
        JMenuItem saveBaselineMenuItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_SAVE_BASELINE));
        baselineMenu.add(saveBaselineMenuItem);
        // All four baseline actions (save, clear, compare, hide) start disabled.
        actionManager.getAction(ActionID.TOOLS_SAVE_BASELINE).setEnabled(false);
        
        JMenuItem clearBaselineMenuItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_CLEAR_BASELINE));
        baselineMenu.add(clearBaselineMenuItem);
        actionManager.getAction(ActionID.TOOLS_CLEAR_BASELINE).setEnabled(false);
        
        JMenuItem compareBaselineMenuItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_COMPARE_BASELINE));
        baselineMenu.add(compareBaselineMenuItem);
        actionManager.getAction(ActionID.TOOLS_COMPARE_BASELINE).setEnabled(false);
        
        JMenuItem hideBaselineMenuItem = new JMenuItem(actionManager.getAction(ActionID.TOOLS_HIDE_BASELINE));
        baselineMenu.add(hideBaselineMenuItem);
        actionManager.getAction(ActionID.TOOLS_HIDE_BASELINE).setEnabled(false);
    }
    
    private void initViewMenu() {
        viewMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("view"));
        viewMenu.setMnemonic(KeyEvent.VK_V);
        
        ActionManager actionManager = ActionManager.getActionManager();
        
        JMenuItem wbsMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_WBS));
        viewMenu.add(wbsMenuItem);
        // Every view action starts disabled. The separator below divides the WBS, Gantt, resource
        // and sheet views from the guide items.
        actionManager.getAction(ActionID.VIEW_WBS).setEnabled(false);
        
        JMenuItem ganttMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_GANTT));
        viewMenu.add(ganttMenuItem);
        actionManager.getAction(ActionID.VIEW_GANTT).setEnabled(false);
        
        JMenuItem resourcesMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_RESOURCES));
        viewMenu.add(resourcesMenuItem);
        actionManager.getAction(ActionID.VIEW_RESOURCES).setEnabled(false);
        
        JMenuItem taskSheetMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_TASK_SHEET));
        viewMenu.add(taskSheetMenuItem);
        actionManager.getAction(ActionID.VIEW_TASK_SHEET).setEnabled(false);
        
        JMenuItem resourceSheetMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_RESOURCE_SHEET));
        viewMenu.add(resourceSheetMenuItem);
        actionManager.getAction(ActionID.VIEW_RESOURCE_SHEET).setEnabled(false);
        
        viewMenu.addSeparator();
        
        JMenuItem guideMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_GUIDE));
        viewMenu.add(guideMenuItem);
        actionManager.getAction(ActionID.VIEW_GUIDE).setEnabled(false);
        
        JMenuItem guideDetailsMenuItem = new JMenuItem(actionManager.getAction(ActionID.VIEW_GUIDE_DETAILS));
        viewMenu.add(guideDetailsMenuItem);
        actionManager.getAction(ActionID.VIEW_GUIDE_DETAILS).setEnabled(false);
    }
    
    private void initProjectMenu() {
        projectMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("project"));
        projectMenu.setMnemonic(KeyEvent.VK_P);
        
        ActionManager.getActionManager();
    }
    
    private void initHelpMenu() {
        ActionManager actionManager = ActionManager.getActionManager();
        
        helpMenu = new JMenu(I18nTexts.I18N_ACTIONS.getString("help"));
        helpMenu.setMnemonic(KeyEvent.VK_H);
        
        // The separator after contents is added on every platform, while About follows it only
        // when isOSMac() returns false.
        helpMenu.add(new JMenuItem(actionManager.getAction(ActionID.HELP_CONTENTS)));
        helpMenu.add(new JSeparator());
        if (!SystemUtilities.isOSMac()) {
            helpMenu.add(new JMenuItem(actionManager.getAction(ActionID.HELP_ABOUT)));
        }
    }
    
    /**
    * Add a filename to the MRU.
    * 
    * @param filename file path to add
    */
    public void addMRUItem(String filename) {
        // Passes through to the MRUList built in initFileMenu; duplicates and size limits are
        // handled there.
        mruList.addMRUItem(filename);
    }
    
    /**
    * @return List of the MRU entries.
    */
    public List getMRUItems() {
        // Returns whatever raw List MRUList hands back.
        return mruList.getMRUList();
    }
}
