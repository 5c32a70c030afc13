package com.raltalin.jpm;

import ch.randelshofer.quaqua.QuaquaManager;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.LimitsCheckSwing;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TrialLimitCheck;
import com.raltalin.jpm.core.io.client.ClientProjectIOManager;
import com.raltalin.jpm.dB.xml.ClientVersionLoader;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.SwingWarningDialog;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JStartDialogBinary;
import com.raltalin.jpm.ui.component.JStartupDialog;
import com.raltalin.jpm.ui.component.JUpdateDialog;
import com.raltalin.jpm.ui.component.Splash;
import com.raltalin.jpm.ui.component.util.QuaquaComboBoxUIExt;
import com.raltalin.jpm.ui.plaf.DatePickerCustomCalendarUI;
import com.raltalin.jpm.util.LazyCreationManager;
import com.raltalin.jpm.util.ShutdownHook;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.CommandLineParser;
import com.raltalin.util.LicenseUtil;
import com.raltalin.util.Product;
import com.raltalin.util.SizeXY;
import com.raltalin.util.Version;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import static com.raltalin.jpm.common.gwt.BuildFlags.TRIAL;
import static com.raltalin.jpm.common.gwt.BuildFlags.VIEWER;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_MESSAGES;
import static com.raltalin.jpm.i18n.I18nTexts.initI18N;

/**
 * Application entry point.
 */
public class Main {
    public static boolean OPENED_ON_MAC = false;
    /**
     * Singleton instance.
     */
    private static Main main;
    private static String[] mainArgs;
    public static Splash splashScreen;

    // internals install dates
    public static String INSTALL_DATE_TRIAL_VERSION = "";
    public static String INSTALL_DATE_FULL_VERSION = "";

    /**
     * Monitor paired with mainFrame: the init thread sets mainFrame and calls notifyAll under it,
     * and main() and the welcome and open-document threads wait on it until mainFrame is non-null.
     */
    public static Object swingSynch = new Object();
    /**
     * Monitor paired with macReady: handleOpenFile sets macReady back to true under it and
     * notifies, and applicationInit waits on it on Mac before choosing a startup action.
     */
    public static Object macSynch = new Object();
    /**
     * Starts true so that applicationInit never blocks when no open-file event arrives; only
     * handleOpenFile sets it to false, and it does so before the file is loaded.
     */
    static boolean macReady = true;
    public static JApplication mainFrame = null;
    // define if the application is initialized
    private static boolean appInitialized = false;
    // set under swingSynch when the init thread ends with a Throwable
    private static boolean initFailed = false;

    /**
     * Default constructor.
     */
    private Main() {
    }

    /**
     * Returns main's instance.
     *
     * @return instance
     */
    public static Main getInstance() {
        if (main == null) {
            main = new Main();
        }
        return main;
    }

    /**
     * Load default settings.
     */
    private static void loadDefaults() {
        Object[] settings = {
                "TextArea.font", new FontUIResource("Dialog", Font.PLAIN, 12),
                "TextField.font", new FontUIResource("Dialog", Font.PLAIN, 12),
                "Table.selectionForeground", new Color(0, 0, 0),
                "Table.selectionBackground", new Color(207, 212, 226),
                "Table.focusSelectedCellHighlightBorder", BorderFactory.createLineBorder(Color.BLACK, 1),
                "Table.focusCellHighlightBorder", BorderFactory.createLineBorder(Color.BLACK, 1),
                "SplitPaneDivider.oneTouchButtonSize", 20,
                "SplitPane.centerOneTouchButtons", Boolean.TRUE,};
        // settings holds key/value pairs in alternating slots; the array length must stay even or
        // settings[i + 1] will overflow.
        for (int i = 0, l = settings.length; i < l; i += 2) {
            UIManager.put(settings[i], settings[i + 1]);
        }
        // the date components use the custom calendar UI
        UIManager.put("DatePickerUI", DatePickerCustomCalendarUI.class.getName());
        // special settings for MacOS
        if (SystemUtilities.isOSMac()) {
            // externally defined combo box
            BasicDatePickerUI.registerDateComboBoxUI("ch.randelshofer.quaqua.QuaquaLookAndFeel",
                    QuaquaComboBoxUIExt.class);

            UIManager.put("Table.gridColor", new ColorUIResource(Color.LIGHT_GRAY));
            UIManager.put("ComboBox.maximumRowCount", 10);
            // UIs taken from Quaqua
            Set includedUIs = new HashSet();
            includedUIs.add("FileChooser");
            includedUIs.add("Component");
            includedUIs.add("Browser");
            includedUIs.add("Tree");
            includedUIs.add("Table");
            includedUIs.add("ComboBox");
            includedUIs.add("Label");
            includedUIs.add("Dialog");
            includedUIs.add("SplitPane");
            includedUIs.add("ToolBar");
            includedUIs.add("Button");
            includedUIs.add("CheckBox");
            includedUIs.add("Panel");
            includedUIs.add("List");
            includedUIs.add("ToggleButton");
            includedUIs.add("Frame");
            includedUIs.add("ScrollPane");
            includedUIs.add("TextArea");
            includedUIs.add("TableHeader");
            includedUIs.add("RootPane");
            includedUIs.add("DesktopPane");
            includedUIs.add("OptionPane");
            includedUIs.add("ColorChooser");
            includedUIs.add("TabbedPane");
            includedUIs.add("PopupMenu");
            // Only the UI delegates named here come from Quaqua on Mac.
            QuaquaManager.setIncludedUIs(includedUIs);
        }
    }


    /**
     * Registers the Mac application event handlers.
     */
    private static void prepareForMac() {
        Application app = new Application();
        app.addApplicationListener(new ApplicationListener() {
            @Override
            public void handleAbout(ApplicationEvent event) {
                event.setHandled(true);
                Action a = ActionManager.getActionManager().getAction(ActionID.HELP_ABOUT);
                a.actionPerformed(null);
            }

            @Override
            public void handleOpenFile(ApplicationEvent event) {
                // Cleared before the document is opened so that applicationInit waits until the
                // open finishes. The finally block below sets it back to true on every path.
                macReady = false;
                LOGGER.getLogger().info("Start handling the open file action on Mac. File: " + event.getFilename());
                try {
                    String fName = event.getFilename();
                    if (fName != null) {
                        // Setting this stops applicationInit from also opening a command-line
                        // argument or running the configured startup action.
                        OPENED_ON_MAC = true;
                        File f = new File(fName);

                        DocumentManager dmp = SwingCommon.getProjectDocumentManager();
                        // splashScreen is checked for null because this handler can run at any
                        // time after registration, not only during startup.
                        if(splashScreen  != null) splashScreen.increaseStep(10);
                        dmp.open(f);
                        LOGGER.getLogger().info("file opened on handleOpenFile(): " + event.getFilename());
                        if(splashScreen  != null) splashScreen.increaseStep(10);

                    // SetUp current dir        
                        SwingCommon.getConfiguration().setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
                        
                        try{
                        	// Setting the flag and calling notifyAll under macSynch matches the
                        	// guarded wait in applicationInit, so the wakeup cannot be lost.
                        	synchronized (macSynch) {
                        		macReady = true;
                                macSynch.notifyAll();
                            }
                        }catch( Throwable t ){
                        	LOGGER.logException("Exception while waiting for swing to show welcome dialog.", t);
                        }
                    }
                    event.setHandled(true);
                } catch (DocumentException e) {
                    LOGGER.logException("Error:", e);
                    JOptionPane.showMessageDialog(null,
                            e.getLocalizedMessage(),
                            I18N_MESSAGES.getString("file.failedToOpen"),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    synchronized (macSynch) {
                        macReady = true;
                        macSynch.notifyAll();
                    }
                }
            }

            @Override
            public void handleQuit(ApplicationEvent event) {
	            LOGGER.getLogger().info("Handle quit");
                // The process exits only if ShutdownHook.shutdown() returns true. Otherwise the
                // quit request is ignored and the event is not marked handled.
                if(ShutdownHook.shutdown())
                   System.exit(0);
            }

            @Override
            public void handleOpenApplication(ApplicationEvent event) {
                LOGGER.getLogger().info("Start handling the open application action on Mac. File: " + event.getFilename());
                try {
                    String fName = event.getFilename();
                    if (fName != null) {
                        OPENED_ON_MAC = true;
                        File f = new File(fName);
                        DocumentManager dmp = SwingCommon.getProjectDocumentManager();
                        dmp.open(f);
                        SwingCommon.getConfiguration().setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
                    }
                } catch (DocumentException e) {
                    LOGGER.logException("Error:", e);
                    JOptionPane.showMessageDialog(null,
                            e.getLocalizedMessage(),
                            I18N_MESSAGES.getString("file.failedToOpen"),
                            JOptionPane.ERROR_MESSAGE);
                }

                event.setHandled(true);
            }

            @Override
            public void handlePreferences(ApplicationEvent event) {
                event.setHandled(true);
                Action a = ActionManager.getActionManager().getAction(ActionID.SETTINGS_OPTIONS);
                a.actionPerformed(null);
            }

            @Override
            public void handlePrintFile(ApplicationEvent event) {
            }

            @Override
            public void handleReOpenApplication(ApplicationEvent event) {
                event.setHandled(true);
                LOGGER.getLogger().info("Start handling the reopen application action on Mac. File: " + event.getFilename());
                Action a = ActionManager.getActionManager().getAction(ActionID.APPLICATION_SHOW);
                a.actionPerformed(null);
                
                try {
                    String fName = event.getFilename();
                    if (fName != null) {
                        File f = new File( fName );
                        DocumentManager dmp = SwingCommon.getProjectDocumentManager();
                        dmp.open( f );
                        SwingCommon.getConfiguration().setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
                    }
                } catch (DocumentException e) {
                    LOGGER.logException("Error:", e);
                    JOptionPane.showMessageDialog(null,
                            e.getLocalizedMessage(),
                            I18N_MESSAGES.getString("file.failedToOpen"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

    }

    /**
     * Main entry of the application.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // initialize our Swing limits checker
        LimitsCheck.setLimitsCheck(new LimitsCheckSwing());
        Hashtable argsParsed = CommandLineParser.parseArgs(args);
        Boolean swingSession;
        String swingServerUrl = null;
        String swingSessionId = null;

        swingSession = false;
        if (argsParsed.get("swingSessionID") != null) {
            swingSession = true;
            swingSessionId = (String) argsParsed.get("swingSessionID");
            // set session key
            SessionManager.getInstance().setSessionId(swingSessionId);
            swingServerUrl = (String) argsParsed.get("swingConnectURL");
            // A session ID without a URL is fatal and is thrown before any logger or configuration
            // is set up.
            if (swingServerUrl == null){ // in case URL is was not passed, server address is wrong
                throw new RuntimeException("swingConnectURL argument is mandatory" );
            }
            // The viewer flag is only honoured when a session ID is also present.
            if (argsParsed.containsKey("viewerMode"))
                VIEWER = true;
        }

        Common.setProjectIOManager(new ClientProjectIOManager());

        boolean versionSwitched = false;
        if (argsParsed.containsKey("appengineMode"))
            versionSwitched = true;
        Common.setVERSION_SWITCHED(versionSwitched);

        ClientConfigurationFileBased configuration = new ClientConfigurationFileBased();
        SwingCommon.setConfiguration(configuration);
        // load logger
        SwingLOGGER sLoggerLoadingConfigurationFile = new SwingLOGGER(configuration.getSettingsDirectory());
        sLoggerLoadingConfigurationFile.setLogger();
        LOGGER.log("Loading configuration and settings files");

        configuration.load();
        configuration.initServerConfigurationFile();

        // i18N
        Locale myLocale = (Locale) configuration.getValue(ConfigurationSetting.LOCALE);
        // A LOCALE setting that is null keeps the JVM default. initI18N runs after this so that
        // messages load for the chosen locale.
        Locale.setDefault((myLocale == null) ? Locale.getDefault() : myLocale);
        // load i18n files
        initI18N();

        LOGGER.log("UI settings loaded.");
        // store the server URL passed on the command line
        if (swingServerUrl != null) {
            // Overrides the stored server URL with the command-line value and writes the server
            // configuration file.
            configuration.setValue(ConfigurationSetting.SERVER_URL, swingServerUrl);
            configuration.createServerConfigurationFile();
        }

        LOGGER.log("Initializing system information");
        // Show version of the app
        LOGGER.log("Program version: " + JApplication.getApplicationVersion());
        // Show runtime information
        LOGGER.log("Current Java Version: "
                + System.getProperty("java.version")
                + " from " + System.getProperty("java.vendor")
                + " java home " + System.getProperty("java.home"));
        LOGGER.log("Current OS: "
                + System.getProperty("os.name") + " "
                + System.getProperty("os.arch") + " "
                + System.getProperty("os.version"));
        LOGGER.log("User name: "
                + System.getProperty("user.name"));
        // Create and display spash screens
        splashScreen = new Splash(100);
        splashScreen.initSplash();

        // start up threads that will create some expensive objects
        LOGGER.log("Start lazy creation threads");
        LazyCreationManager.createAvalaibleLocales();

        // load some defaults
        LOGGER.log("Load certain UI default settings");
        // Defaults and the Quaqua included-UI set are applied before setLookAndFeel, so the chosen
        // look and feel picks them up.
        loadDefaults();

        // Set the look and feel
        LOGGER.log("Set Look and Feel");
        try {
            // Mac Uses QuaquaLookAndFeel
            if (SystemUtilities.isOSMac()) {
                UIManager.setLookAndFeel(QuaquaManager.getLookAndFeel());
            } else {
                // setting up the system look and feel
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Throwable t) {
            LOGGER.logException("Exception setting look&feel: ", t);
            try {
                LOGGER.log("Setting Look and Feel to platform default.");
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            } catch (Throwable t1) {
                LOGGER.logException("Exception setting look&feel to platform default: ", t1);
            }
        }
        splashScreen.increaseStep(3);

        // start up the application init thread
        mainArgs = args;
        try {
            // create thread and start it
            LOGGER.log("Creating init thread.");
            Thread appInitThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        LOGGER.log("starting app ...");
                        // appInitialized is written before the synchronized block, so main() reads
                        // the final value once it leaves the wait loop on the same monitor.
                        appInitialized = applicationInit(mainArgs);
                        // notify waiting threads that the main frame exists
                        synchronized (swingSynch) {
                            // mainFrame is assigned and notifyAll is called while holding
                            // swingSynch. Without the lock, a waiter could test mainFrame just
                            // before the assignment and miss the notification.
                            mainFrame = SwingCommon.getApplication();
                            LOGGER.log("Notify main thread application intialization ended.");
                            swingSynch.notifyAll();
                        }
                    } catch (Throwable t) {
                        LOGGER.logException("exception while intializing application: ", t);
                        synchronized (swingSynch) {
                            initFailed = true;
                            swingSynch.notifyAll();
                        }
                    }
                }
            });
            appInitThread.start();
        } catch (Exception e) {
            LOGGER.logException("Exception while creating/starting init thread: ", e);
        }

        try {
            LOGGER.log("Wait for main frame to be created.");
            synchronized (swingSynch) {
                // The loop guards against spurious wakeups. If applicationInit throws, the init
                // thread sets initFailed and notifies, so this wait ends.
                while (mainFrame == null && !initFailed) {
                    swingSynch.wait();
                }
            }
            LOGGER.log(" main frame created ");
            // exit if application initialization failed
            if (!appInitialized) {
                System.exit(0);
                return;
            }
        } catch (Throwable t) {
            LOGGER.logException("Exception while waiting for main frame to be created: ", t);
        }

        // Check for version update
        if ((!swingSession) &&
        		Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.STARTUP_UPDATE).toString()).  booleanValue()) {
            LOGGER.log("Checking for updates");
            try {
                URL updateURL = new URL(System.getProperty("jpm.updateURL", "https://www.product-site.example/version.xml"));
                LOGGER.log("loading products from url");
                ClientVersionLoader vl = new ClientVersionLoader();
                List lastProducts = vl.loadProducts(updateURL, null);
                // Any Throwable, including a null product list or name, ends the check and is only
                // logged; startup continues.
                for (Iterator i = lastProducts.iterator(); i.hasNext();) {
                    Product product = (Product) i.next();
                    // Check the product
                    if (product.getName().equals(BuildFlags.getProductName())) {
                        boolean needUpdate = false;
                        Version currentVersion = new Version(JApplication.getApplicationVersion());
                        // latest published version
                        Version newVersion = product.getVersion();
                        // The update rule: within the same major version, a higher minor number,
                        // or the same minor with a higher revision, offers an update. A lower
                        // published version offers nothing. Example: 3.2.5 against 3.3.0 or 3.2.6
                        // offers an update; 3.2.5 against 3.2.5 does not.
                        if (currentVersion.getMajor() == newVersion.getMajor()) {
                            // Same major changes
                            if (currentVersion.getMinor() < newVersion.getMinor()) {
                            	// Update available
                                needUpdate = true;
                            }else if (currentVersion.getMinor() == newVersion.getMinor()) {
                                if (currentVersion.getRevision() < newVersion.getRevision()) {
                                	needUpdate = true;
                                }
                            }
                        }else{
                        	// On a major version difference, trial and viewer builds always get
                        	// the offer. Non-bitwise | on booleans evaluates both sides but gives
                        	// the same result as ||.
                        	if( TRIAL | VIEWER ){
                        		needUpdate = true;
                        	}else{
	                        	 // full version: major update only offered for version 4
                        		if( newVersion.getMajor() == 4){
											needUpdate = true;
                        		}
                        	}
                        }
                        if (needUpdate == true) {
                            LOGGER.log("presenting update dialog");
                            JUpdateDialog updateDialog = new JUpdateDialog(mainFrame, product);
                            updateDialog.setLocationRelativeTo(mainFrame);
                            updateDialog.setVisible(true);
                            LOGGER.log("update dialog presented.");
                        }
                        // only the first matching product is checked
                        break;
                    }

                }
            } catch (Throwable t) {
                LOGGER.logException("Exception while Checking for updates", t);
            }
            LOGGER.log("Check for updates done.");
        }
    }

    public static boolean applicationInit(String[] args) {
        ClientConfigurationFileBased configuration = (ClientConfigurationFileBased) SwingCommon.getConfiguration();
        // create the trial limit
        Task.trialLimitCheck = new TrialLimitCheck();
        splashScreen.increaseStep(5);
        LOGGER.log("first 5% done");
        // Am I a trial version ?
        // Get serial number
        String serial = (String) configuration.getValue(ConfigurationSetting.SERIAL_NUMBER);
        LOGGER.log("Got serial number");
        Hashtable commandProperties = CommandLineParser.parseArgs( args );
        Boolean swingSession = false;
        if (commandProperties.get("swingSessionID") != null) {
            swingSession = true;
        }
    
        // viewer and swing session are never trial, otherwise check the serial number
        if( VIEWER | swingSession ) {
        		BuildFlags.TRIAL = false;
        }else{
        	if( SNManager.getInstance().handle(serial) != null){
        		TRIAL = false;
        	}
        }
        
        // install date of trial version of software
        if (!swingSession) {
            INSTALL_DATE_TRIAL_VERSION = configuration.getValue(ConfigurationSetting.INSTALL_DATE_TRIAL_VERSION).toString();
            // A stored value of length 0 or 1 counts as unset. Example of a new value:
            // "2403151030;2", meaning format yyMMddhhmm followed by the raw GMT offset in whole
            // hours. The hh pattern is the 12-hour clock, and offsets are truncated: +5:30 gives
            // 5.
            if (TRIAL && (INSTALL_DATE_TRIAL_VERSION.length() <= 1)) {
                // install date followed by the time zone offset from GMT in hours
                DateFormat dateFormat = new SimpleDateFormat("yyMMddhhmm");
                INSTALL_DATE_TRIAL_VERSION = "" + dateFormat.format(new Date());
                // getRawOffset ignores daylight saving, and integer division drops part-hours.
                long timeZoneOffset = (TimeZone.getDefault()).getRawOffset() / (1000 * 3600);
                INSTALL_DATE_TRIAL_VERSION = INSTALL_DATE_TRIAL_VERSION + ";" + timeZoneOffset;
            }
            // in case full version
            if (!TRIAL) {
                INSTALL_DATE_FULL_VERSION = configuration.getValue(ConfigurationSetting.INSTALL_DATE_FULL_VERSION).toString();
                if (INSTALL_DATE_FULL_VERSION.length() <= 1) {
                    DateFormat dateFormat = new SimpleDateFormat("yyMMddhhmm");
                    INSTALL_DATE_FULL_VERSION = "" + dateFormat.format(new Date());
                    long timeZoneOffset = (TimeZone.getDefault()).getRawOffset() / (1000 * 3600);
                    INSTALL_DATE_FULL_VERSION = INSTALL_DATE_FULL_VERSION + ";" + timeZoneOffset;

                }
            }
        }

        // A license file given on the command line is applied before the trial dialog. An
        // IOException is only logged, and startup continues.
        if (commandProperties.get("license") != null) {
            try {
                File licenseFile = new File((String) commandProperties.get("license"));
                LicenseUtil.handleLicenseFile(licenseFile);
            } catch (IOException e) {
                LOGGER.logException("Error:", e);
            }
        }
        if (TRIAL) {
            LOGGER.log("Ask for the license file");
            JStartDialogBinary startDialog = new JStartDialogBinary();
            // The splash is hidden while the modal start dialog is open so it does not cover the
            // dialog, then shown again afterwards.
            splashScreen.setVisible(false);
            startDialog.setVisible(true);
            splashScreen.setVisible(true);
            LOGGER.log("dialog dismissed.");
        }
        LOGGER.log("creating application ...");
        SwingCommon.setApplication(new JApplication());
        LOGGER.log("application created ...");
        JApplication mainFrame = SwingCommon.getApplication();

        // set warning dialog
        Common.setWarningDialog(new SwingWarningDialog(mainFrame));

        // create a UI manager
        LOGGER.log("creating a UIManager instance ...");
        com.raltalin.jpm.ui.UIManager uiManager = com.raltalin.jpm.ui.UIManager.getInstance();
        LOGGER.log("loadind settings ...");
        uiManager.loadUISettings();

        LOGGER.log("getting a print manager instance...");
        PrintManager printManager = PrintManager.getInstance();
        LOGGER.log("loading print manager settings ...");
        printManager.loadSettings();
        // Prepare for MacOS
        LOGGER.log("Preparing for Mac");
        if (SystemUtilities.isOSMac()) {
            // Mac handlers are registered only after the frame and managers exist, because the
            // handlers use the action manager and the document manager.
            prepareForMac();
        }
        LOGGER.log("packing frame.");
        mainFrame.pack();
        LOGGER.log("frame packed.");
        // Check if should be maximized, from this point on
        if (Boolean.valueOf((configuration.getValue(ConfigurationSetting.APPLICATION_MAXIMIZED)).toString()).booleanValue()) {
            mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        } else {
            SizeXY size;
            size = new SizeXY(820, 700);
            // Falls back to 820x700 when no SizeXY is stored.
            if (SwingCommon.getConfiguration().getValue(ConfigurationSetting.APPLICATION_SIZE) instanceof SizeXY) {
                size = (SizeXY) SwingCommon.getConfiguration().getValue(ConfigurationSetting.APPLICATION_SIZE);
            }
            mainFrame.setSize(new Dimension(size.getWidth(), size.getHeight()));
        }

        boolean showWelcome = Boolean.valueOf((configuration.getValue(ConfigurationSetting.STARTUP_WELCOME)).toString()).booleanValue();
        // A server session always skips the welcome dialog, so it reaches the openServer branch.
        if (swingSession) {
            // no welcome screen in swing session
            showWelcome = false;
        }
        LOGGER.log("setting frame location relative");
        mainFrame.setLocationRelativeTo(null);
        splashScreen.increaseStep(5);
        // On Mac, wait until a file opened through the application events has been loaded
        if(SystemUtilities.isOSMac()) {
        	try{
                LOGGER.log("current thread yield");
        		// The yield gives the Mac event thread a chance to call handleOpenFile and clear
        		// macReady before it is tested. This is only a scheduling hint and does not
        		// guarantee the ordering.
        		Thread.yield();
        		LOGGER.log("waiting for macReady");
        		synchronized( macSynch ){
        			// Blocks until handleOpenFile has finished opening the file. That keeps the
        			// OPENED_ON_MAC check below from running before the Mac event decides whether
        			// a command-line file or a startup action applies.
        			while(!macReady){
        				LOGGER.log("macReady not ready");
        				macSynch.wait();
        			}
        		}
        		LOGGER.log("end waiting for macReady");
        	}catch( Throwable t ){
        		LOGGER.logException("Exception while waiting for swing to show welcome dialog.", t);
        	}
        }
        // Load cmd line file if any
        LOGGER.log("Args length: " + args.length);
        boolean openedFromCommandLine = false;
        if (!OPENED_ON_MAC) {
            // Check if we opened a file via cmd line:
            if (args.length == 1 && !args[0].startsWith("--")) {
                LOGGER.log("Openning file " + args[0].toString());
                try {
                    String fileName = args[0].toString();
                    File f = new File(fileName);
                    LOGGER.log("Openning file: " + f);
                    DocumentManager dmp = SwingCommon.getProjectDocumentManager();
                    splashScreen.increaseStep(5);
                    dmp.open(f);
                    splashScreen.increaseStep(15);
                    splashScreen.setVisible(false);
                    configuration.setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
                } catch (DocumentException e) {
                    LOGGER.logException("Error:", e);
                    JOptionPane.showMessageDialog(null,
                            e.getLocalizedMessage(),
                            I18N_MESSAGES.getString("file.failedToOpen"),
                            JOptionPane.ERROR_MESSAGE);

                }
            }else {
                // Show welcome dialog
                if (showWelcome) {
                    splashScreen.increaseStep(5);
                    try {
                    	LOGGER.log("SwingCommon.getProjectDocumentManager().create()");
                        SwingCommon.getProjectDocumentManager().create();
                    } catch (Exception e) {
                    	LOGGER.logException("Exception creating document.", e);
                    }
                    splashScreen.increaseStep(15);
                    LOGGER.log("Show welcome dialog");
                    // The dialog is shown from a separate thread because it waits for
                    // Main.mainFrame, which is only set after this method returns to the init
                    // thread. Blocking here would deadlock.
                    Thread showWelcomeDialog = new Thread(new Runnable(){
                    	public void run(){
                            try{
                            	LOGGER.log("Wait for main frame to be created to show welcome dialog.");
                                synchronized( swingSynch ){
                                    while( Main.mainFrame == null ){
                                        swingSynch.wait();
                                    }
                                }
                                LOGGER.log(" main frame created. welcome dialog is free to show " );
                            }catch( Throwable t ){
                                LOGGER.logException("Exception while waiting for swing to show welcome dialog.", t);
                            }
                	    	LOGGER.log("Thread show welcome dialog");
                            JStartupDialog wizard = new JStartupDialog(Main.mainFrame, VIEWER);
                            wizard.setLocationRelativeTo(null);
                            wizard.setVisible(true);
                            LOGGER.log("Welcome dialog is visible");                    		
                    	}
                    });
                    showWelcomeDialog.start();
                    LOGGER.log("Hiding splash");
                    splashScreen.setVisible(false);
                } else if(swingSession){
                    LOGGER.log("Getting head from server ...");
                    DocumentManager dmp = SwingCommon.getProjectDocumentManager();
                    splashScreen.increaseStep(5);
                    try {
                        // A false result aborts init: the frame stays hidden, and main() exits
                        // once mainFrame is published.
                        if( !dmp.openServer() ){
                            return false;
                        }
                        LOGGER.log("end connecting to server");
                        splashScreen.increaseStep(15);
                    } catch (Throwable t) {
                        LOGGER.logException("Error:", t);
                        JOptionPane.showMessageDialog(
                                SwingCommon.getApplication(),
                                I18N_MESSAGES.getString("server.failedToConnect") + ": " + t.getMessage(),
                                I18N_MESSAGES.getString("server.failedToConnect"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    if (!VIEWER) {
                        try {
                            // Startup action codes: 0 creates a new document, 1 runs the open
                            // dialog, 2 opens the most recent file, and 3 connects to the server.
                            // Any other value does nothing.
                            if (uiManager.getStartupAction() == 0) { // new document
                                splashScreen.increaseStep(5);
                                LOGGER.log("Create new document");
                                SwingCommon.getProjectDocumentManager().create();
                                LOGGER.log("New document created");
                                splashScreen.increaseStep(15);
                            } else if (uiManager.getStartupAction() == 1) { // open document
                                splashScreen.increaseStep(5);
                                LOGGER.log("Open document");
                                // Open runs on its own thread for the same reason as the welcome
                                // dialog: it must wait until mainFrame is published.
                                Thread showWelcomeDialog = new Thread(new Runnable(){
                                	public void run(){
                                        try{
                                        	LOGGER.log("Wait for main frame to be created to show welcome dialog.");
                                            synchronized( swingSynch ){
                                                while( Main.mainFrame == null ){
                                                    swingSynch.wait();
                                                }
                                            }
                                            LOGGER.log(" main frame created. welcome dialog is free to show " );
                                        }catch( Throwable t ){
                                            LOGGER.logException("Exception while waiting for swing to show welcome dialog.", t);
                                        }
		                                try {
		                                	SwingCommon.getProjectDocumentManager().open();
		                                } catch (DocumentException e) {
		                                	LOGGER.logException("Exception openning document", e);
		                                    splashScreen.setVisible(false);
		                                    JOptionPane.showMessageDialog(null,
		                                            e.getLocalizedMessage(),
		                                            I18N_MESSAGES.getString("file.failedToOpen"),
		                                            JOptionPane.ERROR_MESSAGE);
		                                } finally {
	    		                            LOGGER.log("Hide splash finnaly");
	                                        splashScreen.setVisible(false);
	    		                            LOGGER.log("splash hidden");
		                                }
                                	}
                                });
                                showWelcomeDialog.start();
                            } else if (uiManager.getStartupAction() == 2) { // open last document
                                splashScreen.increaseStep(5);
                                LOGGER.log("Open last document");
                                // Get MRU list
                                List mruList = (List) configuration.getValue(ConfigurationSetting.MRU_FILES);
                                // Nothing is opened when the MRU list is null or empty.
                                if (mruList != null && !mruList.isEmpty()) {
                                    String fileName = mruList.get(0).toString();

                                    File f = new File(fileName);
                                    SwingCommon.getProjectDocumentManager().open(f);
                                    splashScreen.increaseStep(15);
                                    configuration.setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
                                }
                            } else if (uiManager.getStartupAction() == 3) { // connect to server
                            	splashScreen.increaseStep(5);
                            	LOGGER.log("Connect to server");
                            	Action connect = ActionManager.getActionManager().getAction( ActionID.SERVER_CONNECT );
                            	// Main's singleton is passed as the event source because the
                            	// action is fired outside any component.
                            	connect.actionPerformed( new ActionEvent( Main.getInstance() , 0, "") );
                            	splashScreen.increaseStep(15);
                            }
                            LOGGER.log("Document opened");
                        } catch (DocumentException e) {
                            LOGGER.logException("Exception openning document", e);
                            splashScreen.setVisible(false);
                            JOptionPane.showMessageDialog(null,
                                    e.getLocalizedMessage(),
                                    I18N_MESSAGES.getString("file.failedToOpen"),
                                    JOptionPane.ERROR_MESSAGE);
                        } finally{
                            LOGGER.log("Hide splash finnaly");
                            splashScreen.setVisible(false);
                            LOGGER.log("splash hidden");
                        }
                    } else {
                        LOGGER.log("Hide splash for viewer");
                        splashScreen.setVisible(false);
                    }
                }
            }
        }
        // Reached on every path except the failed openServer return, so the frame is shown even
        // after a reported open error.
        splashScreen.destroySplash();
        LOGGER.log("Set the application as visible");
        mainFrame.setVisible(true);
        LOGGER.log("Application is initialized.");
        return true;
    }
}
