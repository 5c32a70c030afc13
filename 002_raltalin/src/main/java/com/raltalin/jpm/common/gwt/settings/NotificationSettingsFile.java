/*
 * Serializable, cloneable holder for a single completion-notification mode string, with three
 * named mode constants; the constructor and setter store any string as given.
 */
package com.raltalin.jpm.common.gwt.settings;

import java.io.Serializable;

public class NotificationSettingsFile implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** "Always send completion notification" */
    public static final String COMPLETION_ALWAYS = "always";
    public static final String COMPLETION_CHOOSE = "choose";
    /** "Never send completion notification" */
    public static final String COMPLETION_NEVER = "never";
    
    /**
     * Stays null when the no-argument constructor is used and no setter call follows.
     */
    private String notificationCompletion;
    
    public NotificationSettingsFile() {
    }

    public NotificationSettingsFile(String completionType) {
        this.notificationCompletion = completionType;
    }
    
    public String getCompletionNotification() {
        return notificationCompletion;
    }

    public void setCompletionNotification(String completionType) {
        this.notificationCompletion = completionType;
    }

    @Override
    public Object clone() {
        // Builds a copy through the one-argument constructor instead of super.clone(), so no
        // CloneNotSupportedException arises; sharing the immutable String is harmless.
        return new NotificationSettingsFile(notificationCompletion);
    }

}
