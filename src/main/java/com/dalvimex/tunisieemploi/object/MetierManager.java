/*
 * Answers métier lookups by name or id by passing EmploiFragmentActivity's métier list and name
 * arrays to ReferenceLookup. Each call reads the static fields afresh, so answers follow the
 * latest successful load by AllProportiesManager.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

/**
 * Lookups in the métier list that AllProportiesManager loaded.
 */
public class MetierManager {

	/** The guide of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getMetierGuidByName(Context context, String name) {
		return ReferenceLookup.guidByName(EmploiFragmentActivity.listMetiers, name);
	}

	/** The id of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getMetierIdByName(Context context, String name) {
		return ReferenceLookup.idByName(EmploiFragmentActivity.listMetiers, name);
	}

	/** The row of name in the picker, with (indiff) or without its "Indifférent" row; 0 if none. */
	public static int getWheelPosition(String name, boolean indiff) {
		return ReferenceLookup.wheelPosition(EmploiFragmentActivity.arraysMetiers_name,
				EmploiFragmentActivity.arraysMetiers_name_indiff, name, indiff);
	}

	/** The row with that id, or null for -1 or an unknown id. */
	public static Metier getMetierByID(int id) {
		// An id of -1 returns null before the list is searched.
		return ReferenceLookup.byId(EmploiFragmentActivity.listMetiers, id);
	}
}
