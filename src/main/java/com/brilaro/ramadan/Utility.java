/*
 * Wraps the app's single SQLite database and its Bangla text helpers. Every select, insert and
 * delete goes through database(), which lazily builds one shared DatabaseHelper on the application
 * context and opens it writable. The seed script therefore runs on the first such call against a
 * fresh install. The time helpers parse "h:mm a" strings in the US locale and then reformat or
 * shift them. The date and digit helpers swap ASCII digits and English month names for the Bangla
 * forms held in the parallel static arrays.
 */
package com.brilaro.ramadan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {

    /**
     * Indexed by digit value, so the character '7' maps through '7' - '0' = 7.
     */
    static final String[] bangla_digits = {"০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯"};
    /**
     * english_months[i] and bangla_months[i] name the same month; englishTobanglaDate swaps them
     * by index.
     */
    static final String[] english_months = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
    static final String[] bangla_months = {"জানুয়ারি", "ফেব্রুয়ারি", "মার্চ", "এপ্রিল", "মে", "জুন",
            "জুলাই", "আগস্ট", "সেপ্টেম্বর", "অক্টোবর", "নভেম্বর", "ডিসেম্বর"};

    /**
     * Shared by all Utility instances and only read or replaced while holding the Utility class
     * lock in database().
     */
    private static DatabaseHelper databaseHelper;
    Context context;

    public Utility(Context context) {
        this.context = context;
    }

    // The app's database, created from the seed script res/raw/ramadan.sql on first use
    static class DatabaseHelper extends SQLiteOpenHelper {
        Context context;

        DatabaseHelper(Context context) {
            // The version is fixed at 1 and onUpgrade is empty, so the schema and seed data come
            // only from onCreate, which runs only when ramadan.db does not exist yet.
            super(context, "ramadan.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.ramadan), "UTF-8"));
                String line;
                // Each non-blank line is executed as one statement, so every statement in the
                // script must fit on a single line.
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        db.execSQL(line);
                    }
                }
                reader.close();
            } catch (IOException e) {
                // A failure while reading the script is rethrown unchecked and propagates out of
                // getWritableDatabase.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase database() {
        synchronized (Utility.class) {
            // The helper is bound to the application context, so the static field never holds an
            // activity. A helper built for a different context is replaced.
            Context app = context.getApplicationContext();
            if (databaseHelper == null || databaseHelper.context != app) {
                databaseHelper = new DatabaseHelper(app);
            }
            return databaseHelper.getWritableDatabase();
        }
    }

    public Cursor select_data(String table, String[] columns, String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy) {
        // Returns an open cursor that the caller must close.
        return database().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert_data(String table, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return database().insert(table, null, values);
    }

    /**
     * The clause is applied without arguments; a null clause deletes every row in the table.
     */
    public int delete_data(String table, String whereClause) {
        return database().delete(table, whereClause, null);
    }

    // "6:44 PM" -> "18:44"
    public String format_change(String time) {
        Calendar calendar = parse_time(time);
        // H is unpadded 24-hour time, so "12:05 AM" becomes "0:05". Input that does not parse
        // yields an empty string.
        return calendar == null ? "" : new SimpleDateFormat("H:mm", Locale.US).format(calendar.getTime());
    }

    // "6:44 PM" -> "৬:৪৪ PM"
    public String eng_to_bangla_time(String time) {
        return english_to_bangla_number(time);
    }

    // the time with the minutes added, in Bangla digits
    public String eng_to_bangla_time_advance(String time, int minutes) {
        Calendar calendar = parse_time(time);
        if (calendar == null) {
            return "";
        }
        // Calendar.add rolls past midnight, so "11:50 PM" plus 20 gives "12:10 AM". Negative
        // minutes shift the time earlier.
        calendar.add(Calendar.MINUTE, minutes);
        return english_to_bangla_number(new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime()));
    }

    // a Dhaka time shifted by a region's minutes
    public String eng_to_bangla_regional(String time, int minutes) {
        return eng_to_bangla_time_advance(time, minutes);
    }

    public String english_to_bangla_number(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Only ASCII 0-9 are mapped; colons, spaces and the AM/PM letters pass through
            // unchanged.
            builder.append(c >= '0' && c <= '9' ? bangla_digits[c - '0'] : String.valueOf(c));
        }
        return builder.toString();
    }

    // ("2017-05-28", "yyyy-MM-dd") -> "28 May 2017"
    public String stringToDate(String date, String pattern) {
        try {
            // Parses with the caller's pattern, then reformats as day, full English month name and
            // year; input that fails to parse gives "".
            return new SimpleDateFormat("d MMMM yyyy", Locale.US)
                    .format(new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    // "28 May 2017" -> "২৮ মে ২০১৭"
    public String englishTobanglaDate(String date) {
        for (int i = 0; i < english_months.length; i++) {
            // Only full English month names as produced by stringToDate are replaced; a null date
            // is not handled before the loop.
            date = date.replace(english_months[i], bangla_months[i]);
        }
        return english_to_bangla_number(date);
    }

    private Calendar parse_time(String time) {
        // Returns null instead of throwing, and each caller turns null into an empty string.
        if (time == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // setTime replaces the current date with the parsed Date, which for a time-only
            // pattern falls on the epoch day, so only the hour and minute carry meaning.
            calendar.setTime(new SimpleDateFormat("h:mm a", Locale.US).parse(time));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
