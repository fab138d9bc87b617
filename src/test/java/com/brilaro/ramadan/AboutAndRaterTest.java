/*
 * Checks the about screen's like button, which opens a web page only when a network is up and
 * otherwise shows a toast, and the menu on that screen. It also checks the rating prompt's rules
 * across repeated launches within one test. The rater test shares the "apprater" preferences with
 * the launched app and moves the stored first-launch time back instead of waiting days.
 */
package com.brilaro.ramadan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AboutAndRaterTest extends RamadanTestCase {

    @Test
    public void likeButtonOpensThePageOnlyWithANetwork() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_about_us);
        final About_Activity about = start(nextStarted(About_Activity.class));

        about.findViewById(R.id.btn_like_facebook).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/examplepublisher", page.getDataString());

        // With no active network the click starts nothing, and the connectivity toast appears
        // instead.
        withoutNetwork(() -> about.findViewById(R.id.btn_like_facebook).performClick());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ইন্টারনেট কানেক্টিভিটি অন করে নিন", latestToast());

        shadowOf(about).clickMenuItem(R.id.action_settings);
        nextStarted(NotificationSettingActivity.class);
        shadowOf(about).clickMenuItem(R.id.action_alarm_settings);
        nextStarted(AlarmSettingActivity.class);
    }

    @Test
    public void raterAsksAfterSevenLaunchesAndThreeDaysUntilNoThanks() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        assertNull(launchAndFindRater());
        // Four days is 345,600,000 ms, past the three-day gate; the first launch above stored the
        // date being moved back.
        long four_days_ago = rater.getLong("date_firstlaunch", 0) - 4 * 24 * 60 * 60 * 1000L;
        rater.edit().putLong("date_firstlaunch", four_days_ago).commit();
        // Launches 2 to 6 stay under the launch count even though the days are already met.
        for (int launch = 2; launch < 7; launch++) {
            assertNull(launchAndFindRater());
        }
        AlertDialog dialog = launchAndFindRater();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.brilaro.ramadan", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(launchAndFindRater()); // rated, it asks no more

        // A rated launch returns early without counting, so the count stays at 7. Clearing the
        // flag resumes counting at 8, which already meets the launch count, so only the fresh date
        // holds the prompt back. Moving the date back again shows the dialog on the ninth launch.
        rater.edit().putBoolean("dontshowagain", false).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        assertNull(launchAndFindRater());
        rater.edit().putLong("date_firstlaunch", four_days_ago).commit();
        dialog = launchAndFindRater();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(launchAndFindRater());
    }

    /**
     * A ProgressDialog is also an AlertDialog, and the latest dialog stays reachable after it is
     * dismissed. So only a showing, non-progress dialog counts as the prompt.
     */
    private AlertDialog launchAndFindRater() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }
}
