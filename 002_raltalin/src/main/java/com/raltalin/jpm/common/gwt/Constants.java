/*
 * Static configuration strings: default mail settings, application and vendor naming, web
 * locations, argument names and file extensions. Most are public constants. A few are private and
 * can be read only through the getters, and the shop links are built by joining the secure home
 * location, the buy page and a query string. Three public fields are not final, so any code can
 * reassign them at runtime.
 */
package com.raltalin.jpm.common.gwt;

public class Constants {
	
	/**
	 * Defaults for outgoing mail: server host, port, sender address and login fields. The port is
	 * kept as a string, not a number.
	 */
	public static final String defaultMailServer="smtp.gmail.com";
	public static final String defaultMailPort="465";
	public static final String defaultMailFrom="sender@mail.example";
	public static final String defaultMailUsername="sender@mail.example";
	public static final String defaultMailPassword="<MAIL_PASSWORD>";
	
	//Application Naming
	public static final String ServerPresentationName="RationalPlan Server";
	/**
	 * Unlike their neighbours, these three are static but not final, so code elsewhere can point
	 * them at a different host or mailbox while the program runs.
	 */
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
	
	// file extensions, without the dot
	private static final String SINGLE_EXT="srp";
	private static final String MULTI_EXT="mrp";
	
	private static final String PLANNER="Planner";
	private static final String RATIONALPLAN_HOME_SECURE="https://www.vendor.example/";
	private static final String BUY_PAGE="buy";
	private static final String OLDER_VERSIONS_PAGE="olderversions";
	private static final String UPGRADE_COUPON_CODE="";
	
	/**
	 * Each getter returns the matching constant unchanged, so private values can be read while
	 * their fields stay private.
	 */
	public static String getApplicationName() {
		return APPLICATION_NAME;
	}
	
	public static String getApplicationSeoName() {
		return APPLICATION_SEO_NAME;
	}
	
	public static String getApplicationWebsite() {
		return APPLICATION_WEBSITE;
	}
	
	public static String getCompanyName() {
		return COMPANY_NAME;
	}
	
	public static String getRationalplanHome() {
		return RATIONALPLAN_HOME;
	}
	
	public static String getRationalplanHomeSecure() {
		return RATIONALPLAN_HOME_SECURE;
	}
	
	public static String getBuyPage() {
		return BUY_PAGE;
	}
	
	public static String getOlderVersionsPage() {
		return OLDER_VERSIONS_PAGE;
	}
	
	public static String getSingle() {
		return SINGLE;
	}
	
	public static String getMulti() {
		return MULTI;
	}
	
	public static String getServer() {
		return SERVER;
	}
	
	public static String getViewer() {
		return VIEWER;
	}
	
	public static String getPlanner() {
		return PLANNER;
	}
	
	/**
	 * getOldExt returns APPLICATION_EXT; the getter name and the constant name do not match.
	 */
	public static String getOldExt() {
		return APPLICATION_EXT;
	}
	
	public static String getServerExt() {
		return SERVER_EXT;
	}
	
	public static String getSingleExt() {
		return SINGLE_EXT;
	}
	
	public static String getMultiExt() {
		return MULTI_EXT;
	}
	
	/**
	 * These four getters return literals written inline rather than named constants, unlike the
	 * other extension getters.
	 */
	public static String getMsXmlExt() {
		return "xml";
	}
	
	public static String getMsMpxExt() {
		return "mpx";
	}
	
	public static String getMsMptExt() {
		return "mpt";
	}
	
	public static String getMsMppExt() {
		return "mpp";
	}
	
	/**
	 * The shop page that sells the given number of multi project licenses.
	 */
	public static String getAvangateMultiLicense(String quantity) {
		// Joins the secure home location, the buy page and the query, so a quantity of "3" ends
		// the link with buy?product=multi&quantity=3.
		return RATIONALPLAN_HOME_SECURE + BUY_PAGE + "?product=multi&quantity=" + quantity;
	}
	
	/**
	 * The shop page that sells the given number of single project licenses.
	 */
	public static String getAvangateSingleLicense(String quantity) {
		// Built the same way as the multi link, but with product=single.
		return RATIONALPLAN_HOME_SECURE + BUY_PAGE + "?product=single&quantity=" + quantity;
	}
	
	public static String getAvangateupgradecouponcode() {
		return UPGRADE_COUPON_CODE;
	}
}
