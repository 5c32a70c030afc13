/*
 * Connects the application to a Dropbox account. getAuthURL produces a link where the user gets an
 * authorization code, and enable exchanges that code for an access token, which it stores in
 * Configuration. The file methods use that stored token to list root files, download, upload and
 * check paths. Each of these calls authenticate first, which builds a fresh client from the saved
 * token. enable reads config and appInfo, which getAuthURL sets up, so getAuthURL must run before
 * a code is passed to enable.
 */
package com.raltalin.jpm.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.configuration.Configuration;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.SmartMenuBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class DropboxManager {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private DbxClientV2 client;
    private DbxRequestConfig config;
    private DbxAppInfo appInfo;

    private static DropboxManager instance;

    private DropboxManager() {
    }

    /**
     * Rebuilds the app credentials and request config on every call. The client identifier is the
     * application name and version joined by a slash; for example, name App and version 2.1 give
     * "App/2.1".
     */
    private void initConnection() {
        appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);
        config = new DbxRequestConfig(JApplication.getApplicationName() + "/" + JApplication.getApplicationVersion());
    }

    public String getAuthURL() {
        initConnection();
        DbxWebAuth webAuth = new DbxWebAuth(config, appInfo);
        // With no redirect, Dropbox shows the user a code to copy back into the application. Any
        // failure is printed and turns into a null URL.
        DbxWebAuth.Request authRequest = DbxWebAuth.newRequestBuilder()
            .withNoRedirect()
            .build();
        try {
            return webAuth.authorize(authRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAccountName() {
        authenticate();
        try {
            FullAccount account = client.users().getCurrentAccount();
            return account.getName().getDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A non-null code is exchanged for a token, which is stored and marks Dropbox as active. If
     * the exchange throws, nothing is stored. A null code clears the token and status instead.
     * Both paths refresh the menu's storage entries.
     */
    public void enable(String authorizationCode) throws Exception {
        if (authorizationCode != null) {
            DbxWebAuth webAuth = new DbxWebAuth(config, appInfo);
            DbxAuthFinish authFinish = webAuth.finishFromCode(authorizationCode);
            String accessToken = authFinish.getAccessToken();
            client = new DbxClientV2(config, accessToken);
            Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_KEY, accessToken);
            Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_STATUS, true);
        } else {
            Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_KEY, null);
            Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_STATUS, false);
        }
        // Casts the application's menu bar to SmartMenuBar.
        SmartMenuBar menu = (SmartMenuBar) Common.getApplication().getJMenuBar();
        menu.updateStorage();
        menu.revalidate();
    }

    private void authenticate() {
        initConnection();
        // Uses the token saved by enable, so every remote call reflects the current configuration.
        String accessToken = Configuration.getInstance().getValue(ConfigurationSetting.DROPBOX_KEY).toString();
        client = new DbxClientV2(config, accessToken);
    }

    public List<Storage> getFiles() {
        authenticate();
        LinkedList<Storage> files = new LinkedList<Storage>();
        try {
            // The empty path is the account root. Folders and deleted entries are skipped, so only
            // files become Storage entries, keyed by their lower-case path. On an error, the
            // entries collected so far are still returned.
            ListFolderResult result = client.files().listFolder("");
            for (Metadata metadata : result.getEntries()) {
                if (!(metadata instanceof DeletedMetadata) && !(metadata instanceof FolderMetadata)) {
                    files.add(new Storage(metadata.getName(), metadata.getPathLower(), StorageType.DROPBOX));
                }
            }
        } catch (Exception de) {
            de.printStackTrace();
        }
        return files;
    }

    public InputStream getInputStream(Storage storage) {
        authenticate();
        try {
            // The caller must close the returned stream. On failure the method returns null.
            return client.files().download(storage.getAbsolutePath()).getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(Storage storage) throws Exception {
        authenticate();
        // Uploads the file named dropbox in the settings directory, which must be written before
        // this call. OVERWRITE replaces any remote file at the same path.
        String temp = Configuration.getSettingsDirectory() + "dropbox";
        File tempFile = new File(temp);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(tempFile);
            UploadBuilder ub = client.files().uploadBuilder(storage.getAbsolutePath());
            ub.withMode(WriteMode.OVERWRITE);
            ub.uploadAndFinish(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            tempFile.delete();
        }
    }

    public boolean isActive() {
        return (Boolean) Configuration.getInstance().getValue(ConfigurationSetting.DROPBOX_STATUS);
    }

    public boolean exists(Storage storage) {
        authenticate();
        try {
            Metadata existingEntry = client.files().getMetadata(storage.getAbsolutePath());
            // Any exception, including a missing path, makes this method return false.
            return !(existingEntry instanceof DeletedMetadata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the single shared instance lazily, on the first call.
     */
    public static DropboxManager getInstance() {
        if (instance == null) {
            instance = new DropboxManager();
        }
        return instance;
    }

}
