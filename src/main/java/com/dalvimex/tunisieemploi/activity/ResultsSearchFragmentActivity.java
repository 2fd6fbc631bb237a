/*
 * Shows the paged results of a job-ad search. onCreate reads the criteria from the "QUERY" bundle
 * of the launching intent and runs a first-page search through a ProgressTraitment. The results
 * are bound to the list. A footer button then fetches later pages and appends them to the same
 * list object the adapter wraps. Every dialog goes through showMessage, which uses the shared
 * isShowing flag to keep at most one dialog up. Tapping a row opens the detail screen, and a
 * REDIRECT_CONNECT result from it is passed back to this activity's caller, which then closes.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.adapter.AnnonceAdapter;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class ResultsSearchFragmentActivity extends SherlockFragmentActivity{
	private ListView lvResult;
	private LinearLayout linMore;
	private Button btnMore;
	private AnnonceAdapter adapter;
	/**
	 * Set when showMessage displays a dialog and cleared by every dialog callback and by onResume;
	 * while set, further dialogs are built but not shown.
	 */
	private boolean isShowing = false;
	private String word = "";
	/**
	 * -1 marks a criterion as unset and is also the default when the bundle lacks the key.
	 */
	private int metier_guide = -1;
	private int region_guide = -1;
	private int type_emploi_guide= -1;
	private int contrat_guide = -1;
	private int niveau_guide = -1;
	private int experience_guide = -1;
	/**
	 * The same list instance handed to the adapter; loadMore appends into it, so
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	private ArrayList<Annonce> listAnnonce = null;
	/**
	 * Number of the last page loaded, starting at 1; the first-page search resets it to 1.
	 */
	private int current_page = 1;
	private int whoSeg_selected = Constants.OFFRE;
	private MoPubView moPubView;
	/**
	 * Picks the dialog for a null first-page result: while true the ERROR dialog is used, whose OK
	 * closes the activity.
	 */
	private boolean first_time = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.search_result));
		setContentView(R.layout.search_results);
		initActionBar();
		loadMoPubAd();
		// findViews must run before setViews, which dereferences lvResult.
		findViews();
		setViews();
		
		// If the extras exist but carry no QUERY bundle, no search runs and no message is shown.
		if (getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras().getBundle("QUERY");

			if (b != null) {
				word = b.getString("WORD");
				metier_guide = b.getInt("METIER",-1);
				region_guide = b.getInt("REGION",-1);
				type_emploi_guide= b.getInt("TYPE_EMPLOI",-1);
				contrat_guide = b.getInt("CONTRAT",-1);
				niveau_guide = b.getInt("NIVEAU",-1);
				experience_guide = b.getInt("EXPERIENCE",-1);
				whoSeg_selected = b.getInt("OFFRE_DEMANDE",Constants.OFFRE);
				doSearchQuery();
			}
		} else {
			showMessage(Constants.MSG.ERROR);
		}
	}
	
	private void findViews(){
		lvResult = (ListView)findViewById(R.id.lvResult);
	}
	
	private void setViews(){
		btnMore = new Button(ResultsSearchFragmentActivity.this);
		linMore = new LinearLayout(ResultsSearchFragmentActivity.this);
		linMore.setGravity(Gravity.CENTER_HORIZONTAL);
		btnMore.setBackgroundResource(R.drawable.btn_default_holo_light);
		btnMore.setTextColor(getResources().getColorStateList(R.color.btn_textcolor));
		btnMore.setTextSize(15.0F);
		btnMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btnMore.setPadding(15, 0, 15, 0);
		linMore.addView(btnMore);
		linMore.setPadding(40, 5, 40, 40);
		// The footer is added before any adapter is set, which older Android versions require.
		// Passing false makes it unselectable, so its clicks never reach the item listener.
		lvResult.addFooterView(linMore, null, false);
		btnMore.setText(getString(R.string.plus_d_annonces));
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Functions.isNetWorkAvailable(ResultsSearchFragmentActivity.this))
					loadMore();
				else showMessage(Constants.MSG.NETWORK_ERROR);
			}
		});
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// There are no header views, so position indexes the adapter directly.
				startActivityForResult(new Intent(ResultsSearchFragmentActivity.this,DetailFragmentActivity.class).putExtra("CURRENT_ANNONCE", adapter.getItem(position)).putExtra("WHO_CALLED",0), Constants.REQUEST_CODE.FROM_RESULTS_TO_DETAIL);
			}
		});
	}
	
	private void initBtnMore(){
		// Hides the button once the last page is loaded or there are no pages. Example: with
		// NBR_PAGE_SEARCH at 3, the button shows after pages 1 and 2 and hides when current_page
		// reaches 3.
		if(current_page == AnnonceManager.NBR_PAGE_SEARCH || AnnonceManager.NBR_PAGE_SEARCH == 0)
			linMore.setVisibility(View.GONE);
		else linMore.setVisibility(View.VISIBLE);
	}
	
	private void doSearchQuery(){
		ProgressTraitment prog = new ProgressTraitment(ResultsSearchFragmentActivity.this) {
			@Override
			public void onLoadStarted() {
				// OFFRE is sent as 1 and any other segment as 2; the last argument asks for page
				// 1.
				listAnnonce = AnnonceManager.searchAnnonce(ResultsSearchFragmentActivity.this, word, metier_guide, region_guide, type_emploi_guide, contrat_guide, niveau_guide, experience_guide, whoSeg_selected == Constants.OFFRE ? 1 : 2,1);
			}

			@Override
			public void onLoadFinished() {
				// A null list is treated as a failed request, and an empty list as a search with
				// no matches.
				if(listAnnonce == null){
					if(!first_time) showMessage(Constants.MSG.MSG);
					if(first_time) showMessage(Constants.MSG.ERROR);
					
				}else if(listAnnonce != null && listAnnonce.size() == 0){
					showMessage(Constants.MSG.EMPTY_RESULT_WITH_CRITERIA);
					// An empty adapter is still installed, so the list shows no rows and the
					// footer has an adapter to attach to.
					listAnnonce = new ArrayList<Annonce>();
					adapter = new AnnonceAdapter(ResultsSearchFragmentActivity.this, listAnnonce,false);
					lvResult.setAdapter(adapter);
					current_page = 1;
				}else{
					adapter = new AnnonceAdapter(ResultsSearchFragmentActivity.this, listAnnonce,false);
					lvResult.setAdapter(adapter);
					current_page = 1;
				}
				initBtnMore();
				first_time = false;
			}
		};
		if(Functions.isNetWorkAvailable(this))
			prog.DoTraitement(null, null, false);
		else showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	private void loadMore(){
		ProgressTraitment prog = new ProgressTraitment(ResultsSearchFragmentActivity.this) {
			private ArrayList<Annonce> newListAnnonces = null;
			@Override
			public void onLoadStarted() {
				// Requests current_page + 1 without advancing current_page; only a non-null reply
				// advances it, so after a failure a retry asks for the same page.
				newListAnnonces = AnnonceManager.searchAnnonce(ResultsSearchFragmentActivity.this, word, metier_guide, region_guide, type_emploi_guide, contrat_guide, niveau_guide, experience_guide, whoSeg_selected == Constants.OFFRE ? 1 : 2,current_page + 1);
			}

			@Override
			public void onLoadFinished() {
				if(newListAnnonces == null){
					showMessage(Constants.MSG.MSG);
					
				}else if(newListAnnonces != null && newListAnnonces.size() == 0){
					// An empty page still counts as loaded, so the button state is recomputed and
					// can hide.
					current_page ++;
					initBtnMore();
					showMessage(Constants.MSG.EMPTY_RESULT_WITH_CRITERIA);
					
				}else{
					// Appends into the list the adapter already holds rather than building a new
					// adapter, which keeps the rows already shown.
					listAnnonce.addAll(newListAnnonces);
					adapter.notifyDataSetChanged();
					current_page ++;
					initBtnMore();
				}
			}
		};
		if(Functions.isNetWorkAvailable(this))
			prog.DoTraitement(null, null, false);
		else showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/**
	 * Each case builds an AlertMessage whose callbacks clear isShowing. The Dialog returned by
	 * dialog.show is displayed only when no other dialog is up. Only the ERROR case closes the
	 * activity, and only on OK.
	 */
	private void showMessage(final int msg) {
		Dialog d;
		AlertMessage dialog;

		switch (msg) {
		case Constants.MSG.MSG:
			dialog = new AlertMessage(ResultsSearchFragmentActivity.this) {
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
			d = dialog.show(getResources().getString(R.string.erreur_reessayer),
					getResources().getString(R.string.search_result),
					getResources().getString(R.string.btn_ok));
			if (!isShowing) {
				d.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.NETWORK_ERROR:
			dialog = new AlertMessage(ResultsSearchFragmentActivity.this) {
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
			d = dialog.show(getResources().getString(R.string.prob_de_connexion),
					getResources().getString(R.string.search_result),
					getResources().getString(R.string.btn_ok));
			if (!isShowing) {
				d.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.ERROR:
			dialog = new AlertMessage(ResultsSearchFragmentActivity.this) {
				@Override
				public void onOk() {
					isShowing = false;
					// An unrecoverable first search closes the screen when the user confirms.
					ResultsSearchFragmentActivity.this.finish();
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
			d = dialog.show(getResources().getString(R.string.erreur_reessayer),
					getResources().getString(R.string.search_result),
					getResources().getString(R.string.btn_ok));
			if (!isShowing) {
				d.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.EMPTY_RESULT_WITH_CRITERIA:
			dialog = new AlertMessage(ResultsSearchFragmentActivity.this) {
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
			d = dialog.show(getResources().getString(R.string.empty_result_with_criteria),
					getResources().getString(R.string.search_result),
					getResources().getString(R.string.btn_ok));
			if (!isShowing) {
				d.show();
				isShowing = true;
			}
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen; the item is still passed to super.
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards REDIRECT_CONNECT from the detail screen to this activity's caller and closes,
		// so the redirect travels back up the stack.
		if((requestCode == Constants.REQUEST_CODE.FROM_RESULTS_TO_DETAIL) && (resultCode == Constants.RESULT_CODE.REDIRECT_CONNECT)) {
			setResult(Constants.RESULT_CODE.REDIRECT_CONNECT);
			finish();
		}
	}
	/**
	 * PUB
	 */
	private void loadMoPubAd() {
		moPubView = (MoPubView)findViewById(R.id.adview);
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
        super.onResume();
        // Clears the flag on return so a dialog left from before the pause does not block new
        // ones.
        isShowing = false;
        Functions.freeMemory();
        EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.search_result));
    }
	
	private void initActionBar(){
		getSupportActionBar().setTitle(getString(R.string.search_result));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
