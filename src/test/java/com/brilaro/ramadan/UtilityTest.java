/*
 * Tests the Bangla time, number and date helpers and the seeded database through the utility
 * object that RamadanTestCase supplies. Each method checks fixed inputs against expected output
 * strings or row values.
 */
package com.brilaro.ramadan;

import android.database.Cursor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilityTest extends RamadanTestCase {

    @Test
    public void formatChangeGivesTheTwentyFourHourClockAtNoonAndMidnight() {
        assertEquals("18:44", utility.format_change("6:44 PM"));
        assertEquals("12:05", utility.format_change("12:05 PM"));
        // Noon stays 12 and midnight becomes 0, with no leading zero.
        assertEquals("0:05", utility.format_change("12:05 AM"));
    }

    @Test
    public void addedMinutesCarryAcrossTheHourBothWaysInBanglaDigits() {
        // 44 + 20 = 64 minutes carries over into the next hour, giving 7:04.
        assertEquals("৭:০৪ PM", utility.eng_to_bangla_time_advance("6:44 PM", 20));
        // 4 − 6 = −2 borrows an hour, giving 5:58.
        assertEquals("৫:৫৮ PM", utility.eng_to_bangla_regional("6:04 PM", -6));
        // 55 + 7 = 62 moves 11 PM past midnight, so the suffix changes to AM.
        assertEquals("১২:০২ AM", utility.eng_to_bangla_time_advance("11:55 PM", 7));
        // AlarmReceiver builds times such as "3:5 AM"
        assertEquals("৩:০৫ AM", utility.eng_to_bangla_time_advance("3:5 AM", 0));
        // a date outside the calendar leaves the popup's times null
        assertEquals("", utility.eng_to_bangla_regional(null, 5));
    }

    @Test
    public void numbersAndDatesAreGivenInBangla() {
        assertEquals("১২৩৪৫৬৭৮৯০", utility.english_to_bangla_number("1234567890"));
        assertEquals("৬:৪৪ PM", utility.eng_to_bangla_time("6:44 PM"));
        assertEquals("28 May 2017", utility.stringToDate("2017-05-28", "yyyy-MM-dd"));
        assertEquals("২৮ মে ২০১৭", utility.englishTobanglaDate("28 May 2017"));
        // The output of stringToDate feeds straight into englishTobanglaDate, and day 01 prints
        // without its leading zero.
        assertEquals("১ জুন ২০১৭", utility.englishTobanglaDate(utility.stringToDate("2017-06-01", "yyyy-MM-dd")));
        assertEquals("৩১ ডিসেম্বর ২০২৬", utility.englishTobanglaDate("31 December 2026"));
    }

    @Test
    public void seededDatabaseAnswersTheMainScreensQueries() {
        assertEquals(30, count("calender"));
        assertEquals(8, count("regional_table"));
        assertEquals(7, count("table_menu"));

        Cursor region = utility.select_data("regional_table", null, "id=?", new String[]{"2"}, null, null, null);
        region.moveToFirst();
        assertEquals("চট্টগ্রাম", region.getString(1));
        // Column 3 stores the offset as text, so it is parsed before comparing; −6 is the same
        // offset used in the regional time check above.
        assertEquals(-6, Integer.parseInt(region.getString(3)));
        region.close();

        Cursor day = utility.select_data("calender", null, "date=?", new String[]{"2017-05-28"}, null, null, null);
        day.moveToFirst();
        assertEquals("1", day.getString(0));
        assertEquals("3:40 AM", day.getString(3));
        assertEquals("8:05 PM", day.getString(9));
        day.close();
    }

    /**
     * All arguments other than the table are null, so every row is counted; the cursor is closed
     * before returning.
     */
    private int count(String table) {
        Cursor cursor = utility.select_data(table, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
