/*
 * Tests the home list against the running backend by publishing ads directly with AnnonceManager
 * and reading the ListView inside the PullToRefreshListView. setUp runs before every test and
 * loads the shared métier and région data whose EmploiFragmentActivity statics publish and the
 * filter tests index into. Ads persist between tests, so each test looks for titles stamped with
 * System.nanoTime, or for its own filter pair, rather than for an exact list. Assertions wait with
 * App.waitFor because the loads finish asynchronously.
 */
package com.dalvimex.tunisieemploi.fragments;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.actionbarsherlock.widget.SearchView;
import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.ResultsSearchFragmentActivity;
import com.dalvimex.tunisieemploi.object.AllProportiesManager;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.Metier;
import com.dalvimex.tunisieemploi.object.Region;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Home: the latest ads by kind, the métier and région filters, pull to refresh, paging, opening
 * an ad and the action bar's search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		// Run before every test, since the tests index listMetiers and listRegions right after
		// this.
		AllProportiesManager.getAllProporties(context, true);
	}

	private void publish(String titre, int kind, Metier metier, Region region) {
		// A null métier or région means no filter: -1 is passed for its id, as for every other
		// unused id.
		int metierId = metier == null ? -1 : metier.getId();
		int regionId = region == null ? -1 : region.getId();
		int ok = kind == 1
				? AnnonceManager.publierOffre(context, titre, "Poste", "rh@x.tn", "", "", "", -1, -1, regionId, -1, metierId, -1, -1, "", "", "")
				: AnnonceManager.publierDemande(context, titre, "Profil", "moi@x.tn", "", "", "", -1, -1, regionId, -1, metierId, -1, -1, "", "");
		assertEquals(1, ok);
	}

	private static ListView list(EmploiFragmentActivity main) {
		// The pull-to-refresh widget wraps the ListView, and titles, clicks and keys all go to the
		// refreshable view inside it.
		return ((PullToRefreshListView) main.findViewById(R.id.plvAccueil)).getRefreshableView();
	}

	private static void waitForFirst(final EmploiFragmentActivity main, final String titre) throws Exception {
		// Emptiness is checked first so that get(0) never runs on an empty list while waiting.
		App.waitFor(() -> !App.titles(list(main)).isEmpty() && titre.equals(App.titles(list(main)).get(0)));
	}

	@Test
	public void theSwitchShowsOffresOrDemandesAndKeepsTheListWhenTheServerFails() throws Exception {
		String offre = "Offre " + System.nanoTime();
		String demande = "Demande " + System.nanoTime();
		publish(offre, 1, null, null);
		publish(demande, 2, null, null);
		EmploiFragmentActivity main = App.start();
		// Offres are the default kind, so the newest offre is already first without any click.
		assertEquals(offre, App.titles(list(main)).get(0));

		App.click(main, R.id.rbDemandeHome);
		waitForFirst(main, demande);

		// With the server stopped, switching back to offres must fail: the error dialog shows, the
		// demande radio stays checked and the old list stays. The finally block restarts the
		// backend so that later tests still have it.
		Backend.stop();
		try {
			App.click(main, R.id.rbOffreHome);
			App.waitForDialog(App.string(R.string.erreur_reessayer));
			assertTrue(((RadioButton) main.findViewById(R.id.rbDemandeHome)).isChecked());
			assertEquals(demande, App.titles(list(main)).get(0));
		} finally {
			Backend.ensureStarted();
		}
	}

	@Test
	public void metierAndRegionFiltersKeepEachOtherAndPullToRefreshClearsThem() throws Exception {
		// A second ad with another métier but the same région checks that both filters apply
		// together.
		Metier metier = listMetiers.get(6);
		Region region = listRegions.get(7);
		String both = "Les deux " + System.nanoTime();
		publish(both, 1, metier, region);
		publish("Autre métier " + System.nanoTime(), 1, listMetiers.get(7), region);
		String newest = "Sans filtre " + System.nanoTime();
		publish(newest, 1, null, null);
		EmploiFragmentActivity main = App.start();

		App.click(main, R.id.btnRegionHome);
		// App.pick takes the région's position in arraysRegions_name_indiff, the list the picker
		// shows.
		App.pick(Arrays.asList(EmploiFragmentActivity.arraysRegions_name_indiff).indexOf(region.getName()));
		App.waitFor(() -> EmploiFragmentActivity.listAnnonces.get(0).getRegion().equals(region.getName()));
		// The second filter is set from the action bar menu after the région, which shows that
		// setting one filter keeps the other.
		shadowOf(main).clickMenuItem(R.id.menu_metier);
		App.idle();
		App.pick(Arrays.asList(EmploiFragmentActivity.arraysMetiers_name_indiff).indexOf(metier.getName()));
		waitForFirst(main, both);
		// Every listed ad must carry both the chosen métier and the chosen région.
		for (Annonce a : EmploiFragmentActivity.listAnnonces) {
			assertEquals(metier.getName(), a.getMetier());
			assertEquals(region.getName(), a.getRegion());
		}

		PullToRefreshListView plv = (PullToRefreshListView) main.findViewById(R.id.plvAccueil);
		// A downward drag from y 50 to 650 in 10-pixel steps, followed by a release, triggers the
		// pull to refresh, and idling for a second lets its animation and reload run.
		long t = SystemClock.uptimeMillis();
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 60; y <= 650; y += 10) {
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 650, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The newest unfiltered ad can head the list only if the refresh dropped both filters.
		waitForFirst(main, newest);
	}

	@Test
	public void plusDAnnoncesAppendsTheNextPageAndHidesAtTheLast() throws Exception {
		Metier metier = listMetiers.get(listMetiers.size() - 1);
		Region region = listRegions.get(listRegions.size() - 1);
		// Eleven ads share one métier and région, so the filtered list shows ten on page one and
		// leaves at least one more page.
		for (int i = 0; i < 11; i++) {
			publish("Page " + i, 1, metier, region);
		}
		EmploiFragmentActivity main = App.start();
		App.click(main, R.id.btnRegionHome);
		App.pick(listRegions.size());
		App.click(main, R.id.btnMetierHome);
		App.pick(listMetiers.size());
		// NBR_PAGE is a static on AnnonceManager set by the load, so the test waits until it
		// reports at least two pages and page one is full.
		App.waitFor(() -> AnnonceManager.NBR_PAGE >= 2 && App.titles(list(main)).size() == 10);

		ListView list = list(main);
		// Clicks more once for each remaining page, each time waiting for the list to grow. Page
		// 0, published first, must end up last, and the footer must then hide.
		for (int pages = 1; pages < AnnonceManager.NBR_PAGE; pages++) {
			Button more = moreButton(list);
			assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
			final int shown = App.titles(list).size();
			more.performClick();
			App.waitFor(() -> App.titles(list).size() > shown);
		}
		List<String> titles = App.titles(list);
		assertEquals("Page 0", titles.get(titles.size() - 1));
		assertEquals(View.GONE, ((View) moreButton(list).getParent()).getVisibility());
	}

	/** The footer holds the "plus d'annonces" button, not an ad: moving down the list never selects it. */
	@Test
	public void theFooterIsNoRowSoTheDpadStopsOnTheLastAd() throws Exception {
		// Eleven fresh ads put Pied 10 to Pied 1 on page one and Pied 0 on page two, and the
		// footer stays shown. Thirty key presses overshoot the ten rows, so the selection must
		// stop on Pied 1 rather than move onto the footer.
		for (int i = 0; i < 11; i++) {
			publish("Pied " + i, 1, null, null);
		}
		EmploiFragmentActivity main = App.start();
		ListView list = list(main);
		assertEquals(View.VISIBLE, ((View) moreButton(list).getParent()).getVisibility());
		list.requestFocus();
		for (int i = 0; i < 30; i++) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			App.idle();
		}
		assertEquals("Pied 1", ((Annonce) list.getSelectedItem()).getTitre());
	}

	/** The "plus d'annonces" button, in its footer. */
	private static Button moreButton(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Only footer positions are scanned, from count minus the footer count up to count, and
		// the first footer whose first child is a Button is returned.
		for (int i = adapter.getCount() - adapter.getFootersCount(); i < adapter.getCount(); i++) {
			View footer = adapter.getView(i, null, list);
			if (footer instanceof LinearLayout && ((LinearLayout) footer).getChildAt(0) instanceof Button) {
				return (Button) ((LinearLayout) footer).getChildAt(0);
			}
		}
		throw new AssertionError("no footer button");
	}

	@Test
	public void aRowOpensTheDetailAndTheSearchViewOpensTheResults() throws Exception {
		String titre = "Détail " + System.nanoTime();
		publish(titre, 1, null, null);
		EmploiFragmentActivity main = App.start();
		ListView list = list(main);
		// Position 1 holds the newest ad, so position 0 in this list is not an ad row.
		list.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DetailFragmentActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(titre, ((Annonce) detail.intent.getParcelableExtra("CURRENT_ANNONCE")).getTitre());
		assertEquals(0, detail.intent.getIntExtra("WHO_CALLED", -1));
		// The request code is masked to its low 16 bits, because a request started from a support
		// fragment carries the fragment's index in the upper bits.
		assertEquals(1001, detail.requestCode & 0xffff);

		((SearchView) EmploiFragmentActivity.itemSearchView.getActionView()).setQuery("comptable", true);
		App.idle();
		ShadowActivity.IntentForResult results = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ResultsSearchFragmentActivity.class.getName(), results.intent.getComponent().getClassName());
		Bundle query = results.intent.getBundleExtra("QUERY");
		assertEquals("comptable", query.getString("WORD"));
		assertEquals(300, query.getInt("OFFRE_DEMANDE"));
		assertEquals(1008, results.requestCode & 0xffff);
	}
}
