/*
 * Main application window. It wires the menu bar, the project document manager, the workspace and
 * the status bar together, and keeps the title and macOS window properties in line with the
 * selected document. A document manager listener adds projects to the workspace when they are
 * created or opened and removes them when they are closed. On selection it moves one document
 * listener from the previous document to the new one, so only the selected document's change
 * events edit the title. Static getters expose the application name, version, site and build date,
 * which DropboxManager uses for its client identifier.
 */
package com.raltalin.jpm.ui;

import com.explodingpixels.macwidgets.BottomBar;
import com.explodingpixels.macwidgets.BottomBarSize;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.CompanyDocumentManager;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.event.DocumentAdapter;
import com.raltalin.jpm.document.event.DocumentEvent;
import com.raltalin.jpm.document.event.DocumentListener;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.action.ExtendedAction;
import com.raltalin.jpm.ui.component.SmartMenuBar;
import com.raltalin.jpm.ui.component.StatusBar;
import com.raltalin.jpm.util.Utils;
import com.raltalin.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.Date;

import javax.print.PrintService;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToggleButton;

import org.java.ayatana.ApplicationMenu;
import org.java.ayatana.AyatanaDesktop;

/**
 * This class represents the Main window of the application which serves as a content for
 * all front-end components of the program and also manages with them.
 */
public class JApplication extends JFrame {

	private static final long serialVersionUID = 1L;
    private JWorkspace workspace;
    private JMenuBar menuBar;
    private JComponent statusBar;
    private PageFormat pageFormat;
    private PrintService printSevice;    
    /**
     * Preferred frame size returned by getPreferredSize.
     */
    private Dimension size = new Dimension(1024, 768);
    private static final String APPLICATION_NAME  = "MOOS Project Viewer";
    public static final String COMPANY_NAME  = "Example Vendor Company";
    private static final String APPLICATION_SITE = "http://www.app-homepage.example";
    public static final String APPLICATION_SHORT_NAME  = "MOOS";
    private static final String APPLICATION_VERSION  = "4.2.0";
    private static Date APPLICATION_DATE;

    static {
    	// Calendar.getInstance starts from the current moment, and set changes only the year,
    	// month and day, so the stored date keeps the time of day at class loading. The month
    	// argument is zero-based.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(2021, 04, 13);
    	APPLICATION_DATE = calendar.getTime();
    }
    
    /**
     * Constructor for this class. 
     */
    public JApplication() {
    	// The title and the component name both start as the application name;
    	// documentSelectionChanged restores the title from getName when no document is selected.
    	super(getApplicationName());
    	setIconImages(Utils.createIcons());
    	// Default page from the printer job, turned to landscape; setPageFormat can replace it
    	// later.
    	pageFormat = PrinterJob.getPrinterJob().defaultPage();
    	pageFormat.setOrientation(PageFormat.LANDSCAPE);	
    	setName(getApplicationName());
        // Created first so that getJMenuBar returns a SmartMenuBar, which the document handlers
        // and DropboxManager cast it to.
        setJMenuBar(createMenuBar());
        Common.setProjectDocumentManager(new CompanyDocumentManager());
		// ActionManager listens to the manager stored on the previous line, so it must register
		// after Common holds that manager.
		ActionManager.getActionManager().registerAsDocumentManagerListener(Common.getProjectDocumentManager());
		// Main.getInstance is called before splashScreen is used; each of the two calls advances
		// the splash progress by 5.
		Main.getInstance();
		Main.splashScreen.increaseStep(5);
		// The workspace exists before ProjectDocumentManagerHandler is added, because that handler
		// adds projects to it and removes them.
		workspace = new JWorkspace();
	    getContentPane().setLayout(new BorderLayout());
        getContentPane().add(workspace, BorderLayout.CENTER);
        getContentPane().add(createStatusBar(), BorderLayout.SOUTH);
        Common.getProjectDocumentManager().addDocumentManagerListener(new ProjectDocumentManagerHandler());
        // Closing the window does nothing by default; the listener below runs the APPLICATION_HIDE
        // action with a null event instead.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent we) {
        		ActionManager.getActionManager().getAction(ActionID.APPLICATION_HIDE).actionPerformed(null);
            }
          });
        Main.getInstance();
        Main.splashScreen.increaseStep(5);
        // On Linux the global application menu is installed only when the desktop supports it and
        // the runtime is not both JDK 6 and OpenJDK.
        if (SystemUtilities.isOSLinux()) {
        	if (!SystemUtilities.isJDK6() || !SystemUtilities.isJDKOpen()) {
        		if (AyatanaDesktop.isSupported())
        			ApplicationMenu.tryInstall(this);
            }
        }
    }

    /**
     * Returns the SmartMenuBar that createMenuBar stores in this class's own field.
     */
    public JMenuBar getJMenuBar() {
    	return menuBar;
    }
    
    public static final Date getApplicationDate() {
    	return APPLICATION_DATE;
    }
    
	public static final String getApplicationName() {
		return APPLICATION_NAME;
	}
	
	public static final String getApplicationShortName() {
		return APPLICATION_SHORT_NAME;
	}
	
	public static final String getApplicationVersion() {
		return APPLICATION_VERSION;
	}
	
	public static String getApplicationSite() {
		return APPLICATION_SITE;
	}

	/**
	 * On macOS the button keeps its text and uses the action's large icon with the toolBar style;
	 * elsewhere it shows only the small icon and hides the text. It is non-focusable so a click
	 * does not take focus from the focused component.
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
     * Same as createToolbarButton but builds a toggle, with the toolBarTab style on macOS.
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
    
    public Dimension getPreferredSize() {
    	return size;
    }
    
    private JMenuBar createMenuBar() {
    	menuBar = new SmartMenuBar();
		return menuBar;
    }
    
    /**
     * On macOS the status bar sits at the right of a small BottomBar, and that wrapper is both
     * stored in the statusBar field and returned. Elsewhere the status bar is returned as is and
     * the field stays unset.
     */
    private JComponent createStatusBar() {
		StatusBar statusBar = new StatusBar(I18nTexts.I18N_RP.getString("feedback"));
		if (SystemUtilities.isOSMac()) {
			BottomBar additionalBottomBar = new BottomBar(BottomBarSize.SMALL);
			additionalBottomBar.addComponentToRight(statusBar);
			this.statusBar = additionalBottomBar.getComponent();
			return this.statusBar;		
		} else {
	    	return statusBar;
		}
	  }
    
	public JWorkspace getWorkspace() {
		return workspace;
	}	
	
   /**
     * Retrieves current document printing interface.
     */
    public PageFormat getPageFormat() {
    	return pageFormat;
    }

    /**
     * Sets printing interface for the current document.
     */
    public void setPageFormat(PageFormat pageFormat){
    	this.pageFormat = pageFormat;
    }
    
    public PrintService getPrintService() {
    	return printSevice;
    }

    /**
     * Sets printing interface for the current document.
     */
    public void setPrintService(PrintService printSevice){
    	this.printSevice = printSevice;
    }
    
    /**
     * Processes document events for this component.
     */
    class ProjectDocumentHandler extends DocumentAdapter {

		/**
		 * A changed document marks the window modified on macOS, or gets an asterisk before the
		 * title elsewhere. A document that is no longer changed clears the macOS mark and resets
		 * the title to the storage name, a dash and the application name.
		 */
		public void documentChanged(DocumentEvent e) {
			Document document = (Document) e.getSource();			
			if (document.isChanged()) {
				if (SystemUtilities.isOSMac())
					getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
				else
					setTitle("*" + getTitle());
			} else {
				if (SystemUtilities.isOSMac())
					getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
				setTitle(document.getStorage().getName()+ " - " + getApplicationName());
			}            
		}

		@Override
		public void documentFileChanged(DocumentEvent e) {
			Document document = (Document) e.getSource();
			setTitle(document.getStorage().getName()+ " - " + getApplicationName());
			((SmartMenuBar) getJMenuBar()).addMRUItem(document.getStorage());
		}
    }

    /**
     * Processes document manager events (creation, opening, closing and selection of documents).
     */
    class ProjectDocumentManagerHandler extends DocumentManagerAdapter {
    	/**
    	 * One listener instance serves all documents; documentSelectionChanged attaches it only to
    	 * the selected document.
    	 */
    	private DocumentListener docHandler = new ProjectDocumentHandler();
		/**
		 * The closed document arrives as the event's new document; only CompanyDocument instances
		 * are removed from the workspace.
		 */
		public void documentClosed(DocumentManagerEvent e) {
			Document document = e.getNewDocument();
			if (document instanceof CompanyDocument)
				workspace.removeProject((CompanyDocument) document);
		}
		/**
		 * Opened projects join the workspace, and those that have storage also go into the
		 * recently used menu list.
		 */
		public void documentOpened(DocumentManagerEvent e) {
			Document document = e.getNewDocument();
			if (document instanceof CompanyDocument) {
				CompanyDocument projDoc = (CompanyDocument) document;
				workspace.addProject(projDoc);
				if (projDoc.getStorage() != null)
					((SmartMenuBar) getJMenuBar()).addMRUItem(projDoc.getStorage());
			}
		}
		/**
		 * Detaching from the old document first keeps title updates coming only from the newly
		 * selected one. A document without storage is titled untitled and marked modified on
		 * macOS. A document with storage gets its name in the title and, on macOS, sets its
		 * storage as the window's document file. With no selection the title falls back to the
		 * frame name.
		 */
		public void documentSelectionChanged(DocumentManagerEvent e) {
			Document newDocument = e.getNewDocument();
			Document oldDocument = e.getOldDocument();		
			if (oldDocument != null)
				oldDocument.removeDocumentListener(docHandler);
			if (newDocument != null) {
				if (newDocument.getStorage() == null) {
					setTitle(I18nTexts.I18N_RP.getString("untitled") + " - " + getApplicationName());
					if (SystemUtilities.isOSMac())
						getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
				} else {
					setTitle(newDocument.getStorage().getName() + " - " + getApplicationName());
					if (SystemUtilities.isOSMac()) {
						getRootPane().putClientProperty("Window.documentFile", newDocument.getStorage());
						getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
					}
				}
				newDocument.addDocumentListener(docHandler);
            } else {
            	if (SystemUtilities.isOSMac())
            		getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
            	setTitle(getName());
            }
		}
		/**
		 * Newly created projects join the workspace but, unlike opened ones, not the recently used
		 * list.
		 */
		public void documentCreated(DocumentManagerEvent e) {
			Document document = e.getNewDocument();
			if (document instanceof CompanyDocument)
				workspace.addProject((CompanyDocument) document);
		}
    }   
	
}
