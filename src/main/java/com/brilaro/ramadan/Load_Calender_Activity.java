/*
 * Shows the stored calendar as a table. onCreate reads every row of the calender table through
 * Utility.select_data into five parallel lists (id, date, day, sehri and iftar). It then builds
 * one TableRow of five TextViews for each index, passing each value through a myUtility formatting
 * call before it is shown. Text size is picked once from the screen width and shared by every
 * cell. The options menu opens the settings, alarm or about screens, or a market search when a
 * network is active.
 */
package com.brilaro.ramadan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Load_Calender_Activity extends AppCompatActivity {

    /**
     * Text size in sp shared by every cell; it is set in onCreate before the row loop reads it.
     */
    int int_text_size;
    int selected_list_item_id;
    /**
     * Parallel lists filled in cursor order: index i in each list belongs to the same calendar
     * row, so all five must stay the same length.
     */
    private ArrayList<String> id = new ArrayList<String>();
    private ArrayList<String> date = new ArrayList<String>();
    private ArrayList<String> day = new ArrayList<String>();
    private ArrayList<String> sehri = new ArrayList<String>();
    private ArrayList<String> iftar = new ArrayList<String>();

    private String data;
    Utility myUtility = new Utility(this);

    /*Shared Preference*/
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load__calender);




        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; a missing "selected_item" key yields 0.
        selected_list_item_id = getIntent().getExtras().getInt("selected_item");

        Toast.makeText(getApplicationContext(), "অনুগ্রহপূর্বক অপেক্ষা করুরন.........", Toast.LENGTH_SHORT).show();


        Cursor c;
        // Reads all rows with no selection, ordering or limit; columns are read by position, so
        // column 0 lands in id, column 1 in date, and so on through column 4 in iftar.
        c = new Utility(getApplication()).select_data("calender",null, null, null, null, null, null);

        TableLayout tlMain = (TableLayout)findViewById(R.id.calender_table_row);

        // moveToFirst() is false on an empty result, so a null or empty cursor leaves the lists
        // empty and the loop below adds no rows.
        if (c != null  && c.moveToFirst()) {
            do {

                this.id.add(c.getString(0));
                this.date.add(c.getString(1));
                this.day.add(c.getString(2));
                this.sehri.add(c.getString(3));
                this.iftar.add(c.getString(4));


            } while (c.moveToNext());
        }
        Log.d("Utility_Load_Calender", "" + this.sehri);



        // Width is in raw pixels, not dp: a 1080 px wide screen gets 20, a 720 px one gets 12, and
        // exactly 800 px still gets 12.
        if (width > 800){
            int_text_size = 20;
        } else {
            int_text_size = 12;
        }


       // Each pass builds the row for index i and inserts it at position i, which keeps cursor
       // order and places these rows ahead of any children the layout already declares inside
       // calender_table_row.
       for (int i = 0; i < id.size(); i++) {

            /*Creating a TableRow*/
            final TableRow tr = new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
            tr.setGravity(Gravity.CENTER);

            /*Creating a TextView to add to the row*/
            final TextView t1 = new TextView(this);
            t1.setPadding(10,10,0,10);
            t1.setText(this.myUtility.english_to_bangla_number(this.id.get(i)));
            t1.setGravity(Gravity.CENTER);
            t1.setTextSize(int_text_size);
            tr.addView(t1);

            /*Creating a TextView to add to the row*/
            final TextView t2 = new TextView(this);
            Log.d("DATE_Calender", this.date.get(i));
            // The stored date must parse with the pattern yyyy-MM-dd (four-digit year, month and
            // day joined by hyphens) before englishTobanglaDate receives it.
            t2.setText(myUtility.englishTobanglaDate(myUtility.stringToDate(date.get(i),"yyyy-MM-dd")));
            t2.setPadding(10, 10, 0, 10);
            t2.setGravity(Gravity.CENTER);
            t2.setTextSize(int_text_size);
            tr.addView(t2);

            /*Creating a TextView to add to the row*/
            final TextView t3 = new TextView(this);
            t3.setText(day.get(i));
            t3.setGravity(Gravity.CENTER);
            t3.setPadding(10,10,0,10);
            t3.setTextSize(int_text_size);
            tr.addView(t3);

            /*Creating a TextView to add to the row*/
            final TextView t4 = new TextView(this);
            // The "time_plus" preference is passed as the second argument, with -1 when the key
            // was never saved; the same value is read again for the iftar cell.
            t4.setText(myUtility.eng_to_bangla_time_advance(this.sehri.get(i), prefs.getInt("time_plus",-1)));
            t4.setGravity(Gravity.CENTER);
            t4.setPadding(10, 10, 0, 10);
            t4.setTextSize(int_text_size);
            tr.addView(t4);

            /*Creating a TextView to add to the row*/
            final TextView t5 = new TextView(this);
            t5.setText(myUtility.eng_to_bangla_time_advance(iftar.get(i), prefs.getInt("time_plus",-1)));
            t5.setGravity(Gravity.CENTER);
            t5.setPadding(10, 10, 0, 10);
            t5.setTextSize(int_text_size);
            tr.addView(t5);


            /*Add the TableRow to the TableLayout*/
            tlMain.addView(tr, i);


        }





    }


    /**
     * Returning true makes the inflated menu_main items visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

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


        // Any non-null active network counts as online, and only then is the market search opened;
        // otherwise a toast is shown. Both paths return true to consume the click.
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



        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
