/*
 * Holds process-wide build switches as mutable statics and derives the displayed product name from
 * them. SAVE_IDs mirrors SERVER_BUILD, and only setServerBuild keeps the two in step.
 */
package com.raltalin.jpm;

public class BuildFlags 
{
    public static boolean SERVER_BUILD = false;
    
    public static boolean SERVER_CONNECT_CAPABLE = true;
    
    public static boolean MULTIPROJECT = true;
    
    /** true if trial version */
    public static boolean TRIAL = true;
    
    /** if true application can only view tasks */
    public static boolean VIEWER = true;
       
    /**
     * Copied once when the class initialises. Assigning SERVER_BUILD directly afterwards leaves
     * this value unchanged, so change the build mode through setServerBuild.
     */
    public static boolean SAVE_IDs =  SERVER_BUILD;
    
    public final static boolean DEBUG = false;
    
    public static boolean isServerBuild()
    {
        return SERVER_BUILD;
    }
    
    public static boolean isServerConnectCapable()
    {
        return SERVER_CONNECT_CAPABLE;
    }    

    public static void setServerBuild(boolean serverBuild)
    {
        SERVER_BUILD = serverBuild;
        SAVE_IDs =  SERVER_BUILD;
    }
    
    public final static String getProductName()
    {
        String productName;
        // Checks run in priority order: server, then viewer, then single versus multi. With the
        // defaults shown, the viewer branch wins.
        if (SERVER_BUILD)    
        {
            productName = "RationalPlan Server";
        }
        else if (VIEWER)
        {
            productName = "RationalPlan Viewer";
        }
        else if (!MULTIPROJECT)
        {
            productName = "RationalPlan Single";
        }
        else
        {
            productName = "RationalPlan Multi";
        }
        return productName;
    }
    
}
