/*
 * Maps a contrat name to its guide, its id or its picker row by passing EmploiFragmentActivity's
 * contrat list and name arrays to ReferenceLookup. Each call reads the static fields afresh, so
 * answers follow the latest successful load by AllProportiesManager.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

/**
 * Lookups in the contrat list that AllProportiesManager loaded.
 */
public class ContratManager {

	/** The guide of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getContratGuidByName(Context context, String name) {
		return ReferenceLookup.guidByName(EmploiFragmentActivity.listContrats, name);
	}

	/** The id of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getContratIdByName(Context context, String name) {
		return ReferenceLookup.idByName(EmploiFragmentActivity.listContrats, name);
	}

	/** The row of name in the picker, with (indiff) or without its "Indifférent" row; 0 if none. */
	public static int getWheelPosition(String name, boolean indiff) {
		// The two arrays differ by one: a name at row 1 without the Indifférent row sits at row 2
		// with it.
		return ReferenceLookup.wheelPosition(EmploiFragmentActivity.arraysContrats_name,
				EmploiFragmentActivity.arraysContrats_name_indiff, name, indiff);
	}
}
