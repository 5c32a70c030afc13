package com.raltalin.jpm.common.gwt;

/**
 * Shared application names, file extensions, paths and launch-argument keys. Fields without final
 * can be reassigned at runtime.
 */
public class Constants {
	
	public static final String defaultMailServer="smtp.gmail.com";
	public static final String defaultMailPort="465";
	public static final String defaultMailFrom="sender@mail.example";
	public static final String defaultMailUsername="sender@mail.example";
	public static final String defaultMailPassword="<MAIL_PASSWORD>";
	
	//Application Naming
	public static final String ServerPresentationName="RationalPlan Server";
	public static String RationalPlanAppEngineHome="http://appengine-home.example/";
	public static String AppengineServerEmail="noreply@appengine-home.example";
	public static String HostedNotificationEmail="hosted@vendor.example";
	public static final String RationalPlanJnlpServletLocation="rationalplangwt/RationalPlan.jnlp";
	
	public static final String COMPANY_NAME="Example Software Ltd";
	public static final String APPLICATION_NAME="RationalPlan";
	public static final String APPLICATION_SEO_NAME="RationalPlan Project Management Software";
	public static final String APPLICATION_WEBSITE="www.vendor.example";
	public static final String RATIONALPLAN_HOME="http://www.vendor.example/";
	public static final String APPLICATION_EXT="xrp";
	public static final String SERVER_EXT="rrp";
	public static final String SINGLE="Single";
	public static final String MULTI="Multi";
	public static final String SERVER="Server";
	public static final String VIEWER="Viewer";
	/**
	 * Fixed year string, which the build does not update.
	 */
	public static final String CURRENT_YEAR="2011";
	
	public static final String TutorialLocation="http://www.vendor.example/projectservertutorial";
	
	public static final String RationalPlanMultiJnlpLocation="webstart/multi";
	public static final String RationalPlanMultiJnlpLocationForAppengine="webstart/multi_appengine";
	public static final String RationalPlanSwingConnectLocation="RationalPlanMainService";
	public static final String RationalPlanTutorialLocation="projectservertutorial";
	public static final String RationalPlanVersionFileName="version.xml";
	
	// arguments
	public static final String ArgumentSwingSessionId="swingSessionID";
	public static final String ArgumentSwingConnectURL="swingConnectURL";
	public static final String ArgumentViewerMode="viewerMode";
	public static final String ArgumentAppengineMode="appengineMode";
	public static final String ArgumentLicense="license";
}
