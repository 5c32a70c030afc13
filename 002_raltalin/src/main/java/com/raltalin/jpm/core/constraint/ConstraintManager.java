/*
 * Maps between localized constraint type labels and Constraint subclasses. The labels are read
 * once from the resource bundle when the class loads. createConstraint turns a label into a new
 * instance, and getConstraintType turns an instance back into its label. The round trip holds only
 * while the loaded labels are distinct.
 */
package com.raltalin.jpm.core.constraint;

import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Date;

public final class ConstraintManager {
  public static final String SNET = I18nTexts.I18N_RP.getString("constraint.type.SNET");

  public static final String SNLT = I18nTexts.I18N_RP.getString("constraint.type.SNLT");

  public static final String FNET = I18nTexts.I18N_RP.getString("constraint.type.FNET");

  public static final String FNLT = I18nTexts.I18N_RP.getString("constraint.type.FNLT");

  public static final String MSO = I18nTexts.I18N_RP.getString("constraint.type.MSO");

  public static final String MFO = I18nTexts.I18N_RP.getString("constraint.type.MFO");

  public static final String ASAP = I18nTexts.I18N_RP.getString("constraint.type.ASAP");

  public static final String ALAP = I18nTexts.I18N_RP.getString("constraint.type.ALAP");

  /**
   * The offered choices start with ASAP and leave out ALAP, which the two mapping methods still
   * handle.
   */
  private static final String[] constraintList = { ASAP, SNET, SNLT, FNET, FNLT, MSO, MFO };

  public static String[] getConstraintList() {
    // Returns the internal array itself, so a caller that writes into it changes the list for
    // every caller.
    return constraintList;
  }

  public static Constraint createConstraint(String type, Date date) {
    // type must be non-null. Labels are compared with equals in this order, so if two bundle texts
    // were equal the earlier branch wins. ASAP and ALAP ignore date, and an unknown label yields
    // null.
    if (type.equals(SNET)) {
      return new SNET(date);
    }
    else if (type.equals(SNLT)) {
      return new SNLT(date);
    }
    else if (type.equals(ASAP)) {
      return new ASAP();
    }
    else if (type.equals(ALAP)) {
      return new ALAP();
    }
    else if (type.equals(FNET)) {
      return new FNET(date);
    }
    else if (type.equals(FNLT)) {
      return new FNLT(date);
    }
    else if (type.equals(MSO)) {
      return new MSO(date);
    }
    else if (type.equals(MFO)) {
      return new MFO(date);
    }
    return null;
  }

  public static String getConstraintType(Constraint constraint) {
    // instanceof means a subclass of one of these types maps to that type's label. A plain
    // Constraint or null yields null.
    if (constraint instanceof SNET) {
      return SNET;
    }
    else if (constraint instanceof SNLT) {
      return SNLT;
    }
    else if (constraint instanceof ASAP) {
      return ASAP;
    }
    else if (constraint instanceof ALAP) {
      return ALAP;
    }
    else if (constraint instanceof FNET) {
      return FNET;
    }
    else if (constraint instanceof FNLT) {
      return FNLT;
    }
    else if (constraint instanceof MSO) {
      return MSO;
    }
    else if (constraint instanceof MFO) {
      return MFO;
    }
    return null;
  }

}
