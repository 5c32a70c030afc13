/*
 * Wraps another JpmServer and forwards each call to it, adding client-side session bookkeeping
 * through the shared SessionManager singleton. Most methods that take a sessionId first check the
 * local expiry and throw SessionException without contacting the server; they then log, delegate
 * and touch the session. Methods with no sessionId, such as authenticate and the three-argument
 * versionHandshake, skip the check but still touch. disconnect expires the current session instead
 * of touching it. A touch happens only after the delegate returns normally, so a call that throws
 * leaves the expiry time unchanged.
 */
package com.raltalin.jpm.core.remoteClient;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.ServerResponse;
import com.raltalin.jpm.common.ServerResult;
import com.raltalin.jpm.common.ServerVersions;
import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.common.datatransfer.TransactionalTransferData;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.document.Document;
import com.raltalin.jpm.common.gwt.exception.LicenseException;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.common.gwt.exception.TransactionException;
import com.raltalin.jpm.common.gwt.exception.TrialExpiredException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.undo.SerializableEdit;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

public class SwingJpmServerStub implements JpmServer
{
	/**
	 * The wrapped server, set once in the constructor and never replaced;
	 * SpringHttpRemoteServerFactory passes in the instance it obtained by reflection.
	 */
	private JpmServer	serverInterface;

	public SwingJpmServerStub(JpmServer serverInterface)
	{
		this.serverInterface = serverInterface;
	}

	/** whatever server will touch the session expiration time */
	private void touch()
	{
		// State is shared through the singleton: every wrapper touches the same current session,
		// since touch() takes no session id.
		SessionManager.getInstance().touch();
	}

	/** whatever server will check the session expiration time */
	private boolean sessionExpired()
	{
		// This is a local check with no server round trip, so an expired session fails fast before
		// the delegate is called.
		return SessionManager.getInstance().expired();
	}

	public void setUserDefaultProject(Long defaultProjectId, String sessionId) throws SessionException, TransactionException, ProjectIOException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		// Logs the session id and the target project before delegating; the touch below runs only
		// if the delegate returns without throwing.
		LOGGER.log("callind setUserDefaultProject to: " + defaultProjectId + " ; on session: " + sessionId);
		serverInterface.setUserDefaultProject(defaultProjectId, sessionId);
		touch();
	}

	public ServerResponse authenticate(String appVersion, List<String> knownCommVersions, String preferredCommVersion, String username, String password) throws SessionException, LicenseException,
			TransactionException, ProjectIOException, TrialExpiredException
	{
		// There is no expiry check here, so authenticating proceeds even when SessionManager
		// reports the session expired; a successful return touches the session.
		LOGGER.log("authenthicating ... ");
		ServerResponse result = serverInterface.authenticate(appVersion, knownCommVersions, preferredCommVersion, username, password);
		touch();
		return result;
	}

	public byte[] getCompanyData(String sessionId) throws Exception, SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("getting company for session: " + sessionId);
		byte[] result = serverInterface.getCompanyData(sessionId);
		// Touching after a successful fetch restarts the expiry clock for the next checked call.
		touch();
		return result;
	}

	public ServerResult applyEditChanges(byte[] compressedData, String comment, String sessionId) throws Exception, SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		// Reads compressedData.length for the log line, so a null array throws
		// NullPointerException here, before the server is reached.
		LOGGER.log("applyEditChanges company for session: " + sessionId + "; (" + comment + ") ; " + compressedData.length);
		ServerResult result = serverInterface.applyEditChanges(compressedData, comment, sessionId);
		touch();
		return result;
	}

	public ServerResult applyEditChanges(List<SerializableEdit> edits, String comment, String sessionId) throws Exception, SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		// Same flow as the byte-array overload, but it logs the number of edits, so edits must be
		// non-null for size().
		LOGGER.log("applyEditChanges company for session: " + sessionId + "; (" + comment + ") ; " + edits.size());
		ServerResult result = serverInterface.applyEditChanges(edits, comment, sessionId);
		touch();
		return result;
	}

	public ServerVersions versionHandshake(String appVersion, List<String> knownCommVersions, String preferredCommVersion)
	{
		// Takes no sessionId and skips the expiry check, yet it still touches the session
		// afterwards.
		LOGGER.log("versionHandshake ... ");
		ServerVersions result = serverInterface.versionHandshake(appVersion, knownCommVersions, preferredCommVersion);
		touch();
		return result;
	}

	public ServerVersions versionHandshake(String sessionId, String appVersion, List<String> knownCommVersions, String preferredCommVersion) throws TransactionException, SessionException,
			ProjectIOException
	{

		// Unlike the overload above, this one carries a sessionId and is refused locally once the
		// session has expired.
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("versionHandshake on session: " + sessionId);
		ServerVersions result = serverInterface.versionHandshake(sessionId, appVersion, knownCommVersions, preferredCommVersion);
		touch();
		return result;
	}

	public User getUserInfo(String sessionId) throws SessionException, TransactionException, ProjectIOException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("getUserInfo on session: " + sessionId);
		User result = serverInterface.getUserInfo(sessionId);
		touch();
		return result;
	}

	public void disconnect(String sessionId) throws Exception, TransactionException
	{
		LOGGER.log("disconnect on session: " + sessionId);
		serverInterface.disconnect(sessionId);
		// Expires the client-side session only after the server disconnect returns; if the
		// delegate throws, the local session stays as it was. No touch follows.
		SessionManager.getInstance().expireCrtSession();
	}

	public Map<String, String> getSessionProperties(String sessionId) throws Exception, SessionException, TransactionException, ProjectIOException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("getSessionProperties on session: " + sessionId);
		Map<String, String> result = serverInterface.getSessionProperties(sessionId);
		touch();
		return result;
	}

	public List<ServerVersion> readFromHistory(String sessionId) throws Exception, SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("readFromHistory on session: " + sessionId);
		List<ServerVersion> result = serverInterface.readFromHistory(sessionId);
		touch();
		return result;
	}

	public byte[] getVersion(long version, String sessionId) throws SessionException, TransactionException, ProjectIOException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("getVersion on session: " + sessionId);
		byte[] result = serverInterface.getVersion(version, sessionId);
		touch();
		return result;
	}

	public List<Document> getDocuments(String sessionId) throws SessionException, ProjectIOException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("getDocuments on session: " + sessionId);
		List<Document> result = serverInterface.getDocuments(sessionId);
		touch();
		return result;
	}

	public String getDocumentUrl(long ownerUserId, String sessionId, String documentName) throws SessionException, ProjectIOException, TransactionException, FileNotFoundException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("getDocumentUrl on session: " + sessionId + " ; (documentName: " + documentName + ")");
		// The document name goes into the log line to help trace which document was requested for
		// this session.
		String result = serverInterface.getDocumentUrl(ownerUserId, sessionId, documentName);
		touch();
		return result;
	}

	public void setExternalURL(String sessionId, String url) throws SessionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		LOGGER.log("setExternalURL on session: " + sessionId + " ; (url: " + url + ")");
		// The URL is logged before forwarding; nothing is returned, so success is signalled only
		// by the absence of an exception.
		serverInterface.setExternalURL(sessionId, url);
		touch();
	}

	public byte[] getSerialCompany()
	{
		// Neither this method nor getCompressedCompany checks expiry or logs; the bytes are passed
		// through as returned and the session is touched.
		byte[] result = serverInterface.getSerialCompany();
		touch();
		return result;
	}

	public byte[] getCompressedCompany()
	{
		byte[] result = serverInterface.getCompressedCompany();
		touch();
		return result;
	}

	public Company readVersion(long version, String sessionId) throws Exception, SessionException, TransactionException
	{
		// Forwarded without consulting sessionExpired(), so it reaches the server whatever the
		// local expiry state is; a successful return still touches the session.
		Company result = serverInterface.readVersion(version, sessionId);
		touch();
		return result;
	}

	public User getUser(long userId, String sessionId) throws Exception, SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		// Checked like the other session calls but not logged.
		User result = serverInterface.getUser(userId, sessionId);
		touch();
		return result;
	}

	public TransactionalTransferData startGetCompanyTransaction(String sessionId, boolean useCompress) throws SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		// Each of the three transfer calls (this one, retrieveDataPart and
		// closeGetCompanyTransaction) checks expiry on its own, so a session that lapses between
		// steps makes the next step throw SessionException before it reaches the server.
		TransactionalTransferData result = serverInterface.startGetCompanyTransaction(sessionId, useCompress);
		touch();
		return result;
	}

	public TransactionalTransferData retrieveDataPart(String sessionId, TransactionalTransferData getCompanyTransfer) throws SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		// Forwards the caller's transfer object and returns whatever the delegate returns; this
		// wrapper keeps no transfer state of its own.
		TransactionalTransferData result = serverInterface.retrieveDataPart(sessionId, getCompanyTransfer);
		touch();
		return result;
	}

	public void closeGetCompanyTransaction(String sessionId, TransactionalTransferData getCompanyTransfer) throws SessionException, TransactionException
	{
		if (sessionExpired())
			throw new SessionException("Session expired !");

		serverInterface.closeGetCompanyTransaction(sessionId, getCompanyTransfer);
		touch();
	}

	public void sendEmail(String sessionId, String aFromEmailAddr, String aToEmailAddr, String aSubject, String aBody, String attachmentName, byte[] attachmentData)
			throws UnsupportedEncodingException, MessagingException, SessionException
	{
		// Pure pass-through with no expiry check, no logging and no touch, so sending mail neither
		// depends on nor touches the client session.
		serverInterface.sendEmail(sessionId, aFromEmailAddr, aToEmailAddr, aSubject, aBody, attachmentName, attachmentData);
	}

}
