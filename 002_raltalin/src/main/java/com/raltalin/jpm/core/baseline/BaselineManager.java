/*
 * Keeps application-wide baseline display state in one eagerly created instance: whether a
 * baseline is shown and which baseline number is visible. setShowBaseline stores the flag and then
 * calls fireBaselineShown or fireBaselineHidden. Each of those builds one event with this manager
 * as source and calls every registered BaselineManagerListener. The label constants are read from
 * I18N_RP when the class initializes.
 */
package com.raltalin.jpm.core.baseline;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.EventListenerList;

import java.util.EventListener;

/**
 * This is a singleton per application.
 *
 * Don't instantiate it other than with BaselineManager.getInstance() !
 */
public class BaselineManager {
    /**
     * Resolved once during class initialization, so a later locale change does not alter these
     * labels.
     */
    public static final String BASELINE = I18nTexts.I18N_RP.getString("baseline");
    public static final String START = I18nTexts.I18N_RP.getString("baseline.start");
    public static final String END = I18nTexts.I18N_RP.getString("baseline.end");
    public static final String COMPLETION_DATE = I18nTexts.I18N_RP.getString("baseline.completionDate");
    public static final String COMPLETION = I18nTexts.I18N_RP.getString("baseline.completionPercent");
    
    public static final int BASELINE_NO = 10;
    public static final int BASELINE_FIELDS_NO = 4;
    
    public static final int VISIBLE_BASELINE_NO = 1;
    
    private boolean showBaseline = false;
    private int visibleBaseline;
    private EventListenerList listeners = new EventListenerList();
    
    /**
     * Created during class initialization, so getInstance needs no locking and returns the same
     * object on every call.
     */
    private static BaselineManager instance = new BaselineManager();
    
    private BaselineManager() {
    }
    
    public static BaselineManager getInstance() {
    	return instance;
    }

    public boolean isShowBaseline() {
        return showBaseline;
    }

    /**
     * Notifies on every call, even when the flag is unchanged, so listeners can receive repeated
     * shown or hidden events.
     */
    public void setShowBaseline(boolean showBaseline) {
        this.showBaseline = showBaseline;
        if (showBaseline) {
        	fireBaselineShown();
        } else {
        	fireBaselineHidden();
        }
    }

	public int getVisibleBaseline() {
		return visibleBaseline;
	}

	/**
	 * Stores any int without a range check and fires no event, so listeners learn of the change
	 * only on a later show or hide.
	 */
	public void setVisibleBaseline(int baselineNo) {
		visibleBaseline = baselineNo;
	}	

	private void fireBaselineShown() {
        // A single event object is shared by all listeners in one notification round.
        BaselineManagerEvent event = new BaselineManagerEvent(this);

        // The lookup key must match the class used in addBaselineManagerListener, or registered
        // listeners would not be found.
        EventListener[] list = listeners.getListeners(BaselineManagerListener.class);

        for (EventListener element2 : list) {
            BaselineManagerListener element = (BaselineManagerListener) element2;
            element.baselineShown(event);
        }
    }

	private void fireBaselineHidden() {
        BaselineManagerEvent event = new BaselineManagerEvent(this);

        EventListener[] list = listeners.getListeners(BaselineManagerListener.class);

        for (EventListener element2 : list) {
            BaselineManagerListener element = (BaselineManagerListener) element2;
            element.baselineHidden(event);
        }
    }

    public void addBaselineManagerListener(BaselineManagerListener listener) {
        listeners.add(BaselineManagerListener.class, listener);
    }

    public void removeBaselineManagerListener(BaselineManagerListener listener) {
        listeners.remove(BaselineManagerListener.class, listener);
    }

}
