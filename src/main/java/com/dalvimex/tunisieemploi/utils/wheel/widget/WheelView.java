/*
 * A ListView in single-choice mode used as a picker: the checked row is the current item, read and
 * set by its index.
 */
package com.dalvimex.tunisieemploi.utils.wheel.widget;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A single-choice picker: one row per item, a tap chooses the row.
 */
public class WheelView extends ListView {

    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    /**
     * The chosen row; 0 when none is.
     */
    public int getCurrentItem() {
        int position = getCheckedItemPosition();
        // With no row checked this returns 0, which reads the same as the first row.
        return position == INVALID_POSITION ? 0 : position;
    }

    /**
     * Chooses the row at index, clamped to the rows, and scrolls to it.
     */
    public void setCurrentItem(int index) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // For example, 7 on a 5-row list chooses row 4, and -2 chooses row 0. setSelection then
        // scrolls the chosen row into view.
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        setItemChecked(index, true);
        setSelection(index);
    }
}
