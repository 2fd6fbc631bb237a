/*
 * Tests the alert settings screen on a new candidate account made in setUp. openReglage logs in
 * and opens Mes alertes, dismissing its empty-list note, then runs the given action and builds the
 * settings screen from the intent that was started. choose sets rows of the métier or région
 * checkbox dialog. One test saves settings through UserManager, checks the screen shows them,
 * changes and saves them, and sees Mes alertes follow. The other shows that cancelling, the
 * Annuler button and a lost network all close the screen and store nothing.
 */
package com.dalvimex.tunisieemploi.activity;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.dialog.DataReglageListView;
import com.dalvimex.tunisieemploi.object.AllProportiesManager;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.User;
import com.dalvimex.tunisieemploi.object.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Réglages, opened from Mes alertes' button or its menu: the saved kind, métiers and régions
 * shown, changed through the checkbox lists and saved after the confirmation; cancel saves
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglageFragmentActivityTest {
	private Context context;
	private String email;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		AllProportiesManager.getAllProporties(context, true);
		email = Backend.uniqueEmail("reglage");
		// A fresh account per test, so the settings always start unset.
		assertEquals(1, UserManager.signUp(context, "secret", email, 1));
	}

	/** Logs in, opens Mes alertes and the settings screen that start opens, request 1005. */
	private ReglageFragmentActivity openReglage(Runnable start) throws Exception {
		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesAlerts);
		// A new account has no alerts yet, so Mes alertes first shows its empty note.
		App.waitForDialog(App.string(R.string.empty_alerts));
		App.ok();
		start.run();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1005, opened.requestCode & 0xffff);
		// The screen is built from the started intent, because Robolectric does not launch it by
		// itself.
		ReglageFragmentActivity reglage = Robolectric.buildActivity(ReglageFragmentActivity.class, opened.intent).setup().get();
		App.idle();
		return reglage;
	}

	/** Opens a checkbox list by its label, sets the rows given as index and state, confirms. */
	private static void choose(ReglageFragmentActivity reglage, int label, Object... rows) {
		App.click(reglage, label);
		ListView checks = App.inDialog(DataReglageListView.class);
		// rows alternates a row index and its checked state, so (11, false, 13, true) unchecks 11
		// and checks 13.
		for (int i = 0; i < rows.length; i += 2) {
			checks.setItemChecked((Integer) rows[i], (Boolean) rows[i + 1]);
		}
		App.ok();
	}

	@Test
	public void theSavedSettingsAreShownChangedAndSavedAndTheAlertsFollow() throws Exception {
		int userId = UserManager.logOn(context, email, "secret").getId();
		// Type 2 is stored with two métier guids joined by a comma and one région guid. The screen
		// shows type 2 as Demande.
		assertTrue(UserManager.saveSettings(context, userId, 2, listMetiers.get(11).getGuid() + "," + listMetiers.get(15).getGuid(),
				"" + listRegions.get(21).getGuid()));
		String titre = "Alerte réglée " + System.nanoTime();
		// An offre in région 20 and métier 13, with no owner, which the new settings below will
		// match.
		assertEquals(1, AnnonceManager.publierOffre(context, titre, "Poste", "rh@x.tn", "", "", "", -1, -1,
				listRegions.get(20).getId(), -1, listMetiers.get(13).getId(), -1, -1, "", "", ""));

		ReglageFragmentActivity reglage = openReglage(() -> App.click(App.main.get(), R.id.btnReglageAlert));
		assertTrue(((RadioButton) reglage.findViewById(R.id.rbDemandeReglage)).isChecked());
		// Two métiers take the plural text and one région the singular.
		assertEquals(App.string(R.string.nbr_metier_select_pluriel, 2), App.text(reglage, R.id.tvMetierReglage));
		assertEquals(App.string(R.string.nbr_region_select_singulier, 1), App.text(reglage, R.id.tvRegionReglage));

		App.click(reglage, R.id.tvMetierReglage);
		ListView checks = App.inDialog(DataReglageListView.class);
		// The dialog reflects the saved rows, and cancelling it changes nothing.
		assertTrue(checks.isItemChecked(11) && checks.isItemChecked(15) && !checks.isItemChecked(13));
		App.cancel();
		// Unchecking 11 and 15 and checking 13 leaves one métier, so the text turns singular.
		choose(reglage, R.id.tvMetierReglage, 11, false, 15, false, 13, true);
		assertEquals(App.string(R.string.nbr_metier_select_singulier, 1), App.text(reglage, R.id.tvMetierReglage));
		// Checking 20 and 23 and unchecking 21 leaves two régions.
		choose(reglage, R.id.tvRegionReglage, 20, true, 23, true, 21, false);
		assertEquals(App.string(R.string.nbr_region_select_pluriel, 2), App.text(reglage, R.id.tvRegionReglage));
		App.click(reglage, R.id.rbOffreReglage);

		App.click(reglage, R.id.btnValiderReglage);
		App.waitForDialog(App.string(R.string.msg_save_settings));
		App.ok();
		App.waitFor(() -> reglage.isFinishing());
		assertEquals(App.string(R.string.success_settings), App.toast());
		User saved = UserManager.logOn(context, email, "secret");
		// Offre is stored as 1, while the Demande read at the start was set up as 2.
		assertEquals(1, saved.getOffre_demande());
		assertEquals(listMetiers.get(13).getGuid(), saved.getListReglageMetiers().get(0).getGuid());
		assertEquals(2, saved.getListReglageRegions().size());

		EmploiFragmentActivity main = App.main.get();
		App.click(main, R.id.linAccueil);
		App.click(main, R.id.linMesAlerts);
		final ListView list = (ListView) main.findViewById(R.id.lvAlert);
		// Mes alertes now lists the offre matching région 20 and métier 13 first.
		App.waitFor(() -> !App.titles(list).isEmpty() && titre.equals(App.titles(list).get(0)));
	}

	@Test
	public void cancelOrNoNetworkClosesWithoutSaving() throws Exception {
		ReglageFragmentActivity reglage = openReglage(() -> shadowOf(App.main.get()).clickMenuItem(R.id.menu_reglage));
		// With no saved settings the screen defaults to Offre and shows no métier count.
		assertTrue(((RadioButton) reglage.findViewById(R.id.rbOffreReglage)).isChecked());
		assertEquals("", App.text(reglage, R.id.tvMetierReglage));
		App.click(reglage, R.id.rbDemandeReglage);
		choose(reglage, R.id.tvMetierReglage, 0, true);
		App.click(reglage, R.id.btnValiderReglage);
		App.waitForDialog(App.string(R.string.msg_save_settings));
		// Cancelling the save confirmation closes the screen without saving.
		App.cancel();
		assertTrue(reglage.isFinishing());

		// Built with no intent, the screen is only used here for its buttons.
		reglage = Robolectric.buildActivity(ReglageFragmentActivity.class).setup().get();
		App.click(reglage, R.id.btnAnnulerReglage);
		assertTrue(reglage.isFinishing());

		reglage = Robolectric.buildActivity(ReglageFragmentActivity.class).setup().get();
		App.click(reglage, R.id.rbDemandeReglage);
		// With the network off, the confirmed save fails with the connection dialog and still
		// closes the screen.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		App.click(reglage, R.id.btnValiderReglage);
		App.ok();
		App.waitForDialog(App.string(R.string.prob_de_connexion));
		App.ok();
		assertTrue(reglage.isFinishing());
		// Neither the static user nor the server copy changed: the type stays 0 and the métier
		// list stays null.
		assertEquals(0, EmploiFragmentActivity.user.getOffre_demande());
		assertNull(EmploiFragmentActivity.user.getListReglageMetiers());
		User user = UserManager.logOn(context, email, "secret");
		assertEquals(0, user.getOffre_demande());
		assertNull(user.getListReglageMetiers());
	}
}
