/*
 * A mutable guide, name and checked triple for the alert settings. Static helpers mark entries by
 * guide and turn the checked ones into a comma list or a filtered list. setCheckedData changes
 * entries in place, and getOnlyChecked builds a new list that still shares the same objects.
 */
package com.dalvimex.tunisieemploi.object;

import java.util.ArrayList;

/**
 * One checkable entry of the alert settings: a métier or a région, known by its guide.
 */
public class DataReglage {
	/**
	 * Compared with the guide of the reference rows, not their id.
	 */
	private int guid;
	private String name;
	private boolean checked;

	public DataReglage(int guid, String name, boolean checked) {
		this.guid = guid;
		this.name = name;
		this.checked = checked;
	}

	public int getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Marks the entries whose guide is guid and returns the same list.
	 */
	public static ArrayList<DataReglage> setCheckedData(ArrayList<DataReglage> list, int guid, boolean checked) {
		// Every match is marked, not only the first, so duplicate guides change together; an
		// unknown guid changes nothing.
		for (DataReglage d : list) {
			if (d.getGuid() == guid) {
				d.setChecked(checked);
			}
		}
		return list;
	}

	/**
	 * The guides of the checked entries, comma-separated, as the settings request sends them
	 * under "metiers" (isMetiers) or "regions"; "" when none is checked.
	 */
	public static String getStrIDs(boolean isMetiers, ArrayList<DataReglage> list) {
		// Guides 3, 7 and 12 checked give "3,7,12"; a null list gives "".
		StringBuilder ids = new StringBuilder();
		if (list != null) {
			for (DataReglage d : list) {
				if (d.isChecked()) {
					// A comma only before the second and later guides, so there is no leading or
					// trailing comma.
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append(d.getGuid());
				}
			}
		}
		return ids.toString();
	}

	/**
	 * A new list holding only the checked entries.
	 */
	public static ArrayList<DataReglage> getOnlyChecked(ArrayList<DataReglage> list) {
		// Holds the same objects, not copies, so changing an entry here changes it in the input
		// list as well.
		ArrayList<DataReglage> checkedList = new ArrayList<DataReglage>();
		if (list != null) {
			for (DataReglage d : list) {
				if (d.isChecked()) {
					checkedList.add(d);
				}
			}
		}
		return checkedList;
	}
}
