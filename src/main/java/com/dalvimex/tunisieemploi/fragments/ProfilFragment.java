/*
 * Shows and edits the signed-in user's profile. The code picks a candidate layout or an enterprise
 * layout from the runtime type of EmploiFragmentActivity.user. findViews binds only the views of
 * the chosen layout, initMonProfil fills them from the user and puts the screen in read mode,
 * editerProfil swaps in the edit fields, and MyTextWatcher keeps a "modified" flag and a "valid"
 * flag per field as the user types. validerProfil checks those flags through validateForm and, if
 * something changed, saveUserProfil sends the update and then either reloads the screen or
 * disconnects when the email changed. The photo flow runs from changePhoto through a gallery or
 * camera intent writing to a temp file named by imagepath, then onActivityResult decodes and
 * scales it into mBitmap, and addNewPhoto uploads it; a single isShowing flag is shared by every
 * dialog so only one opens at a time.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.ModifierPassWordFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.dialog.MyCustomDialog;
import com.dalvimex.tunisieemploi.object.Candidate;
import com.dalvimex.tunisieemploi.object.Enterprise;
import com.dalvimex.tunisieemploi.object.ExperienceManager;
import com.dalvimex.tunisieemploi.object.MetierManager;
import com.dalvimex.tunisieemploi.object.NiveauManager;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.BitmapManagerProfil;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.MyToast;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.dalvimex.tunisieemploi.utils.Validator;
import com.dalvimex.tunisieemploi.utils.widget.AutofitTextView;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;

/**
 * The order of calls matters: onCreateView runs findViews before initMonProfil, and every later
 * method dereferences the views that findViews bound for the current user type, so those methods
 * branch on the user type the same way findViews does.
 */
public class ProfilFragment extends SherlockFragment{

	/**
	 * Layout containers. findViews looks up the two profile roots, the validate bar and only the
	 * containers of the active profile type; the containers of the other type stay null for the
	 * fragment's whole life.
	 */
	private LinearLayout linCandidatProfil, linEnterpriseProfil,linValidateProfil,
	linExperienceProfilCandidate ,linNiveauProfilCandidate, linSecteurProfilEnterprise,
	linPhotoEnterprise, linPhotoCandidate;
	/**
	 * Read-mode labels. Each text label has an EditText twin, and initMonProfil and editerProfil
	 * decide which of the pair is visible. The labels ending in Edit show the current pick from a
	 * wheel dialog while in edit mode.
	 */
	private AutofitTextView autotvNomProfilCandidate, autotvPrenomProfilCandidate, 
	autotvTelProfilCandidate, autotvEmailProfilCandidate, autotvAdresseProfilCandidate, 
	autotvExperienceProfilCandidate,autotvExperienceProfilCandidateEdit, autotvNiveauProfilCandidate,
	autotvNiveauProfilCandidateEdit, autotvNomProfilEnterprise, autotvAdresseProfilEnterprise, 
	autotvTelProfilEnterprise, autotvFaxProfilEnterprise, autotvWebSiteProfilEnterprise,
	autotvEmailProfilEnterprise, autotvSecteurProfilEnterprise,autotvSecteurProfilEnterpriseEdit;
	/**
	 * Edit fields for the profile. Each one is watched by a MyTextWatcher built with that field's
	 * own view id, which tells the watcher which flags to update.
	 */
	private EditText editNomProfilCandidate, editPrenomProfilCandidate, editTelProfilCandidate,
	editEmailProfilCandidate, editAdresseProfilCandidate, editNomProfilEnterprise,
	editAdresseProfilEnterprise, editTelProfilEnterprise, editFaxProfilEnterprise, 
	editWebSiteProfilEnterprise, editEmailProfilEnterprise;
	/**
	 * Error text built by validateForm by appending one message per failing field, then displayed
	 * by showMessage(MSG). An empty string means the form passed.
	 */
	private String msgErreur = "";
	private MyToast myToast;
	/**
	 * Shared guard for every dialog in this fragment. A dialog is shown only while the flag is
	 * false, and showing it sets the flag to true. Dialog callbacks and onResume set it back to
	 * false.
	 */
	private boolean isShowing=false;
	/**
	 * Each text field has a string that saveUserProfil fills with the trimmed text and sends, and
	 * a modif flag that MyTextWatcher sets when the text differs from the stored value. Some
	 * fields also have a valide flag for their format check.
	 */
	private String nomCandidate="";
	private boolean modifNomCandidate=false;
	private String prenomCandidate="";
	private boolean modifPrenomCandidate=false;
	/**
	 * Phone validity. initMonProfil recomputes it from the stored number, so the initial false
	 * here is replaced before any validation runs.
	 */
	private boolean valideTelCandidate=false;
	private String telCandidate="";
	private boolean modifTelCandidate=false;
	/**
	 * Email validity starts true because initMonProfil shows the stored email without checking it.
	 * The flag is recomputed by MyTextWatcher only after the email field is edited.
	 */
	private boolean valideEmailCandidate=true;
	private String emailCandidate="";
	private boolean modifEmailCandidate=false;
	private String adresseCandidate="";
	private boolean modifAdresseCandidate=false;
	/**
	 * Selected experience id. -1 means nothing is selected, which is also the value used when the
	 * user has no experience set.
	 */
	private int experience_id=-1;
	/**
	 * Selected level id, following the same -1 rule as experience_id.
	 */
	private int niveau_id=-1;
	private String nomCommercialEnterprise="";
	private boolean modifNomCommercialEnterprise=false;
	private String adresseEnterprise="";
	private boolean modifAdresseEnterprise=false;
	/**
	 * Phone, fax and website validity for the enterprise. initMonProfil sets all three from the
	 * stored values, so these initial false values are not what validateForm sees.
	 */
	private boolean valideTelEnterprise=false;
	private String telEnterprise="";
	private boolean modifTelEnterprise=false;
	private boolean valideFaxEnterprise=false;
	private String faxEnterprise="";
	private boolean modifFaxEnterprise=false;
	private boolean valideWebSiteEnterprise=false;
	private String webSiteEnterprise="";
	private boolean modifWebSiteEnterprise=false;
	private boolean valideEmailEnterprise=true;
	private String emailEnterprise="";
	private boolean modifEmailEnterprise=false;
	/**
	 * Selected sector id for an enterprise. -1 means none, as with experience_id.
	 */
	private int metier_id=-1;
	/**
	 * Each flag is the OR of its profile's per-field modif flags and is recomputed on every text
	 * change. validerProfil combines it with the id comparisons to decide whether there is
	 * anything to send.
	 */
	private boolean modifCandidate=false, modifEnterprise=false;
	/**
	 * Wheel positions that the pickers open at. initMonProfil derives them from the stored names,
	 * and each picker's OK stores the chosen index.
	 */
	private int current_experience_pos=0;
	private int current_metier_pos=0;
	private int current_niveau_pos=0;
	/**
	 * File name under the external storage root for the chosen picture. It is set just before the
	 * picker or camera is launched and read back in onActivityResult, so it must not change
	 * between those two moments.
	 */
	private String imagepath="";
	/**
	 * Decoded and scaled picture waiting for the user's confirmation, then uploaded by addNewPhoto
	 * and shown in the profile image.
	 */
	private Bitmap mBitmap=null;
	/**
	 * Encoded form of mBitmap, produced in addNewPhoto just before the upload.
	 */
	private String logoEncode="";
	private ImageView ivProfilCandidate, ivProfilEnterprise;
	/**
	 * One watcher per edit field, kept as fields so initMonProfil can remove and re-add the same
	 * instance around its setText calls.
	 */
	private MyTextWatcher nomCandidateWatcher, prenomCandidateWatcher, telCandidateWatcher, 
	emailCandidateWatcher, adresseCandidateWatcher, 
	nomEnterpriseWatcher, adresseEnterpriseWatcher, telEnterpriseWatcher, 
	faxEnterpriseWatcher, webSiteEnterpriseWatcher, emailEnterpriseWatcher;
	//Ads
	private MoPubView moPubView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toast helper needs the activity, so it is created in onCreate and reused for every
		// short notice.
		myToast=new MyToast(getActivity(), Toast.LENGTH_LONG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.profil, container,false);

		// The view is recorded for analytics each time it is created. onResume records it again.
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.my_profil));

		// findViews must come first, because initMonProfil uses the fields it assigns.
		findViews(v);

		initMonProfil();

		return v;
	}

	/**
	 * Binds the views of the active profile type and creates their watchers. The watchers are not
	 * attached here; initMonProfil attaches them after it fills the fields.
	 */
	private void findViews(View v) {
		//ads
		loadMoPubAd(v);
		//linlayouts
		linCandidatProfil = (LinearLayout) v.findViewById(R.id.linCandidatProfil);
		linEnterpriseProfil = (LinearLayout) v.findViewById(R.id.linEnterpriseProfil);
		// Sets the silhouette bitmap as the placeholder on the shared BitmapManagerProfil
		// instance, so it is in place before initMonProfil asks that instance to load a logo.
		BitmapManagerProfil.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.timeline_profile_silhouette));		
		linValidateProfil=(LinearLayout)v.findViewById(R.id.linValidateProfil);
		//autretext-views
		if(EmploiFragmentActivity.user instanceof Candidate){
			linCandidatProfil.setVisibility(View.VISIBLE);
			linEnterpriseProfil.setVisibility(View.GONE);
			autotvNomProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvNomProfilCandidate);
			editNomProfilCandidate=(EditText)v.findViewById(R.id.editNomProfilCandidate);
			// Each watcher gets the id of the field it will watch. afterTextChanged switches on
			// that id, so a watcher must be paired with the field whose id it holds.
			nomCandidateWatcher = new MyTextWatcher(R.id.editNomProfilCandidate);
			autotvPrenomProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvPrenomProfilCandidate);
			editPrenomProfilCandidate=(EditText)v.findViewById(R.id.editPrenomProfilCandidate);
			prenomCandidateWatcher = new MyTextWatcher(R.id.editPrenomProfilCandidate);
			autotvTelProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvTelProfilCandidate);
			editTelProfilCandidate=(EditText)v.findViewById(R.id.editTelProfilCandidate);
			telCandidateWatcher = new MyTextWatcher(R.id.editTelProfilCandidate);
			autotvEmailProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvEmailProfilCandidate);
			editEmailProfilCandidate=(EditText)v.findViewById(R.id.editEmailProfilCandidate);
			emailCandidateWatcher = new MyTextWatcher(R.id.editEmailProfilCandidate);
			autotvAdresseProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvAdresseProfilCandidate);
			editAdresseProfilCandidate=(EditText)v.findViewById(R.id.editAdresseProfilCandidate);
			adresseCandidateWatcher = new MyTextWatcher(R.id.editAdresseProfilCandidate);
			autotvExperienceProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvExperienceProfilCandidate);
			linExperienceProfilCandidate=(LinearLayout)v.findViewById(R.id.linExperienceProfilCandidate);
			autotvExperienceProfilCandidateEdit=(AutofitTextView)v.findViewById(R.id.autotvExperienceProfilCandidateEdit);
			autotvNiveauProfilCandidate=(AutofitTextView)v.findViewById(R.id.autotvNiveauProfilCandidate);
			linNiveauProfilCandidate=(LinearLayout)v.findViewById(R.id.linNiveauProfilCandidate);
			autotvNiveauProfilCandidateEdit=(AutofitTextView)v.findViewById(R.id.autotvNiveauProfilCandidateEdit);
			ivProfilCandidate=(ImageView)v.findViewById(R.id.ivProfilCandidate);
			linPhotoCandidate=(LinearLayout)v.findViewById(R.id.linPhotoCandidate);
		}else{
			linCandidatProfil.setVisibility(View.GONE);
			linEnterpriseProfil.setVisibility(View.VISIBLE);
			autotvNomProfilEnterprise = (AutofitTextView) v.findViewById(R.id.autotvNomProfilEnterprise);
			editNomProfilEnterprise=(EditText)v.findViewById(R.id.editNomProfilEnterprise);
			nomEnterpriseWatcher = new MyTextWatcher(R.id.editNomProfilEnterprise);
			autotvAdresseProfilEnterprise=(AutofitTextView)v.findViewById(R.id.autotvAdresseProfilEnterprise);
			editAdresseProfilEnterprise=(EditText)v.findViewById(R.id.editAdresseProfilEnterprise);
			adresseEnterpriseWatcher = new MyTextWatcher(R.id.editAdresseProfilEnterprise);
			autotvTelProfilEnterprise=(AutofitTextView)v.findViewById(R.id.autotvTelProfilEnterprise);
			editTelProfilEnterprise=(EditText)v.findViewById(R.id.editTelProfilEnterprise);
			telEnterpriseWatcher = new MyTextWatcher(R.id.editTelProfilEnterprise);
			autotvFaxProfilEnterprise=(AutofitTextView)v.findViewById(R.id.autotvFaxProfilEnterprise);
			editFaxProfilEnterprise=(EditText)v.findViewById(R.id.editFaxProfilEnterprise);
			faxEnterpriseWatcher = new MyTextWatcher(R.id.editFaxProfilEnterprise);
			autotvWebSiteProfilEnterprise=(AutofitTextView)v.findViewById(R.id.autotvWebSiteProfilEnterprise);
			editWebSiteProfilEnterprise=(EditText)v.findViewById(R.id.editWebSiteProfilEnterprise);
			webSiteEnterpriseWatcher = new MyTextWatcher(R.id.editWebSiteProfilEnterprise);
			autotvEmailProfilEnterprise=(AutofitTextView)v.findViewById(R.id.autotvEmailProfilEnterprise);
			editEmailProfilEnterprise=(EditText)v.findViewById(R.id.editEmailProfilEnterprise);
			emailEnterpriseWatcher = new MyTextWatcher(R.id.editEmailProfilEnterprise);
			autotvSecteurProfilEnterprise=(AutofitTextView)v.findViewById(R.id.autotvSecteurProfilEnterprise);
			linSecteurProfilEnterprise=(LinearLayout)v.findViewById(R.id.linSecteurProfilEnterprise);
			autotvSecteurProfilEnterpriseEdit=(AutofitTextView)v.findViewById(R.id.autotvSecteurProfilEnterpriseEdit);
			ivProfilEnterprise=(ImageView)v.findViewById(R.id.ivProfilEnterprise);
			linPhotoEnterprise=(LinearLayout)v.findViewById(R.id.linPhotoEnterprise);
		}
	}

	/**
	 * Redraws the profile in read mode from EmploiFragmentActivity.user and resets all edit state.
	 * It is used on first display, by the cancel button, and after a save that kept the same
	 * email. For each field it shows the label, hides the edit box, restores the normal background
	 * and copies the stored value into the edit box. It then recomputes validity from the stored
	 * values and clears the photo state, so any edit in progress is discarded.
	 */
	private void initMonProfil() {
		if(EmploiFragmentActivity.user instanceof Candidate){
			// The experience wheel is opened at the position of the stored experience's name, or
			// at the position for "" when the user has none.
			current_experience_pos=ExperienceManager.getWheelPosition((((Candidate)EmploiFragmentActivity.user).getExperience()!=null)?((Candidate)EmploiFragmentActivity.user).getExperience().getName():"", false);
			current_niveau_pos=NiveauManager.getWheelPosition((((Candidate)EmploiFragmentActivity.user).getNiveau()!=null)?((Candidate)EmploiFragmentActivity.user).getNiveau().getName():"", false);
			// The photo frame is 75% of the screen width and 55% of it in height, and the image
			// inside is 4 pixels shorter. For example, on a 720 px wide screen the frame is 540 by
			// 396 and the image 540 by 392.
			ivProfilCandidate.setLayoutParams(new FrameLayout.LayoutParams((int)(Functions.getScreenWidth(getActivity()) * 0.75), (int)(Functions.getScreenWidth(getActivity()) * 0.55 - 4)));
			linPhotoCandidate.setLayoutParams(new LinearLayout.LayoutParams((int)(Functions.getScreenWidth(getActivity()) * 0.75), (int)(Functions.getScreenWidth(getActivity()) * 0.55)));
			// An empty logo shows the silhouette. Otherwise the image URL is built from the
			// IMAGE_PROFIL string resource followed by the logo name and is loaded at the image
			// size.
			if(Functions.isStringEmpty(EmploiFragmentActivity.user.getLogo())){
				ivProfilCandidate.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.timeline_profile_silhouette));
			}
			else{ BitmapManagerProfil.INSTANCE.loadBitmap( getActivity().getString(R.string.IMAGE_PROFIL)+
					EmploiFragmentActivity.user.getLogo(),
					ivProfilCandidate, (int)(Functions.getScreenWidth(getActivity()) * 0.75), (int)(Functions.getScreenWidth(getActivity()) * 0.55 - 4), false);
			}
			// Back to read mode: the label is shown with " - " standing in for an empty value, and
			// the edit box is hidden but pre-filled for a later editerProfil.
			editNomProfilCandidate.setVisibility(View.GONE);
			autotvNomProfilCandidate.setVisibility(View.VISIBLE);
			autotvNomProfilCandidate.setText(Functions.isStringEmpty(((Candidate)EmploiFragmentActivity.user).getFirst_name())?" - ":((Candidate)EmploiFragmentActivity.user).getFirst_name());
			// The watcher is detached during setText so that filling the box does not run
			// afterTextChanged and recompute the flags, for example marking an empty stored email
			// as invalid. Removing it first also keeps the same watcher from being attached twice
			// when this method runs again.
			editNomProfilCandidate.removeTextChangedListener(nomCandidateWatcher);
			editNomProfilCandidate.setText(((Candidate)EmploiFragmentActivity.user).getFirst_name());
			editNomProfilCandidate.addTextChangedListener(nomCandidateWatcher);
			editPrenomProfilCandidate.setVisibility(View.GONE);
			autotvPrenomProfilCandidate.setVisibility(View.VISIBLE);
			autotvPrenomProfilCandidate.setText(Functions.isStringEmpty(((Candidate)EmploiFragmentActivity.user).getLast_name())?" - ":((Candidate)EmploiFragmentActivity.user).getLast_name());
			editPrenomProfilCandidate.removeTextChangedListener(prenomCandidateWatcher);
			editPrenomProfilCandidate.setText(((Candidate)EmploiFragmentActivity.user).getLast_name());
			editPrenomProfilCandidate.addTextChangedListener(prenomCandidateWatcher);
			// Restores the normal background, undoing the error background validateForm may have
			// set on a failed attempt.
			editTelProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editTelProfilCandidate.setPadding(5, 0, 5, 0);
			editTelProfilCandidate.setVisibility(View.GONE);
			autotvTelProfilCandidate.setVisibility(View.VISIBLE);
			autotvTelProfilCandidate.setText(Functions.isStringEmpty(EmploiFragmentActivity.user.getTel())?" - ":EmploiFragmentActivity.user.getTel());
			editTelProfilCandidate.removeTextChangedListener(telCandidateWatcher);
			editTelProfilCandidate.setText(EmploiFragmentActivity.user.getTel());
			editTelProfilCandidate.addTextChangedListener(telCandidateWatcher);
			editEmailProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editEmailProfilCandidate.setPadding(5, 0, 5, 0);
			editEmailProfilCandidate.setVisibility(View.GONE);
			autotvEmailProfilCandidate.setVisibility(View.VISIBLE);
			autotvEmailProfilCandidate.setText(Functions.isStringEmpty(EmploiFragmentActivity.user.getEmail())?" - ":EmploiFragmentActivity.user.getEmail());
			editEmailProfilCandidate.removeTextChangedListener(emailCandidateWatcher);
			editEmailProfilCandidate.setText(EmploiFragmentActivity.user.getEmail());
			editEmailProfilCandidate.addTextChangedListener(emailCandidateWatcher);
			editAdresseProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editAdresseProfilCandidate.setPadding(5, 0, 5, 0);
			editAdresseProfilCandidate.setVisibility(View.GONE);
			autotvAdresseProfilCandidate.setVisibility(View.VISIBLE);
			autotvAdresseProfilCandidate.setText(Functions.isStringEmpty(EmploiFragmentActivity.user.getAdresse())?" - ":EmploiFragmentActivity.user.getAdresse());
			editAdresseProfilCandidate.removeTextChangedListener(adresseCandidateWatcher);
			editAdresseProfilCandidate.setText(EmploiFragmentActivity.user.getAdresse());
			editAdresseProfilCandidate.addTextChangedListener(adresseCandidateWatcher);
			autotvExperienceProfilCandidate.setVisibility(View.VISIBLE);
			linExperienceProfilCandidate.setVisibility(View.GONE);
			// The read label and the edit-mode label both show the stored experience name, and
			// experience_id is reset to the stored id, so a pick made and then cancelled is
			// discarded.
			autotvExperienceProfilCandidate.setText(((Candidate)EmploiFragmentActivity.user).getExperience()==null?"":((Candidate)EmploiFragmentActivity.user).getExperience().getName());
			autotvExperienceProfilCandidateEdit.setText(((Candidate)EmploiFragmentActivity.user).getExperience()==null?"":((Candidate)EmploiFragmentActivity.user).getExperience().getName());
			experience_id=((Candidate)EmploiFragmentActivity.user).getExperience()==null?-1:((Candidate)EmploiFragmentActivity.user).getExperience().getId();
			autotvNiveauProfilCandidate.setVisibility(View.VISIBLE);
			linNiveauProfilCandidate.setVisibility(View.GONE);
			autotvNiveauProfilCandidate.setText(((Candidate)EmploiFragmentActivity.user).getNiveau()==null?"":((Candidate)EmploiFragmentActivity.user).getNiveau().getName());
			autotvNiveauProfilCandidateEdit.setText(((Candidate)EmploiFragmentActivity.user).getNiveau()==null?"":((Candidate)EmploiFragmentActivity.user).getNiveau().getName());
			niveau_id=((Candidate)EmploiFragmentActivity.user).getNiveau()==null?-1:((Candidate)EmploiFragmentActivity.user).getNiveau().getId();
			//hide the soft keyboard automatically
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard in case any edit box still had focus when the screen went
			// back to read mode.
			imm.hideSoftInputFromWindow(editNomProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editPrenomProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTelProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editEmailProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editAdresseProfilCandidate.getWindowToken(), 0);
			// All modified flags are cleared because every edit box now holds its stored value
			// again.
			modifNomCandidate=false;
			modifPrenomCandidate=false;
			modifTelCandidate=false;
			modifEmailCandidate=false;
			modifAdresseCandidate=false;
			modifCandidate=false;
			// An empty phone counts as valid, and a non-empty one must pass
			// Validator.isTelValidate. The stored number must not be null, since it is trimmed
			// here.
			if(!Validator.isTelValidate(EmploiFragmentActivity.user.getTel().trim()) &&(EmploiFragmentActivity.user.getTel().length()!=0)){
				valideTelCandidate=false;
			}else{valideTelCandidate=true;}
			// Email is taken as valid until it is edited again.
			valideEmailCandidate=true;
			// The values to send are reset to the stored ones. saveUserProfil overwrites them from
			// the edit boxes before any request.
			nomCandidate=(EmploiFragmentActivity.user!=null)?((Candidate)EmploiFragmentActivity.user).getFirst_name():"";
			prenomCandidate=(EmploiFragmentActivity.user!=null)?((Candidate)EmploiFragmentActivity.user).getLast_name():"";
			telCandidate=(EmploiFragmentActivity.user!=null)?EmploiFragmentActivity.user.getTel():"";
			emailCandidate=(EmploiFragmentActivity.user!=null)?EmploiFragmentActivity.user.getEmail():"";
			adresseCandidate=(EmploiFragmentActivity.user!=null)?EmploiFragmentActivity.user.getAdresse():"";
			experience_id=((EmploiFragmentActivity.user!=null)?(((Candidate)EmploiFragmentActivity.user).getExperience()!=null)?((Candidate)EmploiFragmentActivity.user).getExperience().getId():-1:-1);
			niveau_id=((EmploiFragmentActivity.user!=null)&&(((Candidate)EmploiFragmentActivity.user).getNiveau()!=null))?((Candidate)EmploiFragmentActivity.user).getNiveau().getId():-1;
		}
		else{
			// Enterprise counterpart: the same read-mode reset for the name, address, phone, fax,
			// email, website and sector fields.
			current_metier_pos=MetierManager.getWheelPosition((((Enterprise)EmploiFragmentActivity.user).getMetier()!=null)?((Enterprise)EmploiFragmentActivity.user).getMetier().getName():"", false);
			// Same frame sizing as for the candidate. The logo loaded below is requested at the
			// full frame height, while the image view is 4 pixels shorter.
			ivProfilEnterprise.setLayoutParams(new FrameLayout.LayoutParams((int)(Functions.getScreenWidth(getActivity()) * 0.75), (int)(Functions.getScreenWidth(getActivity()) * 0.55 - 4)));
			linPhotoEnterprise.setLayoutParams(new LinearLayout.LayoutParams((int)(Functions.getScreenWidth(getActivity()) * 0.75), (int)(Functions.getScreenWidth(getActivity()) * 0.55)));
			if(Functions.isStringEmpty(EmploiFragmentActivity.user.getLogo())){
				ivProfilEnterprise.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.timeline_profile_silhouette));
			}
			else{ BitmapManagerProfil.INSTANCE.loadBitmap( getActivity().getString(R.string.IMAGE_PROFIL)+
					EmploiFragmentActivity.user.getLogo(),
					ivProfilEnterprise, (int)(Functions.getScreenWidth(getActivity()) * 0.75), (int)(Functions.getScreenWidth(getActivity()) * 0.55), false);
			}
			editNomProfilEnterprise.setVisibility(View.GONE);
			autotvNomProfilEnterprise.setVisibility(View.VISIBLE);
			autotvNomProfilEnterprise.setText(Functions.isStringEmpty(((Enterprise)EmploiFragmentActivity.user).getNom_commercial())?" - ":((Enterprise)EmploiFragmentActivity.user).getNom_commercial() );
			editNomProfilEnterprise.removeTextChangedListener(nomEnterpriseWatcher);
			editNomProfilEnterprise.setText(((Enterprise)EmploiFragmentActivity.user).getNom_commercial());
			editNomProfilEnterprise.addTextChangedListener(nomEnterpriseWatcher);
			editAdresseProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editAdresseProfilEnterprise.setPadding(5, 0, 5, 0);
			editAdresseProfilEnterprise.setVisibility(View.GONE);
			autotvAdresseProfilEnterprise.setVisibility(View.VISIBLE);
			autotvAdresseProfilEnterprise.setText(Functions.isStringEmpty(EmploiFragmentActivity.user.getAdresse())?" - ":EmploiFragmentActivity.user.getAdresse());
			editAdresseProfilEnterprise.removeTextChangedListener(adresseEnterpriseWatcher);
			editAdresseProfilEnterprise.setText(EmploiFragmentActivity.user.getAdresse());
			editAdresseProfilEnterprise.addTextChangedListener(adresseEnterpriseWatcher);
			editTelProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editTelProfilEnterprise.setPadding(5, 0, 5, 0);
			editTelProfilEnterprise.setVisibility(View.GONE);
			autotvTelProfilEnterprise.setVisibility(View.VISIBLE);
			autotvTelProfilEnterprise.setText(Functions.isStringEmpty(EmploiFragmentActivity.user.getTel())?" - ":EmploiFragmentActivity.user.getTel());
			editTelProfilEnterprise.removeTextChangedListener(telEnterpriseWatcher);
			editTelProfilEnterprise.setText(EmploiFragmentActivity.user.getTel());
			editTelProfilEnterprise.addTextChangedListener(telEnterpriseWatcher);
			editFaxProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editFaxProfilEnterprise.setPadding(5, 0, 5, 0);
			editFaxProfilEnterprise.setVisibility(View.GONE);
			autotvFaxProfilEnterprise.setVisibility(View.VISIBLE);
			autotvFaxProfilEnterprise.setText(Functions.isStringEmpty(((Enterprise)EmploiFragmentActivity.user).getFax())?" - ":((Enterprise)EmploiFragmentActivity.user).getFax());
			editFaxProfilEnterprise.removeTextChangedListener(faxEnterpriseWatcher);
			editFaxProfilEnterprise.setText(((Enterprise)EmploiFragmentActivity.user).getFax());
			editFaxProfilEnterprise.addTextChangedListener(faxEnterpriseWatcher);
			editEmailProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editEmailProfilEnterprise.setPadding(5, 0, 5, 0);
			editEmailProfilEnterprise.setVisibility(View.GONE);
			autotvEmailProfilEnterprise.setVisibility(View.VISIBLE);
			autotvEmailProfilEnterprise.setText(Functions.isStringEmpty(EmploiFragmentActivity.user.getEmail())?" - ":EmploiFragmentActivity.user.getEmail());
			editEmailProfilEnterprise.removeTextChangedListener(emailEnterpriseWatcher);
			editEmailProfilEnterprise.setText(EmploiFragmentActivity.user.getEmail());
			editEmailProfilEnterprise.addTextChangedListener(emailEnterpriseWatcher);
			editWebSiteProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			editWebSiteProfilEnterprise.setPadding(5, 0, 5, 0);
			editWebSiteProfilEnterprise.setVisibility(View.GONE);
			autotvWebSiteProfilEnterprise.setVisibility(View.VISIBLE);
			autotvWebSiteProfilEnterprise.setText(Functions.isStringEmpty(((Enterprise)EmploiFragmentActivity.user).getSiteWeb())?" - ":((Enterprise)EmploiFragmentActivity.user).getSiteWeb());
			editWebSiteProfilEnterprise.removeTextChangedListener(webSiteEnterpriseWatcher);
			editWebSiteProfilEnterprise.setText(((Enterprise)EmploiFragmentActivity.user).getSiteWeb());
			editWebSiteProfilEnterprise.addTextChangedListener(webSiteEnterpriseWatcher);
			autotvSecteurProfilEnterprise.setVisibility(View.VISIBLE);
			linSecteurProfilEnterprise.setVisibility(View.GONE);
			autotvSecteurProfilEnterprise.setText(((Enterprise)EmploiFragmentActivity.user).getMetier()==null?"":((Enterprise)EmploiFragmentActivity.user).getMetier().getName());
			autotvSecteurProfilEnterpriseEdit.setText(((Enterprise)EmploiFragmentActivity.user).getMetier()==null?"":((Enterprise)EmploiFragmentActivity.user).getMetier().getName());
			// metier_id goes back to the stored sector id, or -1 when none is set, discarding any
			// pick not yet saved.
			metier_id=((Enterprise)EmploiFragmentActivity.user).getMetier()==null?-1:((Enterprise)EmploiFragmentActivity.user).getMetier().getId();
			//hide the soft keyboard automatically
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editNomProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTelProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editFaxProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editEmailProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editAdresseProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editWebSiteProfilEnterprise.getWindowToken(), 0);
			modifNomCommercialEnterprise=false;
			modifTelEnterprise=false;
			modifFaxEnterprise=false;
			modifEmailEnterprise=false;
			modifAdresseEnterprise=false;
			modifWebSiteEnterprise=false;
			modifEnterprise=false;
			// The phone rule is the same as for the candidate: empty is accepted, and anything
			// else must pass isTelValidate.
			if(!Validator.isTelValidate(EmploiFragmentActivity.user.getTel().trim()) &&(EmploiFragmentActivity.user.getTel().length()!=0)){
				valideTelEnterprise=false;
			}else{valideTelEnterprise=true;}
			// The fax uses the phone check. The stored fax must not be null, since it is trimmed.
			if(!Validator.isTelValidate(((Enterprise)EmploiFragmentActivity.user).getFax().trim()) &&(((Enterprise)EmploiFragmentActivity.user).getFax().length()!=0)){
				valideFaxEnterprise=false;
			}else{valideFaxEnterprise=true;}
			// A website is valid when empty or when it contains a dot. For example "monsite" fails
			// and "monsite.tn" passes.
			if(!((Enterprise)EmploiFragmentActivity.user).getSiteWeb().trim().contains(".")&&(((Enterprise)EmploiFragmentActivity.user).getSiteWeb().trim().length()!=0)){
				valideWebSiteEnterprise=false;
			}else{valideWebSiteEnterprise=true;}
			valideEmailEnterprise=true;
			nomCommercialEnterprise=(EmploiFragmentActivity.user!=null)?((Enterprise)EmploiFragmentActivity.user).getNom_commercial():"";
			telEnterprise=(EmploiFragmentActivity.user!=null)?EmploiFragmentActivity.user.getTel():"";
			faxEnterprise=(EmploiFragmentActivity.user!=null)?((Enterprise)EmploiFragmentActivity.user).getTel():"";
			emailEnterprise=(EmploiFragmentActivity.user!=null)?EmploiFragmentActivity.user.getEmail():"";
			adresseEnterprise=(EmploiFragmentActivity.user!=null)?EmploiFragmentActivity.user.getAdresse():"";
			webSiteEnterprise=(EmploiFragmentActivity.user!=null)?((Enterprise)EmploiFragmentActivity.user).getSiteWeb():"";
			metier_id=((EmploiFragmentActivity.user!=null)&&(((Enterprise)EmploiFragmentActivity.user).getMetier()!=null))?((Enterprise)EmploiFragmentActivity.user).getMetier().getId():-1;
		}

		// Clears any picked photo so that a later confirmation cannot upload a stale bitmap.
		imagepath="";
		logoEncode="";
		mBitmap=null;
		// Hides the validate and cancel bar, which editerProfil shows again.
		linValidateProfil.setVisibility(View.GONE);
		// The old error text is dropped, and the activity's action views are refreshed to match
		// read mode.
		msgErreur = "";
		((EmploiFragmentActivity)getSherlockActivity()).setActionsView();
	}

	/**
	 * Rebuilds msgErreur from the current valide flags of the active profile. Each failing field
	 * gets the text_faux background and adds its message, and each passing field gets the normal
	 * background back. It returns true only when no message was added. For example, a bad phone
	 * and an empty email give two appended messages, the phone one and then the required-email
	 * one, and the result is false.
	 */
	private boolean validateForm(){
		msgErreur="";
		if(EmploiFragmentActivity.user instanceof Candidate){
			if(!valideTelCandidate){
				editTelProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
				msgErreur=msgErreur+getActivity().getString(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);	
			}
			else{
				editTelProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			}
			if(!valideEmailCandidate){
				editEmailProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
				// A failed email check is reported as "required" when the trimmed box is empty and
				// as "invalid" otherwise.
				if(editEmailProfilCandidate.getText().toString().trim().length()==0){
					msgErreur=msgErreur+getActivity().getString(R.string.error_email_obli);
				}
				else{
					msgErreur=msgErreur+getActivity().getString(R.string.error_email_invalide);
				}
			}
			else{
				editEmailProfilCandidate.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			}
		}
		else{
			// The enterprise form checks the phone, then the email, fax and website, appending
			// messages in that order.
			if(!valideTelEnterprise){
				editTelProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
				msgErreur=msgErreur+getActivity().getString(R.string.le_num_ro_de_t_l_phone_saisi_n_est_pas_valide_);	
			}
			else{
				editTelProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			}
			if(!valideEmailEnterprise){
				editEmailProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
				if(editEmailProfilEnterprise.getText().toString().trim().length()==0){
					msgErreur=msgErreur+getActivity().getString(R.string.error_email_obli);
				}
				else{
					msgErreur=msgErreur+getActivity().getString(R.string.error_email_invalide);
				}
			}
			else{
				editEmailProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			}
			if(!valideFaxEnterprise){
				editFaxProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
				msgErreur=msgErreur+getActivity().getString(R.string.le_num_ro_de_fax_saisi_n_est_pas_valide_);	
			}
			else{
				editFaxProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			}
			if(!valideWebSiteEnterprise){
				editWebSiteProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
				msgErreur=msgErreur+getActivity().getString(R.string.l_url_saisi_n_est_pas_valide_);	
			}
			else{
				editWebSiteProfilEnterprise.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
			}
		}
		// Success is decided only by whether any message was appended. The flags it reads are the
		// ones kept by the watchers and initMonProfil.
		return TextUtils.isEmpty(msgErreur);
	}

	/**
	 * Opens a one-wheel picker over EmploiFragmentActivity.arraysExperiences_name, starting at
	 * current_experience_pos. On OK, the chosen index is looked up in listExperiences, so the
	 * names array and that list must be in the same order.
	 */
	public void experienceProfil(View v){	
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing=false;
				if(EmploiFragmentActivity.listExperiences != null){
					// The wheel index becomes both the next opening position and the index into
					// listExperiences that supplies the id and the name shown.
					current_experience_pos=oneWheel.getCurrentItem();		
					experience_id=EmploiFragmentActivity.listExperiences.get(oneWheel.getCurrentItem()).getId();
					autotvExperienceProfilCandidateEdit.setText(EmploiFragmentActivity.listExperiences.get(oneWheel.getCurrentItem()).getName());
				}
			}

			@Override
			public void onCancel() {
				// Cancel only frees the guard. The previous pick and experience_id stay as they
				// were.
				isShowing=false;
			}
		};

		// The dialog is built on every call but shown only when no other dialog holds the
		// isShowing guard.
		Dialog pickerDialog= dialog.getDialogOnePicker(current_experience_pos, 
				EmploiFragmentActivity.arraysExperiences_name,
				getActivity().getString(R.string.choose_votre_experience),
				getActivity().getString(R.string.btn_valider), 
				getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

		if(!isShowing)
		{
			pickerDialog.show();
			isShowing=true;
		}
	}

	/**
	 * Level picker, working like experienceProfil over arraysNiveaux_name and listNiveaux, and
	 * updating niveau_id and current_niveau_pos.
	 */
	public void niveauProfil(View v){	
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing=false;
				if(EmploiFragmentActivity.listNiveaux != null){
					current_niveau_pos=oneWheel.getCurrentItem();		
					niveau_id=EmploiFragmentActivity.listNiveaux.get(oneWheel.getCurrentItem()).getId();
					autotvNiveauProfilCandidateEdit.setText(EmploiFragmentActivity.listNiveaux.get(oneWheel.getCurrentItem()).getName());
				}
			}

			@Override
			public void onCancel() {
				isShowing=false;
			}
		};

		Dialog pickerDialog= dialog.getDialogOnePicker(current_niveau_pos, 
				EmploiFragmentActivity.arraysNiveaux_name,
				getActivity().getString(R.string.choose_votre_niveau),
				getActivity().getString(R.string.btn_valider), 
				getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

		if(!isShowing)
		{
			pickerDialog.show();
			isShowing=true;
		}
	}

	/**
	 * Sector picker for enterprises, working like experienceProfil over arraysMetiers_name and
	 * listMetiers, and updating metier_id and current_metier_pos.
	 */
	public void secteurProfil(View v){	
		MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

			@Override
			public void onOk() {
				isShowing=false;
				if(EmploiFragmentActivity.listMetiers != null){
					current_metier_pos=oneWheel.getCurrentItem();		
					metier_id=EmploiFragmentActivity.listMetiers.get(oneWheel.getCurrentItem()).getId();
					autotvSecteurProfilEnterpriseEdit.setText(EmploiFragmentActivity.listMetiers.get(oneWheel.getCurrentItem()).getName());
				}
			}

			@Override
			public void onCancel() {
				isShowing=false;
			}
		};

		Dialog pickerDialog= dialog.getDialogOnePicker(current_metier_pos, 
				EmploiFragmentActivity.arraysMetiers_name,
				getActivity().getString(R.string.choose_votre_metier),
				getActivity().getString(R.string.btn_valider), 
				getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

		if(!isShowing)
		{
			pickerDialog.show();
			isShowing=true;
		}
	}

	/**
	 * Copies the trimmed edit-box text into the fields to send, then runs the update request
	 * through a ProgressTraitment when the network is available. The request and its result
	 * handling live in the anonymous subclass, and the outcome code chooses between a success
	 * toast with a reload or disconnect, and an error dialog.
	 */
	private void saveUserProfil(){
		if(EmploiFragmentActivity.user instanceof Candidate){
			// The values are read from the boxes here, so trailing spaces are not sent. For
			// example, " Ali " is sent as "Ali".
			nomCandidate=editNomProfilCandidate.getText().toString().trim();
			prenomCandidate=editPrenomProfilCandidate.getText().toString().trim();
			telCandidate=editTelProfilCandidate.getText().toString().trim();
			emailCandidate=editEmailProfilCandidate.getText().toString().trim();
			adresseCandidate=editAdresseProfilCandidate.getText().toString().trim();
		}
		else if(EmploiFragmentActivity.user instanceof Enterprise){
			nomCommercialEnterprise=editNomProfilEnterprise.getText().toString().trim();
			telEnterprise=editTelProfilEnterprise.getText().toString().trim();
			faxEnterprise=editFaxProfilEnterprise.getText().toString().trim();
			emailEnterprise=editEmailProfilEnterprise.getText().toString().trim();
			adresseEnterprise=editAdresseProfilEnterprise.getText().toString().trim();
			webSiteEnterprise=editWebSiteProfilEnterprise.getText().toString().trim();
		}
		// onLoadStarted makes the request and stores its code in result, and onLoadFinished reacts
		// to that code.
		ProgressTraitment prog= new ProgressTraitment(getActivity()) {
			// -2 is outside the handled codes 1, 0 and -1. If no branch of onLoadStarted assigns
			// result, onLoadFinished does nothing.
			private  int result=-2;
			private boolean emailChanged = false;
			@Override
			public void onLoadStarted() {
				if(EmploiFragmentActivity.user instanceof Candidate){
					// emailChanged is true when the new email is not equal to the stored one; with
					// different text, the reference test is also true. The stored email must not
					// be null here.
					if (!EmploiFragmentActivity.user.getEmail().equals(emailCandidate) && (EmploiFragmentActivity.user.getEmail()!=emailCandidate))
						emailChanged = true;
					else
						emailChanged = false;
					// The experience and level ids are replaced by -1 when they equal the user's
					// current ones, so only a changed pick is passed on. When the user has none
					// stored, the selected id, possibly -1, is passed as is.
					result=UserManager.modifyProfilCandidate(getActivity(), telCandidate, adresseCandidate, emailCandidate, nomCandidate, prenomCandidate, 
							(((Candidate)EmploiFragmentActivity.user).getExperience()!=null)?
									(experience_id==((Candidate)EmploiFragmentActivity.user).getExperience().getId()?-1:experience_id):
										experience_id, 

										(((Candidate)EmploiFragmentActivity.user).getNiveau()!=null)?
												(niveau_id==((Candidate)EmploiFragmentActivity.user).getNiveau().getId()?-1:niveau_id):
													niveau_id						
							);
				}else if(EmploiFragmentActivity.user instanceof Enterprise){
					if (!EmploiFragmentActivity.user.getEmail().equals(emailEnterprise) && (EmploiFragmentActivity.user.getEmail()!=emailEnterprise))
						emailChanged = true;
					else
						emailChanged = false;
					// The sector id follows the same rule: -1 when it equals the stored sector id,
					// otherwise the selected id.
					result=UserManager.modifyProfilEnterprise(getActivity(), telEnterprise, adresseEnterprise, emailEnterprise,nomCommercialEnterprise, faxEnterprise, webSiteEnterprise, 
							(((Enterprise)EmploiFragmentActivity.user).getMetier()!=null)?
									(metier_id==((Enterprise)EmploiFragmentActivity.user).getMetier().getId()?-1:metier_id):
										metier_id
							);
				}
			}
			@Override
			public void onLoadFinished() {
				// Codes handled: 1 is success, 0 is shown as "email already exists", and -1 is a
				// general error.
				if(result==1){
					myToast.show(getActivity().getString(R.string.success_change_personnel_data));
					if (emailChanged) {
						// On success with a new email, the email is stored in the private
						// PREFS_NAME_EMAIL preferences under PREFS_NAME_EMAIL_KEY. commit writes
						// it before the session is dropped below.
						SharedPreferences settings = getActivity().getSharedPreferences("PREFS_NAME_EMAIL", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("PREFS_NAME_EMAIL_KEY", (EmploiFragmentActivity.user instanceof Candidate)?emailCandidate:emailEnterprise);
						editor.commit();
					}
					// When the email is unchanged, the screen is redrawn from
					// EmploiFragmentActivity.user. When it changed, the activity disconnects
					// instead.
					if (!emailChanged)
						initMonProfil();
					else
						((EmploiFragmentActivity)getSherlockActivity()).disconnectFragment();
				}
				else if(result==0){
					showMessage(Constants.MSG.ERROR_EMAIL_EXIST);
				}else if(result==-1){
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		// Without a network, no request is made and only the network-error dialog is shown.
		if(Functions.isNetWorkAvailable(getActivity())	){
			prog.DoTraitement(null, null, false);		
		}
		else{
			showMessage(Constants.MSG.NETWORK_ERROR);	
		}
	}

	/**
	 * Handler for the validate button. It checks the network, then validateForm; on failure it
	 * shows msgErreur. On success it sends the profile only when something differs from the stored
	 * user.
	 */
	public void validerProfil(View v){
		if(Functions.isNetWorkAvailable(getActivity())){
			if (validateForm()) { 
				if(EmploiFragmentActivity.user instanceof Candidate){
					// Nothing is sent when no text field is modified and both picked ids still
					// equal the stored ones. For example, with an unchanged form and a stored
					// experience id of 3 with experience_id still 3, a "no update" toast is shown.
					if(!modifCandidate
							&&(experience_id==(((Candidate)EmploiFragmentActivity.user).getExperience()!=null?((Candidate)EmploiFragmentActivity.user).getExperience().getId():-1))
							&&(niveau_id==(((Candidate)EmploiFragmentActivity.user).getNiveau()!=null?((Candidate)EmploiFragmentActivity.user).getNiveau().getId():-1))
							){
						myToast.show(getActivity().getString(R.string.no_update_done));
					}
					else{
						saveUserProfil();
					}
				}
				else{
					// The enterprise check is the same, using modifEnterprise and the sector id
					// only.
					if(!modifEnterprise
							&&(metier_id==(((Enterprise)EmploiFragmentActivity.user).getMetier()!=null?((Enterprise)EmploiFragmentActivity.user).getMetier().getId():-1))
							){
						myToast.show(getActivity().getString(R.string.no_update_done));
					}
					else{
						saveUserProfil();
					}
				}
			} else
			{
				showMessage(Constants.MSG.MSG);
			}
		}
		else{
			showMessage(Constants.MSG.NETWORK_ERROR);	
		}
	}

	/**
	 * Cancel discards edits by redrawing from the stored user, which also leaves edit mode.
	 */
	public void annulerProfil(View v){	
		initMonProfil();
	}

	/**
	 * Logs the user out, then refreshes the action views before the activity switches to the
	 * connection fragment.
	 */
	public void disconnect() {
		UserManager.logOut();
		((EmploiFragmentActivity)getSherlockActivity()).setActionsView();
		((EmploiFragmentActivity)getSherlockActivity()).initConnexionFragment();
	}

	/**
	 * Enters edit mode: each read label is hidden and its edit box or picker row is shown, along
	 * with the validate bar. The boxes already hold the stored values placed by initMonProfil.
	 */
	public void editerProfil() {
		if(EmploiFragmentActivity.user instanceof Candidate){
			autotvNomProfilCandidate.setVisibility(View.GONE);
			editNomProfilCandidate.setVisibility(View.VISIBLE);
			autotvPrenomProfilCandidate.setVisibility(View.GONE);
			editPrenomProfilCandidate.setVisibility(View.VISIBLE);
			autotvTelProfilCandidate.setVisibility(View.GONE);
			editTelProfilCandidate.setVisibility(View.VISIBLE);
			autotvEmailProfilCandidate.setVisibility(View.GONE);
			editEmailProfilCandidate.setVisibility(View.VISIBLE);
			autotvAdresseProfilCandidate.setVisibility(View.GONE);
			editAdresseProfilCandidate.setVisibility(View.VISIBLE);
			autotvExperienceProfilCandidate.setVisibility(View.GONE);
			linExperienceProfilCandidate.setVisibility(View.VISIBLE);
			autotvNiveauProfilCandidate.setVisibility(View.GONE);
			linNiveauProfilCandidate.setVisibility(View.VISIBLE);
		}else{
			autotvNomProfilEnterprise.setVisibility(View.GONE);
			editNomProfilEnterprise.setVisibility(View.VISIBLE);
			autotvTelProfilEnterprise.setVisibility(View.GONE);
			editTelProfilEnterprise.setVisibility(View.VISIBLE);
			autotvFaxProfilEnterprise.setVisibility(View.GONE);
			editFaxProfilEnterprise.setVisibility(View.VISIBLE);
			autotvEmailProfilEnterprise.setVisibility(View.GONE);
			editEmailProfilEnterprise.setVisibility(View.VISIBLE);
			autotvWebSiteProfilEnterprise.setVisibility(View.GONE);
			editWebSiteProfilEnterprise.setVisibility(View.VISIBLE);
			autotvAdresseProfilEnterprise.setVisibility(View.GONE);
			editAdresseProfilEnterprise.setVisibility(View.VISIBLE);
			autotvSecteurProfilEnterprise.setVisibility(View.GONE);
			linSecteurProfilEnterprise.setVisibility(View.VISIBLE);
		}
		linValidateProfil.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the photo flow with the album-or-camera choice dialog.
	 */
	public void changePhoto(){
		showMessage(Constants.MSG.PHOTO);
	}

	/**
	 * Asks for confirmation only when the user has a logo to delete. Otherwise a toast says there
	 * is none.
	 */
	public void suppPhoto(){
		if(!Functions.isStringEmpty(EmploiFragmentActivity.user.getLogo())){
			showMessage(Constants.MSG.CONFIRM_DELETE_PHOTO);
		}
		else{
			myToast.show(getActivity().getString(R.string.delete_photo_profil_no));
		}
	}

	/**
	 * Sends the photo deletion with a null image and the value 1. On code 1 the profile image goes
	 * back to the silhouette and the action views are refreshed, and codes 0 and -1 both show the
	 * generic error dialog.
	 */
	private void deleteMyPhoto() {
		ProgressTraitment prog= new ProgressTraitment(getActivity()) {
			private  int result=-2;
			@Override
			public void onLoadStarted() {
				if(EmploiFragmentActivity.user instanceof Candidate){
					// The request runs under the same -2 sentinel rule as in saveUserProfil.
					result=UserManager.modifyPhotoCandidate(getActivity(), null, 1);
				}else if(EmploiFragmentActivity.user instanceof Enterprise){
					result=UserManager.modifyPhotoEnterprise(getActivity(), null, 1);
				}
			}
			@Override
			public void onLoadFinished() {
				if(result==1){
					myToast.show(getActivity().getString(R.string.success_change_personnel_data));
					if(EmploiFragmentActivity.user instanceof Candidate){
						ivProfilCandidate.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.timeline_profile_silhouette));
					}
					else if(EmploiFragmentActivity.user instanceof Enterprise){
						ivProfilEnterprise.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.timeline_profile_silhouette));
					}
					((EmploiFragmentActivity)getSherlockActivity()).setActionsView();
				}
				else if(result==0){
					showMessage(Constants.MSG.ERROR);
				}else if(result==-1){
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		if(Functions.isNetWorkAvailable(getActivity())	){
			prog.DoTraitement(null, null, false);		
		}
		else{
			showMessage(Constants.MSG.NETWORK_ERROR);	
		}
	}

	/**
	 * Uploads the confirmed mBitmap. It is encoded in onLoadStarted and sent with -1 as the last
	 * argument; on code 1 the bitmap is shown in the profile image and the action views are
	 * refreshed.
	 */
	private void addNewPhoto() {
		ProgressTraitment prog= new ProgressTraitment(getActivity()) {
			private  int result=-2;
			@Override
			public void onLoadStarted() {
				// logoEncode is set here, just before the request that uses it.
				logoEncode=Functions.encodePhoto(mBitmap);
				if(EmploiFragmentActivity.user instanceof Candidate){
					result=UserManager.modifyPhotoCandidate(getActivity(), logoEncode, -1);
				}else if(EmploiFragmentActivity.user instanceof Enterprise){
					result=UserManager.modifyPhotoEnterprise(getActivity(), logoEncode, -1);
				}
			}
			@Override
			public void onLoadFinished() {
				if(result==1){
					myToast.show(getActivity().getString(R.string.success_change_personnel_data));
					if(EmploiFragmentActivity.user instanceof Candidate){
						// The image view is updated only when a bitmap is still present, so a null
						// mBitmap leaves the old image in place.
						if(mBitmap!=null){
							ivProfilCandidate.setImageBitmap(mBitmap);
						}
					}
					else if(EmploiFragmentActivity.user instanceof Enterprise){
						if(mBitmap!=null){
							ivProfilEnterprise.setImageBitmap(mBitmap);
						}
					}
					((EmploiFragmentActivity)getSherlockActivity()).setActionsView();
				}
				else if(result==0){
					showMessage(Constants.MSG.ERROR);
				}else if(result==-1){
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		if(Functions.isNetWorkAvailable(getActivity())	){
			prog.DoTraitement(null, null, false);		
		}
		else{
			showMessage(Constants.MSG.NETWORK_ERROR);	
		}
	}
	
	/**
	 * Opens the password screen for a result. A DISCONNECT result code is handled in
	 * onActivityResult.
	 */
	public void changePassword(){
		Intent intent=new Intent(getActivity(), ModifierPassWordFragmentActivity.class);
		startActivityForResult(intent, Constants.REQUEST_CODE.FROM_ACCOUNTFRAGMENT_PROFIL_TO_MODIFIERPASSWORD);
	}

	/**
	 * Shows one dialog chosen by msg. Each case builds an AlertMessage whose callbacks clear the
	 * shared isShowing guard, and each calls show only if the guard is free, so a second request
	 * while a dialog is open is dropped. Unknown codes show nothing.
	 */
	private void showMessage(int msg) {
		Dialog dialog;
		switch (msg) {
		case Constants.MSG.NETWORK_ERROR:
			AlertMessage alert = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
				}
				@Override
				public void onClose() {
					isShowing=false;
				}

				@Override
				public void onCancel() {
					isShowing=false;
				}
			};		
			// Network error: the message is the connection-problem text with a single OK button.
			dialog= alert.show(
					getActivity().getResources().getString(R.string.prob_de_connexion),
					getActivity().getResources().getString(R.string.my_profil), 
					getActivity().getResources().getString(R.string.btn_ok) 
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.MSG:
			AlertMessage valid = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
				}
				@Override
				public void onCancel() {
					isShowing=false;
				}
				@Override
				public void onClose() {
				}
			};		
			// Shows the text gathered by validateForm, so validateForm must have run first.
			dialog= valid.show(msgErreur,
					getActivity().getString(R.string.my_profil),
					getActivity().getString(R.string.btn_ok) 
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing=true;
			}
			break;
		case Constants.MSG.ERROR_EMAIL_EXIST:
			AlertMessage mailExistAlert = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
				}
				@Override
				public void onCancel() {
					isShowing=false;
				}
				@Override
				public void onClose() {
				}
			};		
			// Shown when the update returns code 0.
			dialog= mailExistAlert.show(getActivity().getString(R.string.exist_mail),
					getActivity().getString(R.string.my_profil),
					getActivity().getString(R.string.btn_ok) 
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing=true;
			}
			break;
		case Constants.MSG.ERROR:
			AlertMessage errorAlert = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
				}
				@Override
				public void onCancel() {
					isShowing=false;
				}
				@Override
				public void onClose() {
				}
			};		
			// Generic modification error, used for code -1 from a save and for codes 0 and -1 from
			// the photo requests.
			dialog= errorAlert.show(getActivity().getString(R.string.modification_erreur),
					getActivity().getString(R.string.my_profil), 
					getActivity().getString(R.string.btn_ok)
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing=true;
			}
			break;
		// Photo source choice. The OK button (labelled album) opens the gallery and the cancel
		// button (labelled camera) opens the camera. Both need external storage for the temp file.
		case Constants.MSG.PHOTO:
			AlertMessage photoAlert = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
					if(Functions.isExternalStoragePresent(getActivity())){
						// A new file name based on the current time is chosen before getTempUri,
						// because getTempFile builds the file from imagepath.
						imagepath="temp_photo_"+String.valueOf(System.currentTimeMillis())+".jpg";
						Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("image/*");
						photoPickerIntent.putExtra("crop", "true");
						// The extras request a square crop (2 by 2), scaling, and JPEG output
						// written to the temp file URI.
						photoPickerIntent.putExtra("aspectX", 2);
						photoPickerIntent.putExtra("aspectY", 2);
						photoPickerIntent.putExtra("scale", true);
						photoPickerIntent.putExtra("output", getTempUri());
						photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						// The result comes back to onActivityResult under
						// FROM_EDITER_PROFIL_TO_ALBUM_OR_CAMERA.
						startActivityForResult(photoPickerIntent, Constants.REQUEST_CODE.FROM_EDITER_PROFIL_TO_ALBUM_OR_CAMERA);
					}else{
						myToast.show(getActivity().getString(R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente));
					}
				}
				@Override
				public void onCancel() {
					isShowing=false;
					// The camera path uses the same temp-file and extras setup as the album path,
					// with a capture intent instead.
					if(Functions.isExternalStoragePresent(getActivity())){
						imagepath="temp_photo_"+String.valueOf(System.currentTimeMillis())+".jpg";
						Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intentCamera.putExtra("crop", "true");
						intentCamera.putExtra("aspectX", 2);
						intentCamera.putExtra("aspectY", 2);
						intentCamera.putExtra("scale", true);
						intentCamera.putExtra("output", getTempUri());
						intentCamera.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(intentCamera, Constants.REQUEST_CODE.FROM_EDITER_PROFIL_TO_ALBUM_OR_CAMERA);
					}else{
						myToast.show(getActivity().getString(R.string.erreur_la_sd_card_n_est_pas_mont_ou_pas_pr_sente));
					}
				}
				@Override
				public void onClose() {
					isShowing=false;
				}
			};		
			dialog= photoAlert.showAddPhoto(getActivity().getString(R.string.choice_photo),
					getActivity().getString(R.string.my_profil), 
					getActivity().getString(R.string.album),
					getActivity().getString(R.string.camera)
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing=true;
			}
			break;
		case Constants.MSG.CONFIRM_DELETE_PHOTO:
			AlertMessage confirmDeleteAlert = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
					// Pending photo state is cleared before the deletion request is sent.
					mBitmap=null;
					logoEncode="";
					deleteMyPhoto();
				}
				@Override
				public void onCancel() {
					isShowing=false;
				}
				@Override
				public void onClose() {
					isShowing=false;
				}
			};		
			dialog= confirmDeleteAlert.showCancelable(getActivity().getString(R.string.delete_photo_confirmation),
					getActivity().getString(R.string.my_profil), 
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler)
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing=true;
			}
			break;
		// Confirmation after onActivityResult has prepared mBitmap. OK starts the upload, and
		// cancel keeps mBitmap without sending it.
		case Constants.MSG.CONFIRM_PHOTO:
			AlertMessage confirmUpdateAlert = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing=false;
					addNewPhoto();
				}
				@Override
				public void onCancel() {
					isShowing=false;
				}
				@Override
				public void onClose() {
					isShowing=false;
				}
			};		
			dialog= confirmUpdateAlert.showCancelable(getActivity().getString(R.string.update_photo_confirmation),
					getActivity().getString(R.string.my_profil), 
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler)
					);
			if(!isShowing)
			{
				dialog.show();
				isShowing=true;
			}
			break;
		}

	}

	/**
	 * Returns a file URI for the temp picture, or null when external storage is missing.
	 */
	private Uri getTempUri() {
		File tempFile=getTempFile();
		return tempFile != null ? Uri.fromFile(tempFile) : null;
	}

	/**
	 * Creates the temp file at the external storage root under imagepath so the picker or camera
	 * has a target. If creation throws, the trace is printed and the File is still returned.
	 * createNewFile returns false for an existing file, and that result is not checked.
	 */
	private File getTempFile() {
		if (Functions.isExternalStoragePresent(getActivity())) {
			File file = new File(Environment.getExternalStorageDirectory(),imagepath);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return file;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The password screen's DISCONNECT result makes the activity disconnect. Other result
		// codes from it are ignored.
		if(requestCode == Constants.REQUEST_CODE.FROM_ACCOUNTFRAGMENT_PROFIL_TO_MODIFIERPASSWORD){
			if(resultCode == Constants.RESULT_CODE.DISCONNECT){
				((EmploiFragmentActivity)getSherlockActivity()).disconnectFragment();
			}
		}
		else if (requestCode == Constants.REQUEST_CODE.FROM_EDITER_PROFIL_TO_ALBUM_OR_CAMERA ){
			// The result is ignored on cancel. The picture is read from the temp file, not from
			// the Intent, which the camera may not return.
			if (resultCode == getActivity().RESULT_OK){
				// The path is rebuilt the same way getTempFile built it, so imagepath must still
				// hold the name set when the intent was launched.
				String filePath=Environment.getExternalStorageDirectory()+File.separator+imagepath;
				mBitmap=null;

				BitmapFactory.Options options=new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of the
				// pixels, before the final scaling.
				options.inSampleSize = 4;
				options.inJustDecodeBounds=false;

				// decodeFile returns null when the file is empty or not an image, which leads to
				// the error toast below.
				mBitmap=BitmapFactory.decodeFile(filePath,options);

				if(mBitmap!=null){
					final float densityMultiplier = getActivity().getResources().getDisplayMetrics().density;        
					// The bitmap is scaled to 100 dp high, keeping its aspect ratio. For example,
					// at density 2.0 the height is 200 px, and a decoded 480 by 640 picture
					// becomes 150 by 200.
					int h= (int) (100*densityMultiplier);
					int w= (int) (h * mBitmap.getWidth()/((double) mBitmap.getHeight()));
					mBitmap=Bitmap.createScaledBitmap(mBitmap, w, h, true);
					// The user is asked to confirm before anything is uploaded.
					showMessage(Constants.MSG.CONFIRM_PHOTO);
				}
				else{
					myToast.show(getActivity().getString(R.string.update_photo_error));
				}
			}
		}
	}

	/**
	 * Binds the ad view, sets its ad unit id from resources and starts loading. findViews calls it
	 * first.
	 */
	private void loadMoPubAd(View v){
		moPubView = (MoPubView) v.findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	public void onDestroy()
	{
		// The ad view is destroyed and memory is freed before the fragment's own teardown.
		moPubView.destroy();
		Functions.freeMemory();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard is cleared on resume, so a dialog that did not report back while the fragment
		// was paused cannot block later dialogs.
		isShowing=false;
		if (EmploiFragmentActivity.user instanceof Candidate) {
			//hide the soft keyboard automatically
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is closed for each edit box of the active profile type, using the same
			// type test as findViews.
			imm.hideSoftInputFromWindow(editNomProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editPrenomProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTelProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editEmailProfilCandidate.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editAdresseProfilCandidate.getWindowToken(), 0);

		}
		else {
			//hide the soft keyboard automatically
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editNomProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTelProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editFaxProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editEmailProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editAdresseProfilEnterprise.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editWebSiteProfilEnterprise.getWindowToken(), 0);
		}
		((EmploiFragmentActivity)getActivity()).updateMenu();
		((EmploiFragmentActivity)getActivity()).setTitle(getActivity().getString(R.string.my_profil));
		// The analytics view is sent again on each resume, after the menu and title are updated.
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.my_profil));
	}

	/**
	 * Text watcher tied to one edit field by its view id. After each change it recomputes that
	 * field's validity flag, if the field has one, and its modified flag. It then recomputes the
	 * profile-wide modifCandidate or modifEnterprise as the OR of all per-field flags.
	 */
	private class MyTextWatcher implements TextWatcher {

		/**
		 * View id of the watched field. It selects the switch case in afterTextChanged, and an id
		 * that matches no case only triggers the OR recomputation.
		 */
		int res;

		public MyTextWatcher(int res) {
			this.res = res;
		}

		/**
		 * Reads the watched box directly rather than the Editable it receives, and compares its
		 * trimmed text with the stored user value.
		 */
		@Override
		public void afterTextChanged(Editable edit) {
			if(EmploiFragmentActivity.user instanceof Candidate){
				switch (res) {
				case R.id.editNomProfilCandidate:
						// The field counts as modified when its trimmed text is not equal to the
						// stored value. For example, with "Ali" stored, typing "Ali " trims to
						// "Ali" and is not modified, while "Alia" is modified.
						if (editNomProfilCandidate.getText().toString().trim() != ((Candidate)EmploiFragmentActivity.user).getFirst_name() 
								&& !editNomProfilCandidate.getText().toString().trim().equals(((Candidate)EmploiFragmentActivity.user).getFirst_name())) {
							modifNomCandidate = true;
						}
						else {
							modifNomCandidate = false;
						}
					break;
				case R.id.editPrenomProfilCandidate:
						if (editPrenomProfilCandidate.getText().toString().trim() != ((Candidate)EmploiFragmentActivity.user).getLast_name() 
								&& !editPrenomProfilCandidate.getText().toString().trim().equals(((Candidate)EmploiFragmentActivity.user).getLast_name())) {
							modifPrenomCandidate = true;
						}
						else {
							modifPrenomCandidate = false;
						}
					break;
				case R.id.editTelProfilCandidate:
					// Empty text counts as a valid phone, and anything else must pass
					// Validator.isTelValidate. For example, clearing the box makes
					// valideTelCandidate true.
					if(!Validator.isTelValidate(editTelProfilCandidate.getText().toString().trim()) && (editTelProfilCandidate.getText().toString().trim().length()!=0))
					{
						valideTelCandidate=false;
					}
					else
					{
						valideTelCandidate=true;
					}
					if (editTelProfilCandidate.getText().toString().trim() != EmploiFragmentActivity.user.getTel() 
							&& !editTelProfilCandidate.getText().toString().trim().equals(EmploiFragmentActivity.user.getTel())) {
						modifTelCandidate = true;
					}
					else {
						modifTelCandidate = false;
					}
					break;
				case R.id.editEmailProfilCandidate:
					// Email validity is decided only by Validator.isEmailValidate on the trimmed
					// text. validateForm later tells an empty box apart from a malformed one.
					if(Validator.isEmailValidate(editEmailProfilCandidate.getText().toString().trim()))
					{
						valideEmailCandidate=true;
					}
					else
					{
						valideEmailCandidate=false;
					}
					if (editEmailProfilCandidate.getText().toString().trim() != EmploiFragmentActivity.user.getEmail() 
							&& !editEmailProfilCandidate.getText().toString().trim().equals(EmploiFragmentActivity.user.getEmail())) {
						modifEmailCandidate = true;
					}
					else {
						modifEmailCandidate = false;
					}
					break;
				case R.id.editAdresseProfilCandidate:
						if (editAdresseProfilCandidate.getText().toString().trim() != EmploiFragmentActivity.user.getAdresse() 
								&& !editAdresseProfilCandidate.getText().toString().trim().equals(EmploiFragmentActivity.user.getAdresse())) {
							modifAdresseCandidate = true;
						}
						else {
							modifAdresseCandidate = false;
						}
					break;

				default:
					break;
				}
				// Recomputed after every change, so undoing all edits returns modifCandidate to
				// false.
				modifCandidate=(modifEmailCandidate
						||modifTelCandidate
						||modifAdresseCandidate
						||modifNomCandidate
						||modifPrenomCandidate);
			}
			else if(EmploiFragmentActivity.user instanceof Enterprise){
				// Enterprise fields follow the same pattern, with the phone check applied to both
				// phone and fax.
				switch (res) {
				case R.id.editNomProfilEnterprise:
						if (editNomProfilEnterprise.getText().toString().trim() != ((Enterprise)EmploiFragmentActivity.user).getNom_commercial() 
								&& !editNomProfilEnterprise.getText().toString().trim().equals(((Enterprise)EmploiFragmentActivity.user).getNom_commercial())) {
							modifNomCommercialEnterprise = true;
						}
						else {
							modifNomCommercialEnterprise = false;
						}
					break;
				case R.id.editAdresseProfilEnterprise:
						if (editAdresseProfilEnterprise.getText().toString().trim() != EmploiFragmentActivity.user.getAdresse() 
								&& !editAdresseProfilEnterprise.getText().toString().trim().equals(EmploiFragmentActivity.user.getAdresse())) {
							modifAdresseEnterprise = true;
						}
						else {
							modifAdresseEnterprise = false;
						}
					break;
				case R.id.editTelProfilEnterprise:
					if(!Validator.isTelValidate(editTelProfilEnterprise.getText().toString().trim()) && (editTelProfilEnterprise.getText().toString().trim().length()!=0))
					{
						valideTelEnterprise=false;
					}
					else
					{
						valideTelEnterprise=true;
					}

					if (editTelProfilEnterprise.getText().toString().trim() != EmploiFragmentActivity.user.getTel() 
							&& !editTelProfilEnterprise.getText().toString().trim().equals(EmploiFragmentActivity.user.getTel())) {
						modifTelEnterprise = true;
					}
					else {
						modifTelEnterprise = false;
					}
					break;
				case R.id.editFaxProfilEnterprise:
					if(!Validator.isTelValidate(editFaxProfilEnterprise.getText().toString().trim()) && (editFaxProfilEnterprise.getText().toString().trim().length()!=0))
					{
						valideFaxEnterprise=false;
					}
					else
					{
						valideFaxEnterprise=true;
					}
					if (editFaxProfilEnterprise.getText().toString().trim() != ((Enterprise)EmploiFragmentActivity.user).getFax() 
							&& !editFaxProfilEnterprise.getText().toString().trim().equals(((Enterprise)EmploiFragmentActivity.user).getFax())) {
						modifFaxEnterprise = true;
					}
					else {
						modifFaxEnterprise = false;
					}
					break;
				case R.id.editWebSiteProfilEnterprise:
					// The website is valid when empty or when it contains a dot. For example "abc"
					// fails and "abc.tn" passes.
					if(!editWebSiteProfilEnterprise.getText().toString().trim().contains(".") && (editWebSiteProfilEnterprise.getText().toString().trim().length()!=0))
					{
						valideWebSiteEnterprise=false;
					}
					else
					{
						valideWebSiteEnterprise=true;
					}
					if (editWebSiteProfilEnterprise.getText().toString().trim() != ((Enterprise)EmploiFragmentActivity.user).getSiteWeb() 
							&& !editWebSiteProfilEnterprise.getText().toString().trim().equals(((Enterprise)EmploiFragmentActivity.user).getSiteWeb())) {
						modifWebSiteEnterprise = true;
					}
					else {
						modifWebSiteEnterprise = false;
					}
					break;
				case R.id.editEmailProfilEnterprise:
					if(Validator.isEmailValidate(editEmailProfilEnterprise.getText().toString().trim()))
					{
						valideEmailEnterprise=true;
					}
					else
					{
						valideEmailEnterprise=false;
					}
					if (editEmailProfilEnterprise.getText().toString().trim() != EmploiFragmentActivity.user.getEmail() 
							&& !editEmailProfilEnterprise.getText().toString().trim().equals(EmploiFragmentActivity.user.getEmail())) {
						modifEmailEnterprise = true;
					}
					else {
						modifEmailEnterprise = false;
					}
					break;

				default:
					break;
				}
				// modifEnterprise becomes true as soon as any one enterprise text field differs
				// from its stored value.
				modifEnterprise=(modifEmailEnterprise
						||modifTelEnterprise
						||modifAdresseEnterprise
						||modifNomCommercialEnterprise
						||modifFaxEnterprise
						||modifWebSiteEnterprise);
			}
		}

		/**
		 * Only afterTextChanged is used. The two other TextWatcher callbacks are left empty.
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
}
