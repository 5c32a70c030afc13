package com.raltalin.jpm.core;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.ServerResponse;
import com.raltalin.jpm.common.ServerVersions;
import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.common.gwt.LicenseException;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;
import com.raltalin.jpm.core.remoteClient.SwingJpmServerStub;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.undo.DependencyUnitEdit;
import com.raltalin.jpm.undo.ProjectBudgetEdit;
import com.raltalin.jpm.undo.ProjectManagerSelectEdit;
import com.raltalin.jpm.undo.ResourceMoveEdit;
import com.raltalin.jpm.undo.SettingsCurrencyEdit;
import com.raltalin.jpm.undo.SettingsDurationEdit;
import com.raltalin.jpm.undo.SettingsDurationUnitEdit;
import com.raltalin.jpm.undo.SettingsFixedUnitsEdit;
import com.raltalin.jpm.undo.SettingsForcedWorkingEdit;
import com.raltalin.jpm.undo.SettingsPatternEdit;
import com.raltalin.jpm.undo.SettingsSlackEdit;
import com.raltalin.jpm.undo.SettingsSlackUnitEdit;
import com.raltalin.jpm.undo.SettingsWorkDrivenEdit;
import com.raltalin.jpm.undo.TaskDurationUnitEdit;
import com.raltalin.jpm.undo.TaskUseColorEdit;
import com.raltalin.jpm.undo.TaskWorkUnitEdit;
import com.raltalin.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.LoginService;

/**
 * Manager for server and client session. Brings server and client together.<br>
 * Use to start new sessions as well.
 * 
 */
public class SessionManager {
	private String sessionId;
	private User user;
	private String communicationVersion;
	private static SessionManager instance;
	/** Time of the last server call made in this session. */
	private long lastAccessTime;
	

	/**
	 * Hide constructor. Use {@link #getInstance()} to get instance.
	 */
	private SessionManager() {
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}
	
	/**
	 * Returns the highest version that is supported both by this client and the server.
	 */
	public String getCommunicationVersion() {
		return communicationVersion;
	}
	
	public User getUser() {
		return user;
	}
	
	

	/**
	 * Returns true, if the given Undoable edit can be sent to the server.<br>
	 * Returns false, if the edit is not supported by the server.<br>
	 * 
	 * @return true, if edit is supported by the server. false, if not.
	 */
	public boolean isCompatible(UndoableEdit edit) {
		// Throws if no handshake or login has set communicationVersion yet, because it is still
		// null then.
		return isCompatible(edit, new Version(communicationVersion));
	}

	/**
	 * Returns true, if the given Undoable edit can be sent to a server of the
	 * given version.<br>
	 * Returns false, if the edit is not supported by the server.<br>
	 * 
	 * @return true, if edit is supported by the server version. false, if not.
	 */
	public boolean isCompatible(UndoableEdit edit, Version version) {

		// The checks are cumulative, so a version below 1.0.2 also blocks every edit that later
		// versions added, for example 1.0.1 refuses ProjectManagerSelectEdit.
		if (version.compareTo(new Version("1.0.2")) < 0) {
			if (edit instanceof ProjectBudgetEdit) {
				return false;
			}

		}
		if (version.compareTo(new Version("1.0.5")) < 0) {
			if (edit instanceof SettingsPatternEdit
					|| edit instanceof SettingsSlackEdit
					|| edit instanceof SettingsSlackUnitEdit
					|| edit instanceof SettingsForcedWorkingEdit
					|| edit instanceof SettingsWorkDrivenEdit
					|| edit instanceof SettingsFixedUnitsEdit
					|| edit instanceof SettingsCurrencyEdit
					|| edit instanceof SettingsDurationUnitEdit
					|| edit instanceof SettingsDurationEdit
					|| edit instanceof TaskDurationUnitEdit
					|| edit instanceof TaskWorkUnitEdit
					|| edit instanceof DependencyUnitEdit
					|| edit instanceof TaskUseColorEdit) {
				return false;
			}
		}
		if (version.compareTo(new Version("1.0.6")) < 0) {
			if (edit instanceof ProjectManagerSelectEdit 
					|| edit instanceof ResourceMoveEdit) {
				return false;
			}
		}

		// Versions 1.0.6 and above accept every edit, and so does any edit type not named here.
		return true;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String session) {
		this.sessionId = session;
	}

	/**
	 * Records a server call made in the current session.
	 */
	public void touch() {
		lastAccessTime = System.currentTimeMillis();
	}

	/**
	 * A session is expired when there is none: it was never opened, the server refused it, or it
	 * was closed.
	 */
	public boolean expired() {
		return sessionId == null;
	}

	/**
	 * Ends the current session on this side, after the server has closed it.
	 */
	public void expireCrtSession() {
		sessionId = null;
		communicationVersion = null;
	}

	/**
	 * Creates a server connection that checks the session before each call.
	 */
	public static JpmServerContainer getServerInterface() throws InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		RemoteClientFactory remoteClientFactory = (RemoteClientFactory) Class.forName(
				"com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer").newInstance();
		return new JpmServerContainer(new SwingJpmServerStub(remoteClientFactory.createJmpServer()));
	}

	public void disconnect() {
		// Without a session there is nothing to close, so user and communicationVersion are left
		// as they are.
		if (getInstance().getSessionId() != null) {
			user = null;
			RemoteClientFactory remoteClientFactory;
			try {
				// The remote client is loaded by name at run time, so this class compiles without
				// the Spring HTTP client on the classpath.
				remoteClientFactory = (RemoteClientFactory) Class.forName(
						"com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer")
						.newInstance();

				// remote call
				JpmServer server = remoteClientFactory.createJmpServer();
				server.disconnect(getInstance().getSessionId());
				// The session id and version are cleared only after the server call returns. If it
				// throws, both are kept, and the next call will try to disconnect again.
				getInstance().setSessionId(null);
								
				communicationVersion = null;

			} catch (Exception e) {
				LOGGER.getLogger().severe("Error while disconnecting: " + e.getMessage());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(bos);
				e.printStackTrace(ps);
				ps.flush();
				// The stack trace is written to a string so it reaches the log instead of standard
				// error.
				LOGGER.getLogger().severe("Exception: " + bos.toString());
			}

			
		}
	}

	/**
	 * Initialise server connection and test if server and client are compatible.
	 * @return true, if server version is compatible with this client. false if not.
	 */
	public boolean versionHandshake(JpmServer em) {
		// The passed-in server is not used; each handshake builds a new client.
		JpmServer server = createJpmServer();
		if (server == null)
			return false;

		ServerVersions response = null;
		try {
			// This is reset first so that a failed handshake leaves no version from an earlier
			// connection.
			communicationVersion = null;
			response = server.versionHandshake(JApplication.getApplicationVersion(),
					JApplication.getKNOWN_VERSIONS(), JApplication.getPreferredVersion());
			if (response == null) {
				return false;
			} else if (!response.getAcceptableVersions().isEmpty()) {
				List<String> versions = (List<String>) response.getAcceptableVersions();
				// The last acceptable version is taken as the highest one, so the server is
				// expected to list versions in ascending order.
				communicationVersion = versions.get(versions.size() - 1);
				
				// This only warns when the client prefers a newer version than the server offers;
				// the connection still succeeds.
				if (new Version(JApplication.getPreferredVersion())
						.compareTo(new Version(communicationVersion)) > 0) {
					JOptionPane.showMessageDialog(SwingCommon.getApplication(),
									I18nTexts.I18N_MESSAGES.getString("server.versionNewer.message"),
									I18nTexts.I18N_MESSAGES.getString("server.versionNewer"),
									JOptionPane.WARNING_MESSAGE);
				}
				return true;
			} else
				throw new Exception(
						I18nTexts.I18N_MESSAGES
						.getString("server.versionNotSupported"));

		} catch (Exception e) {
			// The first argument is the configured server URL and the second is the error text,
			// matching the placeholders of the failedToConnect message.
			Object[] errorMessages = {
					SwingCommon.getConfiguration().getValue(
							ConfigurationSetting.SERVER_URL),
							e.getLocalizedMessage() };
			JOptionPane.showMessageDialog(SwingCommon.getApplication(),
					MessageFormat.format(
							I18nTexts.I18N_MESSAGES
							.getString("server.failedToConnect.message"),
							errorMessages),
							I18nTexts.I18N_MESSAGES
							.getString("server.failedToConnect"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Returns null after showing an error dialog when the client class cannot be loaded.
	 */
	public JpmServer createJpmServer() {
		RemoteClientFactory remoteClientFactory;
		try {
			remoteClientFactory = (RemoteClientFactory) Class
					.forName(
							"com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer")
							.newInstance();
		} catch (Throwable e) {
			LOGGER.logException("Error:", e);
			JOptionPane.showMessageDialog(SwingCommon.getApplication(),
					(e.toString()), I18nTexts.I18N_MESSAGES
							.getString("file.failedToOpen"),
							JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return remoteClientFactory.createJmpServer();
	}

	public boolean connect(final JpmServer em) {
		if (em == null)
			return false;

		// With a session already set, no login is shown and the existing session is reused.
		if (getInstance().getSessionId() == null) {

			JXLoginPane panel = new JXLoginPane();

			panel.setLoginService(new LoginService() {
			
					public boolean authenticate(String name, char[] password,
							String server) {
						ServerResponse response = null;
						try {
							response = null;
							// This is cleared before each attempt so a failed login leaves no
							// version from an earlier one.
							communicationVersion = null;
							// remote call
							response = em.authenticate(JApplication.getApplicationVersion(), JApplication.getKNOWN_VERSIONS(), JApplication.getPreferredVersion(),
									name, new String(password));

							if (response == null) {
								return false;
							}
							
							// The user is stored before the version and view checks, so it stays
							// set even when the login is then refused.
							user = response.getUser();
							
							if(response.getAcceptableVersions().isEmpty()){
								panel.setErrorMessage(I18nTexts.I18N_MESSAGES
										.getString("server.versionNotSupported"));
								return false;
							}
							List<String> versions = (List<String>) response.getAcceptableVersions();

							communicationVersion = versions.get(versions.size() - 1);

							
							// Session properties are read with the new id before it is stored in
							// this manager.
							Map map = em.getSessionProperties(response
									.getSessionId());

							String isReadOnlyAsString = (String) map
							.get("view"); // view or edit

							// The session is kept only when the "view" property parses as "true".
							// Any other value, including a missing one, refuses the login and the
							// id is dropped.
							if (Boolean.parseBoolean(isReadOnlyAsString)) {
								SessionManager.getInstance().setSessionId(
										response.getSessionId());
								return true;
							} else {
								return false;
							}
						} catch (SessionException e) {
							// An expired session also clears the stored id, so the next connect
							// shows the login again.
							SessionManager.getInstance().setSessionId(null);
							JOptionPane
									.showMessageDialog(
											SwingCommon.getApplication(),
											I18nTexts.I18N_MESSAGES
													.getString("server.sessionExpired.message"),
											I18nTexts.I18N_MESSAGES
													.getString("server.sessionExpired"),
											JOptionPane.ERROR_MESSAGE);
							return false;
						} catch (LicenseException e) {
							SessionManager.getInstance().setSessionId(null);
							panel.setErrorMessage(I18nTexts.I18N_MESSAGES
									.getString("server.notEnoughLicenses"));
							return false;
						}catch (Exception e) {
							Object[] errorMessages = {
									SwingCommon.getConfiguration().getValue(
											ConfigurationSetting.SERVER_URL),
											e.getLocalizedMessage() };
							panel.setErrorMessage(MessageFormat.format(
									I18nTexts.I18N_MESSAGES
											.getString("server.failedToConnect.message"),
									errorMessages));
							return false;
						}
					}
				

				
			});
			
			JXLoginPane.Status status = JXLoginPane.showLoginDialog(
					SwingCommon.getApplication(), panel);
			
			if (status == JXLoginPane.Status.SUCCEEDED) {
				// communicationVersion was set by authenticate, which must have run on the
				// successful path.
				if (new Version(JApplication.getPreferredVersion())
						.compareTo(new Version(communicationVersion)) > 0) {
					JOptionPane.showMessageDialog(SwingCommon.getApplication(),
							I18nTexts.I18N_MESSAGES
									.getString("server.versionNewer.message"),
							I18nTexts.I18N_MESSAGES
									.getString("server.versionNewer"),
							JOptionPane.WARNING_MESSAGE);
				}
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public User retriveUserInfo(JpmServer em) {
		try {
			user = em.getUserInfo(getSessionId());		
			return user;
		} catch (Throwable e) {
			// Any failure yields null, and the previously stored user is left unchanged.
			return null;
		}
	}
	
	
}
