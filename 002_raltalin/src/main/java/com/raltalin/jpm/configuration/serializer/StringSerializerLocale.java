/*
 * Converts a Locale to "language" or "language_country" text and back, with "null" standing for no
 * locale.
 */
package com.raltalin.jpm.configuration.serializer;

import java.util.Locale;

public class StringSerializerLocale implements StringSerializer {
    public String serialize(Object source) {
        if ( source == null ) return "null";
        Locale locale = (Locale) source;
        if ( locale.getCountry().equals("") ) return locale.getLanguage();
        return locale.getLanguage()+"_"+locale.getCountry();
        }
    public Object deserialize(String target) {
        if ( target.equals("null") ) return null;
        // Only five-character text such as "en_US" becomes language "en" and country "US"; other
        // text keeps just its first two characters as the language.
        if ( target.length() == 5 )
            return new Locale(target.substring(0,2),target.substring(3));
        else
            return new Locale(target.substring(0,2));
        }
    }
