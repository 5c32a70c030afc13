/*
 * Connects the application to a Dropbox account and treats files in the account's root folder as
 * Storage entries that can be listed, downloaded, overwritten and checked. One shared instance
 * holds the request config, app info and client. getAuthURL prepares the config and returns the
 * authorization page. enable then exchanges the user's code for an access token, which it keeps in
 * Configuration along with an on/off flag. Each later call first rebuilds the client from that
 * stored token through authenticate.
 */
package com.raltalin.jpm.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;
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

	private DbxClientV2 client;
	private DbxRequestConfig config;
	private DbxAppInfo appInfo;
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	private static DropboxManager instance;

	private DropboxManager() {
	}

	/**
	 * Builds the app info and a request config whose client identifier is the application name and
	 * version joined by a slash.
	 */
	private void initConnection() {
		appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);
		config = new DbxRequestConfig(JApplication.getApplicationName() + "/" + JApplication.getApplicationVersion());
	}

	public String getAuthURL() {
		initConnection();
		DbxWebAuth auth = new DbxWebAuth(config, appInfo);
		// withNoRedirect makes the authorization page show the code to the user, who pastes it
		// back into enable, instead of redirecting to a callback.
		DbxWebAuth.Request req = DbxWebAuth.newRequestBuilder().withNoRedirect().build();
		try {
			return auth.authorize(req);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getAccountName() {
		authenticate();
		try {
			return client.users().getCurrentAccount().getName().getDisplayName();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A non-null code is exchanged for a token, which replaces the client and is saved with the
	 * status flag set true. Null disconnects by clearing the token and setting the flag false.
	 * config and appInfo come from initConnection, so getAuthURL must have run first. An exchange
	 * failure propagates before Configuration or the menu change. Otherwise the menu bar's storage
	 * entries are refreshed last.
	 */
	public void enable(String code) throws Exception {
		if (code != null) {
			String accessToken = new DbxWebAuth(config, appInfo).finishFromCode(code).getAccessToken();
			client = new DbxClientV2(config, accessToken);
			Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_KEY, accessToken);
			Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_STATUS, true);
		} else {
			Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_KEY, null);
			Configuration.getInstance().setValue(ConfigurationSetting.DROPBOX_STATUS, false);
		}
		SmartMenuBar menu = (SmartMenuBar) Common.getApplication().getJMenuBar();
		menu.updateStorage();
		menu.revalidate();
	}

	/**
	 * Rebuilds config and client from the token saved in Configuration on every call, so enable
	 * must have stored a token first.
	 */
	private void authenticate() {
		initConnection();
		String key = Configuration.getInstance().getValue(ConfigurationSetting.DROPBOX_KEY).toString();
		client = new DbxClientV2(config, key);
	}

	/**
	 * Lists the root folder and keeps only file entries, dropping deleted and folder entries, with
	 * each entry's lower-case path as the storage path. A failure is printed and returns whatever
	 * was collected, which is usually an empty list.
	 */
	public List<Storage> getFiles() {
		authenticate();
		List<Storage> files = new LinkedList<>();
		try {
			List<Metadata> filesInFolder = client.files().listFolder("").getEntries();
			for (Metadata fileInFolder : filesInFolder) {
				if (!(fileInFolder instanceof DeletedMetadata) && !(fileInFolder instanceof FolderMetadata))
					files.add(new Storage(fileInFolder.getName(), fileInFolder.getPathLower(), StorageType.DROPBOX));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files;
	}
	
	/**
	 * Returns the download stream for the file's path, or null after printing the error.
	 */
	public InputStream getInputStream(Storage file) {
		authenticate();
		try {
			DbxDownloader<FileMetadata> downloader = client.files().download(file.getAbsolutePath());
			return downloader.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uploads the contents of a temporary file named dropbox in the settings directory to the
	 * storage path, overwriting any file already there, so the caller must write the document to
	 * that temporary file first. The finally block deletes the temporary file whether or not the
	 * upload succeeds, and upload errors propagate.
	 */
	public void save(Storage file) throws Exception {
		authenticate();
		String fileName = Configuration.getSettingsDirectory() + "dropbox";
		File tmp = new File(fileName);
		FileInputStream in = null;
		try {
			in = new FileInputStream(tmp);
			UploadBuilder uBuilder = client.files().uploadBuilder(file.getAbsolutePath());
			uBuilder.withMode(WriteMode.OVERWRITE);
			uBuilder.uploadAndFinish(in);
		} finally {
			if (in != null)
				in.close();
			tmp.delete();
		}
	}
	
	/**
	 * Reads the status flag that enable sets.
	 */
	public boolean isActive() {
		return (boolean) Configuration.getInstance().getValue(ConfigurationSetting.DROPBOX_STATUS);
	}
	
	/**
	 * getMetadata fails for a missing path; that failure and any other error are caught and
	 * reported as false.
	 */
	public boolean exists(Storage file) {
		authenticate();
		try {
			Metadata metadata = client.files().getMetadata(file.getAbsolutePath());
			return !(metadata instanceof DeletedMetadata);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static DropboxManager getInstance() {
		if (instance == null)
			instance = new DropboxManager();
		return instance;
	}

}
