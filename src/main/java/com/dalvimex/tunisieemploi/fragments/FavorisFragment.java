/*
 * Shows the signed-in user's saved ads in a paged list, split into two segments chosen with a
 * radio group. A full load (getDataListView) fetches page 1 of the selected segment through
 * UserManager and replaces both the list and the adapter. The footer button (startWSLoadMore)
 * fetches the page after current_page and appends it to that same list. whoSeg_selected,
 * listAnnonces, adapter and current_page are shared by these paths, so load-more needs a
 * successful full load first. While the host activity reports its actions shown, taps only call
 * showContents, and showMessage lets one dialog be on screen at a time.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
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

public class FavorisFragment extends SherlockFragment {
	
	/**
	 * True while one of showMessage's dialogs is on screen; each dialog's ok, close and cancel
	 * callbacks clear it, so a message raised meanwhile is built but not displayed.
	 */
	private boolean isShowing = false;
	
	private RadioGroup rgODFavoris;
	private RadioButton rbOffreFavoris,rbDemandeFavoris;
	private ListView lvFavoris;
	private Button btnMore;
	private LinearLayout linMore;
	private AnnonceAdapter adapter;
	/**
	 * Kept so setLastRadioButtonChecked and restoreLastRadioButtonChecked can detach it while they
	 * check a button in code and then reattach it, which stops those checks from starting a
	 * reload.
	 */
	private RadioGroup.OnCheckedChangeListener _listener;
	
	// 300 = offres, 301 = demandes
	private int whoSeg_selected = Constants.OFFRE;
	
	/**
	 * Backing list of the current adapter; a full load replaces it, while load-more appends to it
	 * in place and then notifies the adapter.
	 */
	private ArrayList<Annonce> listAnnonces = null;
	/**
	 * Last page fetched for the current segment: reset to 1 after a full load, plus one after each
	 * successful load-more, empty pages included.
	 */
	private int current_page = 1;
	private MoPubView moPubView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.favoris, container, false);
		
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.mes_favoris));
    	
		// findViews must run before setViews, because setViews wires listeners onto these views
		// and the footer, then starts the first load.
		findViews(v);
		setViews();
		
		return v;
	}

	private void findViews(View root) {
		loadMoPubAd(root);
		
		rgODFavoris = (RadioGroup) root.findViewById(R.id.rgODFavoris);
		rbOffreFavoris = (RadioButton) root.findViewById(R.id.rbOffreFavoris);
		rbDemandeFavoris = (RadioButton) root.findViewById(R.id.rbDemandeFavoris);
		lvFavoris = (ListView) root.findViewById(R.id.lvFavoris);
		
		// The load-more button is built in code and wrapped in a centred layout; setViews adds
		// that layout as the list footer, and initBtnMore shows or hides the layout, not the
		// button.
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
	}

	private void setViews() {
		_listener = new RadioGroup.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
        		// While the activity's actions are shown, a segment tap only brings the contents
        		// back and re-checks the button of the segment still loaded, so the list and
        		// whoSeg_selected stay unchanged.
        		if(((EmploiFragmentActivity) getActivity()).isActionsShown()){
        			((EmploiFragmentActivity) getActivity()).showContents();
        			setLastRadioButtonChecked();
        		}else{
                    switch(checkedId)
                    {
                        case R.id.rbOffreFavoris:
                        	// The segment is stored before loading because getDataListView reads
                        	// it; if that load fails, restoreLastRadioButtonChecked moves it back.
                        	whoSeg_selected = Constants.OFFRE;
                        	getDataListView();
                             break ;
                        case R.id.rbDemandeFavoris:
                        	whoSeg_selected = Constants.DEMANDE;
                        	getDataListView();
                             break ;
                    }
        		}
            }
        };
        rgODFavoris.setOnCheckedChangeListener(_listener);
		
		// Added as a non-selectable footer before any adapter is set, as older Android versions
		// require; being non-selectable, taps on it never reach the item listener.
		lvFavoris.addFooterView(linMore, null, false);
        btnMore.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(((EmploiFragmentActivity) getActivity()).isActionsShown()){
					((EmploiFragmentActivity) getActivity()).showContents();
				}else{
					startWSLoadMore();
				}					
			}
		});
        
        lvFavoris.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(((EmploiFragmentActivity) getActivity()).isActionsShown()){
	    			((EmploiFragmentActivity) getActivity()).showContents();
	    		}else{
	                // WHO_CALLED 1 tells the detail screen which list opened it, and the request
	                // code lets onActivityResult recognise its return.
	                Intent intent = new Intent(getActivity(), DetailFragmentActivity.class).putExtra("CURRENT_ANNONCE", adapter.getItem(position)).putExtra("WHO_CALLED", 1);
					startActivityForResult(intent, Constants.REQUEST_CODE.FROM_FAVORISFRAGMENT_TO_DETAIL);
	    		}
			}
		});
        
	    // First load, for the default segment.
	    getDataListView();
	}
	
	/**
	 * Re-checks the button matching whoSeg_selected with the listener detached, undoing a tap
	 * without changing the segment or loading.
	 */
	private void setLastRadioButtonChecked(){
		if(whoSeg_selected == Constants.DEMANDE){
			rgODFavoris.setOnCheckedChangeListener(null);
			rbDemandeFavoris.setChecked(true);
			rbOffreFavoris.setChecked(false);
			rgODFavoris.setOnCheckedChangeListener(_listener);
        }else{//300
        	rgODFavoris.setOnCheckedChangeListener(null);
			rbDemandeFavoris.setChecked(false);
			rbOffreFavoris.setChecked(true);
			rgODFavoris.setOnCheckedChangeListener(_listener);
        }
	}
	
	// ********************************* Start All Webservice Functions ********************************
	private void getDataListView(){
		ProgressTraitment prog = new ProgressTraitment(getActivity()){         
        	private ArrayList<Annonce> newListAnnonces = null;
        	@Override
        	public void onLoadStarted() {
        		// Segment 300 is sent as type 1 and any other value as type 2. A full reload asks
        		// for page 1, and current_page is reset to 1 on success.
        		newListAnnonces = UserManager.getMesFavoris(getActivity(), EmploiFragmentActivity.user.getId(), (whoSeg_selected==Constants.OFFRE?1:2), 1);	
        	}
        	// Reads newListAnnonces set in onLoadStarted: null means the request failed, an empty
        	// list means no favourites, anything else becomes the new list.
        	@Override
        	public void onLoadFinished() {
        		if(newListAnnonces == null){
					// The radio has already moved and whoSeg_selected already holds the new
					// segment, so both are swapped back while the list keeps its old rows.
					restoreLastRadioButtonChecked();
        			showMessage(Constants.MSG.ERROR);
        		}else{
					if(newListAnnonces!=null && newListAnnonces.size() == 0){
						listAnnonces = new ArrayList<Annonce>();
						// An empty result still gets a fresh adapter, so rows from the previous
						// segment are cleared before the empty-result message.
						adapter = new AnnonceAdapter(getActivity(), listAnnonces, false);
						lvFavoris.setAdapter(adapter);
						current_page = 1;
						initBtnMore();
						showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
					}else{
						listAnnonces = newListAnnonces;
						adapter = new AnnonceAdapter(getActivity(), listAnnonces, false);
						lvFavoris.setAdapter(adapter);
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
	
	// ********************************* Start myWS for load more ********************************
	private void startWSLoadMore(){
		ProgressTraitment prog = new ProgressTraitment(getActivity()){         
        	private ArrayList<Annonce> newListAnnonces = null;
        	@Override
        	public void onLoadStarted() {
        		// Asks for the page after current_page in the selected segment, for example page 3
        		// when current_page is 2.
        		newListAnnonces = UserManager.getMesFavoris(getActivity(), EmploiFragmentActivity.user.getId(), (whoSeg_selected==Constants.OFFRE?1:2), (current_page + 1));	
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
	
	// ********************************* OTHER FUNCTIONS *********************************
	private void initBtnMore() {
		// The footer hides when current_page equals the favourites page count in AnnonceManager,
		// or when that count is 0. With a count of 3, it shows after the full load (current_page
		// 1) and hides after two load-mores (current_page 3).
		if(current_page == AnnonceManager.NBR_PAGE_FAVORIS || AnnonceManager.NBR_PAGE_FAVORIS == 0){
        	linMore.setVisibility(View.GONE);
		}else{
			linMore.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Called when a segment reload fails. whoSeg_selected then holds the segment just picked, so
	 * this switches to the other segment and checks its button with the listener detached,
	 * starting no new load.
	 */
	private void restoreLastRadioButtonChecked(){
		if(whoSeg_selected == Constants.DEMANDE){
			rgODFavoris.setOnCheckedChangeListener(null);
			rbDemandeFavoris.setChecked(false);
			rbOffreFavoris.setChecked(true);
			rgODFavoris.setOnCheckedChangeListener(_listener);
			whoSeg_selected = Constants.OFFRE;
		}else{//300
			rgODFavoris.setOnCheckedChangeListener(null);
			rbDemandeFavoris.setChecked(true);
			rbOffreFavoris.setChecked(false);
			rgODFavoris.setOnCheckedChangeListener(_listener);
			whoSeg_selected = Constants.DEMANDE;
      }	
	}

	// ********************************* Start All Messages Dialogs ********************************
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
				Dialog d2 = dialog2.show(getActivity().getResources().getString(R.string.erreur_reessayer), getActivity().getResources().getString(R.string.mes_favoris), getActivity().getResources().getString(R.string.btn_ok));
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
				Dialog d1 = dialog1.show(getActivity().getResources().getString(R.string.prob_de_connexion), getActivity().getResources().getString(R.string.mes_favoris), getActivity().getResources().getString(R.string.btn_ok));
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
				Dialog d3 = dialog3.show(getActivity().getResources().getString(R.string.empty_result_without_criteria), getActivity().getResources().getString(R.string.mes_favoris), getActivity().getResources().getString(R.string.btn_ok));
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
            // SUPP_FROM_FAVORIS; any other result leaves the list as it is.
            if (requestCode == Constants.REQUEST_CODE.FROM_FAVORISFRAGMENT_TO_DETAIL && resultCode == Constants.RESULT_CODE.SUPP_FROM_FAVORIS) {
            	getDataListView();
            } 
	}
		
	/**
	 * Called from findViews, so the ad view is looked up and starts loading when the fragment's
	 * view is created.
	 */
	private void loadMoPubAd(View v) {
		moPubView = (MoPubView) v.findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
	}
	
    @Override
    public void onDestroy() {
        // Releases the ad view set up in loadMoPubAd before the fragment is torn down.
        moPubView.destroy();
        super.onDestroy();
    }
	
	@Override
	public void onResume() {
		// Each time the fragment resumes, the host activity's menu and title are refreshed and a
		// view is logged.
		super.onResume();
		((EmploiFragmentActivity) getActivity()).updateMenu();
		((EmploiFragmentActivity) getActivity()).setTitle(getActivity().getString(R.string.mes_favoris));
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.mes_favoris));
	}
}
