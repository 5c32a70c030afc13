/*
 * Static holder shared across the application. Callers register a warning-dialog sink, the project
 * IO manager and the version-switched flag, and later code reads them from here. It also holds a
 * locale date pattern and a logging shortcut. The getters return null until the matching setter
 * has run.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.core.io.ProjectIOManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Common
{
    private static WarningDialog warningDialog;
    
    private static ProjectIOManager projectIOManager;
    
    /** the program runs in <code>VERSION_SWITCHED</code> mode if 
     * the documents are save in server mode with version switching */
    private static boolean VERSION_SWITCHED = true;
    
    /** the date pattern of the platform locale, short date and short time */
    private static String dateFormat = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toPattern();
    
    
    public static void setWarningDialog(WarningDialog warningDialog)
    {
        Common.warningDialog = warningDialog;
    }
    
    /**
     * Does nothing when no dialog has been registered, so warnings raised before setWarningDialog
     * are dropped without being shown.
     */
    public static void warningDialog(String title, String msg, Object[] param)
    {
        if (warningDialog != null)
        {
            warningDialog.warningDialog(title, msg, param);
        }
    }
    
    public static void setProjectIOManager(ProjectIOManager projectIOManager)
    {
        Common.projectIOManager = projectIOManager;
    }
    
    public static ProjectIOManager getProjectIOManager()
    {
        return projectIOManager;
    }

    public static void setVERSION_SWITCHED(boolean versionSwitched)
    {
        VERSION_SWITCHED = versionSwitched;
    }

    public static boolean isVERSION_SWITCHED()
    {
        return VERSION_SWITCHED;
    }

    /**
     * The pattern is built once when the class loads, from the default locale's short date and
     * short time style. A later change of the default locale does not change it.
     */
    public static String getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Delegates to LOGGER's static logger, so that logger must already be assigned.
     */
    public static void logException(String preMsg, Throwable t)
    {
        LOGGER.logException(preMsg, t);
    }
}
