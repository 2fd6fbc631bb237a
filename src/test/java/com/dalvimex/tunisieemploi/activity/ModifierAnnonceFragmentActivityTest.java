/*
 * Edits the user's own ad: each test publishes an ad through the managers, opens it through Mes
 * publications, its detail and menu_modify, then changes the form and saves. openEdit keeps the
 * intents of the detail and edit screens in fields, so that save and the tests can hand result 17
 * back along that chain with receiveResult. The first test changes the description on the server
 * while the form is open, so it can show that a save sends only the fields the user changed.
 * Assertions read the stored ad back either from the reloaded list or from UserManager.getMesPubs.
 */
package com.dalvimex.tunisieemploi.activity;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static com.dalvimex.tunisieemploi.fragments.PublishFragmentTest.deliver;
import static com.dalvimex.tunisieemploi.fragments.PublishFragmentTest.find;
import static com.dalvimex.tunisieemploi.fragments.PublishFragmentTest.resource;
import static com.dalvimex.tunisieemploi.fragments.PublishFragmentTest.square;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.MediaScanner;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.object.AllProportiesManager;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.webclient.WebClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Editing an own ad from its detail (opened from Mes publications): the prefilled form, the
 * photo, the validation, the reset and the save that sends only the changes and reloads the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifierAnnonceFragmentActivityTest {
	/**
	 * The application context used for the direct manager and web calls made outside the screens.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private EmploiFragmentActivity main;
	private DetailFragmentActivity detail;
	/**
	 * Kept so that result codes can be fed back by hand to the screen that started each activity.
	 */
	private Intent toDetail, toEdit;
	/**
	 * Mes publications' list on the main screen, which the first test searches again after the
	 * reload.
	 */
	private ListView list;

	/** A new account of that type (1 candidate, 2 enterprise), logged on for the set-up. */
	private String account(int type) throws Exception {
		Backend.ensureStarted();
		// Called with true before any test reads listMetiers or listRegions by index.
		AllProportiesManager.getAllProporties(context, true);
		String email = Backend.uniqueEmail("edit");
		// signUp reports success as 1. Type 1 is a candidate and type 2 an enterprise.
		assertEquals(1, UserManager.signUp(context, "secret", email, type));
		// Set directly so that publishing can take the new user's id before any screen has logged
		// in.
		EmploiFragmentActivity.user = UserManager.logOn(context, email, "secret");
		return email;
	}

	/** Logs in, opens the ad from Mes publications and chooses menu_modify on its detail. */
	private ModifierAnnonceFragmentActivity openEdit(String email, String titre) throws Exception {
		main = App.start();
		App.logIn(main, email, "secret");
		App.click(main, R.id.linMesPubs);
		list = (ListView) main.findViewById(R.id.lvPublications);
		// The list loads asynchronously. A new account owns only this ad, so the click on position
		// 0 below opens it.
		App.waitFor(() -> find(list, titre) != null);
		list.performItemClick(null, 0, 0);
		toDetail = shadowOf(main).peekNextStartedActivity();
		detail = App.open(main, DetailFragmentActivity.class);
		shadowOf(detail).clickMenuItem(R.id.menu_modify);
		toEdit = shadowOf(detail).peekNextStartedActivity();
		return App.open(detail, ModifierAnnonceFragmentActivity.class);
	}

	/** Saves, confirms the saved dialog, and hands result 17 back to the detail. */
	private void save(ModifierAnnonceFragmentActivity edit) throws Exception {
		App.click(edit, R.id.btnPublier);
		App.waitForDialog(App.string(R.string.votre_nouvelle_annonce_a_t_enregistr_e_avec_succ_s_));
		App.ok();
		// Confirming the saved dialog finishes the edit screen with result 17, which the detail
		// then passes on by finishing with the same code.
		assertTrue(edit.isFinishing());
		assertEquals(17, shadowOf(edit).getResultCode());
		shadowOf(detail).receiveResult(toEdit, 17, null);
		assertTrue(detail.isFinishing());
		assertEquals(17, shadowOf(detail).getResultCode());
	}

	@Test
	public void savingAnEditedOffreSendsOnlyTheChangesAndReloadsMesPublications() throws Exception {
		String email = account(2);
		String titre = "Comptable " + System.nanoTime();
		String metier = listMetiers.get(4).getName();
		// The ad is published with region index 2, métier index 4 and a 32-pixel green square as
		// its photo, so the form below can be checked against those values.
		assertEquals(1, AnnonceManager.publierOffre(context, titre, "Description", "rh@x.tn", "71 000 000", "Tunis",
				Functions.encodePhoto(square(32, Color.GREEN)), EmploiFragmentActivity.user.getId(), -1, listRegions.get(2).getId(), -1,
				listMetiers.get(4).getId(), -1, -1, "Société X", "", "www.x.tn"));
		ModifierAnnonceFragmentActivity edit = openEdit(email, titre);
		// The form is prefilled in this order: title, description, métier name, region name,
		// commercial name and website.
		assertEquals(Arrays.asList(titre, "Description", metier, listRegions.get(2).getName(), "Société X", "www.x.tn"),
				Arrays.asList(App.text(edit, R.id.editTitreOPub), App.text(edit, R.id.editDescOPub), App.text(edit, R.id.tvMetierOPub),
						App.text(edit, R.id.tvRegionOPub), App.text(edit, R.id.editNomOPub), App.text(edit, R.id.editSiteWebOPub)));

		// Meanwhile the description changes on the server: a save that resent it would undo that.
		JSONObject content = new JSONObject().put("apikey", context.getString(R.string.API_KEY))
				.put("id", "" + DetailFragmentActivity.annonce.getId()).put("user_id", "" + EmploiFragmentActivity.user.getId())
				.put("description", "Changée ailleurs");
		// This sends the same kind of content a save sends, naming the ad and its owner but
		// carrying only a new description, straight to the modification address.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content.toString()));
		new WebClient(context.getString(R.string.URL_MODIFIER_ANNONCE), params).execute(1);

		String nouveau = titre + " confirmé";
		App.type(edit, R.id.editTitreOPub, nouveau);
		App.click(edit, R.id.tvRegionOPub);
		// Position 4 of the region picker; the stored region is later compared with
		// arraysRegions_name_indiff[4].
		App.pick(4);
		// Deleting the photo asks for confirmation, and once confirmed the button shows the
		// add-photo icon.
		App.click(edit, R.id.imgBtnAddSuppOPub);
		assertEquals(App.string(R.string.delete_photo_confirmation), App.message());
		App.ok();
		assertEquals(R.drawable.ic_add_photo, resource(edit, R.id.imgBtnAddSuppOPub));
		save(edit);

		// The main screen receives 17 from the detail, and it reloads Mes publications with the
		// new title.
		shadowOf(main).receiveResult(toDetail, 17, null);
		App.waitFor(() -> find(list, nouveau) != null);
		Annonce a = find(list, nouveau);
		// The description changed elsewhere survives because the save left it out, while the new
		// region and the unchanged métier and name are stored.
		assertEquals(Arrays.asList("Changée ailleurs", metier, EmploiFragmentActivity.arraysRegions_name_indiff[4], "Société X"),
				Arrays.asList(a.getDescription(), a.getMetier(), a.getRegion(), a.getNom_commercial()));
		assertTrue(Functions.isStringEmpty(a.getPhoto()));
	}

	@Test
	public void reinitialiserAfterDeletingThePhotoKeepsItWhenSaving() throws Exception {
		String email = account(2);
		String titre = "Photo " + System.nanoTime();
		assertEquals(1, AnnonceManager.publierOffre(context, titre, "Description", "rh@x.tn", "", "", Functions.encodePhoto(square(32, Color.GREEN)),
				EmploiFragmentActivity.user.getId(), -1, -1, -1, -1, -1, -1, "", "", ""));
		ModifierAnnonceFragmentActivity edit = openEdit(email, titre);
		App.click(edit, R.id.imgBtnAddSuppOPub);
		App.ok();
		// The reset undoes the photo deletion, so the save after it keeps the photo.
		App.click(edit, R.id.btnReinitialiser);
		App.type(edit, R.id.editTitreOPub, titre + " bis");
		save(edit);

		// Page 1 of the user's ads; a new account has only this one, at index 0.
		Annonce a = UserManager.getMesPubs(context, EmploiFragmentActivity.user.getId(), 1).get(0);
		assertEquals(titre + " bis", a.getTitre());
		assertTrue(!Functions.isStringEmpty(a.getPhoto()));
	}

	@Test
	public void savingAnEditedDemandeKeepsItsNamesAndMetierAndAddsThePhoto() throws Exception {
		String email = account(1);
		String titre = "Développeur " + System.nanoTime();
		String metier = listMetiers.get(2).getName();
		assertEquals(1, AnnonceManager.publierDemande(context, titre, "Cherche un poste", email, "", "Sfax", "",
				EmploiFragmentActivity.user.getId(), -1, -1, -1, listMetiers.get(2).getId(), -1, -1, "Ben Ali", "Mona"));
		ModifierAnnonceFragmentActivity edit = openEdit(email, titre);
		assertEquals(Arrays.asList(titre, "Ben Ali", "Mona", metier),
				Arrays.asList(App.text(edit, R.id.editTitreDPub), App.text(edit, R.id.editNomDPub), App.text(edit, R.id.editPrenomDPub),
						App.text(edit, R.id.tvMetierDPub)));

		// A title of a single space counts as missing: the save is refused, and the field gets the
		// text_faux background.
		App.type(edit, R.id.editTitreDPub, " ");
		App.click(edit, R.id.btnPublier);
		assertEquals(App.string(R.string.titre_obligatoire), App.message());
		assertEquals(R.drawable.text_faux, resource(edit, R.id.editTitreDPub));
		App.ok();
		// The reset restores the published title.
		App.click(edit, R.id.btnReinitialiser);
		assertEquals(titre, App.text(edit, R.id.editTitreDPub));

		// Mounted storage and a MediaStore provider are set up before the photo button is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// In the photo dialog, cancel leads to camera capture and ok to the content picker, as the
		// intents delivered next show.
		App.click(edit, R.id.imgBtnAddSuppDPub);
		App.cancel();
		// A 64-pixel camera photo is rejected at its confirmation, so the ad keeps no photo from
		// it.
		deliver(edit, MediaStore.ACTION_IMAGE_CAPTURE, 64);
		assertEquals(App.string(R.string.update_photo_confirmation), App.message());
		App.cancel();
		App.click(edit, R.id.imgBtnAddSuppDPub);
		App.ok();
		// The 96-pixel pick is accepted, and this is the photo the save sends.
		deliver(edit, Intent.ACTION_GET_CONTENT, 96);
		assertEquals(App.string(R.string.update_photo_confirmation), App.message());
		App.ok();
		String nouveau = titre + " senior";
		App.type(edit, R.id.editTitreDPub, nouveau);
		save(edit);

		Annonce a = UserManager.getMesPubs(context, EmploiFragmentActivity.user.getId(), 1).get(0);
		assertEquals(Arrays.asList(nouveau, "Ben Ali", "Mona", metier),
				Arrays.asList(a.getTitre(), a.getFirst_name(), a.getLast_name(), a.getMetier()));
		// The stored image is 24 pixels wide, which is what the accepted 96-pixel pick comes to on
		// the server, not the rejected one.
		assertEquals(24, Functions.getBitmapFromURL(context.getString(R.string.IMAGE_ANNONCES) + a.getPhoto()).getWidth());
	}
}
