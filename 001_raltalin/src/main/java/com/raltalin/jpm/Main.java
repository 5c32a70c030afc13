/*
 * Starts the desktop client. main registers a client IO manager and a file-based configuration in
 * Common, starts logging, sets the locale, shows a splash, applies Swing defaults and the look and
 * feel, then hands off to applicationInit and finally checks for updates. applicationInit runs on
 * the startup thread and does all Swing work through invokeAndWait: it builds the frame and first
 * document, restores the saved window size, settles the license and trial flag, and initializes
 * views in stages. It then opens a command-line file, connects to a server, shows the welcome
 * dialog or follows the stored startup action. Static fields carry state between these steps, such
 * as the splash, the serial number, the server-start flag and one background view worker field
 * that several methods create, wait on and clear.
 */
package com.raltalin.jpm;

import ch.randelshofer.quaqua.QuaquaManager;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.LimitsCheckSwing;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.core.io.client.ClientProjectIOManager;
import com.raltalin.jpm.dB.xml.ClientVersionLoader;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.SwingWarningDialog;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JLicenseRequestDialog;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JStartupDialog;
import com.raltalin.jpm.ui.component.JUpdateDialog;
import com.raltalin.jpm.ui.component.JUpgradeForceDialog;
import com.raltalin.jpm.ui.component.JUpgradeWarningDialog;
import com.raltalin.jpm.ui.component.Splash;
import com.raltalin.jpm.ui.component.util.QuaquaComboBoxUIExt;
import com.raltalin.jpm.ui.plaf.CustomTableUI;
import com.raltalin.jpm.ui.plaf.DatePickerCustomCalendarUI;
import com.raltalin.jpm.util.LazyCreationManager;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.ApplicationProcessId;
import com.raltalin.util.CommandLineParser;
import com.raltalin.util.FormatedDate;
import com.raltalin.util.LicenseUtil;
import com.raltalin.util.Product;
import com.raltalin.util.SizeXY;
import com.raltalin.util.Version;
import com.standbysoft.component.date.swing.JDatePicker;
import com.standbysoft.component.date.swing.JMonth;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Holds only static startup state. Its private constructor is reached through getInstance, whose
 * instance serves as the source of the server-connect ActionEvent fired during startup.
 */
public class Main
{
  // enable the Jayatana global menu support
  static
  {
    // Runs in the static initializer, so the property is set when the class is initialized, before
    // main touches any Swing class.
    System.setProperty("jayatana.force", "true");
  }

  /**
   * When true, applicationInit ignores a file argument on the command line. Nothing in this class
   * sets it; the value is only read here.
   */
  public static boolean OPENED_ON_MAC = false;
  /**
   * Set on the Swing thread when opening the command-line file throws DocumentException. The
   * startup thread then reads it to choose between hiding the splash and creating an empty project
   * followed by the welcome dialog.
   */
  private static boolean failedOpenAtStartUp = false;

  /**
   * Created lazily on the first getInstance call.
   */
  private static Main main;
  /**
   * Keeps main's arguments so they reach applicationInit unchanged.
   */
  private static String[] mainArgs;

  /**
   * Created in main. Each startup stage advances it with increaseStep and hides it around modal
   * dialogs. It is destroyed once the remaining views are initialized.
   */
  public static Splash splashScreen = null;
  /**
   * Filled from configuration in applicationInit, or built from the current time when the stored
   * value is unset; the full-version field below follows the same format.
   */
  public static String INSTALL_DATE_TRIAL_VERSION = "";
  public static String INSTALL_DATE_FULL_VERSION = "";
  /**
   * Start of the 30-day upgrade period that licenseDeal uses when the application date is past the
   * license purchase plus one year. It is null once a license inside that year clears it.
   */
  public static FormatedDate UPGRADE_DATE_TRIAL_START = null;
  /**
   * Monitor and flag for the Mac hand-off. applicationInit waits on macSynch while macReady is
   * false, so code that clears the flag must set it back and notify macSynch, or startup blocks.
   * The flag starts true, so no wait happens unless it is cleared.
   */
  public static Object macSynch = new Object();
  public static boolean macReady = true;
  /**
   * Result of applicationInit; false makes main exit before the update check.
   */
  private static boolean appInitialized = false;

  /**
   * Result of openServer for a server start. It stays false when the connection throws, which
   * makes applicationInit return false.
   */
  static boolean jnlpConnected = false;

  /**
   * Resolved in applicationInit from the arguments and configuration, then passed to licenseDeal.
   */
  private static String serialNumber;
  /**
   * True when the arguments carry swingSessionID. It turns off the trial checks, the welcome
   * dialog and install-date recording, and selects the server connection path at startup.
   */
  private static Boolean jnlpFromServer = false;
  /**
   * Volatile because it is assigned inside Runnables on the Swing thread and then read and waited
   * on from the startup thread. null means no worker is pending, which backgroundWorkerThread
   * reports.
   */
  private static volatile BackgroundViewInitalizer swingBackgroundWorker = null;
  /**
   * Set when invokeAndWait_createDoc falls back to an empty document. The welcome dialog receives
   * its negation.
   */
  private static boolean newProjectCreated;

  private Main()
  {
  }

  /**
   * @return The <code>Main</code> instance.
   */
  public static Main getInstance()
  {
    if (main == null)
      main = new Main();
    return main;
  }

  /**
   * Load certain defaults that are appropriate for the system on which we're
   * starting.
   */
  private static void loadDefaults()
  {
    // Alternating key and value pairs. The loop below steps by two and reads i + 1, so the array
    // must keep an even length.
    Object[] defaults = { "Table.selectionForeground", // NOI18N
        new Color(0, 0, 0), "Table.selectionBackground", // NOI18N
        new Color(207, 212, 226), "Tree.selectionBackground", // NOI18N
        new Color(207, 212, 226), "Table.focusSelectedCellHighlightBorder", // NOI18N
        BorderFactory.createLineBorder(Color.BLACK, 1), "Table.focusCellHighlightBorder", // NOI18N
        BorderFactory.createLineBorder(Color.BLACK, 1), "SplitPaneDivider.oneTouchButtonSize", Integer
            .valueOf(20), "SplitPane.centerOneTouchButtons", Boolean.TRUE };

    // Set user defaults
    for (int i = 0, c = defaults.length; i < c; i += 2)
      UIManager.put(defaults[i], defaults[i + 1]);

    // Set defaults that are Mac OS specific
    if (SystemUtilities.isOSMac())
    {
      // Registers the Quaqua combo box extension with the date picker library for the Quaqua look
      // and feel that setLookAndFeel installs on Mac.
      BasicDatePickerUI.registerDateComboBoxUI("ch.randelshofer.quaqua.QuaquaLookAndFeel",
          QuaquaComboBoxUIExt.class);

      UIManager.put("Table.gridColor", new ColorUIResource(Color.LIGHT_GRAY)); // NOI18N
      UIManager.put("ComboBox.maximumRowCount", 10);
    }
    else
    { // Set defaults that are not Mac Specific
      // Off Mac, the custom table delegate replaces the look and feel's own. It is put by class
      // name under the TableUI key.
      UIManager.put("TableUI", CustomTableUI.class.getName());
    }
  }

  /**
   * Registers a Windows 7 process id. The id is the company name with all whitespace removed, a
   * dot, the application name, a dot and a suffix for viewer, multi-project or single-project
   * builds. Example: company name "A B" and application name "C" in a viewer build give "AB.C."
   * followed by the viewer constant.
   */
  private static void prepareForWindows7()
  {
    // register the application id used by Windows 7
    if (SystemUtilities.isOSWindows7())
    {
      // replaceAll with \s strips every whitespace character, not only single spaces.
      String applicationId = Constants.getCompanyName().replaceAll("\\s", "") + "."
          + Constants.getApplicationName();
      if (BuildFlags.VIEWER)
      {
        applicationId += "." + Constants.getViewer();
      }
      else if (BuildFlags.MULTIPROJECT)
      {
        applicationId += "." + Constants.getMulti();
      }
      else if (!BuildFlags.MULTIPROJECT)
      {
        applicationId += "." + Constants.getSingle();
      }

      ApplicationProcessId registerId = new ApplicationProcessId();
      registerId.register(applicationId);
    }
  }

  /**
   * The main method of the application.
   */
  public static void main(String[] args)
  {
    // initialize our Swing limits checker
    LimitsCheck.setLimitsCheck(new LimitsCheckSwing());

    // parse the arguments
    Hashtable<String, String> argsHash = CommandLineParser.parseArgs(args);

    // in case we are using run from jnlp
    String swingSessionId = null;
    String serverSwingURL = null;
    // A server start is marked by swingSessionID. The session id goes to SessionManager, and
    // swingConnectURL then becomes mandatory.
    if (argsHash.get("swingSessionID") != null)
    {
      BuildFlags.STARTED_FROM_SERVER = true;
      swingSessionId = argsHash.get("swingSessionID");
      SessionManager.getInstance().setSessionId(swingSessionId);

      serverSwingURL = argsHash.get("swingConnectURL");
      // The URL is handed to SwingCommon before the null check, so a missing argument is stored as
      // null and then stops startup.
      SwingCommon.setServerURL(serverSwingURL);
      if (serverSwingURL == null)
      {
        // Thrown before the configuration, logger or any window exists, so a server start without
        // a URL ends with an uncaught exception.
        throw new RuntimeException("swingConnectURL argument is mandatory");
      }
      if (argsHash.containsKey("viewerMode"))
      {
        // viewerMode and amazonMode only need to be present; their values are never read.
        BuildFlags.VIEWER = true;
      }
      if (argsHash.containsKey("amazonMode"))
      {
        BuildFlags.AMAZON = true;
      }
    }

    // set the io manager - it is only a client one
    ClientProjectIOManager clientProjectIOManager = new ClientProjectIOManager();
    Common.setProjectIOManager(clientProjectIOManager);

    // set the configuration - it is only file based configuration
    ClientConfigurationFileBased clientConfiguration = new ClientConfigurationFileBased();
    // applicationInit and checkForUpdate fetch this instance back through Common.getConfiguration
    // and cast it to ClientConfigurationFileBased, so it must stay this type.
    Common.setConfiguration(clientConfiguration);

    // Writes under the configuration's settings directory and is set up before load and the first
    // LOGGER call.
    SwingLOGGER logger = new SwingLOGGER(clientConfiguration.getSettingsDirectory());
    logger.setLogger();

    // load the application settings
    LOGGER.log("Loading configuration and settings files");
    // load must precede initServerConfigurationFile and every getValue below.
    clientConfiguration.load();
    clientConfiguration.initServerConfigurationFile();
    Locale locale = (Locale) clientConfiguration.getValue(ConfigurationSetting.LOCALE);
    // A missing stored locale keeps the JVM default. The default is set before initI18N runs.
    Locale.setDefault(locale == null ? Locale.getDefault() : locale);

    I18nTexts.initI18N();

    // These labels come from I18nTexts, so initI18N must already have run.
    UIManager.put("OptionPane.yesButtonText", I18nTexts.I18N_ACTIONS.getString("yes"));
    UIManager.put("OptionPane.noButtonText", I18nTexts.I18N_ACTIONS.getString("no"));
    UIManager.put("OptionPane.cancelButtonText", I18nTexts.I18N_ACTIONS.getString("cancel"));

    LOGGER.log("UI settings loaded.");

    clientConfiguration.loadFilters();

    // store the server URL passed on the command line
    if (serverSwingURL != null)
    {
      // Written after load, so the URL from the command line replaces any stored value and is also
      // saved to the server configuration file.
      clientConfiguration.setValue(ConfigurationSetting.SERVER_URL, serverSwingURL);
      clientConfiguration.createServerConfigurationFile();
    }

    // Print some useful system information in the log
    LOGGER.log("Initializing system information");
    LOGGER.log("Program version: 6.1.0");
    LOGGER.log("Current Java Version: " + System.getProperty("java.version") + " from "
        + System.getProperty("java.vendor") + " java home "
        + System.getProperty("java.home"));
    LOGGER.log("Current OS: " + // NOI18N
        System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " + System.getProperty("os.version"));
    LOGGER.log("User name: " + System.getProperty("user.name")); // NOI18N
    LOGGER.log("Locale: " + Locale.getDefault());

    // The splash appears before UI defaults and the look and feel are applied, and stays up
    // through applicationInit.
    splashScreen = new Splash(100);
    splashScreen.initSplash();
    splashScreen.setVisible(true); // Show it

    LOGGER.log("Start lazy creation threads");
    LazyCreationManager.createAvalaibleLocales();

    LOGGER.log("Load certain UI default settings");
    // UI defaults are put before setLookAndFeel is called.
    loadDefaults(); // Set user defaults

    setLookAndFeel();

    splashScreen.increaseStep(3);

    mainArgs = args;
    // Must run off the event dispatch thread, because it blocks on the Swing thread many times
    // through invokeAndWait.
    appInitialized = Main.applicationInit(mainArgs);
    LOGGER.log(" main frame created ");
    if (!appInitialized)
    {
      // Reached only when a server start fails to connect. The process ends with status 0 and
      // skips the update check.
      System.exit(0);
      return;
    }

    // Runs only after the window is shown and the startup document or dialog has been handled.
    checkForUpdate();
  }

  /**
   * Builds and shows the application and decides what to open first. It returns false only when a
   * server start fails to connect, and true otherwise, even when a command-line file cannot be
   * opened. With the silent argument, it stores the configuration and exits the process.
   */
  public static boolean applicationInit(String[] args)
  {
    ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
        .getConfiguration();

    // loading 5% of all software
    splashScreen.increaseStep(5);
    LOGGER.log("first 5% done");

    // parse the arguments
    Hashtable<String, String> argsHash = CommandLineParser.parseArgs(args);

    // The serial is resolved from the arguments and configuration, then written back so that
    // licensing and later code read one value.
    serialNumber = LicenseUtil.getSerial(argsHash, clientConfiguration);

    // store the serial number to client configuration to be able to use
    // it later
    clientConfiguration.setValue(ConfigurationSetting.SERIAL_NUMBER, serialNumber);

    // Same test as the server-start check in main, kept in a field because main's local values are
    // out of scope here.
    if (argsHash.get("swingSessionID") != null)
    {
      jnlpFromServer = true;
    }

    if (argsHash.get("noupdate") != null)
    {
      clientConfiguration.setValue(ConfigurationSetting.UPDATE, false);
    }

    if (argsHash.get("noExternalStorage") != null)
    {
      clientConfiguration.setValue(ConfigurationSetting.EXTERNAL_STORAGE, false);
    }

    // Stores the configuration, including the serial and the flags set just above, then exits
    // before any window is created.
    if (argsHash.get("silent") != null)
    {
      clientConfiguration.store();
      System.exit(0);
    }

    LOGGER.log("creating a UIManager instance ...");

    com.raltalin.jpm.ui.UIManager uiManager = com.raltalin.jpm.ui.UIManager.getInstance();
    LOGGER.log("loadind settings ...");

    // loading settings
    uiManager.loadUISettings();

    // Registered before the date components below are created, so they pick up the custom calendar
    // UI.
    UIManager.put("DatePickerUI", DatePickerCustomCalendarUI.class.getName());

    // instantiate the date components once so their UI is set up
    new JDatePicker(true);
    new JMonthView();
    new JMonth();

    com.raltalin.jpm.ui.UIManager.getInstance().applyUIFontSize();

    // creating JApplication Frame
    JApplication jApplication = invokeAndWait_CreateApplication();

    // The frame now exists. UI settings from configuration are loaded after it and before the
    // first document is created.
    ClientConfigurationFileBased clientConfig = (ClientConfigurationFileBased) Common
        .getConfiguration();

    clientConfig.loadUISettings();
    splashScreen.increaseStep(5);

    // Creates or reopens the first document before sizing and licensing. Startup action 2 is
    // handled inside this call.
    invokeAndWait_createDoc();
    splashScreen.increaseStep(5);

    LOGGER.log("setting application's size ...");
    SizeXY size;

    // The frame's preferred size is the fallback. A stored APPLICATION_SIZE takes precedence, and
    // on first run the fallback is saved for later starts.
    Dimension d = jApplication.getPreferredSize();
    size = new SizeXY((int) d.getWidth(), (int) d.getHeight());

    if (Common.getConfiguration().getValue(ConfigurationSetting.APPLICATION_SIZE) != null)
      size = (SizeXY) Common.getConfiguration().getValue(ConfigurationSetting.APPLICATION_SIZE);
    else
      Common.getConfiguration().setValue(ConfigurationSetting.APPLICATION_SIZE, size);

    // Both preferred and actual size are set, so setLocationRelativeTo(null) below centers a frame
    // of the restored size.
    Dimension dim = new Dimension(size.getWidth(), size.getHeight());
    jApplication.setPreferredSize(dim);
    jApplication.setSize(dim);

    // if the window was maximized last time restore the last state
    boolean maximized = Boolean.valueOf(
        clientConfiguration.getValue(ConfigurationSetting.APPLICATION_MAXIMIZED).toString())
            .booleanValue();
    if (maximized)
    {
      jApplication.setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    LOGGER.log("setting frame location relative");
    jApplication.setLocationRelativeTo(null);

    if (SystemUtilities.isOSMac())
    {
      LOGGER.log("Preparing for Mac");
      // Mac integration is prepared here, then the startup thread sleeps half a second. An
      // interruption during the sleep is only printed.
      new AppleIntegration().prepareForMac();

      try
      {
        Thread.sleep(500);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }
    }

    if (SystemUtilities.isOSWindows7())
    {
      // prepareForWindows7 repeats this OS test itself.
      prepareForWindows7();
    }

    LOGGER.log("license checking...");

    // Runs licensing on the Swing thread, then waits for any background view worker that the
    // license dialog started.
    invokeAndWait_licenseDeal();

    LOGGER.log("license checked.");

    // Install dates are not recorded for server starts. The stored value must not be null, since
    // toString is called on it directly.
    if (!jnlpFromServer)
    {
      INSTALL_DATE_TRIAL_VERSION = clientConfiguration
          .getValue(ConfigurationSetting.INSTALL_DATE_TRIAL_VERSION).toString();
      // A stored value of at most one character counts as unset, so a fresh value is built.
      if (BuildFlags.TRIAL && INSTALL_DATE_TRIAL_VERSION.length() <= 1)
      {
        // The value is the local time as yyMMddhhmm, a semicolon, and the raw zone offset in whole
        // hours. Example: an offset of 3,600,000 ms gives 3,600,000 / 3,600,000 = 1, so the value
        // ends in ";1". Integer division drops fractions, so a 5.5-hour zone yields ";5". The raw
        // offset ignores daylight saving.
        DateFormat df = new SimpleDateFormat("yyMMddhhmm");
        INSTALL_DATE_TRIAL_VERSION = "" + df.format(new Date());

        TimeZone tz = TimeZone.getDefault();
        long milis = tz.getRawOffset();
        long dif = milis / (60 * 60 * 1000);
        INSTALL_DATE_TRIAL_VERSION = INSTALL_DATE_TRIAL_VERSION + ";" + dif;
      }
      // Full builds keep their own install date in the same format. In trial builds, only the
      // trial value is filled.
      if (!BuildFlags.TRIAL)
      {
        INSTALL_DATE_FULL_VERSION = clientConfiguration
            .getValue(ConfigurationSetting.INSTALL_DATE_FULL_VERSION).toString();
        if (INSTALL_DATE_FULL_VERSION.length() <= 1)
        {
          DateFormat df = new SimpleDateFormat("yyMMddhhmm");
          INSTALL_DATE_FULL_VERSION = "" + df.format(new Date());

          TimeZone tz = TimeZone.getDefault();
          long milis = tz.getRawOffset();
          long dif = milis / (60 * 60 * 1000);
          INSTALL_DATE_FULL_VERSION = INSTALL_DATE_FULL_VERSION + ";" + dif;
        }
      }
    }

    // show welcome dialog if needed
    boolean showWelcome = Boolean
        .valueOf(clientConfiguration.getValue(ConfigurationSetting.STARTUP_WELCOME).toString())
            .booleanValue();

    // A server start never shows the welcome dialog.
    if (jnlpFromServer)
    {
      showWelcome = false;
    }

    String[] views =
    { "Define additional costs for tasks", "Work & Cost tracking",
        "Create WBS", "Schedule tasks" };

    // Three views are initialized one at a time on the Swing thread, each followed by a splash
    // step and a yield, before the current view is created.
    new ViewInitializer(new String[] { "Schedule tasks" }).invokeAndWait();
    splashScreen.increaseStep(10);
    Thread.yield();

    new ViewInitializer(new String[] { "Define additional costs for tasks" }).invokeAndWait();
    splashScreen.increaseStep(10);
    Thread.yield();

    new ViewInitializer(new String[] { "Work & Cost tracking" }).invokeAndWait();
    splashScreen.increaseStep(10);
    Thread.yield();


    // Built before the frame is shown, so onForeground can run right after setVisible. It may be
    // null, which the Runnable below checks.
    final JProjectView jCurrentView = invokeAndWaitCurrentView();
    splashScreen.increaseStep(10);

    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          JApplication jApplication = SwingCommon.getApplication();

          LOGGER.log("Set the application as visible");
          jApplication.setVisible(true);

          ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
              .getConfiguration();
          boolean maximized = Boolean.valueOf(
              clientConfiguration.getValue(ConfigurationSetting.APPLICATION_MAXIMIZED).toString())
                  .booleanValue();
          if (maximized)
          {
            // When maximized, the split pane size is set only after the frame has become visible.
            jApplication.getWorkspace().getJProject().getAreaView().setSplitPaneSize();
          }

          if (jCurrentView != null)
            jCurrentView.onForeground();
          LOGGER.log("Application is initialized.");
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    splashScreen.increaseStep(5);

    // The loop re-checks macReady after each wake-up, so a spurious wake-up cannot end the wait
    // early. Any Throwable, including an interruption, is only logged, and startup continues.
    if (SystemUtilities.isOSMac())
      try
      {
        LOGGER.log("current thread yield");
        Thread.yield();
        LOGGER.log("waiting for macReady");
        synchronized (macSynch)
        {
          while (!macReady)
          {
            LOGGER.log("macReady not ready");
            macSynch.wait();
          }
        }
        LOGGER.log("end waiting for macReady");

      }
      catch (Throwable ex)
      {
        LOGGER.logException("Exception while waiting for swing to show welcome dialog.", ex);
      }

    LOGGER.log("Args length: " + args.length);
    // load the file from the command line only if no document was opened on Mac
    if (!OPENED_ON_MAC)
      if (args.length == 1 && !args[0].startsWith("--") && !args[0].contains("-psn"))
      {
        // Reached only when nothing was opened on Mac and args has exactly one entry that neither
        // starts with "--" nor contains "-psn". Example: ["projects/a"] opens that path, while
        // ["--noupdate"] or two arguments fall through to the welcome or startup-action branch.
        LOGGER.log("Openning file " + args[0].toString());

        final String fileName = args[0].toString();
        final File file = new File(fileName);

        LOGGER.log("Openning file: " + file);

        final DocumentManager pdm = SwingCommon.getProjectDocumentManager();

        splashScreen.increaseStep(5);
        try
        {
          SwingUtilities.invokeAndWait(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                // Runs on the Swing thread. Its DocumentException is caught inside the Runnable,
                // so invokeAndWait returns normally and the failure reaches the startup thread
                // only through failedOpenAtStartUp.
                pdm.open(new Storage(file));
              }
              catch (DocumentException de)
              {
                LOGGER.logException("Error:", de);
                failedOpenAtStartUp = true;
                JOptionPane.showMessageDialog(null, de.getLocalizedMessage(),
                    I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                    JOptionPane.ERROR_MESSAGE);
              }
            }
          });
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
          e.printStackTrace();
        }

        if (!failedOpenAtStartUp)
        {
          splashScreen.increaseStep(15);
          splashScreen.setVisible(false);
          // On success, the file's folder becomes the current directory. getParent returns null
          // for a bare file name with no folder part.
          clientConfiguration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
        }
        else
        {
          try
          {
            // create a new project - deleting the old one
            pdm.create();
          }
          catch (DocumentException de)
          {
            LOGGER.logException("Error:", de);
          }
          // After a failed open, a fresh document has just been created, and the welcome dialog
          // lets the user choose what to do next.
          invokeAndWait_ShowWelcomeDialogue();
        }

      }
      else
      {
        if (showWelcome)
        {
          invokeAndWait_ShowWelcomeDialogue();
        }
        else
        {
          if (jnlpFromServer)
          {
            // Server starts come here whenever no file argument was given. A Throwable from
            // openServer is shown in a dialog and leaves jnlpConnected false.
            LOGGER.log("Getting head from server ...");

            final DocumentManager pdm = SwingCommon.getProjectDocumentManager();

            splashScreen.increaseStep(5);
            try
            {
              SwingUtilities.invokeAndWait(new Runnable()
              {
                @Override
                public void run()
                {
                  try
                  {
                    jnlpConnected = pdm.openServer();
                  }
                  catch (Throwable de)
                  {
                    LOGGER.logException("Error:", de);
                    JOptionPane.showMessageDialog(SwingCommon.getApplication(),
                        I18nTexts.I18N_MESSAGES.getString("server.failedToConnect") + ": "
                            + de.getMessage(),
                        I18nTexts.I18N_MESSAGES.getString("server.failedToConnect"),
                        JOptionPane.ERROR_MESSAGE);
                  }
                }
              });
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
              e.printStackTrace();
            }

            // if the application fails to connect return false
            if (!jnlpConnected)
            {
              // Returning here skips the remaining view initialization and the splash teardown,
              // and main then exits.
              return false;
            }
            LOGGER.log("end connecting to server");
            splashScreen.increaseStep(15);

          }
          else
          {
            // 0 - empty project
            // 1 - open file
            // 2 - open last file
            // 3 - connect to server
            if (uiManager.getStartupAction() == 0)
            {
              // Startup action codes come from the UI manager. Code 0 only advances the splash,
              // because invokeAndWait_createDoc already created an empty document.
              splashScreen.increaseStep(15);
            }
            else if (uiManager.getStartupAction() == 1)
            {
              splashScreen.increaseStep(5);
              LOGGER.log("Open document"); // NOI18N
              try
              {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    try
                    {
                      // Opens a document from local storage. A DocumentException is shown to the
                      // user, and the finally block hides the splash on both success and failure.
                      SwingCommon.getProjectDocumentManager().open(StorageType.LOCAL);
                    }
                    catch (DocumentException de)
                    {
                      // if the file fails to be opened, display an
                      // error message
                      LOGGER.logException("Exception openning document", de);
                      splashScreen.setVisible(false);
                      JOptionPane.showMessageDialog(null, de.getLocalizedMessage(),
                          I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                          JOptionPane.ERROR_MESSAGE);
                    }
                    finally
                    {
                      LOGGER.log("Hide splash finnaly");
                      splashScreen.setVisible(false);
                      LOGGER.log("splash hidden");
                    }
                  }
                });
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }
              catch (InvocationTargetException e)
              {
                e.printStackTrace();
              }
              splashScreen.increaseStep(15);
            }
            else if (uiManager.getStartupAction() == 2)
            {
              // the last document is opened while creating the document
            }
            else if (uiManager.getStartupAction() == 3)
            {
              splashScreen.increaseStep(5);
              LOGGER.log("Connect to server");
              try
              {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    LOGGER.log("Connecting to Server");
                    // Fires the server-connect action directly, with the Main instance as event
                    // source and id 0, as if the user had chosen it.
                    ActionManager.getActionManager().getAction(ActionID.SERVER_CONNECT)
                        .actionPerformed(new ActionEvent(Main.getInstance(), 0, ""));
                    LOGGER.log("Connected to Server");
                  }
                });
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }
              catch (InvocationTargetException e)
              {
                e.printStackTrace();
              }
              splashScreen.increaseStep(15);
            }
            // Logged after every startup action, including 2 and any unknown code, which add
            // nothing here.
            LOGGER.log("Document opened");
          } // if ( jnlpFromServer )
        } // if ( showWelcome )

      } // if ( args.length == 1 && !args[0].startsWith("--" ) )

    // initialize the remaining views
    String[] viewsA =
    { "Define additional costs for tasks", "Project portfolio",
        "Define resources", "Work & Cost tracking", "Create WBS", "Schedule tasks",
        "Clients" };
    // Runs on every path that returns true, after the first document is settled and before the
    // splash is destroyed.
    new ViewInitializer(viewsA).invokeAndWait();

    splashScreen.destroySplash();

    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          JApplication jApplication = SwingCommon.getApplication();
          JProject jproject = jApplication.getWorkspace().getJProject();
          // Once all views exist, the active view is brought to the foreground.
          JProjectView jView = jproject.getAreaView().getActiveViewComponent();
          jView.onForeground();
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Uses Quaqua on Mac except in the case tested below, and the system look and feel elsewhere.
   * Any failure falls back to the system look and feel, and a second failure is only logged, so
   * startup continues with whatever look and feel is active.
   */
  private static void setLookAndFeel()
  {
    LOGGER.log("Set Look and Feel");
    try
    {
      if (SystemUtilities.isOSMac())
      {
        //if jnlp and java 10 use system look and feel
        String javaVersion = System.getProperty("java.version", "");
        // startsWith matches any version string beginning with "10", such as "10.0.2".
        if (jnlpFromServer && javaVersion.startsWith("10"))
        {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        else
        {
        	UIManager.setLookAndFeel(QuaquaManager.getLookAndFeel());
        }
      }
      else
      {
        // Set the system look and feel
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        // Applies only off Mac and off Linux: trees there use the Metal tree delegate on top of
        // the system look and feel.
        if (!SystemUtilities.isOSLinux())
        {
          UIManager.put("TreeUI", "javax.swing.plaf.metal.MetalTreeUI");
        }
      }
    }
    catch (Throwable e)
    {
      // If an exception occurs, just use the default look and feel on the
      // platform
      LOGGER.logException("Exception setting look&feel: ", e);
      // Catching Throwable also covers errors raised while loading look and feel classes.
      try
      {
        LOGGER.log("Setting Look and Feel to platform default.");
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch (Throwable ex)
      {
        LOGGER.logException("Exception setting look&feel to platform default: ", ex);
      }
    }
  }

  /**
   * Shows an update dialog when the remote version list has an entry for this build with a higher
   * version. It returns early when updates are disabled, for store builds on their matching OS, or
   * when the startup update check is off.
   */
  private static void checkForUpdate()
  {
    ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
        .getConfiguration();

    // The noupdate argument sets UPDATE to false in applicationInit, which ends the check here.
    if (!Boolean.parseBoolean(clientConfiguration.getValue(ConfigurationSetting.UPDATE).toString()))
    {
      return;
    }
    if ((SystemUtilities.isOSMac() && BuildFlags.APP_STORE)
        || (SystemUtilities.isOSWindows() && BuildFlags.MICROSOFT_STORE))
    {
      return;
    }

    boolean showUpdate = Boolean.valueOf(
        Common.getConfiguration().getValue(ConfigurationSetting.STARTUP_UPDATE).toString())
            .booleanValue();
    if (!showUpdate)
    {
      return;
    }

    LOGGER.log("Checking for updates");
    try
    {
      URL site = new URL(Constants.getRationalplanHome() + "version.xml");
      LOGGER.log("loading products from url");
      // The loop stops at the first product whose name matches this build, and does nothing if
      // none matches. The dialog appears only when compareTo is negative, meaning the running
      // version orders before the listed one; an equal version shows nothing.
      List<Product> products = new ClientVersionLoader().loadProducts(site, null);

      for (Product product : products)
      {
        if (product.getName().equals(BuildFlags.getProductName()))
        {
          Version appVersion = new Version("6.1.0");
          Version siteVersion = product.getVersion();
          if (appVersion.compareTo(siteVersion) < 0)
          {
            LOGGER.log("presenting update dialog");
            JUpdateDialog dialog = new JUpdateDialog(SwingCommon.getApplication(), product);
            dialog.setLocationRelativeTo(SwingCommon.getApplication());
            dialog.setVisible(true);
            LOGGER.log("update dialog presented.");
          }
          break;
        }
      }
    }
    catch (Throwable ex)
    {
      LOGGER.logException("Exception while Checking for updates", ex);
    }
    LOGGER.log("Check for updates done.");
  }

  /**
   * Returns true when the application should run as a trial. Without a license, it shows the
   * license request dialog while views initialize in the background, then re-reads the serial.
   * When the application date is past the license purchase plus one year, it runs a 30-day upgrade
   * period stored in configuration: a warning dialog while the period lasts, and a forcing dialog
   * once it ends or when the stored start is unreadable or in the future. Runs on the Swing thread
   * inside invokeAndWait_licenseDeal.
   */
  private static boolean licenseDeal(String serialNumber)
  {
    boolean trialRun = true;

    ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
        .getConfiguration();

    License license = SNManager.getInstance().getLicense(serialNumber);
    boolean licenseRequiredDialog = false;
    if (license == null)
    {
      licenseRequiredDialog = true;
      // not licensed
      LOGGER.log("Ask for the license file");

      // Modal: setVisible blocks until the user dismisses it, while the background worker keeps
      // running.
      final JLicenseRequestDialog dialog = new JLicenseRequestDialog(license, null, true);

      // initialize the views in background while the dialog is shown
      String[] allViews = new String[]
      { "Schedule tasks", "Create WBS",
          "Define additional costs for tasks", "Project portfolio",
          "Define resources", "Work & Cost tracking",
          "Assign resources", "Level resources",
          "Update tasks completion", "Controlling" };
      // Kept in the shared field so that invokeAndWait_licenseDeal can wait for it after this
      // method returns.
      swingBackgroundWorker = new BackgroundViewInitalizer(allViews);
      swingBackgroundWorker.execute();

      splashScreen.setVisible(false);
      dialog.setVisible(true);
      // The worker is interrupted only after the dialog closes; its completion is awaited later on
      // the startup thread.
      swingBackgroundWorker.interrupt();
      LOGGER.log("background signaled to interrupt.");

      splashScreen.setVisible(true);
      LOGGER.log("dialog dismissed.");

      // resetting the variable since it may have been updated
      serialNumber = (String) clientConfiguration.getValue(ConfigurationSetting.SERIAL_NUMBER);
      license = SNManager.getInstance().getLicense(serialNumber);
    }

    if (license == null)
    {
      // trial version
      trialRun = true;
    }
    else
    {
      // check if application is more recent than the license's first year
      Date date = license.getPurchaseDateAsDate();
      // Adds one calendar year to the purchase time T. Any application date after T plus one year
      // starts the upgrade period.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.add(Calendar.YEAR, 1);
      date = calendar.getTime();
      if (Common.APPLICATION_DATE.after(date))
      {
        // application is more recent than one year
        // set a trial demo period

        Date now = UPGRADE_DATE_TRIAL_START = new FormatedDate();

        // the application can run for 30 days
        boolean upgradeTrialExpired = false;

        // A stored value that is null or shorter than two characters counts as unset, so the
        // current time is saved as the period start.
        String upgradeTrialStartDateAsText = (String) clientConfiguration
            .getValue(ConfigurationSetting.UPGRADE_DATE_TRIAL_START);

        // if set, then check on the expiration date
        if (upgradeTrialStartDateAsText == null || upgradeTrialStartDateAsText.length() < 2)
        {
          clientConfiguration.setValue(ConfigurationSetting.UPGRADE_DATE_TRIAL_START,
              UPGRADE_DATE_TRIAL_START);
        }
        else
        {
          try
          {
            UPGRADE_DATE_TRIAL_START = FormatedDate.parseDate(upgradeTrialStartDateAsText);
            // A stored start later than now counts as expired, as does a start more than 30 days
            // ago. Example: a start 31 days ago plus 30 days lies one day before now, so the
            // period has ended; a start 10 days ago has 20 days left.
            if (now.before(UPGRADE_DATE_TRIAL_START))
            {
              upgradeTrialExpired = true;
            }
            else
            {
              Calendar c = Calendar.getInstance();
              c.setTimeInMillis(UPGRADE_DATE_TRIAL_START.getTime());
              c.add(Calendar.DATE, 30);
              if (now.after(c.getTime()))
              {
                upgradeTrialExpired = true;
              }
            }
          }
          catch (ParseException e)
          {
            LOGGER.logException("Unable to parse date: " + upgradeTrialStartDateAsText, e);
            // An unreadable stored start is treated as expired.
            upgradeTrialExpired = true;
          }
        }

        JLicenseRequestDialog licenseRequestDialog = null;
        if (upgradeTrialExpired)
        {
          // When expired, trialRun stays true unless the dialog supplies a qualifying license. The
          // warning dialog instead lets the full product run.
          licenseRequestDialog = new JUpgradeForceDialog(license, UPGRADE_DATE_TRIAL_START);
        }
        else
        {
          licenseRequestDialog = new JUpgradeWarningDialog(license, UPGRADE_DATE_TRIAL_START);
          trialRun = false;
        }
        // the upgrade dialog is not shown if the license dialog was already shown
        if (!licenseRequiredDialog)
        {
          // Skipped when the license request dialog already ran in this call, so at most one
          // dialog is shown.
          LOGGER.log("force upgrade dialog");
          splashScreen.setVisible(false);
          licenseRequestDialog.setVisible(true);
          splashScreen.setVisible(true);
          LOGGER.log("dialog dismissed.");

          // A license supplied in the dialog clears the trial only if the application date is not
          // after its purchase plus one year. The calendar is reused for this check.
          License providedLicense = licenseRequestDialog.getProvidedLicense();
          if (providedLicense != null)
          {
            // re-check that the license date is ok
            calendar.setTime(providedLicense.getPurchaseDateAsDate());
            calendar.add(Calendar.YEAR, 1);
            date = calendar.getTime();
            if (!Common.APPLICATION_DATE.after(date))
                  {
                    // application is not more recent than 1 year
                    // switching to run normal
                    trialRun = false;
                  }
          }

        }
      } else
      {
        // application is not more recent than 1 year
        // switching to run normal
        trialRun = false;
        // Inside the first year, any stored upgrade start is cleared by writing null.
        UPGRADE_DATE_TRIAL_START = null;
        clientConfiguration.setValue(ConfigurationSetting.UPGRADE_DATE_TRIAL_START,
            UPGRADE_DATE_TRIAL_START);
      }
    }

    return trialRun;
  }

  /**
   * Initializes six views in a background worker that reports to the splash, blocks the caller
   * until the worker is done, then clears the shared worker field.
   */
  private static void forceViewInitialization()
  {
    String[] allViews = new String[]
    {
        "Create WBS",
        "Schedule tasks",
        "Define additional costs for tasks", "Project portfolio",
        "Define resources", "Work & Cost tracking",
    };
    swingBackgroundWorker = new BackgroundViewInitalizer(allViews, splashScreen);

    swingBackgroundWorker.execute();
    // wait for the views to be initialized
    LOGGER.log("wait for views initialization: " + swingBackgroundWorker);

    swingBackgroundWorker.waitDone();
    LOGGER.log("background threads done");

    swingBackgroundWorker = null;
  }



  /**
   * Creates the frame and warning dialog on the Swing thread and registers them in SwingCommon and
   * Common. It returns the frame read back from SwingCommon; if creation throws, the exception is
   * printed and whatever SwingCommon then holds is returned.
   */
  private static JApplication invokeAndWait_CreateApplication()
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          LOGGER.log("creating application ...");
          JApplication jApplication = new JApplication();
          SwingCommon.setApplication(jApplication);
          LOGGER.log("application created ...");

          SwingWarningDialog swingWarningDialog = new SwingWarningDialog(jApplication);
          Common.setWarningMessage(swingWarningDialog);
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return SwingCommon.getApplication();
  }

  /**
   * Shows the modal welcome dialog on the Swing thread with the splash hidden. The background
   * worker is started through invokeLater, so it runs once the modal dialog's event loop
   * dispatches it, and is interrupted when the dialog closes. Afterwards, the startup thread waits
   * for the worker and clears the shared field.
   */
  private static void invokeAndWait_ShowWelcomeDialogue()
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          LOGGER.log("Thread show welcome dialog");
          // show welcome dialog
          JStartupDialog welcomeDialog = new JStartupDialog(SwingCommon.getApplication(),
              BuildFlags.VIEWER, !newProjectCreated);

          welcomeDialog.setLocationRelativeTo(null);

          LOGGER.log("Hiding splash");
          splashScreen.setVisible(false);

          String[] allViews = new String[]
          {
              "Create WBS", "Schedule tasks",
              "Define additional costs for tasks", "Project portfolio",
              "Define resources", "Work & Cost tracking",
              "Clients", "Assign resources", "Level resources",
              "Update tasks completion", "Controlling"
          };

          allViews = new String[]
          {};
          // Assigned inside the Runnable, so the field is set by the time invokeAndWait returns to
          // the startup thread.
          swingBackgroundWorker = new BackgroundViewInitalizer(allViews);
          SwingUtilities.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              swingBackgroundWorker.execute();
            }
          });
          LOGGER.log("Welcome dialog is visible");
          welcomeDialog.setVisible(true);
          // stop the background worker once the dialog is closed
          swingBackgroundWorker.interrupt();
        }
      });
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }

    // The wait happens on the startup thread, after the dialog has closed.
    swingBackgroundWorker.waitDone();
    swingBackgroundWorker = null;
  }

  /**
   * With the welcome dialog off and startup action 2, it tries to reopen the last document and
   * returns on success. Otherwise, including when reopening fails, it sets newProjectCreated and
   * creates an empty document on the Swing thread, only logging any failure.
   */
  private static void invokeAndWait_createDoc()
  {
    ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
        .getConfiguration();

    com.raltalin.jpm.ui.UIManager uiManager = com.raltalin.jpm.ui.UIManager.getInstance();

    // show welcome dialog if needed
    boolean showWelcome = Boolean
        .valueOf(clientConfiguration.getValue(ConfigurationSetting.STARTUP_WELCOME).toString())
            .booleanValue();
    // 2 - open last file
    if (!showWelcome && uiManager.getStartupAction() == 2)
    {
      if (invokeAndWaitOpenLast())
        return;
    }

    // create an empty document if open last fails
    newProjectCreated = true;
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            LOGGER.log("SwingCommon.getProjectDocumentManager().create()");
            SwingCommon.getProjectDocumentManager().create();
          }
          catch (Exception e)
          {
            LOGGER.logException("Exception creating document.", e);
          }
        }
      });
    }
    catch (Exception e)
    {
      LOGGER.logException("Exception creating document.", e);
    }
  }

  /**
   * Decides the trial flag on the Swing thread. Viewer builds, server starts, single-project
   * builds on Linux and store builds on their platform are never trial; every other build asks
   * licenseDeal. The frame then receives the flag, and the startup thread waits for any background
   * worker the license dialog started.
   */
  private static void invokeAndWait_licenseDeal()
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        @Override
        public void run()
        {
          if (BuildFlags.VIEWER)
          {
            BuildFlags.TRIAL = false;
          }
          else if (jnlpFromServer)
          {
            BuildFlags.TRIAL = false;
          }
          else if ((SystemUtilities.isOSLinux() && !BuildFlags.MULTIPROJECT)
              || (SystemUtilities.isOSMac() && BuildFlags.APP_STORE)
              || (SystemUtilities.isOSWindows() && BuildFlags.MICROSOFT_STORE))
          {
            BuildFlags.TRIAL = false;
          }
          else
          {
            BuildFlags.TRIAL = licenseDeal(serialNumber);
          }
          JApplication jApplication = SwingCommon.getApplication();
          jApplication.setTrialFlag(BuildFlags.TRIAL);
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // wait for the background worker started during the license check
    LOGGER.log("wait for background threads: " + swingBackgroundWorker);
    // null when licenseDeal showed no license request dialog or a non-licensing branch ran.
    if (swingBackgroundWorker != null)
    {
      swingBackgroundWorker.waitDone();
      LOGGER.log("background threads done");

      swingBackgroundWorker = null;
    }
  }

  /**
   * Reports whether a background view worker is pending, that is, whether the shared field is set.
   * Each waiting method resets the field to null after waiting.
   */
  public static boolean backgroundWorkerThread()
  {
    if (swingBackgroundWorker != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Runs OpenLast and returns true only when it succeeds. A LastOpenDocumentNoFound result returns
   * false silently, so the caller creates an empty document. Any other Throwable is first shown in
   * an error dialog with the splash hidden.
   */
  private static boolean invokeAndWaitOpenLast()
  {
    splashScreen.increaseStep(5);
    OpenLast openLast = new OpenLast();
    Throwable result = openLast.execute();

    if (result != null)
    {
      if (result instanceof LastOpenDocumentNoFound)
      {
        return false;
      }

      splashScreen.setVisible(false);
      JOptionPane.showMessageDialog(null, result.getLocalizedMessage(),
          I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"), JOptionPane.ERROR_MESSAGE);
      return false;

    }

    splashScreen.increaseStep(15);
    return true;
  }

  /**
   * Advances the splash and returns the view built by InstantiateCurrentView; applicationInit
   * handles a null result.
   */
  private static JProjectView invokeAndWaitCurrentView()
  {
    splashScreen.increaseStep(5);
    InstantiateCurrentView instantiateCurrentView = new InstantiateCurrentView();
    return instantiateCurrentView.execute();
  }

}
