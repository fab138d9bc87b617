/*
 * Checks the two settings screens. Turning a prayer's notification switch off and on removes and
 * restores its stored alarm. The alarm screen stores its switches and the lead time before sehri,
 * and refuses hours or minutes out of range. Each screen saves through its last button, after
 * which it finishes and the test reads back the alarm table and preferences. Alarm kinds are
 * compared through scheduled(), so each check concerns a single kind.
 */
package com.brilaro.ramadan;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends RamadanTestCase {

    @Test
    public void turningAPrayerOffCancelsItsAlarmsAndOnSchedulesThemAgain() {
        putToday(RAMADAN_DAY);
        MainActivity main = launch();
        // At noon asor, at 4:35 PM, is still ahead, so its kind 5 alarm exists before any change.
        assertTrue(scheduled(5));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        NotificationSettingActivity settings = start(nextStarted(NotificationSettingActivity.class));
        Switch asor = (Switch) settings.findViewById(R.id.switch_notification_asor);
        asor.setChecked(false);
        pressLastButton(asor);
        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("asor", true));
        // Only asor's alarm goes while kind 6 stays, and the table and AlarmManager hold the same
        // number of alarms.
        assertFalse(scheduled(5));
        assertTrue(scheduled(6));
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        assertEquals(alarms().size(), shadowOf(alarmManager).getScheduledAlarms().size());

        // A fresh screen reads the stored switch, so it opens unchecked.
        settings = start(new Intent(app, NotificationSettingActivity.class));
        asor = (Switch) settings.findViewById(R.id.switch_notification_asor);
        assertFalse(asor.isChecked());
        asor.setChecked(true);
        pressLastButton(asor);
        assertTrue(prefs.getBoolean("asor", false));
        assertTrue(scheduled(5));
    }

    @Test
    public void alarmSettingStoresTheSwitchesAndTimeBeforeSehriAndRefusesTooLargeOnes() {
        // Sehri at 11:40 PM is still ahead at noon, so kind 1 is scheduled; the other times are
        // those of 1 Ramadan.
        putToday("11:40 PM", "6:44 PM", "3:46 AM", "11:57 AM", "4:35 PM", "6:44 PM", "8:05 PM");
        MainActivity main = launch();
        assertTrue(scheduled(1));

        shadowOf(main).clickMenuItem(R.id.action_alarm_settings);
        AlarmSettingActivity settings = start(nextStarted(AlarmSettingActivity.class));
        EditText hour = (EditText) settings.findViewById(R.id.time_hr);
        EditText minute = (EditText) settings.findViewById(R.id.time_min);
        String refused = "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09b8\u09b0\u09cd\u09ac\u099a\u09cd\u099a \u09e8:\u09eb\u09ef \u0987\u09a8\u09aa\u09c1\u099f \u09a6\u09bf\u09a8";
        hour.setText("3");
        // An hour of 3 is refused at once with a toast, and the field resets to 0; a minute of 60
        // resets the same way.
        assertEquals(refused, latestToast());
        assertEquals("0", hour.getText().toString());
        minute.setText("60");
        assertEquals("0", minute.getText().toString());

        // An hour and a half falls within the limits and is kept.
        hour.setText("1");
        minute.setText("30");
        ((Switch) settings.findViewById(R.id.switch_alarm_sehri)).setChecked(false);
        ((Switch) settings.findViewById(R.id.switch_alarm_seheri_khaua)).setChecked(true);
        // Saving stores sehri off, the wake-up alarm on and the lead time, then reschedules.
        pressLastButton(settings.findViewById(R.id.switch_alarm_sehri));

        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("seheri", true));
        assertTrue(prefs.getBoolean("alarm", false));
        assertEquals(1, prefs.getInt("hour_before", 0));
        assertEquals(30, prefs.getInt("minute_before", 0));
        assertFalse(scheduled(1));
        assertTrue(scheduled(2));
        // the wake-up alarm, an hour and a half before sehri ends
        String wake_up = alarms().get(alarms().size() - 1);
        // 11:40 PM is 23:40, and 1:30 earlier is 22:10; the wake-up alarm, kind 10, is the last
        // one stored.
        assertTrue(wake_up, wake_up.startsWith("10 ") && wake_up.endsWith("Hour: 22 Minute: 10"));

        // sehri and magrib, turned off, stay off when the region changes
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Switch magrib = (Switch) start(nextStarted(NotificationSettingActivity.class)).findViewById(R.id.switch_notification_magrib);
        magrib.setChecked(false);
        pressLastButton(magrib);
        // Choosing region 1 in the details popup and pressing OK reschedules the alarms, and the
        // stored switches must still filter them.
        main.go_to_details_time(null);
        idle();
        chooseRegion(1);
        main.view_layout.findViewById(R.id.button_schedule_ok).performClick();
        idle();
        assertFalse(scheduled(1));
        assertFalse(scheduled(6));
        // Iftar is still on, so it is scheduled again.
        assertTrue(scheduled(2));
    }
}
