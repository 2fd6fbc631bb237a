/*
 * Drives the log-in form through the app's own views, using accounts made directly on the running
 * backend. newAccount signs up a type 1 account with password "secret" and returns its unique
 * email, and connect fills both fields and presses the button. Each error dialog is dismissed with
 * App.ok before the next attempt, because every check reads the message of the dialog currently
 * shown.
 */
package com.dalvimex.tunisieemploi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.object.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log-in form reached from the drawer's Connexion entry: logging in and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

	private static String newAccount(String prefix) throws Exception {
		Backend.ensureStarted();
		String email = Backend.uniqueEmail(prefix);
		// signUp returns 1 on success, and any other value fails the test before the UI is
		// touched.
		assertEquals(1, UserManager.signUp(RuntimeEnvironment.getApplication(), "secret", email, 1));
		return email;
	}

	private static void connect(EmploiFragmentActivity main, String email, String password) {
		App.type(main, R.id.editEmailConnect, email);
		App.type(main, R.id.editPassWordConnect, password);
		App.click(main, R.id.btnConnexionAccount);
	}

	@Test
	public void logInListsTheFormErrorsRefusesAWrongPasswordThenOpensTheProfileAndRemembersTheEmail() throws Exception {
		String email = newAccount("login");
		final EmploiFragmentActivity main = App.start();
		App.click(main, R.id.linAccount);
		assertEquals("", App.text(main, R.id.editEmailConnect));

		connect(main, "", "");
		// Both errors come in one message, email first and then password, joined with no
		// separator.
		assertEquals(App.string(R.string.error_email_obli) + App.string(R.string.mot_de_passe_obligatoire), App.message());
		App.ok();
		// 'abc ' has four characters counting its trailing space, yet the expected error is still
		// the at-least-four one, next to the invalid-email error for 'nom@'.
		connect(main, "nom@", "abc ");
		assertEquals(App.string(R.string.error_email_invalide) + App.string(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res), App.message());
		App.ok();

		connect(main, email, "wrong");
		App.waitForDialog(App.string(R.string.authentification_erreur));
		App.ok();
		// A refused log-in clears the password field and leaves is_user_connected false.
		assertEquals("", App.text(main, R.id.editPassWordConnect));
		assertFalse(EmploiFragmentActivity.is_user_connected);

		connect(main, email, "secret");
		// The log-in answer arrives asynchronously, and the profile then replaces the form under
		// the same connexion tag.
		App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(App.string(R.string.connexion)) instanceof ProfilFragment);
		assertTrue(EmploiFragmentActivity.is_user_connected);
		assertEquals(email, EmploiFragmentActivity.user.getEmail());
		// After a successful log-in the account entries in the drawer appear, the drawer label
		// shows the email and no dialog is left open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.linCompteActions).getVisibility());
		assertEquals(email, App.text(main, R.id.tvDrawerConnexion));
		assertNull(App.dialog());

		// A second activity opens with the email already filled in, so the last successful
		// log-in's email outlives the activity that made it.
		EmploiFragmentActivity next = App.start();
		App.click(next, R.id.linAccount);
		assertEquals(email, App.text(next, R.id.editEmailConnect));
		App.type(next, R.id.editPassWordConnect, "secret");
		App.click(next, R.id.btnConnexionAccount);
		App.waitFor(() -> EmploiFragmentActivity.is_user_connected);
	}

	@Test
	public void forgottenPasswordNeedsAValidEmailAndAConfirmationAndTellsAKnownFromAnUnknownAddress() throws Exception {
		String email = newAccount("forgot");
		EmploiFragmentActivity main = App.start();
		App.click(main, R.id.linAccount);

		// The forgotten-password button checks the email field alone, with the same two errors as
		// the log-in.
		App.click(main, R.id.btnForgetPassWordAccount);
		assertEquals(App.string(R.string.error_email_obli), App.message());
		App.ok();
		App.type(main, R.id.editEmailConnect, "pas-un-email");
		App.click(main, R.id.btnForgetPassWordAccount);
		assertEquals(App.string(R.string.error_email_invalide), App.message());
		App.ok();

		App.type(main, R.id.editEmailConnect, email);
		App.click(main, R.id.btnForgetPassWordAccount);
		assertEquals(App.string(R.string.forget_msg), App.message());
		// Cancelling the confirmation sends nothing and leaves no dialog, and the next click asks
		// for confirmation again.
		App.cancel();
		assertNull(App.dialog());
		assertEquals(App.string(R.string.forget_msg), clickAndRead(main));
		App.ok();
		// The success message embeds the address through a format argument.
		App.waitForDialog(App.string(R.string.forgot_email_sent, email));
		App.ok();

		// An address that was never signed up gets the not-exist answer instead of the sent
		// message.
		String unknown = Backend.uniqueEmail("unknown");
		App.type(main, R.id.editEmailConnect, unknown);
		assertEquals(App.string(R.string.forget_msg), clickAndRead(main));
		App.ok();
		App.waitForDialog(App.string(R.string.forgot_email_not_exist));
	}

	private static String clickAndRead(EmploiFragmentActivity main) {
		App.click(main, R.id.btnForgetPassWordAccount);
		return App.message();
	}
}
