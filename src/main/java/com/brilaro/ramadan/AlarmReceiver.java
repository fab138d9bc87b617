/*
 * Fires at each broadcast and decides whether the current minute matches a stored seheri, iftar or
 * prayer time, or the user's pre-seheri alarm. It walks every row of the "calender" table, stores
 * the row's date in yy/mm/dd, then calls checktime for columns 3 to 9 (types 1 to 7) and
 * checktime_alarm for column 3 (type 10). Both compare against the clock through the getTodays*
 * helpers. The first match fixes type and time and stops the scan. onReceive then builds message,
 * opens AlarmActivity for types 1, 2 and 10, and calls setnotification for types 2 to 7 when the
 * matching preference is on.
 */
package com.brilaro.ramadan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private NotificationManager mManager;
    Context context;
    SharedPreferences prefs;
    /**
     * Stays 0 when no column matches, so none of the message, activity or notification branches
     * below act.
     */
    int type=0;
    /**
     * yy, mm and dd must be set for the current row before any checktime call, because those
     * methods compare them with today's date. h and m are overwritten by every check, so they only
     * hold the last computed time.
     */
    int yy,mm,dd,h,m;
    String time;
    int i=0;
    String message="";

    @Override
    public void onReceive(Context context, Intent intent) {
        // prefs and context are kept in fields because checktime, checktime_alarm and
        // setnotification read them rather than taking parameters.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context=context;
        Cursor cursor = new Utility(context).select_data("calender", null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String date=cursor.getString(1).toString();
                // Column 1 is split on "-" into three numeric parts, taken in the order year,
                // month, day.
                String [] yy_mm_dd=date.split("-");
                yy=Integer.parseInt(yy_mm_dd[0]);
                mm=Integer.parseInt(yy_mm_dd[1]);
                dd=Integer.parseInt(yy_mm_dd[2]);

                // Columns 3 to 9 are tested in order as types 1 to 7, and break ends the whole
                // scan at the first hit. If two columns shift to the same minute, the lower type
                // wins. time keeps the raw column text, not the format_change result.
                if (checktime(new Utility(context).format_change(cursor.getString(3)).toString(),1)){
                    type=1;
                    time=cursor.getString(3).toString();
                    break;
                }
                if (checktime(new Utility(context).format_change(cursor.getString(4)).toString(),2)){
                    type=2;
                    time=cursor.getString(4).toString();
                    break;
                }
                if (checktime(new Utility(context).format_change(cursor.getString(5)).toString(),3)){
                    type=3;
                    time=cursor.getString(5).toString();
                    break;
                }
                if (checktime(new Utility(context).format_change(cursor.getString(6)).toString(),4)){
                    type=4;
                    time=cursor.getString(6).toString();
                    break;
                }
                if (checktime(new Utility(context).format_change(cursor.getString(7)).toString(),5)){
                    type=5;
                    time=cursor.getString(7).toString();
                    break;
                }
                if (checktime(new Utility(context).format_change(cursor.getString(8)).toString(),6)){
                    type=6;
                    time=cursor.getString(8).toString();
                    break;
                }
                if (checktime(new Utility(context).format_change(cursor.getString(9)).toString(),7)){
                    type=7;
                    time=cursor.getString(9).toString();
                    break;
                }


                // Type 10 is tried only after all seven plain checks fail for this row. It reuses
                // column 3, the seheri column, shifted by time_plus and then moved earlier by
                // hour_before and minute_before.
                if (checktime_alarm(new Utility(context).format_change(cursor.getString(3)).toString(),10)){
                    type=10;
                    // Recomputes the same shifted hour and minute that checktime_alarm just
                    // matched, so they can be written into time.
                    String []tim=new Utility(context).format_change(cursor.getString(3)).toString().split(":");
                    h=Integer.parseInt(tim[0]);
                    m=Integer.parseInt(tim[1]);
                    int temp=m+prefs.getInt("time_plus",-1);
                    if (temp>=60){
                        m=temp%60;
                        h=h+1;
                    }else if (temp<0){
                        m=temp+60;
                        h=h-1;
                    }else {
                        m=temp;
                    }

                    h=h-prefs.getInt("hour_before",-1);
                    m=m-prefs.getInt("minute_before",-1);
                    if (m>=60){
                        m=m%60;
                        h=h+1;
                    }else if (m<0){
                        m=m+60;
                        h=h-1;
                    }

                    // Minutes are not zero-padded: h=2 and m=5 give "2:5 AM". Both offsets are
                    // already applied here, which is why the type-10 launch below passes 0 as the
                    // extra offset.
                    time=h+":"+m+" AM";
                    break;
                }


            } while (cursor.moveToNext());
        }




        // A missing key yields -1, which moves every displayed time one minute earlier, the same
        // default checktime uses.
        int time_plus=prefs.getInt("time_plus",-1);

        // Type 1 gets a fixed label with no time. Types 2 and 6 share the same label, and each of
        // types 2 to 7 appends the raw column time adjusted by time_plus.
        if (type==1){
            message="seheri";
        }else if (type==2){
            message="মাগরীবের নামাজের শুরুঃ "+new Utility(context).eng_to_bangla_time_advance(time,time_plus);
        }else if (type==3){
            message="ফজরের নামাজের শুরুঃ "+new Utility(context).eng_to_bangla_time_advance(time,time_plus);
        }else if (type==4){
            message="যোহরের নামাজের শুরুঃ "+new Utility(context).eng_to_bangla_time_advance(time,time_plus);
        }else if (type==5){
            message="আছরের নামাজের শুরুঃ "+new Utility(context).eng_to_bangla_time_advance(time,time_plus);
        }else if (type==6){
            message="মাগরীবের নামাজের শুরুঃ "+new Utility(context).eng_to_bangla_time_advance(time,time_plus);
        }else if (type==7){
            message="এশার নামাজের শুরুঃ "+new Utility(context).eng_to_bangla_time_advance(time,time_plus);
        }


        // Types 1 and 10 always open the full-screen AlarmActivity. Type 2 opens it only while the
        // "ifter" preference is on, which defaults to true. NEW_TASK is required because a
        // receiver context has no activity task.
        if (type==2 && prefs.getBoolean("ifter",true)){
            Intent in = new Intent();
            in.setClassName(context, "com.brilaro.ramadan.AlarmActivity");
            in.putExtra("type",type);
            in.putExtra("time",new Utility(context).eng_to_bangla_time_advance(time,time_plus));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }else if (type==1){
            Intent in = new Intent();
            in.setClassName(context, "com.brilaro.ramadan.AlarmActivity");
            in.putExtra("type",type);
            in.putExtra("time",new Utility(context).eng_to_bangla_time_advance(time,time_plus));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }else if (type==10){
            Intent in = new Intent();
            in.setClassName(context, "com.brilaro.ramadan.AlarmActivity");
            in.putExtra("type",type);
            in.putExtra("time",new Utility(context).eng_to_bangla_time_advance(time,0));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }


        // Types 3 to 7 each post a notification only when their own preference is on. Type 2 is
        // gated by "magrib", not "ifter", so an iftar match can both open AlarmActivity and post a
        // notification. Types 1 and 10 never notify here.
        if (type==3 || type==4 || type==5 || type==6 || type==7 || (type==2 && prefs.getBoolean("magrib",true))){
            if (type==3 && prefs.getBoolean("fojor",true)){
                setnotification();
            }
            if (type==4 && prefs.getBoolean("johor",true)){
                setnotification();
            }
            if (type==5 && prefs.getBoolean("asor",true)){
                setnotification();
            }
            if (type==6 && prefs.getBoolean("magrib",true)){
                setnotification();
            }
            if (type==7 && prefs.getBoolean("isha",true)){
                setnotification();
            }
            if (type==2 && prefs.getBoolean("magrib",true)){
                setnotification();
            }
        }


    }
    /**
     * Posts message, so onReceive must set it first. The fixed notification id 0 makes each new
     * notice replace the previous one, and tapping it opens MainActivity.
     */
    public void setnotification(){

        Intent resultIntent = new Intent(context, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_ramadan)
                .setContentTitle("মাহে রমজান")
                .setContentText(message+"")
                .setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());

    }



    /**
     * Parses "H:M" from the formatted time, adds time_plus minutes with at most one hour carry,
     * and matches only when date, hour and minute all equal the current clock. id is not used in
     * the comparison.
     */
    public boolean checktime(String time,int id){
        i=i+1;
        String []a=time.split(":");
        h=Integer.parseInt(a[0]);
        m=Integer.parseInt(a[1]);
        int temp=m+prefs.getInt("time_plus",-1);
        // Example: 4:55 with time_plus 7 gives temp 62, so m=2 and h=5. 4:01 with time_plus -3
        // gives temp -2, so m=58 and h=3.
        if (temp>=60){
            m=temp%60;
            h=h+1;
        }else if (temp<0){
            m=temp+60;
            h=h-1;
        }else {
            m=temp;
        }

        if (yy==getTodaysYear() && mm==getTodaysMonth() && dd==getTodaysDay() && h==getTodaysHour() && m==getTodaysMinute()){
            return true;
        }
        return false;
    }
    /**
     * Same time_plus shift as checktime, then subtracts the pre-seheri offset from hour_before and
     * minute_before before comparing with the current minute.
     */
    public boolean checktime_alarm(String time,int id){
        i=i+1;
        String []a=time.split(":");
        h=Integer.parseInt(a[0]);
        m=Integer.parseInt(a[1]);
        int temp=m+prefs.getInt("time_plus",-1);
        if (temp>=60){
            m=temp%60;
            h=h+1;
        }else if (temp<0){
            m=temp+60;
            h=h-1;
        }else {
            m=temp;
        }

        // Example: 4:10 with time_plus 0, hour_before 1 and minute_before 30 gives h=3, then
        // m=-20, which wraps to m=40 and h=2, so the match is at 2:40.
        h=h-prefs.getInt("hour_before",-1);
        m=m-prefs.getInt("minute_before",-1);
        if (m>=60){
            m=m%60;
            h=h+1;
        }else if (m<0){
            m=m+60;
            h=h-1;
        }

        if (yy==getTodaysYear() && mm==getTodaysMonth() && dd==getTodaysDay() && h==getTodaysHour() && m==getTodaysMinute()){
            return true;
        }
        return false;
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to compare with the month parsed from the row.
     */
    public int getTodaysMonth(){
        Calendar ca=Calendar.getInstance();
        return ca.get(Calendar.MONTH)+1;
    }
    public int getTodaysDay(){
        Calendar ca=Calendar.getInstance();
        return ca.get(Calendar.DATE);
    }
    public int getTodaysYear(){
        Calendar ca=Calendar.getInstance();
        return ca.get(Calendar.YEAR);
    }
    /**
     * HOUR_OF_DAY runs 0 to 23, so a match needs the hour from format_change on that same scale.
     */
    public int getTodaysHour(){
        Calendar ca=Calendar.getInstance();
        return ca.get(Calendar.HOUR_OF_DAY);
    }
    public int getTodaysMinute(){
        Calendar ca=Calendar.getInstance();
        return ca.get(Calendar.MINUTE);
    }
}
