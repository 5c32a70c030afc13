package com.raltalin.jpm.filter;

import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlElement;

/**
 * Subclasses compare the text in one table column against a value using one of the operators.
 */
public abstract class ColumnFilter extends PredefinedFilter {
    protected Operator operator;
    protected String value;
    protected int column;

    /**
     * sets the operator for this ColumnFilter to EQUALS
     */
    public ColumnFilter() {
        // New column filters start with EQUALS, so the operator is never null unless set to null
        // later.
        operator = Operator.EQUALS;
    }

    /**
     * this enumeration helps to decide how to implement the different comparisons
     */
    public enum Operator {
        EQUALS("equals"),
        CONTAINS("contains"),
        STARTS_WITH("starts with"),
        ENDS_WITH("ends with"),
        /**
         * The trailing semicolon ends the constant list so that fields and methods can follow.
         */
        ;
        private String name;

        private Operator(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // The display text is looked up in the resource bundle on each call, so it follows the
            // current locale.
            if (this.name.equals("equals")) {
                return I18nTexts.I18N_RP.getString("filter.equals");
            } else if (this.name.equals("contains")) {
                return I18nTexts.I18N_RP.getString("filter.contains");
            } else if (this.name.equals("starts with")) {
                return I18nTexts.I18N_RP.getString("filter.startsWith");
            } else if (this.name.equals("ends with")) {
                return I18nTexts.I18N_RP.getString("filter.endsWith");
            } else {
                // This is reached only if a constant's internal name matches none of the four
                // above.
                return null;
            }
        }
    };

    /**
     * returns the operator
     * 
     * @return the operator
     */
    @XmlElement(name = "operator")
    public Operator getOperator() {
        return this.operator;
    }

    /**
     * this is the value to compare with
     * 
     * @return value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * this method returns which column to filter
     * 
     * @return column to filter
     */
    @XmlElement(name = "column")
    public abstract int getColumn();

    /**
     * this method is used to set which column to filter
     * 
     * @param column
     *            column to filter
     */
    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * this method is used to set which operator to use
     * 
     * @param operator
     */
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * this method sets the value to compare with
     * 
     * @param value
     *            value to compare with
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public abstract String getDetails();
}
