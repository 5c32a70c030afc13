package com.raltalin.jpm.common.gwt;

/**
 * Flag to configure the application build
 *
 */
public class BuildFlags {

	/**
	 * Debug build to show debug information
	 */
	public static final boolean DEBUG=false;
	
	/**
	 * If true the application is compile to localhost
	 */
	public static boolean LOCAL_HOST_DEVELOPMENT=false;
	
	/**
	 * If true the application is compile using WIP strings for the name
	 */
	public static boolean WORK_IN_PROGRESS=false;
	
	/* BUILD STEPS ALL BELOW */
	
	/**
	 * If true the appliacation is compile to production server
	 */
	public static boolean PRODUCTION=false;
	
	/**
	 * If true the application is compile as a server
	 */
	public static boolean SERVER_BUILD=false;
	
	/**
	 * If true the application is compile to be hosted
	 */
	public static boolean HOSTED=false;
	
	/**
	 * Used to de/activate multi repository configuration
	 */
	public static boolean MULTI_REPOSITORIES=false;
	
	/**
	 * Used for show server licensed application data
	 */
	public static boolean SERVER_LICENSED=true;
	
	/**
	* Used to de/activate the user be able to create his own repositories
	*/
	public static boolean ALLOW_USER_CREATE_REPOSITORY=false;
	
	/**
	* Used to de/activate free repositories feature
	*/
	public static boolean ALLOW_FREE_REPOSITORIES=true;
	
	/**
	* Used to de/activate document support
	*/
	public static boolean DOCUMENT_SUPPORT=true;
	
	/**
	 * Used to build the server to be hosted in app engine
	 */
	public static boolean APP_ENGINE=false;
	
	/**
	 * Used to build the server to be hosted in amazon
	 */
	public static boolean AMAZON=false;
	
	/**
	 * Flag to know if you are doing a build to support master slave mode
	 */
	public static boolean MASTER_SLAVE_MODE=false;
	
	/**
	 * If true the application is compile as a master server
	 */
	public static boolean MASTER=false;
	
	/**
	 * Used to build the server to be executed as a embedded server
	 */
	public static boolean JAVA_EMBEDDED=false;
	
	/**
	 * Used to know if the software can connect to server
	 */
	public static boolean SERVER_CONNECT_CAPABLE=true;
	
	/**
	 * Used to know if is multi project
	 */
	public static boolean MULTIPROJECT=true;
	
	/**
	 * Used to know if the software is for trial purpose
	 */
	public static boolean TRIAL=true;
	
	/**
	 * Used to know if the software is viewer
	 */
	public static boolean VIEWER=true;
	
	/**
	 * Used to determine that the application it was launched thorugh JNLP
	 */
	public static final boolean JNLP=false;
	
	/**
	 * Used to logg all user who charge the JPModeler project
	 */
	public static final boolean USERS_CHARGE_LOG=false;

	/**
	 * Used to determine the way used to store the UID
	 */
	public static boolean SAVE_UID = SERVER_BUILD;
	
	/**
	 * Flag to know if the build is for Apple Store
	 */
	public static boolean APP_STORE = true;
	
	/**
	 * Flag to know if the build is for Microsoft Store
	 */
	public static boolean MICROSOFT_STORE = true;
	
	/**
	 * Flag to de/activate shoud view work calendar features
	 */
	public static boolean SHOW_CALENDARS = false;
	
	/**
	 * Enable detailed debug logs
	 */
	public static final boolean DETAIL_DEBUG = false;

	
	/**
	 * Reads the mutable flag, so the result depends on any earlier setServerBuild call.
	 */
	public static boolean isServerBuild() {
		return SERVER_BUILD;
	}
	
	/**
	 * SAVE_UID is initialised from SERVER_BUILD only once at class load, so it has to be updated
	 * here as well or it would keep the old value.
	 */
	public static void setServerBuild(boolean serverBuild) {
		SERVER_BUILD=serverBuild;
		SAVE_UID = SERVER_BUILD;
	}
	
	/**
	 * Server builds take precedence: VIEWER and MULTIPROJECT are looked at only when SERVER_BUILD
	 * is false, and MULTIPROJECT only when VIEWER is false.
	 */
	public static final String getProductName() {
		if( SERVER_BUILD ) {
			return Constants.getApplicationName() + " " + Constants.getServer();
		} else {
			if( !VIEWER ) {
				if( !MULTIPROJECT ) {
					return Constants.getApplicationName() + " " + Constants.getSingle();
				} else {
					return Constants.getApplicationName() + " " + Constants.getMulti();
				}
			} else {
				return Constants.getApplicationName() + " " + Constants.getViewer();
			}
		}
	}
}
