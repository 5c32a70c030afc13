/*
 * Main application window. The constructor builds the menu bar, the workspace and the status bar,
 * installs the shared document manager and hooks listeners to it. ProjectDocumentManagerHandler
 * adds and removes company documents in the workspace as they are opened, created or closed, and
 * sets the title from the selected document. It also moves one ProjectDocumentHandler onto that
 * document, so later edits and file changes update the title too. On macOS the modified state goes
 * to root-pane client properties instead of a star in the title, and closing the window runs the
 * hide action rather than disposing the frame.
 */
package com.raltalin.jpm.ui;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.CompanyDocumentManager;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.configuration.client.ApplicationViewsSettings;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.document.AbstractDocument;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.event.DocumentAdapter;
import com.raltalin.jpm.document.event.DocumentEvent;
import com.raltalin.jpm.document.event.DocumentListener;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JCustomMenuBar;
import com.raltalin.jpm.ui.component.JStatusBar;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.jpm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.print.PrintService;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.java.ayatana.ApplicationMenu;
import org.java.ayatana.AyatanaDesktop;

/**
 * This class represents the application class.
 * 
 */
public class JApplication extends JFrame
{
    private static final long serialVersionUID = 1L;

    private static final String PREFERRED_VERSION = "3.0.0";

    private JWorkspace workspace;
    private JCustomMenuBar menuBar;
    private JStatusBar statusBar;
    private PageFormat pageFormat;
    private PrintService printSevice;

    private ApplicationViewsSettings applicationViewsSettings = new ApplicationViewsSettings();


    /**
     * The constructor. Creates the application workspace and the layout of the application.
     */
    public JApplication()
    {
	// The product name is both the title and the component name; setTitle(getName()) falls back on
	// it when nothing is selected.
	super(BuildFlags.getProductName());
	// Tooltips stay up for 10000 ms, that is, 10 seconds.
	ToolTipManager.sharedInstance().setDismissDelay(10000);

	LOGGER.log("setting application's icon ...");
	setIconImages(Utils.createIcons());

	LOGGER.log("getting page format ...");
	// Starts from the default printer page, turned to landscape; setPageFormat can replace it
	// later.
	pageFormat = PrinterJob.getPrinterJob().defaultPage();

	LOGGER.log("set page format ...");
	pageFormat.setOrientation(PageFormat.LANDSCAPE);

	LOGGER.log("setting application's name ...");
	setName(BuildFlags.getProductName());

	LOGGER.log("creating menu bar ...");
	// createMenuBar also stores the bar in menuBar, which getJMenuBar returns and the handlers
	// cast to JCustomMenuBar.
	setJMenuBar(createMenuBar());

	LOGGER.log("setting application's CompanyDocumentManager ...");
	// Has to run before the next calls, which read this manager back from SwingCommon to register
	// listeners on it.
	SwingCommon.setProjectDocumentManager(new CompanyDocumentManager());

	ActionManager actionManager = ActionManager.getActionManager();
	
	LOGGER.log("registerAsDocumentManagerListener ...");
	actionManager.registerAsDocumentManagerListener(SwingCommon.getProjectDocumentManager());
	
	Main.getInstance();
	// The splash screen moves 5 steps here and 5 more near the end of the constructor.
	Main.splashScreen.increaseStep(5);

	LOGGER.log("setting application's workspace ...");
	// The workspace is created before the document manager handler is added, because that handler
	// adds and removes projects in it.
	workspace = new JWorkspace();
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(workspace, BorderLayout.CENTER);
	// createStatusBar sets statusBar before calling setTrialFlag, which writes into it.
	getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

	SwingCommon.getProjectDocumentManager().addDocumentManagerListener(new ProjectDocumentManagerHandler());

	// The frame does not close itself; windowClosing below runs the APPLICATION_HIDE action
	// instead.
	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	LOGGER.log("addind a close listener ...");

	addWindowListener(new WindowAdapter()
	{
	    @Override
	    public void windowClosing(WindowEvent e)
	    {
		Action exitAction = ActionManager.getActionManager().getAction(ActionID.APPLICATION_HIDE);
		// The action is run with a null event.
		exitAction.actionPerformed(null);
	    }
	});

	LOGGER.log("5% more");
	Main.getInstance();
	Main.splashScreen.increaseStep(5);

	// On Linux desktops that support Ayatana, the menu bar is also offered as a global application
	// menu.
	if(SystemUtilities.isOSLinux() && AyatanaDesktop.isSupported()){

	    ApplicationMenu.tryInstall(this);

	}

    }

    /**
     * Gets the preferred version.
     */
    public static String getPreferredVersion()
    {
	return PREFERRED_VERSION;
    }

    /**
     * Gets the known versions.
     */
    public static List<String> getKNOWN_VERSIONS()
    {
	return KNOWN_VERSIONS;
    }

    /**
     * A static list filled once with a single entry; getKNOWN_VERSIONS returns this same list
     * object.
     */
    private static List<String> KNOWN_VERSIONS = new LinkedList<String>();
    static
    {
	KNOWN_VERSIONS.add("3.0.0");
    }

    /**
     * Gets the application site.
     */
    public static String getApplicationSite()
    {
	return Constants.getRationalplanHomeSecure();
    }

    /**
     * Resource path of the application UI settings.
     */
    private static final String APPLICATION_UI_SETTINGS = "com/raltalin/jpm/ui/projectUI.xml";

    

    public static final String getApplicationUISettings()
    {
	return APPLICATION_UI_SETTINGS;
    }


    /**
     * Creates the application menu bar.
     * 
     * @return a menu bar instance.
     */
    private JMenuBar createMenuBar()
    {
	menuBar = new JCustomMenuBar();
	return menuBar;
    }

    /**
     * Gets the application menu bar.
     * 
     * @return a menu bar instance.
     */
    @Override
    public JMenuBar getJMenuBar()
    {
	// Returns the stored custom bar, so the casts to JCustomMenuBar in the handlers hold.
	return menuBar;
    }

    /**
     * Creates the application status bar.
     * 
     * @return a status bar instance.
     */
    private JPanel createStatusBar()
    {
	statusBar = new JStatusBar();
	setTrialFlag(BuildFlags.TRIAL);
	return statusBar;
    }

    class ProjectDocumentManagerHandler extends DocumentManagerAdapter
    {
	/**
	 * One listener shared across documents. It is moved from the old selection to the new one, so
	 * only the selected document drives the title.
	 */
	private DocumentListener docHandler = new ProjectDocumentHandler();

	/**
	 * Invoked when a document was closed.
	 */
	@Override
	public void documentClosed(DocumentManagerEvent event)
	{
	    // The closed document arrives as the event's new document; only company documents are in
	    // the workspace, so any other kind is ignored.
	    Document newDoc = event.getNewDocument();
	    if (newDoc instanceof CompanyDocument)
		workspace.removeProject((CompanyDocument) newDoc);

	}

	/**
	 * Invoked when a server document was closed.
	 */
	@Override
	public void serverClosed(DocumentManagerEvent event)
	{
	    Document newDoc = event.getNewDocument();
	    if (newDoc instanceof CompanyDocument)
		workspace.removeProject((CompanyDocument) newDoc);
	}

	/**
	 * Invoked when a document was opened.
	 */
	@Override
	public void documentOpened(DocumentManagerEvent event)
	{
	    Document doc = event.getNewDocument();
	    if (doc instanceof CompanyDocument)
	    {
		CompanyDocument projectDocument = (CompanyDocument) doc;
		// The global time zone is switched to the opened document's before the document is added
		// to the workspace.
		TimeZoneManager.getInstance().setTimeZone(projectDocument.getData().getTimeZone());

		workspace.addProject(projectDocument);
		// Only documents with a storage get a recent-files entry.
		if (projectDocument.getStorage() != null)
			((JCustomMenuBar)getJMenuBar()).addMRUItem(projectDocument.getStorage());
	    }
	}

	/**
	 * Invoked when a server document was opened.
	 */
	@Override
	public void serverOpened(DocumentManagerEvent event)
	{
	    Document doc = event.getNewDocument();
	    if (doc instanceof CompanyDocument)
	    {
		CompanyDocument projectDocument = (CompanyDocument) doc;
		// Server opens set the time zone and add the project, but add no recent-files entry.
		TimeZoneManager.getInstance().setTimeZone(projectDocument.getData().getTimeZone());

		workspace.addProject(projectDocument);
	    }
	}

	/**
	 * Invoked when a server document version was opened.
	 */
	@Override
	public void serverVersionOpened(DocumentManagerEvent event)
	{
	    Document doc = event.getNewDocument();
	    if (doc instanceof CompanyDocument)
	    {
		CompanyDocument projectDocument = (CompanyDocument) doc;
		TimeZoneManager.getInstance().setTimeZone(projectDocument.getData().getTimeZone());

		workspace.addProject(projectDocument);
	    }
	}


	/**
	 * Invoked when a document was selected.
	 */
	@Override
	public void documentSelectionChanged(DocumentManagerEvent event)
	{
	    Document newDoc = event.getNewDocument();
	    Document oldDoc = event.getOldDocument();

	    // Detaching from the old document first stops its changes from rewriting the title of the
	    // new selection.
	    if (oldDoc != null)
		oldDoc.removeDocumentListener(docHandler);

	    if (newDoc != null)
	    {
		// Non-proprietary documents and unsaved local documents show the untitled text and are
		// marked modified on macOS. Server documents show the user name. Saved local documents
		// show the file name and, on macOS, also set the window's document file. For example, a
		// saved file named plan gives "plan - " followed by the product name.
		if (!((AbstractDocument) newDoc).isProprietary())
		{
		    setTitle(I18nTexts.I18N_RP.getString("other.untitled") + " - " + BuildFlags.getProductName());

		    if(SystemUtilities.isOSMac())
			getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
		}
		else if (newDoc.isServer())
		{
		    setTitle(SessionManager.getInstance().getUser().getUsername() + " - " + BuildFlags.getProductName());

		    if(SystemUtilities.isOSMac())
			getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);

		}
		else
		{
		    if (newDoc.getStorage() == null)
		    {
			setTitle(I18nTexts.I18N_RP.getString("other.untitled") + " - " + BuildFlags.getProductName());
			if(SystemUtilities.isOSMac())
			    getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
		    }

		    else
		    {
			setTitle(newDoc.getStorage().getName() + " - " + BuildFlags.getProductName());

			if(SystemUtilities.isOSMac()){
			    getRootPane().putClientProperty("Window.documentFile", newDoc.getStorage());
			    getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
			}
		    }
		}
		newDoc.addDocumentListener(docHandler);
	    }
	    else
	    {
		// With no selection, the title returns to the frame name set in the constructor and the
		// modified mark is cleared.
		if(SystemUtilities.isOSMac())
		    getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);

		setTitle(getName());
	    }
	}

	/**
	 * Invoked when a document was created.
	 */
	@Override
	public void documentCreated(DocumentManagerEvent event)
	{
	    Document doc = event.getNewDocument();
	    // Created company documents are added to the workspace without touching the time zone or
	    // the recent files.
	    if (doc instanceof CompanyDocument)
		workspace.addProject((CompanyDocument) doc);
	}

    }

    /**
     * Listener attached only to the selected document; it rebuilds the title when that document's
     * changed state or its file changes.
     */
    class ProjectDocumentHandler extends DocumentAdapter
    {

	/**
	 * Invoked when a change in a document occured.
	 */
	@Override
	public void documentChanged(DocumentEvent event)
	{
	    Document doc = (Document) event.getSource();
	    // While the document is changed, macOS sets the modified property and other systems put a
	    // star before the current title. Once it is no longer changed, the title is rebuilt from
	    // scratch without the star.
	    if (doc.isChanged())
	    {
		if(SystemUtilities.isOSMac())
		    getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
		else
		    setTitle("*" + getTitle());
	    }
	    else
	    {
		if(SystemUtilities.isOSMac())
		    getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);

		if( doc.isServer() ) {
		    setTitle(SessionManager.getInstance().getUser().getUsername() + " - " + BuildFlags.getProductName());
		}
		else {
		    // This branch needs a non-null storage to read the file name from.
		    setTitle(doc.getStorage().getName() + " - " + BuildFlags.getProductName());
		}
	    }
	}

	/**
	 * Invoked when the file of a document changed.
	 */
	@Override
	public void documentFileChanged(DocumentEvent event)
	{
	    Document doc = (Document) event.getSource();

	    // When the file behind a document changes, the title follows the new storage or the user
	    // name, and that storage is added to the recent files.
	    if (((AbstractDocument) doc).isProprietary())
	    {
		if(doc.isServer()) {
		    setTitle(SessionManager.getInstance().getUser().getUsername() + " - " + BuildFlags.getProductName());
		} else {
		    setTitle(doc.getStorage().getName() + " - " + BuildFlags.getProductName());
		}
	    }
	    else
	    {
		setTitle(I18nTexts.I18N_RP.getString("other.untitled") + " - " + BuildFlags.getProductName());
	    }

	    ((JCustomMenuBar)getJMenuBar()).addMRUItem(doc.getStorage());

	}
    };

    /**
     * Returns the project workspace.
     * 
     * @return the project workspace.
     */
    public JWorkspace getWorkspace()
    {
	return workspace;
    }

    /**
     * Gets the page format.
     * 
     * @return the page format.
     */
    public PageFormat getPageFormat()
    {
	return pageFormat;
    }

    /**
     * Sets the page format.
     * 
     * @param pageFormat
     */
    public void setPageFormat(PageFormat pageFormat)
    {
	// Replaces the landscape default set in the constructor.
	this.pageFormat = pageFormat;
    }

    public PrintService getPrintService()
    {
	// Null until setPrintService is called.
	return printSevice;
    }

    public void setPrintService(PrintService printer)
    {
	printSevice = printer;
    }

    /**
     * Gets application views settings (head font, scale, color line...)
     * 
     * @return settings instance
     */
    public ApplicationViewsSettings getApplicationViewsSettings()
    {
	return applicationViewsSettings;
    }

    /**
     * Sets application views settings (head font, scale, color line...)
     */
    public void setApplicationViewsSettings(ApplicationViewsSettings applicationViewsSettings)
    {
	this.applicationViewsSettings = applicationViewsSettings;
    }

    /**
     * Applies application views settings (head font, scale, color line...) to the workspace.
     * 
     * @param applicationViewsSettings
     *            settings instance
     */
    public void applySettings(ApplicationViewsSettings applicationViewsSettings)
    {
	// Passes the given settings to the workspace only; the stored applicationViewsSettings field
	// is not changed.
	workspace.applySettings(applicationViewsSettings);
    }

    /**
     * Shows the buy message in the status bar for trial builds, except for store builds.
     * 
     * @param trial
     *            whether the application runs as a trial
     */
    public void setTrialFlag(boolean trial)
    {
	// && binds tighter than ||, so a store build on the matching system always clears the text,
	// whatever trial says.
	if( SystemUtilities.isOSMac() && BuildFlags.APP_STORE || SystemUtilities.isOSWindows() && BuildFlags.MICROSOFT_STORE )
	    statusBar.setText("");
	else if (trial)
	{
	    Object[] arguments =
	    {
		    BuildFlags.getProductName()
	    };
	    // The product name fills the first placeholder of the localized buy message.
	    String message = MessageFormat.format(I18nTexts.I18N_RP.getString("other.buyToday"), arguments);
	    statusBar.setText(message);
	}
	else
	{
	    statusBar.setText("");
	}
    }

    /**
     * Base size of 1280 by 720, scaled by the font scale and truncated to int; a scale of 1.5
     * gives 1920 by 1080.
     */
    private Dimension preferedSize = new Dimension(
	    (int) (1280 * UIManager.getInstance().getFontScale()), 
	    (int) (720 * UIManager.getInstance().getFontScale()));

    @Override
	public Dimension getPreferredSize() {
	// Returns the stored size instead of one computed from the content.
	return preferedSize;
    }
    
    @Override
	public void setPreferredSize(Dimension dim){
	preferedSize = dim;
	// Also passes the size to the superclass, so its own preferred-size state matches the field.
	super.setPreferredSize(dim);

    }
}
