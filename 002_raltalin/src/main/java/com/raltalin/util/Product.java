/*
 * Holds a product's name, version and nine download links, covering the full, trial and viewer
 * editions for Windows, Mac and a cross-platform package. The plain getters and setters store
 * values without checks. The three getLink selectors return either the viewer or the full link
 * depending on the compile-time BuildFlags.VIEWER flag, and none of them returns a trial link.
 */
package com.raltalin.util;

import com.raltalin.jpm.common.gwt.BuildFlags;

/**
 * Information about a Product.
 */
public class Product {

    /**
     * Name and version are stored as given; nothing here checks for null or parses the version.
     */
    private String name;
    private Version version;
    /**
     * Full, trial and viewer links exist for each of the three platforms; only full and viewer are
     * reachable through the getLink selectors.
     */
    private String fullLinkWindows;
    private String fullLinkCross;
    private String fullLinkMac;
    private String trialLinkWindows;
    private String trialLinkCross;
    private String trialLinkMac;
    private String viewerLinkWindows;
    private String viewerLinkCross;
    private String viewerLinkMac;

    public String getFullLinkWindows() {
        return fullLinkWindows;
    }

    public void setFullLinkWindows(String fullLinkWindows) {
        this.fullLinkWindows = fullLinkWindows;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getFullLinkCross() {
        return fullLinkCross;
    }

    public void setFullLinkCross(String fullLinkCross) {
        this.fullLinkCross = fullLinkCross;
    }

    public String getTrialLinkCross() {
        return trialLinkCross;
    }

    public void setTrialLinkCross(String trialLinkCross) {
        this.trialLinkCross = trialLinkCross;
    }

    public String getTrialLinkWindows() {
        return trialLinkWindows;
    }

    public void setTrialLinkWindows(String trialLinkWindows) {
        this.trialLinkWindows = trialLinkWindows;
    }

    public String getViewerLinkWindows() {
        return viewerLinkWindows;
    }

    public void setViewerLinkWindows(String viewerLinkWindows) {
        this.viewerLinkWindows = viewerLinkWindows;
    }

    public String getViewerLinkCross() {
        return viewerLinkCross;
    }

    public void setViewerLinkCross(String viewerLinkCross) {
        this.viewerLinkCross = viewerLinkCross;
    }

    public String getFullLinkMac() {
        return fullLinkMac;
    }

    public void setFullLinkMac(String fullLinkMac) {
        this.fullLinkMac = fullLinkMac;
    }

    public String getTrialLinkMac() {
        return trialLinkMac;
    }

    public void setTrialLinkMac(String trialLinkMac) {
        this.trialLinkMac = trialLinkMac;
    }

    public String getViewerLinkMac() {
        return viewerLinkMac;
    }

    public void setViewerLinkMac(String viewerLinkMac) {
        this.viewerLinkMac = viewerLinkMac;
    }

    /**
     * The download link of the running build: the viewer's in viewer mode, else the full one.
     */
    public String getLinkWindows() {
        return BuildFlags.VIEWER ? viewerLinkWindows : fullLinkWindows;
    }

    /**
     * Same choice as getLinkWindows for Mac: the viewer link when BuildFlags.VIEWER is set,
     * otherwise the full link, which may be null if it was never set.
     */
    public String getLinkMac() {
        return BuildFlags.VIEWER ? viewerLinkMac : fullLinkMac;
    }

    /**
     * Same selection for the cross-platform package, so callers get the link that matches the
     * edition being run.
     */
    public String getLinkCross() {
        return BuildFlags.VIEWER ? viewerLinkCross : fullLinkCross;
    }
}
