/*
 * Each test publishes ads or signs up accounts through the managers against the local server,
 * starts the app, and opens the detail by clicking a row of one of the main screen's lists. It
 * then checks the detail's views, its menu, and the intents, dialogs or result codes its actions
 * produce. The static helpers offre, photo, openRow, showsRed and offline are also used by
 * FacebookFragmentActivityTest. The user field links account() to the manager calls made later in
 * the same test.
 */
package com.dalvimex.tunisieemploi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The ad's detail, opened from a row of the list that starts it: its fields, photo, description
 * and contact rows, its menu per caller, call and mail, favourites, deleting an own ad or alert,
 * and sharing by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailFragmentActivityTest {
	/**
	 * These are the ids that menu() inspects; since it returns a set, their order does not matter.
	 */
	private static final int[] MENU = { R.id.menu_facebook, R.id.menu_email, R.id.menu_addFav, R.id.menu_deleteFav,
			R.id.menu_sendMail, R.id.menu_appeler, R.id.menu_modify, R.id.menu_delete };
	/**
	 * Id of the account that account() signed up last; it stays 0 until account runs.
	 */
	private int user;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A red JPEG, as Publish sends it. */
	static String photo() {
		// The image is 40 by 40, which is enough for showsRed, since that samples the pixel at
		// (5,5).
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return Functions.encodePhoto(bitmap);
	}

	/** Publishes an offre of métier 1 with its contact, a site but no fax. */
	static String offre(String prefix, String photo) throws Exception {
		Backend.ensureStarted();
		// The nanoTime suffix keeps titles distinct across tests that share one server, so a
		// lookup by title finds only this ad.
		String titre = prefix + " " + System.nanoTime();
		// The -1 arguments leave choices unset, which is why region fields show " - ". The empty
		// fax is why the fax row is hidden in the first test.
		assertEquals(1, AnnonceManager.publierOffre(context(), titre, "<p>Poste <b>stable</b></p>", "rh@soc.tn", "71000111",
				"Rue de Rome", photo, -1, -1, -1, -1, 1, -1, -1, "Soc SA", "", "www.soc.tn"));
		return titre;
	}

	/** Signs up an account, keeps its id in user and returns its e-mail. */
	private String account(int type) throws Exception {
		Backend.ensureStarted();
		String email = Backend.uniqueEmail("det");
		// signUp leaves the new user in EmploiFragmentActivity.user. Tests later log in with the
		// returned e-mail and "secret".
		assertEquals(1, UserManager.signUp(context(), "secret", email, type));
		user = EmploiFragmentActivity.user.getId();
		return email;
	}

	static ListView home(EmploiFragmentActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.plvAccueil)).getRefreshableView();
	}

	/** Clicks the row of the list that shows titre and opens the detail that it starts. */
	static DetailFragmentActivity openRow(EmploiFragmentActivity main, int listId, String titre) throws Exception {
		// The home list sits inside a pull-to-refresh view, so its ListView comes through home();
		// the other lists are plain ListViews found by id.
		final ListView list = listId == R.id.plvAccueil ? home(main) : (ListView) main.findViewById(listId);
		App.waitFor(() -> App.titles(list).contains(titre));
		// The title's index among the rows plus the header count gives the adapter position. For
		// example, index 2 with one header clicks position 3.
		int position = App.titles(list).indexOf(titre) + list.getHeaderViewsCount();
		list.performItemClick(null, position, position);
		// Idling lets the click's activity start be recorded before App.open looks for the detail.
		App.idle();
		return App.open(main, DetailFragmentActivity.class);
	}

	/** The items of the detail's menu that show, as the window builds it. */
	static Set<Integer> menu(Activity detail) {
		// This runs the same entry the window uses to build the options panel, so item visibility
		// reflects what the activity sets while building it.
		Menu menu = new RoboMenu(detail);
		detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		Set<Integer> visible = new HashSet<Integer>();
		for (int id : MENU) {
			if (menu.findItem(id).isVisible()) {
				visible.add(id);
			}
		}
		return visible;
	}

	/** Whether the image view shows the red picture that photo() made. */
	static boolean showsRed(ImageView image) {
		int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
		// The thresholds accept the red that photo() made even after JPEG encoding has shifted its
		// values slightly.
		return Color.red(pixel) > 200 && Color.green(pixel) < 60;
	}

	static int annonceId(String titre) {
		// Only the list returned for these arguments is searched. A title missing from it ends in
		// an AssertionError that carries the title.
		for (Annonce a : AnnonceManager.getLastAnnonces(context(), 1, -1, -1, 1)) {
			if (a.getTitre().equals(titre)) {
				return a.getId();
			}
		}
		throw new AssertionError(titre);
	}

	static void offline(boolean off) {
		// Turns Robolectric's default network off or on; the tests then expect the
		// connection-problem dialog for actions that need the network.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(!off);
	}

	static Set<Integer> set(Integer... ids) {
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	static void assertFinishedWith(Activity activity, int result) {
		// Checks that the activity closed itself and set this result code.
		assertTrue(activity.isFinishing());
		assertEquals(result, shadowOf(activity).getResultCode());
	}

	@Test
	public void aHomeRowShowsTheOffreItsPhotoDescriptionFilledContactRowsAndMenu() throws Exception {
		// The ad is published before the app starts so that the home list loads it.
		String titre = offre("Analyste", photo());
		EmploiFragmentActivity main = App.start();
		final DetailFragmentActivity detail = openRow(main, R.id.plvAccueil, titre);

		assertEquals(titre, App.text(detail, R.id.tvTitreDetail));
		assertEquals("Informatique et télécoms", App.text(detail, R.id.tvMetierDetail));
		assertEquals(" - ", App.text(detail, R.id.tvRegionDetail));
		// The description reaches the WebView as the same HTML that was published.
		assertEquals("<p>Poste <b>stable</b></p>", shadowOf((android.webkit.WebView) detail.findViewById(R.id.wvDescription))
				.getLastLoadDataWithBaseURL().data);
		final ImageView image = (ImageView) detail.findViewById(R.id.ivAnnonceDetail);
		// The photo loads asynchronously, so the test polls until it shows.
		App.waitFor(() -> showsRed(image));

		assertEquals("rh@soc.tn", App.text(detail, R.id.tvEmailContact));
		assertEquals("71000111", App.text(detail, R.id.tvTelContact));
		assertEquals("Rue de Rome", App.text(detail, R.id.tvAdresseContact));
		assertEquals("Soc SA", App.text(detail, R.id.tvNomComContact));
		assertEquals("www.soc.tn", App.text(detail, R.id.tvWebsiteContact));
		for (int row : new int[] { R.id.linFaxContact, R.id.linNomContact, R.id.linPrenomContact }) {
			assertEquals(View.GONE, visibility(detail, row));
		}
		assertEquals(View.VISIBLE, visibility(detail, R.id.linContactSendMail));
		// For an ad opened from the home list, the menu offers no favourite removal, modify or
		// delete.
		assertEquals(set(R.id.menu_facebook, R.id.menu_email, R.id.menu_addFav, R.id.menu_sendMail, R.id.menu_appeler),
				menu(detail));
	}

	@Test
	public void openedWithoutItsAdItShowsTheErrorWhoseOkClosesIt() throws Exception {
		// The intent carries WHO_CALLED but no ad, which leads to the retry error dialog.
		DetailFragmentActivity detail = Robolectric.buildActivity(DetailFragmentActivity.class,
				new Intent().putExtra("WHO_CALLED", 1)).setup().get();
		assertEquals(App.string(R.string.erreur_reessayer), App.message());
		App.ok();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theRowsAndTheMenuCallAndMailTheAdvertiser() throws Exception {
		String titre = offre("Technicien", "");
		DetailFragmentActivity detail = openRow(App.start(), R.id.plvAccueil, titre);
		// The contact row and the menu item must both start the same call intent, with request
		// code 1013.
		for (Runnable call : new Runnable[] { () -> App.click(detail, R.id.linContactAppeler),
				() -> shadowOf(detail).clickMenuItem(R.id.menu_appeler) }) {
			call.run();
			IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CALL, started.intent.getAction());
			assertEquals("tel:71000111", started.intent.getDataString());
			assertEquals(1013, started.requestCode);
		}
		for (Runnable mail : new Runnable[] { () -> App.click(detail, R.id.linContactSendMail),
				() -> shadowOf(detail).clickMenuItem(R.id.menu_sendMail) }) {
			mail.run();
			// The mail action starts a chooser, and the ACTION_SEND intent is read out of its
			// EXTRA_INTENT.
			Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Arrays.asList("rh@soc.tn"), Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		}
	}

	@Test
	public void theMenuSharesTheAdByMailAsItsHtmlAndNeedsTheNetwork() throws Exception {
		String titre = offre("Vendeur", "");
		DetailFragmentActivity detail = openRow(App.start(), R.id.plvAccueil, titre);
		shadowOf(detail).clickMenuItem(R.id.menu_email);
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(titre, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The expected HTML is built from the published fields, with " - " for each field the ad
		// left unset.
		assertEquals(Functions.getStrToShare(titre, "<p>Poste <b>stable</b></p>", "rh@soc.tn", "Rue de Rome", "71000111", 1,
				" - ", " - ", " - ", " - ", " - ", "Informatique et télécoms", " - ", " - ", "Soc SA", " - ", "www.soc.tn"),
				send.getStringExtra(Intent.EXTRA_HTML_TEXT));

		// Empties the record of started activities so that the final null check sees only what the
		// offline clicks started.
		while (shadowOf(detail).getNextStartedActivity() != null) {
			// the splash's start of the main screen is still on record
		}
		offline(true);
		for (int item : new int[] { R.id.menu_email, R.id.menu_facebook }) {
			shadowOf(detail).clickMenuItem(item);
			assertEquals(App.string(R.string.prob_de_connexion), App.message());
			App.ok();
		}
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void addingToFavouritesAsksToLogInThenAddsOnceWhenConnected() throws Exception {
		String titre = offre("Serveur", "");
		// Signing up through the manager does not leave the started app connected, so the first
		// add asks the user to log in.
		String email = account(1);
		EmploiFragmentActivity main = App.start();
		DetailFragmentActivity detail = openRow(main, R.id.plvAccueil, titre);
		shadowOf(detail).clickMenuItem(R.id.menu_addFav);
		assertEquals(App.string(R.string.vous_n_tes_pas_connect_e_voulez_vous_vous_connecter_), App.message());
		App.cancel();
		// Cancelling keeps the detail open; confirming finishes it with result 14.
		assertFalse(detail.isFinishing());
		shadowOf(detail).clickMenuItem(R.id.menu_addFav);
		App.ok();
		assertFinishedWith(detail, 14);

		App.logIn(main, email, "secret");
		App.click(main, R.id.linAccueil);
		detail = openRow(main, R.id.plvAccueil, titre);
		shadowOf(detail).clickMenuItem(R.id.menu_addFav);
		App.waitForDialog(App.string(R.string.annonce_add_success_favoris));
		App.ok();
		// Adding the same ad a second time only shows the "already exists" dialog.
		shadowOf(detail).clickMenuItem(R.id.menu_addFav);
		App.waitForDialog(App.string(R.string.annonce_already_exist_favoris_));
		assertEquals(titre, UserManager.getMesFavoris(context(), user, 1, 1).get(0).getTitre());
	}

	@Test
	public void aFavouriteIsRemovedFromItsDetailAfterConfirming() throws Exception {
		String titre = offre("Chauffeur", "");
		String email = account(2);
		// The favourite is added through the manager before the app starts, using the id found by
		// title.
		assertTrue(UserManager.addToFavoris(context(), user, annonceId(titre)));
		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesFavoris);
		DetailFragmentActivity detail = openRow(main, R.id.lvFavoris, titre);
		// Opened from the favourites list, the menu swaps adding a favourite for removing it.
		assertEquals(set(R.id.menu_facebook, R.id.menu_email, R.id.menu_deleteFav, R.id.menu_sendMail, R.id.menu_appeler),
				menu(detail));

		shadowOf(detail).clickMenuItem(R.id.menu_deleteFav);
		assertEquals(App.string(R.string.confirm_delete_favoris), App.message());
		App.cancel();
		shadowOf(detail).clickMenuItem(R.id.menu_deleteFav);
		App.ok();
		App.waitForDialog(App.string(R.string.annonce_delete_success_favoris));
		App.ok();
		assertFinishedWith(detail, 13);
		assertTrue(UserManager.getMesFavoris(context(), user, 1, 1).isEmpty());
	}

	@Test
	public void anOwnDemandeShowsNomAndPrenomAsPublishedAndIsDeletedAfterConfirming() throws Exception {
		String email = account(1);
		String titre = "Stage " + System.nanoTime();
		// The demande is published with user as its owner and leaves e-mail, address and photo
		// empty, so only the phone row of those stays visible.
		assertEquals(1, AnnonceManager.publierDemande(context(), titre, "Cherche un stage", "", "22000333", "", "", user,
				-1, -1, -1, -1, -1, -1, "Ben Salah", "Amine"));
		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesPubs);
		DetailFragmentActivity detail = openRow(main, R.id.lvPublications, titre);

		assertEquals("Ben Salah", App.text(detail, R.id.tvNomContact));
		assertEquals("Amine", App.text(detail, R.id.tvPrenomContact));
		for (int row : new int[] { R.id.linEmailContact, R.id.linAdresseContact, R.id.linNomComContact, R.id.linFaxContact,
				R.id.linSiteContact, R.id.linContactAppeler }) {
			assertEquals(View.GONE, visibility(detail, row));
		}
		assertEquals(View.VISIBLE, visibility(detail, R.id.linTelContact));
		// For an own publication, the menu offers modify and delete but no favourite, mail or
		// call.
		assertEquals(set(R.id.menu_facebook, R.id.menu_email, R.id.menu_modify, R.id.menu_delete), menu(detail));

		offline(true);
		// Offline, deleting shows the connection dialog before any confirmation is asked.
		shadowOf(detail).clickMenuItem(R.id.menu_delete);
		assertEquals(App.string(R.string.prob_de_connexion), App.message());
		App.ok();
		offline(false);
		shadowOf(detail).clickMenuItem(R.id.menu_delete);
		assertEquals(App.string(R.string.confirm_delete_pub), App.message());
		App.ok();
		App.waitForDialog(App.string(R.string.annonce_a_t_supprimer_avec_succ_s_));
		App.ok();
		assertFinishedWith(detail, 15);
		assertTrue(UserManager.getMesPubs(context(), user, 1).isEmpty());
	}

	@Test
	public void anAlertIsDeletedFromItsDetailAfterConfirming() throws Exception {
		String email = account(1);
		// Saving settings before publishing makes the later offre appear in this user's alert
		// list, which the test then opens.
		assertTrue(UserManager.saveSettings(context(), user, 1, "", ""));
		String titre = offre("Infirmier", "");
		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesAlerts);
		DetailFragmentActivity detail = openRow(main, R.id.lvAlert, titre);
		// Opened from the alerts list, the menu is the home set plus delete.
		assertEquals(set(R.id.menu_facebook, R.id.menu_email, R.id.menu_addFav, R.id.menu_sendMail, R.id.menu_appeler,
				R.id.menu_delete), menu(detail));

		shadowOf(detail).clickMenuItem(R.id.menu_delete);
		assertEquals(App.string(R.string.confirm_delete_alerte), App.message());
		App.ok();
		App.waitForDialog(App.string(R.string.alert_a_t_supprimer_avec_succ_s_));
		App.ok();
		assertFinishedWith(detail, 16);
		// After deletion, no remaining alert carries this title.
		for (Annonce a : UserManager.getMesAlerts(context(), user, 1)) {
			assertFalse(titre.equals(a.getTitre()));
		}
	}
}
