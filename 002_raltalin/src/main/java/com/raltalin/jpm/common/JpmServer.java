package com.raltalin.jpm.common;

import com.raltalin.jpm.common.datatransfer.TransactionalTransferData;
import com.raltalin.jpm.common.gwt.LicenseException;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.common.gwt.TransactionException;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoableEdit;

/**
 * Remote server contract. Most calls take a session id and throw SessionException when that
 * session cannot be used.
 */
public interface JpmServer {
	/**
	 * Access-mode names, "view" for read-only and "write" for edits.
	 */
	public static final String VIEW = "view";
	public static final String WRITE = "write";
	
	public byte[] getSerialCompany();
	public byte[] getCompressedCompany();	
	public byte[] getCompanyData(String sessionId) throws Exception, SessionException, TransactionException;	
	/**
	 * Sends local undoable edits to the server; the result maps ids and lists the edits that
	 * failed.
	 */
	public ServerResult setChanges(List<UndoableEdit> edits, String password, String viewId) throws Exception, SessionException, TransactionException;
	/**
	 * Same as the list overload, but the edits arrive already serialized into bytes.
	 */
	public ServerResult applyEditChanges(byte[] undoableEditsBytesArray, String password, String viewId) throws Exception, SessionException, TransactionException;
	public ServerResult applyEditChanges(List<SerializableEdit> undoableEdits, String password, String viewId) throws Exception, SessionException, TransactionException;
	/**
	 * Checks versions and credentials; the response carries the session id used by all later
	 * calls.
	 */
	public ServerResponse authenticate(String clientVersion, List<String> clientVersions, String userName, String password, String viewId) throws SessionException, LicenseException, TransactionException;
	/**
	 * Version negotiation only, with no session and no password.
	 */
	public ServerVersions versionHandshake(String viewId, List<String> clientVersions, String userName);
	public User getUserInfo(String sessionId) throws SessionException, TransactionException;
	public void disconnect(String sessionId) throws Exception, TransactionException;
	public Map<String, String> getSessionProperties(String sessionId) throws Exception, SessionException, TransactionException;
	public List<ServerVersion> readFromHistory(String sessionId) throws Exception, com.raltalin.jpm.common.SessionException, TransactionException;
	public Company readVersion(long versionId, String sessionId) throws Exception, com.raltalin.jpm.common.SessionException, TransactionException;
	public User getUser(long uniqueId, String sessionId) throws Exception, SessionException, TransactionException;

	// transactional methods for big data transfers
	public TransactionalTransferData startGetCompanyTransaction(String sessionId, boolean compress) throws SessionException, TransactionException;
	/**
	 * Returns the next part of a transfer begun by startGetCompanyTransaction; the passed data
	 * says which part comes next.
	 */
	public TransactionalTransferData retrieveDataPart(String sessionId, TransactionalTransferData data) throws SessionException, TransactionException;
	/**
	 * Ends the transfer; call it after the last part or when abandoning one.
	 */
	public void closeGetCompanyTransaction(String sessionId, TransactionalTransferData data) throws SessionException, TransactionException;
	
}
