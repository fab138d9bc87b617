/*
 * Counts launches and the time since the first one in the "apprater" preferences. From the seventh
 * launch on, once three days have passed, it shows a rating dialog on every launch until the user
 * rates or declines. The launch path stores its counters before it decides whether to prompt. The
 * dialog's buttons write through that same editor, so the "dontshowagain" flag stops all later
 * counting and prompting.
 */
package com.brilaro.ramadan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

// Asks for a rating once the app has been launched often enough, over enough days
public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // The count includes this launch: the seventh call reads 6 and stores 7, which already
        // meets the threshold.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks an unset date, so only the first launch stores its own time and every later
        // launch keeps it.
        if (date_firstlaunch == 0) {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }
        editor.commit();

        // Three days is 3 × 86,400,000 = 259,200,000 ms, and the 24L keeps the product in long.
        // Both tests must hold, so a seventh launch on day one waits, and any launch after that
        // point asks.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstlaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, editor);
        }
    }

    public void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name) + " রেটিং দিন")
                .setMessage("এপসটি ভালো লাগলে রেটিং দিয়ে আমাদের উৎসাহিত করুন।")
                .setPositiveButton("রেটিং দিন", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the page opens, so the choice is stored
                        // whatever the start does.
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                        // The market: details URI is built from the running package's name.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("পরে", null)
                .setNegativeButton("না, ধন্যবাদ", new DialogInterface.OnClickListener() {
                    // Declining sets the same flag as rating but opens nothing. The neutral button
                    // has no listener and leaves the flag unset, so the next launch past both
                    // thresholds asks again.
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                })
                .show();
    }
}
