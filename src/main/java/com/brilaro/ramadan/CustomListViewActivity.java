/*
 * Loads and lists the entries for one menu item. It reads the "selected_item" id and the
 * "title_page" text from the launching intent, queries every table_details row whose menu_id
 * matches that id, ordered by id, and maps each row to a title/details pair. A SimpleAdapter then
 * binds those pairs to list_custom.
 */
package com.brilaro.ramadan;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Lists the items of the topic chosen in MainActivity's topic bar
public class CustomListViewActivity extends AppCompatActivity {

    int selected_item;
    ArrayList<Map<String, String>> details = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_list_view);

        // The launching intent must carry an extras bundle; getInt falls back to 0 when only the
        // key is absent.
        selected_item = getIntent().getExtras().getInt("selected_item");
        setTitle(getIntent().getExtras().getString("title_page"));

        // The id goes in as a string selection argument bound to the ? placeholder, so item 3
        // selects rows with menu_id matching "3".
        String[] where_data = {Integer.toString(selected_item)};
        Cursor cursor = new Utility(this).select_data("table_details", null, "menu_id=?", where_data, null, null, "id");
        // An empty result skips the loop and leaves the list empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Map<String, String> item = new HashMap<String, String>();
                // Columns are read by position, so index 2 must be the title and index 3 the
                // details in table_details.
                item.put("title", cursor.getString(2));
                item.put("details", cursor.getString(3));
                details.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        ListView listView = (ListView) findViewById(R.id.list_custom);
        listView.setAdapter(new SimpleAdapter(this, details, R.layout.listitem_custom,
                new String[]{"title", "details"}, new int[]{R.id.list_item_title, R.id.list_item_details}));
    }
}
