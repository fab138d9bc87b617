/*
 * Launches the app through the manifest's launcher intent and checks the first screen. That covers
 * today's Bangla date, the default region and the eight-item topic bar. With a Ramadan row for
 * today, it also checks the defaults stored on first start, the alarms still ahead at noon, and
 * the next prayer and iftar shown. Relaunching with changed rows checks that the screen follows
 * the database and clears its fields when no later time or day exists.
 */
package com.brilaro.ramadan;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// The app's start: `mvn -B test -Dtest=StartTest` launches it from the manifest's launcher intent
public class StartTest extends RamadanTestCase {

    @Test
    public void launcherStartsMainActivityWithTodayRegionAndTopicBar() {
        MainActivity main = launch();

        // The expected date is today's in "d MMMM yyyy" in the US locale, converted to Bangla by
        // Utility.
        String today = new SimpleDateFormat("d MMMM yyyy", Locale.US).format(new Date());
        assertEquals(utility.englishTobanglaDate(today), text(main, R.id.textView_activity_main_date));
        assertEquals("ঢাকা", text(main, R.id.textView_activity_main_location));
        HorizontalListView bar = (HorizontalListView) main.findViewById(R.id.listview);
        assertEquals(8, bar.getAdapter().getCount());
        View item = bar.getAdapter().getView(0, null, bar);
        assertEquals("রোজা", ((TextView) item.findViewById(R.id.horizental_list_title)).getText().toString());
        // the topic's stand-in art shows: it has a size and is not see-through
        Drawable art = ((ImageView) item.findViewById(R.id.horizental_list_image)).getDrawable();
        // The first topic's image must have a positive width and an opacity other than
        // TRANSPARENT, so it is neither empty nor invisible.
        assertTrue(art.getIntrinsicWidth() > 0);
        assertNotEquals(PixelFormat.TRANSPARENT, art.getOpacity());
    }

    @Test
    public void firstStartStoresDefaultsSchedulesAlarmsAndShowsTheRamadanDay() {
        putToday(RAMADAN_DAY);
        MainActivity main = launch();

        assertEquals("ঢাকা", prefs.getString("region", null));
        // The default of -1 makes this fail if time_plus was never stored.
        assertEquals(0, prefs.getInt("time_plus", -1));
        // Each switch must be stored as true, and the default of false catches a missing key.
        for (String prayer : new String[]{"seheri", "ifter", "fojor", "johor", "asor", "magrib", "isha"}) {
            assertTrue(prayer, prefs.getBoolean(prayer, false));
        }
        // at noon, today's iftar, asor, magrib and esha are still ahead
        Calendar today = main.calendar;
        // Calendar.MONTH is zero-based, hence the +1; kind 2 at 18:44 matches the 6:44 PM iftar.
        assertEquals("2 Month: " + (today.get(Calendar.MONTH) + 1) + " Day: " + today.get(Calendar.DAY_OF_MONTH)
                + " Hour: 18 Minute: 44", alarms().get(0));
        assertEquals(4, alarms().size());

        assertEquals("১ রমজান", text(main, R.id.textView_activity_main_date_romjan));
        // Asor at 4:35 PM is the next prayer after noon, and iftar is the next of sehri and iftar.
        assertEquals("আসর শুরু", text(main, R.id.name_of_prayer));
        assertEquals("৪:৩৫ PM", text(main, R.id.textView_activity_namaj_time));
        assertEquals("ইফতার সময়", text(main, R.id.ses_somoy));
        assertEquals("৬:৪৪ PM", text(main, R.id.textView_activity_sheheri_ifter_time));
    }

    @Test
    public void relaunchShowsTheNewDayAndTheLastDayAndDaysOutsideHaveNoNextDayToShow() {
        putToday(RAMADAN_DAY);
        launch();
        // a later day, with the process still alive
        putToday("3:39 AM", "6:45 PM", "3:45 AM", "11:58 AM", "4:37 PM", "6:45 PM", "8:08 PM");
        // The second launch must read the new row's asor, 4:37 PM, and not values kept from the
        // first.
        assertEquals("৪:৩৭ PM", text(launch(), R.id.textView_activity_namaj_time));

        // the calendar's last day, after iftar and esha
        putToday("1:40 AM", "6:44 AM", "1:46 AM", "6:50 AM", "7:00 AM", "8:00 AM", "9:00 AM");
        // With every time in the morning and the rows after 1 deleted, nothing remains ahead today
        // and no next day exists, so both fields are empty.
        utility.delete_data("calender", "id>1");
        MainActivity main = launch();
        assertEquals("", text(main, R.id.textView_activity_namaj_time));
        assertEquals("", text(main, R.id.textView_activity_sheheri_ifter_time));

        utility.delete_data("calender", "id=1");
        main = launch();
        // With no row for today, the Ramadan day line is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.textView_activity_main_date_romjan).getVisibility());
    }
}
