/*
 * Covers the user's own ads screen: an account of type 2 publishes eleven offres, logs in through
 * the UI and opens Mes publications. The list pages ten ads and then one, and two round trips to
 * the detail screen check the reload. A deletion answered with result 15 and an edit answered with
 * result 17 both restart the list from page one.
 */
package com.dalvimex.tunisieemploi.fragments;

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
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.User;
import com.dalvimex.tunisieemploi.object.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Mes publications, from the drawer: the user's ads paged by their own page count, opening one,
 * and the reload from page 1 when it comes back deleted or edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MesPublicationsFragmentTest {

	@Test
	public void myAdsArePagedAndReloadFromPageOneAfterADeleteOrAnEdit() throws Exception {
		Backend.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		String email = Backend.uniqueEmail("pubs");
		assertEquals(1, UserManager.signUp(context, "secret", email, 2));
		User owner = UserManager.logOn(context, email, "secret");
		// Stamped titles keep this run's ads apart from those left by other tests.
		String stamp = " " + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			assertEquals(1, AnnonceManager.publierOffre(context, "Pub " + i + stamp, "Poste", "rh@x.tn", "", "", "",
					owner.getId(), -1, -1, -1, -1, -1, -1, "", "", ""));
		}
		EmploiFragmentActivity main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesPubs);
		final ListView list = (ListView) main.findViewById(R.id.lvPublications);
		App.waitFor(() -> App.titles(list).size() == 10);
		assertEquals("Pub 10" + stamp, App.titles(list).get(0));
		assertEquals(View.VISIBLE, ((View) FavorisFragmentTest.more(list).getParent()).getVisibility());
		FavorisFragmentTest.more(list).performClick();
		App.waitFor(() -> App.titles(list).size() == 11);
		assertEquals("Pub 0" + stamp, App.titles(list).get(10));
		assertEquals(View.GONE, ((View) FavorisFragmentTest.more(list).getParent()).getVisibility());

		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// WHO_CALLED 2 marks this screen as the caller of the detail screen.
		assertEquals(2, opened.intent.getIntExtra("WHO_CALLED", 0));
		Annonce newest = opened.intent.getParcelableExtra("CURRENT_ANNONCE");
		assertEquals("Pub 10" + stamp, newest.getTitre());
		// The ad is deleted on the server directly, so result 15 only tells the screen to reload.
		assertTrue(UserManager.deleteAnnonce(context, owner.getId(), newest.getId()));
		shadowOf(main).receiveResult(opened.intent, 15, null);
		// Ten ads remain, Pub 9 down to Pub 0, all on page one.
		App.waitFor(() -> App.titles(list).size() == 10 && App.titles(list).get(0).equals("Pub 9" + stamp));
		assertFalse(App.titles(list).contains("Pub 10" + stamp));

		list.performItemClick(null, 0, 0);
		opened = shadowOf(main).getNextStartedActivityForResult();
		// The detail screen is not run here, so its static annonce is set from the intent before
		// the edit is saved and result 17 is delivered.
		DetailFragmentActivity.annonce = opened.intent.getParcelableExtra("CURRENT_ANNONCE");
		assertEquals(1, AnnonceManager.modifierOffre(context, DetailFragmentActivity.annonce.getId(), "Edited" + stamp, "Poste",
				"rh@x.tn", "", "", "", owner.getId(), -1, -1, -1, -1, -1, -1, "", "", "", 0));
		shadowOf(main).receiveResult(opened.intent, 17, null);
		// The edited ad, first before the edit, is still first after the reload and carries its
		// new title.
		App.waitFor(() -> App.titles(list).get(0).equals("Edited" + stamp));
	}
}
