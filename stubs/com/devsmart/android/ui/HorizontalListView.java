/*
 * Stand-in for DevSmart's HorizontalListView, which no package registry serves: an adapter view that shows
 * the adapter's items in one horizontal row and reports taps through setOnItemClickListener. Android's own
 * Gallery does that work; this class only gives it the name and constructor the app's layouts use.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
