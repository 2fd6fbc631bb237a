/*
 * Answers niveau lookups by name or id by passing EmploiFragmentActivity's niveau list and name
 * arrays to ReferenceLookup. Each call reads the static fields afresh, so answers follow the
 * latest successful load by AllProportiesManager.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

/**
 * Lookups in the niveau list that AllProportiesManager loaded.
 */
public class NiveauManager {

	/** The guide of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getNiveauGuidByName(Context context, String name) {
		return ReferenceLookup.guidByName(EmploiFragmentActivity.listNiveaux, name);
	}

	/** The id of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getNiveauIdByName(Context context, String name) {
		return ReferenceLookup.idByName(EmploiFragmentActivity.listNiveaux, name);
	}

	/** The row of name in the picker, with (indiff) or without its "Indifférent" row; 0 if none. */
	public static int getWheelPosition(String name, boolean indiff) {
		return ReferenceLookup.wheelPosition(EmploiFragmentActivity.arraysNiveaux_name,
				EmploiFragmentActivity.arraysNiveaux_name_indiff, name, indiff);
	}

	/** The row with that id, or null for -1 or an unknown id. */
	public static Niveau getNiveauByID(int id) {
		// An id of -1 returns null before the list is searched.
		return ReferenceLookup.byId(EmploiFragmentActivity.listNiveaux, id);
	}
}
