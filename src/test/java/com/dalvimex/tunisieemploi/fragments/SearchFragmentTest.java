/*
 * Checks the search screen opened from the drawer, first through the query bundle it sends and
 * then through the results screen. PICKERS and KEYS are aligned by index, so picker i fills bundle
 * key i. The pick helper sets pickers by row, and the publish helper writes ads straight through
 * AnnonceManager. The second test publishes one full match plus near misses that each differ by
 * the switch, the word or a single criterion, so a lone result shows that every filter applies.
 */
package com.dalvimex.tunisieemploi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.ResultsSearchFragmentActivity;
import com.dalvimex.tunisieemploi.object.AnnonceManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The search form from the drawer's Chercher entry: the word, the offres/demandes switch and the
 * six pickers go to the results screen, which lists only the ads matching all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	/**
	 * The picker order here also sets the order of the rows and ids passed to pick and publish.
	 */
	private static final int[] PICKERS = { R.id.tvMetierSearch, R.id.tvTypeEmploiSearch, R.id.tvContratSearch,
			R.id.tvNiveauSearch, R.id.tvExperienceSearch, R.id.tvRegionSearch };
	private static final String[] KEYS = { "METIER", "TYPE_EMPLOI", "CONTRAT", "NIVEAU", "EXPERIENCE", "REGION" };

	private static EmploiFragmentActivity search() throws Exception {
		EmploiFragmentActivity main = App.start();
		App.click(main, R.id.linChercher);
		return main;
	}

	/** Picks row rows[i] (an id of the reference lists, Indifférent being row 0) in picker i. */
	private static void pick(EmploiFragmentActivity main, int... rows) {
		// Passing fewer than six rows leaves the remaining pickers untouched.
		for (int i = 0; i < rows.length; i++) {
			App.click(main, PICKERS[i]);
			App.pick(rows[i]);
		}
	}

	/** A demande (offre_demande 2) or an offre with the métier, type, contrat, niveau, expérience and région of those ids. */
	private static void publish(int kind, String titre, int... ids) throws Exception {
		Backend.ensureStarted();
		Context c = RuntimeEnvironment.getApplication();
		// The ids arrive in picker order and are handed over in the order the manager takes them:
		// ids[2], ids[5], ids[3], ids[0], ids[1], ids[4].
		int ok = kind == 2
				? AnnonceManager.publierDemande(c, titre, "Annonce", "", "", "", "", -1, ids[2], ids[5], ids[3], ids[0], ids[1], ids[4], "", "")
				: AnnonceManager.publierOffre(c, titre, "Annonce", "", "", "", "", -1, ids[2], ids[5], ids[3], ids[0], ids[1], ids[4], "", "", "");
		assertEquals(1, ok);
	}

	@Test
	public void thePickersTheWordAndTheSwitchGoToTheResultsAsTheQuery() throws Exception {
		EmploiFragmentActivity main = search();
		String[][] names = { EmploiFragmentActivity.arraysMetiers_name_indiff, EmploiFragmentActivity.arraysTypeEmploi_name_indiff,
				EmploiFragmentActivity.arraysContrats_name_indiff, EmploiFragmentActivity.arraysNiveaux_name_indiff,
				EmploiFragmentActivity.arraysExperiences_name_indiff, EmploiFragmentActivity.arraysRegions_name_indiff };
		int[] rows = { 3, 2, 4, 5, 6, 7 };
		// guides[i] is the value the bundle must carry for picker i once row rows[i] is picked; a
		// criterion cleared back to Indifférent must send -1.
		int[] guides = { 103, 502, 204, 605, 406, 307 };
		pick(main, rows);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(names[i][rows[i]], App.text(main, PICKERS[i]));
		}
		// Indifférent, the first row, clears a criterion again.
		App.click(main, R.id.tvRegionSearch);
		App.pick(0);
		assertEquals(App.string(R.string.indifferent), App.text(main, R.id.tvRegionSearch));
		guides[5] = -1;
		// The spaces around the word must be trimmed, as the "soudeur" assertion shows.
		App.type(main, R.id.cancelableEditWordSearch, "  soudeur ");
		App.click(main, R.id.rbDemandeSearch);
		App.click(main, R.id.btnValiderSearch);

		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Only the low 16 bits of the request code are compared.
		assertEquals(1009, started.requestCode & 0xffff);
		assertEquals(ResultsSearchFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
		Bundle query = started.intent.getBundleExtra("QUERY");
		assertEquals("soudeur", query.getString("WORD"));
		assertEquals(301, query.getInt("OFFRE_DEMANDE"));
		for (int i = 0; i < KEYS.length; i++) {
			// A default of 0 makes a missing key fail instead of passing as a cleared -1.
			assertEquals(KEYS[i], guides[i], query.getInt(KEYS[i], 0));
		}
	}

	@Test
	public void theResultsListOnlyTheAdsMatchingTheWordAndEveryCriterion() throws Exception {
		String word = "Soudeur" + System.nanoTime();
		// Because row index equals id, the same array serves both to publish the ads and to pick
		// the matching rows.
		int[] ids = { 3, 2, 4, 5, 6, 7 };
		publish(2, word + " retenu", ids);
		// Same word and criteria but an offre, so the demande switch must exclude it.
		publish(1, word + " offre", ids);
		// Same criteria without the word, so the word filter must exclude it.
		publish(2, "Autre " + System.nanoTime(), ids);
		for (int i = 0; i < ids.length; i++) {
			int[] other = ids.clone();
			// Each near miss changes exactly one criterion to id 1, so each filter is proven to
			// apply on its own.
			other[i] = 1;
			publish(2, word + " " + i, other);
		}
		EmploiFragmentActivity main = search();
		pick(main, ids);
		// The word is typed in lower case, so matching is expected to ignore case.
		App.type(main, R.id.cancelableEditWordSearch, word.toLowerCase());
		App.click(main, R.id.rbDemandeSearch);
		App.click(main, R.id.btnValiderSearch);
		ResultsSearchFragmentActivity results = App.open(main, ResultsSearchFragmentActivity.class);
		final ListView list = (ListView) results.findViewById(R.id.lvResult);
		App.waitFor(() -> list.getAdapter() != null && !App.titles(list).isEmpty());
		assertEquals(Arrays.asList(word + " retenu"), App.titles(list));

		// The extra letter matches no ad, which must bring up the empty-result dialog.
		App.type(main, R.id.cancelableEditWordSearch, word + "x");
		App.click(main, R.id.btnValiderSearch);
		results = App.open(main, ResultsSearchFragmentActivity.class);
		App.waitForDialog(App.string(R.string.empty_result_with_criteria));
		ListView none = (ListView) results.findViewById(R.id.lvResult);
		assertEquals(Collections.emptyList(), App.titles(none));
		// The empty list still has an adapter, whose row 0 comes back hidden.
		assertEquals(View.GONE, none.getAdapter().getView(0, null, none).getVisibility());
	}
}
