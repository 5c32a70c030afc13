/*
 * Supplies currency symbols and a default currency and fraction-digit count, both read once from
 * the JVM default locale when the class loads. If the locale has no country, or the Currency
 * lookup throws, the default falls back to "$" and two fraction digits. Each instance offers the
 * dollar and euro symbols.
 */
package com.raltalin.jpm.core;

import java.io.Serializable;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class CurrencyManager implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String	DOLAR	= "$";
	/**
	 * Built from Unicode code point U+20AC, the euro sign.
	 */
	public static final String	EURO	= String.valueOf((char) 0x20ac);


	private static String defaultCurrency;
	private static int fractionDigits;
	private final List<String> currencyList = new LinkedList<>();
	static
	{
		final Locale locale = Locale.getDefault();
		if (locale.getCountry().equals(""))
		{
			defaultCurrency = DOLAR;
		}
		else
		{
			try
			{
				defaultCurrency = Currency.getInstance(locale).getSymbol();
			}
			catch (Throwable iae)
			{
				defaultCurrency = DOLAR;
			}
		}

		final Locale fractionLocale = Locale.getDefault();
		if (fractionLocale.getCountry().equals(""))
		{
			fractionDigits = 2;
		}
		else
		{
			try
			{
				// getDefaultFractionDigits can return -1 for a currency that has no fixed number
				// of digits.
				fractionDigits = Currency.getInstance(fractionLocale).getDefaultFractionDigits();
			}
			catch (Throwable iae)
			{
				fractionDigits = 2;
			}
		}
	}
	/**
	 * Each instance lists the symbols in the same order: dollar first, then euro.
	 */
	public CurrencyManager()
	{
		currencyList.add(DOLAR);
		currencyList.add(EURO);
	}
	public static int getFractionDigits()
	{
		return fractionDigits;
	}
	public static String getDefaultCurrency()
	{
		return defaultCurrency;
	}
	public String[] getCurrencies()
	{
		// Returns a new array, so changing it leaves the list untouched.
		return currencyList.toArray(new String[0]);
	}
}
