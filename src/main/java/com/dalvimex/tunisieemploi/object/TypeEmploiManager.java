/*
 * Maps a type d'emploi name picked on a screen to its row in
 * EmploiFragmentActivity.listTypeEmploi, returning that row's id or guid, or to its index in the
 * picker's name arrays. Each lookup is handed to ReferenceLookup. The lists are static fields of
 * EmploiFragmentActivity, so the lookups see whatever was loaded last. The Context arguments are
 * not read.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

/**
 * Lookups in the type d'emploi list that AllProportiesManager loaded.
 */
public class TypeEmploiManager {

	/** The guide of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getTypeEmploiGuidByName(Context context, String name) {
		return ReferenceLookup.guidByName(EmploiFragmentActivity.listTypeEmploi, name);
	}

	/** The id of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getTypeEmploiIdByName(Context context, String name) {
		return ReferenceLookup.idByName(EmploiFragmentActivity.listTypeEmploi, name);
	}

	/** The row of name in the picker, with (indiff) or without its "Indifférent" row; 0 if none. */
	public static int getWheelPosition(String name, boolean indiff) {
		return ReferenceLookup.wheelPosition(EmploiFragmentActivity.arraysTypeEmploi_name,
				EmploiFragmentActivity.arraysTypeEmploi_name_indiff, name, indiff);
	}
}
