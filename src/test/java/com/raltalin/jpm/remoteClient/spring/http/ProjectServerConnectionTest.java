/*
 * Starts ProjectServerStandIn on a free local port with one user and points the client
 * configuration at it, with user.home moved to a temporary folder. It then drives the JpmServer
 * from SpringHttpRemoteServer through handshake, login, loading, saving edits, history, reading a
 * version and disconnecting. Setup moves the home first, so the configuration created afterwards
 * sees the temporary folder. Teardown stops the server and puts the real home back. A separate
 * test reads the version.xml the server publishes, through ClientVersionLoader.
 */
package com.raltalin.jpm.remoteClient.spring.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.ServerResponse;
import com.raltalin.jpm.common.ServerResult;
import com.raltalin.jpm.common.ServerVersions;
import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.io.ProjectIORRP;
import com.raltalin.jpm.core.remoteClient.ClientIdGenerator;
import com.raltalin.jpm.dB.xml.ClientVersionLoader;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.undo.SerializableEdit;
import com.raltalin.jpm.undo.TaskInsertEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.util.Product;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.server.ProjectServerStandIn;

/**
 * The program's server client, as the Server menu and File > save and open on the server use it,
 * against the project server stand-in on this machine; and the update check against the
 * stand-in's version file.
 */
public class ProjectServerConnectionTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;
    private HttpServer standIn;
    private String url;

    @Before
    public void serverAndSettings() throws Exception {
        // Kept so that stop can restore the real home; otherwise later tests in the same JVM would
        // still see the temporary folder.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        I18nTexts.initI18N();
        // An anonymous LOGGER whose setLogger installs a logger at WARNING level, keeping
        // lower-level client messages out of the test output.
        new LOGGER() {
            public boolean setLogger() {
                logger = Logger.getLogger(ProjectServerConnectionTest.class.getName());
                logger.setLevel(Level.WARNING);
                return true;
            }
        }.setLogger();
        // Port 0 lets the system choose a free port, read back through getAddress. The map holds
        // the one accepted user and password, and the last argument is the version the server
        // advertises, checked by the update test.
        standIn = ProjectServerStandIn.start(0, Collections.singletonMap("planner", "secret"), "99.1.0");
        url = "http://localhost:" + standIn.getAddress().getPort();
        // as the server settings dialog does
        ClientConfigurationFileBased configuration = new ClientConfigurationFileBased();
        SwingCommon.setConfiguration(configuration);
        // The URL carries the port chosen for this run, so it is set anew before every test.
        configuration.setValue(ConfigurationSetting.SERVER_URL, url);
        configuration.createServerConfigurationFile();
    }

    @After
    public void stop() {
        standIn.stop(0);
        System.setProperty("user.home", oldHome);
    }

    @Test
    public void projectSavedToTheServerOpensAgain() throws Exception {
        // The handshake passes the client's own, known and preferred versions; a non-empty
        // acceptable list means the server agreed to at least one of them.
        JpmServer server = new SpringHttpRemoteServer().createJmpServer();
        ServerVersions versions = server.versionHandshake(JApplication.getApplicationVersion(),
                JApplication.getKNOWN_VERSIONS(), JApplication.getPreferredVersion());
        assertFalse(versions.getAcceptableVersions().isEmpty());
        // The session id in this response is passed back on every later call until disconnect.
        ServerResponse session = server.authenticate(JApplication.getApplicationVersion(),
                JApplication.getKNOWN_VERSIONS(), JApplication.getPreferredVersion(), "planner", "secret");
        assertNotNull(session.getSessionId());

        // the project opened from the server, a task inserted in it and named as the task sheet
        // does, and the edits sent as the document's save sends them
        Company company = new ProjectIORRP().load(new ByteArrayInputStream(server.getCompanyData(session.getSessionId())), TimeZone.getTimeZone("UTC"));
        // A ClientIdGenerator is set on the loaded company before the task is created, so the task
        // gets a client id that the server later maps to its own.
        company.setIdGenerator(new ClientIdGenerator());
        Task task = new Task(company.getIdGenerator().getNewId());
        // Each edit is built from the state before the change, and only then is the change applied
        // to the model. The list sent below keeps insert before rename, the order in which they
        // happened.
        TaskInsertEdit insert = new TaskInsertEdit(company.getCurrentTask(), task, 0, "TaskInsertEdit");
        company.getCurrentTask().addChild(0, task);
        TaskNameEdit name = new TaskNameEdit(task, task.getName(), "Survey the site", "TaskNameEdit");
        task.setName("Survey the site");
        // Both edits are serialized before applyEditChanges sends them.
        insert.serialize();
        name.serialize();
        ServerResult result = server.applyEditChanges(Arrays.<SerializableEdit>asList(insert, name), "first save", session.getSessionId());
        assertTrue(result.getFailedSerializedEdits().toString(), result.getFailedSerializedEdits().isEmpty());
        // The id map turns the new task's client id into the id the server gave it, and lookups on
        // reloaded data use that server id. If the map has no entry, unboxing the null throws
        // here.
        long serverId = result.getIdMap().get(task.getUniqueId());

        // opened again from the server
        Company opened = new ProjectIORRP().load(new ByteArrayInputStream(server.getCompanyData(session.getSessionId())), TimeZone.getTimeZone("UTC"));
        Task reopened = opened.getTaskForUniqueId(serverId);
        assertEquals("Survey the site", reopened.getName());
        List<ServerVersion> history = server.readFromHistory(session.getSessionId());
        // A single save produced exactly one history entry.
        assertEquals(1, history.size());
        // the saved version, as File > Open > Version opens it: the company itself travels
        Company version = server.readVersion(history.get(0).getUniqueId(), session.getSessionId());
        assertEquals("Survey the site", version.getTaskForUniqueId(serverId).getName());

        // After disconnect the same session id must be refused with SessionException; fail is
        // reached only if getCompanyData returns normally.
        server.disconnect(session.getSessionId());
        try {
            server.getCompanyData(session.getSessionId());
            fail("a closed session still reads the project");
        } catch (SessionException expected) {
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // the login pane takes no response as a refused login, a SessionException as an expired session
        assertNull(new SpringHttpRemoteServer().createJmpServer().authenticate(JApplication.getApplicationVersion(),
                JApplication.getKNOWN_VERSIONS(), JApplication.getPreferredVersion(), "planner", "wrong"));
    }

    @Test
    public void updateCheckReadsTheLatestVersion() throws Exception {
        // ClientVersionLoader reads version.xml from the same server. The first product must carry
        // this build's product name and the 99.1 version the server was started with.
        List<Product> products = new ClientVersionLoader().loadProducts(new URL(url + "/version.xml"), null);
        assertEquals(BuildFlags.getProductName(), products.get(0).getName());
        assertEquals(99, products.get(0).getVersion().getMajor());
        assertEquals(1, products.get(0).getVersion().getMinor());
    }
}
