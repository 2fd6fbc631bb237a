/*
 * Turns one JSON reply holding six arrays into typed Reference lists and name arrays. It publishes
 * them in EmploiFragmentActivity's static fields, where the Manager classes look them up.
 * getAllProporties chooses the source: a GET to the server, or the copy kept in private shared
 * preferences, which is written only after a reply parses. parse builds all six lists before it
 * assigns anything, so a JSONException in any one leaves every field untouched. rows reads each
 * array, and newRow picks the subclass from the array's key.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.webclient.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the six reference lists (métiers, contrats, régions, expériences, types d'emploi,
 * niveaux) into EmploiFragmentActivity, with their name arrays for the pickers.
 */
public class AllProportiesManager {
	/**
	 * Preferences file and key for the last reply that parsed, kept as raw text and parsed again
	 * when offline.
	 */
	private static final String PREFS_NAME = "PREFS_PROPORTIES";
	private static final String PREFS_KEY = "PREFS_PROPORTIES_REPLY";

	/**
	 * fromServer loads the lists from the server and keeps its reply; otherwise the reply kept by
	 * the last successful load is read again. A failed load leaves the lists as they were.
	 * Blocking: call it off the UI thread.
	 */
	public static void getAllProporties(Context context, boolean fromServer) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (fromServer) {
			WebClient wc = new WebClient(context.getString(R.string.URL_ALL_PROPORTIES), new ArrayList<NameValuePair>());
			wc.execute(Constants.HTTP_METHOD_GET);
			String reply = wc.getStringResponse();
			// The reply is parsed before it is stored, so a broken reply never replaces a good
			// saved one.
			if (parse(context, reply)) {
				// commit writes synchronously, which suits this already blocking method.
				prefs.edit().putString(PREFS_KEY, reply).commit();
			}
		} else {
			// Without a saved reply this passes null, which parse rejects, so the lists stay as
			// they were.
			parse(context, prefs.getString(PREFS_KEY, null));
		}
	}

	/**
	 * Fills the lists from a reply, all or none; false when the reply is missing or malformed.
	 */
	private static boolean parse(Context context, String reply) {
		if (reply == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(reply);
			// Each call throws JSONException if its key is absent, which ends parse before any
			// static field is set.
			ArrayList<Metier> metiers = rows(json, Constants.PARAMS.METIER);
			ArrayList<Contrat> contrats = rows(json, Constants.PARAMS.CONTRAT);
			ArrayList<Region> regions = rows(json, Constants.PARAMS.REGION);
			ArrayList<Experience> experiences = rows(json, Constants.PARAMS.EXPERIENCE);
			ArrayList<TypeEmploi> typesEmploi = rows(json, Constants.PARAMS.TYPEEMPLOI);
			ArrayList<Niveau> niveaux = rows(json, Constants.PARAMS.NIVEAU);
			// This label goes at index 0 of every _indiff array, so those arrays are one longer
			// than their lists.
			String indiff = context.getString(R.string.indifferent);

			// No call from here on can throw JSONException, so the eighteen fields are all
			// replaced or none is.
			EmploiFragmentActivity.listMetiers = metiers;
			EmploiFragmentActivity.arraysMetiers_name = names(metiers, null);
			EmploiFragmentActivity.arraysMetiers_name_indiff = names(metiers, indiff);
			EmploiFragmentActivity.listContrats = contrats;
			EmploiFragmentActivity.arraysContrats_name = names(contrats, null);
			EmploiFragmentActivity.arraysContrats_name_indiff = names(contrats, indiff);
			EmploiFragmentActivity.listRegions = regions;
			EmploiFragmentActivity.arraysRegions_name = names(regions, null);
			EmploiFragmentActivity.arraysRegions_name_indiff = names(regions, indiff);
			EmploiFragmentActivity.listExperiences = experiences;
			EmploiFragmentActivity.arraysExperiences_name = names(experiences, null);
			EmploiFragmentActivity.arraysExperiences_name_indiff = names(experiences, indiff);
			EmploiFragmentActivity.listTypeEmploi = typesEmploi;
			EmploiFragmentActivity.arraysTypeEmploi_name = names(typesEmploi, null);
			EmploiFragmentActivity.arraysTypeEmploi_name_indiff = names(typesEmploi, indiff);
			EmploiFragmentActivity.listNiveaux = niveaux;
			EmploiFragmentActivity.arraysNiveaux_name = names(niveaux, null);
			EmploiFragmentActivity.arraysNiveaux_name_indiff = names(niveaux, indiff);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The rows under key, each {"id", "guide", "nom"}. */
	@SuppressWarnings("unchecked")
	private static <T extends Reference> ArrayList<T> rows(JSONObject json, String key) throws JSONException {
		// getJSONArray throws if the key is absent or holds something other than an array.
		JSONArray array = json.getJSONArray(key);
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject row = array.getJSONObject(i);
			// The JSON field "guide" becomes the guid argument. The unchecked cast holds because
			// each call site's T matches the class that newRow picks for that key.
			list.add((T) newRow(key, row.getInt("id"), row.getString("nom"), row.getInt("guide")));
		}
		return list;
	}

	private static Reference newRow(String key, int id, String name, int guid) {
		if (key.equals(Constants.PARAMS.METIER)) {
			return new Metier(id, name, guid);
		} else if (key.equals(Constants.PARAMS.CONTRAT)) {
			return new Contrat(id, name, guid);
		} else if (key.equals(Constants.PARAMS.REGION)) {
			return new Region(id, name, guid);
		} else if (key.equals(Constants.PARAMS.EXPERIENCE)) {
			return new Experience(id, name, guid);
		} else if (key.equals(Constants.PARAMS.TYPEEMPLOI)) {
			return new TypeEmploi(id, name, guid);
		}
		// Any other key, which here means NIVEAU, gives a Niveau.
		return new Niveau(id, name, guid);
	}

	/** The names in list order, after the indiff label when it is given. */
	private static String[] names(List<? extends Reference> list, String indiff) {
		// first shifts the names by one when the label leads: rows A, B with indiff give {indiff,
		// A, B}, and without it give {A, B}.
		int first = indiff == null ? 0 : 1;
		String[] names = new String[list.size() + first];
		if (indiff != null) {
			names[0] = indiff;
		}
		for (int i = 0; i < list.size(); i++) {
			names[i + first] = list.get(i).getName();
		}
		return names;
	}
}
