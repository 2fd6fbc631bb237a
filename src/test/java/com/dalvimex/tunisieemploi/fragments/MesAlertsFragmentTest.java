/*
 * Walks the alerts screen end to end: eleven offres are published with one fixed région and
 * métier, a fresh account saves settings for that pair, and the UI logs in and opens Mes alertes.
 * The list shows ten matching ads, newest first, and the footer button found by
 * FavorisFragmentTest.more loads the eleventh and then hides. Opening the newest ad, deleting its
 * alert on the server and returning result 16 makes the screen reload from page one without that
 * ad.
 */
package com.dalvimex.tunisieemploi.fragments;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.object.AllProportiesManager;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Mes alertes, from the drawer: the active ads that match the saved settings, paged; opening one,
 * and the reload from page 1 when its alert comes back deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MesAlertsFragmentTest {

	@Test
	public void matchingAdsArePagedAndADeletedAlertLeavesTheList() throws Exception {
		Backend.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		AllProportiesManager.getAllProporties(context, true);
		// A shared nanoTime suffix ties the titles to this run, since ads from earlier runs stay
		// on the backend.
		String stamp = " " + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			assertEquals(1, AnnonceManager.publierOffre(context, "Alerte " + i + stamp, "Poste", "rh@x.tn", "", "", "", -1,
					-1, listRegions.get(22).getId(), -1, listMetiers.get(14).getId(), -1, -1, "", "", ""));
		}
		String email = Backend.uniqueEmail("alerts");
		assertEquals(1, UserManager.signUp(context, "secret", email, 1));
		int userId = UserManager.logOn(context, email, "secret").getId();
		// saveSettings takes the métier and région GUIDs as strings, while publierOffre took their
		// ids.
		assertTrue(UserManager.saveSettings(context, userId, 1, "" + listMetiers.get(14).getGuid(), "" + listRegions.get(22).getGuid()));

		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesAlerts);
		final ListView list = (ListView) main.findViewById(R.id.lvAlert);
		App.waitFor(() -> App.titles(list).size() == 10);
		// Alerte 10 was published last, so it heads page one and Alerte 0 falls to page two.
		assertEquals("Alerte 10" + stamp, App.titles(list).get(0));
		assertEquals(View.VISIBLE, ((View) FavorisFragmentTest.more(list).getParent()).getVisibility());
		FavorisFragmentTest.more(list).performClick();
		App.waitFor(() -> App.titles(list).size() == 11);
		assertEquals("Alerte 0" + stamp, App.titles(list).get(10));
		assertEquals(View.GONE, ((View) FavorisFragmentTest.more(list).getParent()).getVisibility());

		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// WHO_CALLED 3 identifies the alerts screen to the detail screen.
		assertEquals(3, opened.intent.getIntExtra("WHO_CALLED", 0));
		Annonce newest = opened.intent.getParcelableExtra("CURRENT_ANNONCE");
		assertEquals("Alerte 10" + stamp, newest.getTitre());
		assertTrue(UserManager.deleteAlert(context, userId, newest.getId()));
		shadowOf(main).receiveResult(opened.intent, 16, null);
		// After the reload the list holds ten again: Alerte 9 down to Alerte 0, all on page one.
		App.waitFor(() -> App.titles(list).size() == 10 && App.titles(list).get(0).equals("Alerte 9" + stamp));
		assertFalse(App.titles(list).contains("Alerte 10" + stamp));
	}
}
