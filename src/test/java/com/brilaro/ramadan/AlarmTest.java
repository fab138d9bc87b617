/*
 * Drives AlarmReceiver with today's row set so that one stored time equals the current minute. It
 * checks whether the receiver opens the alarm screen or posts a prayer notification, honours a
 * prayer's switch, and applies the region's minute offset and the wake-up lead. It also checks the
 * alarm screen's buttons and the minute arithmetic of stored alarm times. Times use the calendar's
 * "h:mm a" form, so each broadcast must fire within the minute that now() returned.
 */
package com.brilaro.ramadan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends RamadanTestCase {

    // the clock's minute as the calendar writes it, with time to act before it turns
    private String now() throws InterruptedException {
        // Past second 45 it sleeps until one second into the next minute; at second 50 that is 11
        // s. Either way the caller has at least about 15 s before the formatted minute turns.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second > 45) {
            Thread.sleep((61 - second) * 1000L);
        }
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date());
    }

    @Test
    public void alarmAtSehriOpensTheAlarmScreenAndAtAPrayerPostsItsNotification() throws InterruptedException {
        launch();
        String now = now();
        // Sehri is now and every other time is late evening, so only sehri can match.
        putToday(now, "11:58 PM", "11:50 PM", "11:51 PM", "11:52 PM", "11:53 PM", "11:54 PM");
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
        Intent alarm = nextStarted(AlarmActivity.class);
        // A sehri match starts the alarm screen with type 1, and the screen shows that time in
        // Bangla with the fasting intention.
        assertEquals(1, alarm.getIntExtra("type", 0));
        AlarmActivity screen = start(alarm);
        assertEquals("সেহরির শেষ সময় : " + utility.eng_to_bangla_time_advance(now, 0), text(screen, R.id.alarm_rec_time));
        assertEquals(app.getString(R.string.roja_niyot), text(screen, R.id.alarm_rec_doa));

        // Now johor matches instead, and it posts a single notification rather than starting a
        // screen.
        putToday("11:58 PM", "11:59 PM", "11:50 PM", now, "11:52 PM", "11:53 PM", "11:54 PM");
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("যোহরের নামাজের শুরুঃ " + utility.eng_to_bangla_time(now),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notifications.cancelAll();
        // With johor's switch off, the same match posts nothing.
        prefs.edit().putBoolean("johor", false).commit();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // with a region's minutes, a prayer's notification and the wake-up alarm before dawn show the region's time, shifted once
        prefs.edit().putBoolean("johor", true).putInt("time_plus", 7).putInt("minute_before", 30).commit();
        // At a local 3 AM, now and a time 23 minutes later fall on the same date that putToday
        // writes.
        localHour(3);
        now = now();
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        // Johor is stored 7 minutes before now, so it matches only once the 7-minute offset is
        // added. The notification must then show now, the shifted time, and not the stored one.
        putToday("11:58 PM", "11:59 PM", "11:50 PM", clock.format(new Date(System.currentTimeMillis() - 7 * 60000L)), "11:52 PM", "11:53 PM", "11:54 PM");
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
        assertEquals("যোহরের নামাজের শুরুঃ " + utility.eng_to_bangla_time(now),
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sehri is stored 23 minutes ahead. Adding 7 and taking away the 30-minute lead gives now,
        // which should start the wake-up alarm of type 10.
        putToday(clock.format(new Date(System.currentTimeMillis() + 23 * 60000L)), "11:58 PM", "11:50 PM", "11:51 PM", "11:52 PM", "11:53 PM", "11:54 PM");
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
        alarm = nextStarted(AlarmActivity.class);
        assertEquals(10, alarm.getIntExtra("type", 0));
        assertEquals("সেহরির এলার্ম : " + utility.eng_to_bangla_time_advance(now, 0), text(start(alarm), R.id.alarm_rec_time));
    }

    @Test
    public void alarmScreenShowsIftarAndItsOffButtonAndBackReturnToTheMainScreen() {
        launch();
        // The screen takes its type and an already-Bangla time as extras; type 2 shows the iftar
        // caption and prayer.
        Intent iftar = new Intent(app, AlarmActivity.class).putExtra("type", 2).putExtra("time", "৬:৪৪ PM");
        AlarmActivity screen = start(iftar);
        assertEquals("ইফতারের সময় : ৬:৪৪ PM", text(screen, R.id.alarm_rec_time));
        assertEquals(app.getString(R.string.iftar_niyot), text(screen, R.id.alarm_rec_doa));
        // The last view beside the prayer text is the off button; it starts the main screen and
        // finishes this one.
        pressLastButton(screen.findViewById(R.id.alarm_rec_doa));
        nextStarted(MainActivity.class);
        assertTrue(screen.isFinishing());

        screen = start(iftar);
        // Back does the same as the off button.
        screen.onBackPressed();
        nextStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmTimesCarryMinutesIntoHoursBothWays() {
        putToday("11:10 PM", "4:58 PM", "4:03 PM", "11:57 AM", "4:35 PM", "6:44 PM", "8:05 PM");
        prefs.edit().putInt("time_plus", 7).putInt("hour_before", 1).putInt("minute_before", 30)
                .putInt("unique_id", 0).commit();
        // The second stored alarm comes from sehri: 23:10 plus 7 is 23:17, and 1:30 earlier
        // borrows an hour, giving 21:47.
        new AlarmNotificationClass(app).All_setAlarm_seheri_iftar(0, 2, 10);
        // Iftar 16:58 plus 7 makes 65 minutes, carried into 17:05.
        assertTrue(alarms().get(0), alarms().get(0).endsWith("Hour: 17 Minute: 5"));
        // sehri with its 7 minutes, then an hour and a half before it
        assertTrue(alarms().get(1), alarms().get(1).endsWith("Hour: 21 Minute: 47"));

        prefs.edit().putInt("time_plus", -6).commit();
        // With -6, the 4:03 PM time borrows an hour, so 16:03 becomes 15:57.
        new AlarmNotificationClass(app).All_setAlarm_namaj(3, 0, 0, 0, 0);
        assertTrue(alarms().get(2), alarms().get(2).endsWith("Hour: 15 Minute: 57"));
    }
}
