/*
 * Exercises start-up: the splash screen loads the reference data and the latest offres and then
 * opens the main screen, which lists them and records a page view. The other tests cover a server
 * that is down after an earlier launch, no network at all, and the device registration that
 * reaches the server only on the second start.
 */
package com.dalvimex.tunisieemploi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up: the splash loads the reference lists and the latest offres, then opens the main
 * screen; its fallbacks when the server or the network is down; and the work the main screen does
 * in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startUpOpensTheMainScreenOnTheLatestOffres() throws Exception {
		Backend.ensureStarted();
		String titre = "Comptable " + System.nanoTime();
		// A freshly published offre, so it has to head the Home list after start-up.
		assertEquals(1, AnnonceManager.publierOffre(RuntimeEnvironment.getApplication(), titre, "Poste", "rh@x.tn", "",
				"", "", -1, -1, -1, -1, -1, -1, -1, "", "", ""));
		EmploiFragmentActivity main = App.start();
		assertTrue(App.splash.get().isFinishing());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.plvAccueil)).getRefreshableView();
		assertEquals(titre, App.titles(list).get(0));
		// Start-up records the Home page view with the accueil title.
		assertTrue(GoogleAnalyticsTracker.getInstance().getPageViews().contains("/Emplois-Android : " + App.string(R.string.accueil)));
	}

	@Test
	public void theKeptReferenceReplyOpensTheMainScreenWhenTheServerIsDown() throws Exception {
		// A first launch while the server is up, before it is stopped.
		App.launch();
		Backend.stop();
		try {
			EmploiFragmentActivity main = App.start();
			assertFalse(main.isFinishing());
			// With the server down the main screen still opens, then reports that the latest ads
			// failed to load.
			App.waitForDialog(App.string(R.string.last_annonce_load_fail));
		} finally {
			Backend.ensureStarted();
		}
	}

	@Test
	public void withoutNetworkTheSplashShowsTheNoConnectionImage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network the splash hides its progress, shows the no-connection background and
		// starts no other screen.
		shadowOf(cm).setDefaultNetworkActive(false);
		SplashActivity splash = App.launch();
		assertEquals(View.GONE, splash.findViewById(R.id.progress_splash).getVisibility());
		assertEquals(R.drawable.p_connexion, shadowOf(splash.findViewById(R.id.bg_splash).getBackground()).getCreatedFromResId());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void theDeviceRegistrationReachesTheServerOnTheNextStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		App.start();
		// The first start gets a registration id but does not mark it as registered on the server;
		// the second start marks it, asynchronously.
		assertFalse(GCMRegistrar.getRegistrationId(context).isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(context));
		App.start();
		App.waitFor(() -> GCMRegistrar.isRegisteredOnServer(context));
	}
}
