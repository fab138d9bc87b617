/*
 * Backs the zakat calculator's expandable list. Headers and child counts come from listDataHeader
 * and listDataChild. Each child view is built from the static group_keys and group_labels rows at
 * the same group position, with one label and one decimal field per key. Each field starts from
 * the float stored under its key in the default SharedPreferences and writes every edit back
 * there, so values persist across redraws and runs. The header list's order must line up with the
 * rows of the two static arrays.
 */
package com.brilaro.ramadan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

// The zakat calculator's groups; each group's child holds a number field for each of its SharedPreferences keys
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Row i holds the preference keys for group position i. Each row must be exactly as long as
     * the matching row of group_labels, because getChildView indexes both with one counter.
     */
    static final String[][] group_keys = {
            {"gold18", "gold18p", "gold21", "gold21p", "gold22", "gold22p", "gold24", "gold24p"},
            {"silver", "silverp"},
            {"hand", "savings", "current", "diposit"},
            {"land"},
            {"ponno", "loss", "benifit"},
            {"agri"},
            {"loan"}};
    static final String[][] group_labels = {
            {"১৮ ক্যারেট (ভরি)", "১৮ ক্যারেট দাম (প্রতি ভরি)", "২১ ক্যারেট (ভরি)", "২১ ক্যারেট দাম (প্রতি ভরি)",
                    "২২ ক্যারেট (ভরি)", "২২ ক্যারেট দাম (প্রতি ভরি)", "২৪ ক্যারেট (ভরি)", "২৪ ক্যারেট দাম (প্রতি ভরি)"},
            {"রুপা (ভরি)", "রুপার দাম (প্রতি ভরি)"},
            {"হাতে নগদ টাকা", "সঞ্চয়ী হিসাব", "চলতি হিসাব", "ফিক্সড ডিপোজিট"},
            {"ব্যবসার জন্য জায়গা-জমির মূল্য"},
            {"পণ্যের মূল্য", "ক্ষতি", "লাভ"},
            {"কৃষি/পোল্ট্রির আয়"},
            {"লোন/ঋণ"}};

    private Context context;
    private List<String> listDataHeader;
    /**
     * Used only for child counts and getChild; getChildView ignores childPosition, so every child
     * of a group draws the same full set of fields.
     */
    private HashMap<String, List<String>> listDataChild;
    private SharedPreferences prefs;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each header must be a key in listDataChild, or get returns null before size() is called.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header view is reused as is; only its title text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zakat_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.zakat_group_title)).setText(listDataHeader.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // convertView is never reused here: a new layout is inflated on each call, so no field or
        // watcher from another group carries over into this one.
        LinearLayout fields = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.zakat_list_item, parent, false);
        for (int i = 0; i < group_keys[groupPosition].length; i++) {
            final String key = group_keys[groupPosition][i];
            TextView label = new TextView(context);
            label.setText(group_labels[groupPosition][i]);
            fields.addView(label);

            EditText field = new EditText(context);
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // A key never saved shows 0.0. setText runs before the watcher is attached, so loading
            // a value does not write it back.
            field.setText(String.valueOf(prefs.getFloat(key, 0f)));
            field.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Text that Float.parseFloat rejects, such as a lone ".", also stores 0.
                    float value = 0f;
                    try {
                        value = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        // an empty field counts as 0
                    }
                    // commit() writes synchronously on every keystroke, so the stored value
                    // follows the field as it is typed: typing 12.5 stores 1, 12, 12 (for "12.")
                    // and then 12.5.
                    prefs.edit().putFloat(key, value).commit();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
            fields.addView(field);
        }
        return fields;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
