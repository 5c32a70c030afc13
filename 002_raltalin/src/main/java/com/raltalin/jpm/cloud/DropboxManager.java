/*
 * Connects the application to Dropbox as a storage backend. A user opens the authorization URL,
 * and the code Dropbox returns is exchanged for an access token that is kept in the configuration.
 * Account lookup, listing, existence checks, download and upload each rebuild the client from that
 * stored token before calling Dropbox. One shared instance is reached through getInstance.
 */
package com.raltalin.jpm.cloud;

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
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JCustomMenuBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class DropboxManager implements StorageManager {
	
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
		
	private DbxClientV2 client;
	private DbxRequestConfig config;
	private DbxAppInfo appInfo;
	private static DropboxManager instance;
	
	private DropboxManager(){
		
	}
	
	private void initConnection() {
		appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);
		// The client identifier sent with requests is the product name, a slash, then the
		// application version.
		config = new DbxRequestConfig(BuildFlags.getProductName() + "/" + JApplication.getApplicationVersion());
	}

	@Override
	public String getAuthURL() {		
		initConnection();
		DbxWebAuth webAuth = new DbxWebAuth(config, appInfo);
		// With no redirect, Dropbox shows the code to the user, who passes it to enable instead of
		// it being delivered to a callback.
		DbxWebAuth.Request authRequest = DbxWebAuth.newRequestBuilder().withNoRedirect().build();		
        
		try {
			// Any failure building the URL is printed and yields null.
			return webAuth.authorize(authRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String getAccountName() {
		authenticate();
				
		try {
			FullAccount account = client.users().getCurrentAccount();						
			return account.getName().getDisplayName();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return null;
	}

	@Override
	public void enable(String authorizationCode) throws Exception{
				
		// A null code means disconnect: the stored token is cleared and the status set to false.
		if (authorizationCode != null) {						
			DbxWebAuth webAuth = new DbxWebAuth(config, appInfo);
			DbxAuthFinish authFinish = webAuth.finishFromCode(authorizationCode);
			
			String accessToken = authFinish.getAccessToken();
			client = new DbxClientV2(config, accessToken);
		
			// Persisting the token lets authenticate rebuild a client on later calls without
			// authorizing again.
			SwingCommon.getConfiguration().setValue(ConfigurationSetting.DROPBOX_KEY, accessToken);
			SwingCommon.getConfiguration().setValue(ConfigurationSetting.DROPBOX_STATUS, true);									
		}	else {			
			SwingCommon.getConfiguration().setValue(ConfigurationSetting.DROPBOX_KEY, null);
			SwingCommon.getConfiguration().setValue(ConfigurationSetting.DROPBOX_STATUS, false);
		}
		
		// The menu is refreshed on both paths so its storage entries match the new status.
		JCustomMenuBar menu = (JCustomMenuBar) SwingCommon.getApplication().getJMenuBar();
		menu.updateStorage();
		menu.revalidate();
	}

	/**
	 * Recreates the config and the client from the stored token on each call; no request reaches
	 * Dropbox here.
	 */
	private void authenticate() {
		initConnection();
		
		String accessToken = SwingCommon.getConfiguration().getValue(ConfigurationSetting.DROPBOX_KEY).toString();				
		client = new DbxClientV2(config, accessToken);
	}

	@Override
	public List<Storage> getFiles() {
		authenticate();
		
		List<Storage> files = new LinkedList<Storage>();
				
		try {
			// An empty path lists the root folder of the app's Dropbox space.
			ListFolderResult result = client.files().listFolder("");
			for (Metadata metadata : result.getEntries()) {
				// Only file entries are kept, and each file's lower-cased path becomes its
				// absolute path.
				if (!(metadata instanceof DeletedMetadata) && !(metadata instanceof FolderMetadata)) {					
					files.add(new Storage(metadata.getName(), metadata.getPathLower(), StorageType.DROPBOX));
				}
			}						
		} catch (Exception de) {
			de.printStackTrace();
		}		
		
		return files;
	}
	
	@Override
    public InputStream getInputStream(Storage storage) {    	
		authenticate();
		
		try {
			return client.files().download(storage.getAbsolutePath()).getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}		
    	
    	return null;
    }

	@Override
	public void save(Storage storage) throws Exception  {
		authenticate();
		
		// The upload content is read from a file named dropbox in the settings directory, which
		// must exist before save is called.
		String temp = ((ConfigurationFilesBased)SwingCommon.getConfiguration()).getSettingsDirectory() + "dropbox";
		File tempFile = new File(temp);		
		FileInputStream inputStream = null;		
		try {
			inputStream = new FileInputStream(tempFile);
								
			UploadBuilder ub = client.files().uploadBuilder(storage.getAbsolutePath());
			// OVERWRITE replaces any file already at the target path.
			ub.withMode(WriteMode.OVERWRITE);			
			ub.uploadAndFinish(inputStream);						
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			// The temporary file is deleted whether or not the upload succeeded; upload errors
			// still reach the caller.
			tempFile.delete();
		}
	}	
	
	@Override
	public boolean isActive() {		
		return (Boolean)SwingCommon.getConfiguration().getValue(ConfigurationSetting.DROPBOX_STATUS) ;
	}

	@Override
	public boolean exists(Storage storage) {
		authenticate();
		
		boolean result = false;
		try {
			Metadata existingEntry = client.files().getMetadata(storage.getAbsolutePath());
			// Any exception, including a missing path, leaves the result false.
			result = !( existingEntry instanceof DeletedMetadata);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static DropboxManager getInstance() {
		// The instance is created on the first call and reused afterwards.
		if (instance == null) {
			instance = new DropboxManager();			
		}		
		return instance;
	}	

}
