/*
 * Exercises the profile screen that follows a log-in, for candidate accounts of type 1 and
 * enterprise accounts of type 2. logIn signs up on the running backend, starts the app and logs in
 * through the UI; menu clicks an action bar item and idles the looper; validate reads the error
 * dialog that follows, or the toast when no dialog came. Native graphics mode lets the photo test
 * draw real bitmaps and read their pixels back. New accounts are empty, so unset fields show " - "
 * until edited.
 */
package com.dalvimex.tunisieemploi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.MediaScanner;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.object.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile shown after logging in: viewing, editing, the photo, the password change and logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilFragmentTest {

	/** Makes an account of that type (1 candidate, 2 enterprise), starts the app and logs in. */
	private static EmploiFragmentActivity logIn(int type, String email) throws Exception {
		Backend.ensureStarted();
		assertEquals(1, UserManager.signUp(RuntimeEnvironment.getApplication(), "secret", email, type));
		EmploiFragmentActivity main = App.start();
		if (App.dialog() != null) {
			App.ok(); // Home's note of an empty list, when no test has published yet
		}
		App.logIn(main, email, "secret");
		return main;
	}

	private static void menu(EmploiFragmentActivity main, int item) {
		// Idling after the click runs whatever the menu item posted, so the caller sees its dialog
		// or its view change at once.
		shadowOf(main).clickMenuItem(item);
		App.idle();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Presses Valider and returns the dialog's message, or the toast when no dialog came. */
	private static String validate(EmploiFragmentActivity main) {
		App.click(main, R.id.btnValiderProfil);
		// An error dialog is dismissed here so that the next step starts with no dialog open.
		String message = App.message();
		if (message != null) {
			App.ok();
			return message;
		}
		return App.toast();
	}

	private static boolean onAccountForm(EmploiFragmentActivity main) {
		// The log-in form and the profile share the connexion tag, so only the fragment's type
		// tells which one is shown.
		return main.getSupportFragmentManager().findFragmentByTag(App.string(R.string.connexion)) instanceof AccountFragment;
	}

	@Test
	public void candidateProfileIsEditedWithThePickersAndValidatedAndAChangedEmailLogsOut() throws Exception {
		Backend.ensureStarted();
		String taken = Backend.uniqueEmail("taken");
		// A second account's email is taken so that a later change to that address can be refused.
		assertEquals(1, UserManager.signUp(RuntimeEnvironment.getApplication(), "secret", taken, 1));
		String email = Backend.uniqueEmail("cand");
		final EmploiFragmentActivity main = logIn(1, email);
		assertEquals(" - ", App.text(main, R.id.autotvNomProfilCandidate));
		assertEquals(" - ", App.text(main, R.id.autotvTelProfilCandidate));
		assertEquals(email, App.text(main, R.id.autotvEmailProfilCandidate));
		// The view mode hides both the edit fields and the Valider bar.
		assertTrue(!shown(main, R.id.editNomProfilCandidate) && !shown(main, R.id.linValidateProfil));

		menu(main, R.id.menu_editerProfil);
		assertTrue(shown(main, R.id.editNomProfilCandidate) && shown(main, R.id.linExperienceProfilCandidate));
		// Validating with nothing changed gives the no-update message.
		assertEquals(App.string(R.string.no_update_done), validate(main));
		App.type(main, R.id.editTelProfilCandidate, "12 34");
		App.type(main, R.id.editEmailProfilCandidate, " ");
		// "12 34" is refused as a phone and a blank email as missing; both errors come in one
		// message, phone first.
		assertEquals(App.string(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_) + App.string(R.string.error_email_obli), validate(main));
		App.type(main, R.id.editEmailProfilCandidate, "cand@");
		assertEquals(App.string(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_) + App.string(R.string.error_email_invalide), validate(main));

		App.type(main, R.id.editEmailProfilCandidate, email);
		App.type(main, R.id.editTelProfilCandidate, "71 222 333");
		App.type(main, R.id.editNomProfilCandidate, "Trabelsi");
		App.type(main, R.id.editPrenomProfilCandidate, "Amine");
		App.click(main, R.id.linExperienceProfilCandidate);
		App.pick(2);
		App.click(main, R.id.linNiveauProfilCandidate);
		App.pick(1);
		// The picker's choice shows in the edit-mode text, arraysExperiences_name[2], before
		// anything is saved.
		assertEquals(EmploiFragmentActivity.arraysExperiences_name[2], App.text(main, R.id.autotvExperienceProfilCandidateEdit));
		App.click(main, R.id.btnValiderProfil);
		// Saving is asynchronous, and the Valider bar hiding marks the return to view mode.
		App.waitFor(() -> !shown(main, R.id.linValidateProfil));
		assertEquals(App.string(R.string.success_change_personnel_data), App.toast());
		assertEquals("Trabelsi", App.text(main, R.id.autotvNomProfilCandidate));
		assertEquals("Amine", App.text(main, R.id.autotvPrenomProfilCandidate));
		assertEquals("71 222 333", App.text(main, R.id.autotvTelProfilCandidate));
		assertEquals(EmploiFragmentActivity.arraysExperiences_name[2], App.text(main, R.id.autotvExperienceProfilCandidate));
		assertEquals(EmploiFragmentActivity.arraysNiveaux_name[1], App.text(main, R.id.autotvNiveauProfilCandidate));

		menu(main, R.id.menu_editerProfil);
		App.type(main, R.id.editEmailProfilCandidate, taken);
		App.click(main, R.id.btnValiderProfil);
		// Changing to an address already in use is refused with exist_mail, and the session keeps
		// its old email.
		App.waitForDialog(App.string(R.string.exist_mail));
		App.ok();
		assertEquals(email, EmploiFragmentActivity.user.getEmail());

		String changed = Backend.uniqueEmail("changed");
		App.type(main, R.id.editEmailProfilCandidate, changed);
		App.click(main, R.id.btnValiderProfil);
		// A successful email change logs the user out and shows the log-in form with the new email
		// filled in.
		App.waitFor(() -> onAccountForm(main));
		assertEquals(App.string(R.string.success_change_personnel_data), App.toast());
		assertTrue(!EmploiFragmentActivity.is_user_connected && !shown(main, R.id.linCompteActions));
		assertEquals(changed, App.text(main, R.id.editEmailConnect));
	}

	@Test
	public void enterpriseProfileChecksFaxAndUrlAndSavesTheSecteur() throws Exception {
		String email = Backend.uniqueEmail("ent");
		final EmploiFragmentActivity main = logIn(2, email);
		assertEquals(" - ", App.text(main, R.id.autotvNomProfilEnterprise));
		assertEquals(" - ", App.text(main, R.id.autotvFaxProfilEnterprise));
		assertEquals(" - ", App.text(main, R.id.autotvWebSiteProfilEnterprise));
		assertEquals(email, App.text(main, R.id.autotvEmailProfilEnterprise));

		menu(main, R.id.menu_editerProfil);
		App.type(main, R.id.editFaxProfilEnterprise, "fax");
		App.type(main, R.id.editWebSiteProfilEnterprise, "societe");
		// "fax" and "societe" fail the fax and URL checks together, fax first.
		assertEquals(App.string(R.string.le_num_ro_de_fax_saisi_n_est_pas_valide_) + App.string(R.string.l_url_saisi_n_est_pas_valide_), validate(main));

		App.type(main, R.id.editNomProfilEnterprise, "Société Sahel");
		App.type(main, R.id.editFaxProfilEnterprise, "+216 73 000 111");
		App.type(main, R.id.editWebSiteProfilEnterprise, "www.sahel.tn");
		App.click(main, R.id.linSecteurProfilEnterprise);
		// The secteur picker lists the métier names, so index 3 shows arraysMetiers_name[3].
		App.pick(3);
		App.click(main, R.id.btnValiderProfil);
		App.waitFor(() -> !shown(main, R.id.linValidateProfil));
		assertEquals(App.string(R.string.success_change_personnel_data), App.toast());
		assertEquals("Société Sahel", App.text(main, R.id.autotvNomProfilEnterprise));
		assertEquals("+216 73 000 111", App.text(main, R.id.autotvFaxProfilEnterprise));
		assertEquals("www.sahel.tn", App.text(main, R.id.autotvWebSiteProfilEnterprise));
		assertEquals(EmploiFragmentActivity.arraysMetiers_name[3], App.text(main, R.id.autotvSecteurProfilEnterprise));
		// The phone was never edited, so it keeps the empty marker.
		assertEquals(" - ", App.text(main, R.id.autotvTelProfilEnterprise));
	}

	private static void rename(final EmploiFragmentActivity main, String nom, String prenom) throws Exception {
		menu(main, R.id.menu_editerProfil);
		App.type(main, R.id.editNomProfilCandidate, nom);
		App.type(main, R.id.editPrenomProfilCandidate, prenom);
		App.click(main, R.id.btnValiderProfil);
		App.waitFor(() -> !shown(main, R.id.linValidateProfil));
	}

	@Test
	public void swappedNomAndPrenomAreStillSwappedAfterLoggingInAgain() throws Exception {
		String email = Backend.uniqueEmail("swap");
		EmploiFragmentActivity main = logIn(1, email);
		// Renaming twice swaps nom and prénom; logging out and back in reloads them from the
		// server, and the swapped order must stick.
		rename(main, "Amel", "Jlassi");
		rename(main, "Jlassi", "Amel");
		menu(main, R.id.menu_deconnexion);
		App.logIn(main, email, "secret");
		assertEquals("Jlassi", App.text(main, R.id.autotvNomProfilCandidate));
		assertEquals("Amel", App.text(main, R.id.autotvPrenomProfilCandidate));
	}

	/** Chooses album (OK) or camera (cancel), writes a photo of that colour where the intent asks and returns it. */
	private static void takePhoto(EmploiFragmentActivity main, boolean album, int color) throws Exception {
		// The choice dialog maps OK to the album and cancel to the camera, and the asserted intent
		// action confirms which one started.
		menu(main, R.id.menu_changePhoto);
		assertEquals(App.string(R.string.choice_photo), App.message());
		if (album) {
			App.ok();
		} else {
			App.cancel();
		}
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(album ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		// A 400 by 300 bitmap of one colour is compressed to JPEG at quality 90 and written to the
		// path that the intent's output extra names.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(Paths.get(((Uri) intent.getParcelableExtra("output")).getPath()), jpeg.toByteArray());
		// The album result carries an empty Intent and the camera result none, and either way a
		// confirmation dialog comes before the upload.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, album ? new Intent() : null);
		App.idle();
		assertEquals(App.string(R.string.update_photo_confirmation), App.message());
		App.ok();
	}

	private static int centre(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Samples the centre pixel of the bitmap currently shown.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static boolean near(int color, int expected) {
		// Only red and blue are compared, each within 20, which is enough to tell red from blue
		// after JPEG loss; green is not checked.
		return Math.abs(Color.red(color) - Color.red(expected)) < 20 && Math.abs(Color.blue(color) - Color.blue(expected)) < 20;
	}

	@Test
	public void photoComesFromTheAlbumOrTheCameraShowsInTheProfileAndTheDrawerAndIsDeleted() throws Exception {
		// Mounted external storage and the MediaScanner provider under the MediaStore authority
		// must be in place before the photo flow runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final EmploiFragmentActivity main = logIn(1, Backend.uniqueEmail("photo"));
		final ImageView profil = (ImageView) main.findViewById(R.id.ivProfilCandidate);
		final ImageView drawer = (ImageView) main.findViewById(R.id.ivConnexion);
		// Deleting when there is no photo gives a toast and no dialog.
		menu(main, R.id.menu_suppPhoto);
		assertNull(App.dialog());
		assertEquals(App.string(R.string.delete_photo_profil_no), App.toast());
		menu(main, R.id.menu_changePhoto);
		App.ok();
		// An album result written before any photo file exists gives the update-error toast.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(App.string(R.string.update_photo_error), App.toast());

		takePhoto(main, true, Color.RED);
		// The success toast comes with the profile image, and the drawer's image updates
		// separately, so it is waited for as well.
		App.waitFor(() -> App.string(R.string.success_change_personnel_data).equals(App.toast()));
		assertTrue(near(centre(profil), Color.RED));
		App.waitFor(() -> near(centre(drawer), Color.RED));

		takePhoto(main, false, Color.BLUE);
		App.waitFor(() -> near(centre(profil), Color.BLUE));
		App.waitFor(() -> near(centre(drawer), Color.BLUE));

		menu(main, R.id.menu_suppPhoto);
		assertEquals(App.string(R.string.delete_photo_confirmation), App.message());
		App.ok();
		// Deleting clears the user's logo, and both images fall back to their default drawables.
		App.waitFor(() -> EmploiFragmentActivity.user.getLogo() == null);
		assertEquals(R.drawable.timeline_profile_silhouette, shadowOf(profil.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.missing_avatar, shadowOf(drawer.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void logOutFromTheMenuHidesTheAccountEntriesAndConnexionShowsTheLogInForm() throws Exception {
		String email = Backend.uniqueEmail("logout");
		EmploiFragmentActivity main = logIn(2, email);
		assertTrue(shown(main, R.id.linCompteActions));
		// Logging out from the menu shows the log-in form, clears user and the connected flag,
		// hides the account entries and resets the drawer label.
		menu(main, R.id.menu_deconnexion);
		assertTrue(onAccountForm(main));
		assertTrue(!EmploiFragmentActivity.is_user_connected && EmploiFragmentActivity.user == null);
		assertTrue(!shown(main, R.id.linCompteActions));
		assertEquals(App.string(R.string.connexion), App.text(main, R.id.tvDrawerConnexion));
		// Going home and back to Connexion still shows the form, with the logged-out email filled
		// in.
		App.click(main, R.id.linAccueil);
		App.click(main, R.id.linAccount);
		assertTrue(onAccountForm(main));
		assertEquals(email, App.text(main, R.id.editEmailConnect));
	}
}
