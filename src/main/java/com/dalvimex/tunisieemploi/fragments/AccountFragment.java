/*
 * Shows an email and password login form, keeps two validity flags current as the user types, and
 * uses them to choose between logging in, showing an error dialog, or offering a password reset.
 * Text watchers set valideEmail and validePassWord. The button handlers read those flags and check
 * network availability, then either run a ProgressTraitment or pass a message code to showMessage.
 * A successful login puts the user in static fields of EmploiFragmentActivity and saves the email
 * to shared preferences, and onResume reads it back to prefill the field. An isShowing flag shared
 * by every dialog keeps a second alert from opening while one is up.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.InscriptionFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.object.User;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.dalvimex.tunisieemploi.utils.Validator;
import com.mopub.mobileads.MoPubView;

public class AccountFragment extends SherlockFragment{

	private EditText editEmailConnect;
	private EditText editPassWordConnect;
	private String email;
	private String password;
	/**
	 * Both flags start false, so validation fails until a watcher has run for that field.
	 */
	private boolean valideEmail=false;
	private boolean validePassWord=false;
	private MyTextWatcher emailWatcher;
	private MyTextWatcher passwordWatcher;
	/**
	 * Error text and title that callers set before calling showMessage, which reads them for the
	 * MSG, NETWORK_ERROR and FORGET_PASSWORD_ERROR cases.
	 */
	private String msgErreur="";
	private String msgErreurTitle="";
	/**
	 * True while one of this fragment's alerts is open; the dialog callbacks clear it on OK or
	 * cancel.
	 */
	private boolean isShowing = false;
	private SharedPreferences settings;
	/**
	 * Email saved after the last successful login, or "" when none has been stored.
	 */
	private String sPreferedUserMail;

	private MoPubView moPubView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v=inflater.inflate(R.layout.account_layout, container, false);

		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.connexion));

		initViews(v);
		return v;
	}

	/**
	 * Watchers are attached here, before onResume fills the email field, so that prefill already
	 * updates valideEmail.
	 */
	private void initViews(View v){
		editEmailConnect = (EditText)v.findViewById(R.id.editEmailConnect);
		editPassWordConnect = (EditText)v.findViewById(R.id.editPassWordConnect);
		emailWatcher = new MyTextWatcher(R.id.editEmailConnect);
		passwordWatcher = new MyTextWatcher(R.id.editPassWordConnect);
		editEmailConnect.addTextChangedListener(emailWatcher);
		editPassWordConnect.addTextChangedListener(passwordWatcher);
		loadMoPubAd(v);
	}

	private void initPreferences(){
		// Same preference file and key that connexion writes after a successful login.
		settings = getActivity().getSharedPreferences("PREFS_NAME_EMAIL", Context.MODE_PRIVATE);
		sPreferedUserMail = settings.getString("PREFS_NAME_EMAIL_KEY", "");
	}
	/**
	 * The View argument is not used; a network check comes first, then form validation, and only
	 * both passing leads to a login attempt.
	 */
	public void connexionAccount(View v){

		if(Functions.isNetWorkAvailable(getActivity())){
			if(validateForm()){
				connexion();
			}else{
				msgErreurTitle = getActivity().getString(R.string.connexion);
				showMessage(Constants.MSG.MSG);
			}
		}else{
			msgErreurTitle = getActivity().getString(R.string.connexion);
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}
	
	public void inscriptionAccount(View v){
		startActivityForResult(new Intent(getActivity(),InscriptionFragmentActivity.class), Constants.REQUEST_CODE.FROM_ACCOUNTFRAGMENT_CONNEXION_TO_INSCRIPTION);
	}
	
	/**
	 * Stores the typed email in the field, because sendPassWordForget later reads it from there
	 * rather than from the EditText.
	 */
	public void forgetPassWordAccount(View v){
		email = editEmailConnect.getText().toString();
		if(valideEmail){
			if(Functions.isNetWorkAvailable(getActivity())){
				showMessage(Constants.MSG.FORGET_PASSWORD);
			}else{
				msgErreurTitle = getActivity().getString(R.string.forgot_password_titre);
				showMessage(Constants.MSG.NETWORK_ERROR);
			}
		}else{
			// Unlike validateForm, this assigns msgErreur instead of appending, so only one email
			// error is shown.
			editEmailConnect.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
			if(editEmailConnect.getText().toString().trim().length()==0){
				msgErreur = getActivity().getString(R.string.error_email_obli);
			}else{
				msgErreur = getActivity().getString(R.string.error_email_invalide);
			}
			showMessage(Constants.MSG.FORGET_PASSWORD_ERROR);
		}
	}
	
	//Check Formulaire
	private boolean validateForm(){
		// Cleared first because errors for both fields are appended below; for an empty email and
		// a password "ab", the text becomes error_email_obli followed by the four-character
		// password message.
		msgErreur="";
		if(!valideEmail){
			editEmailConnect.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
			if(editEmailConnect.getText().toString().trim().length()==0){
				msgErreur = msgErreur + getActivity().getString(R.string.error_email_obli);
			}else{
				msgErreur = msgErreur + getActivity().getString(R.string.error_email_invalide);
			}
		}else{
			// Resets the normal background so an error highlight from an earlier attempt goes
			// away.
			editEmailConnect.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
		}

		if(!validePassWord){
			editPassWordConnect.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text_faux));
			if(editPassWordConnect.getText().toString().trim().length()==0){
				msgErreur = msgErreur + getActivity().getString(R.string.mot_de_passe_obligatoire);
			}else{
				msgErreur = msgErreur + getActivity().getString(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res);
			}
		}else{
			editPassWordConnect.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));
		}

		// Valid only when no error text was collected.
		if(Functions.isStringEmpty(msgErreur)){
			return true;
		}else{
			return false;
		}
	}
	
	//connexion
	private void connexion(){
		// Copied into fields so the anonymous ProgressTraitment below can read them in its
		// callbacks.
		email =editEmailConnect.getText().toString(); 
		password =editPassWordConnect.getText().toString();

		// Clearing the field fires the password watcher, which sets validePassWord to false, so
		// the next attempt needs the password typed again.
		editPassWordConnect.setText("");
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {

			private User mUser = null;
			@Override
			public void onLoadStarted() {
				// A null result from logOn marks a failed login; it is kept in mUser for
				// onLoadFinished to act on.
				mUser = UserManager.logOn(AccountFragment.this.getActivity(), email, password);
			}
			@Override
			public void onLoadFinished() {
				// On success the user and connected flag go into EmploiFragmentActivity's static
				// fields, the email is saved for the next prefill, and the activity refreshes its
				// actions and connection fragment.
				if (mUser != null){
            		EmploiFragmentActivity.user = mUser;
            		EmploiFragmentActivity.is_user_connected = true;
                	SharedPreferences settings = AccountFragment.this.getActivity().getSharedPreferences("PREFS_NAME_EMAIL", Context.MODE_PRIVATE);
                    // We need an editor object to make changes
                    SharedPreferences.Editor editor = settings.edit();
                    // Remember the email used to log in
                    editor.putString("PREFS_NAME_EMAIL_KEY", email);
                    // Commit the edits!
                    editor.commit();
                    ((EmploiFragmentActivity)getSherlockActivity()).setActionsView();
                    ((EmploiFragmentActivity)getSherlockActivity()).initConnexionFragment();
            	}else{
            		// Failure shows fixed authentication-error text, not msgErreur.
            		showMessage(Constants.MSG.ERROR);
            	}
			}
		};
		// Network is checked again here, since the password field has already been cleared at this
		// point.
		if(Functions.isNetWorkAvailable(getActivity())){
			prog.DoTraitement(null, null, false);
		}else{
			msgErreurTitle = getActivity().getString(R.string.connexion);
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}
	
	//envoi du mot de passe perdu
		private void sendPassWordForget(){
			ProgressTraitment prog = new ProgressTraitment(getActivity()) {
				// Starts at -1, so any outcome other than 0 or 1 from forgetPassWord falls to the
				// generic error branch.
				private int response = -1;
				@Override
				public void onLoadStarted() {
					response = UserManager.forgetPassWord(AccountFragment.this.getActivity(), email);
				}
				@Override
				public void onLoadFinished() {
					// 1 means the reset was sent, 0 means the email is unknown, and anything else
					// shows erreur_reessayer through FORGET_PASSWORD_ERROR.
					if(response==1){
						showMessage(Constants.MSG.FORGET_PASSWORD_SUCCESS);
					}else if(response==0){
						showMessage(Constants.MSG.FORGET_PASSWORD_ERROR_EMAIL);
					}else{
						msgErreur = AccountFragment.this.getActivity().getString(R.string.erreur_reessayer);
						showMessage(Constants.MSG.FORGET_PASSWORD_ERROR);
					}
				}
			};
			if(Functions.isNetWorkAvailable(getActivity())){
				prog.DoTraitement("", "", false);
			}else{
				msgErreurTitle = getActivity().getString(R.string.forgot_password_titre);
				showMessage(Constants.MSG.NETWORK_ERROR);
			}

		}

	/**
	 * Each case builds a new dialog but calls show only when no other alert is open, so a request
	 * made during an open alert is dropped rather than queued.
	 */
	private void showMessage(int msg){
		switch (msg) {
		case Constants.MSG.ERROR:
			AlertMessage alertMessage = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
				@Override public void onClose() {}
			};
			Dialog alertDialog = alertMessage.show(getActivity().getString(R.string.authentification_erreur),
					getActivity().getString(R.string.connexion),getActivity().getString(R.string.btn_ok));
			if(!isShowing){
				alertDialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.NETWORK_ERROR:
			AlertMessage alertMessages = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
				}
				@Override
				public void onClose() {
					isShowing = false;
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			// The title comes from msgErreurTitle, so each caller sets it to the context of the
			// failed action.
			Dialog dialog = alertMessages.show(getActivity().getResources().getString(R.string.prob_de_connexion), msgErreurTitle, getActivity().getResources().getString(R.string.btn_ok));
			if(!isShowing){
				dialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.MSG:
			AlertMessage alertMsg = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
				@Override public void onClose() {}
			};
			// Shows the validation errors gathered by validateForm under the title set by
			// connexionAccount.
			Dialog alertD = alertMsg.show(msgErreur,msgErreurTitle, getActivity().getString(R.string.btn_ok));
			if(!isShowing){
				alertD.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.FORGET_PASSWORD:
			AlertMessage alertMsgCompt = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					// isShowing is cleared before sendPassWordForget so that the network-error
					// dialog it may raise right away can still appear.
					isShowing = false;
					sendPassWordForget();
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
				@Override public void onClose() {}
			};
			Dialog alertDC = alertMsgCompt.showCancelable(getActivity().getString(R.string.forget_msg),
					getActivity().getString(R.string.forgot_password_titre),getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler));
			if(!isShowing){
				alertDC.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.FORGET_PASSWORD_ERROR:
			AlertMessage alertMsgF = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
				@Override public void onClose() {}
			};
			// The body comes from msgErreur, which forgetPassWordAccount or sendPassWordForget
			// fills before using this code.
			Dialog alertDF = alertMsgF.show(msgErreur,getActivity().getString(R.string.forgot_password_titre), getActivity().getString(R.string.btn_ok));
			if(!isShowing){
				alertDF.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.FORGET_PASSWORD_SUCCESS:
			AlertMessage alertMsgT = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
				@Override public void onClose() {}
			};
			// The confirmation text is formatted with the email saved by forgetPassWordAccount.
			Dialog alertDT = alertMsgT.show(getActivity().getString(R.string.forgot_email_sent,email),
					getActivity().getString(R.string.forgot_password_titre), getActivity().getString(R.string.btn_ok));
			if(!isShowing){
				alertDT.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.FORGET_PASSWORD_ERROR_EMAIL:
			AlertMessage alertMsgR = new AlertMessage(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
				}
				@Override
				public void onCancel() {
					isShowing = false;
				}
				@Override public void onClose() {}
			};
			Dialog alertDR = alertMsgR.show(getActivity().getString(R.string.forgot_email_not_exist),
					getActivity().getString(R.string.forgot_password_titre), getActivity().getString(R.string.btn_ok));
			if(!isShowing){
				alertDR.show();
				isShowing = true;
			}
			break;

		default:
			break;
		}
	}
	//text Watcher for input
	private class MyTextWatcher implements TextWatcher{
		/**
		 * The layout id of the field being watched, compared in afterTextChanged to pick which
		 * flag to update.
		 */
		int viewId;

		public MyTextWatcher(int viewId)
		{
			this.viewId = viewId;
		}
		@Override
		public void afterTextChanged(Editable s) {

			switch (viewId){
			case R.id.editEmailConnect:
				// The trimmed text is validated, so surrounding spaces do not make an otherwise
				// valid address fail.
				if(Validator.isEmailValidate(editEmailConnect.getText().toString().trim())){
					valideEmail=true;
				}else{
					valideEmail=false;
				}
				break;
			case R.id.editPassWordConnect:
				// The trimmed length must be at least 4: "abc" gives false, while " abcd " trims
				// to "abcd" and gives true.
				if(editPassWordConnect.getText().toString().trim().length()<4){
					validePassWord=false;
				}else{
					validePassWord=true;
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	
	private void loadMoPubAd(View v) {
		// The ad view comes from the fragment layout and is kept in a field so onDestroy can
		// release it.
		moPubView = (MoPubView) v.findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}
	
	@Override
	public void onDestroy() {
		// Releases the ad view before the fragment itself is torn down.
		moPubView.destroy();
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Preferences are read again on each resume, so an email saved during the last login shows
		// up when the fragment returns.
		initPreferences();
		// Setting the text fires the email watcher, so valideEmail matches the prefilled address;
		// with no saved email the field is emptied and the flag becomes false.
		editEmailConnect.setText(""+sPreferedUserMail);
		((EmploiFragmentActivity)getActivity()).updateMenu();
		((EmploiFragmentActivity)getActivity()).setTitle(getActivity().getString(R.string.connexion));

		//tracking page view
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.connexion));
	};
}
