/*
 * Builds the registry of every Swing Action the UI uses, keyed by ActionID, together with nine
 * descriptor objects for the view buttons, all held by one lazily created instance. The
 * constructor creates each action once. Menus, toolbars and key bindings that fetch an action by
 * ID therefore share the same Action object and its enabled state. After construction,
 * registerAsDocumentManagerListener connects the document-dependent actions to the document
 * manager so they can follow the selected document. As a JAreaViewListener, the instance also
 * passes project view changes on to the print actions, and button descriptors are fetched through
 * the index constants declared at the top.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.event.JAreaViewEvent;
import com.raltalin.jpm.ui.component.event.JAreaViewListener;
import com.raltalin.jpm.ui.core.Data;
import com.raltalin.jpm.ui.core.ProjectData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.swing.Action;

/**
 * Implements JAreaViewListener only to forward view changes; it keeps no view state of its own.
 */
public class ActionManager implements JAreaViewListener {

    /**
     * Index constants into buttonDataList, each naming one slot of the nine-element array built in
     * the constructor, so a new constant needs a value below the array length and a matching entry
     * there.
     */
    public static final int WBS_DATA = 0;

    public static final int GANTT_DATA = 1;

    public static final int TASKSHEET_DATA = 2;

    public static final int HUMAN_DATA = 3;

    public static final int MATERIAL_DATA = 4;

    public static final int RESOURCESHEET_DATA = 5;

    public static final int CALENDAR_DATA = 6;

    public static final int CLIENTS_DATA = 7;

    public static final int PORTFOLIO_DATA = 8;

    /**
     * Set by getActionManager on its first call and null until then.
     */
    private static ActionManager actionManager;

    /**
     * One Action per ActionID, filled once in the constructor; get returns null for an ID that was
     * never put, and Hashtable throws NullPointerException for a null key.
     */
    private Map<ActionID, Action> actions = new Hashtable<ActionID, Action>();

    /**
     * Button descriptors indexed by the *_DATA constants, created once in the constructor and
     * shared with every caller of getData.
     */
    private Data[] buttonDataList;

    /**
     * Private so the only instance comes from getActionManager; each put uses a distinct ID, and a
     * repeated ID would replace the earlier action without error.
     */
    private ActionManager() {

        // Every action is constructed eagerly here, so all their constructors, including those
        // reading localized names, run on the first getActionManager call.
        actions.put(ActionID.APPLICATION_SHOW, new ActionApplicationShow());
        actions.put(ActionID.APPLICATION_HIDE, new ActionApplicationHide());
        actions.put(ActionID.FILE_NEW, new ActionFileNew());
        actions.put(ActionID.FILE_OPEN, new ActionFileOpen());
        actions.put(ActionID.SERVER_CONNECT, new ActionServerConnect());
        actions.put(ActionID.SERVER_VERSION, new ActionServerVersion());
        actions.put(ActionID.SERVER_SAVE, new ActionServerSave());
        actions.put(ActionID.SERVER_DISCONNECT, new ActionServerDisconnect());
        actions.put(ActionID.SERVER_SETTINGS, new ActionServerSettings());
        actions.put(ActionID.SERVER_UPDATE, new ActionServerUpdate());
        actions.put(ActionID.FILE_SAVE, new ActionFileSave());
        actions.put(ActionID.FILE_SAVE_AS, new ActionFileSaveAs());
        actions.put(ActionID.FILE_OPEN_DROPBOX, new ActionFileOpenDropbox());
        actions.put(ActionID.FILE_OPEN_GDRIVE, new ActionFileOpenGDrive());
        actions.put(ActionID.FILE_OPEN_SKYDRIVE, new ActionFileOpenSkyDrive());
        actions.put(ActionID.FILE_SAVE_DROPBOX, new ActionFileSaveDropbox());
        actions.put(ActionID.FILE_SAVE_GDRIVE, new ActionFileSaveGDrive());
        actions.put(ActionID.FILE_SAVE_SKYDRIVE, new ActionFileSaveSkyDrive());
        actions.put(ActionID.FILE_IMPORT, new ActionFileImport());
        actions.put(ActionID.PROJECT_IMPORT_PROJECTS, new ActionProjectImportProjects());
        actions.put(ActionID.PROJECT_EXPORT_PROJECTS, new ActionProjectExportProjects());
        actions.put(ActionID.PROJECT_RESTORE_PROJECTS, new ActionProjectRestoreProjects());
        actions.put(ActionID.PROJECT_ARCHIVE_PROJECTS, new ActionProjectArchiveProjects());
        actions.put(ActionID.PROJECT_PUBLISH_PROJECTS, new ActionProjectPublishProjects());
        actions.put(ActionID.FILE_EXPORT, new ActionFileExport());
        actions.put(ActionID.FILE_PAGE_SETUP, new ActionFilePageSetup());
        actions.put(ActionID.FILE_PRINT_PREVIEW, new ActionFilePrintPreview());
        actions.put(ActionID.FILE_PRINT, new ActionFilePrint());
        actions.put(ActionID.FILE_PRINT_TO, new ActionFilePrintTo());
        actions.put(ActionID.FILE_CLOSE, new ActionFileClose());
        actions.put(ActionID.EDIT_UNDO, new ActionEditUndo());
        actions.put(ActionID.EDIT_REDO, new ActionEditRedo());
        actions.put(ActionID.SETTINGS_OPTIONS, new ActionSettingsOptions());
        actions.put(ActionID.SETTINGS_CALENDAR, new ActionSettingsCalendar());
        actions.put(ActionID.TOOLS_SAVE_BASELINE, new ActionToolsSaveBaseline());
        actions.put(ActionID.TOOLS_CLEAR_BASELINE, new ActionToolsClearBaseline());
        actions.put(ActionID.TOOLS_COMPARE_BASELINE, new ActionToolsCompareBaseline());
        actions.put(ActionID.TOOLS_HIDE_BASELINE, new ActionToolsHideBaseline());
        actions.put(ActionID.VIEW_WBS, new ActionViewWBS());
        actions.put(ActionID.VIEW_GANTT, new ActionViewGantt());
        actions.put(ActionID.VIEW_TASK_SHEET, new ActionViewTaskSheet());
        actions.put(ActionID.VIEW_RESOURCES, new ActionViewResources());
        actions.put(ActionID.VIEW_CLIENTS, new ActionViewClients());
        actions.put(ActionID.VIEW_RESOURCE_SHEET, new ActionViewResourceSheet());
        actions.put(ActionID.VIEW_EPS, new ActionViewEPS());
        actions.put(ActionID.VIEW_TRACKING_GANTT, new ActionViewTrackingGantt());
        actions.put(ActionID.VIEW_GUIDE, new ActionViewGuide());
        actions.put(ActionID.VIEW_GUIDE_DETAILS, new ActionViewGuideDetails());
        // The help contents ID is served by the tutorial action, and ActionMapper binds F1 to this
        // same entry.
        actions.put(ActionID.HELP_CONTENTS, new ActionHelpTutorial());
        actions.put(ActionID.HELP_ABOUT, new ActionHelpAbout());
        actions.put(ActionID.FILE_EXIT, new ActionFileExit());
        actions.put(ActionID.REPORTS_PROJECT_INFO, new ActionReportsProjectInfo());
        actions.put(ActionID.REPORTS_PROJECT_STATUS, new ActionReportsProjectStatus());
        actions.put(ActionID.REPORTS_CALENDAR, new ActionReportsCalendar());
        actions.put(ActionID.REPORTS_CRITICAL_TASKS, new ActionReportsProjectCriticalTasks());
        actions.put(ActionID.REPORTS_COSTS, new ActionReportsProjectCosts());
        actions.put(ActionID.REPORTS_TASK_DETAILS, new ActionReportsTaskDetails());
        actions.put(ActionID.REPORTS_RESOURCE_ASSIGNMENTS, new ActionReportsResourceAssignments());
        actions.put(ActionID.REPORTS_PROJECT_INVOICE, new ActionReportsProjectInvoice());
        actions.put(ActionID.REPORTS_TASK_COSTS, new ActionReportsTaskCosts());
        actions.put(ActionID.REPORTS_RESOURCE_COSTS, new ActionReportsResourceCosts());
        actions.put(ActionID.REPORTS_RESOURCE_WORK, new ActionReportsResourceWork());

        // Sized for the nine *_DATA slots, indices 0 to 8.
        buttonDataList = new Data[9];
        // The default locale is read once here, so a later locale change does not alter the stored
        // resource paths.
        String language = Locale.getDefault().getLanguage();

        String suffix = "";
        String prefix = "";
        // Example: with language "de" supported, prefix is "de/" and suffix "_de", so the WBS path
        // becomes "de/wbsButtonShort_de.html"; with an unsupported language both stay empty and
        // the path is "wbsButtonShort.html".
        if (I18nManager.isLanguageSupported(language)) {
            suffix = "_" + language;
            prefix = language + "/";
        }

        // The short description holds a relative HTML resource path rather than display text,
        // while the name is the localized label from the actions bundle.
        Data data = new ProjectData();
        data.setShortDescription(prefix + "wbsButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.wbs"));
        buttonDataList[WBS_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "ganttButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.gantt"));
        buttonDataList[GANTT_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "taskSheetButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.taskSheet"));
        buttonDataList[TASKSHEET_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "humanButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.resources.human"));
        buttonDataList[HUMAN_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "materialButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.resources.material"));
        buttonDataList[MATERIAL_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "resourceSheetButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.resourceSheet"));
        buttonDataList[RESOURCESHEET_DATA] = data;

        data = new ProjectData();
        // The calendar slot breaks the naming pattern: its file is calendarShort without Button,
        // and its label comes from the settings.calendar key instead of a view key.
        data.setShortDescription(prefix + "calendarShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("settings.calendar"));
        buttonDataList[CALENDAR_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "clientsButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.clients"));
        buttonDataList[CLIENTS_DATA] = data;

        data = new ProjectData();
        data.setShortDescription(prefix + "portfolioButtonShort" + suffix + ".html");
        data.setName(I18nTexts.I18N_ACTIONS.getString("view.projectPortfolio"));
        buttonDataList[PORTFOLIO_DATA] = data;

    }

    /**
     * No bounds check: i must be one of the *_DATA constants, otherwise the array access throws
     * ArrayIndexOutOfBoundsException; the same object is returned on each call, so a change made
     * to it is seen by every caller.
     */
    public Data getData(int i) {
        return buttonDataList[i];
    }

    /**
     * Creates the instance, and with it every action and button descriptor, on the first call, and
     * returns that same instance on later calls.
     */
    public static ActionManager getActionManager() {
        if (actionManager == null) {
            actionManager = new ActionManager();
        }
        return actionManager;
    }

    /**
     * Returns the shared Action for id, or null if the constructor put none for it.
     */
    public Action getAction(ActionID id) {
        return actions.get(id);
    }

    /**
     * Hooks each document-dependent action to dm by casting its map entry to the concrete class
     * and delegating, so replacing one of these entries with another Action type would throw
     * ClassCastException here. Actions not listed, such as file new, file open, page setup, help
     * and exit, get no document manager listener and keep whatever enabled state they start with.
     * For the archive action, each call adds another handler.
     */
    public void registerAsDocumentManagerListener(DocumentManager dm) {

        ((ActionFileSave) getAction(ActionID.FILE_SAVE)).registerAsDocumentManagerListener(dm);
        ((ActionFileSaveAs) getAction(ActionID.FILE_SAVE_AS)).registerAsDocumentManagerListener(dm);
        ((ActionFileSaveDropbox) getAction(ActionID.FILE_SAVE_DROPBOX)).registerAsDocumentManagerListener(dm);
        ((ActionFileSaveGDrive) getAction(ActionID.FILE_SAVE_GDRIVE)).registerAsDocumentManagerListener(dm);
        ((ActionFileSaveSkyDrive) getAction(ActionID.FILE_SAVE_SKYDRIVE)).registerAsDocumentManagerListener(dm);
        ((ActionFileExport) getAction(ActionID.FILE_EXPORT)).registerAsDocumentManagerListener(dm);
        ((ActionFileClose) getAction(ActionID.FILE_CLOSE)).registerAsDocumentManagerListener(dm);
        ((ActionEditUndo) getAction(ActionID.EDIT_UNDO)).registerAsDocumentManagerListener(dm);
        ((ActionEditRedo) getAction(ActionID.EDIT_REDO)).registerAsDocumentManagerListener(dm);
        ((ActionFilePrint) getAction(ActionID.FILE_PRINT)).registerAsDocumentManagerListener(dm);
        ((ActionFilePrintTo) getAction(ActionID.FILE_PRINT_TO)).registerAsDocumentManagerListener(dm);
        ((ActionFilePrintPreview) getAction(ActionID.FILE_PRINT_PREVIEW)).registerAsDocumentManagerListener(dm);
        ((ActionSettingsOptions) getAction(ActionID.SETTINGS_OPTIONS)).registerAsDocumentManagerListener(dm);
        ((ActionSettingsCalendar) getAction(ActionID.SETTINGS_CALENDAR)).registerAsDocumentManagerListener(dm);
        ((ActionProjectImportProjects) getAction(ActionID.PROJECT_IMPORT_PROJECTS)).registerAsDocumentManagerListener(dm);
        ((ActionProjectExportProjects) getAction(ActionID.PROJECT_EXPORT_PROJECTS)).registerAsDocumentManagerListener(dm);
        ((ActionProjectRestoreProjects) getAction(ActionID.PROJECT_RESTORE_PROJECTS)).registerAsDocumentManagerListener(dm);
        ((ActionProjectArchiveProjects) getAction(ActionID.PROJECT_ARCHIVE_PROJECTS)).registerAsDocumentManagerListener(dm);
        ((ActionProjectPublishProjects) getAction(ActionID.PROJECT_PUBLISH_PROJECTS)).registerAsDocumentManagerListener(dm);
        ((ActionToolsClearBaseline) getAction(ActionID.TOOLS_CLEAR_BASELINE)).registerAsDocumentManagerListener(dm);
        ((ActionToolsCompareBaseline) getAction(ActionID.TOOLS_COMPARE_BASELINE)).registerAsDocumentManagerListener(dm);
        ((ActionToolsHideBaseline) getAction(ActionID.TOOLS_HIDE_BASELINE)).registerAsDocumentManagerListener(dm);
        ((ActionToolsSaveBaseline) getAction(ActionID.TOOLS_SAVE_BASELINE)).registerAsDocumentManagerListener(dm);
        ((ActionServerSave) getAction(ActionID.SERVER_SAVE)).registerAsDocumentManagerListener(dm);
        ((ActionServerDisconnect) getAction(ActionID.SERVER_DISCONNECT)).registerAsDocumentManagerListener(dm);
        ((ActionServerUpdate) getAction(ActionID.SERVER_UPDATE)).registerAsDocumentManagerListener(dm);
        ((ActionViewEPS) getAction(ActionID.VIEW_EPS)).registerAsDocumentManagerListener(dm);
        ((ActionViewTrackingGantt) getAction(ActionID.VIEW_TRACKING_GANTT)).registerAsDocumentManagerListener(dm);
        ((ActionViewGantt) getAction(ActionID.VIEW_GANTT)).registerAsDocumentManagerListener(dm);
        ((ActionViewGuide) getAction(ActionID.VIEW_GUIDE)).registerAsDocumentManagerListener(dm);
        ((ActionViewGuideDetails) getAction(ActionID.VIEW_GUIDE_DETAILS)).registerAsDocumentManagerListener(dm);
        ((ActionViewResources) getAction(ActionID.VIEW_RESOURCES)).registerAsDocumentManagerListener(dm);
        ((ActionViewClients) getAction(ActionID.VIEW_CLIENTS)).registerAsDocumentManagerListener(dm);
        ((ActionViewResourceSheet) getAction(ActionID.VIEW_RESOURCE_SHEET)).registerAsDocumentManagerListener(dm);
        ((ActionViewTaskSheet) getAction(ActionID.VIEW_TASK_SHEET)).registerAsDocumentManagerListener(dm);
        ((ActionViewWBS) getAction(ActionID.VIEW_WBS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsProjectInfo) getAction(ActionID.REPORTS_PROJECT_INFO)).registerAsDocumentManagerListener(dm);
        ((ActionReportsProjectStatus) getAction(ActionID.REPORTS_PROJECT_STATUS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsCalendar) getAction(ActionID.REPORTS_CALENDAR)).registerAsDocumentManagerListener(dm);
        ((ActionReportsProjectCriticalTasks) getAction(ActionID.REPORTS_CRITICAL_TASKS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsProjectCosts) getAction(ActionID.REPORTS_COSTS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsTaskDetails) getAction(ActionID.REPORTS_TASK_DETAILS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsResourceAssignments) getAction(ActionID.REPORTS_RESOURCE_ASSIGNMENTS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsProjectInvoice) getAction(ActionID.REPORTS_PROJECT_INVOICE)).registerAsDocumentManagerListener(dm);
        ((ActionReportsTaskCosts) getAction(ActionID.REPORTS_TASK_COSTS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsResourceCosts) getAction(ActionID.REPORTS_RESOURCE_COSTS)).registerAsDocumentManagerListener(dm);
        ((ActionReportsResourceWork) getAction(ActionID.REPORTS_RESOURCE_WORK)).registerAsDocumentManagerListener(dm);
    }

    /**
     * Forwards the new project view only to the print, print-to and print preview actions; no
     * other action is told about view changes.
     */
    public void projectViewChanged(JAreaViewEvent e) {
        ((ActionFilePrint) getAction(ActionID.FILE_PRINT)).projectViewChanged(e.getProjectView());
        ((ActionFilePrintTo) getAction(ActionID.FILE_PRINT_TO)).projectViewChanged(e.getProjectView());
        ((ActionFilePrintPreview) getAction(ActionID.FILE_PRINT_PREVIEW)).projectViewChanged(e.getProjectView());
    }
}
