/*
 * A Reference row read from the niveau array, with no fields of its own.
 */
package com.dalvimex.tunisieemploi.object;

/** A niveau d'études. */
public class Niveau extends Reference {
	public Niveau(int id, String name, int guid) {
		super(id, name, guid);
	}
}
