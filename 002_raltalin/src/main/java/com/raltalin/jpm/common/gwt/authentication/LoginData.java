package com.raltalin.jpm.common.gwt.authentication;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.settings.GWTSettings;

import java.io.Serializable;

/**
 * Serializable data object carried from server to client at login. User and settings start as
 * empty objects, so getters return non-null until a setter is given null.
 */
public class LoginData implements Serializable
{

/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;

/**
 * Null until set; nothing in this class assigns it.
 */
private String redirectURL;

/**
 * Session unique ID
 */
private String sessionUniqueId;


/**
 * The user
 */
private User user = new User();

/**
 * Various Configuration data from Server
 */
private GWTSettings gwtSettings = new GWTSettings();


/**
 * @param user the user to set
 */
public void setUser(User user) {
	this.user = user;
}

/**
 * @return the user
 */
public User getUser() {
	return user;
}

/**
 * @param gwtSettings the gwtSettings to set
 */
public void setGwtSettings(GWTSettings gwtSettings) {
	this.gwtSettings = gwtSettings;
}

/**
 * @return the gwtSettings
 */
public GWTSettings getGwtSettings() {
	return gwtSettings;
}


/**
 * Sets the session Unique ID value, which is used to validate the connection with the GWT Service
 * @param sessionUniqueId The Unique ID value
 */
public void setSessionUniqueId(String sessionUniqueId) {
	this.sessionUniqueId = sessionUniqueId;
}

/**
 * @return the sessionUniqueId
 */
public String getSessionUniqueId() {
	return sessionUniqueId;
}

public String getRedirectURL() {
	return redirectURL;
}

public void setRedirectURL(String redirectURL) {
	this.redirectURL = redirectURL;
}

}
