/*
 * Exercises the favourites screen against the running backend with two accounts made in setUp:
 * owner, of type 2, publishes the ads, and fan, of type 1, favourites them and is the account
 * logged in through the UI. favourite publishes one ad, takes the first ad on page 1 of the
 * owner's publications as its id and adds that id to fan's favourites, so it must run once per ad,
 * one ad at a time. Because every load answers asynchronously, the tests wait on the list's titles
 * rather than asserting at once.
 */
package com.dalvimex.tunisieemploi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.User;
import com.dalvimex.tunisieemploi.object.UserManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Mes favoris, from the drawer: the offres and demandes the user added, by the switch; paging;
 * opening an ad, and the reload when it comes back removed.
 */
@RunWith(RobolectricTestRunner.class)
public class FavorisFragmentTest {
	private Context context;
	private String email;
	/**
	 * owner publishes every ad, and fan holds the favourites and is the account whose email the UI
	 * logs in with.
	 */
	private User owner;
	private User fan;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		String ownerEmail = Backend.uniqueEmail("owner");
		assertEquals(1, UserManager.signUp(context, "secret", ownerEmail, 2));
		owner = UserManager.logOn(context, ownerEmail, "secret");
		email = Backend.uniqueEmail("fan");
		assertEquals(1, UserManager.signUp(context, "secret", email, 1));
		fan = UserManager.logOn(context, email, "secret");
	}

	/** Publishes an ad of that kind (1 offre, 2 demande) and adds it to the fan's favourites. */
	private int favourite(String titre, int kind) {
		// publierOffre takes one more trailing empty string than publierDemande, and both return 1
		// on success.
		assertEquals(1, kind == 1
				? AnnonceManager.publierOffre(context, titre, "Poste", "rh@x.tn", "", "", "", owner.getId(), -1, -1, -1, -1, -1, -1, "", "", "")
				: AnnonceManager.publierDemande(context, titre, "Profil", "moi@x.tn", "", "", "", owner.getId(), -1, -1, -1, -1, -1, -1, "", ""));
		// Page 1 of the owner's ads lists the newest first, so get(0) is the ad just published.
		int id = UserManager.getMesPubs(context, owner.getId(), 1).get(0).getId();
		assertTrue(UserManager.addToFavoris(context, fan.getId(), id));
		return id;
	}

	private EmploiFragmentActivity openFavoris() throws Exception {
		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesFavoris);
		return main;
	}

	/**
	 * The button is the first child of the adapter's last view, the footer; the alerts and
	 * publications tests reuse this helper.
	 */
	static Button more(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return (Button) ((android.view.ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void theSwitchListsEachKindAndARemovedAdLeavesTheList() throws Exception {
		String offre = "Offre favorite " + System.nanoTime();
		String demande = "Demande favorite " + System.nanoTime();
		favourite(offre, 1);
		int demandeId = favourite(demande, 2);
		EmploiFragmentActivity main = openFavoris();
		final ListView list = (ListView) main.findViewById(R.id.lvFavoris);
		// Offres are shown first, so only the offre is listed until the switch moves to demandes.
		App.waitFor(() -> App.titles(list).equals(List.of(offre)));

		App.click(main, R.id.rbDemandeFavoris);
		App.waitFor(() -> App.titles(list).equals(List.of(demande)));

		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// WHO_CALLED 1 marks the favourites screen as the caller of the detail screen.
		assertEquals(1, opened.intent.getIntExtra("WHO_CALLED", 0));
		assertEquals(demandeId, ((Annonce) opened.intent.getParcelableExtra("CURRENT_ANNONCE")).getId());
		// The favourite is removed on the server directly, and result code 13 then makes the
		// screen reload and find nothing.
		assertTrue(UserManager.deleteFavoris(context, fan.getId(), demandeId));
		shadowOf(main).receiveResult(opened.intent, 13, null);
		// With no favourites left, the reload shows the empty-result dialog and empties the list.
		App.waitForDialog(App.string(R.string.empty_result_without_criteria));
		assertTrue(App.titles(list).isEmpty());
	}

	@Test
	public void moreAddsTheNextPageAndTheSwitchReloadsFromPageOne() throws Exception {
		String demande = "Demande favorite " + System.nanoTime();
		favourite(demande, 2);
		// One demande and twelve offres in total: with ten per page, page two holds two offres,
		// and the demande must never mix in.
		for (int i = 0; i < 11; i++) {
			favourite("Favori " + i + " " + System.nanoTime(), 1);
		}
		String newest = "Favori newest " + System.nanoTime();
		favourite(newest, 1);
		EmploiFragmentActivity main = openFavoris();
		final ListView list = (ListView) main.findViewById(R.id.lvFavoris);
		App.waitFor(() -> App.titles(list).size() == 10);
		// The last offre published heads page one.
		assertEquals(newest, App.titles(list).get(0));
		assertEquals(View.VISIBLE, ((View) more(list).getParent()).getVisibility());

		more(list).performClick();
		App.waitFor(() -> App.titles(list).size() == 12);
		// After the second page all 12 offres are shown, and the footer hides because no page
		// remains.
		assertEquals(View.GONE, ((View) more(list).getParent()).getVisibility());

		App.click(main, R.id.rbDemandeFavoris);
		App.waitFor(() -> App.titles(list).equals(List.of(demande)));
		App.click(main, R.id.rbOffreFavoris);
		// Switching back reloads from page one, dropping the appended page and showing the footer
		// again.
		App.waitFor(() -> App.titles(list).size() == 10 && newest.equals(App.titles(list).get(0)));
		assertEquals(View.VISIBLE, ((View) more(list).getParent()).getVisibility());
	}
}
