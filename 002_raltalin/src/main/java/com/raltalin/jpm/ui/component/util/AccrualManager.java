package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.Serializable;

/**
 * Get the presentation names for the accrual objects
 */
public class AccrualManager implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Get the presentation name for the accrual object
     * 
     * @param accrual
     *            <code>Accrual</code>
     * @return if accrual is <code>null</code> then the default accrual name
     */
    public static String getPresentationName(final Accrual accrual) {
        // A null accrual gets the same label as an unknown value in the default branch.
        if (accrual == null) {
            return I18nTexts.I18N_RP.getString("accrual.default");
        }

        switch (accrual) {
        case START:
            return I18nTexts.I18N_RP.getString("accrual.start");
        case END:
            return I18nTexts.I18N_RP.getString("accrual.end");
        case PRORATED:
            return I18nTexts.I18N_RP.getString("accrual.prorated");
        default:
            return I18nTexts.I18N_RP.getString("accrual.default");
        }
    }

}
