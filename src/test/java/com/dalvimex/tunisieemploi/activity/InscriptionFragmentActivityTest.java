/*
 * Drives the sign-up screen, opened from the account tab's log-in form, through its validation
 * messages, a refused taken email and two successful sign-ups, first as a candidate and then as an
 * enterprise. The helper openSignUp checks the request code the main screen used and opens the
 * screen it started, and fill types the form, submits it and dismisses any dialog. The test shares
 * the main screen and the static login state on EmploiFragmentActivity across its steps, so each
 * step depends on the fields and the connection left by the step before it.
 */
package com.dalvimex.tunisieemploi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.fragments.ProfilFragment;
import com.dalvimex.tunisieemploi.object.Candidate;
import com.dalvimex.tunisieemploi.object.Enterprise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up from the log-in form's Inscription button, as a candidate and as an enterprise. */
@RunWith(RobolectricTestRunner.class)
public class InscriptionFragmentActivityTest {

	private static InscriptionFragmentActivity openSignUp(EmploiFragmentActivity main) {
		App.click(main, R.id.btnInscriptionAccount);
		// Only the low 16 bits are compared, because a request started from a fragment carries the
		// fragment's own index in the upper bits.
		assertEquals(1002, shadowOf(main).peekNextStartedActivityForResult().requestCode & 0xffff);
		return App.open(main, InscriptionFragmentActivity.class);
	}

	private static String fill(InscriptionFragmentActivity ins, String email, String password, String confirm) {
		App.type(ins, R.id.editEmailInscrit, email);
		App.type(ins, R.id.editPassWordInscrit, password);
		App.type(ins, R.id.editConfirmPassWordInscrit, confirm);
		App.click(ins, R.id.btnValiderInscrit);
		// message is null when no dialog came up. Dismissing the dialog here lets the next fill
		// type into the form again.
		String message = App.message();
		if (message != null) {
			App.ok();
		}
		return message;
	}

	@Test
	public void signUpChecksTheFormRefusesATakenEmailAndConnectsTheNewCandidateOrEnterprise() throws Exception {
		String taken = Backend.uniqueEmail("taken");
		final EmploiFragmentActivity main = App.start();
		App.click(main, R.id.linAccount);
		InscriptionFragmentActivity ins = openSignUp(main);

		// An empty form yields one dialog whose text is both errors joined together, the email
		// error first.
		assertEquals(App.string(R.string.error_email_obli) + App.string(R.string.mot_de_passe_obligatoire), fill(ins, "", "", ""));
		App.type(ins, R.id.editEmailInscrit, taken);
		App.type(ins, R.id.editPassWordInscrit, "secret");
		// The confirmation field still holds the empty text from the previous fill, so this submit
		// can only fail on the missing confirmation.
		App.click(ins, R.id.btnValiderInscrit);
		assertEquals(App.string(R.string.mot_de_passe_doit_tre_confirm_), App.message());
		App.ok();
		assertEquals(App.string(R.string.error_email_invalide) + App.string(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res),
				fill(ins, "a@b", "abc", ""));
		// The email is valid here, so the mismatch is the only error left.
		assertEquals(App.string(R.string.le_mot_de_passe_et_la_confirmation_ne_sont_pas_identiques), fill(ins, taken, "secret", "secrez"));

		// Only the confirmation is retyped. The email and the password keep the values from the
		// last fill, so this submit passes the form.
		App.type(ins, R.id.editConfirmPassWordInscrit, "secret");
		App.click(ins, R.id.btnValiderInscrit);
		// The sign-up answers asynchronously, so the test waits for the screen to finish before it
		// reads the toast and the static user.
		App.waitFor(() -> ins.isFinishing());
		assertEquals(App.string(R.string.inscription_succes), App.toast());
		assertTrue(EmploiFragmentActivity.is_user_connected);
		assertTrue(EmploiFragmentActivity.user instanceof Candidate);
		// The email is read back from the "PREFS_NAME_EMAIL" preferences under the key
		// "PREFS_NAME_EMAIL_KEY"; "" is only the fallback when the key is absent.
		assertEquals(taken, ins.getSharedPreferences("PREFS_NAME_EMAIL", 0).getString("PREFS_NAME_EMAIL_KEY", ""));

		// A second sign-up with the same email, which is now registered, so the server refuses it
		// even with another password.
		InscriptionFragmentActivity again = openSignUp(main);
		App.type(again, R.id.editEmailInscrit, taken);
		App.type(again, R.id.editPassWordInscrit, "autre");
		App.type(again, R.id.editConfirmPassWordInscrit, "autre");
		App.click(again, R.id.btnValiderInscrit);
		App.waitForDialog(App.string(R.string.exist_mail));
		App.ok();
		assertEquals(R.drawable.edit_text_holo_light_error,
				shadowOf(again.findViewById(R.id.editEmailInscrit).getBackground()).getCreatedFromResId());
		// The refused screen stays open and the user is not connected.
		assertTrue(!again.isFinishing() && !EmploiFragmentActivity.is_user_connected);

		// The password and confirmation fields still hold "autre", so only the account type and
		// the email change before the next submit.
		String email = Backend.uniqueEmail("societe");
		((RadioButton) again.findViewById(R.id.rbEnterpriseInscrit)).setChecked(true);
		App.type(again, R.id.editEmailInscrit, email);
		App.click(again, R.id.btnValiderInscrit);
		App.waitFor(() -> again.isFinishing());
		assertTrue(EmploiFragmentActivity.user instanceof Enterprise);

		// Leaving the account tab and coming back rebuilds it, and the fragment under the
		// connexion tag is now the profile, showing the enterprise's email.
		App.click(main, R.id.linAccueil);
		App.click(main, R.id.linAccount);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(App.string(R.string.connexion)) instanceof ProfilFragment);
		assertEquals(email, App.text(main, R.id.autotvEmailProfilEnterprise));
	}
}
