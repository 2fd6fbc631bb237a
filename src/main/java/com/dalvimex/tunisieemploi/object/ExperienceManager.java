/*
 * Answers expérience lookups by name or id by passing EmploiFragmentActivity's expérience list and
 * name arrays to ReferenceLookup, so results follow the latest successful AllProportiesManager
 * load. Unlike ContratManager, it can also turn a stored id back into its Experience row.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

/**
 * Lookups in the expérience list that AllProportiesManager loaded.
 */
public class ExperienceManager {

	/** The guide of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getExperienceGuidByName(Context context, String name) {
		return ReferenceLookup.guidByName(EmploiFragmentActivity.listExperiences, name);
	}

	/** The id of the named row, or -1 for the "Indifférent" row or an unknown name. */
	public static int getExperienceIdByName(Context context, String name) {
		return ReferenceLookup.idByName(EmploiFragmentActivity.listExperiences, name);
	}

	/** The row of name in the picker, with (indiff) or without its "Indifférent" row; 0 if none. */
	public static int getWheelPosition(String name, boolean indiff) {
		return ReferenceLookup.wheelPosition(EmploiFragmentActivity.arraysExperiences_name,
				EmploiFragmentActivity.arraysExperiences_name_indiff, name, indiff);
	}

	/** The row with that id, or null for -1 or an unknown id. */
	public static Experience getExperienceByID(int id) {
		// An id of -1 returns null before the list is searched.
		return ReferenceLookup.byId(EmploiFragmentActivity.listExperiences, id);
	}
}
