/*
 * Base of the six reference row types. It holds an id, a guide and a name, set once in the
 * constructor and never changed afterwards.
 */
package com.dalvimex.tunisieemploi.object;

/**
 * One row of a reference list (métier, région, contrat, niveau, expérience, type d'emploi): the
 * id that writes send, the guide that filters and alert settings send, and the name shown.
 */
public abstract class Reference {
	private int id;
	private String name;
	/**
	 * Read from the JSON field "guide" by AllProportiesManager.
	 */
	private int guid;

	protected Reference(int id, String name, int guid) {
		this.id = id;
		this.name = name;
		this.guid = guid;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getGuid() {
		return guid;
	}
}
