/*
 * Each test starts Backend, fetches the lookup lists, and builds its own accounts with unique
 * emails through newUser. newUser also puts the logged-on account in EmploiFragmentActivity.user.
 * The profile and photo calls reflect their changes in that static user, so the tests set it to
 * the account being edited before calling them. Where it matters, results are checked twice: on
 * the static user right after the call, and on a fresh logOn, which reads what the backend stored.
 * Ads for favourites, own ads and alerts are published by an enterprise account and read by a
 * separate candidate account.
 */
package com.dalvimex.tunisieemploi.object;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listExperiences;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listNiveaux;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.utils.Functions;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Accounts, profile, photo, favourites, own ads and alerts through UserManager, as the screens
 * call it, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserManagerTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		AllProportiesManager.getAllProporties(context, true);
	}

	/** Signs up a new account of that type (1 candidate, 2 enterprise) and logs it on. */
	private User newUser(int type, String email) {
		assertEquals(1, UserManager.signUp(context, "secret", email, type));
		// Kept in the static user because modifyProfilCandidate, modifyProfilEnterprise and
		// modifyPhotoCandidate act on the current account.
		EmploiFragmentActivity.user = UserManager.logOn(context, email, "secret");
		return EmploiFragmentActivity.user;
	}

	/**
	 * An offre with no contrat (-1), région 2 and métier 4. Métier 4 is also the one the alert
	 * test's settings select.
	 */
	private int publish(User owner, String titre) {
		return AnnonceManager.publierOffre(context, titre, "Description", "rh@societe.tn", "", "", "", owner.getId(),
				-1, listRegions.get(2).getId(), -1, listMetiers.get(4).getId(), -1, -1, "", "", "");
	}

	@Test
	public void signUpRefusesATakenEmailAndLogOnChecksThePassword() {
		String email = Backend.uniqueEmail("cand");
		assertEquals(1, UserManager.signUp(context, "secret", email, 1));
		// signUp alone already sets EmploiFragmentActivity.user, and for type 1 it is a Candidate.
		assertTrue(EmploiFragmentActivity.user instanceof Candidate);
		assertEquals(email, EmploiFragmentActivity.user.getEmail());
		// A taken email gives 0 whatever the account type or password.
		assertEquals(0, UserManager.signUp(context, "other", email, 2));

		// A wrong password yields null, not an exception.
		assertNull(UserManager.logOn(context, email, "wrong"));
		User candidate = UserManager.logOn(context, email, "secret");
		assertTrue(candidate instanceof Candidate);
		assertEquals(EmploiFragmentActivity.user.getId(), candidate.getId());
		// A phone that was never set comes back as "" rather than null.
		assertEquals("", candidate.getTel());

		String entEmail = Backend.uniqueEmail("ent");
		assertEquals(1, UserManager.signUp(context, "secret", entEmail, 2));
		User enterprise = UserManager.logOn(context, entEmail, "secret");
		assertTrue(enterprise instanceof Enterprise);
		assertEquals("", ((Enterprise) enterprise).getFax());
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndForgottenPasswordNeedsAKnownEmail() {
		String email = Backend.uniqueEmail("pass");
		newUser(1, email);
		// The wrong old password gives 0 and leaves the password as it was, which is why the next
		// call with "secret" succeeds.
		assertEquals(0, UserManager.modifyPassWord(context, email, "wrong", "nouveau"));
		assertEquals(1, UserManager.modifyPassWord(context, email, "secret", "nouveau"));
		assertNull(UserManager.logOn(context, email, "secret"));
		assertNotNull(UserManager.logOn(context, email, "nouveau"));

		// Resetting returns 1 and replaces the password, so "nouveau" stops working. The new
		// password is not checked.
		assertEquals(1, UserManager.forgetPassWord(context, email));
		assertNull(UserManager.logOn(context, email, "nouveau"));
		assertEquals(0, UserManager.forgetPassWord(context, Backend.uniqueEmail("unknown")));
	}

	@Test
	public void candidateProfileUpdateKeepsNamesInPlaceAndRefusesATakenEmail() {
		String taken = Backend.uniqueEmail("taken");
		newUser(1, taken);
		String email = Backend.uniqueEmail("profil");
		// The second account is now the static user, and it is the one edited below.
		newUser(1, email);
		Experience experience = listExperiences.get(1);
		// The arguments are phone, address, email, first name, last name, experience id and niveau
		// id.
		assertEquals(1, UserManager.modifyProfilCandidate(context, "71 111 222", "Sfax", email, "Ben Ali", "Mona",
				experience.getId(), listNiveaux.get(0).getId()));
		// The static user is updated in place, with each name in its own field.
		Candidate edited = (Candidate) EmploiFragmentActivity.user;
		assertEquals("Ben Ali", edited.getFirst_name());
		assertEquals("Mona", edited.getLast_name());
		assertEquals(experience.getName(), edited.getExperience().getName());

		Candidate logged = (Candidate) UserManager.logOn(context, email, "secret");
		assertEquals("Ben Ali", logged.getFirst_name());
		assertEquals("Mona", logged.getLast_name());
		assertEquals("Sfax", logged.getAdresse());
		assertEquals(listNiveaux.get(0).getId(), logged.getNiveau().getId());

		// The static user is reset to the stored account before the next edit.
		EmploiFragmentActivity.user = logged;
		// Switching to another account's email returns 0, and the stored email stays as it was.
		assertEquals(0, UserManager.modifyProfilCandidate(context, "71 111 222", "Sfax", taken, "Ben Ali", "Mona", -1, -1));
		assertEquals(email, UserManager.logOn(context, email, "secret").getEmail());
	}

	@Test
	public void enterpriseProfileUpdateClearsAndChangesFields() {
		String email = Backend.uniqueEmail("societe");
		newUser(2, email);
		assertEquals(1, UserManager.modifyProfilEnterprise(context, "71 000 000", "Sousse", email, "Société X",
				"71 000 001", "www.x.tn", listMetiers.get(3).getId()));
		// The second call sends "" for the fax and -1 for the métier. The fax is cleared, but the
		// métier keeps the value from the first call (index 3), unlike modifierOffre, where -1
		// clears it.
		assertEquals(1, UserManager.modifyProfilEnterprise(context, "71 000 000", "Sousse", email, "Société X", "",
				"www.x.tn", -1));
		Enterprise logged = (Enterprise) UserManager.logOn(context, email, "secret");
		assertEquals("Société X", logged.getNom_commercial());
		assertEquals("", logged.getFax());
		assertEquals("www.x.tn", logged.getSiteWeb());
		assertEquals(listMetiers.get(3).getName(), logged.getMetier().getName());
	}

	@Test
	public void uploadedPhotoIsServedUnderImageProfilUntilDeleted() {
		newUser(1, Backend.uniqueEmail("photo"));
		// The class runs in Robolectric's NATIVE graphics mode, so this 40×30 bitmap is really
		// encoded and decoded.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Mode 0 uploads the encoded photo and stores its file name as the user's logo.
		assertEquals(1, UserManager.modifyPhotoCandidate(context, Functions.encodePhoto(bitmap), 0));
		String logo = EmploiFragmentActivity.user.getLogo();
		assertFalse(Functions.isStringEmpty(logo));
		Bitmap served = Functions.getBitmapFromURL(context.getString(R.string.IMAGE_PROFIL) + logo);
		// The image served at IMAGE_PROFIL plus the logo name decodes to the same 40-pixel width.
		assertEquals(40, served.getWidth());

		// Mode 1 with no photo deletes it: the static logo becomes null and the stored logo empty.
		assertEquals(1, UserManager.modifyPhotoCandidate(context, null, 1));
		assertNull(EmploiFragmentActivity.user.getLogo());
		assertTrue(Functions.isStringEmpty(UserManager.logOn(context, EmploiFragmentActivity.user.getEmail(), "secret").getLogo()));
	}

	@Test
	public void favouritesAreAddedOnceListedByKindAndDeleted() {
		User owner = newUser(2, Backend.uniqueEmail("owner"));
		assertEquals(1, publish(owner, "Favori " + System.nanoTime()));
		int annonceId = UserManager.getMesPubs(context, owner.getId(), 1).get(0).getId();
		User fan = newUser(1, Backend.uniqueEmail("fan"));

		assertTrue(UserManager.addToFavoris(context, fan.getId(), annonceId));
		// A second add of the same ad returns false, so there are no duplicates.
		assertFalse(UserManager.addToFavoris(context, fan.getId(), annonceId));
		ArrayList<Annonce> favoris = UserManager.getMesFavoris(context, fan.getId(), 1, 1);
		assertEquals(1, favoris.size());
		assertEquals(annonceId, favoris.get(0).getId());
		// Kind 2 lists demandes only, so the offre is not among them.
		assertEquals(0, UserManager.getMesFavoris(context, fan.getId(), 2, 1).size());
		assertTrue(UserManager.deleteFavoris(context, fan.getId(), annonceId));
		assertEquals(0, UserManager.getMesFavoris(context, fan.getId(), 1, 1).size());
	}

	@Test
	public void ownAdsArePagedWithTheirOwnPageCount() {
		User owner = newUser(2, Backend.uniqueEmail("pubs"));
		for (int i = 0; i < 11; i++) {
			assertEquals(1, publish(owner, "Pub " + i));
		}
		// Preset to 7 to show that getMesPubs updates only NBR_PAGE_PUBS.
		AnnonceManager.NBR_PAGE_FAVORIS = 7;
		assertEquals(10, UserManager.getMesPubs(context, owner.getId(), 1).size());
		// Eleven ads at 10 per page give 2 pages.
		assertEquals(2, AnnonceManager.NBR_PAGE_PUBS);
		assertEquals(7, AnnonceManager.NBR_PAGE_FAVORIS);
		// Page 2 holds the oldest ad, "Pub 0", because own ads are listed newest first.
		assertEquals("Pub 0", UserManager.getMesPubs(context, owner.getId(), 2).get(0).getTitre());
	}

	@Test
	public void alertsFollowTheSavedSettingsLessTheDeletedOnes() {
		User owner = newUser(2, Backend.uniqueEmail("alertowner"));
		String titre = "Alerte " + System.nanoTime();
		assertEquals(1, publish(owner, titre));
		User watcher = newUser(1, Backend.uniqueEmail("watcher"));
		assertEquals(0, UserManager.getMesAlerts(context, watcher.getId(), 1).size());

		ArrayList<DataReglage> metiers = new ArrayList<DataReglage>();
		metiers.add(new DataReglage(listMetiers.get(4).getGuid(), listMetiers.get(4).getName(), true));
		metiers.add(new DataReglage(listMetiers.get(5).getGuid(), listMetiers.get(5).getName(), false));
		// getStrIDs(true, …) takes the checked métiers, here only index 4, the one publish uses.
		// Kind 1 follows offres, and the régions are "".
		assertTrue(UserManager.saveSettings(context, watcher.getId(), 1, DataReglage.getStrIDs(true, metiers), ""));
		ArrayList<Annonce> alerts = UserManager.getMesAlerts(context, watcher.getId(), 1);
		assertEquals(titre, alerts.get(0).getTitre());
		User relogged = UserManager.logOn(context, watcher.getEmail(), "secret");
		assertEquals(1, relogged.getOffre_demande());
		assertEquals(listMetiers.get(4).getGuid(), relogged.getListReglageMetiers().get(0).getGuid());
		// Saving "" for régions leaves the account with no région settings, so the list is null.
		assertNull(relogged.getListReglageRegions());

		assertTrue(UserManager.deleteAlert(context, watcher.getId(), alerts.get(0).getId()));
		ArrayList<Annonce> after = UserManager.getMesAlerts(context, watcher.getId(), 1);
		// The deleted ad must leave the head of the list, and the list may end up empty.
		assertTrue(after.isEmpty() || !titre.equals(after.get(0).getTitre()));

		// Switching the kind to 2 keeps the same métiers, and every alert is then a demande.
		assertTrue(UserManager.saveSettings(context, watcher.getId(), 2, DataReglage.getStrIDs(true, metiers), ""));
		for (Annonce a : UserManager.getMesAlerts(context, watcher.getId(), 1)) {
			assertEquals(2, a.getOffre_demande());
		}
	}
}
