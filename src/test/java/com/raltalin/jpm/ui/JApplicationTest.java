package com.raltalin.jpm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.io.client.ClientProjectIOManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.Splash;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens the main window as Main does, creates a project with File > New and clicks the View
 * menu's view items: each one must bring its view to the front of the area view.
 */
public class JApplicationTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** A step run on the event thread. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the event thread with user.home at the given folder, so the program keeps
     * its settings there, and rethrows what the step throws.
     */
    public static void onEventThread(File home, final Step step) throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getAbsolutePath());
        final Throwable[] failure = new Throwable[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        step.run();
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                }
            });
        } finally {
            System.setProperty("user.home", oldHome);
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Starts as Main does, opens the main window and makes a project with File > New. */
    public static JApplication openMainWindowWithNewProject() throws Exception {
        Common.setProjectIOManager(new ClientProjectIOManager());
        ClientConfigurationFileBased configuration = new ClientConfigurationFileBased();
        SwingCommon.setConfiguration(configuration);
        new SwingLOGGER(configuration.getSettingsDirectory()).setLogger();
        configuration.load();
        I18nTexts.initI18N();
        Main.splashScreen = new Splash(100);
        Main.splashScreen.initSplash();
        JApplication application = new JApplication();
        SwingCommon.setApplication(application);
        UIManager.getInstance().loadUISettings();
        application.pack();

        ActionManager.getActionManager().getAction(ActionID.FILE_NEW).actionPerformed(null);
        return application;
    }

    @Test
    public void viewMenuItemsShowTheirViewsOfANewProject() throws Exception {
        onEventThread(home.getRoot(), new Step() {
            public void run() throws Exception {
                clickViews(openMainWindowWithNewProject());
            }
        });
    }

    private void clickViews(JApplication application) {
        JAreaView areaView = application.getWorkspace().getJProject().getAreaView();

        Map<Action, String> views = new HashMap<Action, String>();
        views.put(action(ActionID.VIEW_WBS), JAreaView.PROJECT_WBS);
        views.put(action(ActionID.VIEW_GANTT), JAreaView.GANTT);
        views.put(action(ActionID.VIEW_TRACKING_GANTT), JAreaView.PROJECT_UPDATE);
        views.put(action(ActionID.VIEW_TASK_SHEET), JAreaView.TASK_SHEET);
        views.put(action(ActionID.VIEW_RESOURCES), JAreaView.DEFINE_RESOURCES);
        views.put(action(ActionID.VIEW_RESOURCE_SHEET), JAreaView.RESOURCE_SHEET);
        if (BuildFlags.MULTIPROJECT) {
            views.put(action(ActionID.VIEW_CLIENTS), JAreaView.CLIENTS);
            views.put(action(ActionID.VIEW_EPS), JAreaView.PORTFOLIO);
        }

        JMenu viewMenu = menu(application.getJMenuBar(), I18nTexts.I18N_ACTIONS.getString("view"));
        int clicked = 0;
        for (int i = 0; i < viewMenu.getItemCount(); i++) {
            JMenuItem item = viewMenu.getItem(i);
            if (item != null && views.containsKey(item.getAction())) {
                item.doClick();
                assertEquals(item.getText(), views.get(item.getAction()), areaView.getCurrentViewName());
                clicked++;
            }
        }
        // every view the edition has is in the View menu
        assertEquals(views.size(), clicked);
        application.dispose();
        Main.splashScreen.destroySplash();
    }

    private static Action action(ActionID id) {
        Action action = ActionManager.getActionManager().getAction(id);
        assertNotNull(action);
        return action;
    }

    private static JMenu menu(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (text.equals(bar.getMenu(i).getText())) {
                return bar.getMenu(i);
            }
        }
        throw new AssertionError("no menu " + text);
    }
}
