/*
 * A région row: only the id, name and guid that Reference holds.
 */
package com.dalvimex.tunisieemploi.object;

/** A région of Tunisia. */
public class Region extends Reference {
	public Region(int id, String name, int guid) {
		super(id, name, guid);
	}
}
