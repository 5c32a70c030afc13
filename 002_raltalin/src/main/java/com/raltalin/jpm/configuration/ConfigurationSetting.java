/*
 * Defines each named configuration entry with its default value and the type whose serializer
 * converts it to and from text, and chooses which entries the current build uses. The private
 * constructor means the constants here are the only settings. SETTINGS is the one list that
 * ConfigurationBasic seeds from and that ConfigurationIOProperties stores and loads. Most on/off
 * switches are typed String and hold the text "true" or "false", so readers get strings rather
 * than Boolean objects.
 */
package com.raltalin.jpm.configuration;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.util.Position;
import com.raltalin.util.SizeXY;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigurationSetting {
    /**
     * Serves as both the key in the configuration map and the key in the properties file, so
     * renaming it leaves values saved under the old key unread.
     */
    private String name;
    /**
     * Default value. ConfigurationBasic puts this very object into every configuration's map, so a
     * mutable default such as the MRU list is one shared instance.
     */
    private Object value;
    /**
     * Class handed to StringSerializerManager to choose the converter; that converter is applied
     * to whatever value is stored under the key, so the value and the type have to agree.
     */
    private Class type;

    public static final ConfigurationSetting FIRST_TIME =
                new ConfigurationSetting("first.time", "true", String.class);
    public static final ConfigurationSetting STARTUP_WELCOME =
                new ConfigurationSetting("startup.welcome", "true", String.class);
    public static final ConfigurationSetting STARTUP_UPDATE =
                new ConfigurationSetting("startup.update", "true", String.class);
    public static final ConfigurationSetting NETWORK_LOCKING =
                new ConfigurationSetting("startup.locking.network", "true", String.class);
    /**
     * Kept as text like the switches, so readers parse the number themselves.
     */
    public static final ConfigurationSetting STARTUP_ACTION =
                new ConfigurationSetting("startup.action", "0", String.class);
    /**
     * Null default: until a locale is loaded or set, getValue returns null and store passes null
     * to the Locale serializer.
     */
    public static final ConfigurationSetting LOCALE =
                new ConfigurationSetting("locale", null, Locale.class);
    /**
     * The default is computed once, at class initialization, from the JVM's default locale: the
     * pattern of its medium-date, short-time formatter. It can therefore differ between machines,
     * and the cast relies on DateFormat returning a SimpleDateFormat.
     */
    public static final
        ConfigurationSetting DATE_FORMAT =
            new ConfigurationSetting("date.format",
                                     ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                                                       DateFormat.SHORT)).toPattern(),
                                     String.class);
    public static final ConfigurationSetting SERVER_URL =
                new ConfigurationSetting("server.url", "", String.class);
    public static final ConfigurationSetting PROJECT_ROOT =
                new ConfigurationSetting("project.root", "false", String.class);
    public static final ConfigurationSetting TASK_OUTLINE =
                new ConfigurationSetting("task.outline", "false", String.class);
    public static final ConfigurationSetting PROJECT_CODE =
                new ConfigurationSetting("project.code", "false", String.class);
    public static final ConfigurationSetting PROJECT_START_LINE =
                new ConfigurationSetting("project.start", "true", String.class);
    public static final ConfigurationSetting PROJECT_ESTIMATED_START_LINE =
                new ConfigurationSetting("project.estimated.start", "true", String.class);
    public static final ConfigurationSetting CURRENT_LINE =
                new ConfigurationSetting("current.date", "false", String.class);
    public static final ConfigurationSetting PROJECT_FINISH_LINE =
                new ConfigurationSetting("project.finish", "true", String.class);
    public static final ConfigurationSetting FOCUS_POINT =
                new ConfigurationSetting("focus.point", "true", String.class);
    public static final ConfigurationSetting GANTT_SELECTION =
                new ConfigurationSetting("gantt.selection", "true", String.class);
    public static final ConfigurationSetting GANTT_HORIZONTAL =
                new ConfigurationSetting("gantt.horizontal", "false", String.class);
    public static final ConfigurationSetting GANTT_VERTICAL =
                new ConfigurationSetting("gantt.vertical", "false", String.class);
    public static final ConfigurationSetting CHART_NONWORKING =
                new ConfigurationSetting("chart.nonworking", "true", String.class);
    public static final ConfigurationSetting GANTT_TASK_ID =
                new ConfigurationSetting("gantt.task.id", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_NAME =
                new ConfigurationSetting("gantt.task.name", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_DURATION =
                new ConfigurationSetting("gantt.task.duration", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_WORK =
                new ConfigurationSetting("gantt.task.work", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_COMPLETION =
                new ConfigurationSetting("gantt.task.completion", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_START =
                new ConfigurationSetting("gantt.task.start", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_END =
                new ConfigurationSetting("gantt.task.end", "false", String.class);
    public static final ConfigurationSetting GANTT_TASK_RESOURCES =
                new ConfigurationSetting("gantt.task.resources", "true", String.class);
    public static final ConfigurationSetting GANTT_TASK_RESOURCES_CODE =
                new ConfigurationSetting("gantt.task.resources.code", "false", String.class);
    /**
     * Position defaults hold the text of Position.RIGHT's numeric value, made by concatenating it
     * with an empty string.
     */
    public static final ConfigurationSetting GANTT_PROJECT_CODE_POS =
                new ConfigurationSetting("gantt.project.code.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_ID_POS =
                new ConfigurationSetting("gantt.task.id.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_NAME_POS =
                new ConfigurationSetting("gantt.task.name.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_DURATION_POS =
                new ConfigurationSetting("gantt.task.duration.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_WORK_POS =
                new ConfigurationSetting("gantt.task.work.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_COMPLETION_POS =
                new ConfigurationSetting("gantt.task.completion.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_START_POS =
                new ConfigurationSetting("gantt.task.start.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_TASK_END_POS =
                new ConfigurationSetting("gantt.task.end.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_ASSIGNMENT_NAME_POS =
                new ConfigurationSetting("gantt.assignment.name.pos", Position.RIGHT.getValue() + "", String.class);
    public static final ConfigurationSetting GANTT_ASSIGNMENT_CODE_POS =
                new ConfigurationSetting("gantt.assignment.code.pos", Position.RIGHT.getValue() + "", String.class);
    /**
     * This entry and the two install dates default to a single space, not an empty string.
     */
    public static final ConfigurationSetting SERIAL_NUMBER =
                new ConfigurationSetting("serial", " ", String.class);
    public static final ConfigurationSetting INSTALL_DATE_TRIAL_VERSION =
                new ConfigurationSetting("install.date", " ", String.class);
    public static final ConfigurationSetting INSTALL_DATE_FULL_VERSION =
                new ConfigurationSetting("install.dateFull", " ", String.class);
    /**
     * Appears in neither SETTINGS array, so it is never seeded, stored or loaded and reads as null
     * unless set at runtime.
     */
    public static final ConfigurationSetting KEY_USER =
                new ConfigurationSetting("key.user", " ", String.class);

    /**
     * The default is the user's home directory as reported when this class is initialized.
     */
    public static final ConfigurationSetting CURRENT_DIR =
                new ConfigurationSetting("current.dir", System.getProperty("user.home"), String.class);

    public static final ConfigurationSetting GUIDE_VISIBLE =
                new ConfigurationSetting("guide.visible", "true", String.class);
    public static final ConfigurationSetting GUIDE_DETAILS_VISIBLE =
                new ConfigurationSetting("guide.details.visible", "true", String.class);

    /**
     * Size defaults are SizeXY objects converted by the serializer registered for SizeXY.class;
     * for example, APPLICATION_SIZE starts as SizeXY(820, 700).
     */
    public static final ConfigurationSetting GUIDE_SIZE =
                new ConfigurationSetting("guide.size", new SizeXY(200, 50), SizeXY.class);
    public static final ConfigurationSetting GUIDE_DETAILS_SIZE =
                new ConfigurationSetting("guide.details.size", new SizeXY(50, 130), SizeXY.class);
    public static final ConfigurationSetting APPLICATION_SIZE =
                new ConfigurationSetting("application.size", new SizeXY(820, 700), SizeXY.class);
    public static final ConfigurationSetting APPLICATION_MAXIMIZED =
                new ConfigurationSetting("application.maximized", "false", String.class);

    /**
     * Serializer lookup uses List.class, not ArrayList, and the single default ArrayList is the
     * object every configuration starts with.
     */
    public static final ConfigurationSetting MRU_FILES =
                new ConfigurationSetting("mru.files", new ArrayList<String>(), List.class);

    /**
     * These two counters and SERVER_DATE_FORMAT are listed only in the server-build array, so
     * client builds neither save nor load them.
     */
    public static final ConfigurationSetting SERVER_LASTID =
                new ConfigurationSetting("server.lastID", "0", String.class);
    public static final ConfigurationSetting VERSION_LASTID =
                new ConfigurationSetting("version.lastID", "0", String.class);

    /**
     * Print entries are numeric text except the company name, so readers must parse the numbers.
     */
    public static final ConfigurationSetting PRINT_COMPANY_NAME =
                new ConfigurationSetting("print.company.name", "My Company", String.class);
    public static final ConfigurationSetting PRINT_BOTTOM =
                new ConfigurationSetting("print.bottom", "20", String.class);
    public static final ConfigurationSetting PRINT_TOP =
                new ConfigurationSetting("print.top", "32", String.class);
    public static final ConfigurationSetting PRINT_LEFT =
                new ConfigurationSetting("print.left", "2", String.class);
    public static final ConfigurationSetting PRINT_RIGHT =
                new ConfigurationSetting("print.right", "2", String.class);
    public static final ConfigurationSetting PRINT_LOGO_HEIGHT =
                new ConfigurationSetting("print.logo.height", "32", String.class);
    public static final ConfigurationSetting PRINT_LOGO_WIDTH =
                new ConfigurationSetting("print.logo.width", "32", String.class);
    public static final ConfigurationSetting SERVER_DATE_FORMAT =
                new ConfigurationSetting("settings.defaultDateFormat", "TOEUROPEANSHORTDATE", String.class);

    /**
     * The cloud storage tokens are null while the storage is off.
     */
    public static final ConfigurationSetting DROPBOX_KEY =
                new ConfigurationSetting("dropbox.key", null, String.class);
    /**
     * Unlike the text switches, the two storage status flags are real Boolean objects typed
     * Boolean.class.
     */
    public static final ConfigurationSetting DROPBOX_STATUS =
                new ConfigurationSetting("dropbox.status", Boolean.FALSE, Boolean.class);
    public static final ConfigurationSetting GDRIVE_KEY =
                new ConfigurationSetting("gdrive.key", null, String.class);
    public static final ConfigurationSetting GDRIVE_STATUS =
                new ConfigurationSetting("gdrive.status", Boolean.FALSE, Boolean.class);
    
    /**
     * Active settings for this build, assigned once in the static block. Only these are seeded
     * with defaults, written and read back. Static initializers run in textual order, so every
     * constant placed in the array must be declared above the block; one declared later would
     * still be null when the array is built.
     */
    public static ConfigurationSetting[] SETTINGS;
    static {
        if (BuildFlags.SERVER_BUILD) {
            // A server build keeps only the two counters and the date format, so entries such as
            // LOCALE or DATE_FORMAT read as null there.
            SETTINGS = new ConfigurationSetting[] {
            			SERVER_LASTID, VERSION_LASTID, SERVER_DATE_FORMAT
            };
        }
        else {
            // A new client setting persists only once it is declared above and also added here.
            // Order within the array does not change results, because each entry is keyed by its
            // name; the loops that read SETTINGS simply walk it from the end.
            SETTINGS = new ConfigurationSetting[] {
               FIRST_TIME, STARTUP_WELCOME, STARTUP_UPDATE, STARTUP_ACTION, LOCALE,
               NETWORK_LOCKING, DATE_FORMAT, PROJECT_ROOT, PROJECT_CODE,
                PROJECT_START_LINE, PROJECT_ESTIMATED_START_LINE, PROJECT_FINISH_LINE, TASK_OUTLINE, CURRENT_LINE, FOCUS_POINT,
                SERIAL_NUMBER, CURRENT_DIR, MRU_FILES, GUIDE_VISIBLE, GUIDE_DETAILS_VISIBLE,
                APPLICATION_MAXIMIZED, GUIDE_SIZE, GUIDE_DETAILS_SIZE, APPLICATION_SIZE,
                GANTT_SELECTION, GANTT_HORIZONTAL, GANTT_VERTICAL, CHART_NONWORKING,
                GANTT_TASK_ID, GANTT_TASK_NAME, GANTT_TASK_DURATION,
                GANTT_TASK_WORK, GANTT_TASK_COMPLETION, GANTT_TASK_START,
                GANTT_TASK_END, GANTT_TASK_RESOURCES, GANTT_TASK_RESOURCES_CODE,
                INSTALL_DATE_TRIAL_VERSION, INSTALL_DATE_FULL_VERSION, SERVER_URL,
                PRINT_BOTTOM, PRINT_COMPANY_NAME, PRINT_LEFT,
                PRINT_LOGO_HEIGHT, PRINT_LOGO_WIDTH, PRINT_RIGHT,
                PRINT_TOP, GANTT_PROJECT_CODE_POS, GANTT_TASK_ID_POS, GANTT_TASK_NAME_POS,
                GANTT_TASK_WORK_POS, GANTT_TASK_DURATION_POS, GANTT_TASK_COMPLETION_POS,
                GANTT_TASK_START_POS, GANTT_TASK_END_POS,
                GANTT_ASSIGNMENT_NAME_POS, GANTT_ASSIGNMENT_CODE_POS,
                DROPBOX_KEY, DROPBOX_STATUS, GDRIVE_KEY, GDRIVE_STATUS };
        	}
    }


    /**
     * Private, so only the constants in this class are settings.
     */
    private ConfigurationSetting(String name, Object value, Class type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the default, not the current value; current values come from
     * ConfigurationBasic.getValue.
     */
    public Object getValue() {
        return value;
    }

    public Class getType() {
        return type;
    }
}
