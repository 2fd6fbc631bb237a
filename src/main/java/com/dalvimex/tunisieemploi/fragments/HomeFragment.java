/*
 * Shows the home list of announcements in two segments, offers and requests, with a trade filter
 * and a region filter picked from wheel dialogs, pull-down refresh, and a footer button that loads
 * the next page. Each load runs through a ProgressTraitment. Its onLoadStarted calls
 * AnnonceManager.getLastAnnonces, and its onLoadFinished installs or appends the result, so every
 * adapter set here is built over the static EmploiFragmentActivity.listAnnonces. The fields
 * whoSeg_selected, last_metier_guid, last_region_guid and current_page carry the query state from
 * one load to the next, and isShowing stops a second dialog from opening while one from this
 * fragment is up. While the host activity reports its actions as shown, taps on the segments, the
 * footer button, list items and the filter pickers only call showContents.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.ResultsSearchFragmentActivity;
import com.dalvimex.tunisieemploi.adapter.AnnonceAdapter;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.dialog.MyCustomDialog;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class HomeFragment extends SherlockFragment {

	private RadioButton rbOffreHome, rbDemandeHome;
	private RadioGroup rgODHome;
	private RadioGroup.OnCheckedChangeListener _listener;
	private PullToRefreshListView plvAccueil;
	private ListView lvAccueil;
	/**
	 * Rebuilt by every load that replaces the list; the item click handler reads items from
	 * whichever adapter is current.
	 */
	private AnnonceAdapter adapter;
	// 300: offers segment, 301: requests segment
	private int whoSeg_selected = Constants.OFFRE;
	/**
	 * Footer button built in code in initViews and wrapped in linMore; initBtnMore shows or hides
	 * it through linMore.
	 */
	private Button btnMore;
	/**
	 * A guid of -1 means no filter and is passed as such to AnnonceManager. The pos fields keep
	 * the wheel index last picked and are handed back to the picker as its starting item.
	 */
	private int last_metier_guid = -1, last_region_guid = -1,
			current_metier_pos = -1, current_region_pos = -1;
	/**
	 * Shared by every picker and message dialog here: set when one is shown and cleared by its ok,
	 * cancel or close callbacks, so a new dialog is only shown while it is false.
	 */
	private boolean isShowing = false;
	/**
	 * One-based index of the last page loaded; every full reload resets it to 1, and initBtnMore
	 * compares it with AnnonceManager.NBR_PAGE.
	 */
	private int current_page = 1;
	private LinearLayout linMore;
	/**
	 * Assigned in loadMoPubAd during onCreateView and released in onDestroy.
	 */
	private MoPubView moPubView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before setViews, because setViews wires listeners onto the views that
		// initViews looks up and builds.
		View v = inflater.inflate(R.layout.home_layout, container, false);
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.accueil));
		initViews(v);
		setViews();
		return v;
	}

	private void initViews(View v) {
		rgODHome = (RadioGroup) v.findViewById(R.id.rgODHome);
		rbOffreHome = (RadioButton) v.findViewById(R.id.rbOffreHome);
		rbDemandeHome = (RadioButton) v.findViewById(R.id.rbDemandeHome);
		plvAccueil = (PullToRefreshListView) v.findViewById(R.id.plvAccueil);

		// The footer is created in code; linMore centres the button horizontally, and its padding
		// spaces the button away from the last row.
		btnMore = new Button(getActivity());
		linMore = new LinearLayout(getActivity());
		linMore.setGravity(Gravity.CENTER_HORIZONTAL);
		btnMore.setBackgroundResource(R.drawable.btn_default_holo_light);
		btnMore.setTextColor(getResources().getColorStateList(
				R.color.btn_textcolor));
		btnMore.setTextSize(15f);
		btnMore.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btnMore.setPadding(15, 0, 15, 0);
		linMore.addView(btnMore);
		linMore.setPadding(40, 5, 40, 40);
		
		loadMoPubAd(v);
	}

	private void setViews() {
		// The listener is kept in _listener so the two radio helpers can detach it around
		// programmatic setChecked calls and attach the same instance again.
		_listener = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// While the actions are shown a segment tap loads nothing; the radios are put back
				// to match whoSeg_selected, so the tap is undone.
				if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
					((EmploiFragmentActivity)getActivity()).showContents();
					setLastRadioButtonChecked();
				}else{
					// whoSeg_selected is set before loading because getDataListView reads it; if
					// the load cannot run or fails, restoreLastRadioButtonChecked flips it back.
					switch (checkedId) {
						case R.id.rbOffreHome:
							whoSeg_selected = Constants.OFFRE;
							getDataListView();
							break;
						case R.id.rbDemandeHome:
							whoSeg_selected = Constants.DEMANDE;
							getDataListView();
							break;
						default:
							break;
					}
				}
			}
		};

		rgODHome.setOnCheckedChangeListener(_listener);

		// Only the pull-down gesture does anything; the pull-up callback is left empty.
		plvAccueil
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offline, the refresh indicator still has to be dismissed, and
						// DoNothingTask does that along with the network message.
						if (Functions.isNetWorkAvailable(getActivity())) {
							refreshListView();
						} else {
							new DoNothingTask().execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		lvAccueil = plvAccueil.getRefreshableView();
		// The footer is added with isSelectable false, so tapping it does not count as a list item
		// and never reaches the item click handler.
		lvAccueil.addFooterView(linMore, null, false);

		btnMore.setText(getActivity().getString(R.string.plus_d_annonces));
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the actions are shown only reveals the contents; otherwise the next
				// page loads if the network is up.
				if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
					((EmploiFragmentActivity)getActivity()).showContents();
				}else{
					if (Functions.isNetWorkAvailable(getActivity())) {
						startWSLoadMore();
					} else {
						showMessage(Constants.MSG.NETWORK_ERROR);
					}
				}
			}
		});

		// The first screen uses the list already held in the static field. When that list is null
		// or empty, no adapter is set and the FIRST_ERROR message is shown instead.
		if (EmploiFragmentActivity.listAnnonces != null){
			if (EmploiFragmentActivity.listAnnonces.size() != 0){
				adapter = new AnnonceAdapter(getActivity(), EmploiFragmentActivity.listAnnonces, false);
				lvAccueil.setAdapter(adapter);
				initBtnMore();
			}else{
				showMessage(Constants.MSG.FIRST_ERROR);
			}
		}else{
			showMessage(Constants.MSG.FIRST_ERROR);
		}

		lvAccueil.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
					((EmploiFragmentActivity)getActivity()).showContents();
				}else{
					// pos - 1 skips the pull-to-refresh header row
					startActivityForResult(new Intent(getActivity(), DetailFragmentActivity.class).putExtra("CURRENT_ANNONCE", adapter.getItem(pos-1)).putExtra("WHO_CALLED", 0), Constants.REQUEST_CODE.FROM_HOMEFRAGMENT_TO_DETAIL);
				}
			}
		});
	}

	/**
	 * Hides the footer on the last page, or when the page count is 0, and shows it otherwise.
	 * Example: with NBR_PAGE 3 the button stays for current_page 1 and 2; after the second
	 * load-more current_page becomes 3 and the footer goes away.
	 */
	private void initBtnMore() {
		if (current_page == AnnonceManager.NBR_PAGE || AnnonceManager.NBR_PAGE == 0) {
			linMore.setVisibility(View.GONE);
		} else {
			linMore.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the page after current_page with the same segment and filters as the list on
	 * screen. The page counter only moves once a non-null result arrives, so a failed call leaves
	 * the same page to request again.
	 */
	private void startWSLoadMore() {
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {
			private ArrayList<Annonce> newListAnnonces = null;

			@Override
			public void onLoadStarted() {
				// The segment maps to 1 for offers and 2 for anything else. newListAnnonces
				// carries the result from onLoadStarted to onLoadFinished, and a null there falls
				// into the error branch.
				newListAnnonces = AnnonceManager.getLastAnnonces(
						getActivity(),
						whoSeg_selected == Constants.OFFRE ? 1
								: 2, last_metier_guid, last_region_guid,
						current_page + 1);
			}

			@Override
			public void onLoadFinished() {
				if (newListAnnonces != null && newListAnnonces.size() != 0) {
					// The new rows are appended to the static list the current adapter was built
					// over, then notifyDataSetChanged redraws the list.
					EmploiFragmentActivity.listAnnonces.addAll(newListAnnonces);
					adapter.notifyDataSetChanged();
					current_page++;
					initBtnMore();
				} else if (newListAnnonces != null
						&& newListAnnonces.size() == 0) {
					// An empty page still advances the counter so initBtnMore can hide the footer.
					// Example: with NBR_PAGE 2 and current_page 1, an empty page 2 sets
					// current_page to 2 and hides the button.
					current_page++;
					initBtnMore();
					showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
				} else {
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		prog.DoTraitement("", "", false);
	}

	/**
	 * Reloads page 1 of the current segment with no trade or region filter. A non-null result
	 * therefore also clears the saved filters and picker positions.
	 */
	private void refreshListView() {
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {
			private ArrayList<Annonce> newListAnnonces = null;

			@Override
			public void onLoadStarted() {
				newListAnnonces = AnnonceManager
						.getLastAnnonces(
								getActivity(),
								whoSeg_selected == Constants.OFFRE ? 1
										: 2, -1, -1, 1);
			}

			@Override
			public void onLoadFinished() {
				if (newListAnnonces != null && newListAnnonces.size() != 0) {
					EmploiFragmentActivity.listAnnonces = newListAnnonces;
					adapter = new AnnonceAdapter(getActivity(),
							newListAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					initBtnMore();
					// The filters are reset because the query above passed -1 for both trade and
					// region.
					last_metier_guid = -1;
					last_region_guid = -1;
					current_metier_pos = -1;
					current_region_pos = -1;
				} else if (newListAnnonces != null
						&& newListAnnonces.size() == 0) {
					// The list is replaced with an empty one, so no earlier, filtered items stay.
					EmploiFragmentActivity.listAnnonces = new ArrayList<Annonce>();
					adapter = new AnnonceAdapter(getActivity(),
							EmploiFragmentActivity.listAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					initBtnMore();
					last_metier_guid = -1;
					last_region_guid = -1;
					current_metier_pos = -1;
					current_region_pos = -1;
					showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
				} else {
					showMessage(Constants.MSG.ERROR);
				}
				// Reached after every outcome, errors included, so the pull indicator is always
				// dismissed and the label shows the time of this attempt.
				plvAccueil.onRefreshComplete();
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				plvAccueil.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		};

		prog.DoTraitement("", "", false);
	}

	/**
	 * Reloads page 1 after a segment change and keeps the current trade and region filters. It
	 * checks the network itself, and on no network or a null result it puts the radios back on the
	 * previous segment.
	 */
	private void getDataListView() {
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {
			private ArrayList<Annonce> newListAnnonces = null;

			@Override
			public void onLoadStarted() {
				newListAnnonces = AnnonceManager.getLastAnnonces(
						getActivity(),
						whoSeg_selected == Constants.OFFRE ? 1
								: 2, last_metier_guid, last_region_guid, 1);
			}

			@Override
			public void onLoadFinished() {
				if (newListAnnonces != null && newListAnnonces.size() != 0) {
					EmploiFragmentActivity.listAnnonces = newListAnnonces;
					adapter = new AnnonceAdapter(getActivity(),
							newListAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					initBtnMore();
				} else if (newListAnnonces != null
						&& newListAnnonces.size() == 0) {
					EmploiFragmentActivity.listAnnonces = new ArrayList<Annonce>();
					adapter = new AnnonceAdapter(getActivity(),
							EmploiFragmentActivity.listAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					initBtnMore();
					showMessage(Constants.MSG.EMPTY_RESULT_WITH_CRITERIA);
				} else {
					restoreLastRadioButtonChecked();
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		if (Functions.isNetWorkAvailable(getActivity())) {
			prog.DoTraitement("", "", false);
		} else {
			restoreLastRadioButtonChecked();
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/**
	 * Undoes a segment change that could not be loaded by checking the other radio and setting
	 * whoSeg_selected to match. Example: tapping requests sets DEMANDE, and a failure then checks
	 * offers and sets OFFRE again. The listener is detached around setChecked so the change starts
	 * no new load.
	 */
	private void restoreLastRadioButtonChecked() {
		if (whoSeg_selected == Constants.DEMANDE) {
			rgODHome.setOnCheckedChangeListener(null);
			rbDemandeHome.setChecked(false);
			rbOffreHome.setChecked(true);
			rgODHome.setOnCheckedChangeListener(_listener);
			whoSeg_selected = Constants.OFFRE;
		} else {
			rgODHome.setOnCheckedChangeListener(null);
			rbDemandeHome.setChecked(true);
			rbOffreHome.setChecked(false);
			rgODHome.setOnCheckedChangeListener(_listener);
			whoSeg_selected = Constants.DEMANDE;
		}
	}

	/**
	 * Re-checks the radio that matches whoSeg_selected and leaves the field unchanged, again with
	 * the listener detached, so the segment stays as it was.
	 */
	private void setLastRadioButtonChecked() {
		if (whoSeg_selected == Constants.DEMANDE) {
			rgODHome.setOnCheckedChangeListener(null);
			rbDemandeHome.setChecked(true);
			rbOffreHome.setChecked(false);
			rgODHome.setOnCheckedChangeListener(_listener);
		} else {
			rgODHome.setOnCheckedChangeListener(null);
			rbDemandeHome.setChecked(false);
			rbOffreHome.setChecked(true);
			rgODHome.setOnCheckedChangeListener(_listener);
		}
	}

	/**
	 * Opens the trade picker over arraysMetiers_name_indiff, starting at the last picked position.
	 * Wheel item 0 means no trade filter and item i maps to listMetiers entry i - 1, so the name
	 * array holds one more entry than the list. Example: item 3 searches with
	 * listMetiers.get(2).getGuid().
	 */
	public void metier(View v) {
		if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
			((EmploiFragmentActivity)getActivity()).showContents();
		}else{
			MyCustomDialog dialog = new MyCustomDialog(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
					// Logs the picked trade name before the search starts.
					Functions.LOGE("------------->",
							EmploiFragmentActivity.arraysMetiers_name_indiff[oneWheel
									.getCurrentItem()]
									+ "");
					current_metier_pos = oneWheel.getCurrentItem();
					if (oneWheel.getCurrentItem() == 0){
						searchMetier(-1);
					}else{
						searchMetier(EmploiFragmentActivity.listMetiers.get(
								oneWheel.getCurrentItem() - 1).getGuid());
					}
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};

			Dialog d = dialog.getDialogOnePicker(current_metier_pos,
					EmploiFragmentActivity.arraysMetiers_name_indiff, getActivity()
							.getString(R.string.choose_metier),
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler), Gravity.LEFT,
					2);
			// The dialog is built on every call but only shown when no other dialog from this
			// fragment is up.
			if (!isShowing) {
				d.show();
				isShowing = true;
			}
		}
	}

	/**
	 * Same trade picker flow as metier(View), for callers that have no view to pass.
	 */
	public void metier() {
		if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
			((EmploiFragmentActivity)getActivity()).showContents();
		}else{
			MyCustomDialog dialog = new MyCustomDialog(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
					Functions.LOGE("------------->",
							EmploiFragmentActivity.arraysMetiers_name_indiff[oneWheel
									.getCurrentItem()]
									+ "");
					current_metier_pos = oneWheel.getCurrentItem();
					if (oneWheel.getCurrentItem() == 0){
						searchMetier(-1);
					}else{
						searchMetier(EmploiFragmentActivity.listMetiers.get(
								oneWheel.getCurrentItem() - 1).getGuid());
					}
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};

			Dialog d = dialog.getDialogOnePicker(current_metier_pos,
					EmploiFragmentActivity.arraysMetiers_name_indiff, getActivity()
							.getString(R.string.choose_metier),
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler), Gravity.LEFT,
					2);
			if (!isShowing) {
				d.show();
				isShowing = true;
			}
		}
	}

	/**
	 * Loads page 1 with the chosen trade and the current region. last_metier_guid changes only
	 * when a list comes back, so after a null result the saved filter stays as it was. An empty
	 * result installs the empty list without any message.
	 */
	private void searchMetier(final int metier_guid) {
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {
			private ArrayList<Annonce> newListAnnonces = null;

			@Override
			public void onLoadStarted() {
				newListAnnonces = AnnonceManager.getLastAnnonces(
						getActivity(),
						whoSeg_selected == Constants.OFFRE ? 1
								: 2, metier_guid, last_region_guid, 1);
			}

			@Override
			public void onLoadFinished() {
				if (newListAnnonces != null && newListAnnonces.size() != 0) {
					EmploiFragmentActivity.listAnnonces = newListAnnonces;
					adapter = new AnnonceAdapter(getActivity(),
							newListAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					last_metier_guid = metier_guid;
					initBtnMore();
				} else if (newListAnnonces != null
						&& newListAnnonces.size() == 0) {
					EmploiFragmentActivity.listAnnonces = newListAnnonces;
					adapter = new AnnonceAdapter(getActivity(),
							newListAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					last_metier_guid = metier_guid;
					initBtnMore();
				} else {
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		prog.DoTraitement("", "", false);
	}

	/**
	 * Region picker: wheel item 0 clears the region filter and item i uses listRegions entry i -
	 * 1. Example: item 1 searches with listRegions.get(0).getGuid().
	 */
	public void region(View v) {
		if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
			((EmploiFragmentActivity)getActivity()).showContents();
		}else{
			MyCustomDialog dialog = new MyCustomDialog(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
					current_region_pos = oneWheel.getCurrentItem();
					if (oneWheel.getCurrentItem() == 0){
						searchRegion(-1);
					}else{
						searchRegion(EmploiFragmentActivity.listRegions.get(oneWheel.getCurrentItem() - 1).getGuid());
					}
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};

			Dialog d = dialog.getDialogOnePicker(current_region_pos, EmploiFragmentActivity.arraysRegions_name_indiff,
					getActivity().getString(R.string.choose_region),
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

			if (!isShowing) {
				d.show();
				isShowing = true;
			}
		}
	}

	/**
	 * Same region picker flow as region(View), without a view argument.
	 */
	public void region() {
		if(((EmploiFragmentActivity)getActivity()).isActionsShown()){
			((EmploiFragmentActivity)getActivity()).showContents();
		}else{
			MyCustomDialog dialog = new MyCustomDialog(getActivity()) {
				@Override
				public void onOk() {
					isShowing = false;
					current_region_pos = oneWheel.getCurrentItem();
					if (oneWheel.getCurrentItem() == 0){
						searchRegion(-1);
					}else{
						searchRegion(EmploiFragmentActivity.listRegions.get(oneWheel.getCurrentItem() - 1).getGuid());
					}
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};

			Dialog d = dialog.getDialogOnePicker(current_region_pos, EmploiFragmentActivity.arraysRegions_name_indiff,
					getActivity().getString(R.string.choose_region),
					getActivity().getString(R.string.btn_valider),
					getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

			if (!isShowing) {
				d.show();
				isShowing = true;
			}
		}
	}

	/**
	 * Mirrors searchMetier for the region: it keeps the current trade filter, loads page 1, and
	 * changes last_region_guid only once a non-null list arrives.
	 */
	private void searchRegion(final int region_guid) {
		ProgressTraitment prog = new ProgressTraitment(getActivity()) {
			private ArrayList<Annonce> newListAnnonces = null;

			@Override
			public void onLoadStarted() {
				newListAnnonces = AnnonceManager.getLastAnnonces(
						getActivity(),
						whoSeg_selected == Constants.OFFRE ? 1
								: 2, last_metier_guid, region_guid, 1);
			}

			@Override
			public void onLoadFinished() {
				if (newListAnnonces != null && newListAnnonces.size() != 0) {
					EmploiFragmentActivity.listAnnonces = newListAnnonces;
					adapter = new AnnonceAdapter(getActivity(),
							newListAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					last_region_guid = region_guid;
					initBtnMore();
				} else if (newListAnnonces != null
						&& newListAnnonces.size() == 0) {
					EmploiFragmentActivity.listAnnonces = newListAnnonces;
					adapter = new AnnonceAdapter(getActivity(),
							newListAnnonces, false);
					lvAccueil.setAdapter(adapter);
					current_page = 1;
					last_region_guid = region_guid;
					initBtnMore();
				} else {
					showMessage(Constants.MSG.ERROR);
				}
			}
		};

		prog.DoTraitement("", "", false);
	}

	// 200: load error, 201: no network, 202: empty without criteria,
	// 203: empty with criteria, 204: last announcements failed to load
	private void showMessage(int msg) {
		// Each case builds an AlertMessage whose three callbacks clear isShowing, then shows the
		// returned dialog only while isShowing is false. The cases differ only in the first string
		// resource passed, and a code with no case shows nothing.
		switch (msg) {
		case Constants.MSG.ERROR:
			AlertMessage dialog1 = new AlertMessage(getActivity()) {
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

			Dialog d1 = dialog1.show(getActivity().getResources().getString(
					R.string.erreur_reessayer), getActivity().getResources()
					.getString(R.string.accueil), getActivity().getResources()
					.getString(R.string.btn_ok));

			if (!isShowing) {
				d1.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.NETWORK_ERROR:
			AlertMessage dialog2 = new AlertMessage(getActivity()) {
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

			Dialog d2 = dialog2.show(getActivity().getResources().getString(
					R.string.prob_de_connexion), getActivity().getResources()
					.getString(R.string.accueil), getActivity().getResources()
					.getString(R.string.btn_ok));

			if (!isShowing) {
				d2.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA:
			AlertMessage dialog3 = new AlertMessage(getActivity()) {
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

			Dialog d3 = dialog3.show(
					getActivity().getResources().getString(
							R.string.empty_result_without_criteria), 
							getActivity().getResources().getString(R.string.accueil),
					getActivity().getResources().getString(R.string.btn_ok));

			if (!isShowing) {
				d3.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.FIRST_ERROR:
			AlertMessage dialog4 = new AlertMessage(getActivity()) {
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

			Dialog d4 = dialog4.show(
					getActivity().getResources().getString(
							R.string.last_annonce_load_fail), getActivity()
							.getResources().getString(R.string.accueil),
							getActivity().getResources().getString(R.string.btn_ok));

			if (!isShowing) {
				d4.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.EMPTY_RESULT_WITH_CRITERIA:
			AlertMessage dialog5 = new AlertMessage(getActivity()) {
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

			Dialog d5 = dialog5.show(
					getActivity().getResources().getString(
							R.string.empty_result_with_criteria), getActivity()
							.getResources().getString(R.string.accueil),
							getActivity().getResources().getString(R.string.btn_ok));

			if (!isShowing) {
				d5.show();
				isShowing = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the results screen with the query text and the current segment packed into a Bundle
	 * under QUERY; its result returns through onActivityResult under FROM_ABS_SEARCH_TO_RESULTS.
	 */
	public void doSearch(String query) {
		Bundle b = new Bundle();
		b.putString("WORD", query);
		b.putInt("OFFRE_DEMANDE", whoSeg_selected);
		startActivityForResult(new Intent(getActivity(),
				ResultsSearchFragmentActivity.class).putExtra("QUERY", b), Constants.REQUEST_CODE.FROM_ABS_SEARCH_TO_RESULTS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the detail screen and the search results can ask for the account screen with
		// REDIRECT_CONNECT; any other request or result code is ignored.
		if (requestCode == Constants.REQUEST_CODE.FROM_HOMEFRAGMENT_TO_DETAIL) {
			if (resultCode == Constants.RESULT_CODE.REDIRECT_CONNECT) {
				((EmploiFragmentActivity) getSherlockActivity()).redirectToAccount();
			}
		} else if (requestCode == Constants.REQUEST_CODE.FROM_ABS_SEARCH_TO_RESULTS) {
			if (resultCode == Constants.RESULT_CODE.REDIRECT_CONNECT) {
				((EmploiFragmentActivity) getSherlockActivity()).redirectToAccount();
			}
		}
	}

	/**
	 * Used only by the offline pull-down path: its onPostExecute closes the refresh indicator and
	 * shows the network message.
	 */
	private class DoNothingTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// No background work; only used to end the refresh on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			plvAccueil.onRefreshComplete();
			showMessage(Constants.MSG.NETWORK_ERROR);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Binds the ad view from the inflated layout, sets the ad unit id from resources and starts
	 * loading; onDestroy relies on moPubView having been set here.
	 */
	private void loadMoPubAd(View v){
		moPubView = (MoPubView) v.findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed before the fragment's own teardown runs.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// On every resume the activity's menu and title are set back to the home screen, and a
		// view is logged for analytics.
		super.onResume();
		((EmploiFragmentActivity)getActivity()).updateMenu();
		((EmploiFragmentActivity)getActivity()).setTitle(getActivity().getString(R.string.accueil));
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.accueil));
	}
}
