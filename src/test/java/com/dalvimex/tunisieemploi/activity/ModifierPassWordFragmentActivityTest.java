/*
 * Walks the password-change screen, opened from the main screen's menu for a logged-in candidate,
 * through its form errors, a cancelled confirmation and a wrong old password, then a real change.
 * change fills the three fields and submits, but it leaves any dialog open, so each call is
 * followed by an ok or a cancel. The screen finishes with result 12, which is handed back to the
 * main screen by hand; the main screen then logs the user out, and a log-in with the new password
 * closes the test.
 */
package com.dalvimex.tunisieemploi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.fragments.AccountFragment;
import com.dalvimex.tunisieemploi.object.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the password from the profil menu, which logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class ModifierPassWordFragmentActivityTest {

	private static String change(ModifierPassWordFragmentActivity screen, String old, String password, String confirm) {
		App.type(screen, R.id.editOldPassWordModifyPass, old);
		App.type(screen, R.id.editPassWordModifyPass, password);
		App.type(screen, R.id.editConfirmPassWordModifyPass, confirm);
		App.click(screen, R.id.btnValiderModifyPass);
		// Returns the dialog's text, or null when none came up, without dismissing it.
		return App.message();
	}

	@Test
	public void passwordChangeChecksTheFormAndTheOldPasswordThenLogsOut() throws Exception {
		Backend.ensureStarted();
		String email = Backend.uniqueEmail("pass");
		assertEquals(1, UserManager.signUp(RuntimeEnvironment.getApplication(), "secret", email, 1));
		EmploiFragmentActivity main = App.start();
		if (App.dialog() != null) {
			App.ok(); // Home's note of an empty list, when no test has published yet
		}
		App.logIn(main, email, "secret");
		shadowOf(main).clickMenuItem(R.id.menu_changePassword);
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		// Only the low 16 bits are compared, the part that holds the request code when a fragment
		// started the activity.
		assertEquals(1004, shadowOf(main).peekNextStartedActivityForResult().requestCode & 0xffff);
		final ModifierPassWordFragmentActivity screen = App.open(main, ModifierPassWordFragmentActivity.class);

		assertEquals(App.string(R.string.old_mot_de_passe_obligatoire) + App.string(R.string.new_mot_de_passe_obligatoire), change(screen, "", "", ""));
		App.ok();
		// The confirmation still holds "" from the previous call, and the three-letter old
		// password draws the four-character error, joined before the missing-confirmation error.
		App.type(screen, R.id.editOldPassWordModifyPass, "abc");
		App.type(screen, R.id.editPassWordModifyPass, "nouveau");
		App.click(screen, R.id.btnValiderModifyPass);
		assertEquals(App.string(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res) + App.string(R.string.mot_de_passe_doit_tre_confirm_),
				App.message());
		App.ok();
		// A mismatch is caught by the form before the old password is ever sent, so "wrong" is
		// accepted at this stage.
		assertEquals(App.string(R.string.le_mot_de_passe_et_la_confirmation_ne_sont_pas_identiques), change(screen, "wrong", "nouveau", "nouvel"));
		App.ok();

		assertEquals(App.string(R.string.confirm_update), change(screen, "wrong", "nouveau", "nouveau"));
		App.cancel();
		// Cancelling the confirmation sends nothing and leaves no dialog.
		assertNull(App.dialog());
		App.click(screen, R.id.btnValiderModifyPass);
		App.ok();
		// The server refuses the wrong old password, and the screen stays open.
		App.waitForDialog(App.string(R.string.modification_pass_erreur));
		App.ok();
		assertFalse(screen.isFinishing());

		assertEquals(App.string(R.string.confirm_update), change(screen, "secret", "nouveau", "nouveau"));
		App.ok();
		App.waitFor(() -> screen.isFinishing());
		assertEquals(App.string(R.string.succes_change_password), App.toast());
		// Result 12 is what makes the main screen log the user out once it receives it.
		assertEquals(12, shadowOf(screen).getResultCode());

		shadowOf(main).receiveResult(started, 12, null);
		App.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(App.string(R.string.connexion)) instanceof AccountFragment);
		assertFalse(EmploiFragmentActivity.is_user_connected);
		// After the logout the account tab shows the log-in form, and the account actions are
		// hidden.
		assertEquals(View.GONE, main.findViewById(R.id.linCompteActions).getVisibility());
		App.logIn(main, email, "nouveau");
	}
}
