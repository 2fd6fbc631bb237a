/*
 * Maps a région name picked on a screen to its row in EmploiFragmentActivity.listRegions,
 * returning that row's id or guid, or to its index in the picker's name arrays. Each lookup is
 * handed to ReferenceLookup. The lists are static fields of EmploiFragmentActivity, so the lookups
 * see whatever was loaded last. The Context arguments are not read.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

/**
 * Lookups in the région list that AllProportiesManager loaded.
 */
public class RegionManager {

	/** The guide of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getRegionGuidByName(Context context, String name) {
		return ReferenceLookup.guidByName(EmploiFragmentActivity.listRegions, name);
	}

	/** The id of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getRegionIdByName(Context context, String name) {
		return ReferenceLookup.idByName(EmploiFragmentActivity.listRegions, name);
	}

	/** The row of name in the picker, with (indiff) or without its "Indifférent" row; 0 if none. */
	public static int getWheelPosition(String name, boolean indiff) {
		return ReferenceLookup.wheelPosition(EmploiFragmentActivity.arraysRegions_name,
				EmploiFragmentActivity.arraysRegions_name_indiff, name, indiff);
	}
}
