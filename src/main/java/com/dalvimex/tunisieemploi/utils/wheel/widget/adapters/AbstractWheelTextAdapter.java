/*
 * Feeds a WheelView from subclasses that supply a count and a text for each index; getCount and
 * getItem forward to them. getView inflates Android's single-choice row only when there is no view
 * to reuse. It styles a new row with the stored gravity and line limit, then sets the text every
 * time.
 */
package com.dalvimex.tunisieemploi.utils.wheel.widget.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a WheelView: each item's text, with the given gravity and at most maxLines lines.
 */
public abstract class AbstractWheelTextAdapter extends BaseAdapter {
    private Context context;
    private int gravity;
    private int maxLines;

    /**
     * The boolean is part of the subclasses' call; no row style depends on it.
     */
    protected AbstractWheelTextAdapter(Context context, int gravity, boolean unused, int maxLines) {
        this.context = context;
        this.gravity = gravity;
        this.maxLines = maxLines;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    @Override
    public int getCount() {
        return getItemsCount();
    }

    @Override
    public Object getItem(int position) {
        // The item is the row's text, so anything reading the list's items gets a CharSequence,
        // not the subclass's data.
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows were made below, so the cast holds and their style is already set: only
        // their text changes.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice,
                    parent, false);
            // Vertical centring is added to the caller's gravity, so Gravity.LEFT becomes left and
            // vertically centred.
            row.setGravity(gravity | Gravity.CENTER_VERTICAL);
            row.setMaxLines(maxLines);
            // Text longer than maxLines is cut with an ellipsis at the end.
            row.setEllipsize(TextUtils.TruncateAt.END);
        }
        row.setText(getItemText(position));
        return row;
    }
}
