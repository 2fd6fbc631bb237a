/*
 * Runs the settings screen, where the user chooses between offer and request mode and picks a set
 * of metiers and regions. Its starting state comes from the shared user object and lists held
 * statically on EmploiFragmentActivity. Each list becomes DataReglage entries whose checked flag
 * marks the saved choices, and the one-spinner dialogs replace these lists when the user presses
 * OK. The valider button opens a confirmation; its OK runs saveSettings, which sends the ids
 * through UserManager in a ProgressTraitment and, on success, writes them back into the shared
 * user. Each dialog display goes through the isShowing flag.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.dialog.MyCustomDialog;
import com.dalvimex.tunisieemploi.object.DataReglage;
import com.dalvimex.tunisieemploi.object.Metier;
import com.dalvimex.tunisieemploi.object.Region;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.MyToast;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class ReglageFragmentActivity extends SherlockFragmentActivity {

	private MoPubView moPubView;
	private MyToast myToast;

	private RadioGroup rgODReglage;
	private RadioButton rbOffreReglage, rbDemandeReglage;
	private TextView tvMetierReglage, tvRegionReglage;

	/**
	 * Offre until setViews reads the user's stored mode, then kept in step with the radio group by
	 * the listener set in findViews.
	 */
	private int whoRB_selected = Constants.OFFRE;

	private ArrayList<DataReglage> listDataReglagesMetiers = null;
	private ArrayList<DataReglage> listDataReglagesRegions = null;

	/**
	 * Shared by every dialog here: set true when a dialog is shown and cleared by its onOk,
	 * onCancel or onClose callbacks. While it is true, a new dialog is still built but its show
	 * call is skipped.
	 */
	private boolean isShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before anything else, so that findViews and loadMoPubAd can look up
		// their views by id.
		setContentView(R.layout.reglage);
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.reglage));
		super.onCreate(savedInstanceState);
		initActionBar();
		loadMoPubAd();
		myToast=new MyToast(this, Toast.LENGTH_LONG);

		// find views !
		findViews();
		// set lists and settings
		setViews();

	}// onCreate

	/**
	 * find views !
	 */
	private void findViews() {
		rgODReglage = (RadioGroup) findViewById(R.id.rgODReglage);
		rbOffreReglage = (RadioButton) findViewById(R.id.rbOffreReglage);
		rbDemandeReglage = (RadioButton) findViewById(R.id.rbDemandeReglage);
		tvMetierReglage = (TextView) findViewById(R.id.tvMetierReglage);
		tvRegionReglage = (TextView) findViewById(R.id.tvRegionReglage);

		// A checked id that matches neither button leaves the current mode unchanged.
		rgODReglage.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbOffreReglage:
					whoRB_selected = Constants.OFFRE;
					break;

				case R.id.rbDemandeReglage:
					whoRB_selected = Constants.DEMANDE;
					break;

				default:
					break;
				}
			}
		});

	}

	private void setViews() {
		// set data lists and count selected text view
		initDataReglagesMetiers();
		initDataReglagesRegions();
		// set checked for radiobutton
		whoRB_selected = EmploiFragmentActivity.user.getOffre_demande() == 2 ? Constants.DEMANDE : Constants.OFFRE;
		// setChecked fires the group listener, which assigns the same value again, so the order of
		// these two calls does not change the result.
		rbOffreReglage.setChecked(whoRB_selected == Constants.OFFRE);
		rbDemandeReglage.setChecked(whoRB_selected == Constants.DEMANDE);
	}

	/**
	 * Builds one unchecked entry per known metier, then checks each entry whose guid appears in
	 * the user's saved list, skipping saved entries with guid -1. A null static list gives an
	 * empty list.
	 */
	private void initDataReglagesMetiers() {
		listDataReglagesMetiers = new ArrayList<DataReglage>();
		if (EmploiFragmentActivity.listMetiers != null) {
			for (Metier m : EmploiFragmentActivity.listMetiers) {
				listDataReglagesMetiers.add(new DataReglage(m.getGuid(), m.getName(), false));
			}
		}

		if (EmploiFragmentActivity.user.getListReglageMetiers() != null) {
			for (DataReglage metier : EmploiFragmentActivity.user.getListReglageMetiers()) {
				if (metier.getGuid() != -1) {
					// setCheckedData returns the list to keep, so the field is reassigned on every
					// pass.
					listDataReglagesMetiers = DataReglage.setCheckedData(listDataReglagesMetiers, metier.getGuid(), true);
				}
			}
		}

		// The label counts the user's saved list rather than the checked entries. For example, a
		// null or empty list clears the text, 1 entry shows the singular string, and 4 entries
		// show the plural string with 4.
		if (EmploiFragmentActivity.user.getListReglageMetiers() != null) {
			if (EmploiFragmentActivity.user.getListReglageMetiers().size() != 0) {
				if (EmploiFragmentActivity.user.getListReglageMetiers().size() == 1) {
					tvMetierReglage.setText(getString(R.string.nbr_metier_select_singulier, 1));
				} else {
					tvMetierReglage.setText(getString(R.string.nbr_metier_select_pluriel, EmploiFragmentActivity.user.getListReglageMetiers().size()));
				}
			} else {
				tvMetierReglage.setText("");
			}
		} else {
			tvMetierReglage.setText("");
		}

	}

	/**
	 * Same steps as initDataReglagesMetiers, applied to regions and the region label.
	 */
	private void initDataReglagesRegions() {
		listDataReglagesRegions = new ArrayList<DataReglage>();
		if (EmploiFragmentActivity.listRegions != null) {
			for (Region r : EmploiFragmentActivity.listRegions) {
				listDataReglagesRegions.add(new DataReglage(r.getGuid(), r.getName(), false));
			}
		}
		if (EmploiFragmentActivity.user.getListReglageRegions() != null) {
			for (DataReglage region : EmploiFragmentActivity.user.getListReglageRegions()) {
				if (region.getGuid() != -1) {
					listDataReglagesRegions = DataReglage.setCheckedData(listDataReglagesRegions, region.getGuid(), true);
				}
			}
		}
		if (EmploiFragmentActivity.user.getListReglageRegions() != null) {
			if (EmploiFragmentActivity.user.getListReglageRegions().size() != 0) {
				if (EmploiFragmentActivity.user.getListReglageRegions().size() == 1) {
					tvRegionReglage.setText(getString(R.string.nbr_region_select_singulier, 1));
				} else {
					tvRegionReglage.setText(getString(R.string.nbr_region_select_pluriel, EmploiFragmentActivity.user.getListReglageRegions().size()));
				}
			} else {
				tvRegionReglage.setText("");
			}
		} else {
			tvRegionReglage.setText("");
		}

	}

	/**
	 * * METIER RELATED * fired when user click on metiers
	 * 
	 * @param v
	 */
	public void metiersReglage(View v) {
		// use mycustomdialog with only one spinner
		MyCustomDialog dialogMetier = new MyCustomDialog(this) {
			@Override
			public void onOk() {
				isShowing = false;
				// The spinner's list replaces the field, so later dialogs and saveSettings see the
				// new checks. onCancel leaves the previous list in place.
				listDataReglagesMetiers = mSpinner.getListDataChecked();
				// save how many checked to show it to user
				int count = mSpinner.getCountViewsChecked();
				// For example, 0 checked clears the label, 1 uses the singular string, and 3 uses
				// the plural string with 3.
				if (count != 0) {
					if (count == 1) {
						tvMetierReglage.setText(getString(R.string.nbr_metier_select_singulier, 1));
					} else {
						tvMetierReglage.setText(getString(R.string.nbr_metier_select_pluriel, mSpinner.getCountViewsChecked()));
					}
				} else {
					tvMetierReglage.setText("");
				}
			};

			@Override
			public void onCancel() {
				isShowing = false;
			};
		};
		// The dialog is built on every click from the current list, but it is only shown when no
		// other dialog is marked as showing.
		Dialog dMetier = dialogMetier.getDialogOneSpinner(listDataReglagesMetiers, getString(R.string.select_metiers), getString(R.string.btn_valider), getString(R.string.btn_annuler),
				Gravity.CENTER, 15);
		if (!isShowing) {
			dMetier.show();
			isShowing = true;
		}
	}

	/**
	 * * REGION RELATED * fired when user click on regions
	 * 
	 * @param v
	 */
	public void regionsReglage(View v) {
		// use MyCustomDialog with one spinner
		MyCustomDialog dialogRegion = new MyCustomDialog(this) {
			@Override
			public void onOk() {
				isShowing = false;
				// Replaces the region list with the spinner's checked data, which saveSettings
				// later sends.
				listDataReglagesRegions = mSpinner.getListDataChecked();
				// save how many checked to show it to user
				int count = mSpinner.getCountViewsChecked();
				if (count != 0) {
					if (count == 1) {
						tvRegionReglage.setText(getString(R.string.nbr_region_select_singulier, 1));
					} else {
						tvRegionReglage.setText(getString(R.string.nbr_region_select_pluriel, mSpinner.getCountViewsChecked()));
					}
				} else {
					tvRegionReglage.setText("");
				}
			};

			@Override
			public void onCancel() {
				isShowing = false;
			};
		};
		// Same gating as the metier dialog: a click while another dialog is marked showing builds
		// this one but does not display it.
		Dialog dRegion = dialogRegion.getDialogOneSpinner(listDataReglagesRegions, getString(R.string.select_regions), getString(R.string.btn_valider), getString(R.string.btn_annuler),
				Gravity.CENTER, 15);
		if (!isShowing) {
			dRegion.show();
			isShowing = true;
		}
	}

	/**
	 * on click valider
	 * 
	 * @param v
	 */
	public void validerReglage(View v) {
		// show confirmation dialog before enter saving settings
		showMessage(Constants.MSG.CONFIRM_SAVE_SETTINGS);
	}

	/**
	 * save setting from the user
	 */
	private void saveSettings() {
		// ProgressTraitment send to server
		ProgressTraitment prog = new ProgressTraitment(this) {
			// Written in onLoadStarted and read in onLoadFinished, so it carries the server result
			// between the two callbacks.
			private boolean result = false;

			@Override
			public void onLoadStarted() {
				// The mode is sent as 1 for Offre or 2 for Demande. getStrIDs receives true for
				// the metier list and false for the region list.
				result = UserManager.saveSettings(ReglageFragmentActivity.this, EmploiFragmentActivity.user.getId(), (whoRB_selected == Constants.OFFRE) ? 1 : 2,
						// get string of metier ids
						DataReglage.getStrIDs(true, listDataReglagesMetiers),
						// get string of region ids
						DataReglage.getStrIDs(false, listDataReglagesRegions));
			}

			@Override
			public void onLoadFinished() {
				// The shared user is only updated after a successful save, so a failure leaves the
				// previously stored settings as they were. getOnlyChecked keeps only the checked
				// entries, which initDataReglages* counts the next time the screen opens.
				if (result) {
					EmploiFragmentActivity.user.setListReglageMetiers(DataReglage.getOnlyChecked(listDataReglagesMetiers));
					EmploiFragmentActivity.user.setListReglageRegions(DataReglage.getOnlyChecked(listDataReglagesRegions));
					EmploiFragmentActivity.user.setOffre_demande(whoRB_selected == Constants.OFFRE ? 1 : 2);

					myToast.show(getString(R.string.success_settings));
					finish();
				} else {
					// show error
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		// check first network state !!
		if (Functions.isNetWorkAvailable(this)) {
			// Work starts only when the network is reported available; otherwise the network error
			// dialog is shown and its OK closes the activity.
			prog.DoTraitement(null, null, false);
		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/**
	 * on click annuler
	 * 
	 * @param v
	 */
	public void annulerReglage(View v) {
		finish();
	}

	/**
	 * show message
	 * 
	 * @param msg
	 */
	private void showMessage(final int msg) {
		// custom AlertMessage
		switch (msg) {

		// OK on the confirmation clears the flag before saving, so the error dialog from a failed
		// save can still appear. Cancel closes the screen and discards the unsaved choices.
		case Constants.MSG.CONFIRM_SAVE_SETTINGS:
			// confirmationDialog for saving settings
			AlertMessage dialog2 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
					// send request to server
					saveSettings();
				}

				@Override
				public void onCancel() {
					isShowing = false;
					finish();
				}

				@Override
				public void onClose() {

				}
			};
			// show ok and cancel
			Dialog d2 = dialog2.showCancelable(getString(R.string.msg_save_settings), getString(R.string.reglage), getString(R.string.btn_ok), getString(R.string.btn_annuler));
			if (!isShowing) {
				d2.show();
				isShowing = true;
			}
			break;

		// Pressing OK here finishes the activity, so the selections made on this screen are not
		// kept.
		case Constants.MSG.ERROR:
			// exception error, dialog only ok
			AlertMessage dialog1 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
					// close the activity
					finish();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {

				}
			};
			// show ok button
			Dialog d1 = dialog1.show(getString(R.string.erreur_reessayer), getString(R.string.reglage), getString(R.string.btn_ok));
			// The flag was cleared by the confirmation's onOk before saving started, so this error
			// dialog is normally shown.
			if (!isShowing) {
				d1.show();
				isShowing = true;
			}
			break;

		case Constants.MSG.NETWORK_ERROR:
			// network state error, dialog only ok
			AlertMessage dialog = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
					// close the activity
					finish();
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
			// show ok button
			Dialog d = dialog.show(getResources().getString(R.string.prob_de_connexion), getResources().getString(R.string.reglage), getResources().getString(R.string.btn_ok));
			if (!isShowing) {
				d.show();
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
		// The up arrow closes the screen without saving; the call still falls through to the
		// superclass handler.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadMoPubAd() {
		// Requires the adview in the reglage layout; the ad is released in onDestroy.
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		moPubView.destroy();
		Functions.freeMemory();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Functions.freeMemory();
		super.onResume();
		// The screen view is reported again on each resume, in addition to the report sent in
		// onCreate.
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.reglage));
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.reglage));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
