/*
 * Declares the calls a client makes to the server: authentication and version handshakes, fetching
 * the company data, sending edits, reading versions from history, user and session lookups,
 * documents and email. Most calls pass a session id string; ServerResponse, the result of
 * authenticate, carries such an id. Large company data can also be fetched in parts, with
 * TransactionalTransferData objects passed from the start call through the part requests to the
 * close call.
 */
package com.raltalin.jpm.common;

import com.raltalin.jpm.common.datatransfer.TransactionalTransferData;
import com.raltalin.jpm.common.gwt.document.Document;
import com.raltalin.jpm.common.gwt.exception.LicenseException;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.common.gwt.exception.TransactionException;
import com.raltalin.jpm.common.gwt.exception.TrialExpiredException;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.SerializableEdit;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

public interface JpmServer {
	public static final String VIEW = "view";
	public static final String WRITE = "write";
	
	/**
	 * These two company getters take no session id, unlike getCompanyData.
	 */
	public byte[] getSerialCompany();
	public byte[] getCompressedCompany();	
	public byte[] getCompanyData(String sessionId) throws Exception, SessionException, TransactionException;	
	/**
	 * Sends edits, already serialized into bytes, to the server; the result maps ids and lists the
	 * edits that failed.
	 */
	public ServerResult applyEditChanges(byte[] undoableEditsBytesArray, String password, String viewId) throws Exception, SessionException, TransactionException;
	/**
	 * Same call as the byte-array form, but takes the edits as a list of SerializableEdit objects.
	 */
	public ServerResult applyEditChanges(List<SerializableEdit> undoableEdits, String password, String viewId) throws Exception, SessionException, TransactionException;
	/**
	 * Returns a ServerResponse, which bundles the ServerVersions negotiation fields with a session
	 * id and the User.
	 */
	public ServerResponse authenticate(String clientVersion, List<String> clientVersions, String userName, String password, String viewId) throws SessionException, LicenseException, TransactionException, ProjectIOException, TrialExpiredException;
	/**
	 * This handshake form takes a view id and a user name instead of a session id, and declares no
	 * checked exceptions.
	 */
	public ServerVersions versionHandshake(String viewId, List<String> clientVersions, String userName);
	/**
	 * Version negotiation within an open session.
	 */
	public ServerVersions versionHandshake(String sessionId, String appVersion, List<String> knownCommVersions, String preferredCommVersion) throws TransactionException, SessionException, ProjectIOException;
	public User getUserInfo(String sessionId) throws SessionException, TransactionException, ProjectIOException;
	public void setUserDefaultProject(Long defaultProjectId, String sessionId) throws SessionException, TransactionException, ProjectIOException;
	public void disconnect(String sessionId) throws Exception, TransactionException;
	public Map<String, String> getSessionProperties(String sessionId) throws Exception, SessionException, TransactionException;
	/**
	 * Lists stored versions as ServerVersion entries; readVersion and getVersion each take a long
	 * version value and return a Company or raw bytes respectively.
	 */
	public List<ServerVersion> readFromHistory(String sessionId) throws Exception, com.raltalin.jpm.common.SessionException, TransactionException;
	public Company readVersion(long versionId, String sessionId) throws Exception, com.raltalin.jpm.common.SessionException, TransactionException;
	public User getUser(long uniqueId, String sessionId) throws Exception, SessionException, TransactionException;
	public byte[] getVersion(long version, String sessionId) throws SessionException, TransactionException, ProjectIOException;

	// documents attached on the server
	public List<Document> getDocuments(String sessionId) throws SessionException, ProjectIOException, TransactionException;
	/**
	 * Returns a URL string for a named document belonging to the given owner id, and can also fail
	 * with FileNotFoundException.
	 */
	public String getDocumentUrl(long ownerUserId, String sessionId, String documentName) throws SessionException, ProjectIOException, TransactionException, FileNotFoundException;
	public void setExternalURL(String sessionId, String url) throws SessionException;
	/**
	 * The attachment is given as a name plus raw bytes; encoding and messaging failures surface as
	 * JavaMail exceptions.
	 */
	public void sendEmail(String sessionId, String aFromEmailAddr, String aToEmailAddr, String aSubject, String aBody, String attachmentName, byte[] attachmentData) throws UnsupportedEncodingException, MessagingException, SessionException;

	// transactional methods for big data transfers
	public TransactionalTransferData startGetCompanyTransaction(String sessionId, boolean compress) throws SessionException, TransactionException;
	/**
	 * Takes the transfer object from an earlier call and returns the transfer object for the next
	 * part.
	 */
	public TransactionalTransferData retrieveDataPart(String sessionId, TransactionalTransferData data) throws SessionException, TransactionException;
	public void closeGetCompanyTransaction(String sessionId, TransactionalTransferData data) throws SessionException, TransactionException;
	
}
