/*
 * Checks StringSerializerDate both ways: a Date becomes day-month-year text with the time to the
 * second, and text that is not a date reads back as null.
 */
package com.raltalin.jpm.configuration.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class StringSerializerDateTest {

    @Test
    public void dateWrittenIsReadBackToTheSecond() {
        StringSerializerDate serializer = new StringSerializerDate();
        // Built from fields, this calendar has zero milliseconds, so the read-back Date can equal
        // it although the text stops at seconds.
        Date date = new GregorianCalendar(2026, Calendar.MARCH, 7, 14, 5, 9).getTime();

        String text = serializer.serialize(date);

        assertEquals("07-03-2026, 14:05:09", text);
        assertEquals(date, serializer.deserialize(text));
    }

    @Test
    public void unreadableDateIsNull() {
        assertNull(new StringSerializerDate().deserialize("not a date"));
    }
}
