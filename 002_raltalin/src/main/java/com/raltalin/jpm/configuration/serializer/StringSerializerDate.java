/*
 * Converts Date values to and from text in a fixed day-month-year, 24-hour pattern, using one
 * formatter shared by every instance.
 */
package com.raltalin.jpm.configuration.serializer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringSerializerDate implements StringSerializer {
    public static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
    public String serialize(Object source) {
        return dateFormat.format((Date) source);
        }
    public Object deserialize(String target) {
        try {
            return dateFormat.parse(target);
           }
        catch (ParseException e) {
            // Text that does not match the pattern yields null instead of an exception.
            return null;
            }    
        }
    }
