/*
 * Schedules one-shot wake-up alarms for the day's prayer times and for seheri and iftar, reading
 * each day's times from the "calender" table. Each chosen time gets a minute offset from
 * preferences. Only times later than now in the current year are scheduled. Each scheduled alarm
 * is recorded in "table_alarm" under its category id, which lets AllStopAlarm find the request
 * codes again and cancel them. Request codes start from the "unique_id" preference, and
 * setPrefs_custom moves that base forward between batches.
 */
package com.brilaro.ramadan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmNotificationClass {
    /**
     * The date and time of the entry being processed are written to these fields and then passed
     * to setAlarmsingle, so each loop pass overwrites them.
     */
    Context context;
    SharedPreferences prefs;
    AlarmManager mgrAlarm;

    int year,month,day,hour,minute;
    /**
     * Every alarm shares this one AlarmReceiver intent, so the PendingIntent request code is the
     * only thing that tells two alarms apart.
     */
    Intent intent;
    /**
     * Holds each PendingIntent this object has scheduled, in the order they were set.
     */
    ArrayList<PendingIntent>  intentArray;
    int unique_number;

    public AlarmNotificationClass(Context context){
        this.context=context;
        prefs= PreferenceManager.getDefaultSharedPreferences(context);
        intent = new Intent(context, AlarmReceiver.class);
        mgrAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intentArray=new ArrayList<PendingIntent>();
    }

    /**
     * Each argument selects one prayer only when it equals its own code (3 to 7). That same code
     * is stored as the alarm's category id, and AllStopAlarm cancels by it.
     */
    public void All_setAlarm_namaj(int fojor, int johor, int asor, int maghreb, int esha){

        ArrayList<String> time=new ArrayList<>();
        ArrayList<String> date=new ArrayList<>();
        ArrayList<Integer> id_list=new ArrayList<>();

        // collect the selected prayer times for every calendar day

        Cursor cursor= new Utility(context).select_data("calender",null,null,null,null,null,null);
        if(cursor!=null && cursor.moveToFirst()){
            do {



                // Rows are skipped unless at least one prayer is selected. Each selected prayer
                // adds one parallel entry per day to date, time and id_list, so index i always
                // refers to the same alarm in all three lists.
                if(fojor==3 || johor==4 || asor==5 || maghreb==6 || esha==7){

                        if(fojor==3){
                            date.add(cursor.getString(1));
                            time.add(new Utility(context).format_change(cursor.getString(5)));
                            id_list.add(3);
                        }
                        if(johor==4){
                            date.add(cursor.getString(1));
                            time.add(new Utility(context).format_change(cursor.getString(6)));
                            id_list.add(4);
                        }
                        if(asor==5){
                            date.add(cursor.getString(1));
                            time.add(new Utility(context).format_change(cursor.getString(7)));
                            id_list.add(5);
                        }
                        if(maghreb==6){
                            date.add(cursor.getString(1));
                            time.add(new Utility(context).format_change(cursor.getString(8)));
                            id_list.add(6);
                        }
                        if(esha==7){
                            date.add(cursor.getString(1));
                            time.add(new Utility(context).format_change(cursor.getString(9)));
                            id_list.add(7);
                        }

                }
            }
            while (cursor.moveToNext());
        }
        for(int i=0;i<date.size();i++){
            // The date column is split on "-" with year first. The formatted time is split on ":"
            // with hour first, so both strings must follow those layouts or parseInt throws.
            String[] date_array=date.get(i).split("-");
            year=Integer.parseInt(date_array[0]);
            month=Integer.parseInt(date_array[1]);
            day=Integer.parseInt(date_array[2]);

            String[] time_array=time.get(i).split(":");
            hour=Integer.parseInt(time_array[0]);
            minute=Integer.parseInt(time_array[1]);


            // integrate time plus or minus from setting
            int total_minute=minute+prefs.getInt("time_plus",-1);
            if(total_minute>=60){

                minute=total_minute%60;
                hour=hour+1;
            }
            else if(total_minute<0){
                total_minute=total_minute+60;
                minute=total_minute;
                hour=hour-1;
            }
            else{
                minute=total_minute;
            }

            // Prayer request codes start 300 above the base, so they sit apart from the
            // seheri/iftar codes, which start at the base itself.
            int unique_number = (i+300) + prefs.getInt("unique_id", -1);

        // An alarm is scheduled only in the current year, and only for a later month, a later day
        // this month, a later hour today, or a later minute this hour. For example, at 14:20 on
        // the same day, 14:25 is set but 14:20 and 13:59 are not.
        if(year==getTodaysYear() && month>getTodaysMonth()){
            setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
        }
        else if(year==getTodaysYear() && month==getTodaysMonth())
        {
            if(day>getTodaysDay())
            {
                setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
            }
            else if(day==getTodaysDay() && hour>getTodaysHour())
            {
                setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
            }
            else if(day==getTodaysDay() && hour==getTodaysHour())
            {
                if(minute>getTodaysMinute())
                {
                    setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
                }
            }
        }
      }


    }
    /**
     * seheri selects when it equals 1, iftar when it equals 2, and sherialarm when it equals 10.
     * The seheri-alarm entry reuses the seheri column and is moved earlier below.
     */
    public void All_setAlarm_seheri_iftar(int seheri, int iftar ,int sherialarm){


        ArrayList<String> time=new ArrayList<>();
        ArrayList<String> date=new ArrayList<>();
        ArrayList<Integer> id_list=new ArrayList<>();

        // collect the selected seheri / iftar times for every calendar day

        Cursor cursor= new Utility(context).select_data("calender",null,null,null,null,null,null);
        if(cursor!=null && cursor.moveToFirst()){
            do {

                if(seheri!=0 || iftar!=0 || sherialarm!=0){
                    if(seheri==1){
                        time.add(new Utility(context).format_change(cursor.getString(3)));
                        date.add(cursor.getString(1));
                        id_list.add(1);
                    }
                    if(iftar==2){
                        time.add(new Utility(context).format_change(cursor.getString(4)));
                        date.add(cursor.getString(1));
                        id_list.add(2);
                    }
                    if(sherialarm==10){
                        time.add(new Utility(context).format_change(cursor.getString(3)));
                        date.add(cursor.getString(1));
                        id_list.add(10);
                    }
                }
            }
            while (cursor.moveToNext());
        }

        // The date/time parsing and the offset carry work the same way as in the prayer method.
        for(int i=0;i<date.size();i++){
            String[] date_array=date.get(i).split("-");
            year=Integer.parseInt(date_array[0]);
            month=Integer.parseInt(date_array[1]);
            day=Integer.parseInt(date_array[2]);
            String[] time_array=time.get(i).split(":");
            hour=Integer.parseInt(time_array[0]);
            minute=Integer.parseInt(time_array[1]);

            // integrate Time plus / minus from setting
            int total_minute=minute+prefs.getInt("time_plus",-1);
            if(total_minute>=60){

                minute=total_minute%60;
                hour=hour+1;
            }
            else if(total_minute<0){
                total_minute=total_minute+60;
                minute=total_minute;
                hour=hour-1;
            }
            else{
                minute=total_minute;
            }

            // For category 10 the configured lead time is subtracted after the offset. For
            // example, seheri at 04:10 with no offset and 30 minutes before gives minute -20,
            // which becomes minute 40 and hour 3, so the alarm fires at 03:40.
            if(id_list.get(i)==10){

                // integrate time before seheri

                hour=hour-prefs.getInt("hour_before",-1);
                minute=minute-prefs.getInt("minute_before",-1);
                if(minute>=60){

                    minute=minute%60;
                    hour=hour+1;
                }
                else if(minute<0){
                    minute=minute+60;
                    hour=hour-1;
                }
            }


            // These request codes are the entry index plus the base from preferences.
            int unique_number = i + prefs.getInt("unique_id", -1);

            if(year==getTodaysYear() && month>getTodaysMonth()){
                setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
            }
            else if(year==getTodaysYear() && month==getTodaysMonth())
            {
                if(day>getTodaysDay())
                {
                    setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
                }
                else if(day==getTodaysDay() && hour>getTodaysHour())
                {
                    setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
                }
                else if(day==getTodaysDay() && hour==getTodaysHour())
                {
                    if(minute>getTodaysMinute())
                    {
                        setAlarmsingle(unique_number, year, month, day, hour, minute, id_list.get(i));
                    }
                }
            }
        }

    }

    /**
     * alarm_id becomes the PendingIntent request code, and id is the category stored for later
     * cancelling. Month arrives 1-based, as parsed from the date string.
     */
    public void setAlarmsingle(int alarm_id, int year, int month, int day, int hour, int minute, int id) {

        // With flags 0, a request code that is already in use returns the existing PendingIntent,
        // and the new set call replaces that alarm's trigger time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // clear() resets seconds and milliseconds to zero, so the alarm fires exactly on the
        // minute. Calendar months are zero-based, hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);

        // RTC_WAKEUP wakes the device at that wall-clock time.
        mgrAlarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        intentArray.add(pendingIntent);

        // record the scheduled alarm in the database
        ContentValues alarm_values = new ContentValues();
        alarm_values.put("id", id);
        alarm_values.put("alarm_id", alarm_id);
        alarm_values.put("time", "Month: " + month + " Day: " + day + " Hour: " + hour + " Minute: " + minute);
        new Utility(context).insert_data("table_alarm", alarm_values);

    }
    /**
     * Moves the request-code base forward by 600, so the next batch's codes start past this
     * batch's range.
     */
    public void setPrefs_custom(){
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("unique_id", prefs.getInt("unique_id", -1) + 600);
        editor.commit();

    }

    /**
     * Cancels every recorded alarm whose category equals id, then deletes its row. An id of 0 does
     * nothing.
     */
    public void AllStopAlarm(int id){
        ArrayList<Integer> selected_id=new ArrayList<>();
        if(id!=0){

            Cursor cursor= new Utility(context).select_data("table_alarm", null, "id="+id, null, null, null, null);
            if(cursor!=null && cursor.moveToFirst()){
                do {
                    // Column 1 is read as the stored alarm_id, the request code used when
                    // scheduling.
                    selected_id.add(cursor.getInt(1));
                }
                while (cursor.moveToNext());
            }

            if(selected_id.size()!=0){
                for(int i=0;i<selected_id.size();i++){


                    Intent my_intent = new Intent(context, AlarmReceiver.class);
                    // A fresh intent for the same receiver with the same request code matches the
                    // scheduled PendingIntent, which lets cancel remove that alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, selected_id.get(i), my_intent, 0);
                    // Cancel alarms
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    new Utility(context).delete_data("table_alarm", "alarm_id="+selected_id.get(i));
                }
            }
        }


    }


    /**
     * Adds 1 so the month is 1-based, which matches the month parsed from the date column.
     */
    public int getTodaysMonth(){
        Calendar cal = Calendar.getInstance();
        return cal.get( Calendar.MONTH ) + 1; //get month
    }

    /**
     * Each getter reads the clock through a new Calendar, so the scheduling comparisons take the
     * current time afresh on each call.
     */
    public int getTodaysDay(){
        Calendar cal = Calendar.getInstance();

        return cal.get( Calendar.DAY_OF_MONTH ); //get day
    }

    public int getTodaysYear(){
        Calendar cal = Calendar.getInstance();

        return cal.get( Calendar.YEAR ); //get year
    }

    public int getTodaysHour(){
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY); //get hour of day
    }
    public int getTodaysMinute(){
        Calendar cal = Calendar.getInstance();

        return cal.get( Calendar.MINUTE ); //get minute
    }


}
