/*
 * A type d'emploi row: only the id, name and guid that Reference holds.
 */
package com.dalvimex.tunisieemploi.object;

/** A type d'emploi. */
public class TypeEmploi extends Reference {
	public TypeEmploi(int id, String name, int guid) {
		super(id, name, guid);
	}
}
