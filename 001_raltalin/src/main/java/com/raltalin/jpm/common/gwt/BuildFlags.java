/*
 * Holds build and feature switches as global static fields that any code can read, and most can be
 * reassigned at run time. SAVE_UID is tied to SERVER_BUILD through setServerBuild, and
 * getProductName builds a display name from several of these flags.
 */
package com.raltalin.jpm.common.gwt;

/**
 * Set of build and feature flags for the project.
 */
public class BuildFlags {
  /**
   * Non-final, so it can be set at run time; getProductName checks it only when SERVER_BUILD is
   * false.
   */
  public static boolean STARTED_FROM_SERVER = false;
  public static final boolean DEBUG = false;
  public static boolean LOCAL_HOST_DEVELOPMENT = false;
  public static boolean WORK_IN_PROGRESS = false;
  public static boolean PRODUCTION = false;

  public static boolean SERVER_BUILD = false;
  public static boolean HOSTED = false;
  public static boolean MULTI_REPOSITORIES = false;
  public static boolean SERVER_LICENSED = true;

  public static boolean ALLOW_USER_CREATE_REPOSITORY = false;
  public static boolean ALLOW_FREE_REPOSITORIES = true;
  public static boolean DOCUMENT_SUPPORT = true;

  public static boolean APP_ENGINE = false;
  public static boolean AMAZON = false;
  public static boolean MASTER_SLAVE_MODE = false;
  public static boolean MASTER = false;
  public static boolean JAVA_EMBEDDED = true;
  public static boolean SERVER_CONNECT_CAPABLE = true;
  public static boolean MULTIPROJECT = true;
  public static boolean TRIAL = true;
  public static boolean VIEWER = false;
  public static final boolean JNLP = false;
  public static final boolean USERS_CHARGE_LOG = false;
  /**
   * Copied from SERVER_BUILD once, at class initialization, so it starts false; assigning
   * SERVER_BUILD directly afterwards leaves it stale, which setServerBuild avoids.
   */
  public static boolean SAVE_UID = SERVER_BUILD;

  public static boolean APP_STORE = false;
  public static boolean MICROSOFT_STORE = false;

  public static boolean SHOW_CALENDARS = false;

  public static final boolean DETAIL_DEBUG = false;

  /**
   * @return If this is a server build.
   */
  public static boolean isServerBuild() {
    return SERVER_BUILD;
  }

  /**
   * Sets the server build flag; SAVE_UID follows it.
   */
  public static void setServerBuild(boolean buildType) {
    SERVER_BUILD = buildType;
    SAVE_UID = SERVER_BUILD;
  }

  /**
   * Checks flags in priority order: SERVER_BUILD, STARTED_FROM_SERVER, VIEWER, then MULTIPROJECT.
   * With the initial values (all false except MULTIPROJECT), the result is the application name, a
   * space, then Constants.getMulti().
   */
  public static final String getProductName() {
    if (SERVER_BUILD) {
      return Constants.getApplicationName() + " " + Constants.getServer();
    } else {
      if (STARTED_FROM_SERVER) {
        return Constants.getApplicationName() + " " + Constants.getPlanner();
      } else {
        if (VIEWER) {
          return Constants.getApplicationName() + " " + Constants.getViewer();
        } else {
          if (MULTIPROJECT) {
            return Constants.getApplicationName() + " " + Constants.getMulti();
          } else {
            return Constants.getApplicationName() + " " + Constants.getSingle();
          }
        }
      }
    }
  }

}
