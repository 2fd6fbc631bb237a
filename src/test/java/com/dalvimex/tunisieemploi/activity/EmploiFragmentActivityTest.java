/*
 * Each test starts the server and publishes one offre so the home list is not empty. It then
 * launches the app and drives the drawer by clicking the action bar's home item. The visible
 * fragment is checked by looking it up under a tag that is the text of a string resource. Logging
 * in through App.logIn makes the account entry show ProfilFragment instead of AccountFragment and
 * reveals the member entries.
 */
package com.dalvimex.tunisieemploi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.fragments.AccountFragment;
import com.dalvimex.tunisieemploi.fragments.FavorisFragment;
import com.dalvimex.tunisieemploi.fragments.HomeFragment;
import com.dalvimex.tunisieemploi.fragments.MesAlertsFragment;
import com.dalvimex.tunisieemploi.fragments.MesPublicationsFragment;
import com.dalvimex.tunisieemploi.fragments.ProfilFragment;
import com.dalvimex.tunisieemploi.fragments.PublishFragment;
import com.dalvimex.tunisieemploi.fragments.SearchFragment;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * The main screen's drawer: opening it, its entries, its header, and Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmploiFragmentActivityTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		// The result is not checked; the ad only fills the home list.
		AnnonceManager.publierOffre(context, "Offre", "Poste", "rh@x.tn", "", "", "", -1, -1, -1, -1, -1, -1, -1, "", "", "");
	}

	private static ActionsContentView drawer(EmploiFragmentActivity main) {
		return (ActionsContentView) main.findViewById(R.id.actionsContentView);
	}

	/** The fragment shown in the content pane. */
	private static Fragment shown(EmploiFragmentActivity main, int tag) {
		// Fragments are tagged with a resource's text, such as R.string.accueil, and the one found
		// must also be visible.
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(App.string(tag));
		assertTrue(fragment != null && fragment.isVisible());
		return fragment;
	}

	private static void open(EmploiFragmentActivity main, int entry) {
		// clickMenuItem returns true when the activity handled the home item, which opens the
		// drawer.
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		App.click(main, entry);
		// Choosing an entry must also close the drawer.
		assertFalse(drawer(main).isActionsShown());
	}

	@Test
	public void eachEntryOpensItsScreenAndTapsWhileOpenOnlyCloseTheDrawer() throws Exception {
		String email = Backend.uniqueEmail("drawer");
		assertEquals(1, UserManager.signUp(context, "secret", email, 1));
		EmploiFragmentActivity main = App.start();
		Fragment home = shown(main, R.string.accueil);
		assertTrue(home instanceof HomeFragment);

		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		assertTrue(drawer(main).isActionsShown());
		// A tap on the home screen's button while the drawer is open only closes the drawer; no
		// dialog opens.
		App.click(main, R.id.btnMetierHome);
		assertFalse(drawer(main).isActionsShown());
		assertNull(App.dialog());
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		App.click(main, R.id.linAccueil);
		assertFalse(drawer(main).isActionsShown());
		// assertSame shows that the same HomeFragment instance is shown again rather than a new
		// one.
		assertSame(home, shown(main, R.string.accueil));

		open(main, R.id.linChercher);
		assertTrue(shown(main, R.string.chercher) instanceof SearchFragment);
		open(main, R.id.linPublier);
		assertTrue(shown(main, R.string.publier) instanceof PublishFragment);
		// The account actions stay hidden while nobody is logged in.
		assertEquals(View.GONE, main.findViewById(R.id.linCompteActions).getVisibility());
		open(main, R.id.linAccount);
		assertTrue(shown(main, R.string.connexion) instanceof AccountFragment);
		open(main, R.id.linAccueil);
		assertSame(home, shown(main, R.string.accueil));

		App.logIn(main, email, "secret");
		// After login, the fragment under the connexion tag is the profile.
		assertTrue(shown(main, R.string.connexion) instanceof ProfilFragment);
		open(main, R.id.linMesFavoris);
		assertTrue(shown(main, R.string.mes_favoris) instanceof FavorisFragment);
		open(main, R.id.linMesPubs);
		assertTrue(shown(main, R.string.mes_pubs) instanceof MesPublicationsFragment);
		open(main, R.id.linMesAlerts);
		assertTrue(shown(main, R.string.mes_alerts) instanceof MesAlertsFragment);
	}

	@Test
	public void theHeaderShowsTheConnectedUsersEmailAndAvatar() throws Exception {
		EmploiFragmentActivity main = App.start();
		ImageView avatar = (ImageView) main.findViewById(R.id.ivConnexion);
		assertEquals(App.string(R.string.connexion), App.text(main, R.id.tvDrawerConnexion));
		// When logged out, the header shows the missing_avatar resource.
		assertEquals(R.drawable.missing_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		String email = Backend.uniqueEmail("avatar");
		assertEquals(1, UserManager.signUp(context, "secret", email, 1));
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The photo is stored before login so the header can load it once the user connects.
		assertEquals(1, UserManager.modifyPhotoCandidate(context, Functions.encodePhoto(photo), 0));
		App.logIn(main, email, "secret");
		assertEquals(email, App.text(main, R.id.tvDrawerConnexion));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linCompteActions).getVisibility());
		// The avatar loads asynchronously, so the test polls until the sampled pixel is blue.
		App.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& Color.blue(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(50, 50)) > 200);
	}

	@Test
	public void backClosesTheDrawerThenAsksBeforeLeaving() throws Exception {
		EmploiFragmentActivity main = App.start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		// With the drawer open, Back only closes it and asks nothing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(drawer(main).isActionsShown());
		assertNull(App.dialog());

		// With the drawer closed, a full down and up press asks before leaving; cancel keeps the
		// activity, and OK finishes it.
		main.dispatchKeyEvent(back);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(App.string(R.string.exit_app), App.message());
		App.cancel();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		App.ok();
		assertTrue(main.isFinishing());
	}
}
