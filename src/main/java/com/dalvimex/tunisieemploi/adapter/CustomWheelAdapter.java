/*
 * Supplies a string array as the items of a text wheel, passing the gravity and maximum line count
 * to the base adapter along with a fixed false flag.
 */
package com.dalvimex.tunisieemploi.adapter;

import android.content.Context;

import com.dalvimex.tunisieemploi.utils.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CustomWheelAdapter extends AbstractWheelTextAdapter {

    private String[] list;

    /**
     * Constructor
     */
    public CustomWheelAdapter(Context context, String[] list, int gravity, int max_line) {
        super(context, gravity, false, max_line);
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        return list.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the array returns null instead of throwing.
        if (index >= 0 && index < list.length) {
            return list[index];
        }
        return null;
    }
}
