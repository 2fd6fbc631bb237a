/*
 * Covers the search results screen, reached from Home's search box with request 1008 or from the
 * search form. offres publishes ads whose titles share a new word, so a search matches only them.
 * searchFromHome and results open the screen, and more finds the load-more button in the list's
 * last row. The tests check paging by 10, how a stopped server is handled on the first page and on
 * later pages, and how a detail's log-in request is passed back through the results screen to the
 * main screen's Connexion tab.
 */
package com.dalvimex.tunisieemploi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.fragments.AccountFragment;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The results of a search, from Home's search box or the search form: the matching ads page by
 * page, the server's failures, and a row's detail whose log-in request reaches the Connexion
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsSearchFragmentActivityTest {

	/** Publishes count offres whose titles hold a new word, and returns the word. */
	private static String offres(int count) throws Exception {
		Backend.ensureStarted();
		// System.nanoTime makes the word new for each call, so results from other tests never
		// match.
		String word = "Plombier" + System.nanoTime();
		for (int i = 0; i < count; i++) {
			assertEquals(1, AnnonceManager.publierOffre(RuntimeEnvironment.getApplication(), word + " " + i, "Poste", "", "",
					"", "", -1, -1, -1, -1, -1, -1, -1, "", "", ""));
		}
		return word;
	}

	/** Submits word in Home's search box and returns the request the main screen started. */
	private static IntentForResult searchFromHome(EmploiFragmentActivity main, String word) {
		((SearchView) EmploiFragmentActivity.itemSearchView.getActionView()).setQuery(word, true);
		// Passing true submits the query, as if the user had pressed search.
		App.idle();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** The results screen main started last, once its first search has answered. */
	private static ResultsSearchFragmentActivity results(EmploiFragmentActivity main) throws Exception {
		final ResultsSearchFragmentActivity results = App.open(main, ResultsSearchFragmentActivity.class);
		// The first search ends either with an adapter on the list or with an error dialog, and
		// the waiting stops at whichever comes first.
		App.waitFor(() -> list(results).getAdapter() != null || App.dialog() != null);
		return results;
	}

	private static ListView list(ResultsSearchFragmentActivity results) {
		return (ListView) results.findViewById(R.id.lvResult);
	}

	private static Button more(ResultsSearchFragmentActivity results) {
		ListView list = list(results);
		// The last adapter row is the footer, whose first child is the load-more button.
		return (Button) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void homeSearchListsTheMatchingOffresAndMoreLoadsTheNextPageUntilTheLast() throws Exception {
		String word = offres(11);
		EmploiFragmentActivity main = App.start();
		IntentForResult request = searchFromHome(main, word);
		assertEquals(1008, request.requestCode & 0xffff);
		final ResultsSearchFragmentActivity results = results(main);
		// Eleven matches give a first page of 10, newest first, so "word 10" is on top and the
		// footer is shown.
		assertEquals(10, App.titles(list(results)).size());
		assertEquals(word + " 10", App.titles(list(results)).get(0));
		View footer = (View) more(results).getParent();
		assertEquals(View.VISIBLE, footer.getVisibility());

		more(results).performClick();
		App.waitFor(() -> App.titles(list(results)).size() == 11);
		// The second page adds the single oldest ad, "word 0", and because it is the last page the
		// footer is hidden.
		assertEquals(word + " 0", App.titles(list(results)).get(10));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void aDownServerKeepsTheListAfterMoreAndClosesTheScreenOnTheFirstSearch() throws Exception {
		String word = offres(11);
		EmploiFragmentActivity main = App.start();
		searchFromHome(main, word);
		final ResultsSearchFragmentActivity results = results(main);
		// The server is stopped only inside the try, and it is restarted in finally so later tests
		// still find it.
		Backend.stop();
		try {
			more(results).performClick();
			App.waitForDialog(App.string(R.string.erreur_reessayer));
			App.ok();
			// A failed next page keeps the screen and its 10 rows.
			assertFalse(results.isFinishing());
			assertEquals(10, App.titles(list(results)).size());

			searchFromHome(main, word);
			ResultsSearchFragmentActivity again = results(main);
			App.waitForDialog(App.string(R.string.erreur_reessayer));
			App.ok();
			// A failed first search closes the new screen after its dialog.
			assertTrue(again.isFinishing());
		} finally {
			Backend.ensureStarted();
		}
	}

	@Test
	public void aRowOpensItsDetailWhoseLogInRequestReachesConnexionThroughHomeOrSearch() throws Exception {
		String word = offres(1);
		// The same path is run from Home's search box and from the search form, each on a fresh
		// main screen.
		for (boolean fromHome : new boolean[] { true, false }) {
			EmploiFragmentActivity main = App.start();
			IntentForResult request;
			if (fromHome) {
				request = searchFromHome(main, word);
			} else {
				App.click(main, R.id.linChercher);
				App.type(main, R.id.cancelableEditWordSearch, word);
				App.click(main, R.id.btnValiderSearch);
				request = shadowOf(main).getNextStartedActivityForResult();
			}
			ResultsSearchFragmentActivity results = results(main);
			list(results).performItemClick(null, 0, 0);
			IntentForResult opened = shadowOf(results).getNextStartedActivityForResult();
			// The request is compared unmasked, and WHO_CALLED 0 with the tapped ad travel in the
			// intent.
			assertEquals(1010, opened.requestCode);
			assertEquals(0, opened.intent.getIntExtra("WHO_CALLED", -1));
			assertEquals(word + " 0", ((Annonce) opened.intent.getParcelableExtra("CURRENT_ANNONCE")).getTitre());

			DetailFragmentActivity detail = App.open(results, DetailFragmentActivity.class);
			// Adding a favourite while logged out asks the user to log in. Accepting finishes the
			// detail with a code that the results screen passes on.
			shadowOf(detail).clickMenuItem(R.id.menu_addFav);
			App.waitForDialog(App.string(R.string.vous_n_tes_pas_connect_e_voulez_vous_vous_connecter_));
			App.ok();
			assertTrue(detail.isFinishing());
			shadowOf(results).receiveResult(opened.intent, shadowOf(detail).getResultCode(), null);
			assertTrue(results.isFinishing());
			// The main screen receives the code from the results screen, switches to the account
			// tab and shows the Connexion form there.
			shadowOf(main).receiveResult(request.intent, shadowOf(results).getResultCode(), null);
			App.idle();
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(App.string(R.string.connexion)) instanceof AccountFragment);
			assertTrue(main.findViewById(R.id.linAccount).isSelected());
		}
	}
}
