/*
 * Base for the tests: a Robolectric run of the app from its manifest. Helpers write today's
 * calendar row, pin the local hour, start activities and follow their intents, and read the alarm
 * table. setUpHost runs before each test and sets a noon clock, so the times in the data fall
 * before or after now as the tests expect. Activities and dialogs run on the paused main looper,
 * which idle() drains, while AsyncTask work runs on the calling thread.
 */
package com.brilaro.ramadan;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The app in its host: started through the manifest, with the real database and alarms
@RunWith(RobolectricTestRunner.class)
public abstract class RamadanTestCase {
    // sehri, iftar, fojor, johor, asor, magrib, esha of 1 Ramadan
    static final String[] RAMADAN_DAY = {"3:40 AM", "6:44 PM", "3:46 AM", "11:57 AM", "4:35 PM", "6:44 PM", "8:05 PM"};

    /**
     * Set up before each test: the application, a Utility over its database, and the default
     * preferences where the app's settings are stored.
     */
    Application app;
    Utility utility;
    SharedPreferences prefs;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        utility = new Utility(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Runs AsyncTask work inline, so its results are in place when a launch returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the local clock at about noon, so that a day's times fall on known sides of now
        localHour(12);
    }

    // sets the time zone so that the local clock reads this hour
    void localHour(int local) {
        // Picks a GMT offset equal to the wanted hour minus the UTC hour. For example, UTC 9 with
        // local 12 gives "GMT+03:00", and UTC 20 gives "GMT-08:00". Minutes are unchanged, and the
        // local date may differ from UTC's.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", local - hour)));
    }

    // makes today 1 Ramadan, with these times
    void putToday(String... times) {
        // Replaces row 1 with today's local date, so it must follow localHour when a test uses
        // both. The times go in the order of the columns below: fewer than seven throws, and
        // extras are ignored.
        utility.delete_data("calender", "id=1");
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        values.put("day", "আজ");
        String[] columns = {"sehri", "iftar", "fojor", "johor", "asor", "magrib", "esha"};
        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], times[i]);
        }
        utility.insert_data("calender", values);
    }

    MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity through the package manager, so the test follows the
        // manifest rather than a named class.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return (MainActivity) start(intent.setClassName(app, info.activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component, whose class decides what to build. setup() runs
            // create through resume, and then idle() runs the posted work.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted(Class<?> expected) {
        // Consumes the next queued start, so calls must follow the order in which screens were
        // started. An empty queue yields null, and the test then fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // presses the button that closes a settings screen: its layout's last view
    void pressLastButton(View inLayout) {
        // Expects the given view to share a parent with the button, which must be that parent's
        // last child.
        ViewGroup layout = (ViewGroup) inLayout.getParent();
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        idle();
    }

    // the spinner tells its listener once of a user's choice (Robolectric's setSelection would tell it twice)
    void chooseRegion(int position) {
        // Passes the position as the id too, with no view.
        MainActivity.spinner_state.getOnItemSelectedListener().onItemSelected(MainActivity.spinner_state, null, position, position);
        idle();
    }

    String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // table_alarm: "kind time" of each scheduled alarm
    List<String> alarms() {
        List<String> alarms = new ArrayList<String>();
        // Null columns select every column, ordered by alarm_id; column 0 is the kind and column 2
        // the time text.
        Cursor cursor = utility.select_data("table_alarm", null, null, null, null, null, "alarm_id");
        while (cursor.moveToNext()) {
            alarms.add(cursor.getInt(0) + " " + cursor.getString(2));
        }
        cursor.close();
        return alarms;
    }

    boolean scheduled(int kind) {
        for (String alarm : alarms()) {
            // The trailing space keeps kind 1 from matching an alarm of kind 10.
            if (alarm.startsWith(kind + " ")) {
                return true;
            }
        }
        return false;
    }

    void withoutNetwork(Runnable action) {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Keeps the active network so that it can be restored after the action runs.
        NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        action.run();
        shadowOf(network).setActiveNetworkInfo(up);
    }

    String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
