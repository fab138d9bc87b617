/*
 * Lets the user switch seheri and iftar alarms on or off and set a pre-seheri alarm with an hour
 * and minute lead time. onCreate fills the switches and fields from SharedPreferences, then
 * records those starting values. On confirm, BackgroundTask compares the current controls with
 * that record, commits the new preferences, and stops or schedules only the alarm kinds whose
 * state changed through AlarmNotificationClass. Text watchers keep the hour field to 0–2 and the
 * minute field to 0–59 while typing.
 */
package com.brilaro.ramadan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

public class AlarmSettingActivity extends AppCompatActivity {

    /**
     * Kept so the inner BackgroundTask can check isFinishing on the outer activity in
     * onPostExecute.
     */
    Activity activity=this;


    Switch aSwitch_ifter;
    Switch aSwitch_sheheri;
    Switch aSwitch_seheri_before;

    EditText editText_hour;
    EditText editText_minute;
    /**
     * Offsets as stored when the screen opened. BackgroundTask compares the typed values with
     * these to decide whether the pre-seheri alarm must be rescheduled.
     */
    int before_hour=0;
    int before_minute=0;

    /**
     * Switch states as loaded at start. Only a difference from these triggers stop or set calls.
     */
    boolean onsheheri=true;
    boolean onifter=true;
    boolean onalarm=true;

    boolean timechanged=false;


    Context context;

    SharedPreferences prefs;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_alarm);

        AllFindViewById();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        context=getApplicationContext();
        // Must run before the snapshot below so it records the stored values. The watchers are
        // added afterward, so these initial setText calls do not trigger their toasts.
        setswitchstate();

        onsheheri=aSwitch_sheheri.isChecked();
        onifter=aSwitch_ifter.isChecked();
        onalarm=aSwitch_seheri_before.isChecked();
        before_hour=prefs.getInt("hour_before",-1);
        before_minute=prefs.getInt("minute_before",-1);

        checkeditText();

    }

    /**
     * Resetting a field to "0" inside afterTextChanged fires the watcher again, but "0" passes
     * both checks, so the reset does not repeat.
     */
    public void checkeditText(){
        editText_hour.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (editText_hour.getText().toString().matches("")){
                    Toast.makeText(getApplicationContext(),"দয়া করে ০,১,২ ইনপুট দিন",Toast.LENGTH_SHORT).show();
                }
                if (!editText_hour.getText().toString().matches("")){
                    // The length check runs before parseInt. "123" is reset for being too long,
                    // while "5" passes that test but is over 2, so it is also reset to "0".
                    if (editText_hour.getText().toString().length()>2){
                        Toast.makeText(getApplicationContext(),"দয়া করে সর্বচ্চ ২:৫৯ ইনপুট দিন",Toast.LENGTH_SHORT).show();
                        editText_hour.setText("0");
                    }
                    else if (Integer.parseInt(editText_hour.getText().toString())>2){
                        Toast.makeText(getApplicationContext(),"দয়া করে সর্বচ্চ ২:৫৯ ইনপুট দিন",Toast.LENGTH_SHORT).show();
                        editText_hour.setText("0");
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        editText_minute.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (editText_minute.getText().toString().matches("")){
                    Toast.makeText(getApplicationContext(),"দয়া করে ১ থেকে ৫৯ পর্যন্ত ইনপুট দিন",Toast.LENGTH_SHORT).show();
                }
                if (!editText_minute.getText().toString().matches("")){
                    // Same pattern as the hour field, with 59 as the ceiling. "75" is reset to "0"
                    // and "45" is kept.
                    if (editText_minute.getText().toString().length()>2){
                        Toast.makeText(getApplicationContext(),"দয়া করে সর্বচ্চ ২:৫৯ ইনপুট দিন",Toast.LENGTH_SHORT).show();
                        editText_minute.setText("0");
                    }
                    else if (Integer.parseInt(editText_minute.getText().toString())>59){
                        Toast.makeText(getApplicationContext(),"দয়া করে সর্বচ্চ ২:৫৯ ইনপুট দিন",Toast.LENGTH_SHORT).show();
                        editText_minute.setText("0");
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }


    /**
     * Switches default to on and offsets default to -1 when their keys were never written.
     */
    public void setswitchstate(){
        if (prefs.getBoolean("seheri",true)){
            aSwitch_sheheri.setChecked(true);
        }else {
            aSwitch_sheheri.setChecked(false);
        }
        if (prefs.getBoolean("ifter",true)){
            aSwitch_ifter.setChecked(true);
        }else {
            aSwitch_ifter.setChecked(false);
        }
        if (prefs.getBoolean("alarm",true)){
            aSwitch_seheri_before.setChecked(true);
        }else {
            aSwitch_seheri_before.setChecked(false);
        }

        if (prefs.getInt("hour_before",-1)==0){
            editText_hour.setText("0");
        }else {
            editText_hour.setText(""+prefs.getInt("hour_before",-1));
        }
        if (prefs.getInt("minute_before",-1)==0){
            editText_minute.setText("0");
        }else {
            editText_minute.setText(""+prefs.getInt("minute_before",-1));
        }
    }
    public void AllFindViewById(){
        aSwitch_ifter=(Switch)findViewById(R.id.switch_alarm_iftar);
        aSwitch_sheheri=(Switch)findViewById(R.id.switch_alarm_sehri);
        aSwitch_seheri_before=(Switch)findViewById(R.id.switch_alarm_seheri_khaua);
        editText_hour=(EditText)findViewById(R.id.time_hr);
        editText_minute=(EditText)findViewById(R.id.time_min);
    }

    /**
     * Confirm handler for a View click. All saving and scheduling happens in BackgroundTask.
     */
    public void Go_Alarm_Settings_ok(View v){
        new BackgroundTask().execute();
    }

    // Saves the alarm settings and stops or reschedules the affected alarms
    public class BackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("এলার্ম সেট হচ্ছে...");
            mProgressDialog.show();

        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected Void doInBackground(Void... params) {

            // An empty field counts as 0, so parseInt below always receives some text.
            String hour_bef="0";
            String minute_bef="0";
            if (!editText_hour.getText().toString().matches("")){
                hour_bef=""+editText_hour.getText().toString();
            }
            if (!editText_minute.getText().toString().matches("")){
                minute_bef=""+editText_minute.getText().toString();
            }
            int seheri_on=0;
            int ifter_on=0;
            int alarm_on=0;
            int alarm_off=0;


            // Codes 1, 2 and 10 match the types AlarmReceiver handles for seheri, iftar and the
            // pre-seheri alarm. They are set only on an off-to-on change, so an unchanged switch
            // leaves its existing alarms alone.
            if (onsheheri!=aSwitch_sheheri.isChecked()){
                if (aSwitch_sheheri.isChecked()){
                    seheri_on=1;
                }
            }
            if (onifter!=aSwitch_ifter.isChecked()){
                if (aSwitch_ifter.isChecked()){
                    ifter_on=2;
                }
            }


            // Off-to-on sets alarm_on and on-to-off sets alarm_off. An unchanged state sets
            // neither, unless the offset check below applies.
            if (!onalarm){
                if (aSwitch_seheri_before.isChecked()){
                    alarm_on=10;
                }
            }
            if (onalarm){
                if (!aSwitch_seheri_before.isChecked()){
                    alarm_off=10;
                }
            }


            // A changed hour or minute while the pre-seheri switch is on forces a stop and a
            // re-set. Example: stored 0:30, typed 1:30, switch on: alarm_off=10 and alarm_on=10,
            // so AllStopAlarm(10) runs and then All_setAlarm_seheri_iftar(0,0,10).
            if ((before_hour!=Integer.parseInt(hour_bef)) && aSwitch_seheri_before.isChecked()
                    || ((before_minute!=Integer.parseInt(minute_bef)) && aSwitch_seheri_before.isChecked())){

                alarm_off=10;
                alarm_on=10;
            }

            // commit writes synchronously before any alarm call, so later reads of these keys,
            // such as AlarmReceiver's hour_before and minute_before, see the new values.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("alarm", aSwitch_seheri_before.isChecked());
            ed.putInt("hour_before", Integer.parseInt(hour_bef));
            ed.putInt("minute_before", Integer.parseInt(minute_bef));
            ed.putBoolean("seheri",aSwitch_sheheri.isChecked());
            ed.putBoolean("ifter",aSwitch_ifter.isChecked() );
            ed.commit();


            // Stops run before the set call, so a rescheduled pre-seheri alarm is not cancelled
            // after it is created.
            if (onsheheri!=aSwitch_sheheri.isChecked()){
                if (!aSwitch_sheheri.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(1);
                }
            }
            if (onifter!=aSwitch_ifter.isChecked()){
                if (!aSwitch_ifter.isChecked()){
                    new AlarmNotificationClass(context).AllStopAlarm(2);
                }
            }
            if (alarm_off==10){
                new AlarmNotificationClass(context).AllStopAlarm(10);
            }

            // The set call receives 0 for each kind that needs no new alarm. setPrefs_custom
            // follows only when something was scheduled.
            if (seheri_on!=0 || ifter_on!=0 || alarm_on!=0){
                new AlarmNotificationClass(context).All_setAlarm_seheri_iftar(seheri_on,ifter_on,alarm_on);
                new AlarmNotificationClass(context).setPrefs_custom();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed and the screen closed only if the activity is not already
            // finishing.
            if (!activity.isFinishing())
            {
                mProgressDialog.dismiss();
                finish();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The menu ids open the notification settings, this screen again, the store search or the
        // about screen.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), NotificationSettingActivity.class));
            return true;
        }
        if (id == R.id.action_alarm_settings) {
            startActivity(new Intent(getApplicationContext(), AlarmSettingActivity.class));
            return true;
        }
        if (id == R.id.action_more_apps) {
            // The store is opened only when an active network exists. Otherwise a toast asks the
            // user to turn on internet access.
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity.getActiveNetworkInfo() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Publisher"));
                startActivity(intent);
            }else {
                Toast.makeText(this,"ইন্টারনেট কানেক্টিভিটি অন করে নিন",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (id == R.id.action_about_us) {
            startActivity(new Intent(getApplicationContext(), About_Activity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
