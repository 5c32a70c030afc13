/*
 * Supplies the header fields of the resource cost distribution report to JasperReports.
 * getFieldValue answers by field name with the logo, today's date formatted by the inherited
 * dateFormat, a localized title tagged with the chosen cost type, the project name, and the
 * application name and website. next() bounds how many records the engine pulls.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.datasource.TimeDistributionDS;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.util.Utils;

import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ResourceCostDistributionDS extends TimeDistributionDS {
  /**
   * Chosen by the caller and read only when building REPORT_TITLE.
   */
  private String costType;

  public ResourceCostDistributionDS(Task project, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier,
                                    String costType) {
    super(project);
    this.costType = costType;
  }

  @Override
  public Object getFieldValue(JRField jrField) throws JRException {
    String fieldName = jrField.getName();

    if (fieldName.equals("LOGO")) return Utils.loadLogo();
    if (fieldName.equals("REPORT_DATE")) return dateFormat.format(new Date());
    // Each branch builds the same shape, the localized base text followed by the lowercased cost
    // constant in parentheses. A cost type matching none of the four constants falls through to
    // the final return, leaving the title null.
    if (fieldName.equals("REPORT_TITLE")) {
      if (costType.equals(ResourceCostDistribution.TOTAL_COST))
        return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +
            ResourceCostDistribution.TOTAL_COST.toLowerCase() + ")";
      else if (costType.equals(ResourceCostDistribution.ACTUAL_COST))
        return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +
            ResourceCostDistribution.ACTUAL_COST.toLowerCase() + ")";
      else if (costType.equals(ResourceCostDistribution.REMAINING_COST))
        return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +
            ResourceCostDistribution.REMAINING_COST.toLowerCase() + ")";
      else if (costType.equals(ResourceCostDistribution.OVERTIME_COST))
        return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +
            ResourceCostDistribution.OVERTIME_COST.toLowerCase() + ")";
    } else if (fieldName.equals("PROJECT_NAME")) {
      return project.getName();
    } else if (fieldName.equals("APP_SEO_NAME")) {
      return Constants.getApplicationSeoName();
    } else if (fieldName.equals("APP_WEBSITE")) {
      return Constants.getApplicationWebsite();
    }

    // Any field name not handled above, including unknown ones, yields null rather than an error.
    return null;
  }

  @Override
  public boolean next() throws JRException {
    // The counter is inherited. Records continue while the incremented value stays below 6, so the
    // number of records depends on the value index starts at.
    index++;
    return (index < 6);
  }

}
