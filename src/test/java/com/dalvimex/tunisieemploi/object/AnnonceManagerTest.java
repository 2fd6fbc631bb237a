/*
 * Each test starts Backend, fetches the lookup lists through AllProportiesManager, and signs up
 * and logs on a fresh enterprise account whose id owns the ads it publishes. Ads are then
 * published with publishOffre or publierDemande. They are read back through getLastAnnonces,
 * searchAnnonce or getMesPubs, and the tests check titles, guide names, cleared fields and the
 * page counts that the list calls leave in AnnonceManager's static NBR_PAGE fields. Titles carry
 * System.nanoTime(), so ads left on the shared backend by other tests or runs never match.
 */
package com.dalvimex.tunisieemploi.object;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listContrats;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listNiveaux;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Publishing, listing, searching, editing and deleting ads through AnnonceManager and UserManager,
 * as the screens call them, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnonceManagerTest {
	private Context context;
	private int userId;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		// This must run before any test indexes listContrats, listMetiers, listNiveaux or
		// listRegions, which are read statically from EmploiFragmentActivity.
		AllProportiesManager.getAllProporties(context, true);
		// A new email each time, because signUp returns 0 for an email that is already taken.
		String email = Backend.uniqueEmail("ent");
		assertEquals(1, UserManager.signUp(context, "secret", email, 2));
		// This id is the owner passed when publishing and the account listed by getMesPubs.
		userId = UserManager.logOn(context, email, "secret").getId();
	}

	/**
	 * Publishes with the first contrat and the given métier and région. Publishing takes ids
	 * (getId), while the list filters take guids (getGuid). Success returns 1.
	 */
	private int publishOffre(String titre, Metier metier, Region region) {
		return AnnonceManager.publierOffre(context, titre, "Description de " + titre, "rh@societe.tn", "71 234 567",
				"Tunis", "", userId, listContrats.get(0).getId(), region.getId(), -1, metier.getId(), -1, -1,
				"Société", "71 234 568", "www.societe.tn");
	}

	/**
	 * Matches on the exact title and returns null when there is none, which the tests use to
	 * assert that an ad is absent.
	 */
	private static Annonce find(ArrayList<Annonce> list, String titre) {
		for (Annonce a : list) {
			if (a.getTitre().equals(titre)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void publishedAdsAreListedByKindMetierAndRegionNewestFirstWithPaging() {
		Metier metier = listMetiers.get(1);
		Region region = listRegions.get(3);
		String tag = "Offre " + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			assertEquals(1, publishOffre(tag + " #" + i, metier, region));
		}
		String demande = "Demande " + System.nanoTime();
		assertEquals(1, AnnonceManager.publierDemande(context, demande, "Je cherche", "", "98 765 432", "", "", -1,
				-1, region.getId(), listNiveaux.get(0).getId(), metier.getId(), -1, -1, "Ben Salah", "Amine"));

		ArrayList<Annonce> page1 = AnnonceManager.getLastAnnonces(context, 1, metier.getGuid(), region.getGuid(), 1);
		assertEquals(10, page1.size());
		assertEquals(tag + " #10", page1.get(0).getTitre());
		assertEquals(metier.getName(), page1.get(0).getMetier());
		assertEquals(region.getName(), page1.get(0).getRegion());
		// getLastAnnonces stored the page count: 11 ads at 10 per page give at least 2.
		assertTrue(AnnonceManager.NBR_PAGE >= 2);
		ArrayList<Annonce> page2 = AnnonceManager.getLastAnnonces(context, 1, metier.getGuid(), region.getGuid(), 2);
		assertEquals(tag + " #0", page2.get(0).getTitre());
		// The demande has the same métier and région, yet it stays out of the kind-1 list.
		assertEquals(null, find(page1, demande));

		// Kind 2 with région -1 applies no région filter, so the demande published last with this
		// métier comes first.
		ArrayList<Annonce> demandes = AnnonceManager.getLastAnnonces(context, 2, metier.getGuid(), -1, 1);
		Annonce d = demandes.get(0);
		assertEquals(demande, d.getTitre());
		assertEquals("Ben Salah", d.getFirst_name());
		assertEquals("Amine", d.getLast_name());
		// A demande has no fax and returns "" rather than null.
		assertEquals("", d.getFax());
		// A different métier guid with the same région leaves the newest offre out.
		assertEquals(null, find(AnnonceManager.getLastAnnonces(context, 1, listMetiers.get(2).getGuid(), region.getGuid(), 1), tag + " #10"));
	}

	@Test
	public void searchMatchesTheWordAndEveryGuide() {
		String word = "Zx" + System.nanoTime();
		assertEquals(1, publishOffre("Poste " + word, listMetiers.get(0), listRegions.get(0)));
		assertEquals(1, publishOffre("Autre poste", listMetiers.get(0), listRegions.get(1)));

		// The word is lowercased here yet still matches, so matching ignores case.
		ArrayList<Annonce> byWord = AnnonceManager.searchAnnonce(context, word.toLowerCase(), -1, -1, -1, -1, -1, -1, 1, 1);
		assertEquals(1, byWord.size());
		assertEquals(1, AnnonceManager.NBR_PAGE_SEARCH);
		// The same word with another région's guid finds nothing: the word and the guides must all
		// match.
		assertEquals(0, AnnonceManager.searchAnnonce(context, word, -1, listRegions.get(1).getGuid(), -1, -1, -1, -1, 1, 1).size());
		assertEquals(0, AnnonceManager.searchAnnonce(context, word, -1, -1, -1, -1, -1, -1, 2, 1).size());
		// A null word searches by guides only. Earlier runs may have left more "Autre poste" ads,
		// but they share the title, so the check holds.
		ArrayList<Annonce> byGuide = AnnonceManager.searchAnnonce(context, null, -1, listRegions.get(1).getGuid(), -1,
				listContrats.get(0).getGuid(), -1, -1, 1, 1);
		assertEquals("Autre poste", byGuide.get(0).getTitre());
	}

	@Test
	public void modifyingSendsOnlyTheChangesAndClearsWhatWasErased() {
		String titre = "A modifier " + System.nanoTime();
		assertEquals(1, publishOffre(titre, listMetiers.get(0), listRegions.get(0)));
		// The newest own ad is the one just published. It is put where the detail screen keeps the
		// ad under edit before modifierOffre is called.
		DetailFragmentActivity.annonce = UserManager.getMesPubs(context, userId, 1).get(0);
		Annonce a = DetailFragmentActivity.annonce;
		// Passing "" for the phone and -1 for the métier clears both; the région moves to index 5;
		// the other fields are sent back unchanged.
		assertEquals(1, AnnonceManager.modifierOffre(context, a.getId(), a.getTitre(), a.getDescription(), a.getEmail(),
				"", a.getAdresse(), "", userId, a.getContrat_id(), listRegions.get(5).getId(), -1, -1, -1, -1,
				a.getNom_commercial(), a.getFax(), a.getSiteWeb(), 0));
		Annonce saved = UserManager.getMesPubs(context, userId, 1).get(0);
		assertEquals(titre, saved.getTitre());
		assertEquals("", saved.getTel());
		assertEquals(listRegions.get(5).getName(), saved.getRegion());
		assertEquals("", saved.getMetier());
		assertEquals(listContrats.get(0).getName(), saved.getContrat());
		assertEquals("www.societe.tn", saved.getSiteWeb());

		// This demande is published under the same account, so it becomes the first entry of
		// getMesPubs.
		assertEquals(1, AnnonceManager.publierDemande(context, titre, "Je cherche", "moi@test.tn", "", "", "", userId,
				-1, -1, -1, listMetiers.get(0).getId(), -1, -1, "Trabelsi", "Sami"));
		DetailFragmentActivity.annonce = UserManager.getMesPubs(context, userId, 1).get(0);
		Annonce d = DetailFragmentActivity.annonce;
		// The last name is sent as "" and the niveau changes, while the first name and the métier
		// id are passed back unchanged.
		assertEquals(1, AnnonceManager.modifierDemande(context, d.getId(), d.getTitre(), "Nouvelle description",
				d.getEmail(), d.getTel(), d.getAdresse(), "", userId, -1, -1, listNiveaux.get(1).getId(),
				d.getMetier_id(), -1, -1, d.getFirst_name(), "", 0));
		Annonce savedD = UserManager.getMesPubs(context, userId, 1).get(0);
		assertEquals("Nouvelle description", savedD.getDescription());
		assertEquals(listNiveaux.get(1).getName(), savedD.getNiveau());
		assertEquals(listMetiers.get(0).getName(), savedD.getMetier());
		// The untouched first name survives the edit; only the emptied last name is cleared.
		assertEquals("Trabelsi", savedD.getFirst_name());
		assertEquals("", savedD.getLast_name());
	}

	@Test
	public void onlyTheOwnerDeletesAnAd() throws Exception {
		String titre = "A supprimer " + System.nanoTime();
		assertEquals(1, publishOffre(titre, listMetiers.get(0), listRegions.get(0)));
		int id = UserManager.getMesPubs(context, userId, 1).get(0).getId();
		// Another account's id may not delete the ad, and it returns false.
		assertFalse(UserManager.deleteAnnonce(context, userId + 100000, id));
		assertTrue(UserManager.deleteAnnonce(context, userId, id));
		assertEquals(null, find(UserManager.getMesPubs(context, userId, 1), titre));
		// Filters of -1, -1 list every métier and région, so the deleted ad is gone from the
		// public list as well.
		assertEquals(null, find(AnnonceManager.getLastAnnonces(context, 1, -1, -1, 1), titre));
	}
}
