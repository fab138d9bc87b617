/*
 * Shows the Ramadan day, the next prayer and the sehri or iftar time for the device's date, all
 * read from a local "calender" table. onCreate loads every row into per-column lists, and the row
 * whose date text equals today's also fills the str_* fields and daily_prayer_time. show_all_time
 * then renders the main screen from those fields. A popup shows one day's full schedule, lets the
 * user pick another date through a static date-picker fragment, and lets the user pick a region
 * whose stored offset rewrites the shown times and is saved to default shared preferences. Alarm
 * registration runs through AlarmNotificationClass in AsyncTasks, once when the "FIRST_TIME4" flag
 * is unset and again after the popup's OK button when the region changed.
 */
package com.brilaro.ramadan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    /**
     * Kept so the tasks' onPostExecute can check whether this activity is finishing before
     * dismissing its dialogs.
     */
    Activity activity=this;
    Calendar calendar;
    public PopupWindow popupWindow_schedule;
    public View view_layout;
    public String strDate;
    public String str_id;
    public String str_date;
    public String str_sehri;
    public String str_iftar;
    public String str_onetime;
    public LinearLayout back_dim_layout;
    TextView textView_romajan,textView_main_date,textView_prayer_name,textView_prayer_time,textView_main_region,textView_last_time_text,textView_last_seh_ift_time;
    /**
     * Becomes 1 when a calender row matches today's date and otherwise stays 0; at 0 the daily
     * views are hidden and go_to_details_time refuses to open the popup.
     */
    public int  flag;
    public static int spinner_check;
    /**
     * Static because DatePickerFragment is a static nested class and writes the picked date
     * straight into this popup view.
     */
    public static TextView textView_popup_date;

    //popupmenu variables
    public static TextView textView_popup_roja,textView_popup_sehri,textView_popup_iftar,textView_popup_fojor,textView_popup_johor,textView_popup_asor,textView_popup_magrib,textView_popup_esha;
    Button btn_popup_ok;
    /**
     * Unshifted times of the day shown in the popup, copied from calender columns 3 to 9.
     * onItemSelected applies a region offset to these raw values, so repeated region changes never
     * stack offsets. onDateSet resets them to null before loading the picked date's row, so the
     * previous date's values are not carried over.
     */
    public static String sehri_time=null,iftar_time=null,fojor_time=null,johor_time=null,asor_time=null,magrib_time=null,esha_time=null;
    public int day;
    static Spinner spinner_state;
    /**
     * Holds today's five prayer times, columns 5 to 9 of the matching row, in column order;
     * show_all_time indexes it 0 to 4.
     */
    ArrayList<String> daily_prayer_time=new ArrayList<String>();
    /**
     * Column 5 of every calender row, in cursor order. show_all_time reads index str_id for the
     * next day's first prayer. That works when a row's id equals its position plus one: for
     * today's id 3, index 3 is the fourth row.
     */
    ArrayList<String> all_forjor_daily=new ArrayList<String>();
    /**
     * Static list of region names from regional_table column 1, in cursor order. onItemSelected
     * treats spinner index i as regional_table id i+1.
     */
    static ArrayList<String> str_arr_region=new ArrayList<String>();
    ArrayList<String> horizental_list_data;
    ArrayList<String> horizental_list_image;
    public ProgressDialog mProgressDialog;
    public SharedPreferences prefs;
    /**
     * Application context stored statically so the static DatePickerFragment and the background
     * tasks can build Utility and AlarmNotificationClass without holding this activity.
     */
    static Context context;
    int seheri,ifter,fojor,johor,asor,magrib,isha;
    /**
     * An AsyncTask instance can execute only once, so this field serves only the first-launch run.
     * onClick creates a fresh BackgroundTask_forpopup each time instead of reusing task_forpopup.
     */
    BackgroundTask task=new BackgroundTask();
    BackgroundTask_forpopup task_forpopup=new BackgroundTask_forpopup();
    /**
     * onItemSelected sets this to 1 after it saves a region different from the stored one; the OK
     * button reads it to decide whether the alarms must be rebuilt.
     */
    int flag_regionchanged=0;
    /**
     * Index 0 to 4 of the next prayer still ahead today. The initial 7 remains when show_all_time
     * finds none ahead, and its switch then shows the next day's first prayer.
     */
    public int  nearest_prayerTime=7;
    Utility myUtility= new Utility(this);

    /**
     * These five lists hold columns 0 to 4 of every calender row in cursor order. show_all_time
     * reads sehri at index str_id for the next day's sehri.
     */
    public ArrayList<String> id=new ArrayList<String>() ;
    public ArrayList<String> date=new ArrayList<String>() ;
    public ArrayList<String> day_databse=new ArrayList<String>() ;
    public ArrayList<String> sehri=new ArrayList<String>() ;
    public ArrayList<String> iftar=new ArrayList<String>() ;

    /**
     * Alarm ids passed to AlarmNotificationClass. BackgroundTask_forpopup rewrites each one to its
     * id or to 0, depending on its preference switch. BackgroundTask uses whatever values are
     * current, which on first launch are these initial ones.
     */
    int clicked_backpressed=0,seheri_alarm=1,ifter_alarm=2,fojor_alarm=3,johor_alarm=4,asor_alarm=5,magrib_alarm=6,isha_alarm=7,alarm=0;

    /**
     * True for 2000 ms after the first back press; a second press inside that window really exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.context = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mProgressDialog = new ProgressDialog(MainActivity.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The key is missing on first launch and reads as false. The block then writes every
        // default once, including all prayer switches on, the alarm switch off, offset 0 and the
        // default region, and starts BackgroundTask to register alarms.
        boolean firstTime = prefs.getBoolean("FIRST_TIME4", false);
        if (firstTime==false)
        {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("FIRST_TIME4", true);

            edit.putBoolean("seheri", true);
            edit.putBoolean("ifter", true);
            edit.putBoolean("fojor", true);
            edit.putBoolean("johor", true);
            edit.putBoolean("asor", true);
            edit.putBoolean("magrib", true);
            edit.putBoolean("isha", true);
            edit.putBoolean("alarm", false);
            edit.putInt("hour_before", 0);
            edit.putInt("minute_before", 0);
            edit.putString("region","ঢাকা");
            edit.putInt("time_plus", 0);
            edit.putInt("unique_id", 0);

            // commit writes synchronously, so the background task started on the next line already
            // sees these values.
            edit.commit();
            task.execute();
        }
        AppRater app_rater = new AppRater();
        app_rater.app_launched(this);

        textView_romajan=(TextView)findViewById(R.id.textView_activity_main_date_romjan);
        textView_main_date=(TextView)findViewById(R.id.textView_activity_main_date);
        textView_last_time_text=(TextView)findViewById(R.id.ses_somoy);
        textView_last_seh_ift_time=(TextView)findViewById(R.id.textView_activity_sheheri_ifter_time);
        textView_prayer_name=(TextView)findViewById(R.id.name_of_prayer);
        textView_prayer_time=(TextView)findViewById(R.id.textView_activity_namaj_time);
        textView_main_region=(TextView)findViewById(R.id.textView_activity_main_location);
        // The current instant is captured once. show_all_time compares against this value, so its
        // choice of next prayer stays fixed until the activity is recreated.
        calendar = Calendar.getInstance();
        // The key format must match the calender date column text exactly, because the matching
        // below is plain string equality.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        strDate = sdf.format(calendar.getTime());
        String strDateShow= myUtility.stringToDate(strDate,"yyyy-MM-dd");
        textView_main_date.setText(myUtility.englishTobanglaDate(strDateShow));
        textView_main_region.setText(prefs.getString("region",""));

        Cursor cursor;
        // Reads the whole calender table. Every row feeds the column lists, and only a row whose
        // column 1 equals today's date sets flag and fills the fields show_all_time relies on.
        cursor=new Utility(this.getApplication()).select_data("calender",null,null,null,null,null,null);
        if (cursor!=null &&cursor.moveToFirst()) {
            do {
                id.add(cursor.getString(0));
                date.add(cursor.getString(1));
                day_databse.add(cursor.getString(2));
                sehri.add(cursor.getString(3));
                iftar.add(cursor.getString(4));
                all_forjor_daily.add(cursor.getString(5));
                if (strDate.toString().equals(cursor.getString(1))) {
                    flag=1;
                    str_id= cursor.getString(0);
                    str_date=cursor.getString(1);
                    str_sehri=cursor.getString(3);
                    str_iftar=cursor.getString(4);
                    daily_prayer_time.add(cursor.getString(5));
                    daily_prayer_time.add(cursor.getString(6));
                    daily_prayer_time.add(cursor.getString(7));
                    daily_prayer_time.add(cursor.getString(8));
                    daily_prayer_time.add(cursor.getString(9));
                }
            } while (cursor.moveToNext());
        }
        // No row for today, so the Ramadan day and next-prayer views are hidden and show_all_time
        // is never called.
        if(flag==0) {
            textView_romajan.setVisibility(View.GONE);
            textView_prayer_name.setVisibility(View.GONE);
            textView_prayer_time.setVisibility(View.GONE);

            int getYear= calendar.get(Calendar.YEAR);
            int getMonth=calendar.get(Calendar.MONTH);
            int getDay=calendar.get(Calendar.DAY_OF_MONTH);
            int getHour=calendar.get(Calendar.HOUR_OF_DAY);

            // For one hard-coded day from hour 18 onward, a fixed next-morning sehri time is
            // shown. On every other day without a row, the sehri and iftar views are hidden too.
            if (getYear==2017 && getMonth==4 && getDay==27 && getHour>=18){
                textView_last_time_text.setText("আগামীকাল সেহেরিঃ");
                // -1 is only the fallback for a missing key; the first-launch block stores
                // time_plus as 0, and onItemSelected overwrites it with a region offset.
                textView_last_seh_ift_time.setText(myUtility.eng_to_bangla_time_advance("3:40 AM",prefs.getInt("time_plus", -1)));
            }
            else{
                textView_last_time_text.setVisibility(View.GONE);
                textView_last_seh_ift_time.setVisibility(View.GONE);
            }

        }
        else {
            show_all_time();
        }

        horizental_list_data = new ArrayList<String>();
        horizental_list_image = new ArrayList<String>();

        // Menu labels and image names come from table_menu columns 1 and 2; getView ignores the
        // image names and picks drawables by position instead.
        cursor=new Utility(this.getApplication()).select_data("table_menu",null,null,null,null,null,null);
        if (cursor!=null && cursor.moveToFirst()) {
            do {
                horizental_list_data.add(cursor.getString(1).toString());
                horizental_list_image.add(cursor.getString(2).toString());
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The zakat entry is appended after the table rows. If table_menu has seven rows it lands
        // at position 7, the position the click handler sends to ZakatActivity.
        horizental_list_data.add("যাকাত ক্যালকুলেটর");
        horizental_list_image.add("zakat_icon");
        HorizontalListView listview = (HorizontalListView)findViewById(R.id.listview);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent ;

                // Positions other than 2 and 7 open CustomListViewActivity with position+1 as a
                // one-based selected item and the label as the page title. Position 2 passes the
                // same extras to Load_Calender_Activity, and position 7 opens ZakatActivity with
                // no extras.
                if (position!=2 && position!=7){
                    intent = new Intent(getApplicationContext(), CustomListViewActivity.class);
                    intent.putExtra("selected_item",position+1);
                    intent.putExtra("title_page",horizental_list_data.get(position));
                    startActivity(intent);
                }
                else{
                    if (position==2){
                        intent = new Intent(getApplicationContext(), Load_Calender_Activity.class);
                        intent.putExtra("selected_item",position+1);
                        intent.putExtra("title_page",horizental_list_data.get(position));
                        startActivity(intent);
                    }
                    else if(position==7){
                        intent = new Intent(getApplicationContext(), ZakatActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Renders the main screen from str_id, str_date, str_sehri, str_iftar and daily_prayer_time,
     * so it needs today's row loaded (flag 1). The OK button calls it again so a new region's
     * offset shows on the main screen.
     */
    public void show_all_time(){

        textView_main_region.setText(prefs.getString("region",""));
        // Column 0 of today's row is shown as the Ramadan day number, converted to Bangla digits.
        textView_romajan.setText(myUtility.english_to_bangla_number(str_id)+" রমজান");
        // Each stored time is joined to str_date and parsed with a 12-hour pattern plus AM/PM
        // marker, so it becomes a full instant comparable with calendar.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        Date previousDate= null;

        // Stops at the first prayer still ahead. Example: at 14:00 with times 4:10 AM, 12:05 PM,
        // 3:30 PM, 6:20 PM and 7:45 PM, indexes 0 and 1 are past and index 2 is after 14:00.
        // nearest_prayerTime then becomes 2 and that prayer's label is shown.
        for(int x=0;x<5;x++){
            try {
                previousDate =dateFormat.parse(str_date+" "+daily_prayer_time.get(x).toString());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(calendar.getTime().before(previousDate)) {
                nearest_prayerTime=x;
                break;
            }
        }
        // Each case shows the label for that index and its time shifted by the stored time_plus
        // through eng_to_bangla_time_advance.
        switch (nearest_prayerTime){

            case 0:
                textView_prayer_name.setText("ফজর শুরু");
                textView_prayer_time.setText(""+myUtility.eng_to_bangla_time_advance(daily_prayer_time.get(0),prefs.getInt("time_plus", -1)));
                break;
            case 1:
                textView_prayer_name.setText("জোহর শুরু");
                textView_prayer_time.setText(""+myUtility.eng_to_bangla_time_advance(daily_prayer_time.get(1),prefs.getInt("time_plus", -1)));
                break;
            case 2:
                textView_prayer_name.setText("আসর শুরু");
                textView_prayer_time.setText(""+myUtility.eng_to_bangla_time_advance(daily_prayer_time.get(2),prefs.getInt("time_plus", -1)));
                break;
            case 3:
                textView_prayer_name.setText("মাগরিব শুরু");
                textView_prayer_time.setText(""+myUtility.eng_to_bangla_time_advance(daily_prayer_time.get(3),prefs.getInt("time_plus", -1)));
                break;
            case 4:
                textView_prayer_name.setText("এশা শুরু");
                textView_prayer_time.setText(""+myUtility.eng_to_bangla_time_advance(daily_prayer_time.get(4),prefs.getInt("time_plus", -1)));
                break;
            case 7:
                // All five prayers have passed: the next row's first prayer is at index str_id of
                // all_forjor_daily. On the table's last row the bound check fails and the views
                // keep their layout text.
                if (Integer.parseInt(str_id)<all_forjor_daily.size()) {
                    textView_prayer_name.setText("আগামীকাল ফজর:");
                    textView_prayer_time.setText(""+myUtility.eng_to_bangla_time_advance(all_forjor_daily.get(Integer.parseInt(str_id)),prefs.getInt("time_plus", -1)));
                }
                break;
        }

        // currentDate_ift starts as the last parsed prayer time and is replaced by the parsed
        // iftar time when parsing succeeds.
        Date currentDate_seh = null, currentDate_ift = previousDate;

        try {
            currentDate_seh =dateFormat.parse(str_date+" "+str_sehri);
            currentDate_ift =dateFormat.parse(str_date+" "+str_iftar);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Chooses one line in order: sehri end time while it is still ahead, then iftar time while
        // that is ahead, then the next row's sehri (index str_id) when such a row exists.
        if(calendar.getTime().before(currentDate_seh)) {
            textView_last_seh_ift_time.setText(myUtility.eng_to_bangla_time_advance(str_sehri,prefs.getInt("time_plus", -1)));
            textView_last_time_text.setText("সেহরির শেষ সময়");
        }

        else{
            if(calendar.getTime().before(currentDate_ift)) {
                textView_last_seh_ift_time.setText(myUtility.eng_to_bangla_time_advance(str_iftar,prefs.getInt("time_plus", -1)));
                textView_last_time_text.setText("ইফতার সময়");
            }
            else if(Integer.parseInt(str_id)<sehri.size()){
                textView_last_seh_ift_time.setText(myUtility.eng_to_bangla_time_advance(sehri.get(Integer.parseInt(str_id)),prefs.getInt("time_plus", -1)));
                textView_last_time_text.setText("আগামীকাল সেহরি");
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler. The popup is shown only when today has a row,
     * because loadViewsforPopUp queries by str_date.
     */
    public void go_to_details_time(View v){

        if(flag==1) {
            initiatePopupWindow();
        }

    }

    public void initiatePopupWindow() {
        try {
            // The dim layer behind the popup is made visible here and hidden again only by the OK
            // button in onClick.
            back_dim_layout = (LinearLayout) findViewById(R.id.bac_dim_layout);
            back_dim_layout.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            LayoutInflater inflater = (LayoutInflater) MainActivity.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            View inflatedView = inflater.inflate(R.layout.layout_detail_schedule,
                    (ViewGroup) findViewById(R.id.schedule_popupmenu));
            // Sized to the screen less 50 px in width and 100 px in height. The true argument
            // makes the popup focusable so its spinner and button receive input.
            popupWindow_schedule = new PopupWindow(inflatedView, screenWidth - 50,
                    screenHeight - 100, true);
            popupWindow_schedule.showAtLocation(inflatedView, Gravity.CENTER, 0, 50);

            // Kept in a field because loadViewsforPopUp looks up the popup's child views through
            // it.
            view_layout = inflatedView;
            loadViewsforPopUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadViewsforPopUp(){

        textView_popup_roja=(TextView)view_layout.findViewById(R.id.textView_detail_schedule_ramadan);
        textView_popup_date=(TextView)view_layout.findViewById(R.id.textView_schedule_date);
        textView_popup_sehri=(TextView)view_layout.findViewById(R.id.textView_schedule_sehritime);
        textView_popup_iftar=(TextView)view_layout.findViewById(R.id.textView_schedule_iftartime);
        textView_popup_fojor=(TextView)view_layout.findViewById(R.id.textView_schedule_fojortime);
        textView_popup_johor=(TextView)view_layout.findViewById(R.id.textView_schedule_johortime);
        textView_popup_asor=(TextView)view_layout.findViewById(R.id.textView_schedule_asortime);
        textView_popup_magrib=(TextView)view_layout.findViewById(R.id.textView_schedule_magribtime);
        textView_popup_esha=(TextView)view_layout.findViewById(R.id.textView_schedule_eshatime);
        spinner_state=(Spinner)view_layout.findViewById(R.id.spinner_schedule_state);
        Cursor cursor;

        String where_clause = "date=?";
        String[] where_data = {str_date};
        // Loads the row for str_date. The raw times are stored in the static fields before
        // shifting, and the displayed ones use the saved time_plus.
        cursor=new Utility(this.getApplication()).select_data("calender",null,where_clause,where_data,null,null,null);
        if (cursor!=null && cursor.moveToFirst()) {
            do {
                textView_popup_roja.setText(myUtility.english_to_bangla_number(cursor.getString(0))+" রমজান");
                textView_popup_sehri.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(3),prefs.getInt("time_plus", -1)));
                sehri_time=cursor.getString(3);
                textView_popup_iftar.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(4),prefs.getInt("time_plus", -1)));
                iftar_time=cursor.getString(4);
                fojor_time=cursor.getString(5).toString();
                johor_time=cursor.getString(6).toString();
                asor_time=cursor.getString(7).toString();
                magrib_time=cursor.getString(8).toString();
                esha_time=cursor.getString(9).toString();
                textView_popup_fojor.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(5),prefs.getInt("time_plus",-1)));
                textView_popup_johor.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(6),prefs.getInt("time_plus",-1)));
                textView_popup_asor.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(7), prefs.getInt("time_plus", -1)));
                textView_popup_magrib.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(8),prefs.getInt("time_plus",-1)));
                textView_popup_esha.setText(myUtility.eng_to_bangla_time_advance(cursor.getString(9), prefs.getInt("time_plus", -1)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Cleared first so reopening the popup does not append the regions a second time.
        str_arr_region.clear();
        cursor=new Utility(this.getApplication()).select_data("regional_table",null,null,null,null,null,null);
        if (cursor!=null && cursor.moveToFirst()) {
            do {
                str_arr_region.add(cursor.getString(1));
            }while(cursor.moveToNext());
        }
        cursor.close();
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,str_arr_region);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_state.setAdapter(adapter);
        // Selects the saved region before the listener is attached. An Android spinner still
        // reports its selection after layout, so onItemSelected runs for the saved region; because
        // the name matches, it leaves flag_regionchanged at 0.
        SetSpinnerSelection(spinner_state,str_arr_region,prefs.getString("region",""));
        spinner_state.setOnItemSelectedListener(this);

        btn_popup_ok=(Button)view_layout.findViewById(R.id.button_schedule_ok);
        btn_popup_ok.setOnClickListener(this);
        textView_popup_date.setText(myUtility.englishTobanglaDate(myUtility.stringToDate(str_date,"yyyy-MM-dd")));
        textView_popup_date.setOnClickListener(this);
    }

    /**
     * Linear scan over all entries. With duplicate names the last match is the selection, and with
     * no match the spinner keeps its current position.
     */
    public void SetSpinnerSelection(Spinner spinner, ArrayList<String> array, String text){
        for (int i=0;i<array.size();i++){
            if(array.get(i).equals(text)){
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Opens the same date picker as a tap on the popup's date text in onClick.
     */
    public void showDatePickerDialog(View i) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Static nested fragment that works only through the activity's static popup views and time
     * fields, so it assumes the popup is open. Its Utility is built from the static application
     * context when the fragment is instantiated.
     */
    public static class DatePickerFragment extends android.support.v4.app.DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        Utility utility = new Utility(MainActivity.context);

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Starts the picker at the device's current date, not at the date shown in the popup.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            SharedPreferences prefs2;
            prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String event_date,date_show;
            // Cleared so a picked date with no row leaves the time fields null instead of holding
            // the earlier date's times.
            sehri_time=null;iftar_time=null;fojor_time=null;johor_time=null;asor_time=null;magrib_time=null;esha_time=null;
            // DatePickerDialog months are zero-based, so one is added. Single digits are then
            // zero-padded to match the table's yyyy-MM-dd text: month index 2 and day 5 become
            // "-03-05".
            month=month+1;
            if(month<10 && day<10) {

                event_date= year+"-0"+month+"-0"+day;
                date_show = year+"-0"+month+"-0"+day;
            }
            else if(month<10 && day>9){
                event_date  = year+"-0"+month+"-"+day;
                date_show = year+"-0"+month+"-"+day;
            }
            else if(month>9 && day<10) {
                event_date  = year+"-"+month+"-0"+day;
                date_show = year+"-"+month+"-0"+day;
            }
            else {
                event_date  = year+"-"+month+"-"+day;
                date_show = year+"-"+month+"-"+day;
            }
            textView_popup_date.setText(utility.englishTobanglaDate(utility.stringToDate(date_show,"yyyy-MM-dd")));

            String where_clause = "date=?";
            String[] where_data = {event_date};
            Cursor cursor;
            // The same lookup as loadViewsforPopUp, but for the picked date. When no row matches,
            // the popup's time views keep their previous text.
            cursor=new Utility(context).select_data("calender",null,where_clause,where_data,null,null,null);
            if (cursor!=null && cursor.moveToFirst()) {
                do {
                    textView_popup_roja.setText(utility.english_to_bangla_number(cursor.getString(0))+" রমজান");
                    textView_popup_sehri.setText(utility.eng_to_bangla_time_advance(cursor.getString(3),prefs2.getInt("time_plus",-1)));
                    sehri_time=cursor.getString(3).toString();
                    textView_popup_iftar.setText(utility.eng_to_bangla_time_advance(cursor.getString(4),prefs2.getInt("time_plus",-1)));
                    iftar_time=cursor.getString(4).toString();
                    fojor_time=cursor.getString(5).toString();
                    johor_time=cursor.getString(6).toString();
                    asor_time=cursor.getString(7).toString();
                    magrib_time=cursor.getString(8).toString();
                    esha_time=cursor.getString(9).toString();
                    textView_popup_fojor.setText(utility.eng_to_bangla_time_advance(cursor.getString(5),prefs2.getInt("time_plus",-1)));
                    textView_popup_johor.setText(utility.eng_to_bangla_time_advance(cursor.getString(6),prefs2.getInt("time_plus",-1)));
                    textView_popup_asor.setText(utility.eng_to_bangla_time_advance(cursor.getString(7), prefs2.getInt("time_plus", -1)));
                    textView_popup_magrib.setText(utility.eng_to_bangla_time_advance(cursor.getString(8),prefs2.getInt("time_plus",-1)));
                    textView_popup_esha.setText(utility.eng_to_bangla_time_advance(cursor.getString(9), prefs2.getInt("time_plus", -1)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK drops the region list and spinner adapter (loadViewsforPopUp rebuilds them),
            // hides the dim layer and redraws the main screen with any new offset. When the region
            // changed, a fresh task rebuilds alarms and dismisses the popup in onPostExecute;
            // otherwise the popup closes at once.
            case R.id.button_schedule_ok:
                str_arr_region.clear();
                spinner_state.setAdapter(null);
                back_dim_layout.setVisibility(View.GONE);
                show_all_time();
                if(flag_regionchanged==1) {
                    BackgroundTask_forpopup task = new BackgroundTask_forpopup();
                    task.execute();
                }
                else{
                    popupWindow_schedule.dismiss();
                }
                break;
            case R.id.textView_schedule_date:
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), NotificationSettingActivity.class));
            return true;
        } else if (id == R.id.action_alarm_settings) {
            startActivity(new Intent(getApplicationContext(), AlarmSettingActivity.class));
            return true;
        } else if (id == R.id.action_more_apps) {
            // Only a non-null active network is checked before opening the store search; without
            // one a toast asks the user to turn connectivity on.
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
                startActivity(intent);
            }
            else {
                Toast.makeText(this,"ইন্টারনেট কানেক্টিভিটি অন করে নিন",Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.action_about_us) {
            Intent intent = new Intent(getApplicationContext(), About_Activity.class);
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        String str_region="";
        // Spinner positions are zero-based while regional_table ids start at 1; position 0 maps to
        // id 1.
        pos++;
        Cursor cursor_regional;

        String where_clause = "id=?";
        String[] where_data = {Integer.toString(pos)};
        // The same row is read twice, first for column 3, the offset in text form, and then for
        // column 1, the region name.
        cursor_regional=new Utility(this.getApplication()).select_data("regional_table",null,where_clause,where_data,null,null,null);
        String str_time_plus=null;
        if (cursor_regional!=null && cursor_regional.moveToFirst()) {
            do {

                str_time_plus=cursor_regional.getString(3);
            } while (cursor_regional.moveToNext());
        }
        cursor_regional.close();

        String where_clause_id = "id=?";
        String[] where_data_id = {Integer.toString(pos)};
        cursor_regional=new Utility(this.getApplication()).select_data("regional_table",null,where_clause_id,where_data_id,null,null,null);
        if (cursor_regional!=null && cursor_regional.moveToFirst()) {
            do {

                str_region=cursor_regional.getString(1);
            } while (cursor_regional.moveToNext());
        }
        cursor_regional.close();

        // Each raw time from the static fields is shifted by the chosen region's offset through
        // eng_to_bangla_regional, so the popup immediately shows that region's times.
        int time_plus=Integer.parseInt(str_time_plus);
        textView_popup_sehri.setText(myUtility.eng_to_bangla_regional(sehri_time,time_plus));
        textView_popup_iftar.setText(myUtility.eng_to_bangla_regional(iftar_time,time_plus));
        textView_popup_magrib.setText(myUtility.eng_to_bangla_regional(iftar_time,time_plus));
        textView_popup_fojor.setText(myUtility.eng_to_bangla_regional(fojor_time,time_plus));
        textView_popup_johor.setText(myUtility.eng_to_bangla_regional(johor_time,time_plus));
        textView_popup_asor.setText(myUtility.eng_to_bangla_regional(asor_time,time_plus));
        textView_popup_esha.setText(myUtility.eng_to_bangla_regional(esha_time,time_plus));

        flag_regionchanged=0;
        // String.matches treats str_region as a regular expression over the whole stored name;
        // plain names behave as full equality. On a change the region and its offset are committed
        // and flag_regionchanged is set to 1.
        if (!prefs.getString("region","").toString().matches(str_region)){
            SharedPreferences.Editor edit_region = prefs.edit();
            edit_region.putInt("time_plus", time_plus);
            edit_region.putString("region",str_region);
            edit_region.commit();
            flag_regionchanged=1;
        }
        else
        {
            flag_regionchanged=0;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        flag_regionchanged=0;
    }

    //Press back button two times to exit
    @Override
    public void onBackPressed() {
        // A second press while the flag is still set performs the normal back action, which leaves
        // the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "এপস থেকে বের হতে আবার চাপুন", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so two presses further apart each only show the toast.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Feeds the horizontal menu. Only the position is used: getItem and getItemId return
     * placeholders, and the click handler works from the position alone.
     */
    public BaseAdapter mAdapter = new BaseAdapter() {
        public int getCount() {
            return horizental_list_data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup paret) {

            // A new row view is inflated on every call without reusing convertView.
            View view = LayoutInflater.from(paret.getContext()).inflate(
                    R.layout.listitem_mainpage_horizental, null);

            TextView listText = (TextView) view.findViewById(R.id.horizental_list_title);
            ImageView listImage = (ImageView) view.findViewById(R.id.horizental_list_image);

            listText.setText(horizental_list_data.get(position));

            // The icon is chosen by position 0 to 7; any later position keeps the layout's default
            // image.
            switch (position) {
                case 0:
                    listImage.setImageResource(R.drawable.roja);
                    break;

                case 1:
                    listImage.setImageResource(R.drawable.dua);
                    break;

                case 2:
                    listImage.setImageResource(R.drawable.calender);
                    break;

                case 3:
                    listImage.setImageResource(R.drawable.namaj);
                    break;

                case 4:
                    listImage.setImageResource(R.drawable.itekaf);
                    break;
                case 5:
                    listImage.setImageResource(R.drawable.kodor);
                    break;
                case 6:
                    listImage.setImageResource(R.drawable.eid);
                    break;
                case 7:
                    listImage.setImageResource(R.drawable.zakat_icon);
                    break;

            }

            return view;
        }
    };

    /**
     * Runs the first-launch alarm setup off the UI thread behind the progress dialog. onPreExecute
     * and onPostExecute run on the UI thread, and doInBackground on a worker thread.
     */
    public class BackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("সময় সেট হচ্ছে...");
            mProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // For each alarm kind whose switch is on, existing alarms under that id are stopped
            // first. "alarm" is stored as false on first launch, so id 10 is skipped in that run.
            if (prefs.getBoolean("seheri", true)){
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(1);
            }
            if (prefs.getBoolean("ifter", true)){
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(2);
            }
            if (prefs.getBoolean("fojor", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(3);
            }
            if (prefs.getBoolean("johor", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(4);
            }
            if (prefs.getBoolean("asor", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(5);
            }
            if (prefs.getBoolean("magrib", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(6);
            }
            if (prefs.getBoolean("isha", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(7);
            }
            if (prefs.getBoolean("alarm", true)){
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(10);
            }
            // Registers alarms with the current id fields, which on first launch are 1 to 7 with
            // alarm 0. setPrefs_custom then runs after both registrations.
            new AlarmNotificationClass(MainActivity.context).All_setAlarm_seheri_iftar(seheri_alarm,ifter_alarm,alarm);
            new AlarmNotificationClass(MainActivity.context).All_setAlarm_namaj(fojor_alarm,johor_alarm,asor_alarm,magrib_alarm,isha_alarm);
            new AlarmNotificationClass(MainActivity.context).setPrefs_custom();
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);

            // Skips the dismiss when the activity is finishing, because the dialog belongs to this
            // activity's window.
            if(!activity.isFinishing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds alarms after a region change. Unlike BackgroundTask, it first rewrites each shared
     * id field to its id or to 0 according to its switch. Those values persist in the instance,
     * and BackgroundTask also reads them.
     */
    public class BackgroundTask_forpopup extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("সময় সেট হচ্ছে...");
            mProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each enabled kind is stopped before re-registration. A disabled kind gets id 0,
            // which the following registration calls receive in place of that kind's id.
            if (prefs.getBoolean("seheri", true)){
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(1);
                seheri_alarm=1;
            }
            else
            {
                seheri_alarm=0;
            }
            if (prefs.getBoolean("alarm", true)){
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(10);
                alarm=10;
            }
            else
            {
                alarm=0;
            }
            if (prefs.getBoolean("ifter", true)){
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(2);
                ifter_alarm=2;
            }
            else
            {
                ifter_alarm=0;
            }
            if (prefs.getBoolean("fojor", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(3);
                fojor_alarm=3;
            }
            else
            {
                fojor_alarm=0;
            }
            if (prefs.getBoolean("johor", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(4);
                johor_alarm=4;
            }
            else
            {
                johor_alarm=0;
            }
            if (prefs.getBoolean("asor", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(5);
                asor_alarm=5;
            }
            else
            {
                asor_alarm=0;
            }
            if (prefs.getBoolean("magrib", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(6);
                magrib_alarm=6;
            }
            else
            {
                magrib_alarm=0;
            }
            if (prefs.getBoolean("isha", true)) {
                new AlarmNotificationClass(MainActivity.context).AllStopAlarm(7);
                isha_alarm=7;
            }
            else
            {
                isha_alarm=0;
            }
            // Registration runs after every id field has been set above, so both calls see the
            // final switch states.
            new AlarmNotificationClass(MainActivity.context).All_setAlarm_seheri_iftar(seheri_alarm,ifter_alarm,alarm);
            new AlarmNotificationClass(MainActivity.context).All_setAlarm_namaj(fojor_alarm,johor_alarm,asor_alarm,magrib_alarm,isha_alarm);
            new AlarmNotificationClass(MainActivity.context).setPrefs_custom();

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);

            // Both the progress dialog and the schedule popup close here, because onClick deferred
            // the popup's dismissal to this task when the region changed.
            if(!activity.isFinishing()) {
                mProgressDialog.dismiss();
                popupWindow_schedule.dismiss();
            }
        }
    }
}
