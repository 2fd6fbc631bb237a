/*
 * Drives a screen where the user fills in a job offer or a job request and sends it. One of two
 * form panels is visible at a time, and whoSeg_selected records which one; every picker,
 * validation and send step branches on it to pick the offer (O) or request (D) fields.
 * MyTextWatcher sets validity flags as the user types, validateForm later reads those flags to
 * build msgErreur, and publier(View) sends only when that message stays empty. A connected user
 * gets one fixed panel pre-filled from their profile, with the profile logo downloaded and encoded
 * into imageEncode for upload; an anonymous user picks a panel with the radio group, and each
 * switch clears the form. The shared isShowing flag blocks any new dialog while another one is
 * open.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.dialog.MyCustomDialog;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.Candidate;
import com.dalvimex.tunisieemploi.object.ContratManager;
import com.dalvimex.tunisieemploi.object.Enterprise;
import com.dalvimex.tunisieemploi.object.ExperienceManager;
import com.dalvimex.tunisieemploi.object.MetierManager;
import com.dalvimex.tunisieemploi.object.NiveauManager;
import com.dalvimex.tunisieemploi.object.RegionManager;
import com.dalvimex.tunisieemploi.object.TypeEmploiManager;
import com.dalvimex.tunisieemploi.utils.BackgroundTask;
import com.dalvimex.tunisieemploi.utils.BitmapManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.MyToast;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.dalvimex.tunisieemploi.utils.Validator;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;

/**
 * Cette classe définit un fragment pour la page publication des annonces
 * 
 * 
 */
public class PublishFragment extends SherlockFragment {
	/**
	 * Fields ending in OPub belong to the linOffre panel and those ending in DPub to linDemande;
	 * both sets live in one layout, and only one panel is visible at a time.
	 */
	private EditText editTitreOPub, editDescOPub, editAdresseOPub,
			editTelOPub, editFaxOPub, editSiteWebOPub, editEmailOPub,
			editNomOPub, editTitreDPub, editDescDPub, editNomDPub,
			editPrenomDPub, editAdresseDPub, editTelDPub, editEmailDPub;
	/**
	 * Read-only labels showing the name chosen in a picker dialog; the matching numeric id is kept
	 * separately in the *_id_O or *_id_D int fields, and publier sends those ids, not the label
	 * text.
	 */
	private TextView tvMetierOPub, tvTypeEmploiOPub, tvContratOPub,
			tvNiveauOPub, tvExperienceOPub, tvRegionOPub, tvMetierDPub,
			tvTypeEmploiDPub, tvContratDPub, tvNiveauDPub, tvExperienceDPub,
			tvRegionDPub;
	/**
	 * Hidden for connected users, whose account type fixes the panel; shown to anonymous users so
	 * they can switch between the offer and the request form.
	 */
	private RadioGroup rgODPublish;
	private RadioButton rbOffrePublish, rbDemandePublish;
	private ImageView ivOPub, ivDPub;
	private LinearLayout linOffre, linDemande;
	private ImageButton imgBtnAddSuppOPub, imgBtnAddSuppDPub;
	/**
	 * Kept as a field so setLastRadioButtonChecked can detach it and reattach the same instance
	 * around checks made from code.
	 */
	private RadioGroup.OnCheckedChangeListener _listener;

	/** le tag de segment active(300 : pour Offre et 301 : pour Demande ) **/
	private int whoSeg_selected = Constants.OFFRE;// OFFRE par defaut

	// offre
	private boolean valideTitreO = false, valideDescO = false,
			valideTelO = false, valideEmailO = true, existEmailOrTelO = true,
			valideFaxO = true, valideWebSiteO = true;
	/**
	 * -1 means nothing picked. publier sends these ids as they are, so an unpicked category goes
	 * out as -1.
	 */
	private int metier_id_O = -1, type_emploi_id_O = -1, contrat_id_O = -1,
			niveau_id_O = -1, experience_id_O = -1, region_id_O = -1;
	/**
	 * Kept as fields so reinitPub can detach the title and description watchers while it clears
	 * those boxes, then attach the same instances again.
	 */
	private MyTextWatcher titreOWatcher, descOWatcher, telOWatcher,
			faxOWatcher, WebSiteOWatcher, emailOWatcher, titreDWatcher,
			descDWatcher, telDWatcher, emailDWatcher;
	// demande
	private boolean valideTitreD = false, valideDescD = false,
			valideTelD = false, valideEmailD = true, existEmailOrTelD = true;
	/**
	 * Request-side ids, with the same -1 rule as the offer ids; level and experience may be
	 * pre-set from a connected candidate's profile.
	 */
	private int metier_id_D = -1, type_emploi_id_D = -1, contrat_id_D = -1,
			niveau_id_D = -1, experience_id_D = -1, region_id_D = -1;

	/**
	 * Guard shared by every picker and alert dialog in this class: a built dialog is shown only
	 * while this is false, and the ok and cancel callbacks set it back to false.
	 */
	private boolean isShowing = false;

	/**
	 * Built by validateForm by appending one error string per failing check. Empty after
	 * validation means the form may be sent, and showMessage(MSG) displays its text as it is.
	 */
	private String msgErreur = "";

	/** chaine encodée en base64 d'une image */
	private String imageEncode = "";
	/** BitMap de l'image choisie */
	private Bitmap mBitmap = null;
	/** Chemin de l'image temporairement */
	private String imagepath = "";

	private BitmapManager bmpManager;// picture loader
	/**
	 * Wheel index last confirmed in each picker, reused as the starting item the next time that
	 * picker opens. These positions are shared by both panels, not kept per panel.
	 */
	private int current_contrat_pos = 0, current_experience_pos = 0,
			current_metier_pos = 0, current_niveau_pos = 0,
			current_region_pos = 0, current_typeEmploi_pos = 0;
	/* Est-ce que une image d'annonce est déjà enregistrée ? */
	private boolean existeImage = false;
	/* ToastMessage */
	private MyToast myToast;
	/**
	 * Destroyed in onDestroy, so it must already have been bound by loadMoPubAd during
	 * onCreateView.
	 */
	private MoPubView moPubView;

	/**
	 * Runs before any view exists, so only setup that needs no view happens here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives BitmapManager.INSTANCE the default picture to use as the placeholder while remote
		// thumbnails load.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory
				.decodeResource(getActivity().getResources(),
						R.drawable.img_defaut));
		// One long-duration toast helper, reused for the success message and the storage error
		// messages.
		myToast = new MyToast(getActivity(), Toast.LENGTH_LONG);
	}

	/**
	 * Inflates the layout and binds the views; watchers, visibility and field contents are set
	 * later in onViewCreated through initLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.publish_layout, container, false);
		// Records a view of the publish screen; onResume records it again each time the fragment
		// returns.
		EmploiFragmentActivity
				.sendAndSaveViewAnalytics(getString(R.string.publier));
		// Must run before initLayout, which uses every view field bound here.
		findViews(v);

		return v;
	}

	/**
	 * initLayout runs on every view creation, so a rebuilt view gets fresh watchers and a form
	 * state taken from the current user.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayout();
	}

	/**
	 * Binds every view of both panels and installs the radio listener. The listener uses linOffre
	 * and linDemande, which are bound further down, so the group must not report a change before
	 * this method returns.
	 */
	private void findViews(View root) {
		// Also binds the ad banner in the same root view and starts loading it.
		loadMoPubAd(root);
		rgODPublish = (RadioGroup) root.findViewById(R.id.rgODPublish);
		rbOffrePublish = (RadioButton) root.findViewById(R.id.rbOffrePublish);
		rbDemandePublish = (RadioButton) root
				.findViewById(R.id.rbDemandePublish);

		// Switching panels goes through reinitPub, so the text, picked ids and photo of the newly
		// shown panel are reset on each change.
		_listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When the activity reports its actions as shown, a tap on the group calls
				// showContents and restores the previous radio choice instead of switching panels.
				if (((EmploiFragmentActivity) getActivity()).isActionsShown()) {
					((EmploiFragmentActivity) getActivity()).showContents();
					setLastRadioButtonChecked();
				} else {
					switch (checkedId) {
					case R.id.rbOffrePublish:
						// The selection must be stored before reinitPub, which reads
						// whoSeg_selected to decide which panel to clear.
						whoSeg_selected = Constants.OFFRE;
						linOffre.setVisibility(View.VISIBLE);
						linDemande.setVisibility(View.GONE);
						reinitPub();
						break;
					case R.id.rbDemandePublish:
						// Example: tapping the request button while the offer panel shows sets
						// DEMANDE, hides linOffre, shows linDemande and resets the request fields.
						whoSeg_selected = Constants.DEMANDE;
						linOffre.setVisibility(View.GONE);
						linDemande.setVisibility(View.VISIBLE);
						reinitPub();
						break;

					default:
						break;
					}
				}
			}
		};

		rgODPublish.setOnCheckedChangeListener(_listener);
		// OFFRE
		linOffre = (LinearLayout) root.findViewById(R.id.linOffre);
		editTitreOPub = (EditText) root.findViewById(R.id.editTitreOPub);
		editDescOPub = (EditText) root.findViewById(R.id.editDescOPub);
		tvMetierOPub = (TextView) root.findViewById(R.id.tvMetierOPub);
		tvTypeEmploiOPub = (TextView) root.findViewById(R.id.tvTypeEmploiOPub);
		tvContratOPub = (TextView) root.findViewById(R.id.tvContratOPub);
		tvNiveauOPub = (TextView) root.findViewById(R.id.tvNiveauOPub);
		tvExperienceOPub = (TextView) root.findViewById(R.id.tvExperienceOPub);
		tvRegionOPub = (TextView) root.findViewById(R.id.tvRegionOPub);
		editNomOPub = (EditText) root.findViewById(R.id.editNomOPub);
		editAdresseOPub = (EditText) root.findViewById(R.id.editAdresseOPub);
		editTelOPub = (EditText) root.findViewById(R.id.editTelOPub);
		editFaxOPub = (EditText) root.findViewById(R.id.editFaxOPub);
		editSiteWebOPub = (EditText) root.findViewById(R.id.editSiteWebOPub);
		editEmailOPub = (EditText) root.findViewById(R.id.editEmailOPub);
		ivOPub = (ImageView) root.findViewById(R.id.ivOPub);
		imgBtnAddSuppOPub = (ImageButton) root
				.findViewById(R.id.imgBtnAddSuppOPub);
		// DEMANDE
		linDemande = (LinearLayout) root.findViewById(R.id.linDemande);
		editTitreDPub = (EditText) root.findViewById(R.id.editTitreDPub);
		editDescDPub = (EditText) root.findViewById(R.id.editDescDPub);
		tvMetierDPub = (TextView) root.findViewById(R.id.tvMetierDPub);
		tvTypeEmploiDPub = (TextView) root.findViewById(R.id.tvTypeEmploiDPub);
		tvContratDPub = (TextView) root.findViewById(R.id.tvContratDPub);
		tvNiveauDPub = (TextView) root.findViewById(R.id.tvNiveauDPub);
		tvExperienceDPub = (TextView) root.findViewById(R.id.tvExperienceDPub);
		tvRegionDPub = (TextView) root.findViewById(R.id.tvRegionDPub);
		editNomDPub = (EditText) root.findViewById(R.id.editNomDPub);
		editPrenomDPub = (EditText) root.findViewById(R.id.editPrenomDPub);
		editAdresseDPub = (EditText) root.findViewById(R.id.editAdresseDPub);
		editTelDPub = (EditText) root.findViewById(R.id.editTelDPub);
		editEmailDPub = (EditText) root.findViewById(R.id.editEmailDPub);
		ivDPub = (ImageView) root.findViewById(R.id.ivDPub);
		imgBtnAddSuppDPub = (ImageButton) root
				.findViewById(R.id.imgBtnAddSuppDPub);

	}

	/**
	 * Re-checks the button that matches whoSeg_selected with the listener detached. Without the
	 * detach, each setChecked would call the listener again and could switch and clear the panel.
	 */
	private void setLastRadioButtonChecked() {
		if (whoSeg_selected == Constants.DEMANDE) {
			rgODPublish.setOnCheckedChangeListener(null);
			rbDemandePublish.setChecked(true);
			rbOffrePublish.setChecked(false);
			rgODPublish.setOnCheckedChangeListener(_listener);
		} else {
			rgODPublish.setOnCheckedChangeListener(null);
			rbDemandePublish.setChecked(false);
			rbOffrePublish.setChecked(true);
			rgODPublish.setOnCheckedChangeListener(_listener);
		}
	}

	/** Initialiser Layout */
	private void initLayout() {
		// Clears the image state first so that a photo picked in an earlier view is not sent with
		// the next post.
		existeImage = false;
		imageEncode = "";
		mBitmap = null;
		imagepath = "";
		// Watchers are attached here before any setText below, so writing the profile values runs
		// them and sets the phone, fax, website and email flags from the pre-filled text.
		titreOWatcher = new MyTextWatcher(R.id.editTitreOPub);
		editTitreOPub.addTextChangedListener(titreOWatcher);
		descOWatcher = new MyTextWatcher(R.id.editDescOPub);
		editDescOPub.addTextChangedListener(descOWatcher);
		telOWatcher = new MyTextWatcher(R.id.editTelOPub);
		editTelOPub.addTextChangedListener(telOWatcher);
		faxOWatcher = new MyTextWatcher(R.id.editFaxOPub);
		editFaxOPub.addTextChangedListener(faxOWatcher);
		WebSiteOWatcher = new MyTextWatcher(R.id.editSiteWebOPub);
		editSiteWebOPub.addTextChangedListener(WebSiteOWatcher);
		emailOWatcher = new MyTextWatcher(R.id.editEmailOPub);
		editEmailOPub.addTextChangedListener(emailOWatcher);
		//
		titreDWatcher = new MyTextWatcher(R.id.editTitreDPub);
		editTitreDPub.addTextChangedListener(titreDWatcher);
		descDWatcher = new MyTextWatcher(R.id.editDescDPub);
		editDescDPub.addTextChangedListener(descDWatcher);
		telDWatcher = new MyTextWatcher(R.id.editTelDPub);
		editTelDPub.addTextChangedListener(telDWatcher);
		emailDWatcher = new MyTextWatcher(R.id.editEmailDPub);
		editEmailDPub.addTextChangedListener(emailDWatcher);
		// A connected user cannot choose the panel: an Enterprise gets only the offer form and a
		// Candidate only the request form.
		if (EmploiFragmentActivity.is_user_connected) {
			rgODPublish.setVisibility(View.GONE);
			if (EmploiFragmentActivity.user instanceof Enterprise) {
				linOffre.setVisibility(View.VISIBLE);
				linDemande.setVisibility(View.GONE);
				whoSeg_selected = Constants.OFFRE;
				// Reads the profile metier with a null check: the label is empty and the id is -1
				// when the profile has none.
				tvMetierOPub
						.setText(((Enterprise) EmploiFragmentActivity.user)
								.getMetier() != null ? ((Enterprise) EmploiFragmentActivity.user)
								.getMetier().getName() : "");
				editNomOPub.setText(((Enterprise) EmploiFragmentActivity.user)
						.getNom_commercial());
				editAdresseOPub.setText(EmploiFragmentActivity.user
						.getAdresse());
				editTelOPub.setText(EmploiFragmentActivity.user.getTel());
				editFaxOPub.setText(((Enterprise) EmploiFragmentActivity.user)
						.getFax());
				editSiteWebOPub
						.setText(((Enterprise) EmploiFragmentActivity.user)
								.getSiteWeb());
				editEmailOPub.setText(EmploiFragmentActivity.user.getEmail());
				//
				type_emploi_id_O = -1;
				contrat_id_O = -1;
				niveau_id_O = -1;
				experience_id_O = -1;
				region_id_O = -1;
				metier_id_O = ((Enterprise) EmploiFragmentActivity.user)
						.getMetier() != null ? ((Enterprise) EmploiFragmentActivity.user)
						.getMetier().getId() : -1;
				// Puts the metier picker on the profile metier, so the first opening starts at
				// that item.
				current_metier_pos = MetierManager
						.getWheelPosition(
								((Enterprise) EmploiFragmentActivity.user)
										.getMetier() != null ? ((Enterprise) EmploiFragmentActivity.user)
										.getMetier().getName() : "", true);
				// The logo is fetched twice: once into ivOPub through BitmapManager for display,
				// and once as a raw Bitmap by the task below so it can be encoded for upload.
				if ((!Functions
						.isStringEmpty(((Enterprise) EmploiFragmentActivity.user)
								.getLogo()))) {
					BitmapManager
							.INSTANCE
							.loadBitmap(
									getActivity().getString(
											R.string.THUMBNAIL_PROFIL)
											+ EmploiFragmentActivity.user
													.getLogo(), ivOPub, 120,
									120, true);
					// The download runs in onLoadStarted and the encoding in onLoadFinished. If
					// the download returns null, imageEncode keeps the empty value set above and
					// the post goes out without an image.
					new BackgroundTask(getActivity()) {

						@Override
						public void onLoadStarted() {
							mBitmap = Functions.getBitmapFromURL(getActivity()
									.getString(R.string.THUMBNAIL_PROFIL)
									+ EmploiFragmentActivity.user.getLogo());

						}

						@Override
						public void onLoadFinished() {
							if (mBitmap != null) {
								imageEncode = Functions.encodePhoto(mBitmap);
								Functions.LOGE("imageEncode", "imageEncode : "
										+ imageEncode);

							}

						}

					}.doWork();

				}
				// existeImage decides what addSuppLogo offers. It is set from the logo name alone,
				// before the background encoding has finished.
				if (!Functions.isStringEmpty(EmploiFragmentActivity.user.getLogo())) {
					existeImage = true;
					imgBtnAddSuppOPub
							.setImageResource(R.drawable.ic_delete_photo);
				} else {
					// Pas de photo
					imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
				}
			} else if (EmploiFragmentActivity.user instanceof Candidate) {
				// Candidate counterpart of the Enterprise branch: level and experience come from
				// the profile instead of the metier, and the two name fields are filled from the
				// profile.
				linOffre.setVisibility(View.GONE);
				linDemande.setVisibility(View.VISIBLE);
				whoSeg_selected = Constants.DEMANDE;
				tvNiveauDPub
						.setText(((Candidate) EmploiFragmentActivity.user)
								.getNiveau() != null ? ((Candidate) EmploiFragmentActivity.user)
								.getNiveau().getName() : "");
				tvExperienceDPub
						.setText(((Candidate) EmploiFragmentActivity.user)
								.getExperience() != null ? ((Candidate) EmploiFragmentActivity.user)
								.getExperience().getName() : "");
				editNomDPub.setText(((Candidate) EmploiFragmentActivity.user)
						.getFirst_name());
				editPrenomDPub.setText(((Candidate) EmploiFragmentActivity.user)
						.getLast_name());
				editAdresseDPub.setText(EmploiFragmentActivity.user
						.getAdresse());
				editTelDPub.setText(EmploiFragmentActivity.user.getTel());
				editEmailDPub.setText(EmploiFragmentActivity.user.getEmail());
				//
				type_emploi_id_D = -1;
				contrat_id_D = -1;
				// is_user_connected is already true inside this branch, so only the null checks
				// choose between the profile id and -1.
				niveau_id_D = (EmploiFragmentActivity.is_user_connected ? (((Candidate) EmploiFragmentActivity.user)
						.getNiveau() != null ? ((Candidate) EmploiFragmentActivity.user)
						.getNiveau().getId() : -1) : -1);
				experience_id_D = (EmploiFragmentActivity.is_user_connected ? (((Candidate) EmploiFragmentActivity.user)
						.getExperience() != null ? ((Candidate) EmploiFragmentActivity.user)
						.getExperience().getId()
						: -1)
						: -1);
				region_id_D = -1;
				// Starts the level and experience pickers on the profile values, matching the ids
				// just set.
				current_niveau_pos = NiveauManager
						.getWheelPosition(
								((Candidate) EmploiFragmentActivity.user)
										.getNiveau() != null ? ((Candidate) EmploiFragmentActivity.user)
										.getNiveau().getName() : "", true);
				current_experience_pos = ExperienceManager
						.getWheelPosition(
								((Candidate) EmploiFragmentActivity.user)
										.getExperience() != null ? ((Candidate) EmploiFragmentActivity.user)
										.getExperience().getName() : "", true);
				if ((!Functions
						.isStringEmpty(((Candidate) EmploiFragmentActivity.user)
								.getLogo()))) {
					// Same double fetch as on the offer side: display into ivDPub, then a raw
					// download for encoding.
					BitmapManager
							.INSTANCE
							.loadBitmap(
									getActivity().getString(
											R.string.THUMBNAIL_PROFIL)
											+ EmploiFragmentActivity.user
													.getLogo(), ivDPub, 120,
									120, false);
					new BackgroundTask(getActivity()) {

						@Override
						public void onLoadStarted() {
							mBitmap = Functions.getBitmapFromURL(getActivity()
									.getString(R.string.THUMBNAIL_PROFIL)
									+ EmploiFragmentActivity.user.getLogo());

						}

						@Override
						public void onLoadFinished() {
							if (mBitmap != null) {
								imageEncode = Functions.encodePhoto(mBitmap);
								Functions.LOGE("imageEncode", "imageEncode : "
										+ imageEncode);
							}
						}

					}.doWork();
				}
				// Sets the add/delete button of the request panel from whether the profile has a
				// logo.
				if (!Functions.isStringEmpty(EmploiFragmentActivity.user.getLogo())) {
					existeImage = true;
					imgBtnAddSuppDPub
							.setImageResource(R.drawable.ic_delete_photo);
				} else {
					// Pas de photo
					imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
				}
			}
		} else {
			// Anonymous mode: the radio group is shown, the offer panel is the default view, and
			// every label, field and id of both panels is cleared.
			imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
			imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
			rgODPublish.setVisibility(View.VISIBLE);
			linOffre.setVisibility(View.VISIBLE);
			linDemande.setVisibility(View.GONE);
			tvMetierOPub.setText("");
			tvTypeEmploiOPub.setText("");
			tvContratOPub.setText("");
			tvNiveauOPub.setText("");
			tvExperienceOPub.setText("");
			tvRegionOPub.setText("");
			editNomOPub.setText("");
			editAdresseOPub.setText("");
			editTelOPub.setText("");
			editFaxOPub.setText("");
			editSiteWebOPub.setText("");
			editEmailOPub.setText("");
			metier_id_O = -1;
			type_emploi_id_O = -1;
			contrat_id_O = -1;
			niveau_id_O = -1;
			experience_id_O = -1;
			region_id_O = -1;
			tvMetierDPub.setText("");
			tvTypeEmploiDPub.setText("");
			tvContratDPub.setText("");
			tvNiveauDPub.setText("");
			tvExperienceDPub.setText("");
			tvRegionDPub.setText("");
			editNomDPub.setText("");
			editPrenomDPub.setText("");
			editAdresseDPub.setText("");
			editTelDPub.setText("");
			editEmailDPub.setText("");
			metier_id_D = -1;
			type_emploi_id_D = -1;
			contrat_id_D = -1;
			niveau_id_D = -1;
			experience_id_D = -1;
			region_id_D = -1;

		}

	}

	/** réinitialiser un pub */
	private void reinitPub() {
		// Clears the shared photo state and the last error message whatever the panel, then resets
		// only the panel named by whoSeg_selected; the other panel keeps its fields.
		existeImage = false;
		msgErreur = "";
		imageEncode = "";
		mBitmap = null;
		imagepath = "";
		if (whoSeg_selected == Constants.OFFRE) {
			// ie OFFRE
			editTitreOPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			// The watcher is removed around setText so clearing the box does not run it; the title
			// and description flags are then set back to false by hand further down.
			editTitreOPub.removeTextChangedListener(titreOWatcher);
			editTitreOPub.setText("");
			editTitreOPub.addTextChangedListener(titreOWatcher);
			editDescOPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editDescOPub.removeTextChangedListener(descOWatcher);
			editDescOPub.setText("");
			editDescOPub.addTextChangedListener(descOWatcher);
			// For a connected user the profile values are written back, so a reset returns the
			// form to its pre-filled state instead of blank.
			tvMetierOPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Enterprise) EmploiFragmentActivity.user)
							.getMetier() != null ? ((Enterprise) EmploiFragmentActivity.user)
							.getMetier().getName() : ""
							: "");
			tvTypeEmploiOPub.setText("");
			tvContratOPub.setText("");
			tvNiveauOPub.setText("");
			tvExperienceOPub.setText("");
			tvRegionOPub.setText("");
			editNomOPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Enterprise) EmploiFragmentActivity.user)
							.getNom_commercial() : "");
			editAdresseOPub
					.setText(EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
							.getAdresse() : "");
			// text is the normal background and text_faux the error one set by validateForm;
			// restoring text removes an error mark left by an earlier attempt.
			editTelOPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			// These setText calls go through watchers that are still attached, so the phone, fax,
			// website and email flags are recomputed from the restored text.
			editTelOPub
					.setText(EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
							.getTel() : "");
			editFaxOPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editFaxOPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Enterprise) EmploiFragmentActivity.user)
							.getFax() : "");
			editSiteWebOPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editSiteWebOPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Enterprise) EmploiFragmentActivity.user)
							.getSiteWeb() : "");
			editEmailOPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editEmailOPub
					.setText(EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
							.getEmail() : "");
			if (EmploiFragmentActivity.is_user_connected) {
				if ((!Functions
						.isStringEmpty(EmploiFragmentActivity.user.getLogo()))) {
					BitmapManager
							.INSTANCE
							.loadBitmap(
									getActivity().getString(
											R.string.THUMBNAIL_PROFIL)
											+ EmploiFragmentActivity.user
													.getLogo(), ivOPub, 120,
									120, false);

					// Same download and encode as in initLayout. imageEncode was cleared above, so
					// until this task finishes a post would carry no image.
					new BackgroundTask(getActivity()) {

						@Override
						public void onLoadStarted() {
							mBitmap = Functions.getBitmapFromURL(getActivity()
									.getString(R.string.THUMBNAIL_PROFIL)
									+ EmploiFragmentActivity.user.getLogo());

						}

						@Override
						public void onLoadFinished() {
							if (mBitmap != null) {
								imageEncode = Functions.encodePhoto(mBitmap);
								Functions.LOGE("imageEncode", "imageEncode : "
										+ imageEncode);
							}
						}

					}.doWork();
				}
				// The metier picker starts on the profile metier; the other pickers go back to
				// their first item.
				current_metier_pos = MetierManager
						.getWheelPosition(
								((Enterprise) EmploiFragmentActivity.user)
										.getMetier() != null ? ((Enterprise) EmploiFragmentActivity.user)
										.getMetier().getName() : "", true);
			} else {
				// Without a profile, the image view returns to the default picture instead of a
				// loaded logo.
				current_metier_pos = 0;
				ivOPub.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.img_defaut));
			}
			if (EmploiFragmentActivity.is_user_connected) {
				if ((!Functions
						.isStringEmpty(EmploiFragmentActivity.user.getLogo()))) {
					existeImage = true;
					imgBtnAddSuppOPub
							.setImageResource(R.drawable.ic_delete_photo);
				} else {
					imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
				}
			} else {
				imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
			}
			// These positions are shared with the request panel, so this reset also moves where
			// those pickers open for that panel.
			current_contrat_pos = 0;
			current_experience_pos = 0;
			current_niveau_pos = 0;
			current_region_pos = 0;
			current_typeEmploi_pos = 0;

			// Phone, fax, website and email flags are not reset here: the watchers recomputed them
			// when those fields were refilled above.
			valideTitreO = false;
			valideDescO = false;
			existEmailOrTelO = true;
			// The metier id comes from the profile when there is one, otherwise -1, matching the
			// label written above.
			metier_id_O = EmploiFragmentActivity.is_user_connected ? ((Enterprise) EmploiFragmentActivity.user)
					.getMetier() != null ? ((Enterprise) EmploiFragmentActivity.user)
					.getMetier().getId() : -1
					: -1;
			type_emploi_id_O = -1;
			contrat_id_O = -1;
			niveau_id_O = -1;
			experience_id_O = -1;
			region_id_O = -1;
		} else if (whoSeg_selected == Constants.DEMANDE) {
			// ie DEMANDE
			editTitreDPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			// Detached for the same reason as on the offer side; the request flags are reset by
			// hand below.
			editTitreDPub.removeTextChangedListener(titreDWatcher);
			editTitreDPub.setText("");
			editTitreDPub.addTextChangedListener(titreDWatcher);
			editDescDPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editDescDPub.removeTextChangedListener(descDWatcher);
			editDescDPub.setText("");
			editDescDPub.addTextChangedListener(descDWatcher);
			tvMetierDPub.setText("");
			tvTypeEmploiDPub.setText("");
			tvContratDPub.setText("");
			// Level and experience labels come back from the profile, matching the ids restored at
			// the end of this branch.
			tvNiveauDPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Candidate) EmploiFragmentActivity.user)
							.getNiveau() != null ? ((Candidate) EmploiFragmentActivity.user)
							.getNiveau().getName() : ""
							: "");
			tvExperienceDPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Candidate) EmploiFragmentActivity.user)
							.getExperience() != null ? ((Candidate) EmploiFragmentActivity.user)
							.getExperience().getName() : ""
							: "");
			tvRegionDPub.setText("");
			editNomDPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Candidate) EmploiFragmentActivity.user)
							.getFirst_name() : "");
			editPrenomDPub
					.setText(EmploiFragmentActivity.is_user_connected ? ((Candidate) EmploiFragmentActivity.user)
							.getLast_name() : "");
			editAdresseDPub
					.setText(EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
							.getAdresse() : "");
			editTelDPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editTelDPub
					.setText(EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
							.getTel() : "");
			editEmailDPub.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.text));
			editEmailDPub
					.setText(EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
							.getEmail() : "");
			if (EmploiFragmentActivity.is_user_connected) {
				if ((!Functions
						.isStringEmpty(EmploiFragmentActivity.user.getLogo()))) {
					BitmapManager
							.INSTANCE
							.loadBitmap(
									getActivity().getString(
											R.string.THUMBNAIL_PROFIL)
											+ EmploiFragmentActivity.user
													.getLogo(), ivDPub, 120,
									120, false);
					// Same background download and encode as on the offer side, into imageEncode
					// for the request post.
					new BackgroundTask(getActivity()) {

						@Override
						public void onLoadStarted() {
							mBitmap = Functions.getBitmapFromURL(getActivity()
									.getString(R.string.THUMBNAIL_PROFIL)
									+ EmploiFragmentActivity.user.getLogo());

						}

						@Override
						public void onLoadFinished() {
							if (mBitmap != null) {
								imageEncode = Functions.encodePhoto(mBitmap);
								Functions.LOGE("imageEncode", "imageEncode : "
										+ imageEncode);
							}
						}

					}.doWork();
				}
				// Pickers for level and experience start on the profile values for a connected
				// candidate, or on the first item otherwise.
				current_niveau_pos = NiveauManager
						.getWheelPosition(
								((Candidate) EmploiFragmentActivity.user)
										.getNiveau() != null ? ((Candidate) EmploiFragmentActivity.user)
										.getNiveau().getName() : "", true);
				current_experience_pos = ExperienceManager
						.getWheelPosition(
								((Candidate) EmploiFragmentActivity.user)
										.getExperience() != null ? ((Candidate) EmploiFragmentActivity.user)
										.getExperience().getName() : "", true);
			} else {
				current_niveau_pos = 0;
				current_experience_pos = 0;
				ivDPub.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.img_defaut));
			}
			if (EmploiFragmentActivity.is_user_connected) {
				if ((!Functions
						.isStringEmpty(EmploiFragmentActivity.user.getLogo()))) {
					existeImage = true;
					imgBtnAddSuppDPub
							.setImageResource(R.drawable.ic_delete_photo);
				} else {
					imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
				}
			} else {
				imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
			}
			// Metier, contract, region and type positions are shared with the offer panel, so
			// resetting them here also moves where those pickers open there.
			current_metier_pos = 0;
			current_contrat_pos = 0;
			current_region_pos = 0;
			current_typeEmploi_pos = 0;

			valideTitreD = false;
			valideDescD = false;
			existEmailOrTelD = true;
			metier_id_D = -1;
			type_emploi_id_D = -1;
			contrat_id_D = -1;
			// Level and experience ids return to the profile values, or -1 when there is no
			// profile or no value.
			niveau_id_D = (EmploiFragmentActivity.is_user_connected ? (((Candidate) EmploiFragmentActivity.user)
					.getNiveau() != null ? ((Candidate) EmploiFragmentActivity.user)
					.getNiveau().getId() : -1) : -1);
			experience_id_D = (EmploiFragmentActivity.is_user_connected ? (((Candidate) EmploiFragmentActivity.user)
					.getExperience() != null ? ((Candidate) EmploiFragmentActivity.user)
					.getExperience().getId()
					: -1)
					: -1);
			region_id_D = -1;
		}

	}

	/**
	 * Opens a one-wheel picker over the metier names. On ok the chosen index is stored, turned
	 * into an id through MetierManager, and written with its name into whichever panel is shown.
	 */
	public void metierPublish(View v) {
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing = false;
				// oneWheel belongs to MyCustomDialog; its index points into
				// arraysMetiers_name_indiff, the same array given to the picker below, so the
				// index and the name line up.
				current_metier_pos = oneWheel.getCurrentItem();
				if (whoSeg_selected == Constants.OFFRE) {
					// The id is found from the displayed name, not from the wheel index.
					metier_id_O = MetierManager
							.getMetierIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
					tvMetierOPub
							.setText(""
									+ EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
				} else if (whoSeg_selected == Constants.DEMANDE) {
					metier_id_D = MetierManager
							.getMetierIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
					tvMetierDPub
							.setText(""
									+ EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
				}

			}

			@Override
			public void onCancel() {
				isShowing = false;
			}

		};

		// Built on each call but shown only when no other dialog is open. Gravity.LEFT aligns the
		// wheel items, and the last argument is passed to MyCustomDialog as it is.
		Dialog d = dialog.getDialogOnePicker(current_metier_pos,
				EmploiFragmentActivity.arraysMetiers_name_indiff,
				getActivity().getString(R.string.choose_metier),
				getActivity().getString(R.string.btn_valider),
				getActivity().getString(R.string.btn_annuler),
				Gravity.LEFT, 2);

		// While another dialog is open, the dialog built above is dropped without being shown.
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow as metierPublish for the job type: the index goes to current_typeEmploi_pos, and
	 * the id from TypeEmploiManager goes to the panel shown.
	 */
	public void typeEmploiPublish(View v) {
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing = false;
				current_typeEmploi_pos = oneWheel.getCurrentItem();
				if (whoSeg_selected == Constants.OFFRE) {
					type_emploi_id_O = TypeEmploiManager
							.getTypeEmploiIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
					tvTypeEmploiOPub
							.setText(""
									+ EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
				} else if (whoSeg_selected == Constants.DEMANDE) {
					type_emploi_id_D = TypeEmploiManager
							.getTypeEmploiIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
					tvTypeEmploiDPub
							.setText(""
									+ EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
				}

			}

			@Override
			public void onCancel() {
				isShowing = false;
			}

		};

		Dialog d = dialog.getDialogOnePicker(current_typeEmploi_pos,
				EmploiFragmentActivity.arraysTypeEmploi_name_indiff,
				getActivity().getString(R.string.choose_typeemploi),
				getActivity().getString(R.string.btn_valider),
				getActivity().getString(R.string.btn_annuler),
				Gravity.CENTER, 1);

		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow for the contract: the picker opens at current_contrat_pos, and on ok the id from
	 * ContratManager and the name go to the panel shown.
	 */
	public void contratPublish(View v) {
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing = false;
				current_contrat_pos = oneWheel.getCurrentItem();
				if (whoSeg_selected == Constants.OFFRE) {
					contrat_id_O = ContratManager
							.getContratIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
					tvContratOPub
							.setText(""
									+ EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
				} else if (whoSeg_selected == Constants.DEMANDE) {
					contrat_id_D = ContratManager
							.getContratIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
					tvContratDPub
							.setText(""
									+ EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
				}
			}

			@Override
			public void onCancel() {
				isShowing = false;
			}

		};

		Dialog d = dialog.getDialogOnePicker(current_contrat_pos,
				EmploiFragmentActivity.arraysContrats_name_indiff,
				getActivity().getString(R.string.choose_contrat),
				getActivity().getString(R.string.btn_valider),
				getActivity().getString(R.string.btn_annuler),
				Gravity.CENTER, 1);

		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow for the study level. For a connected candidate the wheel first opens on the
	 * profile level set by initLayout or reinitPub.
	 */
	public void niveauPublish(View v) {
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing = false;
				current_niveau_pos = oneWheel.getCurrentItem();
				if (whoSeg_selected == Constants.OFFRE) {
					niveau_id_O = NiveauManager
							.getNiveauIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
					tvNiveauOPub
							.setText(""
									+ EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
				} else if (whoSeg_selected == Constants.DEMANDE) {
					niveau_id_D = NiveauManager
							.getNiveauIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
					tvNiveauDPub
							.setText(""
									+ EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
				}
			}

			@Override
			public void onCancel() {
				isShowing = false;
			}

		};

		Dialog d = dialog.getDialogOnePicker(current_niveau_pos,
				EmploiFragmentActivity.arraysNiveaux_name_indiff,
				getActivity().getString(R.string.choose_niveau),
				getActivity().getString(R.string.btn_valider),
				getActivity().getString(R.string.btn_annuler),
				Gravity.CENTER, 1);

		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow for experience. Like the level picker, it can start on a profile value for a
	 * connected candidate.
	 */
	public void experiencePublish(View v) {
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing = false;
				current_experience_pos = oneWheel.getCurrentItem();
				if (whoSeg_selected == Constants.OFFRE) {
					experience_id_O = ExperienceManager
							.getExperienceIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
					tvExperienceOPub
							.setText(""
									+ EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
				} else if (whoSeg_selected == Constants.DEMANDE) {
					experience_id_D = ExperienceManager
							.getExperienceIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
					tvExperienceDPub
							.setText(""
									+ EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
				}

			}

			@Override
			public void onCancel() {
				isShowing = false;
			}

		};

		Dialog d = dialog.getDialogOnePicker(current_experience_pos,
				EmploiFragmentActivity.arraysExperiences_name_indiff,
				getActivity().getString(R.string.choose_experience),
				getActivity().getString(R.string.btn_valider),
				getActivity().getString(R.string.btn_annuler),
				Gravity.CENTER, 1);

		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow for the region; its position is shared by both panels and reset to 0 by reinitPub.
	 */
	public void regionPublish(View v) {
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing = false;
				current_region_pos = oneWheel.getCurrentItem();
				if (whoSeg_selected == Constants.OFFRE) {
					region_id_O = RegionManager
							.getRegionIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
					tvRegionOPub
							.setText(""
									+ EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
				} else if (whoSeg_selected == Constants.DEMANDE) {
					region_id_D = RegionManager
							.getRegionIdByName(
									getActivity(),
									EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
					tvRegionDPub
							.setText(""
									+ EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
				}
			}

			@Override
			public void onCancel() {
				isShowing = false;
			}

		};

		Dialog d = dialog.getDialogOnePicker(current_region_pos,
				EmploiFragmentActivity.arraysRegions_name_indiff,
				getActivity().getString(R.string.choose_region),
				getActivity().getString(R.string.btn_valider),
				getActivity().getString(R.string.btn_annuler),
				Gravity.CENTER, 1);

		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * One button serves both actions: existeImage chooses between the delete confirmation and the
	 * album/camera choice.
	 */
	public void addSuppLogo(View v) {
		if (existeImage) {
			showMessage(Constants.MSG.CONFIRM_DELETE_PHOTO);// supprimer ?
		} else {
			showMessage(Constants.MSG.PHOTO);// ajouter logo ?
		}
	}

	/** publier une nouvelle annonce **/
	public void publier(View v) {
		// Checks the network, then validates, then sends. publier() checks the network again right
		// before it starts its task.
		if (Functions.isNetWorkAvailable(getActivity())) {
			if (validateForm()) {
				// The log calls below print the same trimmed field values and ids that publier()
				// reads for the post.
				publier();
				if (whoSeg_selected == Constants.OFFRE) {
					Functions.LOGE("titre", ">>>> "
							+ editTitreOPub.getText().toString().trim());
					Functions.LOGE("description", ">>>> "
							+ editDescOPub.getText().toString().trim());
					Functions.LOGE("metier", ">>>> " + metier_id_O);
					Functions.LOGE("type emploi", ">>>> " + type_emploi_id_O);
					Functions.LOGE("type contrat", ">>>> " + contrat_id_O);
					Functions.LOGE("niveau etude", ">>>> " + niveau_id_O);
					Functions.LOGE("experience", ">>>> " + experience_id_O);
					Functions.LOGE("region", ">>>> " + region_id_O);
					Functions.LOGE("nom commercial", ">>>> "
							+ editNomOPub.getText().toString().trim());
					Functions.LOGE("adresse", ">>>> "
							+ editAdresseOPub.getText().toString().trim());
					Functions.LOGE("tel", ">>>> " + editTelOPub.getText().toString().trim());
					Functions.LOGE("fax", ">>>> " + editFaxOPub.getText().toString().trim());
					Functions.LOGE("website", ">>>> "
							+ editSiteWebOPub.getText().toString().trim());
					Functions.LOGE("email", ">>>> "
							+ editEmailOPub.getText().toString().trim());
				} else {
					Functions.LOGE("titre", ">>>> "
							+ editTitreDPub.getText().toString().trim());
					Functions.LOGE("description", ">>>> "
							+ editDescDPub.getText().toString().trim());
					Functions.LOGE("metier", ">>>> " + metier_id_D);
					Functions.LOGE("type emploi", ">>>> " + type_emploi_id_D);
					Functions.LOGE("type contrat", ">>>> " + contrat_id_D);
					Functions.LOGE("niveau etude", ">>>> " + niveau_id_D);
					Functions.LOGE("experience", ">>>> " + experience_id_D);
					Functions.LOGE("region", ">>>> " + region_id_D);
					Functions.LOGE("nom", ">>>> " + editNomDPub.getText().toString().trim());
					Functions.LOGE("prenom", ">>>> "
							+ editPrenomDPub.getText().toString().trim());
					Functions.LOGE("adresse", ">>>> "
							+ editAdresseDPub.getText().toString().trim());
					Functions.LOGE("tel", ">>>> " + editTelDPub.getText().toString().trim());
					Functions.LOGE("email", ">>>> "
							+ editEmailDPub.getText().toString().trim());
				}

			} else {
				// msgErreur was filled by validateForm and is the text that showMessage(MSG)
				// displays.
				Functions.LOGE(">>>>>>>>>>>>error msg", "" + msgErreur);
				showMessage(Constants.MSG.MSG);
			}

		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/**
	 * Handler for the reset button; it clears only the panel that is currently shown.
	 */
	public void reinitialiser(View v) {
		reinitPub();
	}

	/**
	 * Validation de la forme
	 */
	private boolean validateForm() {
		// Reset first so errors from an earlier attempt do not carry over. Each failing check
		// appends its message and marks its field, and the form is valid only if nothing was
		// appended.
		msgErreur = "";
		if (whoSeg_selected == Constants.OFFRE) {
			// OFFRE
			if (!valideTitreO) {
				editTitreOPub.setBackgroundDrawable(getActivity()
						.getResources().getDrawable(R.drawable.text_faux));
				msgErreur = msgErreur
						+ getActivity().getString(R.string.titre_obligatoire);
			} else {
				editTitreOPub.setBackgroundDrawable(getActivity()
						.getResources().getDrawable(R.drawable.text));
			}
			if (!valideDescO) {
				editDescOPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
				msgErreur = msgErreur
						+ getActivity().getString(
								R.string.description_obligatoire);
			} else {
				editDescOPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text));
			}
			// Fax and website are optional: their watchers set the flag to true on empty text, so
			// only a non-empty bad value fails here.
			if (!valideFaxO) {
				editFaxOPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
				msgErreur = msgErreur
						+ getActivity().getString(
								R.string.le_num_ro_de_fax_saisi_n_est_pas_valide_);
			} else {
				editFaxOPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text));
			}
			if (!valideWebSiteO) {
				editSiteWebOPub.setBackgroundDrawable(getActivity()
						.getResources().getDrawable(R.drawable.text_faux));
				msgErreur = msgErreur
						+ getActivity().getString(
								R.string.l_url_saisi_n_est_pas_valide_);
			} else {
				editSiteWebOPub.setBackgroundDrawable(getActivity()
						.getResources().getDrawable(R.drawable.text));
			}
			// existEmailOrTelO is true when the email flag or the phone flag is true; the branches
			// below decide which contact field to mark.
			if (existEmailOrTelO) {
				// verifier juste la validation
				if (valideEmailO && !valideTelO) {
					// Email ok et tel faux
					editTelOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					// Reached with a good email and a bad phone. Example: valid email plus phone
					// "abc" rejected by the validator marks only the phone.
					editEmailOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
					msgErreur = msgErreur
							+ getActivity().getString(
									R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				} else if (valideTelO && !valideEmailO
						&& editEmailOPub.getText().toString().trim().length() != 0) {
					// Reached with a phone that is valid or empty and a non-empty email that fails
					// validation: only the email is marked.
					editEmailOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					editTelOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
					msgErreur = msgErreur
							+ getActivity().getString(R.string.error_email_invalide);

				} else if (valideTelO && !valideEmailO
						&& editTelOPub.getText().toString().trim().length() == 0) {
					// Reached when the email failed and is empty and the phone box is empty too,
					// since an empty phone keeps valideTelO true. Example: both boxes blanked
					// after typing; both are marked and one of them is required.
					editEmailOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					editTelOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					msgErreur = msgErreur
							+ getActivity()
									.getString(
											R.string.num_ro_de_t_l_phone_ou_e_mail_obligatoire);
				} else {
					// Both flags true, or a non-empty valid phone with an empty email: both fields
					// get the normal background.
					editEmailOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
					editTelOPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
				}
			} else {
				// Neither flag is true here, so both messages are added and both fields marked.
				if (!valideTelO) {
					msgErreur = msgErreur
							+ getActivity().getString(
									R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				}
				if (!valideEmailO) {
					msgErreur = msgErreur
							+ getActivity().getString(R.string.error_email_invalide);
				}
				editEmailOPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
				editTelOPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
			}

		} else {
			// Request side: the same title and description checks, with no fax or website field.
			if (!valideTitreD) {
				editTitreDPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
				msgErreur = msgErreur
						+ getActivity().getString(R.string.titre_obligatoire);
			} else {
				editTitreDPub.setBackgroundDrawable(getActivity()
						.getResources().getDrawable(R.drawable.text));
			}
			if (!valideDescD) {
				editDescDPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
				msgErreur = msgErreur
						+ getActivity().getString(
								R.string.description_obligatoire);
			} else {
				editDescDPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text));
			}
			// Same four-way contact check as on the offer side, on the request fields and flags.
			if (existEmailOrTelD) {
				// verifier juste la validation
				if (valideEmailD && !valideTelD) {
					// Email ok et tel faux
					editTelDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					editEmailDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
					msgErreur = msgErreur
							+ getActivity().getString(
									R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);

				} else if (valideTelD && !valideEmailD
						&& editEmailDPub.getText().toString().trim().length() != 0) {
					editEmailDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					editTelDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
					msgErreur = msgErreur
							+ getActivity().getString(R.string.error_email_invalide);

				} else if (valideTelD && !valideEmailD
						&& editTelDPub.getText().toString().trim().length() == 0) {
					editEmailDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					editTelDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text_faux));
					msgErreur = msgErreur
							+ getActivity()
									.getString(
											R.string.num_ro_de_t_l_phone_ou_e_mail_obligatoire);
				} else {
					editEmailDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
					editTelDPub.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.text));
				}
			} else {
				if (!valideTelD) {
					msgErreur = msgErreur
							+ getActivity().getString(
									R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				}
				if (!valideEmailD) {
					msgErreur = msgErreur
							+ getActivity().getString(R.string.error_email_invalide);
				}
				editEmailDPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
				editTelDPub.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.text_faux));
			}

		}
		// Any appended message makes the string non-empty and the form invalid.
		return (TextUtils.isEmpty(msgErreur));

	}

	/** Publier Offre ou Demande selon le whoSeg_selected **/
	private void publier() {
		// ProgressTraitment runs onLoadStarted for the request and then onLoadFinished, which
		// reads the stored response. A response of 1 counts as success, and any other value counts
		// as failure.
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {
			// Carries the server result from onLoadStarted to onLoadFinished; it starts at 0,
			// which is handled as failure.
			private int response = 0;

			@Override
			public void onLoadStarted() {
				// Values are read from the panel shown at send time; the user id is -1 for an
				// anonymous post.
				if (whoSeg_selected == Constants.OFFRE) {
					// Argument order differs from the form: email before phone, then address,
					// image, user id, and the six ids in contract, region, level, metier, type,
					// experience order, then name, fax and website.
					response = AnnonceManager
							.publierOffre(
									getActivity(),
									editTitreOPub.getText().toString().trim(),
									editDescOPub.getText().toString().trim(),
									editEmailOPub.getText().toString().trim(),
									editTelOPub.getText().toString().trim(),
									editAdresseOPub.getText().toString().trim(),
									imageEncode,
									EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
											.getId() : -1,
									contrat_id_O,
									region_id_O,
									niveau_id_O,
									metier_id_O,
									type_emploi_id_O,
									experience_id_O,
									editNomOPub.getText().toString().trim(),
									editFaxOPub.getText().toString().trim(),
									editSiteWebOPub.getText().toString().trim());
				} else {
					// The request variant takes the two name fields at the end and has no fax or
					// website.
					response = AnnonceManager
							.publierDemande(
									getActivity(),
									editTitreDPub.getText().toString().trim(),
									editDescDPub.getText().toString().trim(),
									editEmailDPub.getText().toString().trim(),
									editTelDPub.getText().toString().trim(),
									editAdresseDPub.getText().toString().trim(),
									imageEncode,
									EmploiFragmentActivity.is_user_connected ? EmploiFragmentActivity.user
											.getId() : -1,
									contrat_id_D,
									region_id_D,
									niveau_id_D,
									metier_id_D,
									type_emploi_id_D,
									experience_id_D,
									editNomDPub.getText().toString().trim(),
									editPrenomDPub.getText().toString().trim());
				}

			}

			@Override
			public void onLoadFinished() {
				// On success the shown panel is reset, which also clears the photo state, and a
				// toast confirms the post.
				if (response == 1) {
					reinitPub();
					myToast.show(getActivity().getString(
							R.string.votre_nouvelle_annonce_a_t_enregistr_e_avec_succ_s_));
				} else {
					// "Erreur s'est produite, réessayer svp !"
					showMessage(Constants.MSG.ERROR);
				}
			}

		};
		// The network is checked again just before the task starts; without a connection the error
		// dialog is shown and nothing is sent.
		if (Functions.isNetWorkAvailable(getActivity())) {
			prog.DoTraitement(null, null, false);
		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/**
	 * afficher un message dans un dialogue
	 */
	private void showMessage(int msg) {
		// Each case builds an AlertMessage with its own callbacks and shows it only while
		// isShowing is false, so a message requested while another dialog is open is dropped.
		switch (msg) {

		case Constants.MSG.ERROR:
			AlertMessage retryAlert = new AlertMessage(getActivity()) {

				@Override
				public void onOk() {
					isShowing = false;

				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {

				}
			};
			// The returned Dialog is shown below only while isShowing is false.
			Dialog retryDialog = retryAlert.show(
					getActivity().getString(R.string.erreur_reessayer),
					getActivity().getString(R.string.publier),
					getActivity().getString(R.string.btn_ok));

			if (!isShowing) {
				retryDialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.NETWORK_ERROR:
			AlertMessage connectionAlert = new AlertMessage(getActivity()) {

				@Override
				public void onOk() {
					isShowing = false;

				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {

				}
			};
			Dialog connectionDialog = connectionAlert
					.show(getActivity()
							.getString(
									R.string.une_erreur_s_est_produite_v_rifiez_votre_connexion_internet),
							getActivity().getString(R.string.publier),
							getActivity().getString(R.string.btn_ok));

			if (!isShowing) {
				connectionDialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.MSG:
			AlertMessage errorAlert = new AlertMessage(getActivity()) {

				@Override
				public void onOk() {
					isShowing = false;

				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {

				}
			};
			// Displays msgErreur as built by the latest validateForm run.
			Dialog errorDialog = errorAlert.show(msgErreur, getActivity()
					.getString(R.string.publier),
					getActivity().getString(R.string.btn_ok));

			if (!isShowing) {
				errorDialog.show();
				isShowing = true;
			}
			break;
		// Two-choice dialog: ok opens the gallery and cancel opens the camera. Both first make a
		// new temp file name from the current time, so each attempt writes its own file on
		// external storage.
		case Constants.MSG.PHOTO:
			AlertMessage photoChoiceAlert = new AlertMessage(getActivity()) {

				@Override
				public void onOk() {
					isShowing = false;

					if (Functions.isExternalStoragePresent(getActivity())) {
						// imagepath must be set before getTempUri, which creates a file of that
						// name, for example temp_photo_<millis>.jpg; onActivityResult later
						// decodes the file of the same name.
						imagepath = "temp_photo_"
								+ String.valueOf(System.currentTimeMillis())
								+ ".jpg";
						// choisir une image dans l'album
						Intent photoPickerIntent = new Intent(
								Intent.ACTION_GET_CONTENT,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("image/*");
						// Extras ask for cropping with equal aspect values, scaling and JPEG
						// output; EXTRA_OUTPUT names the temp file that onActivityResult decodes.
						photoPickerIntent.putExtra("crop", "true");
						photoPickerIntent.putExtra("aspectX", 2);
						photoPickerIntent.putExtra("aspectY", 2);
						photoPickerIntent.putExtra("scale", true);
						photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								getTempUri());
						photoPickerIntent.putExtra("outputFormat",
								Bitmap.CompressFormat.JPEG.toString());
						// Started from the fragment, so the result comes back to this fragment's
						// onActivityResult with this request code.
						startActivityForResult(photoPickerIntent, Constants.REQUEST_CODE.FROM_PUBLIER_TO_ALBUM_OR_CAMERA);

					} else {
						// Without external storage no picker opens; only a toast is shown.
						myToast.show(getActivity()
								.getString(
										R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente));
					}
				}

				// Cancel here is the camera choice, not a dismissal: it also sets imagepath and
				// launches capture into the temp file.
				@Override
				public void onCancel() {
					isShowing = false;

					if (Functions.isExternalStoragePresent(getActivity())) {

						imagepath = "temp_photo_"
								+ String.valueOf(System.currentTimeMillis())
								+ ".jpg";

						Intent intentCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentCamera.putExtra("crop", "true");
						intentCamera.putExtra("aspectX", 2);
						intentCamera.putExtra("aspectY", 2);
						intentCamera.putExtra("scale", true);
						intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
								getTempUri());
						intentCamera.putExtra("outputFormat",
								Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(intentCamera, Constants.REQUEST_CODE.FROM_PUBLIER_TO_ALBUM_OR_CAMERA);

					} else {
						myToast.show(getActivity()
								.getString(
										R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente));
					}

				}

				@Override
				public void onClose() {
					// Closing resets the guard without starting any picker.
					isShowing = false;
				}
			};
			Dialog photoChoiceDialog = photoChoiceAlert.showAddPhoto(
					getActivity().getString(R.string.choice_photo),
					getActivity().getString(R.string.publier),
					getActivity().getString(R.string.album),
					getActivity().getString(R.string.camera));

			if (!isShowing) {
				photoChoiceDialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.CONFIRM_DELETE_PHOTO:
			// Confirming removes the picture from the panel shown and clears mBitmap, imageEncode
			// and existeImage, so the next post goes without an image and the button offers to add
			// one.
			AlertMessage deletePhotoAlert = new AlertMessage(getActivity()) {

				@Override
				public void onOk() {

					if (whoSeg_selected == Constants.OFFRE) {
						ivOPub.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.img_defaut));
						imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
					} else {
						ivDPub.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.img_defaut));
						imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
					}
					isShowing = false;
					mBitmap = null;
					imageEncode = "";
					existeImage = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {

				}
			};
			Dialog deletePhotoDialog = deletePhotoAlert.showCancelable(
					getActivity().getString(R.string.delete_photo_confirmation),
					getActivity().getString(R.string.publier),
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler));

			if (!isShowing) {
				deletePhotoDialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.CONFIRM_PHOTO:
			// Shown by onActivityResult after a decode succeeds. Confirming displays mBitmap and
			// encodes it into imageEncode, replacing any logo encoding; cancel leaves the view and
			// imageEncode unchanged.
			AlertMessage updatePhotoAlert = new AlertMessage(getActivity()) {

				@Override
				public void onOk() {

					if (whoSeg_selected == Constants.OFFRE) {
						ivOPub.setImageBitmap(mBitmap);
						imgBtnAddSuppOPub
								.setImageResource(R.drawable.ic_delete_photo);
					} else {
						ivDPub.setImageBitmap(mBitmap);
						imgBtnAddSuppDPub
								.setImageResource(R.drawable.ic_delete_photo);
					}
					isShowing = false;
					// Encoding happens only on confirmation, so the upload carries the last
					// confirmed picture.
					imageEncode = Functions.encodePhoto(mBitmap);
					Functions.LOGE("encodage image :", "" + imageEncode);
					existeImage = true;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {

				}
			};
			Dialog updatePhotoDialog = updatePhotoAlert.showCancelable(
					getActivity().getString(R.string.update_photo_confirmation),
					getActivity().getString(R.string.publier),
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler));

			if (!isShowing) {
				updatePhotoDialog.show();
				isShowing = true;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Affichage de l'image choisie
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the album/camera request code is handled; results with any other code are ignored.
		switch (requestCode) {
		case Constants.REQUEST_CODE.FROM_PUBLIER_TO_ALBUM_OR_CAMERA:
			// Load a scaled bitmap and update the image holders
			if (resultCode == Activity.RESULT_OK) {
				// l'image est écrite dans le fichier temporaire
				final String filePath = Environment.getExternalStorageDirectory()
						+ File.separator + imagepath;
				// The picture is read from the temp file named by imagepath, which was set when
				// the picker was launched.
				mBitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 4 decodes at a quarter of the width and height, so one
				// sixteenth of the pixels; for example a 2000×1600 file becomes 500×400.
				options.inSampleSize = 4;
				// A null config lets BitmapFactory choose the pixel format.
				options.inPreferredConfig = null;
				// Decode bitmap with inSampleSize set

				mBitmap = BitmapFactory.decodeFile(filePath, options);

				/** affichage de la nouvelle image */
				if (mBitmap != null) {
					// A failed decode leaves mBitmap null and shows no dialog; imageEncode and
					// existeImage keep their earlier values.
					showMessage(Constants.MSG.CONFIRM_PHOTO);
				}

			}
			break;
		}
	}

	/**
	 * Cette méthode permet de récupérer un fichier temporaire
	 * 
	 * @return le fichier temporaire égale null si la carte SD est non présente
	 */
	private File getTempFile() {
		// Returns null only when external storage is absent. A failing createNewFile is printed,
		// and the File object is still returned.
		File file = null;

		if (Functions.isExternalStoragePresent(getActivity())) {
			// Uses the current imagepath, so callers must set it before asking for the file.
			file = new File(Environment.getExternalStorageDirectory(), imagepath);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	/**
	 * Wraps the temp file as a file Uri for EXTRA_OUTPUT, or null when there is no storage; both
	 * callers check storage before getting here.
	 */
	private Uri getTempUri() {
		File f = getTempFile();
		return f != null ? Uri.fromFile(f) : null;
	}

	/**
	 * Binds the banner in the given root and starts loading it with the ad unit id from resources.
	 */
	private void loadMoPubAd(View v) {
		moPubView = (MoPubView) v.findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	public void onDestroy() {
		// Releases the banner before the fragment goes away; moPubView is bound in findViews, so
		// this assumes onCreateView has run.
		moPubView.destroy();
		super.onDestroy();
	}

	/* DEBUT MyTextWatcher */
	private class MyTextWatcher implements TextWatcher {

		/**
		 * The EditText id this watcher was registered for. afterTextChanged switches on it and
		 * reads the text through the fragment's view fields.
		 */
		int res;

		public MyTextWatcher(int res) {
			this.res = res;
		}

		/**
		 * Updates one validity flag per call, then recomputes both existEmailOrTel flags from the
		 * four contact flags, so a change in any watched field refreshes them.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			switch (res) {
			case R.id.editTitreOPub:
				// Offre
				if (editTitreOPub.getText().toString().trim().length() == 0) {
					// A title that is blank after trimming is invalid; for example "   " gives
					// false.
					valideTitreO = false;
				} else {
					valideTitreO = true;
				}
				break;
			case R.id.editDescOPub:
				if (editDescOPub.getText().toString().trim().length() == 0) {
					valideDescO = false;
				} else {
					valideDescO = true;
				}
				// A newline typed at the end of a description becomes a space. replace runs this
				// method again on the edited text, where the last character is now a space, so
				// nothing more changes; newlines elsewhere stay.
				if (s.length() != 0) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.equals("\n")) {
						s.replace(s.length() - 1, s.length(), " ");
					}
				}
				break;

			case R.id.editTelOPub:
				// An empty phone counts as valid; only non-empty text that Validator.isTelValidate
				// rejects sets false. An empty box gives true whatever the validator says.
				if (!Validator.isTelValidate(editTelOPub.getText().toString()
						.trim())
						&& editTelOPub.getText().toString().trim().length() != 0) {
					valideTelO = false;
				} else {
					valideTelO = true;
				}
				break;
			case R.id.editFaxOPub:
				if (!Validator.isTelValidate(editFaxOPub.getText().toString()
						.trim())
						&& editFaxOPub.getText().toString().trim().length() != 0) {
					valideFaxO = false;
				} else {
					valideFaxO = true;
				}
				break;
			case R.id.editSiteWebOPub:
				// The website check only needs a dot: "site" fails, "a.b" passes, and an empty box
				// passes.
				if (!editSiteWebOPub.getText().toString().trim().contains(".")
						&& editSiteWebOPub.getText().toString().trim().length() != 0) {
					valideWebSiteO = false;
				} else {
					valideWebSiteO = true;
				}
				break;
			case R.id.editEmailOPub:
				// Unlike the phone, an empty email is not forced valid; the flag is whatever
				// Validator.isEmailValidate returns for the trimmed text.
				if (Validator.isEmailValidate(editEmailOPub.getText()
						.toString().trim())) {
					valideEmailO = true;
				} else {
					valideEmailO = false;
				}
				break;
			// Demande
			case R.id.editTitreDPub:
				if (editTitreDPub.getText().toString().trim().length() == 0) {
					valideTitreD = false;
				} else {
					valideTitreD = true;
				}
				break;
			case R.id.editDescDPub:
				if (editDescDPub.getText().toString().trim().length() == 0) {
					valideDescD = false;
				} else {
					valideDescD = true;
				}
				if (s.length() != 0) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.equals("\n")) {
						s.replace(s.length() - 1, s.length(), " ");
					}
				}
				break;
			case R.id.editTelDPub:
				if (!Validator.isTelValidate(editTelDPub.getText().toString()
						.trim())
						&& editTelDPub.getText().toString().trim().length() != 0) {
					valideTelD = false;
				} else {
					valideTelD = true;
				}
				break;
			case R.id.editEmailDPub:
				if (Validator.isEmailValidate(editEmailDPub.getText()
						.toString().trim())) {
					valideEmailD = true;
				} else {
					valideEmailD = false;
				}
				break;
			default:
				break;
			}
			// Example: a valid email with a bad phone gives true, and a bad email with an empty
			// phone also gives true, because an empty phone sets valideTelO to true.
			existEmailOrTelO = valideEmailO ? true
					: (valideTelO ? true : false);
			existEmailOrTelD = valideEmailD ? true
					: (valideTelD ? true : false);

		}

		/**
		 * Nothing is needed before or during the change; every check runs in afterTextChanged on
		 * the final text.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/* FIN MyTextWatcher */
	@Override
	public void onResume() {
		// Each time the fragment returns, the activity menu and title are updated for this screen
		// and the view is logged again.
		super.onResume();
		((EmploiFragmentActivity) getActivity()).updateMenu();
		((EmploiFragmentActivity) getActivity()).setTitle(getActivity()
				.getString(R.string.publier));
		EmploiFragmentActivity
				.sendAndSaveViewAnalytics(getString(R.string.publier));
	}
}
