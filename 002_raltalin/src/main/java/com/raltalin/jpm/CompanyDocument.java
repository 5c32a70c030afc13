/*
 * Wraps a Company model as an editable document. The document can be created empty or loaded
 * through the ProjectIO for a FileType, and it is saved either to disk or to a remote server. A
 * company listener and setChanged keep the document's and the company's changed flags in step. A
 * server save gathers undo edits up to the current undo point, filters them by session
 * compatibility, confirms them in a dialog and sends them. Otherwise the inherited save is used.
 * Export writes only the current task, optionally with privacy on, to a file picked in a chooser
 * built for the export kind.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.ServerResult;
import com.raltalin.jpm.ui.component.JErrorSavingEditsDialog;
import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIO;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;
import com.raltalin.jpm.document.AbstractDocument;
import com.raltalin.jpm.document.CustomTypeFile;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JChangesDialog;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ExtendedUndoManager;
import com.raltalin.jpm.undo.SerializableEdit;
import com.raltalin.jpm.undo.SerializableEditCreator;
import com.raltalin.jpm.util.LockedFile;
import com.raltalin.util.Serialization;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.UndoableEdit;

public class CompanyDocument extends AbstractDocument
{
    /**
     * Export kinds accepted by exportProject(int) and getExportedProjectFile. Only PRIVACY also
     * switches on the privacy flag passed to ProjectIO.save.
     */
    public static final int EXPORT = 0;

    public static final int ARCHIVE = 1;

    public static final int PRIVACY = 2;
    
    /**
     * The wrapped model. Every save and export reads it, and its changed flag mirrors this
     * document's.
     */
    private Company data;

    /**
     * The delegated constructor attaches the change listener first. Then the new empty company is
     * marked loaded and its task ids are computed.
     */
    public CompanyDocument()
    {
        this(new Company(TimeZone.getDefault()));
        data.setLoaded(true);
        data.computeTasksId();
        // A blank document starts as changed, so it counts as unsaved work. It is flagged
        // proprietary like a file loaded in the native format.
        changed = true;
        proprietary = true;
    }
    
    /**
     * The company's own undo manager, on which the views build their undo handlers too.
     */
    public ExtendedUndoManager getUndoManager()
    {
        // The cast requires the company's undo manager to be an ExtendedUndoManager. save relies
        // on its getEdits and getEditToBeUndone.
        return (ExtendedUndoManager) data.getUndoManager();
    }
    
    public CompanyDocument(Company data)
    {
        this.data = data;
        // Each company change copies the company's changed flag onto the document. setChanged
        // ignores a value it already holds, so the echo back into the company stops there.
        data.addCompanyListener(new CompanyAdapter()
        {
            @Override
            public void companyChanged(CompanyEvent ev)
            {
                setChanged(CompanyDocument.this.data.isChanged());
            }
        });
    }

    public CompanyDocument(File file, FileType fileType, TimeZone timeZone) throws Exception
    {
        Company data;

        // The reader is chosen by file type, and any load failure propagates out of the
        // constructor. A LockedFile supplies its own input stream positioned at offset zero
        // instead of a fresh FileInputStream.
        ProjectIO projectIO = Common.getProjectIOManager().getProjectIO(fileType);
        if (file instanceof LockedFile)
        {
        	data = projectIO.load(((LockedFile)file).getSeek0InputStream(), timeZone);
        }
        else
        {
        	data = projectIO.load(new FileInputStream(file), timeZone);
        }

        this.file = file;

        // Only the native format counts as already saved. A file imported from another format
        // starts as changed.
        if (fileType == FileType.PROPRIETARY)
        {
            proprietary = true;
            changed = false;
        }
        else
        {
            changed = true;
        }

        this.data = data;
        // Same synchronisation as the other constructor, except the flag is read from the event
        // source rather than the field.
        data.addCompanyListener(new CompanyAdapter()
        {
            @Override
            public void companyChanged(CompanyEvent ev)
            {
                Company company = (Company) ev.getSource();

                setChanged(company.isChanged());
            }
        });
    }

    /**
     * Returns true on success. Returns false when the user cancels or after an error message has
     * been shown. Only a DocumentException is rethrown; any other Throwable is logged with its
     * stack trace and turned into false.
     */
    @Override
    public boolean save() throws DocumentException
    {
        try
        {
            boolean result;
            if (isServer())
            {
                // The server client class is looked up by name and instantiated reflectively,
                // outside the inner try. If that fails, the exception reaches the outermost catch,
                // which logs it and returns false.
                Class clz = Class
                        .forName("com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer");
                RemoteClientFactory factory = (RemoteClientFactory) clz.newInstance();
                JpmServer server = (JpmServer) factory.createJmpServer();
                SessionManager sessionManager = SessionManager.getInstance();
                try
                {
                    try
                    {
                        // Probes the session. A SessionException here makes the code clear the
                        // session id, call connect once and retry the probe.
                        server.getSessionProperties(sessionManager.getSessionId());
                    }
                    catch (SessionException ex)
                    {

                        /** do all the connecting stuff here again */
                        SessionManager.getInstance().setSessionId(null);
                        SessionManager.getInstance().connect(server);

                        try
                        {
                            // A second SessionException is final: the session-expired message is
                            // shown and save returns false without sending anything.
                            server.getSessionProperties(sessionManager.getSessionId());
                        }
                        catch (SessionException sessionException)
                        {
                            LOGGER.logException("Error on connecting when getting session properties on save: ", sessionException);
                            JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES
                                .getString("server.sessionExpired.message"), 
                                I18nTexts.I18N_MESSAGES.getString("server.sessionExpired"),
                                JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }

                    List compatibleEdits = new LinkedList();
                    ExtendedUndoManager undoMgr = getUndoManager();
                    // The edit that undo would reverse next marks where collection stops. When it
                    // is null the whole block is skipped, and save returns true without touching
                    // the changed flag.
                    UndoableEdit curr = undoMgr.getEditToBeUndone();
                    SessionManager session = SessionManager.getInstance();
                    UndoableEdit edit;

                    if (curr != null)
                    {
                        /**
                         * 1. get all compatible changes
                         * 2. construct change dialog
                         */
                        Iterator iter = undoMgr.getEdits().iterator();

                        // Walks the history list from its start and stops after curr, so edits
                        // listed after curr are never gathered. Edits that are not
                        // SerializableEdit are skipped but are still compared with curr.
                        while (iter.hasNext())
                        {
                            edit = (UndoableEdit)iter.next();
                            if (edit instanceof SerializableEdit)
                            {
                                if (edit instanceof ExtendedCompoundEdit)
                                {
                                    // For a compound edit, incompatible children are removed from
                                    // the list its getEdits returns. The compound is then kept
                                    // even if no children remain. A plain edit is kept only when
                                    // the session reports it compatible.
                                    ExtendedCompoundEdit ece = (ExtendedCompoundEdit)edit;
                                    List toRem = new Vector();
                                    Iterator it = ece.getEdits().iterator();
                                    while (it.hasNext())
                                    {
                                        UndoableEdit ed = (UndoableEdit)it.next();
                                        if (!session.isCompatible(ed))
                                        {
                                            toRem.add(ed);
                                        }
                                    }
                                    ece.getEdits().removeAll(toRem);
                                    compatibleEdits.add(ece);
                                }
                                else
                                {
                                    if (session.isCompatible(edit))
                                    {
                                        compatibleEdits.add(edit);
                                    }
                                }
                            }
                            if (edit.equals(curr))
                            {
                                break;
                            }
                        }
                        JChangesDialog changesDialog = new JChangesDialog();
                        changesDialog.pack();
                        changesDialog.setLocationRelativeTo(SwingCommon.getApplication());
                        changesDialog.setVisible(true);
                        // Status 0 from the changes dialog means send. Any other status returns
                        // false and sends nothing.
                        if (changesDialog.getStatus() == 0)
                        {
                            ServerResult serverResult = null;
                            try
                            {
                                // In version-switched mode each edit is cast to
                                // SerializableEditCreator and converted, and the vector of results
                                // is serialized into one byte array for the server. In the other
                                // mode the edits serialize themselves in place and the list is
                                // sent as is.
                                if (Common.isVERSION_SWITCHED())
                                {
                                    Vector toSave = new Vector();
                                    iter = compatibleEdits.iterator();
                                    while (iter.hasNext())
                                    {
                                        edit = (UndoableEdit)iter.next();
                                        SerializableEdit serializableEdit =
                                           ((SerializableEditCreator)edit)
                                                .createSerializableEdit();
                                        serializableEdit.serialize();
                                        toSave.add(serializableEdit);
                                    }
                                    serverResult =
                                        server
                                                .applyEditChanges(
                                                        Serialization
                                                                .serializeObjectToByteArray(toSave),
                                                        changesDialog.getMessage(),
                                                        sessionManager.getSessionId());
                                }
                                else
                                {
                                    iter = compatibleEdits.iterator();
                                    while (iter.hasNext())
                                    {
                                        edit = (UndoableEdit)iter.next();
                                        ((SerializableEdit)edit).serialize();
                                    }
                                    serverResult = server.
                                           applyEditChanges(
                                                   compatibleEdits,
                                                   changesDialog.getMessage(),
                                                   sessionManager.getSessionId());
                                }
                            }
                            catch (SessionException sessionException)
                            {
                                // A SessionException while sending is shown with its own message
                                // under the failed-to-save title. save then returns false and the
                                // changed flag stays set.
                                LOGGER.logException("Error on connecting when sending changes on save: ", sessionException);
                                JOptionPane.showMessageDialog(SwingCommon.getApplication(), sessionException.getMessage(),
                                        I18nTexts.I18N_MESSAGES.getString("file.failedToSaveChanges"),
                                        JOptionPane.ERROR_MESSAGE);
                                return false;
                            }

                            // The id map from the server is applied to the company before any
                            // failed edits are reported.
                            HashMap idMap = serverResult.getIdMap();
                            data.updateUID(idMap);
                            // Edits the server refused are shown, not dropped without notice.
                            if (serverResult.getFailedSerializedEdits() != null && !serverResult.getFailedSerializedEdits().isEmpty())
                            {
                                new JErrorSavingEditsDialog(SwingCommon.getApplication(),
                                        I18nTexts.I18N_MESSAGES.getString("file.failedToSaveChanges"),
                                        I18nTexts.I18N_MESSAGES.getString("file.failedToSaveChanges"), serverResult).setVisible(true);
                            }

                            // Reached even when the server reported failed edits. The document is
                            // marked unchanged once that dialog returns.
                            setChanged(false);

                            // When the dialog's update option is set, the server-connect action is
                            // triggered with a null event.
                            if (changesDialog.isUpdate())
                            {
                                ActionManager.getActionManager().getAction(ActionID.SERVER_CONNECT).
                                    actionPerformed(null);
                            }
                        }
                        else
                        {
                            result = false;
                            return result;
                        }
                    }
                    result = true;
                }
                catch (Exception ex)
                {
                    // Any other failure during the exchange, including a failed reconnect, ends
                    // here. It shows the connection-failed pattern filled with the configured
                    // server URL and the exception text, then returns false.
                    LOGGER.logException("Error:", ex);
                    Object[] arg = new Object[2];
                    arg[0] = SwingCommon.getConfiguration().getValue(ConfigurationSetting.SERVER_URL);
                    arg[1] = ex.getLocalizedMessage();
                    JOptionPane.showMessageDialog(SwingCommon.getApplication(), MessageFormat.format(
                        I18nTexts.I18N_MESSAGES.getString("server.failedToConnect.message"), arg),
                        I18nTexts.I18N_MESSAGES.getString("server.failedToConnect"),
                        JOptionPane.ERROR_MESSAGE);
                    result = false;
                }
            }
            else
            {
                result = super.save();
            }
            return result;
        }
        catch (Throwable t)
        {
        	// Logs the message and the full stack trace. A DocumentException is rethrown unchanged
        	// so the caller can report it; anything else becomes false.
        	LOGGER.getLogger().severe("Unable to Save: " + t.getMessage());
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	PrintStream ps = new PrintStream(bos);
        	t.printStackTrace(ps);
        	ps.flush();
        	LOGGER.getLogger().severe("Exception: " + bos.toString());
            if (t instanceof DocumentException)
            {
                throw ((DocumentException) t);
            }
            else
            {
                return false;
            }
        }
    }

    public Company getData()
    {
        return data;
    }

    /**
     * newlyCreated is cleared on every call, even when the value does not change. The event and
     * the push into the company happen only on a real change. this.changed is updated first, so an
     * echo from data.setChanged through the listener finds no difference and stops.
     */
    @Override
    public void setChanged(boolean changed)
    {
        newlyCreated = false;
        if (this.changed != changed)
        {
            this.changed = changed;
            fireDocumentChanged();
            data.setChanged(changed);
        }
    }

    /**
     * Writes the whole company in the given format. A failure while opening, writing or closing is
     * logged and rethrown as a DocumentException carrying the localized message, and the
     * registration and backup steps below are then skipped.
     */
    @Override
    protected void save(File file, FileType fileType) throws DocumentException
    {
    	try
    	{
	        ProjectIO projectIO = Common.getProjectIOManager().getProjectIO(fileType);
	        FileOutputStream out = null;
	        // A LockedFile hands out its own output stream positioned at offset zero. A plain file
	        // is opened fresh, then explicitly truncated, synced and flushed before anything is
	        // written.
	        if (file instanceof LockedFile)
	        {
	        	System.out.println("locked");
	        	out = ((LockedFile)file).getSeek0OutputStream();
	        }
	        else
	        {
	        	System.out.println("not locked");
	        	out = new FileOutputStream(file);
	        	out.getChannel().truncate(0);
	        	out.getFD().sync();
	        	out.flush();
	        }

	        LOGGER.getLogger().info("projectIO.save ... ");
	        
	        // The privacy argument is false here, so the full company is written. saveProject
	        // passes its privacy flag in this position.
	        projectIO.save(data, out, false, null);
	        
	        LOGGER.getLogger().info("saved; closing ... ");

	        out.close();

	        LOGGER.getLogger().info("closed.");
    	}
        catch (Throwable t)
        {
        	LOGGER.getLogger().severe("Unable to Save(File, FileType): " + t.getMessage());
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	PrintStream ps = new PrintStream(bos);
        	t.printStackTrace(ps);
        	ps.flush();
        	LOGGER.getLogger().severe("Exception: " + bos.toString());
            throw new DocumentException(t.getLocalizedMessage());
        }
        
        // Runs only after a successful native-format write to a LockedFile: the file is registered
        // with the project document manager and then backed up. A registration failure is logged
        // and skips the backup. A backup failure is only logged. Neither one fails the save.
        if (fileType == FileType.PROPRIETARY && file instanceof LockedFile)
        {
	        // add the recently saved file into the project document manager
	        try
	        {
	            SwingCommon.getProjectDocumentManager().create(file, FileType.PROPRIETARY, null);
	        }
	        catch (Throwable ex)
	        {
	        	LOGGER.getLogger().severe("failed to load in Save(File, FileType): " + ex.getMessage());
	        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        	PrintStream ps = new PrintStream(bos);
	        	ex.printStackTrace(ps);
	        	ps.flush();
	        	LOGGER.getLogger().severe("Exception: " + bos.toString());
	            return;
	        }
	
	        try
	        {
	            ((LockedFile)file).backup();
	        }
	        catch (Throwable ex)
	        {
	        	LOGGER.getLogger().severe("Unable to backup: " + ex.getMessage());
	        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        	PrintStream ps = new PrintStream(bos);
	        	ex.printStackTrace(ps);
	        	ps.flush();
	        	LOGGER.getLogger().severe("Exception: " + bos.toString());
	        	ex.printStackTrace();
	        }
        }
    }

    /**
     * Like save(File, FileType), but writes only the company's current task and honours the
     * privacy flag. It does no explicit truncate or sync and catches Exception rather than
     * Throwable. The registration and backup afterwards follow the same rules, with backup
     * catching only IOException.
     */
    protected void saveProject(File file, FileType fileType, boolean privacy) throws DocumentException
    {
        try
        {
            ProjectIO projectIO = Common.getProjectIOManager().getProjectIO(fileType);
            FileOutputStream out = null;
            if (file instanceof LockedFile)
            {
            	out = ((LockedFile)file).getSeek0OutputStream();
            }
            else
            {
            	out = new FileOutputStream(file);
            }

            projectIO.save(data.getCurrentTask(), out, privacy, null);

            out.close();
        }
        catch (Exception ex)
        {
            LOGGER.logException("Error saving file:", ex);
            throw new DocumentException(ex.getLocalizedMessage());
        }
        
        if (fileType == FileType.PROPRIETARY && file instanceof LockedFile)
        {
	        // add the recently saved file into the project document manager
	        try
	        {
	            SwingCommon.getProjectDocumentManager().create(file, FileType.PROPRIETARY, null);
	        }
	        catch (Exception ex)
	        {
	        	LOGGER.logException("Error saving file:", ex);
                return;
	        }
	
	        try
	        {
	            ((LockedFile) file).backup();
	        }
	        catch (IOException ex)
	        {
	        	LOGGER.logException("Error saving file:", ex);
	            ex.printStackTrace();
	        }
        }
    }

    /**
     * Shows a save dialog opened in the last-used directory. It returns the chosen file with its
     * type, or null when cancelled. The chosen file's parent directory is written back to the
     * configuration.
     */
    @Override
    protected CustomTypeFile getSelectedFile()
    {
    	File finalFile;
    	
        ConfigurationBasic config = SwingCommon.getConfiguration();
        String dirName = config.getValue(ConfigurationSetting.CURRENT_DIR).toString();

        JFileChooser fileChooser = new JFileChooser(dirName);
        fileChooser.setDialogTitle(I18nTexts.I18N_RP.getString("other.saveAs"));

        MSXMLFileFilter msXmlFilter = new MSXMLFileFilter();
        XMLFileFilter xmlFilter = new XMLFileFilter();
        fileChooser.addChoosableFileFilter(xmlFilter);
        fileChooser.addChoosableFileFilter(msXmlFilter);
        // Only the native and MS Project XML filters are offered, and the native one is
        // preselected.
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        fileChooser.setFileFilter(xmlFilter);

        if (fileChooser.showSaveDialog(SwingCommon.getApplication()) == JFileChooser.APPROVE_OPTION)
        {
            File file_ = fileChooser.getSelectedFile();

            FileFilter fileFilter = fileChooser.getFileFilter();
            FileType fileType_ = null;
            if (fileFilter instanceof XMLFileFilter)
            {
                fileType_ = FileType.PROPRIETARY;

                // A missing extension is appended, checked case-insensitively. For example, "plan"
                // becomes "plan.xrp", while "Plan.XRP" is kept unchanged.
                if (!file_.getName().toLowerCase().endsWith(".xrp"))
                {
                    file_ = new File(file_.getAbsolutePath() + "." + "xrp");
                }
            }
            else if (fileFilter instanceof MSXMLFileFilter)
            {
                fileType_ = FileType.MSPROJECT_XML;

                if (!file_.getName().toLowerCase().endsWith(".xml"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".xml");
                }
            }
            else if (fileFilter instanceof MSMPXFileFilter)
            {
                fileType_ = FileType.MSPROJECT_MPX;

                if (!file_.getName().toLowerCase().endsWith(".mpx"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".mpx");
                }
            }
            else
            {
                // determine type by extension
                String fileName = file_.getName();
                // Only .xrp and .xml are recognised here. Any other or missing extension leaves
                // the type null, and the null goes into the returned CustomTypeFile.
                int indexOfPoint = fileName.lastIndexOf(".");
                if (indexOfPoint != -1)
                {
                    String extension = file_.getName().substring(indexOfPoint).toLowerCase();
                    if (extension.equals(".xrp"))
                    {
                        fileType_ = FileType.PROPRIETARY;
                    }
                    else if (extension.equals(".xml"))
                    {
                        fileType_ = FileType.MSPROJECT_XML;
                    }
                }
            }

            finalFile = file_;
            
            CustomTypeFile f = new CustomTypeFile(file_, fileType_);
            
            // save the last directory in configuration 
            config.setValue(ConfigurationSetting.CURRENT_DIR, finalFile.getParent());
            return f;
        }
        return null;
    }

    /**
     * Returns false when the chooser is cancelled or gives no file, and true once the export call
     * returns. That includes the case where a locked file was in use and only a message was shown.
     * The privacy flag is set only for PRIVACY, and write failures arrive as DocumentException.
     */
    public boolean exportProject(int exportType) throws DocumentException
    {
        CustomTypeFile f = getExportedProjectFile(exportType);

        if (f == null || f.getFile() == null)
        {
        	return false;
        }

        exportProject(f.getFile(), f.getFileType(), (exportType == PRIVACY));

        return true;
    }

    protected void exportProject(File file_, FileType fileType_, boolean privacy) throws DocumentException
    {
        try
        {
            // For a LockedFile a fresh lock is taken on the path first. If that fails, the
            // file-in-use message is shown and the method returns without writing or throwing.
            // After the write, the lock is released.
            if (file_ instanceof LockedFile)
            {
                LockedFile oFp = null;
                try
                {
                    oFp = (LockedFile)LockedFile.createOpenedLockedFile(file_);
                }
                catch (Exception excp)
                {
                    LOGGER.logException("Error:", excp);
                    JOptionPane.showMessageDialog(
                            SwingCommon.getApplication(),
                            I18nTexts.I18N_MESSAGES.getString("document.fileInUseOnExport.message"),
                            I18nTexts.I18N_MESSAGES.getString("document.fileInUse.title"),
                            JOptionPane.ERROR_MESSAGE);

                    return;
                }
                saveProject(oFp, fileType_, privacy);
                oFp.unlock();
            }
            else
            {
                saveProject(file_, fileType_, privacy);
            }
        }
        catch (Exception ex)
        {
            LOGGER.logException("Error exporting file:", ex);
            throw new DocumentException(ex.getLocalizedMessage());
        }
    }

    /**
     * Offers only the spreadsheet filter, preselected, so a name like "report" becomes
     * "report.xls". It returns null on cancel and remembers the chosen directory, like the save
     * dialog.
     */
    @Override
    protected CustomTypeFile getExportedFile()
    {
    	File finalFile;
    	
        ConfigurationBasic config = SwingCommon.getConfiguration();
        String dirName = config.getValue(ConfigurationSetting.CURRENT_DIR).toString();

        JFileChooser fileChooser = new JFileChooser(dirName);
        fileChooser.setDialogTitle(I18nTexts.I18N_RP.getString("other.exportAs"));

        XLSFileFilter xlsFilter = new XLSFileFilter();
        fileChooser.addChoosableFileFilter(xlsFilter);
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        fileChooser.setFileFilter(xlsFilter);

        if (fileChooser.showDialog(SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("other.export")) == JFileChooser.APPROVE_OPTION)
        {
            File file_ = fileChooser.getSelectedFile();

            FileFilter fileFilter = fileChooser.getFileFilter();
            FileType fileType_ = null;

            if (fileFilter instanceof MSXMLFileFilter)
            {
                fileType_ = FileType.MSPROJECT_XML;

                if (!file_.getName().toLowerCase().endsWith(".xml"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".xml");
                }
            }
            else if (fileFilter instanceof MSMPXFileFilter)
            {
                fileType_ = FileType.MSPROJECT_MPX;

                if (!file_.getName().toLowerCase().endsWith(".mpx"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".mpx");
                }
            }
            else if (fileFilter instanceof XLSFileFilter)
            {
                fileType_ = FileType.XLS;

                if (!file_.getName().toLowerCase().endsWith(".xls"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".xls");
                }
            }
            
            finalFile = file_;

            CustomTypeFile f = new CustomTypeFile(file_, fileType_);
            
            // save the last directory in configuration 
            config.setValue(ConfigurationSetting.CURRENT_DIR, finalFile.getParent());
            
            return f;
        }

        return null;
    }

    /**
     * The export kind picks the dialog title, whether MS Project XML is offered and the
     * approve-button label. MS Project XML is offered for EXPORT and PRIVACY only, so ARCHIVE can
     * write only .xrp. An unknown kind leaves returnValue at CANCEL_OPTION, so no dialog is shown
     * and null is returned.
     */
    protected CustomTypeFile getExportedProjectFile(int exportType)
    {
    	File finalFile;
    	
        ConfigurationBasic config = SwingCommon.getConfiguration();
        String dirName = config.getValue(ConfigurationSetting.CURRENT_DIR).toString();

        JFileChooser fileChooser = new JFileChooser(dirName);

        switch (exportType)
        {
            case EXPORT :
                fileChooser.setDialogTitle(I18nTexts.I18N_RP.getString("project.action.exportCurrentProject"));

                break;

            case ARCHIVE :
                // The archive title is a message pattern filled with the literal "Single".
                fileChooser.setDialogTitle(MessageFormat.format(
                        I18nTexts.I18N_RP.getString("project.action.archiveCurrentProject"), new Object[]{"Single"}));

                break;
            case PRIVACY :
                fileChooser.setDialogTitle(I18nTexts.I18N_RP.getString("privacy.export"));

                break;
            default :break;
        }

        XMLFileFilter xmlFilter = new XMLFileFilter();
        MSXMLFileFilter msXmlFilter;

        switch (exportType)
        {
            case EXPORT :
            case PRIVACY :
                msXmlFilter = new MSXMLFileFilter();

                break;

            case ARCHIVE :
                msXmlFilter = null;

                break;
            default: msXmlFilter = null;       
        }

        fileChooser.addChoosableFileFilter(xmlFilter);

        if (msXmlFilter != null)
        {
            fileChooser.addChoosableFileFilter(msXmlFilter);
        }

        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
        fileChooser.setFileFilter(xmlFilter);

        int returnValue = JFileChooser.CANCEL_OPTION;
        
        JApplication app = SwingCommon.getApplication();

        switch (exportType)
        {
            case EXPORT :
                returnValue = fileChooser.showDialog(app, I18nTexts.I18N_RP.getString("project.action.exportProject"));

                break;

            case ARCHIVE :
                returnValue = fileChooser.showDialog(app, I18nTexts.I18N_RP.getString("project.action.archiveProject"));

                break;
            case PRIVACY :
                returnValue = fileChooser.showDialog(app, I18nTexts.I18N_RP.getString("privacy.export"));

                break;
            default : break;    
        }

        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            File file_ = fileChooser.getSelectedFile();

            FileFilter fileFilter = fileChooser.getFileFilter();
            FileType fileType_ = null;
            // Same extension rule as getSelectedFile. For example, "q3" under the native filter
            // becomes "q3.xrp".
            if (fileFilter instanceof XMLFileFilter)
            {
                fileType_ = FileType.PROPRIETARY;

                if (!file_.getName().toLowerCase().endsWith(".xrp"))
                {
                    file_ = new File(file_.getAbsolutePath() + "." + "xrp");
                }
            }
            else if (fileFilter instanceof MSXMLFileFilter)
            {
                fileType_ = FileType.MSPROJECT_XML;

                if (!file_.getName().toLowerCase().endsWith(".xml"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".xml");
                }
            }
            else if (fileFilter instanceof MSMPXFileFilter)
            {
                fileType_ = FileType.MSPROJECT_MPX;

                if (!file_.getName().toLowerCase().endsWith(".mpx"))
                {
                    file_ = new File(file_.getAbsolutePath() + ".mpx");
                }
            }

            finalFile = file_;
            
            CustomTypeFile f = new CustomTypeFile(file_, fileType_);
            
            // save the last directory in configuration 
            config.setValue(ConfigurationSetting.CURRENT_DIR, finalFile.getParent());
            return f;
        }
        return null;
    }
}
