/*
 * Runs a sign-up form with an email, a password, a password confirmation and a
 * candidate/enterprise choice. MyTextWatcher updates one validity flag per field on every edit and
 * combines them into valide. valider checks the network and calls validateForm, which either
 * passes or marks bad fields and builds msgErreur. inscription then calls UserManager.signUp
 * inside a ProgressTraitment and handles the result code. showMessage shows one of four dialogs,
 * and the shared isShowing flag keeps a second dialog from opening while one is up.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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
import com.dalvimex.tunisieemploi.utils.Validator;
import com.mopub.mobileads.MoPubView;

public class InscriptionFragmentActivity extends SherlockFragmentActivity {

	private EditText editEmailInscrit;
	private EditText editPassWordInscrit;
	private EditText editConfirmPassWordInscrit;

	private RadioGroup rgECInscrit;

	// 303 : candidat, 302 : entreprise
	private int typeUser = Constants.CANDIDATE;

	private String password = "";
	private String email = "";

	/**
	 * valide is true only when all three field flags are true. MyTextWatcher recomputes it after
	 * every edit, and validateForm reads it.
	 */
	private boolean valide = false;
	private boolean valideEmail = false;
	private boolean validePassWord = false;
	private boolean valideConfirmPassWord = false;

	/**
	 * Cleared at the start of each validateForm and filled with the concatenated error texts for
	 * the MSG dialog.
	 */
	private String msgErreur = "";

	private MyToast myToast;

	private MoPubView moPubView;

	/**
	 * Set when any dialog is shown and cleared by its callbacks and by onResume.
	 */
	private boolean isShowing = false;

	private MyTextWatcher emailWatcher;
	private MyTextWatcher passwordWatcher;
	private MyTextWatcher confirmPasswordWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because initActionBar, loadMoPubAd and initViews look up views
		// from it.
		setContentView(R.layout.inscription);
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.inscription));
		super.onCreate(savedInstanceState);

		myToast = new MyToast(this, Toast.LENGTH_LONG);
		initActionBar();
		// load MoPub Ad
		loadMoPubAd();

		initViews();
	}

	/*******************************
	 * Initialisation des views *
	 *******************************/
	private void initViews() {
		editEmailInscrit = (EditText) findViewById(R.id.editEmailInscrit);
		editPassWordInscrit = (EditText) findViewById(R.id.editPassWordInscrit);
		editConfirmPassWordInscrit = (EditText) findViewById(R.id.editConfirmPassWordInscrit);
		rgECInscrit = (RadioGroup) findViewById(R.id.rgECInscrit);

		// changement du type d'utilisateur.
		rgECInscrit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// The radio choice maps to Constants.CANDIDATE or Constants.ENTERPRISE. inscription
			// later sends these to signUp as 1 or 2.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbCandidateInscrit:
					typeUser = Constants.CANDIDATE;
					break;

				case R.id.rbEnterpriseInscrit:
					typeUser = Constants.ENTERPRISE;
					break;
				}
			}

		});

		// Each watcher is keyed by its field's id, so one class can handle all three fields.
		emailWatcher = new MyTextWatcher(R.id.editEmailInscrit);
		passwordWatcher = new MyTextWatcher(R.id.editPassWordInscrit);
		confirmPasswordWatcher = new MyTextWatcher(R.id.editConfirmPassWordInscrit);

		editEmailInscrit.addTextChangedListener(emailWatcher);
		editPassWordInscrit.addTextChangedListener(passwordWatcher);
		editConfirmPassWordInscrit.addTextChangedListener(confirmPasswordWatcher);

	}

	/*************************************************************
	 * (non-Javadoc)
	 * 
	 * click to 'Valider' button
	 */
	public void valider(View v) {
		// With no network, the form is not checked at all. An invalid form shows the error list
		// instead of signing up.
		if (Functions.isNetWorkAvailable(this)) {
			// Valider le form
			if (validateForm())
				inscription();
			else
				// formulaire invalide
				showMessage(Constants.MSG.MSG);

		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/*************************************************************
	 * (non-Javadoc)
	 * 
	 * click to 'Annuler' button
	 */
	public void annuler(View v) {
		finish();
	}

	/**************************************************************
	 * Vérifier si les zones de saisies sont valides
	 */
	private boolean validateForm() {
		// Resetting the message keeps errors from piling up across repeated taps.
		msgErreur = "";
		// verifier si le formulaire est valide
		if (valide)
			return true;
		else {

			// verification du email
			if (!valideEmail) {
				// Each failing field gets the error background, and a valid one is reset to
				// normal, so the highlight follows the latest check.
				editEmailInscrit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_light_error));
				if (editEmailInscrit.getText().toString().trim().length() == 0) {
					msgErreur += getString(R.string.error_email_obli);
				} else {
					msgErreur += getString(R.string.error_email_invalide);
				}
			} else
				editEmailInscrit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_light));

			// verification du mot de passe
			if (!validePassWord) {
				editPassWordInscrit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.edit_text_holo_light_error));
				// For example, "abc" gives the four-character message, while spaces only count as
				// empty because of trim().
				if (editPassWordInscrit.getText().toString().trim().length() == 0)
					msgErreur += getString(R.string.mot_de_passe_obligatoire);
				else
					msgErreur += getString(R.string.mot_de_passe_doit_contenir_au_moins_quatre_caract_res);
			} else {
				// The confirmation is checked only once the password is valid, so at most one
				// password-related message is added.
				editPassWordInscrit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.edit_text_holo_light));

				// verification de la confirmation du mot de passe
				if (!valideConfirmPassWord) {
					editConfirmPassWordInscrit.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.edit_text_holo_light_error));
					if (editConfirmPassWordInscrit.getText().toString().trim().length() == 0)
						msgErreur += getString(R.string.mot_de_passe_doit_tre_confirm_);
					else
						msgErreur += getString(R.string.le_mot_de_passe_et_la_confirmation_ne_sont_pas_identiques);
				} else
					editConfirmPassWordInscrit.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.edit_text_holo_light));
			}

			// Reached only when some flag is false, so at least one field was marked.
			return false;
		}
	}

	/***************************************************************
	 * Inscription de l'utilisateur
	 */
	private void inscription() {
		// Trimmed values are kept in fields so the ProgressTraitment callbacks can read them.
		email = editEmailInscrit.getText().toString().trim();
		password = editPassWordInscrit.getText().toString().trim();

		// signUp runs in onLoadStarted and the result is handled in onLoadFinished. The network is
		// checked again just before the work starts.
		ProgressTraitment prog = new ProgressTraitment(InscriptionFragmentActivity.this) {
			// Holds signUp's result code: 1 means success, 0 means the email already exists, and
			// any other value is a generic error.
			private int response = -1;

			@Override
			public void onLoadStarted() {
				response = UserManager.signUp(InscriptionFragmentActivity.this, password, email,
						typeUser == Constants.CANDIDATE ? 1 : 2);
			}

			@Override
			public void onLoadFinished() {
				// On success, the shared connected flag is set and the email is stored in private
				// preferences before the screen closes.
				if (response == 1) {
					myToast.show(getString(R.string.inscription_succes));
					EmploiFragmentActivity.is_user_connected = true;

					// Préférences
					SharedPreferences settings = getSharedPreferences("PREFS_NAME_EMAIL", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PREFS_NAME_EMAIL_KEY", email);
					editor.commit();

					finish();
				} else if (response == 0) {
					// The email field is marked because the server refused this address.
					editEmailInscrit.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.edit_text_holo_light_error));
					showMessage(Constants.MSG.ERROR_EMAIL_EXIST);
					EmploiFragmentActivity.is_user_connected = false;
				} else {
					// Any other code clears the connected flag and shows the generic error dialog.
					EmploiFragmentActivity.is_user_connected = false;
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		// vérifier la connexion
		if (Functions.isNetWorkAvailable(this))
			prog.DoTraitement("", "", false);
		else
			showMessage(Constants.MSG.NETWORK_ERROR);

	}

	/****************************************************************************
	 * affichage des messages selon erreurs
	 */
	private void showMessage(int typeMsg) {
		switch (typeMsg) {
		case Constants.MSG.NETWORK_ERROR:
			AlertMessage dialog2 = new AlertMessage(InscriptionFragmentActivity.this) {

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
			Dialog alertDialog2 = dialog2.show(getResources().getString(R.string.prob_de_connexion), getResources()
					.getString(R.string.inscription), getResources().getString(R.string.btn_ok));
			// The built dialog is displayed only when no other dialog is flagged as showing, and
			// its callbacks clear the flag again.
			if (!isShowing) {
				alertDialog2.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.MSG:
			AlertMessage dialog = new AlertMessage(InscriptionFragmentActivity.this) {

				@Override
				public void onOk() {
					isShowing = false;

				}

				@Override
				public void onClose() {
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			// Shows the errors that validateForm collected, in field order.
			Dialog alertDialog = dialog.show(msgErreur, getString(R.string.inscription), getString(R.string.btn_ok));
			if (!isShowing) {
				alertDialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.ERROR:
			AlertMessage dialog3 = new AlertMessage(InscriptionFragmentActivity.this) {

				@Override
				public void onOk() {
					isShowing = false;

					// Confirming the generic sign-up error also closes the screen.
					finish();
				}

				@Override
				public void onClose() {
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			Dialog alertDialog3 = dialog3.show(getString(R.string.inscription_erreur), getString(R.string.inscription),
					getString(R.string.btn_ok));
			if (!isShowing) {
				alertDialog3.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.ERROR_EMAIL_EXIST:
			AlertMessage dialog4 = new AlertMessage(InscriptionFragmentActivity.this) {

				@Override
				public void onOk() {
					isShowing = false;

				}

				@Override
				public void onClose() {
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			Dialog alertDialog4 = dialog4.show(getString(R.string.exist_mail), getString(R.string.inscription),
					getString(R.string.btn_ok));
			if (!isShowing) {
				alertDialog4.show();
				isShowing = true;
			}
			break;
		default:
			break;
		}

	}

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

	/**************************************************************************************
	 * CLASS MyTextWatcher
	 **************************************************************************************/
	private class MyTextWatcher implements TextWatcher {
		/**
		 * The id of the field this watcher listens to, used to choose the check in
		 * afterTextChanged.
		 */
		int res;

		public MyTextWatcher(int r) {
			res = r;
		}

		/**
		 * Runs after every edit and updates the flags for the edited field only.
		 */
		public void afterTextChanged(Editable s) {
			switch (res) {
			case R.id.editEmailInscrit:
				if (Validator.isEmailValidate(editEmailInscrit.getText().toString().trim())) {
					valideEmail = true;
				} else {
					valideEmail = false;
				}
				break;
			case R.id.editPassWordInscrit:
				// The password must be at least four characters after trimming: "abc" fails and
				// "abcd" passes.
				if (editPassWordInscrit.getText().toString().trim().length() < 4) {
					validePassWord = false;
				} else {
					// Editing the password re-checks a non-empty confirmation, so the match flag
					// follows both fields. An empty confirmation is no match.
					if (editConfirmPassWordInscrit.getText().toString().trim().length() != 0) {
						if (!editConfirmPassWordInscrit.getText().toString().trim()
								.equals(editPassWordInscrit.getText().toString().trim()))
							valideConfirmPassWord = false;
						else
							valideConfirmPassWord = true;
					} else
						valideConfirmPassWord = false;
					validePassWord = true;
				}

				break;
			case R.id.editConfirmPassWordInscrit:
				// Editing the confirmation only compares it with the password. An empty
				// confirmation can match an empty password, but validePassWord is then false, so
				// the form still fails.
				if (!editConfirmPassWordInscrit.getText().toString().trim()
						.equals(editPassWordInscrit.getText().toString().trim()))
					valideConfirmPassWord = false;
				else
					valideConfirmPassWord = true;
				break;
			default:
				break;
			}

			// valide is recomputed from all three flags on every edit, whichever field changed.
			if (valideEmail && validePassWord && valideConfirmPassWord)
				valide = true;
			else
				valide = false;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/********************************************************************************
	 * permet de charger la pub.
	 *******************************************************************************/
	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// destroy MoPub Ad
		moPubView.destroy();
		// free memory
		Functions.freeMemory();

		super.onDestroy();
	}

	/********************************************************************
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Cleared on return to the screen so a flag left set earlier cannot block later dialogs.
		isShowing = false;

		// free memory
		Functions.freeMemory();

		super.onResume();
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.inscription));
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.inscription));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
