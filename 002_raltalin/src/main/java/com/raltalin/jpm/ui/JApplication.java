/*
 * Builds the main window and keeps it in step with the open project documents. The constructor
 * picks an icon from the build flags and sets a landscape page format. It then installs the menu
 * bar and a new project document manager, lays out the workspace with a status bar beneath it, and
 * registers a ProjectDocumentManagerHandler. That handler adds projects to the workspace or
 * removes them, sets the time zone as documents open, and on each selection change moves a single
 * ProjectDocumentHandler onto the selected document. Through that listener the title bar, or the
 * Mac modified property, follows the document's file name and changed state. Static helpers supply
 * version, name and settings data and build toolbar buttons.
 */
package com.raltalin.jpm.ui;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.CompanyDocumentManager;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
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
import com.raltalin.jpm.ui.action.ExtendedAction;
import com.raltalin.jpm.ui.component.JCustomMenuBar;
import com.raltalin.jpm.ui.component.StatusBar;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.print.PrintService;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

/** The main application window. */
public class JApplication extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final String APPLICATION_VERSION = "3.24.0";

	private static final String PREFERRED_VERSION = "1.0.7";

	private JWorkspace workspace;

	private JCustomMenuBar menuBar;

	private JPanel statusBar;

	private PageFormat pageFormat;

	private PrintService printSevice;

	/**
	 * Returned by getPreferredSize, so layout sizes the frame at 820 by 700 whatever its contents
	 * ask for.
	 */
	private Dimension size = new Dimension(820, 700);

	/**
	 * Holds eight version strings, the last equal to PREFERRED_VERSION; getKNOWN_VERSIONS hands
	 * out this same list, so changes made through it are seen by every caller.
	 */
	private static List<String> KNOWN_VERSIONS = new LinkedList<String>();
	static {
		KNOWN_VERSIONS.add("1.0.0");
		KNOWN_VERSIONS.add("1.0.1");
		KNOWN_VERSIONS.add("1.0.2");
		KNOWN_VERSIONS.add("1.0.3");
		KNOWN_VERSIONS.add("1.0.4");
		KNOWN_VERSIONS.add("1.0.5");
		KNOWN_VERSIONS.add("1.0.6");
		KNOWN_VERSIONS.add("1.0.7");
	}

	private static final String APPLICATION_UI_SETTINGS = "com/raltalin/jpm/ui/projectUI.xml";

	/** Constructs a JApplication object. */
	public JApplication() {

		super(BuildFlags.getProductName());

		LOGGER.log("setting application's icon ...");
		// Viewer builds use the viewer icon; other builds pick the multi-project or single-project
		// icon.
		if (!BuildFlags.VIEWER) {
			if (BuildFlags.MULTIPROJECT) {
				setIconImage(new ImageIcon(
						getClass()
								.getResource(
										"/com/raltalin/jpm/ui/images/logo-16-multi.png")).getImage());
			} else {
				setIconImage(new ImageIcon(
						getClass()
								.getResource(
										"/com/raltalin/jpm/ui/images/logo-16-single.png")).getImage());
			}
		} else {
			setIconImage(new ImageIcon(
					getClass().getResource(
							"/com/raltalin/jpm/ui/images/logo-16-viewer.png")).getImage());
		}

		LOGGER.log("getting page format ...");
		// Starts from the default printer page and turns it to landscape; setPageFormat can
		// replace it later.
		pageFormat = PrinterJob.getPrinterJob().defaultPage();
		LOGGER.log("set page format ...");
		pageFormat.setOrientation(PageFormat.LANDSCAPE);

		LOGGER.log("setting application's name ...");
		setName(BuildFlags.getProductName());

		LOGGER.log("creating menu bar ...");
		setJMenuBar(createMenuBar());

		LOGGER.log("setting application's CompanyDocumentManager ...");
		// The document manager is installed before the workspace and its handler exist, and
		// ActionManager registers itself on it straight away.
		SwingCommon.setProjectDocumentManager(new CompanyDocumentManager());
		ActionManager am = ActionManager.getActionManager();
		LOGGER.log("registerAsDocumentManagerListener ...");
		am.registerAsDocumentManagerListener(SwingCommon
				.getProjectDocumentManager());

		Main.getInstance();
		// Advances the splash screen by five steps; the constructor does this again at its end.
		Main.splashScreen.increaseStep(5);
		LOGGER.log("setting application's workspace ...");
		workspace = new JWorkspace();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(workspace, BorderLayout.CENTER);
		getContentPane().add(createStatusBar(BuildFlags.TRIAL), BorderLayout.SOUTH);
		// Registered only after workspace is assigned, because the handler's methods call
		// workspace directly.
		SwingCommon.getProjectDocumentManager().addDocumentManagerListener(
				new ProjectDocumentManagerHandler());

		// Closing the window does nothing by itself; the listener below runs the APPLICATION_HIDE
		// action with a null event instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		LOGGER.log("addind a close listener ...");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				ActionManager.getActionManager().getAction(ActionID.APPLICATION_HIDE).actionPerformed(
						null);
			}
		});
		LOGGER.log("5% more");
		Main.getInstance();
		Main.splashScreen.increaseStep(5);
	}

	/**
	 * Returns the JCustomMenuBar kept in menuBar; the handlers cast this result to JCustomMenuBar
	 * to add recent-file entries.
	 */
	public javax.swing.JMenuBar getJMenuBar() {
		return menuBar;
	}

	public static String getPreferredVersion() {
		return PREFERRED_VERSION;
	}

	public static List<String> getKNOWN_VERSIONS() {
		return KNOWN_VERSIONS;
	}

	/**
	 * Returns the applications's version.
	 */
	public static final String getApplicationVersion() {
		return APPLICATION_VERSION;
	}

	/**
	 * Returns the applications's name, the product name of this build.
	 */
	public static final String getApplicationName() {
		return BuildFlags.getProductName();
	}

	/**
	 * Returns the application's name without the edition; it names the settings folder in the
	 * user's home.
	 */
	public static final String getApplicationShortName() {
		return Constants.getApplicationName();
	}

	/**
	 * On a Mac the button gets the toolBar style client property and the large icon; elsewhere it
	 * gets the small icon with its text hidden. Focus is switched off in both cases, so a click
	 * does not take focus from the current component.
	 */
	public static JButton createToolbarButton(ExtendedAction action) {
		JButton button = new JButton(action);
		button.setFocusable(false);
		if (SystemUtilities.isOSMac()) {
			button.putClientProperty("Quaqua.Button.style", "toolBar");
			button.setIcon((Icon) action.getValue(Action.LARGE_ICON_KEY));
		} else {
			button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
			button.putClientProperty("hideActionText", Boolean.TRUE);
			button.setText("");
		}
		return button;
	}

	/**
	 * Works like createToolbarButton but makes a toggle button and uses the toolBarTab style on a
	 * Mac.
	 */
	public static JToggleButton createToolbarToggleButton(ExtendedAction action) {
		JToggleButton button = new JToggleButton(action);
		button.setFocusable(false);
		if (SystemUtilities.isOSMac()) {
			button.putClientProperty("Quaqua.Button.style", "toolBarTab");
			button.setIcon((Icon) action.getValue(Action.LARGE_ICON_KEY));
		} else {
			button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
			button.putClientProperty("hideActionText", Boolean.TRUE);
			button.setText("");
		}
		return button;
	}

	/**
	 * The applications's site.
	 */
	public static String getApplicationSite() {
		return "http://www.vendor.example/";
	}

	/**
	 * The applications's UI settigns are in this resource.
	 */
	public static final String getApplicationUISettings() {
		return APPLICATION_UI_SETTINGS;
	}

	public Dimension getPreferredSize() {
		return size;
	}

	private JMenuBar createMenuBar() {
		menuBar = new JCustomMenuBar();

		return menuBar;
	}

	private JPanel createStatusBar(boolean trial) {
		// statusBar always holds the panel currently placed in the content pane, so setTrialFlag
		// can remove it; outside a trial it is an empty panel.
		statusBar = new JPanel();

		if (trial) {
			Object[] arguments = { BuildFlags.getProductName() };
			// The buy text comes from the other.buyToday resource, with the product name passed as
			// argument 0.
			statusBar = new StatusBar(
					MessageFormat.format(I18nTexts.I18N_RP.getString("other.buyToday"),
							arguments));
		}

		return statusBar;
	}

	/**
	 * Replaces the status bar: with the buy text while the application runs as a trial, empty
	 * otherwise (called once a license has been registered).
	 */
	public void setTrialFlag(boolean trial) {
		// Removes the current bar, adds a fresh one for the new flag, and revalidates so the south
		// area is laid out again.
		getContentPane().remove(statusBar);
		getContentPane().add(createStatusBar(trial), BorderLayout.SOUTH);
		getContentPane().validate();
	}

	public JWorkspace getWorkspace() {
		return workspace;
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public void setPageFormat(PageFormat format) {
		pageFormat = format;
	}

	public PrintService getPrintService() {
		return printSevice;
	}

	public void setPrintService(PrintService service) {
		printSevice = service;
	}

	/**
	 * Listener that is moved onto whichever document is selected; it keeps the frame title, or on
	 * a Mac the window's modified property, in step with that document.
	 */
	class ProjectDocumentHandler extends DocumentAdapter {
		/**
		 * Handles owner document changed events.
		 * <p>
		 * Overrides the <code>documentChanged</code> method of
		 * <code>DocumentAdapter</code>.
		 *
		 * @param evt
		 *            the document event
		 */
		public void documentChanged(DocumentEvent evt) {
			Document document = (Document) evt.getSource();
			// A changed document puts a star before the current title off the Mac, or sets the
			// modified property on a Mac. An unchanged one gets a rebuilt title, for example
			// "plan.xml - " followed by the product name for a file named plan.xml.
			if (document.isChanged()) {
				if (SystemUtilities.isOSMac()) {
					getRootPane().putClientProperty("Window.documentModified",
							Boolean.TRUE);
				} else {
					setTitle("*" + getTitle());
				}
			} else {
				if (SystemUtilities.isOSMac()) {
					getRootPane().putClientProperty("Window.documentModified",
							Boolean.FALSE);
				}

				if (document.isServer()) {
					setTitle(I18nTexts.I18N_RP.getString("server")
							+ " - " + BuildFlags.getProductName());
				} else {
					setTitle(document.getFile().getName() + " - "
							+ BuildFlags.getProductName());
				}
			}
		}

		/**
		 * Handles owner document file changed events.
		 * <p>
		 * Overrides the <code>documentFileChanged</code> method of
		 * <code>DocumentAdapter</code>.
		 *
		 * @param evt
		 *            the document event
		 */
		public void documentFileChanged(DocumentEvent evt) {
			AbstractDocument document = (AbstractDocument) evt.getSource();
			// a non-proprietary document is shown as untitled
			if (document.isProprietary() == true) {
				if (document.isServer()) {
					setTitle(I18nTexts.I18N_RP.getString("server")
							+ " - " + BuildFlags.getProductName());
				} else {
					setTitle(document.getFile().getName() + " - "
							+ BuildFlags.getProductName());
				}
			} else {
				setTitle(I18nTexts.I18N_RP.getString("other.untitled")
						+ " - " + BuildFlags.getProductName());
			}

			((JCustomMenuBar) getJMenuBar()).addMRUItem(document.getFile().getAbsolutePath());
		}
	}

	/**
	 * Reacts to document manager events: created, opened and server-opened projects go into the
	 * workspace, closed ones come out, and selection changes move docHandler.
	 */
	class ProjectDocumentManagerHandler extends DocumentManagerAdapter {

		/**
		 * A single shared listener; documentSelectionChanged detaches it from the old document and
		 * attaches it to the new one, so only the selected document updates the title.
		 */
		private DocumentListener docHandler;

		public ProjectDocumentManagerHandler() {
			super();

			docHandler = new ProjectDocumentHandler();
		}

		/**
		 * Handles project document closed events.
		 * <p>
		 * Overrides the <code>documentClosed</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param evt
		 *            the document manager event
		 */
		public void documentClosed(DocumentManagerEvent evt) {
			Document newDocument = evt.getNewDocument();
			// Only CompanyDocument instances are placed in or removed from the workspace; other
			// document types are ignored by these handlers.
			if (newDocument instanceof CompanyDocument) {
				workspace.removeProject((CompanyDocument) newDocument);
			}
		}

		/**
		 * Handles project server closed events.
		 * <p>
		 * Overrides the <code>serverClosed</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param evt
		 *            the document manager event
		 */
		public void serverClosed(DocumentManagerEvent evt) {
			Document newDocument = evt.getNewDocument();
			if (newDocument instanceof CompanyDocument) {
				workspace.removeProject((CompanyDocument) newDocument);
			}
		}

		/**
		 * Handles project document created events.
		 * <p>
		 * Overrides the <code>documentCreated</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param evt
		 *            the document manager event
		 */
		public void documentCreated(DocumentManagerEvent evt) {
			Document newDocument = evt.getNewDocument();
			if (newDocument instanceof CompanyDocument) {
				workspace.addProject((CompanyDocument) newDocument);
			}
		}

		/**
		 * Handles project document opened events.
		 * <p>
		 * Overrides the <code>documentOpened</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param evt
		 *            the document manager event
		 */
		public void documentOpened(DocumentManagerEvent evt) {
			Document newDocument = evt.getNewDocument();
			if (newDocument instanceof CompanyDocument) {
				CompanyDocument project = (CompanyDocument) newDocument;
				// The project's zone, which also becomes the JVM default, is set before addProject
				// runs.
				TimeZoneManager.getInstance().setTimeZone(
						project.getData().getTimeZone());
				workspace.addProject(project);

				// Only projects that have a file are added to the recent-files menu.
				if (project.getFile() != null) {
					((JCustomMenuBar) getJMenuBar()).addMRUItem(project.getFile()
							.getAbsolutePath());
				}
			}
		}

		/**
		 * Handles project server opened events.
		 * <p>
		 * Overrides the <code>serverOpened</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param evt
		 *            the document manager event
		 */
		public void serverOpened(DocumentManagerEvent evt) {
			Document newDocument = evt.getNewDocument();
			if (newDocument instanceof CompanyDocument) {
				CompanyDocument project = (CompanyDocument) newDocument;
				// Server projects and server versions also set the time zone, but they are not
				// added to the recent-files menu.
				TimeZoneManager.getInstance().setTimeZone(
						project.getData().getTimeZone());
				workspace.addProject(project);
			}
		}

		/**
		 * Handles project server version opened events.
		 * <p>
		 * Overrides the <code>serverVersionOpened</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param evt
		 *            the document manager event
		 */
		public void serverVersionOpened(DocumentManagerEvent evt) {
			Document newDocument = evt.getNewDocument();
			if (newDocument instanceof CompanyDocument) {
				CompanyDocument project = (CompanyDocument) newDocument;
				TimeZoneManager.getInstance().setTimeZone(
						project.getData().getTimeZone());
				workspace.addProject(project);
			}
		}

		/**
		 * Handles project document selection changed events.
		 * <p>
		 * Overrides the <code>documentSelectionChanged</code> method of
		 * <code>DocumentManagerAdapter</code>.
		 *
		 * @param event
		 *            the document manager event
		 */
		public void documentSelectionChanged(DocumentManagerEvent event) {
			// reset listener for the old selection
			Document newDocument = event.getNewDocument();
			Document oldDocument = event.getOldDocument();

			// A null old document means there is nothing to detach.
			if (oldDocument != null) {
				oldDocument.removeDocumentListener(docHandler);
			}

			// setup listener for the new selection
			if (newDocument != null) {
				// change title bar
				if (((AbstractDocument) newDocument).isProprietary() == false) {
					setTitle(I18nTexts.I18N_RP.getString("other.untitled")
							+ " - " + BuildFlags.getProductName());
					if (SystemUtilities.isOSMac()) {
						getRootPane().putClientProperty(
								"Window.documentModified", Boolean.TRUE);
					}
				} else if (newDocument.isServer()) {
					setTitle(I18nTexts.I18N_RP.getString("server")
							+ " - " + BuildFlags.getProductName());
					if (SystemUtilities.isOSMac()) {
						getRootPane().putClientProperty(
								"Window.documentModified", Boolean.FALSE);
					}
				} else if (newDocument.getFile() == null) {
					setTitle(I18nTexts.I18N_RP.getString("other.untitled")
							+ " - " + BuildFlags.getProductName());
					if (SystemUtilities.isOSMac()) {
						getRootPane().putClientProperty(
								"Window.documentModified", Boolean.TRUE);
					}
				} else {
					setTitle(newDocument.getFile().getName() + " - "
							+ BuildFlags.getProductName());

					if (SystemUtilities.isOSMac()) {
						getRootPane().putClientProperty("Window.documentFile",
								newDocument.getFile());
						getRootPane().putClientProperty(
								"Window.documentModified", Boolean.FALSE);

					}
				}

				// set listener to the new document
				newDocument.addDocumentListener(docHandler);
			} else {
				if (SystemUtilities.isOSMac()) {
					getRootPane().putClientProperty("Window.documentModified",
							Boolean.FALSE);
				}

				// With nothing selected, the title falls back to the frame name, which the
				// constructor set to the product name.
				setTitle(getName());
			}
		}
	}
}
