/*
 * Connects the application's storage layer to Google Drive: it authorizes through an OAuth
 * installed-app flow whose tokens persist under the settings directory, keeps one Drive client,
 * and stores files inside a single folder named after the application, whose id is held in
 * parentId. The singleton from getInstance looks that folder up on construction only when the
 * Drive status setting is on. enable either authorizes and creates the folder if missing, or
 * deletes stored tokens and clears all cached state, then refreshes the menu bar. Apart from
 * enable, which builds the client itself, each public method that talks to Drive calls
 * authenticate first.
 */
package com.raltalin.jpm.cloud;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.ui.component.JCustomMenuBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class GDriveManager implements StorageManager {
    /**
     * Joined to the settings directory by plain string concatenation, both for the token data
     * store and for the token deletion in enable.
     */
    private static final String              TOKENS_DIRECTORY_PATH = "drive-tokens";
    /**
     * Loaded with a relative resource name, so it resolves against this class's package on the
     * classpath.
     */
    private static final String              CREDENTIALS_FILE_PATH = "credentials.json";

    private static final String              MIME_TYPE             = "application/octet-stream";
    /**
     * Used both to create the application folder and to drop folders from listings.
     */
    private static final String              MIME_TYPE_FOLDER      = "application/vnd.google-apps.folder";

    /**
     * Flow and credential are cached across calls and reset to null on disable, so the next use
     * authorizes again.
     */
    private GoogleAuthorizationCodeFlow      flow                  = null;
    private Credential                       credential            = null;

    private HttpTransport                    httpTransport         = new NetHttpTransport();
    private JsonFactory                      jsonFactory           = GsonFactory.getDefaultInstance();
    private Drive                            service;

    /**
     * Null until the application folder is found or created, and again after disable; listing
     * queries and new uploads depend on it.
     */
    private String                           parentId;

    private static GDriveManager             instance;

    /**
     * Constructor.
     */
    private GDriveManager() {
        // With Drive disabled, nothing is contacted here and parentId stays null until enable
        // runs.
        if (isActive()) {
            authenticate();

            Drive.Files.List request = null;
            List<File> result = new ArrayList<File>();

            try {
                // The first non-trashed item whose name equals the application name is taken as
                // the folder; on an IOException the result stays empty and parentId stays null.
                request = service.files().list().setQ("name = \"" + Constants.getApplicationName() + "\" and trashed = false");
                result.addAll(request.execute().getFiles());
            } catch (final IOException e) {
                e.printStackTrace();
            }

            if (!result.isEmpty()) {
                parentId = result.get(0).getId();
            }
        }
    }

    @Override
    public String getAuthURL() {
        return "";
    }

    @Override
    public String getAccountName() {
        // May start the browser authorization if no stored token exists; the "user" field mask
        // limits the response to the user object, and any IOException yields null.
        authenticate();

        About about = null;
        try {
            about = service.about().get()
                    .setFields(
                            "user")
                    .execute();
        } catch (final IOException e1) {
            e1.printStackTrace();
            return null;
        }
        return about.getUser().getDisplayName();
    }

    /**
     * Creates an authorized Credential object.
     * 
     * @return An authorized Credential object
     */
    private Credential getCredentials() {
        // The credential is cached; if getFlow or authorize throws, it stays null and null is
        // returned, which authenticate then hands to the Drive builder.
        if (credential == null) {
            try {
                final GoogleAuthorizationCodeFlow flow = getFlow();

                // The local receiver listens on port 8888 to capture the OAuth redirect.
                final LocalServerReceiver receiver = new LocalServerReceiver.Builder().setPort(8888).build();

                // authorize first looks for a stored credential under the key "user" in the token
                // store and opens the browser flow only when none is found.
                credential = new AuthorizationCodeInstalledApp(flow, receiver).authorize("user");

            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return credential;
    }

    @Override
    public void enable(String authorizationCode) throws Exception {
        // Only whether authorizationCode is null matters here; its value is not passed to the
        // flow.
        final ConfigurationBasic configuration = SwingCommon.getConfiguration();

        // Enable
        if (authorizationCode != null) {
            final Credential credential = getCredentials();

            // Rebuilds the client even if one already exists, so it always uses the credential
            // just obtained.
            service = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(BuildFlags.getProductName()).build();

            List<File> result = new ArrayList<File>();
            Drive.Files.List request = null;

            try {
                request = service.files().list().setQ("name = \"" + Constants.getApplicationName() + "\" and trashed = false");
            } catch (final IOException e) {
                e.printStackTrace();
            }

            // Only the first page of results is read; the first match becomes parentId.
            result.addAll(request.execute().getFiles());

            if (!result.isEmpty()) {
                parentId = result.get(0).getId();
            }

            // A folder is created only when neither this lookup nor the constructor set parentId.
            if (parentId == null) {
                final File fileMetadata = new File();
                fileMetadata.setName(Constants.getApplicationName());
                fileMetadata.setMimeType(MIME_TYPE_FOLDER);

                final File rootFolder = service.files().create(fileMetadata).execute();
                parentId = rootFolder.getId();
            }

            // The offline access type in getFlow is what lets a refresh token be stored here; the
            // status flag makes isActive true on later runs.
            configuration.setValue(ConfigurationSetting.GDRIVE_KEY, credential.getRefreshToken());
            configuration.setValue(ConfigurationSetting.GDRIVE_STATUS, true);
        }
        // Disable
        else {
            // Deleting the stored token files forces a fresh browser authorization next time;
            // listFiles returns null when the directory is missing, hence the check.
            final java.io.File[] tokens = new java.io.File(((ConfigurationFilesBased) SwingCommon.getConfiguration()).getSettingsDirectory()
                    + TOKENS_DIRECTORY_PATH).listFiles();
            if (tokens != null) {
                for (final java.io.File token : tokens) {
                    token.delete();
                }
            }

            credential = null;
            service = null;
            flow = null;

            configuration.setValue(ConfigurationSetting.GDRIVE_KEY, null);
            configuration.setValue(ConfigurationSetting.GDRIVE_STATUS, false);

            parentId = null;
        }

        // The menu bar is refreshed in both branches so the storage options match the new status.
        final JCustomMenuBar menu = (JCustomMenuBar) SwingCommon.getApplication().getJMenuBar();
        menu.updateStorage();
        menu.revalidate();
    }

    private void authenticate() {
        // Builds the client only once; a client built with a null credential is kept until disable
        // clears it.
        if (service == null) {
            service = new Drive.Builder(httpTransport, jsonFactory, getCredentials()).setApplicationName(BuildFlags.getProductName()).build();
        }
    }

    @Override
    public List<Storage> getFiles() {
        authenticate();

        List<File> result = new ArrayList<File>();

        Drive.Files.List request = null;

        try {
            // Lists children of the application folder; with parentId null the query text becomes
            // "null" in parents.
            request = service.files().list().setQ("\"" + parentId + "\" in parents and trashed = false")
                    .setFields(
                            "nextPageToken, files(id, name, mimeType, parents)");
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // Follows nextPageToken until it is null or empty; on an IOException the token is cleared,
        // so the loop ends with whatever pages were already collected.
        do {
            try {
                final FileList files = request.execute();

                result.addAll(files.getFiles());
                request.setPageToken(files.getNextPageToken());
            } catch (final IOException e) {
                e.printStackTrace();
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        final List<Storage> storages = new LinkedList<Storage>();
        for (final File crtFile : result) {
            // explicitlyTrashed is not among the requested fields, so it is normally null here and
            // filtering rests on the trashed = false query and the folder MIME check.
            if (!crtFile.getMimeType().equals(MIME_TYPE_FOLDER) && (crtFile.getExplicitlyTrashed() == null
                    || crtFile.getExplicitlyTrashed() != null && !crtFile.getExplicitlyTrashed())) {
                // The Drive file id is stored as the storage's absolute path, which
                // getInputStream, exists and save later pass to files().get.
                final Storage storage = new Storage(crtFile.getName(), crtFile.getId(), StorageType.GDRIVE);
                storages.add(storage);
            }
        }

        return storages;
    }

    /**
     * Returns the first file which matches the given name.
     * 
     * @param name Name of the file
     * @return Found file or <code>null</code> if no file is found.
     */
    private File getFile(String name) {
        List<File> result = new ArrayList<File>();

        Drive.Files.List request = null;

        try {
            request = service.files().list().setQ("\"" + parentId + "\" in parents and trashed = false")
                    .setFields(
                            "nextPageToken, files(id, name, mimeType, parents)");
        } catch (final IOException e) {
            e.printStackTrace();
        }

        do {
            try {
                final FileList files = request.execute();

                result.addAll(files.getFiles());
                request.setPageToken(files.getNextPageToken());
            } catch (final IOException e) {
                e.printStackTrace();
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        // Returns the first exact name match in listing order; it does not call authenticate,
        // relying on save having done so.
        for (final File crtFile : result) {
            if (!crtFile.getMimeType().equals(MIME_TYPE_FOLDER) && (crtFile.getExplicitlyTrashed() == null
                    || crtFile.getExplicitlyTrashed() != null && !crtFile.getExplicitlyTrashed())) {
                if (crtFile.getName().equals(name)) {
                    return crtFile;
                }
            }
        }

        return null;
    }

    @Override
    public InputStream getInputStream(Storage storage) {
        authenticate();

        try {
            // Downloads the file content; the caller owns the returned stream and must close it,
            // and null is returned on failure.
            final InputStream file = service.files().get(storage.getAbsolutePath()).executeMediaAsInputStream();
            return file;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void save(Storage storage) throws Exception {
        authenticate();

        File body = null;
        String fileId = null;

        try {
            // An IOException here, such as an unknown id, is ignored so the lookup falls back to
            // matching by name.
            body = service.files().get(storage.getAbsolutePath()).execute();
        } catch (final IOException e) {
        }

        if (body == null) {
            final File file = getFile(storage.getName());
            if (file != null) {
                body = file;
            }
        }

        // With no match by id or name, fileId stays null and a new file is created below.
        if (body == null) {
            body = new File();
        } else {
            fileId = body.getId();
        }

        // The upload reads the file named "gdrive" in the settings directory; save does not write
        // it, so the caller must have prepared it beforehand.
        final String temp = ((ConfigurationFilesBased) SwingCommon.getConfiguration()).getSettingsDirectory() + "gdrive";
        final java.io.File tempFile = new java.io.File(temp);

        final FileContent mediaContent = new FileContent(MIME_TYPE, tempFile);

        try {
            File file = null;

            if (fileId != null) {
                // Passing null metadata replaces only the content, keeping the existing name and
                // parents.
                file = service.files().update(fileId, null, mediaContent).execute();
            } else {
                body.setName(storage.getName());
                body.setMimeType(MIME_TYPE);
                // Without a known parent the new file is created in the Drive root instead of the
                // application folder.
                if (parentId != null && parentId.length() > 0) {
                    body.setParents(Arrays.asList(parentId));
                }
                file = service.files().create(body, mediaContent).execute();
            }

            // Storing the returned id lets later calls find the file by id instead of by name.
            storage.setAbsolutePath(file.getId());
        } finally {
            // The temporary file is deleted whether or not the upload succeeds; upload exceptions
            // still propagate.
            tempFile.delete();
        }
    }

    @Override
    public boolean isActive() {
        final ConfigurationBasic config = SwingCommon.getConfiguration();
        // Reads the flag that enable sets, unboxing it to a boolean.
        return (boolean) config.getValue(ConfigurationSetting.GDRIVE_STATUS);
    }

    @Override
    public boolean exists(Storage storage) {
        authenticate();

        try {
            // Any IOException, whether the file is missing or the network fails, makes this return
            // false.
            service.files().get(storage.getAbsolutePath()).execute();
            return true;
        } catch (final IOException e1) {
            e1.printStackTrace();
        }

        return false;
    }

    public static GDriveManager getInstance() {
        if (instance == null) {
            // The first call may contact Drive, since the constructor looks up the application
            // folder when Drive is active.
            instance = new GDriveManager();
        }

        return instance;
    }

    /**
     * Creates a flow to authorize the application.
     * 
     * @return Google authorization flow
     * @throws IOException
     */
    private GoogleAuthorizationCodeFlow getFlow() throws IOException {
        // Built once; the token store lives under the settings directory and offline access asks
        // Google for a refresh token.
        if (flow == null) {
            final InputStream in = GDriveManager.class.getResourceAsStream(CREDENTIALS_FILE_PATH);

            if (in == null) {
                // getCredentials catches this, leaving the credential null.
                throw new FileNotFoundException("Resource not found: " + CREDENTIALS_FILE_PATH);
            }

            final GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(jsonFactory, new InputStreamReader(in));

            flow = new GoogleAuthorizationCodeFlow.Builder(httpTransport, jsonFactory, clientSecrets,
                    Arrays.asList("https://www.googleapis.com/auth/drive"))
                    .setDataStoreFactory(new FileDataStoreFactory(new java.io.File(
                            ((ConfigurationFilesBased) SwingCommon.getConfiguration()).getSettingsDirectory() + TOKENS_DIRECTORY_PATH)))
                    .setAccessType("offline").build();
        }

        return flow;
    }

}
