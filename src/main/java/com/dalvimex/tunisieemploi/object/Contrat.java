/*
 * A Reference row read from the contrat array, with no fields of its own.
 */
package com.dalvimex.tunisieemploi.object;

/** A kind of contract. */
public class Contrat extends Reference {
	public Contrat(int id, String name, int guid) {
		super(id, name, guid);
	}
}
