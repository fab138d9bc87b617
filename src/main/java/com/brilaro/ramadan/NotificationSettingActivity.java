/*
 * Lets the user turn per-prayer notifications on or off with five switches. onCreate fills the
 * switches from the saved fojor, johor, asor, magrib and isha preferences and snapshots that state
 * into the on* fields. Pressing OK runs BackgroundTask, which compares each switch with its
 * snapshot and saves all five states. It then stops alarms for prayers just turned off and
 * schedules alarms for those just turned on, through AlarmNotificationClass. A spinner dialog
 * covers the work, and the screen closes when it ends.
 */
package com.brilaro.ramadan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

public class NotificationSettingActivity extends AppCompatActivity {

    Switch aSwitch_fojor, aSwitch_johor, aSwitch_asor, aSwitch_magrib, aSwitch_isha;
    SharedPreferences prefs;
    /**
     * Kept so onPostExecute can check whether the screen is already finishing.
     */
    Activity activity = this;
    private ProgressDialog mProgressDialog;
    /**
     * Application context handed to every AlarmNotificationClass created in the background task.
     */
    Context context;
    /**
     * Snapshot of each switch as loaded from preferences; these defaults are replaced in onCreate,
     * and the background task treats any switch that differs from its snapshot as changed.
     */
    public boolean  onfojor = true, onjohor = true ,
                    onasor = true, onmagrib = true, onisha = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_notification);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        this.context = getApplicationContext();
        AllFindViewById();
        setswitchstate();

        // Must run after setswitchstate so that the snapshot holds the saved state rather than the
        // layout's initial switch state; otherwise the change checks in BackgroundTask would
        // compare against the wrong baseline.
        onfojor = aSwitch_fojor.isChecked();
        onjohor = aSwitch_johor.isChecked();
        onasor = aSwitch_asor.isChecked();
        onmagrib = aSwitch_magrib.isChecked();
        onisha = aSwitch_isha.isChecked();

    }

    /**
     * Each key defaults to true, so on a first run with nothing saved every switch starts checked;
     * the key names must match those written in doInBackground.
     */
    public void setswitchstate(){

        if(prefs.getBoolean("fojor",true)){
            aSwitch_fojor.setChecked(true);
        } else {
            aSwitch_fojor.setChecked(false);
        }

        if(prefs.getBoolean("johor",true)){
            aSwitch_johor.setChecked(true);
        } else {
            aSwitch_johor.setChecked(false);
        }

        if(prefs.getBoolean("asor",true)){
            aSwitch_asor.setChecked(true);
        } else {
            aSwitch_asor.setChecked(false);
        }

        if(prefs.getBoolean("magrib",true)){
            aSwitch_magrib.setChecked(true);
        } else {
            aSwitch_magrib.setChecked(false);
        }

        if(prefs.getBoolean("isha",true)){
            aSwitch_isha.setChecked(true);
        } else {
            aSwitch_isha.setChecked(false);
        }


    }

    public void AllFindViewById() {

        aSwitch_fojor = (Switch) findViewById(R.id.switch_notification_fojor);
        aSwitch_johor = (Switch) findViewById(R.id.switch_notification_johor);
        aSwitch_asor = (Switch) findViewById(R.id.switch_notification_asor);
        aSwitch_magrib = (Switch) findViewById(R.id.switch_notification_magrib);
        aSwitch_isha = (Switch) findViewById(R.id.switch_notification_isha);

    }

    /**
     * Starts the save on a background thread; the task takes no parameters and reads the switch
     * and snapshot fields directly.
     */
    public void Go_Notification_Settings_ok(View view) {

        new BackgroundTask().execute();

    }


    /**
     * Each matched id starts its screen and returns true; the market search opens only when an
     * active network exists, otherwise a toast is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), NotificationSettingActivity.class));
            return true;
        }


        if (id == R.id.action_alarm_settings) {
            startActivity(new Intent(getApplicationContext(), AlarmSettingActivity.class));
            return true;
        }


        if (id == R.id.action_more_apps) {

            /*Internet Check*/

            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(this, "ইন্টারনেট কানেক্টিভিটি অন করে নিন", Toast.LENGTH_SHORT).show();
                return true;
            }

        }

        if (id == R.id.action_about_us) {
            startActivity(new Intent(getApplicationContext(), About_Activity.class));
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without inflating a menu resource, so this screen adds no items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public class BackgroundTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("নামাজের জন্য নটিফিকেশন সেট হচ্ছে...");
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Zero means no scheduling for that prayer; 3 to 7 are the fixed per-prayer ids, the
            // same numbers passed to AllStopAlarm further down.
            int alarm_id_fojor = 0, alarm_id_johor = 0, alarm_id_asor = 0, alarm_id_magrib = 0, alarm_id_isha = 0;

            // !onfojor == checked holds exactly when the switch differs from its snapshot, and the
            // inner check keeps only the off-to-on case. For example, a snapshot of false with the
            // switch now on gives alarm_id_fojor = 3, while an unchanged switch leaves 0.
            if(!onfojor == aSwitch_fojor.isChecked()){
                if(aSwitch_fojor.isChecked()){
                    alarm_id_fojor = 3;
                }
            }

            if(!onjohor == aSwitch_johor.isChecked()){
                if(aSwitch_johor.isChecked()){
                    alarm_id_johor = 4;
                }
            }

            if(!onasor == aSwitch_asor.isChecked()){
                if(aSwitch_asor.isChecked()){
                    alarm_id_asor = 5;
                }
            }

            if(!onmagrib == aSwitch_magrib.isChecked()){
                if(aSwitch_magrib.isChecked()){
                    alarm_id_magrib = 6;
                }
            }

            if(!onisha == aSwitch_isha.isChecked()){
                if(aSwitch_isha.isChecked()){
                    alarm_id_isha = 7;
                }
            }

            /*Edit Shared Preferences*/
            SharedPreferences.Editor editor = prefs.edit();
            // All five states are written whether or not they changed; commit() blocks until
            // written, which here happens on the worker thread.
            editor.putBoolean("fojor",aSwitch_fojor.isChecked());
            editor.putBoolean("johor",aSwitch_johor.isChecked());
            editor.putBoolean("asor",aSwitch_asor.isChecked());
            editor.putBoolean("magrib",aSwitch_magrib.isChecked());
            editor.putBoolean("isha", aSwitch_isha.isChecked());
            editor.commit();


            // Second pass handles the on-to-off case: a prayer whose switch was on in the snapshot
            // and is now off has its fixed id passed to AllStopAlarm.
            if(!onfojor == aSwitch_fojor.isChecked()){
                if(!aSwitch_fojor.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(3);  // ফজর এলার্ম
                }
            }

            if(!onjohor == aSwitch_johor.isChecked()){
                if(!aSwitch_johor.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(4);  // যহর এলার্ম
                }
            }

            if(!onasor == aSwitch_asor.isChecked()){
                if(!aSwitch_asor.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(5);  // আসর এলার্ম
                }
            }

            if(!onmagrib == aSwitch_magrib.isChecked()){
                if(!aSwitch_magrib.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(6);  // মেগরিব এলার্ম
                }
            }

            if(!onisha == aSwitch_isha.isChecked()){
                if(!aSwitch_isha.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(7);  // ইশা এলার্ম
                }
            }

            // Scheduling runs only when at least one prayer was newly enabled; disabled or
            // unchanged prayers arrive as 0. For example, turning on only isha calls
            // All_setAlarm_namaj(0, 0, 0, 0, 7), followed by setPrefs_custom.
            if(alarm_id_fojor != 0 ||
                    alarm_id_johor != 0 ||
                    alarm_id_asor != 0 ||
                    alarm_id_magrib != 0 ||
                    alarm_id_isha!= 0) {

                new AlarmNotificationClass(context).All_setAlarm_namaj(alarm_id_fojor,
                        alarm_id_johor,
                        alarm_id_asor,
                        alarm_id_magrib,
                        alarm_id_isha);

                new AlarmNotificationClass(context).setPrefs_custom();

            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When the activity is already closing, the dialog is neither dismissed nor is finish
            // called again; otherwise the spinner goes away and the settings screen closes.
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                finish();
            }
        }
    }
}
