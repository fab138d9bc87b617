/*
 * Exercises the main screen against the real database. It covers the day-details popup and its
 * region spinner, the date picker, and the calendar, list and zakat topics from the horizontal
 * topic bar. It also covers the options menu on several screens and the double-back exit. Helpers
 * reach each screen as a user would: a tap queues an intent, then start() builds that screen, so
 * each nextStarted() also checks which screen a tap opens. The popup fields are static on
 * MainActivity and are read only after idle() lets posted work run.
 */
package com.brilaro.ramadan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends RamadanTestCase {

    @Test
    public void todaysDetailsShiftByTheChosenRegionAndOkSavesAndReschedules() {
        putToday(RAMADAN_DAY);
        MainActivity main = launch();
        ((View) main.findViewById(R.id.textView_activity_sheheri_ifter_time).getParent()).performClick();
        idle();
        // Tapping the parent of the iftar text opens the popup over a dimmed layer, with 1
        // Ramadan's times in Bangla digits.
        assertTrue(main.popupWindow_schedule.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bac_dim_layout).getVisibility());
        assertEquals("১ রমজান", MainActivity.textView_popup_roja.getText().toString());
        assertEquals("৩:৪০ AM", MainActivity.textView_popup_sehri.getText().toString());
        assertEquals("৬:৪৪ PM", MainActivity.textView_popup_iftar.getText().toString());
        assertEquals("৩:৪৬ AM", MainActivity.textView_popup_fojor.getText().toString());
        assertEquals("১১:৫৭ AM", MainActivity.textView_popup_johor.getText().toString());
        assertEquals("৪:৩৫ PM", MainActivity.textView_popup_asor.getText().toString());
        assertEquals("৬:৪৪ PM", MainActivity.textView_popup_magrib.getText().toString());
        assertEquals("৮:০৫ PM", MainActivity.textView_popup_esha.getText().toString());

        main.popupWindow_schedule.dismiss(); // closed with back, then opened again
        // The handler accepts a null view, so the popup is reopened without a tap.
        main.go_to_details_time(null);
        idle();
        // The spinner offers eight regions.
        assertEquals(8, MainActivity.spinner_state.getAdapter().getCount());
        chooseRegion(1); // চট্টগ্রাম, 6 minutes before Dhaka
        // Shifting by -6 turns 3:40 AM into 3:34 AM and 8:05 PM into 7:59 PM.
        assertEquals("৩:৩৪ AM", MainActivity.textView_popup_sehri.getText().toString());
        assertEquals("৭:৫৯ PM", MainActivity.textView_popup_esha.getText().toString());

        // OK stores the region's name and offset, closes the popup and redraws the main screen
        // with shifted times: 6:44 becomes 6:38 PM and 4:35 becomes 4:29 PM.
        main.view_layout.findViewById(R.id.button_schedule_ok).performClick();
        idle();
        assertEquals("চট্টগ্রাম", prefs.getString("region", null));
        assertEquals(-6, prefs.getInt("time_plus", 0));
        assertFalse(main.popupWindow_schedule.isShowing());
        assertEquals("৬:৩৮ PM", text(main, R.id.textView_activity_sheheri_ifter_time));
        assertEquals("৪:২৯ PM", text(main, R.id.textView_activity_namaj_time));
        assertEquals("চট্টগ্রাম", text(main, R.id.textView_activity_main_location));
        // At noon the same four alarms lie ahead as on first start, the first now being iftar at
        // 18:38.
        assertTrue(alarms().get(0), alarms().get(0).endsWith("Hour: 18 Minute: 38"));
        assertEquals(4, alarms().size());
    }

    @Test
    public void pickingAnotherDateShowsThatDaysTimes() {
        putToday(RAMADAN_DAY);
        MainActivity main = launch();
        main.go_to_details_time(null);
        // The month is zero-based, so 4 is May, and 30 May is shown as the third day of Ramadan
        // with that row's times.
        pickDate(main, 2017, 4, 30);
        assertEquals("৩০ মে ২০১৭", MainActivity.textView_popup_date.getText().toString());
        assertEquals("৩ রমজান", MainActivity.textView_popup_roja.getText().toString());
        assertEquals("৩:৩৯ AM", MainActivity.textView_popup_sehri.getText().toString());
        assertEquals("৮:০৭ PM", MainActivity.textView_popup_esha.getText().toString());

        // a date outside the calendar has no times to shift
        pickDate(main, 2018, 0, 1);
        // Changing the region here must leave the empty fields empty rather than shift times that
        // do not exist.
        chooseRegion(2);
        assertEquals("", MainActivity.textView_popup_sehri.getText().toString());
    }

    private void pickDate(MainActivity main, int year, int month, int day) {
        // Opens the picker by tapping the date, finds its fragment by the "datePicker" tag, then
        // sets the date and presses OK. The asserts that follow read the refreshed popup.
        main.view_layout.findViewById(R.id.textView_schedule_date).performClick();
        idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void calendarTopicListsEveryDayOfRamadan() {
        MainActivity main = launch();
        // Topic 2 opens the calendar screen, which marks item 3 as selected.
        Load_Calender_Activity calendar = start(tapTopic(main, 2, Load_Calender_Activity.class));
        assertEquals(3, calendar.selected_list_item_id);

        TableLayout table = (TableLayout) calendar.findViewById(R.id.calender_table_row);
        // One row per day, 30 in all; the first row holds the day number, date, weekday, sehri and
        // iftar.
        assertEquals(30, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        String[] expected = {"১", "২৮ মে ২০১৭", "রবিবার", "৩:৪০ AM", "৬:৪৪ PM"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) first.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void topicScreenListsItsItems() {
        MainActivity main = launch();
        // Topic 1 passes selected_item 2, and the list screen then shows two entries under its
        // title.
        Intent intent = tapTopic(main, 1, CustomListViewActivity.class);
        assertEquals(2, intent.getIntExtra("selected_item", 0));
        CustomListViewActivity topic = start(intent);

        assertEquals("দোয়া", topic.getTitle().toString());
        ListView list = (ListView) topic.findViewById(R.id.list_custom);
        assertEquals(2, list.getAdapter().getCount());
        // With no recycled view, the adapter builds row 1 directly.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ইফতারের দোয়া", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
        assertEquals("আল্লাহুম্মা লাকা ছুমতু ওয়া আলা রিযক্বিকা আফতারতু।",
                ((TextView) row.findViewById(R.id.list_item_details)).getText().toString());
    }

    @Test
    public void zakatCalculatorTotalsTheEnteredFigures() {
        MainActivity main = launch();
        ZakatActivity zakat = start(tapTopic(main, 7, ZakatActivity.class));
        ExpandableListView groups = (ExpandableListView) zakat.findViewById(R.id.expandableListView);

        typeInto(groups, 0, 9, "2"); // 2 vori of 22 carat gold
        zakat.findViewById(R.id.btn_total_zakat).performClick();
        assertEquals("পরিশোধ যোগ্য সর্বমোট যাকাতঃ 2400.0 টাকা", text(zakat, R.id.textview_total_zakat));

        typeInto(groups, 6, 1, "10000"); // a loan
        zakat.findViewById(R.id.btn_total_zakat).performClick();
        // The loan lowers the total by 250, which is 2.5% of 10000: 2400 − 250 = 2150.
        assertEquals("পরিশোধ যোগ্য সর্বমোট যাকাতঃ 2150.0 টাকা", text(zakat, R.id.textview_total_zakat));

        zakat = start(new Intent(app, ZakatActivity.class)); // opened again, the figures stay
        zakat.findViewById(R.id.btn_total_zakat).performClick();
        assertEquals("পরিশোধ যোগ্য সর্বমোট যাকাতঃ 2150.0 টাকা", text(zakat, R.id.textview_total_zakat));
        // The new instance has its own list view, so later typing must look it up again.
        groups = (ExpandableListView) zakat.findViewById(R.id.expandableListView);

        typeInto(groups, 0, 9, "");
        zakat.findViewById(R.id.btn_total_zakat).performClick();
        // Clearing the gold leaves only the loan's deduction, so an empty field counts as zero: 0
        // − 250 = −250.
        assertEquals("পরিশোধ যোগ্য সর্বমোট যাকাতঃ -250.0 টাকা", text(zakat, R.id.textview_total_zakat));
    }

    // expands the group as a tap on its header does, and types into its child's field
    private void typeInto(ExpandableListView groups, int group, int field, String figure) {
        // The packed group position converts to the flat row index that performItemClick needs.
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        int position = groups.getFlatListPosition(packed);
        View header = groups.getExpandableListAdapter().getGroupView(group, false, null, groups);
        // The click toggles expansion, so a group that is already open would close; the assert
        // catches that case.
        groups.performItemClick(header, position, groups.getExpandableListAdapter().getGroupId(group));
        idle();
        assertTrue(groups.isGroupExpanded(group));
        // Child 0 is read with no recycled view; its LinearLayout holds the fields, picked out by
        // index.
        LinearLayout fields = (LinearLayout) groups.getExpandableListAdapter().getChildView(group, 0, true, null, groups);
        ((EditText) fields.getChildAt(field)).setText(figure);
    }

    private Intent tapTopic(MainActivity main, int position, Class<?> screen) {
        HorizontalListView topics = (HorizontalListView) main.findViewById(R.id.listview);
        // The item view comes fresh from the adapter, and the id passed is 0.
        topics.performItemClick(topics.getAdapter().getView(position, null, topics), position, 0);
        // Fails unless the tap started exactly this screen class.
        return nextStarted(screen);
    }

    @Test
    public void optionsMenuOpensEachScreen() {
        MainActivity main = launch();
        checkMenu(main);
        // The calendar, zakat and alarm screens are each started from an intent and must offer the
        // same menu.
        checkMenu(start(tapTopic(main, 2, Load_Calender_Activity.class)));
        checkMenu(start(tapTopic(main, 7, ZakatActivity.class)));
        checkMenu(start(new Intent(app, AlarmActivity.class).putExtra("type", 2).putExtra("time", "৬:৪৪ PM")));
    }

    private void checkMenu(final android.app.Activity screen) {
        // Each menu item must queue its own screen in turn. With a network, more apps opens a
        // market: search URI; without one it starts nothing and only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        nextStarted(NotificationSettingActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_alarm_settings);
        nextStarted(AlarmSettingActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_about_us);
        nextStarted(About_Activity.class);
        shadowOf(screen).clickMenuItem(R.id.action_more_apps);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://search?q="));

        withoutNetwork(() -> shadowOf(screen).clickMenuItem(R.id.action_more_apps));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("ইন্টারনেট কানেক্টিভিটি অন করে নিন", latestToast());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity main = launch();
        // The first back only warns with a toast.
        main.onBackPressed();
        assertEquals("এপস থেকে বের হতে আবার চাপুন", latestToast());
        assertFalse(main.isFinishing());

        // Advancing the main looper 2 seconds closes the window, so the next back warns again, and
        // only the one right after it finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
