/*
 * Shows the ads matching the user's alerts in a paged list. A full load fetches page 1 through
 * UserManager.getMesAlerts and replaces both the list and the adapter; the footer button fetches
 * the page after current_page and appends it. listAnnonces, adapter and current_page are shared by
 * the two loads, so load-more needs a successful full load first. While the host activity reports
 * its actions shown, taps only call showContents. The two public reglageAlert methods open the
 * settings screen for a result.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.ReglageFragmentActivity;
import com.dalvimex.tunisieemploi.adapter.AnnonceAdapter;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class MesAlertsFragment extends SherlockFragment {
	
	/**
	 * True while one of showMessage's dialogs is on screen; the dialog callbacks clear it, and a
	 * message raised in the meantime is built but not displayed.
	 */
	private boolean isShowing = false;
	
	private ListView lvAlert;
	private Button btnMore;
	private LinearLayout linMore;
	private AnnonceAdapter adapter;
	
	/**
	 * Backing list of the current adapter; a full load replaces it, and load-more appends to it in
	 * place.
	 */
	private ArrayList<Annonce> listAnnonces = null;
	/**
	 * Last page fetched: reset to 1 after a full load, plus one after each successful load-more,
	 * empty pages included.
	 */
	private int current_page = 1;
	private MoPubView moPubView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mes_alerts, container, false);
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.mes_alerts));
		
		// findViews must come first, since setViews attaches the footer and listeners to lvAlert
		// and then starts the first load.
		findViews(v);
		setViews();
		
		return v;
	}

	private void findViews(View root) {
		loadMoPubAd(root);
		
		lvAlert = (ListView) root.findViewById(R.id.lvAlert);
	}

	private void setViews() {
		
		// The load-more button is built in code inside a centred layout; initBtnMore toggles the
		// layout's visibility.
		btnMore = new Button(getActivity());
		linMore = new LinearLayout(getActivity());
		linMore.setGravity(Gravity.CENTER_HORIZONTAL);
		btnMore.setBackgroundResource(R.drawable.btn_default_holo_light); 
		btnMore.setTextColor(getResources().getColorStateList(R.color.btn_textcolor));
		btnMore.setTextSize(15.0f);
		btnMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		btnMore.setPadding(15, 0, 15, 0);
		linMore.addView(btnMore);
		linMore.setPadding(40, 5, 40, 40);
		btnMore.setText(getActivity().getString(R.string.plus_d_annonces));
	
		// Added as a non-selectable footer before any adapter is set, as older Android versions
		// require, so footer taps never reach the item listener.
		lvAlert.addFooterView(linMore, null, false);
        btnMore.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// While the activity's actions are shown, a tap only brings the contents back and
				// loads nothing.
				if(((EmploiFragmentActivity) getActivity()).isActionsShown()){
					((EmploiFragmentActivity) getActivity()).showContents();
				}else{
					startWSLoadMore();
				}					
			}
		});
        
        lvAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(((EmploiFragmentActivity) getActivity()).isActionsShown()){
	    			((EmploiFragmentActivity) getActivity()).showContents();
	    		}else{
	    			// WHO_CALLED 3 tells the detail screen which list opened it, and the request
	    			// code lets onActivityResult recognise its return.
	    			Intent intent = new Intent(getActivity(), DetailFragmentActivity.class).putExtra("CURRENT_ANNONCE", adapter.getItem(position)).putExtra("WHO_CALLED", 3); 
					startActivityForResult(intent, Constants.REQUEST_CODE.FROM_MES_ALERTS_TO_DETAIL);
	    		}
			}
		});
        
	    getDataListView();
	}
		
	// Start All Webservice Functions
	private void getDataListView(){
		ProgressTraitment prog = new ProgressTraitment(getActivity()){         
        	private ArrayList<Annonce> newListAnnonces = null;
        	@Override
        	public void onLoadStarted() {
        		// Always asks for page 1, and a successful response then resets current_page to 1.
        		newListAnnonces = UserManager.getMesAlerts(getActivity(), EmploiFragmentActivity.user.getId(), 1);	
        	}
        	@Override
        	public void onLoadFinished() {
        		// Reads newListAnnonces set in onLoadStarted: null means the request failed, an
        		// empty list means no matching ads, anything else becomes the new list.
        		if(newListAnnonces == null){
        			showMessage(Constants.MSG.ERROR);
        		}else{
					if(newListAnnonces!=null && newListAnnonces.size() == 0){
						// An empty result still gets a fresh adapter, so earlier rows are cleared
						// before the empty message.
						listAnnonces = new ArrayList<Annonce>();
						adapter = new AnnonceAdapter(getActivity(), listAnnonces, false);
						lvAlert.setAdapter(adapter);
						current_page = 1;
						initBtnMore();
						showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
					}else{
						listAnnonces = newListAnnonces;
						adapter = new AnnonceAdapter(getActivity(), listAnnonces, false);
						lvAlert.setAdapter(adapter);
						// ****************************** set page ************************************
						current_page = 1;
						initBtnMore();
					}
        		}
        	}
		};
		// Without a network the load is not started; only the network message is shown.
		if(Functions.isNetWorkAvailable(getActivity())) {
			prog.DoTraitement("", "", false);	
		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}
	
	// Start myWS for load more
	private void startWSLoadMore(){
		ProgressTraitment prog = new ProgressTraitment(getActivity()){         
        	private ArrayList<Annonce> newListAnnonces = null;
        	@Override
        	public void onLoadStarted() {
				// Asks for the page after current_page, for example page 4 when current_page is 3.
				newListAnnonces = UserManager.getMesAlerts(getActivity(), EmploiFragmentActivity.user.getId(), (current_page + 1));	
        	}
        	@Override
        	public void onLoadFinished() {
        		if(newListAnnonces == null){
        			showMessage(Constants.MSG.ERROR);
        		}else{
					if(newListAnnonces!=null && newListAnnonces.size() == 0){
						// An empty page still advances current_page, so the next tap asks for the
						// page after it and initBtnMore may hide the footer.
						current_page = current_page + 1;
						initBtnMore();
						showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
					}else{
						// Appends to the list the adapter already holds; listAnnonces and adapter
						// start as null, so this relies on an earlier successful full load.
						listAnnonces.addAll(newListAnnonces);
						adapter.notifyDataSetChanged();
						// ****************************** set page ************************************
						current_page = current_page + 1;
						initBtnMore();
					}
        		}
        	}
		};
		if(Functions.isNetWorkAvailable(getActivity())){
			prog.DoTraitement("", "", false);	
		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}
	
	private void initBtnMore() {
		// The footer hides when current_page equals the alerts page count in AnnonceManager, or
		// when that count is 0. With a count of 2, it shows after the full load and hides after
		// one load-more.
		if(current_page == AnnonceManager.NBR_PAGE_ALERTS || AnnonceManager.NBR_PAGE_ALERTS == 0){
        	linMore.setVisibility(View.GONE);
		}else{
			linMore.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Takes a View it does not use; it behaves the same as the overload below.
	 */
	public void reglageAlert(View v){
	    startActivityForResult(new Intent(getActivity(), ReglageFragmentActivity.class), Constants.REQUEST_CODE.FROM_MES_ALERTS_TO_REGLAGE);
	}
	
	/**
	 * Opens the alert settings screen for a result; onActivityResult does not react to this
	 * request code.
	 */
	public void reglageAlert(){
	    startActivityForResult(new Intent(getActivity(), ReglageFragmentActivity.class), Constants.REQUEST_CODE.FROM_MES_ALERTS_TO_REGLAGE);
	}
	
	// Start All Messages Dialogs
	private void showMessage(int msg){
		switch(msg){
			case Constants.MSG.ERROR://Erreur reessayer
				AlertMessage dialog2 = new AlertMessage(getActivity()){ 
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
				// dialog2.show returns the Dialog, and that Dialog is displayed only when no other
				// message is on screen; the same pattern repeats for each message kind below.
				Dialog d2 = dialog2.show(getActivity().getResources().getString(R.string.erreur_reessayer), getActivity().getResources().getString(R.string.mes_alerts), getActivity().getResources().getString(R.string.btn_ok));
				if(!isShowing){
					d2.show();
					isShowing = true;
				}
				break;
			case Constants.MSG.NETWORK_ERROR://Probleme de connexion
				AlertMessage dialog1 = new AlertMessage(getActivity()){ 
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
				Dialog d1 = dialog1.show(getActivity().getResources().getString(R.string.prob_de_connexion), getActivity().getResources().getString(R.string.mes_alerts), getActivity().getResources().getString(R.string.btn_ok));
				if(!isShowing){
					d1.show();
					isShowing = true;
				}
				break;
			case Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA://Empty Result
				AlertMessage dialog3 = new AlertMessage(getActivity()){ 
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
				// The empty case here uses the alerts-specific text rather than the generic
				// empty-result text.
				Dialog d3 = dialog3.show(getActivity().getResources().getString(R.string.empty_alerts), getActivity().getResources().getString(R.string.mes_alerts), getActivity().getResources().getString(R.string.btn_ok));
				if(!isShowing){
					d3.show();
					isShowing = true;
				}
				break;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reloads from page 1 only when the detail screen opened from this list returns
            // SUPP_FROM_ALERTS.
            if (requestCode == Constants.REQUEST_CODE.FROM_MES_ALERTS_TO_DETAIL && resultCode == Constants.RESULT_CODE.SUPP_FROM_ALERTS) {
            	getDataListView();
            }
	}
		
	/**
	 * Called from findViews, so the ad starts loading when the fragment's view is created.
	 */
	private void loadMoPubAd(View v) {
		moPubView = (MoPubView) v.findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
	}
	
    @Override
    public void onDestroy() {
        // Releases the ad view set up in loadMoPubAd, then calls Functions.freeMemory, before the
        // fragment is torn down.
        moPubView.destroy();
		Functions.freeMemory();
        super.onDestroy();
    }
	
	@Override
	public void onResume() {
		// Each time the fragment resumes, the host activity's menu and title are refreshed and a
		// view is logged.
		super.onResume();
		((EmploiFragmentActivity) getActivity()).updateMenu();
		((EmploiFragmentActivity) getActivity()).setTitle(getActivity().getString(R.string.mes_alerts));
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.mes_alerts));
	}
}
