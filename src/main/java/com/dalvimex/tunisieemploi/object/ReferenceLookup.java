/*
 * Linear searches over the reference lists. byName and byId return the first matching row, the
 * guid and id helpers reduce that row to a number, and wheelPosition finds a name's index in a
 * picker array. A null list, name or array gives the not-found value instead of throwing.
 */
package com.dalvimex.tunisieemploi.object;

import java.util.List;

/**
 * The lookups the six reference managers share. A name that is not in the list, such as the
 * "Indifférent" row of the pickers, gives -1 (null for a row).
 */
final class ReferenceLookup {
	private ReferenceLookup() {
	}

	static <T extends Reference> T byName(List<T> list, String name) {
		if (list != null && name != null) {
			for (T row : list) {
				// An exact, case-sensitive match; the first of duplicate names wins.
				if (name.equals(row.getName())) {
					return row;
				}
			}
		}
		return null;
	}

	static <T extends Reference> T byId(List<T> list, int id) {
		// -1 is treated as no choice and answered with null without searching.
		if (list != null && id != -1) {
			for (T row : list) {
				if (row.getId() == id) {
					return row;
				}
			}
		}
		return null;
	}

	static int guidByName(List<? extends Reference> list, String name) {
		Reference row = byName(list, name);
		return row == null ? -1 : row.getGuid();
	}

	static int idByName(List<? extends Reference> list, String name) {
		Reference row = byName(list, name);
		return row == null ? -1 : row.getId();
	}

	/**
	 * The index of name in the picker's array: the names (arrayName) or the names after the
	 * "Indifférent" row (arrayIndiff). An empty or unknown name opens the picker on row 0.
	 */
	static int wheelPosition(String[] arrayName, String[] arrayIndiff, String name, boolean indiff) {
		String[] array = indiff ? arrayIndiff : arrayName;
		if (array != null && name != null && name.length() > 0) {
			// With indiff the search starts at index 1, so the Indifférent label itself never
			// matches. For rows A and B, B gives 2 with the label and 1 without it.
			for (int i = indiff ? 1 : 0; i < array.length; i++) {
				if (name.equals(array[i])) {
					return i;
				}
			}
		}
		// Row 0 is the Indifférent label when indiff is set, and the first name otherwise.
		return 0;
	}
}
