/*
 * Stand-in for the project server, which can't be had here: a JpmServer that keeps its users,
 * sessions, repository project and saved versions in memory. ProjectServerStandIn serves it over
 * the same Spring HTTP invoker protocol that the client's SpringHttpRemoteServer speaks.
 */
package stubs.server;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.ServerResponse;
import com.raltalin.jpm.common.ServerResult;
import com.raltalin.jpm.common.ServerVersions;
import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.common.datatransfer.TransactionalTransferData;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.document.Document;
import com.raltalin.jpm.common.gwt.role.Role;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.io.ProjectIORRP;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class InMemoryJpmServer implements JpmServer {

	/** The protocol versions this server speaks, oldest first. */
	static final List<String> KNOWN_VERSIONS = List.of("1.0.0", "1.0.1", "1.0.2", "1.0.3", "1.0.4", "1.0.5", "1.0.6", "1.0.7");

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final List<ServerVersion> history = new ArrayList<ServerVersion>();
	private final Map<Long, byte[]> savedVersions = new HashMap<Long, byte[]>();
	private final Map<String, byte[]> transfers = new HashMap<String, byte[]>();
	private Company company = new Company(TimeZone.getDefault());
	private final Map<String, String> externalUrls = new HashMap<String, String>();
	private long nextId = 1_000_000L;

	public InMemoryJpmServer(Map<String, String> passwords) {
		// the repository's project, with a server id by which the clients' edits find it
		company.getRootTask().setUniqueId(nextId++);
		// and its calendars, which the clients' calendar edits name by server id too
		for (CalendarManager calendar : company.getCalendarList()) {
			calendar.setUniqueId(nextId++);
		}
		long id = 1;
		for (Map.Entry<String, String> e : passwords.entrySet()) {
			User user = new User();
			user.setUniqueId(id++);
			user.setUsername(e.getKey());
			user.setFirstName(e.getKey());
			user.setPassword(e.getValue());
			user.setRole(Role.Admin_PM);
			user.setView(true);
			user.setWrite(true);
			users.put(e.getKey(), user);
		}
	}

	private synchronized User session(String sessionId) throws SessionException {
		User user = sessionId == null ? null : sessions.get(sessionId);
		if (user == null) {
			throw new SessionException("No such session: " + sessionId);
		}
		return user;
	}

	private static List<String> acceptable(List<String> clientVersions) {
		List<String> both = new ArrayList<String>(KNOWN_VERSIONS);
		both.retainAll(clientVersions == null ? Collections.<String>emptyList() : clientVersions);
		return both;
	}

	public ServerVersions versionHandshake(String viewId, List<String> clientVersions, String userName) {
		List<String> both = acceptable(clientVersions);
		return new ServerResponse(KNOWN_VERSIONS.get(KNOWN_VERSIONS.size() - 1), KNOWN_VERSIONS,
				both.isEmpty() ? null : both.get(both.size() - 1), both, null, null);
	}

	/** The client passes its version, its protocol versions, its preferred one, then the user's name and password. */
	public synchronized ServerResponse authenticate(String clientVersion, List<String> clientVersions, String preferredVersion, String userName, String password) throws SessionException {
		User user = users.get(userName);
		// a wrong user name or password is refused with no response, as the client's login reads it
		if (user == null || !user.getPassword().equals(password)) {
			return null;
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, user);
		List<String> both = acceptable(clientVersions);
		return new ServerResponse(KNOWN_VERSIONS.get(KNOWN_VERSIONS.size() - 1), KNOWN_VERSIONS,
				both.isEmpty() ? null : both.get(both.size() - 1), both, sessionId, user);
	}

	public ServerVersions versionHandshake(String sessionId, String appVersion, List<String> knownCommVersions, String preferredCommVersion) throws SessionException {
		session(sessionId);
		return versionHandshake(appVersion, knownCommVersions, null);
	}

	public void setUserDefaultProject(Long defaultProjectId, String sessionId) throws SessionException {
		session(sessionId);
	}

	public synchronized byte[] getVersion(long version, String sessionId) throws SessionException {
		session(sessionId);
		return savedVersions.get(version);
	}

	/** No documents are attached to projects on this server. */
	public List<Document> getDocuments(String sessionId) throws SessionException {
		session(sessionId);
		return new ArrayList<Document>();
	}

	public String getDocumentUrl(long ownerUserId, String sessionId, String documentName) throws SessionException, FileNotFoundException {
		session(sessionId);
		throw new FileNotFoundException(documentName);
	}

	public synchronized void setExternalURL(String sessionId, String url) throws SessionException {
		session(sessionId);
		externalUrls.put(sessionId, url);
	}

	/** Sends the mail through the SMTP server named by the system property mail.smtp.host (this machine by default). */
	public void sendEmail(String sessionId, String aFromEmailAddr, String aToEmailAddr, String aSubject, String aBody, String attachmentName, byte[] attachmentData) throws MessagingException, SessionException {
		session(sessionId);
		Properties properties = new Properties();
		properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(aFromEmailAddr));
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(aToEmailAddr));
		message.setSubject(aSubject);
		Multipart parts = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(aBody, "text/html; charset=UTF-8");
		parts.addBodyPart(body);
		if (attachmentData != null) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(attachmentData, "application/octet-stream")));
			attachment.setFileName(attachmentName);
			parts.addBodyPart(attachment);
		}
		message.setContent(parts);
		Transport.send(message);
	}

	public synchronized void disconnect(String sessionId) {
		sessions.remove(sessionId);
	}

	public User getUserInfo(String sessionId) throws SessionException {
		return session(sessionId);
	}

	public synchronized User getUser(long uniqueId, String sessionId) throws SessionException {
		session(sessionId);
		for (User user : users.values()) {
			if (user.getUniqueId() == uniqueId) {
				return user;
			}
		}
		return null;
	}

	public Map<String, String> getSessionProperties(String sessionId) throws SessionException {
		Map<String, String> properties = new HashMap<String, String>();
		User user = session(sessionId);
		properties.put("user", user.getUsername());
		properties.put("view", String.valueOf(user.isView()));
		return properties;
	}

	/** The repository project in the program's own RRP format, which the client reads. */
	private synchronized byte[] companyBytes(Company c, User user) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// a server writes the unique ids, by which the client's edits name what they change
		boolean saveUid = BuildFlags.SAVE_UID;
		BuildFlags.SAVE_UID = true;
		try {
			new ProjectIORRP().save(c, os, true, user);
		} finally {
			BuildFlags.SAVE_UID = saveUid;
		}
		return os.toByteArray();
	}

	public synchronized byte[] getCompanyData(String sessionId) throws Exception {
		return companyBytes(company, session(sessionId));
	}

	public synchronized byte[] getSerialCompany() {
		try {
			return companyBytes(company, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] getCompressedCompany() {
		return getSerialCompany();
	}

	public synchronized TransactionalTransferData startGetCompanyTransaction(String sessionId, boolean compress) throws SessionException {
		try {
			byte[] data = companyBytes(company, session(sessionId));
			byte[] key = UUID.randomUUID().toString().getBytes();
			transfers.put(new String(key), data);
			return new TransactionalTransferData(key, data.length, 1, 0, 0, data, false);
		} catch (SessionException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized TransactionalTransferData retrieveDataPart(String sessionId, TransactionalTransferData data) throws SessionException {
		session(sessionId);
		byte[] all = transfers.get(new String(data.key));
		return new TransactionalTransferData(data.key, all.length, 1, data.currentPart, 0, all, false);
	}

	public synchronized void closeGetCompanyTransaction(String sessionId, TransactionalTransferData data) throws SessionException {
		session(sessionId);
		transfers.remove(new String(data.key));
	}

	@SuppressWarnings("unchecked")
	public ServerResult applyEditChanges(byte[] undoableEditsBytesArray, String comment, String sessionId) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(undoableEditsBytesArray))) {
			return applyEditChanges(new ArrayList<SerializableEdit>((List<SerializableEdit>) in.readObject()), comment, sessionId);
		}
	}

	/**
	 * Runs the client's edits on the repository project. Elements the client created get server
	 * ids; the result maps each client id to its server id, and lists the edits that failed.
	 * Each save is kept as a version of the project.
	 */
	public synchronized ServerResult applyEditChanges(List<SerializableEdit> undoableEdits, String comment, String sessionId) throws Exception {
		User user = session(sessionId);
		final HashMap<Long, Long> idMap = new HashMap<Long, Long>();
		UniqueIdContainer ids = new UniqueIdContainer() {
			private static final long serialVersionUID = 1L;

			public void newElement(UniqueId element) {
				long serverId = nextId++;
				idMap.put(element.getUniqueId(), serverId);
				element.setUniqueId(serverId);
			}
		};
		HashMap<Long, UniqueId> objects = new LinkedHashMap<Long, UniqueId>();
		Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
		for (SerializableEdit edit : undoableEdits) {
			EditResult result = edit.deserializeExecute(company, objects, ids, user);
			failed.addAll(result);
		}
		// the tasks' row numbers follow the tree, as the client numbers them
		company.getRootTask().computeId(0);
		// a version's id is the time it was saved, which the versions dialog shows as its date
		long versionNumber = history.size() + 1;
		Date saved = new Date(Math.max(System.currentTimeMillis(), history.isEmpty() ? 0 : history.get(history.size() - 1).getUniqueId() + 1));
		history.add(new ServerVersion(user.getUniqueId(), user.getUsername(), saved.getTime(), versionNumber, saved, comment));
		savedVersions.put(saved.getTime(), companyBytes(company, user));
		System.out.println("version " + versionNumber + " saved by " + user.getUsername() + " (" + comment + "): " + undoableEdits.size() + " edits, " + failed.size() + " failed");
		ServerResult result = new ServerResult();
		result.setIdMap(idMap);
		result.setFailedSerializedEdits(failed);
		return result;
	}

	public synchronized List<ServerVersion> readFromHistory(String sessionId) throws SessionException {
		session(sessionId);
		return new ArrayList<ServerVersion>(history);
	}

	public synchronized Company readVersion(long versionId, String sessionId) throws Exception {
		byte[] saved = savedVersions.get(versionId);
		return saved == null ? null : new ProjectIORRP().load(new ByteArrayInputStream(saved), TimeZone.getDefault());
	}
}
