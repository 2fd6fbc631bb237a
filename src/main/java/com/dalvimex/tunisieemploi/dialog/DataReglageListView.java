/*
 * Shows DataReglage entries as a multiple-choice ListView. Their names go into a stock
 * ArrayAdapter, and each row's gravity and text size are set when the row is built. The starting
 * checks are copied from the entries. From then on the ListView holds the checks, and
 * getListDataChecked reads them back into new objects.
 */
package com.dalvimex.tunisieemploi.dialog;

import java.util.ArrayList;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvimex.tunisieemploi.object.DataReglage;

/**
 * A checkbox list of alert-setting entries (métiers or régions), one row per entry.
 */
public class DataReglageListView extends ListView {
	/**
	 * Same order as the adapter's names, so row i and entries.get(i) are the same entry.
	 */
	private final ArrayList<DataReglage> entries;

	public DataReglageListView(Context context, ArrayList<DataReglage> entries, final int gravity,
			final int textSize) {
		super(context);
		this.entries = entries;
		ArrayList<String> names = new ArrayList<String>();
		for (DataReglage d : entries) {
			names.add(d.getName());
		}
		setChoiceMode(CHOICE_MODE_MULTIPLE);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// CENTER_VERTICAL is OR'ed in so that any horizontal gravity from the caller still
				// centres the text vertically in the row.
				row.setGravity(gravity | Gravity.CENTER_VERTICAL);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				return row;
			}
		});
		// Row checks start from each entry's own flag; the entries are not touched again.
		for (int i = 0; i < entries.size(); i++) {
			setItemChecked(i, entries.get(i).isChecked());
		}
	}

	/**
	 * Every entry, in order, checked as its row is now.
	 */
	public ArrayList<DataReglage> getListDataChecked() {
		ArrayList<DataReglage> result = new ArrayList<DataReglage>();
		for (int i = 0; i < entries.size(); i++) {
			DataReglage d = entries.get(i);
			// New objects, so the caller's entries keep their old flags unless the caller adopts
			// this list.
			result.add(new DataReglage(d.getGuid(), d.getName(), isItemChecked(i)));
		}
		return result;
	}

	/**
	 * Counts the rows checked now, which can differ from the entries' flags.
	 */
	public int getCountViewsChecked() {
		return getCheckedItemCount();
	}
}
