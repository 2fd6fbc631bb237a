/*
 * Drives the publish screen of the running app through Robolectric and checks what reaches the
 * backend. The account helper creates a profiled user and stores it in the static
 * EmploiFragmentActivity.user, which lastPublished later reads. The account helper must run before
 * openPublish, because it loads the reference lists that both the profile and the prefilled form
 * read. The tests type, click and pick through the App helpers, simulate album and camera results
 * with deliver, and read ads back from the home list or the managers. Before publishing a profiled
 * form, a test must call waitForLogo so that the profile logo is already the ad's photo.
 */
package com.dalvimex.tunisieemploi.fragments;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listExperiences;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listNiveaux;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.MediaScanner;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.object.AllProportiesManager;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.wheel.widget.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Publishing from the drawer's Publier entry: the guest's two forms, the forms a connected
 * enterprise or candidate gets from its profile, the pickers, the photo and the validation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishFragmentTest {
	/**
	 * The application context, shared by lastPublished and the connectivity shadow, so both act on
	 * the same app the activities run in.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A new account of that type (1 candidate, 2 enterprise) with a square logo of that size. */
	private static String account(int type, int logo) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The backend must be running before any manager call below, or sign-up cannot return 1.
		Backend.ensureStarted();
		// Loads the reference lists; the profile calls below read listExperiences, listNiveaux and
		// listMetiers by index and would fail on lists that were never filled.
		AllProportiesManager.getAllProporties(context, true);
		String email = Backend.uniqueEmail(type == 1 ? "candidat" : "societe");
		// Sign-up answers 1 on success; any other value stops the test here rather than later in
		// the form.
		assertEquals(1, UserManager.signUp(context, "secret", email, type));
		// The logged user is kept in the static field, which lastPublished and the profile calls
		// rely on.
		EmploiFragmentActivity.user = UserManager.logOn(context, email, "secret");
		if (type == 1) {
			// Experience row 1 and niveau row 2 are the values the candidate form is later
			// expected to show prefilled.
			assertEquals(1, UserManager.modifyProfilCandidate(context, "71 111 222", "Sfax", email, "Ben Ali", "Mona",
					listExperiences.get(1).getId(), listNiveaux.get(2).getId()));
			// The logo is a square whose side is the given size, so a published photo's width
			// proves it was sent unscaled: 56 in, 56 out.
			assertEquals(1, UserManager.modifyPhotoCandidate(context, Functions.encodePhoto(square(logo, Color.BLUE)), 0));
		} else {
			// Métier row 3 is the one the enterprise form must preselect.
			assertEquals(1, UserManager.modifyProfilEnterprise(context, "71 000 000", "Sousse", email, "Société X",
					"71 000 001", "www.x.tn", listMetiers.get(3).getId()));
			assertEquals(1, UserManager.modifyPhotoEnterprise(context, Functions.encodePhoto(square(logo, Color.BLUE)), 0));
		}
		return email;
	}

	public static Bitmap square(int size, int color) {
		// The bitmap is a solid ARGB_8888 square; only its width matters to the assertions.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Plays the album or the camera that the screen started: writes a JPEG of that size to the
	 * file the intent names as its output and returns the result as the system would.
	 */
	public static void deliver(Activity activity, String action, int size) throws Exception {
		// Takes the intent the screen launched for a result and fails if its action is not the
		// expected album or camera action.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		// Both paths pass the output Uri as EXTRA_OUTPUT; the JPEG written to that path is the
		// image the screen then reads.
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(output.getPath())) {
			square(size, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// Only the album result carries the Uri as data. The camera result has null data, so the
		// screen has to read the output file on its own.
		Intent data = Intent.ACTION_GET_CONTENT.equals(action) ? new Intent().setData(output) : null;
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		// Runs the main looper so the result handler and the confirmation dialog it opens exist
		// before the caller asserts.
		App.idle();
	}

	/** The ad of that title that a list shows, or null. */
	public static Annonce find(ListView list, String titre) {
		// The adapter is checked in the loop condition, so a list with no adapter yet gives null
		// instead of throwing. Only Annonce items are compared by title.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Annonce && titre.equals(((Annonce) item).getTitre())) {
				return (Annonce) item;
			}
		}
		return null;
	}

	public static int resource(Activity activity, int id) {
		View view = activity.findViewById(id);
		// An ImageView is judged by its drawable and any other view by its background. The shadow
		// reports the resource the drawable came from, which lets the tests tell text from
		// text_faux.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	private static EmploiFragmentActivity openPublish(String email) throws Exception {
		// A null email leaves the app as a guest.
		EmploiFragmentActivity main = App.start();
		if (email != null) {
			App.logIn(main, email, "secret");
		}
		App.click(main, R.id.linPublier);
		return main;
	}

	/** Publishes the form on screen and waits for the success toast. */
	private static void publish(Activity main) throws Exception {
		App.click(main, R.id.btnPublier);
		// Success is detected only by the toast text, polled until it appears.
		final String success = App.string(R.string.votre_nouvelle_annonce_a_t_enregistr_e_avec_succ_s_);
		App.waitFor(() -> success.equals(App.toast()));
	}

	/** Waits for the profile logo the form loads to be encoded as the ad's photo. */
	private static void waitForLogo() throws Exception {
		// Waits until no thread whose class name starts with the BackgroundTask prefix is left,
		// then idles so its result is applied. Publishing earlier could send the ad without the
		// logo, and the width assertions would then fail.
		App.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.dalvimex.tunisieemploi.utils.BackgroundTask")));
		App.idle();
	}

	private Annonce lastPublished() {
		// Takes the first ad on page 1 of the logged user's ads; each account made by account
		// publishes only one ad, so that ad is the one just sent.
		return UserManager.getMesPubs(context, EmploiFragmentActivity.user.getId(), 1).get(0);
	}

	@Test
	public void guestSwitchesFormsAndPublishesADemandeWithThePickedCriteria() throws Exception {
		EmploiFragmentActivity main = openPublish(null);
		// A guest sees the offre/demande switch with the demande form hidden, so offre is the
		// default form.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rgODPublish).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linDemande).getVisibility());
		App.type(main, R.id.editTitreOPub, "Brouillon");
		App.click(main, R.id.rbDemandePublish);
		assertEquals(View.GONE, main.findViewById(R.id.linOffre).getVisibility());
		App.click(main, R.id.rbOffrePublish);
		// The title typed before switching is gone after going to demande and back.
		assertEquals("", App.text(main, R.id.editTitreOPub));
		App.click(main, R.id.rbDemandePublish);
		assertEquals(View.VISIBLE, main.findViewById(R.id.linDemande).getVisibility());

		// The nanoTime suffix keeps the title unique on a shared backend, so find matches only
		// this run's ad.
		String titre = "Développeur " + System.nanoTime();
		App.type(main, R.id.editTitreDPub, titre);
		App.type(main, R.id.editDescDPub, "Cherche un poste");
		App.type(main, R.id.editEmailDPub, "moi@test.tn");
		int[] labels = { R.id.tvMetierDPub, R.id.tvTypeEmploiDPub, R.id.tvContratDPub, R.id.tvNiveauDPub,
				R.id.tvExperienceDPub, R.id.tvRegionDPub };
		String[][] rows = { EmploiFragmentActivity.arraysMetiers_name_indiff, EmploiFragmentActivity.arraysTypeEmploi_name_indiff,
				EmploiFragmentActivity.arraysContrats_name_indiff, EmploiFragmentActivity.arraysNiveaux_name_indiff,
				EmploiFragmentActivity.arraysExperiences_name_indiff, EmploiFragmentActivity.arraysRegions_name_indiff };
		for (int i = 0; i < labels.length; i++) {
			App.click(main, labels[i]);
			// Métier gets row 0, Indifférent, and every other picker gets row 2; for example, the
			// region label must then read arraysRegions_name_indiff[2].
			App.pick(i == 0 ? 0 : 2);
			assertEquals(rows[i][i == 0 ? 0 : 2], App.text(main, labels[i]));
		}
		publish(main);
		// A successful publish empties the form, pickers included.
		assertEquals("", App.text(main, R.id.editTitreDPub));
		assertEquals("", App.text(main, R.id.tvRegionDPub));

		App.click(main, R.id.linAccueil);
		App.click(main, R.id.rbDemandeHome);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.plvAccueil)).getRefreshableView();
		App.waitFor(() -> find(list, titre) != null);
		Annonce a = find(list, titre);
		// The métier left at Indifférent is stored as an empty string, while the row-2 picks come
		// back as their names.
		assertEquals("", a.getMetier());
		assertEquals(Arrays.asList(rows[1][2], rows[2][2], rows[3][2], rows[4][2], rows[5][2]),
				Arrays.asList(a.getType_emploi(), a.getContrat(), a.getNiveau(), a.getExperience(), a.getRegion()));
	}

	@Test
	public void publishShowsEachFaultOfTheFormAndReinitialiserClearsIt() throws Exception {
		EmploiFragmentActivity main = openPublish(null);
		// On an empty form the three faults are joined in the order title, description, contact.
		// The phone and email fields are both marked, since either one would satisfy the contact
		// rule.
		App.click(main, R.id.btnPublier);
		assertEquals(App.string(R.string.titre_obligatoire) + App.string(R.string.description_obligatoire)
				+ App.string(R.string.num_ro_de_t_l_phone_ou_e_mail_obligatoire), App.message());
		for (int id : new int[] { R.id.editTitreOPub, R.id.editDescOPub, R.id.editTelOPub, R.id.editEmailOPub }) {
			assertEquals(R.drawable.text_faux, resource(main, id));
		}
		App.ok();
		App.type(main, R.id.editTitreOPub, "Comptable");
		App.type(main, R.id.editDescOPub, "Poste");
		App.type(main, R.id.editTelOPub, "abc");
		App.type(main, R.id.editEmailOPub, "rh@x.tn");
		App.type(main, R.id.editFaxOPub, "fax");
		App.type(main, R.id.editSiteWebOPub, "site");
		// The faults come in the order fax, URL, phone, not the order of the fields. The
		// now-filled title gets its normal background back.
		App.click(main, R.id.btnPublier);
		assertEquals(App.string(R.string.le_num_ro_de_fax_saisi_n_est_pas_valide_) + App.string(R.string.l_url_saisi_n_est_pas_valide_)
				+ App.string(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_), App.message());
		assertEquals(R.drawable.text, resource(main, R.id.editTitreOPub));
		for (int id : new int[] { R.id.editTelOPub, R.id.editFaxOPub, R.id.editSiteWebOPub }) {
			assertEquals(R.drawable.text_faux, resource(main, id));
		}
		App.ok();
		App.type(main, R.id.editTelOPub, "71 000 000");
		App.type(main, R.id.editFaxOPub, "");
		App.type(main, R.id.editSiteWebOPub, "www.x.tn");
		App.type(main, R.id.editEmailOPub, "rh@x");
		App.click(main, R.id.btnPublier);
		assertEquals(App.string(R.string.error_email_invalide), App.message());
		assertEquals(R.drawable.text_faux, resource(main, R.id.editEmailOPub));
		App.ok();
		App.type(main, R.id.editTelOPub, "abc");
		App.click(main, R.id.btnPublier);
		// When the phone and the email are both wrong, the phone message comes first.
		assertEquals(App.string(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_) + App.string(R.string.error_email_invalide),
				App.message());
		App.ok();

		// Reset clears the fields and also returns each one to the normal text background.
		App.click(main, R.id.btnReinitialiser);
		for (int id : new int[] { R.id.editTitreOPub, R.id.editTelOPub, R.id.editEmailOPub, R.id.editSiteWebOPub }) {
			assertEquals("", App.text(main, id));
			assertEquals(R.drawable.text, resource(main, id));
		}
		App.type(main, R.id.editTitreOPub, "Comptable");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		// The form still lacks a description, yet only the connection message is expected, so the
		// network is checked before the fields.
		App.click(main, R.id.btnPublier);
		assertEquals(App.string(R.string.une_erreur_s_est_produite_v_rifiez_votre_connexion_internet), App.message());
	}

	@Test
	public void enterpriseGetsTheOffreFormFromItsProfileAndPublishesWithItsLogo() throws Exception {
		String email = account(2, 48);
		String metier = listMetiers.get(3).getName();
		EmploiFragmentActivity main = openPublish(email);
		// A connected enterprise gets no switch, only the offre form, filled in from its profile.
		assertEquals(View.GONE, main.findViewById(R.id.rgODPublish).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.linOffre).getVisibility());
		assertEquals(Arrays.asList(metier, "Société X", "Sousse", "71 000 000", "71 000 001", "www.x.tn", email),
				Arrays.asList(App.text(main, R.id.tvMetierOPub), App.text(main, R.id.editNomOPub), App.text(main, R.id.editAdresseOPub),
						App.text(main, R.id.editTelOPub), App.text(main, R.id.editFaxOPub), App.text(main, R.id.editSiteWebOPub),
						App.text(main, R.id.editEmailOPub)));
		// The profile logo is loaded as the photo, so the button offers deletion.
		assertEquals(R.drawable.ic_delete_photo, resource(main, R.id.imgBtnAddSuppOPub));
		App.click(main, R.id.tvMetierOPub);
		// The picker opens on the current métier's row in the Indifférent array, which is list row
		// 3 shifted by one to row 4.
		assertEquals(Arrays.asList(EmploiFragmentActivity.arraysMetiers_name_indiff).indexOf(metier),
				App.inDialog(WheelView.class).getCurrentItem());
		App.ok();
		assertEquals(metier, App.text(main, R.id.tvMetierOPub));

		waitForLogo();
		String titre = "Comptable " + System.nanoTime();
		App.type(main, R.id.editTitreOPub, titre);
		App.type(main, R.id.editDescOPub, "Poste en CDI");
		publish(main);
		// After publishing, only the ad fields are cleared; the profile fields stay for the next
		// ad.
		assertEquals("", App.text(main, R.id.editTitreOPub));
		assertEquals("Société X", App.text(main, R.id.editNomOPub));
		Annonce a = lastPublished();
		assertEquals(Arrays.asList(titre, metier, "Société X", "71 000 001", "www.x.tn"),
				Arrays.asList(a.getTitre(), a.getMetier(), a.getNom_commercial(), a.getFax(), a.getSiteWeb()));
		// The stored photo name is appended to the IMAGE_ANNONCES base; a width of 48 equals the
		// logo, so the logo is sent unscaled.
		assertEquals(48, Functions.getBitmapFromURL(context.getString(R.string.IMAGE_ANNONCES) + a.getPhoto()).getWidth());
	}

	@Test
	public void candidateGetsTheDemandeFormFromItsProfileAndPublishesWithItsLogo() throws Exception {
		String email = account(1, 56);
		EmploiFragmentActivity main = openPublish(email);
		assertEquals(View.GONE, main.findViewById(R.id.rgODPublish).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.linDemande).getVisibility());
		assertEquals(Arrays.asList(listNiveaux.get(2).getName(), listExperiences.get(1).getName(), "Ben Ali", "Mona", "Sfax", "71 111 222", email),
				Arrays.asList(App.text(main, R.id.tvNiveauDPub), App.text(main, R.id.tvExperienceDPub), App.text(main, R.id.editNomDPub),
						App.text(main, R.id.editPrenomDPub), App.text(main, R.id.editAdresseDPub), App.text(main, R.id.editTelDPub),
						App.text(main, R.id.editEmailDPub)));
		waitForLogo();
		String titre = "Comptable " + System.nanoTime();
		App.type(main, R.id.editTitreDPub, titre);
		App.type(main, R.id.editDescDPub, "Cherche un CDI");
		// A malformed email is the only fault here and is marked on the demande email field.
		App.type(main, R.id.editEmailDPub, "moi@x");
		App.click(main, R.id.btnPublier);
		assertEquals(App.string(R.string.error_email_invalide), App.message());
		assertEquals(R.drawable.text_faux, resource(main, R.id.editEmailDPub));
		App.ok();
		App.type(main, R.id.editEmailDPub, email);
		publish(main);
		Annonce a = lastPublished();
		assertEquals(Arrays.asList(titre, "Ben Ali", "Mona", listNiveaux.get(2).getName(), listExperiences.get(1).getName()),
				Arrays.asList(a.getTitre(), a.getFirst_name(), a.getLast_name(), a.getNiveau(), a.getExperience()));
		// A width of 56 matches the candidate logo, as the enterprise case does with 48.
		assertEquals(56, Functions.getBitmapFromURL(context.getString(R.string.IMAGE_ANNONCES) + a.getPhoto()).getWidth());
	}

	@Test
	public void photoFromTheAlbumOrTheCameraIsConfirmedDeletedAndSent() throws Exception {
		EmploiFragmentActivity main = openPublish(null);
		App.click(main, R.id.imgBtnAddSuppOPub);
		// The choice dialog comes before any storage check; confirming it without mounted storage
		// ends on the SD card toast.
		assertEquals(App.string(R.string.choice_photo), App.message());
		App.ok();
		assertEquals(App.string(R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente), App.toast());

		// With storage mounted, the same choice starts the album intent that deliver answers.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.click(main, R.id.imgBtnAddSuppOPub);
		App.ok();
		deliver(main, Intent.ACTION_GET_CONTENT, 80);
		// A picked image needs confirmation before it replaces the photo.
		assertEquals(App.string(R.string.update_photo_confirmation), App.message());
		App.ok();
		// The 80-pixel image is shown 20 pixels wide, a quarter of its width.
		assertEquals(20, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivOPub)).getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.ic_delete_photo, resource(main, R.id.imgBtnAddSuppOPub));
		App.click(main, R.id.imgBtnAddSuppOPub);
		// Once a photo is set, the button asks to delete it; confirming restores the default image
		// and the add icon.
		assertEquals(App.string(R.string.delete_photo_confirmation), App.message());
		App.ok();
		assertEquals(R.drawable.img_defaut, resource(main, R.id.ivOPub));
		assertEquals(R.drawable.ic_add_photo, resource(main, R.id.imgBtnAddSuppOPub));

		// Registered under the MediaStore authority before the camera path, so requests to that
		// authority reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		App.click(main, R.id.imgBtnAddSuppOPub);
		// The negative button of the choice dialog leads to the camera, as the action deliver
		// checks shows.
		App.cancel();
		deliver(main, MediaStore.ACTION_IMAGE_CAPTURE, 160);
		App.ok();
		String titre = "Photo " + System.nanoTime();
		App.type(main, R.id.editTitreOPub, titre);
		App.type(main, R.id.editDescOPub, "Avec photo");
		App.type(main, R.id.editEmailOPub, "rh@x.tn");
		publish(main);
		// A guest ad has no owner to list it by, so it is read as the first of the latest ads, and
		// its title proves it is this one.
		Annonce a = AnnonceManager.getLastAnnonces(context, 1, -1, -1, 1).get(0);
		assertEquals(titre, a.getTitre());
		assertFalse(Functions.isStringEmpty(a.getPhoto()));
		// The 160-pixel capture is stored 40 pixels wide, the same quarter as the album image
		// shown on screen.
		assertEquals(40, Functions.getBitmapFromURL(context.getString(R.string.IMAGE_ANNONCES) + a.getPhoto()).getWidth());
	}
}
