/*
 * Shows a zakat calculator screen: an expandable list of asset categories, a button that computes
 * the total due, and an options menu that opens other screens. On creation the activity seeds
 * default asset amounts and unit prices into the default shared preferences, builds the list data,
 * and installs listeners that resize the list and keep one group open at a time. The total button
 * reads those preference keys back, applies 2.5 percent to assets and subtracts 2.5 percent of the
 * loan. The preferences field is public and is passed on through the adapter's context.
 */
package com.brilaro.ramadan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZakatActivity extends AppCompatActivity {
    /**
     * Built in onCreate from listDataHeader and listDataChild, so prepareListData must run before
     * it.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Keyed by header text, so each header string must be distinct or a later put replaces an
     * earlier group's children.
     */
    HashMap<String, List<String>> listDataChild;
    TextView textView_total_zakat;
    Button btn_total;
    /**
     * Shared default preferences that hold every asset amount and price key read by the total
     * button.
     */
    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_zakat);

        textView_total_zakat = (TextView) findViewById(R.id.textview_total_zakat);
        btn_total = (Button) findViewById(R.id.btn_total_zakat);

        //Setting default values for gold rate and others, the first time only.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is committed only on the first-run check below; otherwise these puts are
        // dropped and existing stored values survive.
        SharedPreferences.Editor edt = prefs.edit();
        edt.putFloat("gold18", 0f);
        edt.putFloat("gold21", 0f);
        edt.putFloat("gold22", 0f);
        edt.putFloat("gold24", 0f);
        edt.putFloat("silver", 0f);

        // Unit prices used as multipliers for the matching gold and silver amounts in the total.
        edt.putFloat("gold18p", 44000f);
        edt.putFloat("gold21p", 46086f);
        edt.putFloat("gold22p", 48000f);
        edt.putFloat("gold24p", 50000f);
        edt.putFloat("silverp", 750f);

        edt.putFloat("hand", 0f);
        edt.putFloat("savings", 0f);
        edt.putFloat("current", 0f);
        edt.putFloat("diposit", 0f);
        edt.putFloat("land", 0f);
        edt.putFloat("ponno", 0f);

        edt.putFloat("loss", 0f);
        edt.putFloat("benifit", 0f);
        edt.putFloat("agri", 0f);
        edt.putFloat("loan", 0f);
        // "loan" is the last key written, so its absence marks a fresh install; only then are the
        // defaults saved.
        if (!prefs.contains("loan")) edt.commit();

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // preparing list data
        prepareListData();

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Runs before the default toggle, because returning false lets the list expand or
                // collapse afterward; the height code therefore predicts the state after the
                // click.
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Index of the last expanded group; -1 means none yet, so the first expansion
            // collapses nothing.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the earlier group leaves at most one group open through this
                // listener.
                if (previousGroup != -1 && groupPosition != previousGroup) {
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

// Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });


// Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        btn_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at zero and is added into the sum, so it never changes the result.
                Double total = 0.0;
                // A default of -1 applies only if a key is missing; if both the amount and price
                // were missing, -1 times -1 would add 1.
                double g18 = prefs.getFloat("gold18", -1) * prefs.getFloat("gold18p", -1);
                double g21 = prefs.getFloat("gold21", -1) * prefs.getFloat("gold21p", -1);
                double g22 = prefs.getFloat("gold22", -1) * prefs.getFloat("gold22p", -1);
                double g24 = prefs.getFloat("gold24", -1) * prefs.getFloat("gold24p", -1);
                double g_sl = prefs.getFloat("silver", -1) * prefs.getFloat("silverp", -1);
                double h = prefs.getFloat("hand", -1);
                double s = prefs.getFloat("savings", -1);
                double c = prefs.getFloat("current", -1);
                double d = prefs.getFloat("diposit", -1);
                double lad = prefs.getFloat("land", -1);
                double p = prefs.getFloat("ponno", -1);

                double ls = prefs.getFloat("loss", -1);
                double b = prefs.getFloat("benifit", -1);
                double agv = prefs.getFloat("agri", -1);
                double l = prefs.getFloat("loan", -1);


                // Loss is subtracted and all other assets added before taking 2.5 percent.
                // Example: gold22 = 2 at 48000 gives 96000, plus hand 4000 gives 100000, times
                // 0.025 is 2500.
                Double tt = (g18 + total + g21 + g22 + g24 + g_sl + h + s + c + d + lad + p - ls + b + agv)*(2.5/100);
                // The loan reduces zakat by 2.5 percent of itself; continuing the example, a loan
                // of 20000 removes 500, leaving 2000.
                Double zakat_total = tt - (l*(2.5/100));
                textView_total_zakat.setText("পরিশোধ যোগ্য সর্বমোট যাকাতঃ " + zakat_total +" টাকা");
            }
        });
    }

    /**
     * Builds seven headers, each with one placeholder child row, in the same order the adapter
     * shows them.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeader.add("স্বর্ণ");
        listDataHeader.add("রুপা");
        listDataHeader.add("নগত টাকা (টাকা/ব্যাংকে)");
        listDataHeader.add("জায়গা-জমি");
        listDataHeader.add("ব্যবসা-বাণিজ্য");
        listDataHeader.add("কৃষি/পোল্ট্রি");
        listDataHeader.add("লোন/ঋণ");


        // Adding child data
        List<String> string_1 = new ArrayList<String>();
        string_1.add("The Shawshank Redemption");

        List<String> string_2 = new ArrayList<String>();
        string_2.add("The Conjuring");

        List<String> string_3 = new ArrayList<String>();
        string_3.add("2 Guns");

        List<String> string_4 = new ArrayList<String>();
        string_4.add("2 Guns dd");

        List<String> string_5 = new ArrayList<String>();
        string_5.add("2 Guns dcdd");

        List<String> string_6 = new ArrayList<String>();
        string_6.add("2 Guns ddfdfd");

        List<String> string_7 = new ArrayList<String>();
        string_7.add("2 Guns dwqqe");

        // Each list is paired with its header by index, so the header and child list orders must
        // match.
        listDataChild.put(listDataHeader.get(0), string_1); // Header, Child data
        listDataChild.put(listDataHeader.get(1), string_2);
        listDataChild.put(listDataHeader.get(2), string_3);
        listDataChild.put(listDataHeader.get(3), string_4);
        listDataChild.put(listDataHeader.get(4), string_5);
        listDataChild.put(listDataHeader.get(5), string_6);
        listDataChild.put(listDataHeader.get(6), string_7);

    }

    /**
     * Sets the list's fixed height to fit every group row plus the children of groups that will be
     * open after the clicked group toggles.
     */
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Measures rows at the list's exact current width so wrapped text yields the right
        // heights.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A fresh group view is inflated for measuring only and is not attached to the list.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Children are counted when a group is open and not being clicked, or closed and being
            // clicked, meaning the click will open it.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between groups only, hence count minus one. Example: seven 50-pixel groups
        // with 2-pixel dividers give 350 + 12 = 362.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A near-zero measurement, such as before the list has a width, falls back to 200 pixels.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        // Requests a new layout pass so the changed height takes effect.
        listView.requestLayout();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), NotificationSettingActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_alarm_settings) {
            Intent intent = new Intent(getApplicationContext(), AlarmSettingActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_more_apps) {
            ConnectivityManager cn = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            // A null active network means no connection, so the store search is skipped and a
            // toast is shown instead.
            if (cn.getActiveNetworkInfo() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
                startActivity(intent);
            }
            else
            {
                Toast.makeText(this, "ইন্টারনেট কানেক্টিভিটি অন করে নিন", Toast.LENGTH_SHORT).show();
            }
            // The item counts as handled even when offline.
            return true;
        }
        if (id == R.id.action_about_us) {
            Intent intent = new Intent(getApplicationContext(), About_Activity.class);
            startActivity(intent);
            return true;
        }

        // Items not matched here go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
