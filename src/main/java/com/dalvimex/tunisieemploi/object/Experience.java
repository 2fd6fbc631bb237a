/*
 * A Reference row read from the expérience array, with no fields of its own.
 */
package com.dalvimex.tunisieemploi.object;

/** A level of experience. */
public class Experience extends Reference {
	public Experience(int id, String name, int guid) {
		super(id, name, guid);
	}
}
