/*
 * A Reference row read from the métier array, with no fields of its own.
 */
package com.dalvimex.tunisieemploi.object;

/** A métier, also an enterprise's secteur. */
public class Metier extends Reference {
	public Metier(int id, String name, int guid) {
		super(id, name, guid);
	}
}
