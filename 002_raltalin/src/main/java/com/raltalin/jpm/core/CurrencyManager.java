package com.raltalin.jpm.core;

import java.io.Serializable;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Represents the currencies used by the program and their number of fraction
 * digits.
 */

public final class CurrencyManager implements Serializable {

    private static final long serialVersionUID = 1L;

    public final static String DOLAR="$";
    /**
     * Holds the single euro sign character.
     */
    public final static String EURO=String.valueOf("\u20ac");//'€'

    // list of currency symbols
    private final List<String> currencyList;
    // default currency symbol, taken from the current locale
    private static String defaultCurrency;
    // number of fraction digits
    private static int fractionDigits;

    static{
        // currency symbol
        final Locale locale=Locale.getDefault();
        // A locale with no country has no currency, so Currency.getInstance would throw; the
        // dollar sign is used instead.
        if(locale.getCountry().equals("")){
             defaultCurrency=DOLAR;
        } else{
            try{
                 defaultCurrency=Currency.getInstance(locale).getSymbol();
            } catch(final IllegalArgumentException iae){
                // Thrown for countries that Currency does not support.
                defaultCurrency=DOLAR;
            }
        }

        // number of fraction digits
        final Locale locale1=Locale.getDefault();
        if(locale1.getCountry().equals("")){
            // Falls back to 2 digits, the same as for the dollar default above.
            fractionDigits=2;
        } else{
            try{
                // getDefaultFractionDigits may return -1 for pseudo-currencies, which is stored as
                // is.
                fractionDigits=Currency.getInstance(locale1).getDefaultFractionDigits();
            } catch(final IllegalArgumentException iae){
                fractionDigits=2;
            }
        }
    }

    /**
     * Default Constructor.
     */

    public CurrencyManager() {
        // Every manager offers exactly the dollar and euro symbols, in that order, whatever the
        // default locale.
        currencyList = new LinkedList<String>();
        currencyList.add(DOLAR);
        currencyList.add(EURO);
    }

    /**
     * Returns the number of fraction digits.
     *
     * @return the fraction digits.
     */

    public static int getFractionDigits() {
        return fractionDigits;
    }

    /**
	 * Returns the default currency.
	 *
	 * @return the default currency.
	 */
    public static String getDefaultCurrency(){
        return defaultCurrency;
    }

    /**
     * Returns the currencies used by the program.
     *
     * @return a String[] that contains the supported symbol currencies.
     */

    public String[] getCurrencies() {
        // Returns a new array each time, so callers cannot change the internal list.
        return (String[])currencyList.toArray(new String[0]);
    }

}
