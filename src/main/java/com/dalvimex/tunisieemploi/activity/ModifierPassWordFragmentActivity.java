/*
 * Drives a screen where the logged-in user changes their password, using three text fields, each
 * with a watcher. The watchers keep three validity flags current as the user types. valider checks
 * the network, then calls validateForm, which reads those flags and builds msgErreur. Depending on
 * the result, valider opens either a confirmation dialog or a dialog listing the errors. The
 * confirmation's OK runs modifyPass, which sends the request through a ProgressTraitment and maps
 * the returned code to a toast or an error dialog. The isShowing flag is shared by every dialog so
 * that only one is displayed through this class at a time.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.MyToast;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.mopub.mobileads.MoPubView;

public class ModifierPassWordFragmentActivity extends SherlockFragmentActivity {
	
	/**
	 * The fields are looked up in initViews, and every other method reads them, so initViews must
	 * run before any watcher or button callback.
	 */
	private EditText editOldPassWordModifyPass,editPassWordModifyPass,editConfirmPassWordModifyPass;
	/**
	 * Each watcher keeps its field's id so that afterTextChanged knows which flag to update.
	 */
	private MyTextWatcher oldPassWordWatcher,newPassWordWatcher,confirmPassWordWatcher;
	private MyToast myToast;
	
	//@see validate Text Change 
	private boolean valideOldPassWord = false;
	/**
	 * Filled from the trimmed fields just before the request, then read by the anonymous
	 * ProgressTraitment.
	 */
	private String oldPassWord = "";
	
	/**
	 * True once the trimmed new password has at least four characters.
	 */
	private boolean valideNewPassWord = false;
	private String newPassWord = "";
	
	/**
	 * True only when the trimmed confirmation equals the trimmed new password. Both the
	 * new-password watcher and the confirmation watcher update it.
	 */
	private boolean valideConfirmPassWord = false;
	
	/**
	 * validateForm builds this by appending one message per failing field, and the MSG dialog
	 * displays it.
	 */
	private String msgErreur = "";
	/**
	 * Set when a dialog is shown here, and cleared by that dialog's OK or cancel callback and by
	 * onResume.
	 */
	private boolean isShowing = false;

	/**
	 * Mopub widget ad
	 */
	private MoPubView moPubView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modifypassword);
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.change_pass));
		super.onCreate(savedInstanceState);
		myToast = new MyToast(ModifierPassWordFragmentActivity.this, Toast.LENGTH_LONG);
		initActionBar();
		loadMoPubAd();

		// Views are wired after setContentView so that findViewById resolves them.
		initViews();

	}
	
	/**
	 * The flags stay false until a field's text changes, so an untouched form fails validateForm.
	 */
	private void initViews(){
		
		editOldPassWordModifyPass = (EditText)findViewById(R.id.editOldPassWordModifyPass);
		editPassWordModifyPass = (EditText)findViewById(R.id.editPassWordModifyPass);
		editConfirmPassWordModifyPass = (EditText)findViewById(R.id.editConfirmPassWordModifyPass);
		
		oldPassWordWatcher = new MyTextWatcher(R.id.editOldPassWordModifyPass);
		newPassWordWatcher = new MyTextWatcher(R.id.editPassWordModifyPass);
		confirmPassWordWatcher = new MyTextWatcher(R.id.editConfirmPassWordModifyPass);
		
		editOldPassWordModifyPass.addTextChangedListener(oldPassWordWatcher);
		editPassWordModifyPass.addTextChangedListener(newPassWordWatcher);
		editConfirmPassWordModifyPass.addTextChangedListener(confirmPassWordWatcher);
	}

	/**
	 * Valider le changement du mot de passe
	 * 
	 * @param v
	 */
	public void valider(View v){
		// The network is checked first. A valid form leads to the yes/no confirmation; otherwise
		// msgErreur is shown.
		if(Functions.isNetWorkAvailable(this)){
			if(validateForm()){
				showMessage(Constants.MSG.VALIDATE_UPDATE);
			}
			else {
				showMessage(Constants.MSG.MSG);
			}
		}
		else showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/**
	 * annuler le changement du mot de passe
	 * @param v
	 */
	public void annuler(View v){
		
		// Hides the soft keyboard for each field's window token before the screen closes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editOldPassWordModifyPass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editPassWordModifyPass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editConfirmPassWordModifyPass.getWindowToken(), 0);
        
		finish();
	}

	
	private void modifyPass(){
		// Uses the same trimming as the watchers, so spaces around a password are not sent.
		oldPassWord = editOldPassWordModifyPass.getText().toString().trim();
		newPassWord = editPassWordModifyPass.getText().toString().trim();

		// onLoadStarted makes the server call and onLoadFinished handles its result. response
		// starts at -1, so a value that is never set falls through to the generic error.
		ProgressTraitment prog = new ProgressTraitment(ModifierPassWordFragmentActivity.this) {
			private int response = -1;

			@Override
			public void onLoadStarted() {
				// Sends the logged-in user's email from EmploiFragmentActivity.user together with
				// both passwords.
				response  = UserManager.modifyPassWord(ModifierPassWordFragmentActivity.this, EmploiFragmentActivity.user.getEmail(), oldPassWord, newPassWord);
			}
			
			@Override
			public void onLoadFinished() {
				// A 1 shows the success toast, returns RESULT_CODE.DISCONNECT to the caller and
				// finishes. A 0 means the old password was rejected. Any other value, such as -1,
				// shows the generic error.
				if (response == 1) {
					myToast.show(getString(R.string.succes_change_password));
					setResult(Constants.RESULT_CODE.DISCONNECT);
					ModifierPassWordFragmentActivity.this.finish();
				}
				else if(response == 0){
					showMessage(Constants.MSG.OLD_PASS_ERROR);
				}
				else{
					showMessage(Constants.MSG.ERROR);
				}
			}
		};
		// The network is checked again at send time, since valider checked it only before the
		// confirmation dialog opened.
		if(Functions.isNetWorkAvailable(ModifierPassWordFragmentActivity.this))
			prog.DoTraitement("", "", false);
		else showMessage(Constants.MSG.NETWORK_ERROR);
		
	} 

	/**
	 * Resets msgErreur and gives each field either the text_faux or the text background. The
	 * confirmation is only checked when the new password is valid. Example: old "ab" and new empty
	 * gives the minimum-length message plus the new-password-required message, and the
	 * confirmation is left unchecked.
	 */
	private boolean validateForm(){
		msgErreur = "";

		if( !valideOldPassWord ){
			editOldPassWordModifyPass.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
			
			// An empty field gives the required message, while one to three characters gives the
			// minimum-length message.
			if(editOldPassWordModifyPass.getText().toString().trim().length() == 0)
				msgErreur += getString(R.string.old_mot_de_passe_obligatoire);
			else msgErreur += getString(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res);
		}else editOldPassWordModifyPass.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));

		if( !valideNewPassWord ){
			editPassWordModifyPass.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
			
			if(editPassWordModifyPass.getText().toString().trim().length() == 0)
				msgErreur += getString(R.string.new_mot_de_passe_obligatoire);
			else msgErreur +=  getString(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res);
		}
		else{
			editPassWordModifyPass.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));

			if (!valideConfirmPassWord) {
				editConfirmPassWordModifyPass.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_faux));
				
				if(editConfirmPassWordModifyPass.getText().toString().trim().length() == 0)
					msgErreur += getString(R.string.mot_de_passe_doit_tre_confirm_);
				else msgErreur +=  getString(R.string.le_mot_de_passe_et_la_confirmation_ne_sont_pas_identiques);
			}	
			else editConfirmPassWordModifyPass.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
		}
		
		// The form is valid only when no message was appended.
		return TextUtils.isEmpty(msgErreur);
	}
	
	 

	/*
	 * Method Show Msg
	 */
	private void showMessage(int msg) {
		AlertMessage dialog ;
		// Each case builds an AlertMessage whose OK and cancel callbacks clear isShowing. Unknown
		// codes show nothing.
		switch (msg) {
		case Constants.MSG.ERROR:
			dialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					isShowing = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}


				@Override
				public void onClose() {}
			};
			// AlertMessage.show returns a Dialog built from the message, title and button label.
			// d.show() runs only when isShowing is false.
			Dialog  d = dialog.show(getString(R.string.modification_pass_erreur), getString(R.string.change_pass),getString(R.string.btn_ok));
			if(!isShowing ){
				d.show();
				isShowing = true;
			} 
			break;
		// OK on the network error closes the screen, while cancel leaves it open.
		case Constants.MSG.NETWORK_ERROR:
			dialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					isShowing = false;
					ModifierPassWordFragmentActivity.this.finish();
				} 

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {}
			};
			Dialog  d1 = dialog.show(getString(R.string.prob_de_connexion), getString(R.string.change_pass),getString(R.string.btn_ok));
			if(!isShowing ){
				d1.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.MSG:
			dialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					isShowing = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}


				@Override
				public void onClose() {}
			};
			// Displays msgErreur, so validateForm must have run just before this call.
			Dialog  d2 = dialog.show(msgErreur, getString(R.string.change_pass),getString(R.string.btn_ok));
			if(!isShowing ){
				d2.show();
				isShowing = true;
			}
			break;
		// Only OK on this yes/no dialog proceeds to modifyPass.
		case Constants.MSG.VALIDATE_UPDATE:
			dialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					isShowing = false;
					modifyPass();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}


				@Override
				public void onClose() {}
			};

			Dialog d3 = dialog.showCancelable(getString(R.string.confirm_update), getString(R.string.change_pass),getString(R.string.btn_oui),getString(R.string.btn_non)); 
			if(!isShowing ){
				d3.show();
				isShowing = true;
			}
			break;
		// Uses the same message string as the ERROR case.
		case Constants.MSG.OLD_PASS_ERROR:
			dialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					isShowing = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}


				@Override
				public void onClose() {}
			};
			Dialog  d4 = dialog.show(getString(R.string.modification_pass_erreur), getString(R.string.change_pass),getString(R.string.btn_ok));
			if(!isShowing ){
				d4.show();
				isShowing = true;
			} 
			break;

		default:
			break;
		} 
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item finishes the screen, and the item is still passed to super.
		switch (item.getItemId()) {

		case android.R.id.home: 
			finish();
			break;
		} 

		return super.onOptionsItemSelected(item);
	}


	/**
	 * find the MoPubView and load ad
	 */
	private void loadMoPubAd() {
		// Reads the adview from the layout. onDestroy destroys it.
		moPubView = (MoPubView) findViewById(R.id.adview);		
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy.
		moPubView.destroy();
		Functions.freeMemory();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Reset on every resume so that a flag left set cannot stop later dialogs from being
		// shown.
		isShowing = false;
		Functions.freeMemory();
		super.onResume();
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.change_pass));
	}
	
	/**
	 * Initialiser ActionBar
	 */
	private void initActionBar() {
		getSupportActionBar()
		.setTitle(getString(R.string.change_pass));
		// The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
	}
	
	
	
	/**
	 * Only afterTextChanged does work. It switches on the stored id and rereads the fields
	 * directly rather than using s.
	 */
	private class MyTextWatcher implements TextWatcher {

		int res;

		public MyTextWatcher(int res) {
			this.res = res;
		}

		@Override
		public void afterTextChanged(Editable s) {

			switch (res) {


			case R.id.editOldPassWordModifyPass: // old password

				// The old password needs at least 4 characters once trimmed, as it is sent.
				if( editOldPassWordModifyPass.getText().toString().trim().length() < 4 )
					valideOldPassWord = false;			

				else {
					valideOldPassWord = true;				

				} 
				break;
			case R.id.editPassWordModifyPass: // password
				
				// Under four trimmed characters the new password is invalid, and the confirmation
				// flag is left as it was.
				if( editPassWordModifyPass.getText().toString().trim().length() < 4 ){
					valideNewPassWord = false;						
				} 
				
				else {
					// The confirmation is rechecked when it has text, so editing the new password
					// after confirming it updates the match flag. An empty confirmation is no match.
					if( editConfirmPassWordModifyPass.getText().toString().trim().length() != 0){
						// Example: new "abcd" with confirm "abcd" gives true. Changing new to
						// "abcde" afterwards rechecks the pair and gives false.
						if( ! editConfirmPassWordModifyPass.getText().toString().trim().equals(editPassWordModifyPass.getText().toString().trim()) ){
							valideConfirmPassWord = false;   
						}
						else valideConfirmPassWord = true; 
					}
					else valideConfirmPassWord = false;
						
					valideNewPassWord = true;				

				} 
				break;
				
			case R.id.editConfirmPassWordModifyPass: // comfirm password

				// Compares with the trimmed new password, so an empty confirmation matches an
				// empty new password. validateForm ignores that case because the new password is
				// then invalid.
				if( ! editConfirmPassWordModifyPass.getText().toString().trim().equals(editPassWordModifyPass.getText().toString().trim()) ){
					valideConfirmPassWord = false;					
				} 

				else {
					valideConfirmPassWord = true;				

				} 
				break;
		
			default:
				break;
			}
		}

		/**
		 * Left empty because TextWatcher requires these methods.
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
