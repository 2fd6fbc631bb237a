/*
 * Shows the signed-in user's own announcements in a paged list, with a footer button that fetches
 * later pages and a tap on an item that opens a detail screen. onCreateView inflates the layout,
 * findViews builds the ad and the footer, and setViews attaches the listeners and starts the
 * first-page load. getDataListView replaces the list and resets current_page to 1, while
 * startWSLoadMore appends the next page and advances current_page; both finish through
 * initBtnMore, which shows or hides the footer. Errors and empty results go through showMessage,
 * whose dialogs share the isShowing flag. A delete or update result from the detail screen reloads
 * from page one.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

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

@SuppressWarnings("deprecation")
public class MesPublicationsFragment extends SherlockFragment {

    // Widgets
    private MoPubView moPubView;

    /**
     * The list's only footer is linMore, and adapter is always built over listAnnonces, so changes
     * to that list show up once the adapter is notified.
     */
    private ListView lvPublications;
    private AnnonceAdapter adapter;

    /**
     * Both are created in code rather than inflated: linMore centres btnMore, and initBtnMore
     * hides or shows linMore as a whole.
     */
    private Button btnMore;
    private LinearLayout linMore;

    // Params
    private boolean isShowing = false;

    /**
     * Last page number loaded. The next load-more request asks for current_page + 1, a full reload
     * resets it to 1, and any load-more that does not return null advances it by one.
     */
    private int current_page = 1;

    /**
     * Stays null until the first load finishes. After that it is the same list the adapter holds,
     * which startWSLoadMore extends in place.
     */
    private ArrayList<Annonce> listAnnonces = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View v = inflater.inflate(R.layout.mes_publications, container, false);

        // Send Analytics Hit
        EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.mes_pubs));

        // 1. Find Views
        findViews(v);

        // 2. Set Views
        setViews();

        return v;
    }

    private void findViews(View root) {

        // The ad view is looked up and loaded here, and onDestroy depends on moPubView having been
        // set by this call.
        loadMoPubAd(root);

        lvPublications = (ListView) root.findViewById(R.id.lvPublications);

        btnMore = new Button(getActivity());

        linMore = new LinearLayout(getActivity());
        linMore.setGravity(Gravity.CENTER_HORIZONTAL);

        btnMore.setBackgroundResource(R.drawable.btn_default_holo_light);
        btnMore.setTextColor(getResources().getColorStateList(R.color.btn_textcolor));
        btnMore.setTextSize(15);
        // Wrap-content size, so the button keeps its text width inside the centred LinearLayout.
        btnMore.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnMore.setPadding(15, 0, 15, 0);
        linMore.addView(btnMore);
        linMore.setPadding(40, 5, 40, 40);

        // append string
        btnMore.setText(getActivity().getString(R.string.plus_d_annonces));
    }

    /**
     * Must run after findViews, since it uses lvPublications, linMore and btnMore. The footer is
     * added as not selectable, so taps on it reach only btnMore and never the item listener.
     */
    private void setViews() {
        // Add the Footer View To The LitView
        lvPublications.addFooterView(linMore, null, false);

        // 1. Initialize Events Listeners
        btnMore.setOnClickListener(new OnClickListener() {

            // While the activity's actions menu is shown, a tap only calls showContents and no
            // page is requested.
            @Override
            public void onClick(View v) {

                // Retrieve the informations from the WebService and Load More datas (Announces)
                // Here we check if the ActionItemMenu (at the right) is shown or not
                if (((EmploiFragmentActivity) getActivity()).isActionsShown())
                    ((EmploiFragmentActivity) getActivity()).showContents();
                else
                    startWSLoadMore();
            }
        });

        // No header view is added, so position indexes the adapter directly. The request code lets
        // onActivityResult recognise what comes back from the detail screen.
        lvPublications.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Check if the actions menu is shown
                if (((EmploiFragmentActivity) getActivity()).isActionsShown())
                    ((EmploiFragmentActivity) getActivity()).showContents();
                else
                    startActivityForResult(new Intent(getActivity(), DetailFragmentActivity.class)
                    .putExtra("CURRENT_ANNONCE", adapter.getItem(position)).putExtra("WHO_CALLED", 2), Constants.REQUEST_CODE.FROM_PUBSFRAGMENT_TO_DETAIL);
            }
        });

        // 2. Load the publications
        getDataListView();
    }

    // Load the first page of the user's publications from the Web Service
    private void getDataListView() {

        // 1. Put the progress
        ProgressTraitment prog = new ProgressTraitment(getActivity()) {

            // Carries the result from onLoadStarted to onLoadFinished. A null value is treated as
            // a failed request.
            private ArrayList<Annonce> newListAnnonces = null;

            @Override
            public void onLoadStarted() {

                // Always asks for page 1, which is why every success path below sets current_page
                // to 1.
                newListAnnonces = UserManager.getMesPubs(getActivity(), EmploiFragmentActivity.user.getId(), 1);
            }

            @Override
            public void onLoadFinished() {

                // On failure only the error dialog appears; the list, adapter and page count are
                // left as they were.
                if (newListAnnonces == null)
                    showMessage(Constants.MSG.ERROR);
                else if (newListAnnonces != null && newListAnnonces.size() == 0) {
                    // An empty result still gets a new empty adapter, so items from an earlier
                    // load disappear before the empty-result dialog is shown.
                    listAnnonces = new ArrayList<Annonce>();

                    adapter = new AnnonceAdapter(getActivity(), listAnnonces, true);
                    lvPublications.setAdapter(adapter);

                    // Remove or Add the Button MoreAnnonces

                    current_page = 1;
                    initBtnMore();

                    showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
                } else {
                    // The returned list becomes listAnnonces itself, so later pages are appended
                    // to this object.
                    listAnnonces = newListAnnonces;

                    adapter = new AnnonceAdapter(getActivity(), listAnnonces, true);
                    lvPublications.setAdapter(adapter);

                    // Remove or Add the Button MoreAnnonces

                    current_page = 1;
                    initBtnMore();
                }
            }
        };

        // Without a network the request is never started and the list is left untouched.
        if (Functions.isNetWorkAvailable(getActivity()))
            prog.DoTraitement("", "", false);
        else
            showMessage(Constants.MSG.NETWORK_ERROR);
    }

    /**
     * Example: after the first load current_page is 1, so page 2 is requested, and on success
     * current_page becomes 2.
     */
    private void startWSLoadMore() {

        // 1. Put the progress
        ProgressTraitment prog = new ProgressTraitment(getActivity()) {

            private ArrayList<Annonce> newListAnnonces = null;

            @Override
            public void onLoadStarted() {

                newListAnnonces = UserManager.getMesPubs(getActivity(), EmploiFragmentActivity.user.getId(),
                        current_page + 1);
            }

            @Override
            public void onLoadFinished() {

                if (newListAnnonces == null)
                    showMessage(Constants.MSG.ERROR);
                else if (newListAnnonces != null && newListAnnonces.size() == 0) {
                    // An empty page still counts as loaded, so current_page moves forward before
                    // initBtnMore compares it with NBR_PAGE_PUBS.
                    current_page++;

                    // Remove or Add the Button MoreAnnonces
                    initBtnMore();

                    showMessage(Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA);
                } else {
                    // Appending to the list the adapter already wraps means notifyDataSetChanged
                    // is enough, and the scroll position is kept.
                    listAnnonces.addAll(newListAnnonces);
                    adapter.notifyDataSetChanged();

                    current_page++;

                    // Remove or Add the Button MoreAnnonces
                    initBtnMore();
                }
            }
        };

        if (Functions.isNetWorkAvailable(getActivity()))
            prog.DoTraitement("", "", false);
        else
            showMessage(Constants.MSG.NETWORK_ERROR);
    }

    /**
     * Example with NBR_PAGE_PUBS at 3: the footer stays visible after pages 1 and 2 and is hidden
     * once current_page reaches 3. A value of 0 hides it at any page.
     */
    private void initBtnMore() {
        if (current_page == AnnonceManager.NBR_PAGE_PUBS || AnnonceManager.NBR_PAGE_PUBS == 0)
            linMore.setVisibility(View.GONE);
        else
            linMore.setVisibility(View.VISIBLE);
    }

    /**
     * Each case builds an AlertMessage whose three callbacks clear isShowing. The returned Dialog
     * is shown only when isShowing is false. Any other msg value does nothing.
     */
    private void showMessage(int msg) {

        Dialog d;
        switch (msg) {

            case Constants.MSG.ERROR:

                AlertMessage dialog = new AlertMessage(getActivity()) {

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

                d = dialog.show(getActivity().getResources().getString(R.string.erreur_reessayer), getActivity()
                        .getResources().getString(R.string.mes_pubs),
                        getActivity().getResources().getString(R.string.btn_ok));

                if (!isShowing) {

                    d.show();
                    isShowing = true;
                }
                break;
            case Constants.MSG.NETWORK_ERROR:

                dialog = new AlertMessage(getActivity()) {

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

                d = dialog.show(getActivity().getResources().getString(R.string.prob_de_connexion), getActivity()
                        .getResources().getString(R.string.mes_pubs),
                        getActivity().getResources().getString(R.string.btn_ok));

                if (!isShowing) {

                    d.show();
                    isShowing = true;
                }
                break;
            case Constants.MSG.EMPTY_RESULT_WITHOUT_CRITERIA:

                dialog = new AlertMessage(getActivity()) {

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

                d = dialog.show(getActivity().getResources().getString(R.string.empty_result_without_criteria),
                        getActivity().getResources().getString(R.string.mes_pubs),
                        getActivity().getResources().getString(R.string.btn_ok));

                if (!isShowing) {

                    d.show();
                    isShowing = true;
                }
                break;
        }
    }

    /**
     * Results are handled only for the request started from an item tap, and only a delete or an
     * update leads to a full reload from page one. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Constants.REQUEST_CODE.FROM_PUBSFRAGMENT_TO_DETAIL)
            if (resultCode == Constants.RESULT_CODE.SUPP_MY_PUB)
                getDataListView(); // Reload the Pubs
            else if (resultCode == Constants.RESULT_CODE.ANNONCE_UPDATED) // Récupérer le résultat de l'activité et relancer la requete pour recharger
                // les annonces

                getDataListView();
    }

    private void loadMoPubAd(View v) {
        moPubView = (MoPubView) v.findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
    }

    /**
     * The ad view is released before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        moPubView.destroy();

        Functions.freeMemory();
        super.onDestroy();
    }

    /**
     * Runs on every return to this fragment, so the activity's menu and title are reset here. On a
     * first display, both onCreateView and this method send the analytics hit.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Re-generate the menu
        ((EmploiFragmentActivity) getActivity()).updateMenu();
        ((EmploiFragmentActivity) getActivity()).setTitle(getActivity().getString(R.string.mes_pubs));

        EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.mes_pubs));
    }
}
