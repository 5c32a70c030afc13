/*
 * Turns an Accrual value into its localized display name, falling back to the accrual.default
 * text.
 */
package com.raltalin.jpm.core.util;

import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.Serializable;

public class AccrualManager implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gets accrual presentation name.
     * 
     * @return String accrual presentation name.
     */
    public static String getPresentationName(Accrual accrual) {
	// The null check is needed because a switch on a null enum throws NullPointerException; null
	// and any constant other than START, END and PRORATED get the default text.
	if (accrual != null) {
	    switch (accrual) {
	    case START:
		return I18nTexts.I18N_RP
			.getString("accrual.start");
	    case END:
		return I18nTexts.I18N_RP
			.getString("accrual.end");
	    case PRORATED:
		return I18nTexts.I18N_RP
			.getString("accrual.prorated");
	    default:
		return I18nTexts.I18N_RP
			.getString("accrual.default");
	    }
	} else {
	    return I18nTexts.I18N_RP
		    .getString("accrual.default");
	}
    }

}
