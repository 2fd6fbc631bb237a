/*
 * Lets the user edit an existing job ad held in DetailFragmentActivity.annonce. It shows either
 * the offer form or the request form, depending on getOffre_demande(), and prefills it from that
 * ad. initLayout attaches one MyTextWatcher per checked field before loading the ad's values, so
 * loading runs the watchers and sets the validity flags. The wheel pickers, the photo add and
 * delete dialogs and onActivityResult then update the id, wheel-position and image fields.
 * publier(View) runs validateForm over those flags and, if it passes, sends every field to
 * AnnonceManager through a ProgressTraitment. All dialogs share the isShowing flag, so a new
 * dialog is shown only while it is false.
 */
package com.dalvimex.tunisieemploi.activity;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.dialog.MyCustomDialog;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.ContratManager;
import com.dalvimex.tunisieemploi.object.ExperienceManager;
import com.dalvimex.tunisieemploi.object.MetierManager;
import com.dalvimex.tunisieemploi.object.NiveauManager;
import com.dalvimex.tunisieemploi.object.RegionManager;
import com.dalvimex.tunisieemploi.object.TypeEmploiManager;
import com.dalvimex.tunisieemploi.utils.BitmapManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.MyToast;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.dalvimex.tunisieemploi.utils.Validator;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;

/**
 * Holds two parallel sets of views, flags and ids, suffixed O for the offer form and D for the
 * request form. findViews fills only the set that matches the ad, so the other set stays null, and
 * every method branches on getOffre_demande() before touching views.
 */
public class ModifierAnnonceFragmentActivity extends SherlockFragmentActivity
{
	/**
	 * Long-duration toast used for the missing external storage message in the photo dialog.
	 */
	private MyToast myToast;


	/**Publication Offres**/
	private EditText editTitreOPub, editDescOPub, editNomOPub, editAdresseOPub, editTelOPub, editFaxOPub, editSiteWebOPub, editEmailOPub;
	private ImageView ivOPub;
	private ImageButton imgBtnAddSuppOPub;
	private TextView tvMetierOPub, tvContratOPub, tvNiveauOPub, tvExperienceOPub, tvRegionOPub, tvTypeEmploiOPub;
	/**
	 * One watcher per checked offer field, created and attached in initLayout.
	 */
	private MyTextWatcher titreOWatcher, descOWatcher, telOWatcher, faxOWatcher, WebSiteOWatcher, emailOWatcher;
	/**
	 * Validity flags written by MyTextWatcher and read by validateForm. Email, fax, website and
	 * the combined contact flag start true; title, description and phone start false. The setText
	 * calls in initLayout then recompute them from the ad's own values.
	 */
	private boolean valideTitreO = false, valideDescO = false, valideTelO = false, valideEmailO = true, existEmailOrTelO = true, valideFaxO = true, valideWebSiteO = true;
	/**
	 * Server ids of the chosen lookup values for an offer. Each is -1 when the ad has no label for
	 * that item, and the picker dialogs replace it on OK.
	 */
	private int metier_id_O = -1, type_emploi_id_O = -1, contrat_id_O = -1, niveau_id_O = -1, experience_id_O = -1, region_id_O = -1;
	/**Publication Demandes**/
	private EditText editTitreDPub, editDescDPub, editNomDPub, editPrenomDPub, editAdresseDPub, editTelDPub, editEmailDPub;
	private ImageView ivDPub;
	private ImageButton imgBtnAddSuppDPub;
	private TextView tvMetierDPub, tvContratDPub, tvNiveauDPub, tvExperienceDPub, tvRegionDPub, tvTypeEmploiDPub;
	/**
	 * One watcher per checked request field, created and attached in initLayout.
	 */
	private MyTextWatcher titreDWatcher, descDWatcher, telDWatcher, emailDWatcher;
	/**
	 * Request-form validity flags, with the same start values and the same roles as the offer
	 * flags above.
	 */
	private boolean valideTitreD = false, valideDescD = false, valideTelD = false, valideEmailD = true, existEmailOrTelD = true;
	/**
	 * Server ids of the chosen lookup values for a request; -1 when the ad has no label for that
	 * item.
	 */
	private int metier_id_D = -1, type_emploi_id_D = -1, contrat_id_D = -1, niveau_id_D = -1, experience_id_D = -1, region_id_D = -1;

	/**
	 * Shared guard for every dialog in this class. A built dialog is shown only when this is
	 * false, and the dialog callbacks reset it; while it is true, further taps build dialogs that
	 * are never shown.
	 */
	private boolean isShowing = false;
	/**
	 * Concatenation of error strings built by validateForm. Empty means the form passed; the MSG
	 * dialog displays it as is.
	 */
	private String msgErreur = "";
	/**
	 * imageEncode holds the encoded new photo passed to the update call, and is empty when none
	 * was confirmed. imagepath is the temp file name, relative to the external storage root, that
	 * the picker writes to and onActivityResult reads back.
	 */
	private String imageEncode = "", imagepath = "";
	/**
	 * Photo decoded in onActivityResult and waiting for the CONFIRM_PHOTO dialog.
	 */
	private Bitmap mBitmap = null;
	private BitmapManager bmpManager;
	/**
	 * Wheel indexes shared by both forms, so each picker reopens on the item last loaded or
	 * chosen. initLayout sets them from the ad's labels through each manager's getWheelPosition.
	 */
	private int current_contrat_pos = 0, current_experience_pos = 0, current_metier_pos = 0,
			current_niveau_pos = 0, current_region_pos =0, current_typeEmploi_pos = 0;
	/**
	 * Whether the form currently shows a photo; addSuppLogo uses it to choose between the delete
	 * dialog and the add dialog.
	 */
	private boolean existeImage = false;
	/**
	 * Passed as is_delete with the update: 1 after the user confirms removing the photo, and reset
	 * to 0 by initLayout.
	 */
	private int is_delete = 0;
	
	
	/**
	 * Banner view bound in loadMoPubAd and destroyed in onDestroy.
	 */
	private MoPubView moPubView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records a view of this screen under the modification label.
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.modification));
		// The layout must be set before loadMoPubAd and findViews look up views in it.
		setContentView(R.layout.publish_layout);
		
		loadMoPubAd();
		
		// The placeholder is set before initLayout can start a thumbnail load through the same
		// BitmapManager instance.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(this.getResources(), R.drawable.img_defaut));
		myToast = new MyToast(ModifierAnnonceFragmentActivity.this, Toast.LENGTH_LONG);

		initActionBar();
		// findViews must run before initLayout, which dereferences the views it binds.
		findViews();
		initLayout();

	}

	/**
	 * Hides the offer/request selector, because the type of an existing ad is not edited here, and
	 * binds only the views of the matching form.
	 */
	private void findViews()
	{
		((RadioGroup) findViewById(R.id.rgODPublish)).setVisibility(View.GONE);
		// A value of 1 selects the offer form; any other value is handled as a request here.
		if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
		{
			((LinearLayout) findViewById(R.id.linOffre)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.linDemande)).setVisibility(View.GONE);

			editTitreOPub = (EditText) findViewById(R.id.editTitreOPub);
			editDescOPub = (EditText) findViewById(R.id.editDescOPub);
			tvMetierOPub = (TextView) findViewById(R.id.tvMetierOPub);
			tvTypeEmploiOPub = (TextView) findViewById(R.id.tvTypeEmploiOPub);
			tvContratOPub = (TextView) findViewById(R.id.tvContratOPub);
			tvNiveauOPub = (TextView) findViewById(R.id.tvNiveauOPub);
			tvExperienceOPub = (TextView) findViewById(R.id.tvExperienceOPub);
			tvRegionOPub = (TextView) findViewById(R.id.tvRegionOPub);

			editNomOPub = (EditText) findViewById(R.id.editNomOPub);
			editAdresseOPub = (EditText) findViewById(R.id.editAdresseOPub);
			editTelOPub = (EditText) findViewById(R.id.editTelOPub);
			editFaxOPub = (EditText) findViewById(R.id.editFaxOPub);
			editSiteWebOPub = (EditText) findViewById(R.id.editSiteWebOPub);
			editEmailOPub = (EditText) findViewById(R.id.editEmailOPub);
			ivOPub = (ImageView) findViewById(R.id.ivOPub);
			imgBtnAddSuppOPub = (ImageButton) findViewById(R.id.imgBtnAddSuppOPub);

		}
		else //Demande
		{
			((LinearLayout) findViewById(R.id.linOffre)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.linDemande)).setVisibility(View.VISIBLE);

			editTitreDPub = (EditText) findViewById(R.id.editTitreDPub);
			editDescDPub = (EditText) findViewById(R.id.editDescDPub);
			tvMetierDPub = (TextView) findViewById(R.id.tvMetierDPub);
			tvTypeEmploiDPub = (TextView) findViewById(R.id.tvTypeEmploiDPub);
			tvContratDPub = (TextView) findViewById(R.id.tvContratDPub);
			tvNiveauDPub = (TextView) findViewById(R.id.tvNiveauDPub);
			tvExperienceDPub = (TextView) findViewById(R.id.tvExperienceDPub);
			tvRegionDPub = (TextView) findViewById(R.id.tvRegionDPub);

			editNomDPub = (EditText) findViewById(R.id.editNomDPub);
			editPrenomDPub = (EditText) findViewById(R.id.editPrenomDPub);
			editAdresseDPub = (EditText) findViewById(R.id.editAdresseDPub);
			editTelDPub = (EditText) findViewById(R.id.editTelDPub);
			editEmailDPub = (EditText) findViewById(R.id.editEmailDPub);
			ivDPub = (ImageView) findViewById(R.id.ivDPub);
			imgBtnAddSuppDPub = (ImageButton) findViewById(R.id.imgBtnAddSuppDPub);
		}


	}
	/**
	 * Resets the image state and loads the ad into the form. reinitialiser calls it again to
	 * discard the user's edits.
	 */
	private void initLayout()
	{
		// Clearing these makes the next save pass an empty imageEncode and is_delete 0, dropping
		// any photo picked or deleted before a reset.
		existeImage = false;
		imageEncode = "";
		mBitmap = null;
		imagepath = "";
		is_delete = 0;
		if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
		{
			// The watchers are attached before the setText calls below, so loading the ad runs
			// them and sets the flags from its values. Attached afterwards, valideTitreO would
			// keep its default false, and a loaded title would fail validation until it was
			// edited.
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
			
			// Null-safe loads of the texts and lookup labels; each setText on a watched field runs
			// its watcher.
			editTitreOPub.setText(DetailFragmentActivity.annonce.getTitre()!=null?DetailFragmentActivity.annonce.getTitre():"");
			editDescOPub.setText(DetailFragmentActivity.annonce.getDescription()!=null?DetailFragmentActivity.annonce.getDescription():"");
			editTelOPub.setText(DetailFragmentActivity.annonce.getTel()!=null?DetailFragmentActivity.annonce.getTel():"");
			editFaxOPub.setText(DetailFragmentActivity.annonce.getFax()!=null?DetailFragmentActivity.annonce.getFax():"");
			editSiteWebOPub.setText(DetailFragmentActivity.annonce.getSiteWeb()!=null?DetailFragmentActivity.annonce.getSiteWeb():"");
			editEmailOPub.setText(DetailFragmentActivity.annonce.getEmail()!=null?DetailFragmentActivity.annonce.getEmail():"");
			tvMetierOPub.setText(DetailFragmentActivity.annonce.getMetier()!=null?DetailFragmentActivity.annonce.getMetier():"");
			tvContratOPub.setText(DetailFragmentActivity.annonce.getContrat()!=null?DetailFragmentActivity.annonce.getContrat():"");
			tvExperienceOPub.setText(DetailFragmentActivity.annonce.getExperience()!=null?DetailFragmentActivity.annonce.getExperience():"");
			tvNiveauOPub.setText(DetailFragmentActivity.annonce.getNiveau()!=null?DetailFragmentActivity.annonce.getNiveau():"");
			tvRegionOPub.setText(DetailFragmentActivity.annonce.getRegion()!=null?DetailFragmentActivity.annonce.getRegion():"");
			tvTypeEmploiOPub.setText(DetailFragmentActivity.annonce.getType_emploi()!=null?DetailFragmentActivity.annonce.getType_emploi():"");

			// Company name and address are loaded only here. Tel, fax, website and email are set a
			// second time from the raw getters, and their watchers run again.
			editNomOPub.setText(DetailFragmentActivity.annonce.getNom_commercial());
			editAdresseOPub.setText(DetailFragmentActivity.annonce.getAdresse());
			editTelOPub.setText(DetailFragmentActivity.annonce.getTel());
			editFaxOPub.setText(DetailFragmentActivity.annonce.getFax());
			editSiteWebOPub.setText(DetailFragmentActivity.annonce.getSiteWeb());
			editEmailOPub.setText(DetailFragmentActivity.annonce.getEmail());
			// Each id is taken from the ad only when its label is non-null, else -1. The wheel
			// index is looked up from the same label, or from an empty string when the label is
			// null.
			type_emploi_id_O = DetailFragmentActivity.annonce.getType_emploi() != null ? DetailFragmentActivity.annonce.getType_emploi_id(): -1;
			current_typeEmploi_pos = TypeEmploiManager.getWheelPosition(DetailFragmentActivity.annonce.getType_emploi()!=null?DetailFragmentActivity.annonce.getType_emploi():"", true);
			contrat_id_O = DetailFragmentActivity.annonce.getContrat() != null ? DetailFragmentActivity.annonce.getContrat_id(): -1;
			current_contrat_pos = ContratManager.getWheelPosition(DetailFragmentActivity.annonce.getContrat()!=null?DetailFragmentActivity.annonce.getContrat():"", true);
			niveau_id_O = DetailFragmentActivity.annonce.getNiveau() != null ? DetailFragmentActivity.annonce.getNiveau_id(): -1;
			current_niveau_pos = NiveauManager.getWheelPosition(DetailFragmentActivity.annonce.getNiveau()!=null?DetailFragmentActivity.annonce.getNiveau():"", true);
			experience_id_O = DetailFragmentActivity.annonce.getExperience() != null ? DetailFragmentActivity.annonce.getExperience_id(): -1;
			current_experience_pos = ExperienceManager.getWheelPosition(DetailFragmentActivity.annonce.getExperience()!=null?DetailFragmentActivity.annonce.getExperience():"", true);
			region_id_O = DetailFragmentActivity.annonce.getRegion() != null ? DetailFragmentActivity.annonce.getRegion_id(): -1;
			current_region_pos = RegionManager.getWheelPosition(DetailFragmentActivity.annonce.getRegion()!=null?DetailFragmentActivity.annonce.getRegion():"", true);
			metier_id_O = DetailFragmentActivity.annonce.getMetier() != null ? DetailFragmentActivity.annonce.getMetier_id(): -1;
			current_metier_pos = MetierManager.getWheelPosition(DetailFragmentActivity.annonce.getMetier()!=null?DetailFragmentActivity.annonce.getMetier():"", true);


			// When the ad has a stored photo name, the thumbnail is loaded from the
			// THUMBNAIL_ANNONCES base string plus that name into the image view at 120 by 120, and
			// the button switches to delete mode.
			if(!Functions.isStringEmpty(DetailFragmentActivity.annonce.getPhoto()))
			{
				bmpManager = BitmapManager.INSTANCE;
				bmpManager.loadBitmap(this.getString(R.string.THUMBNAIL_ANNONCES)+DetailFragmentActivity.annonce.getPhoto(), ivOPub, 120, 120, false);
				existeImage = true;
				imgBtnAddSuppOPub.setImageResource(R.drawable.ic_delete_photo);
			}else{
				// Without a stored photo, the button offers to add one.
				imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
			}

		}
		else //Demande
		{
			// Same order as the offer branch: watchers first, then values. The request form loads
			// first and last name instead of the company name, and has no fax or website.
			titreDWatcher = new MyTextWatcher(R.id.editTitreDPub);
			editTitreDPub.addTextChangedListener(titreDWatcher);
			
			descDWatcher = new MyTextWatcher(R.id.editDescDPub);
			editDescDPub.addTextChangedListener(descDWatcher);
			
			
			telDWatcher = new MyTextWatcher(R.id.editTelDPub);
			editTelDPub.addTextChangedListener(telDWatcher);
			
			emailDWatcher = new MyTextWatcher(R.id.editEmailDPub);
			editEmailDPub.addTextChangedListener(emailDWatcher);
			
			editTitreDPub.setText(DetailFragmentActivity.annonce.getTitre()!=null?DetailFragmentActivity.annonce.getTitre():"");
			editDescDPub.setText(DetailFragmentActivity.annonce.getDescription()!=null?DetailFragmentActivity.annonce.getDescription():"");
			editTelDPub.setText(DetailFragmentActivity.annonce.getTel()!=null?DetailFragmentActivity.annonce.getTel():"");
			editEmailDPub.setText(DetailFragmentActivity.annonce.getEmail()!=null?DetailFragmentActivity.annonce.getEmail():"");
			tvNiveauDPub.setText(DetailFragmentActivity.annonce.getNiveau()!=null?DetailFragmentActivity.annonce.getNiveau():"");
			tvExperienceDPub.setText(DetailFragmentActivity.annonce.getExperience()!=null?DetailFragmentActivity.annonce.getExperience():"");
			tvContratDPub.setText(DetailFragmentActivity.annonce.getContrat()!=null?DetailFragmentActivity.annonce.getContrat():"");
			tvMetierDPub.setText(DetailFragmentActivity.annonce.getMetier()!=null?DetailFragmentActivity.annonce.getMetier():"");
			tvRegionDPub.setText(DetailFragmentActivity.annonce.getRegion()!=null?DetailFragmentActivity.annonce.getRegion():"");
			tvTypeEmploiDPub.setText(DetailFragmentActivity.annonce.getType_emploi()!=null?DetailFragmentActivity.annonce.getType_emploi():"");

			editNomDPub.setText(DetailFragmentActivity.annonce.getFirst_name());
			editPrenomDPub.setText(DetailFragmentActivity.annonce.getLast_name());
			editAdresseDPub.setText(DetailFragmentActivity.annonce.getAdresse());
			editTelDPub.setText(DetailFragmentActivity.annonce.getTel());
			editEmailDPub.setText(DetailFragmentActivity.annonce.getEmail());
			// Same id and wheel-position rules as in the offer branch, writing the _D ids.
			type_emploi_id_D = DetailFragmentActivity.annonce.getType_emploi() != null ? DetailFragmentActivity.annonce.getType_emploi_id(): -1;
			current_typeEmploi_pos = TypeEmploiManager.getWheelPosition(DetailFragmentActivity.annonce.getType_emploi()!=null?DetailFragmentActivity.annonce.getType_emploi():"", true);
			contrat_id_D = DetailFragmentActivity.annonce.getContrat() != null ? DetailFragmentActivity.annonce.getContrat_id(): -1;
			current_contrat_pos = ContratManager.getWheelPosition(DetailFragmentActivity.annonce.getContrat()!=null?DetailFragmentActivity.annonce.getContrat():"", true);
			region_id_D = DetailFragmentActivity.annonce.getRegion() != null ? DetailFragmentActivity.annonce.getRegion_id(): -1;
			current_region_pos = RegionManager.getWheelPosition(DetailFragmentActivity.annonce.getRegion()!=null?DetailFragmentActivity.annonce.getRegion():"", true);
			niveau_id_D = DetailFragmentActivity.annonce.getNiveau() != null ? DetailFragmentActivity.annonce.getNiveau_id(): -1;
			current_niveau_pos = NiveauManager.getWheelPosition(DetailFragmentActivity.annonce.getNiveau()!=null?DetailFragmentActivity.annonce.getNiveau():"", true);
			experience_id_D = DetailFragmentActivity.annonce.getExperience() != null ? DetailFragmentActivity.annonce.getExperience_id(): -1;
			current_experience_pos = ExperienceManager.getWheelPosition(DetailFragmentActivity.annonce.getExperience()!=null?DetailFragmentActivity.annonce.getExperience():"", true);
			metier_id_D = DetailFragmentActivity.annonce.getMetier() != null ? DetailFragmentActivity.annonce.getMetier_id(): -1;
			current_metier_pos = MetierManager.getWheelPosition(DetailFragmentActivity.annonce.getMetier()!=null?DetailFragmentActivity.annonce.getMetier():"", true);

			// Same photo handling as the offer branch, targeting ivDPub and imgBtnAddSuppDPub.
			if(!Functions.isStringEmpty(DetailFragmentActivity.annonce.getPhoto()))
			{
				bmpManager = BitmapManager.INSTANCE;
				bmpManager.loadBitmap(this.getString(R.string.THUMBNAIL_ANNONCES)+DetailFragmentActivity.annonce.getPhoto(), ivDPub, 120, 120, false);
				existeImage = true;
				imgBtnAddSuppDPub.setImageResource(R.drawable.ic_delete_photo);
			}else{
				imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
			}
		}

	}
	/**
	 * Opens a single-wheel picker at current_metier_pos. On OK, the wheel index selects a name
	 * from arraysMetiers_name_indiff, the name is mapped back to its id, and both the id and the
	 * label of the current form are updated.
	 */
	public void metierPublish(View v){
		MyCustomDialog dialog = new MyCustomDialog(ModifierAnnonceFragmentActivity.this) {

			public void onOk() {
				isShowing = false;
				// oneWheel is the picker wheel inherited from MyCustomDialog; its index is kept so
				// that the next opening starts there.
				current_metier_pos = oneWheel.getCurrentItem();
				// Only the values 1 and 2 update a form here; for any other value, the label and
				// id stay as they were.
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
					metier_id_O = MetierManager.getMetierIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
					tvMetierOPub.setText(EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]+"");
				}
				else if(DetailFragmentActivity.annonce.getOffre_demande() == 2) { //Demande
					metier_id_D = MetierManager.getMetierIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
					tvMetierDPub.setText(EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]+"");
				}

			}

			public void onCancel() {
				isShowing = false;
			}
		};

		// The dialog is built on every tap but shown only when no other dialog of this activity is
		// open.
		Dialog d = dialog.getDialogOnePicker(current_metier_pos, EmploiFragmentActivity.arraysMetiers_name_indiff, getString(R.string.choose_metier), getString(R.string.btn_valider), getString(R.string.btn_annuler), Gravity.LEFT, 2);
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow as metierPublish for the job type, using arraysTypeEmploi_name_indiff and
	 * TypeEmploiManager, with a centred picker.
	 */
	public void typeEmploiPublish(View v){
		MyCustomDialog dialog = new MyCustomDialog(ModifierAnnonceFragmentActivity.this) {

			public void onOk() {
				isShowing = false;
				current_typeEmploi_pos = oneWheel.getCurrentItem();
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
					type_emploi_id_O = TypeEmploiManager.getTypeEmploiIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
					tvTypeEmploiOPub.setText(""+EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);	
				}
				else if(DetailFragmentActivity.annonce.getOffre_demande() == 2) { //Demande
					type_emploi_id_D = TypeEmploiManager.getTypeEmploiIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
					tvTypeEmploiDPub.setText(""+EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);	
				}

			}

			public void onCancel() {
				isShowing = false;
			}
		};

		Dialog d = dialog.getDialogOnePicker(current_typeEmploi_pos, EmploiFragmentActivity.arraysTypeEmploi_name_indiff, getString(R.string.choose_typeemploi), getString(R.string.btn_valider), getString(R.string.btn_annuler), Gravity.CENTER, 1);
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow as metierPublish for the contract, using arraysContrats_name_indiff and
	 * ContratManager.
	 */
	public void contratPublish(View v){
		MyCustomDialog dialog = new MyCustomDialog(ModifierAnnonceFragmentActivity.this) {

			public void onOk() {
				isShowing = false;

				current_contrat_pos= oneWheel.getCurrentItem();
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
					contrat_id_O = ContratManager.getContratIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
					tvContratOPub.setText(""+EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);	
				}
				else if(DetailFragmentActivity.annonce.getOffre_demande() == 2) { //Demande
					contrat_id_D = ContratManager.getContratIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
					tvContratDPub.setText(""+EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);	
				}
			}

			public void onCancel() {
				isShowing = false;
			}
		};

		Dialog d = dialog.getDialogOnePicker(current_contrat_pos, EmploiFragmentActivity.arraysContrats_name_indiff, getString(R.string.choose_contrat), getString(R.string.btn_valider), getString(R.string.btn_annuler), Gravity.CENTER, 1);
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow as metierPublish for the level, using arraysNiveaux_name_indiff and NiveauManager.
	 */
	public void niveauPublish(View v){
		MyCustomDialog dialog = new MyCustomDialog(ModifierAnnonceFragmentActivity.this) {

			public void onOk() {
				isShowing = false;

				current_niveau_pos= oneWheel.getCurrentItem();
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
					niveau_id_O = NiveauManager.getNiveauIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
					tvNiveauOPub.setText(""+EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);	
				}
				else if(DetailFragmentActivity.annonce.getOffre_demande() == 2) { //Demande
					niveau_id_D = NiveauManager.getNiveauIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
					tvNiveauDPub.setText(""+EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);	
				}
			}

			public void onCancel() {
				isShowing = false;
			}
		};

		Dialog d = dialog.getDialogOnePicker(current_niveau_pos, EmploiFragmentActivity.arraysNiveaux_name_indiff, getString(R.string.choose_niveau), getString(R.string.btn_valider), getString(R.string.btn_annuler), Gravity.CENTER, 1);
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow as metierPublish for the experience, using arraysExperiences_name_indiff and
	 * ExperienceManager.
	 */
	public void experiencePublish(View v){
		MyCustomDialog dialog = new MyCustomDialog(ModifierAnnonceFragmentActivity.this) {

			public void onOk() {
				isShowing = false;

				current_experience_pos = oneWheel.getCurrentItem();
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
					experience_id_O = ExperienceManager.getExperienceIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
					tvExperienceOPub.setText(""+EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);	
				}
				else if(DetailFragmentActivity.annonce.getOffre_demande() == 2) { //Demande
					experience_id_D = ExperienceManager.getExperienceIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
					tvExperienceDPub.setText(""+EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);	
				}
			}

			public void onCancel() {
				isShowing = false;
			}
		};

		Dialog d = dialog.getDialogOnePicker(current_experience_pos, EmploiFragmentActivity.arraysExperiences_name_indiff, getString(R.string.choose_experience), getString(R.string.btn_valider), getString(R.string.btn_annuler), Gravity.CENTER, 1);
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}

	/**
	 * Same flow as metierPublish for the region, using arraysRegions_name_indiff and
	 * RegionManager.
	 */
	public void regionPublish(View v){
		MyCustomDialog dialog = new MyCustomDialog(ModifierAnnonceFragmentActivity.this) {

			public void onOk() {
				isShowing = false;

				current_region_pos = oneWheel.getCurrentItem();
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
					region_id_O = RegionManager.getRegionIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
					tvRegionOPub.setText(""+EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);	
				}
				else if(DetailFragmentActivity.annonce.getOffre_demande() == 2) { //Demande
					region_id_D = RegionManager.getRegionIdByName(ModifierAnnonceFragmentActivity.this, EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
					tvRegionDPub.setText(""+EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);	
				}
			}

			public void onCancel() {
				isShowing = false;
			}
		};

		Dialog d = dialog.getDialogOnePicker(current_region_pos, EmploiFragmentActivity.arraysRegions_name_indiff, getString(R.string.choose_region), getString(R.string.btn_valider), getString(R.string.btn_annuler), Gravity.CENTER, 1);
		if (!isShowing) {
			d.show();
			isShowing = true;
		}
	}
	
	/**
	 * Click handler of the save button. It checks connectivity, then validateForm; on a validation
	 * failure, msgErreur is logged and shown in the MSG dialog, and nothing is sent.
	 */
	public void publier(View v){
		if(Functions.isNetWorkAvailable(ModifierAnnonceFragmentActivity.this)){
			if(validateForm()){
				publier();
			}else{
				Functions.LOGE(">>>>>>>>>>>>error msg", ""+msgErreur);
				showMessage(Constants.MSG.MSG);
			}
		}else{
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/**
	 * Runs the update through ProgressTraitment. onLoadStarted makes the AnnonceManager call and
	 * stores its int result in response, and onLoadFinished reads it to choose a dialog.
	 */
	private void publier(){
		ProgressTraitment prog = new ProgressTraitment(ModifierAnnonceFragmentActivity.this) {
			// Result of the AnnonceManager call; it stays 0 until onLoadStarted sets it.
			private int response = 0;

			@Override
			public void onLoadStarted() {

				// Both calls pass the ad id, the trimmed texts, imageEncode, the id of
				// EmploiFragmentActivity.user, the six lookup ids (-1 for none) and is_delete. The
				// offer call also sends company name, fax and website.
				if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
				{
						response = AnnonceManager.modifierOffre(ModifierAnnonceFragmentActivity.this, 
														DetailFragmentActivity.annonce.getId(), 
														editTitreOPub.getText().toString().trim(),
														editDescOPub.getText().toString().trim(),
														editEmailOPub.getText().toString().trim(),
														editTelOPub.getText().toString().trim(), 
														editAdresseOPub.getText().toString().trim(), 
														imageEncode, 
														EmploiFragmentActivity.user.getId(), 
														contrat_id_O, 
														region_id_O, 
														niveau_id_O, 
														metier_id_O, 
														type_emploi_id_O, 
														experience_id_O, 
														editNomOPub.getText().toString().trim(),
														editFaxOPub.getText().toString().trim(), 
														editSiteWebOPub.getText().toString().trim(),
														is_delete);
				}
				else //Demande
				{
							
							// The request call sends first and last name in place of company name,
							// fax and website.
							response = AnnonceManager.modifierDemande(ModifierAnnonceFragmentActivity.this, 
										DetailFragmentActivity.annonce.getId(),
										editTitreDPub.getText().toString().trim(),
										editDescDPub.getText().toString().trim(),
										editEmailDPub.getText().toString().trim(),
										editTelDPub.getText().toString().trim(), 
										editAdresseDPub.getText().toString().trim(), 
										imageEncode, 
										EmploiFragmentActivity.user.getId(), 
										contrat_id_D, 
										region_id_D, 
										niveau_id_D, 
										metier_id_D, 
										type_emploi_id_D, 
										experience_id_D,
										editNomDPub.getText().toString().trim(),
										editPrenomDPub.getText().toString().trim(),
										is_delete);
				}
			}

			@Override
			public void onLoadFinished() {
				// A response of 1 opens the success dialog, and -1 opens the photo-upload error
				// dialog.
				if(response==1)
					showMessage(Constants.MSG.SUCCESS_UPDATE_PUB);
				else if(response==-1)
					showMessage(Constants.MSG.ERROR_UPLOAD_PHOTO);
				showMessage(Constants.MSG.ERROR);

			}

		};

		// DoTraitement starts the work only when a network is available; otherwise the network
		// error dialog opens.
		if(Functions.isNetWorkAvailable(ModifierAnnonceFragmentActivity.this)){
			prog.DoTraitement(null, null, false);
		}else{
			showMessage(Constants.MSG.NETWORK_ERROR);
		}

	}
	
	/**
	 * Click handler of the photo button. With a photo shown, it asks to delete it; otherwise it
	 * offers album or camera.
	 */
	public void addSuppLogo(View v){

		if(existeImage){
			showMessage(Constants.MSG.CONFIRM_DELETE_PHOTO);
		}else{
			showMessage(Constants.MSG.PHOTO);
		}
	}
	/**
	 * Builds and shows the dialog for one Constants.MSG code. Each case creates a new AlertMessage
	 * whose callbacks clear isShowing, and shows it only when isShowing is false; codes without a
	 * case do nothing.
	 */
	private void showMessage(int msg){
		switch (msg) {
		case Constants.MSG.ERROR:

			AlertMessage alertErreur = new AlertMessage(ModifierAnnonceFragmentActivity.this) {

				public void onOk() {
					isShowing = false;

				}

				public void onCancel() {
					isShowing = false;

				}
				public void onClose() {
				}
			};
			Dialog d = alertErreur.show(getString(R.string.erreur_reessayer), getString(R.string.modification), getString(R.string.btn_ok));
			if (!isShowing) {
				d.show();
				isShowing = true;
			}

			break;
		case Constants.MSG.NETWORK_ERROR:

			AlertMessage alertReseau = new AlertMessage(ModifierAnnonceFragmentActivity.this) {

				public void onOk() {
					isShowing = false;

				}

				public void onCancel() {
					isShowing = false;

				}
				public void onClose() {
				}
			};
			Dialog d2 = alertReseau.show(getString(R.string.une_erreur_s_est_produite_v_rifiez_votre_connexion_internet), getString(R.string.modification), getString(R.string.btn_ok));
			if (!isShowing) {
				d2.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.MSG:

			AlertMessage alertForm = new AlertMessage(ModifierAnnonceFragmentActivity.this) {

				public void onOk() {
					isShowing = false;

				}

				public void onCancel() {
					isShowing = false;

				}
				public void onClose() {
				}
			};
			// Shows the messages that validateForm collected in msgErreur.
			Dialog d3 = alertForm.show(msgErreur, getString(R.string.modification), getString(R.string.btn_ok));
			if (!isShowing) {
				d3.show();
				isShowing = true;
			}

			break;
			case Constants.MSG.PHOTO://add photo
			{
				// The OK button of showAddPhoto, labelled album, opens an image picker; the cancel
				// button, labelled camera, opens the camera.
				AlertMessage choice = new AlertMessage(ModifierAnnonceFragmentActivity.this) 
				{
					public void onOk() 
					{
						isShowing = false;
						// Without external storage there is no place for the temp file, so only a
						// toast is shown.
						if(Functions.isExternalStoragePresent(ModifierAnnonceFragmentActivity.this)){
							// A new name such as temp_photo_<millis>.jpg is set before getTempUri
							// creates that file. onActivityResult later decodes the same path, so
							// imagepath must not change in between.
							imagepath="temp_photo_"+String.valueOf(System.currentTimeMillis())+".jpg";

							Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							photoPickerIntent.setType("image/*");
							// These crop extras request a square crop (aspect 2 by 2) saved as
							// JPEG into the temp file; they are not standard intent extras and
							// apply only in apps that read them.
							photoPickerIntent.putExtra("crop", "true");
							photoPickerIntent.putExtra("aspectX", 2);
							photoPickerIntent.putExtra("aspectY", 2);
							photoPickerIntent.putExtra("scale", true);
							photoPickerIntent.putExtra( MediaStore.EXTRA_OUTPUT, getTempUri());
							photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							// Album and camera share one request code, so onActivityResult handles
							// both in the same way.
							ModifierAnnonceFragmentActivity.this.startActivityForResult(photoPickerIntent, Constants.REQUEST_CODE.FROM_MODIFIER_TO_ALBUM_OR_CAMERA);
						}else{
							myToast.show(ModifierAnnonceFragmentActivity.this.getString(R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente));
						}

					}

					public void onCancel()
					{
						isShowing = false;
						if(Functions.isExternalStoragePresent(ModifierAnnonceFragmentActivity.this)){
							imagepath="temp_photo_"+String.valueOf(System.currentTimeMillis())+".jpg";

							// Same temp file and extras as the album path, sent to the image
							// capture action.
							Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra("crop", "true");
							intentCamera.putExtra("aspectX", 2);
							intentCamera.putExtra("aspectY", 2);
							intentCamera.putExtra("scale", true);
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
							intentCamera.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							ModifierAnnonceFragmentActivity.this.startActivityForResult(intentCamera, Constants.REQUEST_CODE.FROM_MODIFIER_TO_ALBUM_OR_CAMERA);
						}else{
							myToast.show(ModifierAnnonceFragmentActivity.this.getString(R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente));
						}

					}

					public void onClose() 
					{
						isShowing = false;
					}
				};

				Dialog d11 = choice.showAddPhoto(getString(R.string.choice_photo), getString(R.string.modification), getString(R.string.album), getString(R.string.camera));
				if (!isShowing) 
				{
					d11.show();
					isShowing = true;
				}

				break;
			}	
			case Constants.MSG.CONFIRM_DELETE_PHOTO://delete photo
			{
				AlertMessage supp = new AlertMessage(ModifierAnnonceFragmentActivity.this) 
				{
					// Confirming deletion resets the image view to the default drawable and
					// switches the button back to add. It also drops any pending new photo, so the
					// next save passes an empty imageEncode and is_delete 1.
					public void onOk() 
					{
						if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
						{
							ivOPub.setImageDrawable(getResources().getDrawable(R.drawable.img_defaut));
							imgBtnAddSuppOPub.setImageResource(R.drawable.ic_add_photo);
						}
						else //Demande
						{
							ivDPub.setImageDrawable(getResources().getDrawable(R.drawable.img_defaut));
							imgBtnAddSuppDPub.setImageResource(R.drawable.ic_add_photo);
						}
						is_delete=1;
						isShowing = false;
						mBitmap=null;
						imageEncode="";
						existeImage=false;

					}

					public void onCancel() 
					{
						isShowing = false;
					}
					public void onClose() 
					{
					}
				};
				Dialog d222 = supp.showCancelable(getString(R.string.delete_photo_confirmation), getString(R.string.modification), getString(R.string.btn_valider), getString(R.string.btn_annuler));
				if (!isShowing) 
				{
					d222.show();
					isShowing = true;
				}


				break;
			}
			case Constants.MSG.CONFIRM_PHOTO://update photo
			{
				AlertMessage confirmPhoto = new AlertMessage(ModifierAnnonceFragmentActivity.this) 
				{
					// Confirming a picked photo shows mBitmap, switches the button to delete mode
					// and encodes the bitmap for the next save.
					public void onOk() 
					{
						if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
						{
							ivOPub.setImageBitmap(mBitmap);
							imgBtnAddSuppOPub.setImageResource(R.drawable.ic_delete_photo);
						}
						else //Demande
						{
							ivDPub.setImageBitmap(mBitmap);
							imgBtnAddSuppDPub.setImageResource(R.drawable.ic_delete_photo);
						}

						isShowing = false;
						// Only this OK fills imageEncode; a decoded mBitmap that was never
						// confirmed is not sent.
						imageEncode = Functions.encodePhoto(mBitmap);
						Functions.LOGE("encodage image :", ""+imageEncode);

						existeImage=true;

					}

					// Cancelling keeps the previous image and imageEncode, while mBitmap still
					// holds the rejected photo.
					public void onCancel() 
					{
						isShowing = false;
					}
					public void onClose() 
					{
					}
				};
				Dialog d222 = confirmPhoto.showCancelable(getString(R.string.update_photo_confirmation), getString(R.string.modification), getString(R.string.btn_valider), getString(R.string.btn_annuler));

				if (!isShowing) 
				{
					d222.show();
					isShowing = true;
				}


				break;
			}
			case Constants.MSG.ERROR_UPLOAD_PHOTO:

				AlertMessage up1 = new AlertMessage(ModifierAnnonceFragmentActivity.this) {

					public void onOk() {
						isShowing = false;

					}

					public void onCancel() {
						isShowing = false;
					}
					public void onClose() {
					}
				};
				Dialog d4 = up1.show(getString(R.string.update_photo_error), getString(R.string.modification), getString(R.string.btn_ok));
				if (!isShowing) {
					d4.show();
					isShowing = true;
				}
				break;
				case Constants.MSG.SUCCESS_UPDATE_PUB: //modification OK

					AlertMessage ins = new AlertMessage(ModifierAnnonceFragmentActivity.this) {

						public void onOk() {
							isShowing = false;
							// Returns ANNONCE_UPDATED to the calling activity, then closes this
							// screen.
							setResult(Constants.RESULT_CODE.ANNONCE_UPDATED);
							finish();

						}

						public void onCancel() {
							isShowing = false;
						}
						public void onClose() {
						}
					};
					Dialog d5 = ins.show(getString(R.string.votre_nouvelle_annonce_a_t_enregistr_e_avec_succ_s_), getString(R.string.modification), getString(R.string.btn_ok));
					if (!isShowing) {
						d5.show();
						isShowing = true;
					}
					break;
					
		}
	}
	
	/**
	 * Rebuilds msgErreur from the flags that MyTextWatcher maintains. Each bad field gets the
	 * text_faux background and each good one gets text; the form is valid only when no message was
	 * appended.
	 */
	private boolean validateForm(){
		msgErreur = "";
		/**Offre**/
		if(DetailFragmentActivity.annonce.getOffre_demande() == 1) //Offre
		{
			if(!valideTitreO)
			{
				editTitreOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				msgErreur += getString(R.string.titre_obligatoire);
			}else{
				editTitreOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
			}
			if(!valideDescO)
			{
				editDescOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				msgErreur += getString(R.string.description_obligatoire);
			}else{
				editDescOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
			}
			if(!valideFaxO)
			{
				editFaxOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				msgErreur += getString(R.string.le_num_ro_de_fax_saisi_n_est_pas_valide_);
			}else{
				editFaxOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
			}
			if(!valideWebSiteO)
			{
				editSiteWebOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				msgErreur += getString(R.string.l_url_saisi_n_est_pas_valide_);
			}else{
				editSiteWebOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
			}
			
			// A phone counts as valid when it is empty or well formed. A valid email with a bad
			// phone gives the phone error. A valid phone with a bad, non-empty email gives the
			// email error. A valid phone with a bad, empty email and an empty phone gives the
			// phone-or-email-required error; otherwise both pass.
			if(existEmailOrTelO)
			{
				if(valideEmailO && !valideTelO)
				{
					editTelOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					editEmailOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
					msgErreur += getString(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				}
				else if(valideTelO && !valideEmailO && editEmailOPub.getText().toString().trim().length()!=0)
				{
					editEmailOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					editTelOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
					msgErreur += getString(R.string.error_email_invalide);
				}
				else if(valideTelO && !valideEmailO && editTelOPub.getText().toString().trim().length()==0)
				{
					editEmailOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					editTelOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					msgErreur += getString(R.string.num_ro_de_t_l_phone_ou_e_mail_obligatoire);	
				}
				else
				{
					editEmailOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
					editTelOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
				}
			}
			else
			{
				if(!valideTelO) msgErreur += getString(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				if(!valideEmailO)msgErreur += getString(R.string.error_email_invalide);
				editEmailOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				editTelOPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
			}
		}
		else //Demande
		{
			// Same checks as the offer branch, without fax and website.
			if(!valideTitreD)
			{
				editTitreDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				msgErreur += getString(R.string.titre_obligatoire);
			}else{
				editTitreDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
			}
			if(!valideDescD)
			{
				editDescDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				msgErreur += getString(R.string.description_obligatoire);
			}else{
				editDescDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
			}
			
			if(existEmailOrTelD)
			{
				if(valideEmailD && !valideTelD)
				{
					editTelDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					editEmailDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
					msgErreur += getString(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				}
				else if(valideTelD && !valideEmailD && editEmailDPub.getText().toString().trim().length()!=0)
				{
					editEmailDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					editTelDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
					msgErreur += getString(R.string.error_email_invalide);
				}
				else if(valideTelD && !valideEmailD && editTelDPub.getText().toString().trim().length()==0)
				{
					editEmailDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					editTelDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
					msgErreur += getString(R.string.num_ro_de_t_l_phone_ou_e_mail_obligatoire);	
				}
				else
				{
					editEmailDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
					editTelDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
				}
			}
			else
			{
				if(!valideTelD) msgErreur += getString(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);
				if(!valideEmailD)msgErreur += getString(R.string.error_email_invalide);
				editEmailDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				editTelDPub.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
			}
		}
		// An empty msgErreur, meaning no check appended anything, is treated as success.
		return TextUtils.isEmpty(msgErreur);
	}
	
	/**
	 * Reset button: reloads the ad through initLayout, discarding edits and image changes.
	 */
	public void reinitialiser(View v){
		initLayout();
	}
	/**
	 * Decodes the photo that the album or camera wrote into the temp file named by imagepath. Any
	 * other request code or a result other than RESULT_OK changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case Constants.REQUEST_CODE.FROM_MODIFIER_TO_ALBUM_OR_CAMERA:
			if(resultCode == RESULT_OK)
			{
				String filePath = "" + Environment.getExternalStorageDirectory() + File.separatorChar + imagepath;
				mBitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes a quarter of the width and height before encodePhoto
				// runs: 2000 by 1600 becomes 500 by 400, a sixteenth of the pixels.
				options.inSampleSize = 4;
				// A null config lets the decoder choose the pixel format.
				options.inPreferredConfig = null;
				options.inJustDecodeBounds = false;
				mBitmap = BitmapFactory.decodeFile(filePath, options);
				// The confirmation dialog opens only when decoding produced a bitmap; otherwise
				// mBitmap stays null and the form is unchanged.
				if (mBitmap != null) {
					showMessage(Constants.MSG.CONFIRM_PHOTO);
				}
			}
			break;
		}
	}
	/**
	 * Output URI for the picker intents; null when getTempFile finds no external storage.
	 */
	private Uri getTempUri() 
	{
		File f = getTempFile();
		if (f!=null)
		{return Uri.fromFile(f);}
		else
		{return null;}
	}
	/**
	 * Creates the empty file named by imagepath in the external storage root. An IOException is
	 * printed and the File is still returned; without storage, the result is null.
	 */
	private File getTempFile() {
		File f = null;
		if(Functions.isExternalStoragePresent(ModifierAnnonceFragmentActivity.this)){
			f= new File(Environment.getExternalStorageDirectory(),imagepath);
			try {
				f.createNewFile();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return f;

	}
	
	/**
	 * The action bar's home button closes the screen without saving.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			break;

		default:
			break;

		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Binds the banner from the inflated layout, so it must run after setContentView.
	 */
	private void loadMoPubAd()
	{
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the activity itself.
		moPubView.destroy();
	  super.onDestroy();
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Records the screen view again on each resume.
	  EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.modification));
	}
	/**
	 * One watcher class serves every checked field. res is the watched view id; afterTextChanged
	 * reads that field again rather than the Editable, sets its flag, then recomputes both contact
	 * flags.
	 */
	private class MyTextWatcher implements TextWatcher
	{
		int res ;

		/*** Constructor
		 * @param res	id of the watched field */
		public MyTextWatcher(int res ) {
			this.res = res;
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			switch(res)
			{
			case  R.id.editTitreOPub:
				// Title and description are valid only when non-blank after trimming; three spaces
				// fail.
				if (editTitreOPub.getText().toString().trim().length() == 0)
				{
					valideTitreO=false;
				}
				else
					valideTitreO=true;
				break;
			case  R.id.editDescOPub:
				if (editDescOPub.getText().toString().trim().length() == 0)
				{
					valideDescO=false;
				}
				else
					valideDescO=true;
				break;
			case R.id.editTelOPub:
				// Phone and fax are valid when empty or accepted by Validator.isTelValidate, so a
				// blank field never fails this check.
				if(!Validator.isTelValidate(editTelOPub.getText().toString().trim()) && editTelOPub.getText().toString().trim ().length()!= 0)
					valideTelO = false;
				else valideTelO = true;
				break;
			case R.id.editFaxOPub:
				if(!Validator.isTelValidate(editFaxOPub.getText().toString().trim()) && editFaxOPub.getText().toString().trim ().length()!= 0)
					valideFaxO = false;
				else valideFaxO = true;
				break;
			case R.id.editSiteWebOPub:
				// A website is valid when empty or containing a dot: "exemple" fails, "exemple.tn"
				// passes.
				if(!editSiteWebOPub.getText().toString().trim().contains(".") && editSiteWebOPub.getText().toString().trim ().length()!= 0)
					valideWebSiteO = false;
				else valideWebSiteO = true;
				break;
			case R.id.editEmailOPub:
				// Email relies only on Validator.isEmailValidate, with no exception for an empty
				// field.
				if(Validator.isEmailValidate(editEmailOPub.getText().toString().trim()))
					valideEmailO = true;
				else valideEmailO = false;
				break;
			case  R.id.editTitreDPub:
				if (editTitreDPub.getText().toString().trim().length() == 0)
				{
					valideTitreD=false;
				}
				else
					valideTitreD=true;
				break;
			case  R.id.editDescDPub:
				if (editDescDPub.getText().toString().trim().length() == 0)
				{
					valideDescD=false;
				}
				else
					valideDescD=true;
				break;
			case R.id.editTelDPub:
				if(!Validator.isTelValidate(editTelDPub.getText().toString().trim()) && editTelDPub.getText().toString().trim ().length()!= 0)
					valideTelD = false;
				else valideTelD = true;
				break;
			case R.id.editEmailDPub:
				if(Validator.isEmailValidate(editEmailDPub.getText().toString().trim()))
					valideEmailD = true;
				else valideEmailD = false;
				break;
			}
			// Recomputed for both forms after every change: true when at least one of email and
			// phone is valid.
			existEmailOrTelO = valideEmailO || valideTelO;
			existEmailOrTelD = valideEmailD || valideTelD;
			
		}

		/**
		 * Only afterTextChanged is used; the other two callbacks are required by TextWatcher.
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
	/**
	 * Sets the title and the up arrow, which onOptionsItemSelected handles as android.R.id.home.
	 */
	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.modification));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
