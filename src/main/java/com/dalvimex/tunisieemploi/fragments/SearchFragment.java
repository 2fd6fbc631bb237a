/*
 * Collects search criteria (a free-text word, six category pickers and an offer/request choice)
 * and passes them to a results activity. Each picker opens a one-wheel dialog over a name array
 * held statically by EmploiFragmentActivity, starting at the last confirmed index. Confirming
 * stores the index, writes the name into the matching TextView and looks up that name's guid.
 * validerSearch packs the word, the six guids and the offer/request value into a Bundle sent under
 * "QUERY". All six pickers share one isShowing flag, so a second picker is not shown while one is
 * still open.
 */
package com.dalvimex.tunisieemploi.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.ResultsSearchFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.MyCustomDialog;
import com.dalvimex.tunisieemploi.object.ContratManager;
import com.dalvimex.tunisieemploi.object.ExperienceManager;
import com.dalvimex.tunisieemploi.object.MetierManager;
import com.dalvimex.tunisieemploi.object.NiveauManager;
import com.dalvimex.tunisieemploi.object.RegionManager;
import com.dalvimex.tunisieemploi.object.TypeEmploiManager;
import com.dalvimex.tunisieemploi.utils.widget.CancelableEditText;
import com.mopub.mobileads.MoPubView;

@SuppressWarnings("deprecation")
public class SearchFragment extends SherlockFragment {

    // Widgets
    private MoPubView moPubView;

    /**
     * Each TextView displays the name last confirmed in its picker and is written only from that
     * picker's onOk.
     */
    private CancelableEditText cancelableEditWordSearch;
    private TextView tvMetierSearch, tvTypeEmploiSearch, tvContratSearch, tvNiveauSearch, tvExperienceSearch,
            tvRegionSearch;
    /**
     * Its listener sets whoSeg_selected.
     */
    private RadioGroup rgODSearch;

    // Params
    private boolean isShowing = false;

    /**
     * Index into the matching name array. It starts at 0, so a picker first opens on the array's
     * first entry, and it keeps the last confirmed choice between openings.
     */
    private int current_metier_pos = 0;
    private int current_typeEmploi_pos = 0;
    private int current_contrat_pos = 0;
    private int current_niveau_pos = 0;
    private int current_experience_pos = 0;
    private int current_region_pos = 0;

    /**
     * Each guid stays -1 until its picker is confirmed, and -1 is sent unchanged in the query for
     * any category left unchosen.
     */
    private int guid_metier = -1;
    private int guid_typeEmploi = -1;
    private int guid_contrat = -1;
    private int guid_niveau = -1;
    private int guid_experience = -1;
    private int guid_region = -1;
    /**
     * Defaults to OFFRE, so a search sent before touching the radio group is for offers.
     */
    private int whoSeg_selected = Constants.OFFRE;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view.
        View v = inflater.inflate(R.layout.search_layout, container, false);

        // Send Analytics Hit
        EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.chercher));

        // 1. Find Views
        findViews(v);

        return v;
    }

    /**
     * Loads the ad, looks up every input view and registers the radio listener. Unlike the other
     * fragment, no further setup follows.
     */
    private void findViews(View v) {

        loadMoPubAd(v);

        cancelableEditWordSearch = (CancelableEditText) v.findViewById(R.id.cancelableEditWordSearch);

        tvMetierSearch = (TextView) v.findViewById(R.id.tvMetierSearch);
        tvTypeEmploiSearch = (TextView) v.findViewById(R.id.tvTypeEmploiSearch);
        tvContratSearch = (TextView) v.findViewById(R.id.tvContratSearch);
        tvNiveauSearch = (TextView) v.findViewById(R.id.tvNiveauSearch);
        tvExperienceSearch = (TextView) v.findViewById(R.id.tvExperienceSearch);
        tvRegionSearch = (TextView) v.findViewById(R.id.tvRegionSearch);

        rgODSearch = (RadioGroup) v.findViewById(R.id.rgODSearch);

        // 1. Initialize Events Listeners
        rgODSearch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the two known radio ids change the value; any other id leaves the previous
                // choice.
                switch (checkedId) {
                    case R.id.rbOffreSearch:

                        whoSeg_selected = Constants.OFFRE;
                        break;

                    case R.id.rbDemandeSearch:

                        whoSeg_selected = Constants.DEMANDE;
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Example: confirming index 3 shows arraysMetiers_name_indiff[3] in tvMetierSearch and sets
     * guid_metier to the guid found for that same name. Cancelling leaves both index and guid
     * unchanged. This picker passes Gravity.LEFT and 2 where the other five pass Gravity.CENTER
     * and 1.
     */
    public void metierSearch(View v) {

        MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

            @Override
            public void onOk() {

                isShowing = false;
                // The same index drives both the label and the name lookup, so the shown text and
                // the stored guid always refer to the same entry.
                current_metier_pos = oneWheel.getCurrentItem();

                // Update the textView
                tvMetierSearch.setText(EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);

                // Update the guid
                guid_metier = MetierManager.getMetierGuidByName(getActivity(),
                        EmploiFragmentActivity.arraysMetiers_name_indiff[current_metier_pos]);
            }

            @Override
            public void onCancel() {

                isShowing = false;
            }
        };

        // The dialog is built on every call, even when it will not be shown.
        Dialog d = dialog.getDialogOnePicker(current_metier_pos, EmploiFragmentActivity.arraysMetiers_name_indiff,
                getActivity().getString(R.string.choose_metier), getActivity().getString(R.string.btn_valider),
                getActivity().getString(R.string.btn_annuler), Gravity.LEFT, 2);

        // If another picker is still marked as showing, this dialog is dropped.
        if (!isShowing) {

            d.show();
            isShowing = true;
        }
    }

    /**
     * Same flow as metierSearch, over arraysTypeEmploi_name_indiff, storing guid_typeEmploi.
     */
    public void typeEmploiSearch(View v) {

        MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

            @Override
            public void onOk() {

                isShowing = false;
                current_typeEmploi_pos = oneWheel.getCurrentItem();

                // Update the textView
                tvTypeEmploiSearch.setText(EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);

                // Update the guid
                guid_typeEmploi = TypeEmploiManager.getTypeEmploiGuidByName(getActivity(),
                        EmploiFragmentActivity.arraysTypeEmploi_name_indiff[current_typeEmploi_pos]);
            }

            @Override
            public void onCancel() {

                isShowing = false;
            }
        };

        Dialog d = dialog.getDialogOnePicker(current_typeEmploi_pos,
                EmploiFragmentActivity.arraysTypeEmploi_name_indiff, getActivity().getString(R.string.choose_typeemploi),
                getActivity().getString(R.string.btn_valider), getActivity().getString(R.string.btn_annuler),
                Gravity.CENTER, 1);

        if (!isShowing) {

            d.show();
            isShowing = true;
        }
    }

    /**
     * Same flow over arraysContrats_name_indiff, storing guid_contrat.
     */
    public void contratSearch(View v) {

        MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

            @Override
            public void onOk() {

                isShowing = false;
                current_contrat_pos = oneWheel.getCurrentItem();

                // Update the textView
                tvContratSearch.setText(EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);

                // Update the guid
                guid_contrat = ContratManager.getContratGuidByName(getActivity(),
                        EmploiFragmentActivity.arraysContrats_name_indiff[current_contrat_pos]);
            }

            @Override
            public void onCancel() {

                isShowing = false;
            }
        };

        Dialog d = dialog.getDialogOnePicker(current_contrat_pos, EmploiFragmentActivity.arraysContrats_name_indiff,
                getActivity().getString(R.string.choose_contrat), getActivity().getString(R.string.btn_valider),
                getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

        if (!isShowing) {

            d.show();
            isShowing = true;
        }
    }

    /**
     * Same flow over arraysNiveaux_name_indiff, storing guid_niveau.
     */
    public void niveauSearch(View v) {

        MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

            @Override
            public void onOk() {

                isShowing = false;
                current_niveau_pos = oneWheel.getCurrentItem();

                // Update the textView
                tvNiveauSearch.setText(EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);

                // Update the guid
                guid_niveau = NiveauManager.getNiveauGuidByName(getActivity(),
                        EmploiFragmentActivity.arraysNiveaux_name_indiff[current_niveau_pos]);
            }

            @Override
            public void onCancel() {

                isShowing = false;
            }
        };

        Dialog d = dialog.getDialogOnePicker(current_niveau_pos, EmploiFragmentActivity.arraysNiveaux_name_indiff,
                getActivity().getString(R.string.choose_niveau), getActivity().getString(R.string.btn_valider),
                getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

        if (!isShowing) {

            d.show();
            isShowing = true;
        }
    }

    /**
     * Same flow over arraysExperiences_name_indiff, storing guid_experience.
     */
    public void experienceSearch(View v) {

        MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

            @Override
            public void onOk() {

                isShowing = false;
                current_experience_pos = oneWheel.getCurrentItem();

                // Update the textView
                tvExperienceSearch
                        .setText(EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);

                // Update the guid
                guid_experience = ExperienceManager.getExperienceGuidByName(getActivity(),
                        EmploiFragmentActivity.arraysExperiences_name_indiff[current_experience_pos]);
            }

            @Override
            public void onCancel() {

                isShowing = false;
            }
        };

        Dialog d = dialog.getDialogOnePicker(current_experience_pos,
                EmploiFragmentActivity.arraysExperiences_name_indiff,
                getActivity().getString(R.string.choose_experience), getActivity().getString(R.string.btn_valider),
                getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

        if (!isShowing) {

            d.show();
            isShowing = true;
        }
    }

    /**
     * Same flow over arraysRegions_name_indiff, storing guid_region.
     */
    public void regionSearch(View v) {

        MyCustomDialog dialog = new MyCustomDialog(getActivity()) {

            @Override
            public void onOk() {

                isShowing = false;
                current_region_pos = oneWheel.getCurrentItem();

                // Update the textView
                tvRegionSearch.setText(EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);

                // Update the guid
                guid_region = RegionManager.getRegionGuidByName(getActivity(),
                        EmploiFragmentActivity.arraysRegions_name_indiff[current_region_pos]);
            }

            @Override
            public void onCancel() {

                isShowing = false;
            }
        };

        Dialog d = dialog.getDialogOnePicker(current_region_pos, EmploiFragmentActivity.arraysRegions_name_indiff,
                getActivity().getString(R.string.choose_region), getActivity().getString(R.string.btn_valider),
                getActivity().getString(R.string.btn_annuler), Gravity.CENTER, 1);

        if (!isShowing) {

            d.show();
            isShowing = true;
        }
    }

    /**
     * Example: if the user types " java " and confirms only a region, WORD is "java", REGION
     * carries that region's guid, and the other four category keys carry -1.
     */
    public void validerSearch(View v) {

        // Put all datas in bundle
        Bundle b = new Bundle();
        // Surrounding spaces are trimmed, so a blank field is sent as an empty string.
        b.putString("WORD", cancelableEditWordSearch.getText().toString().trim());
        b.putInt("METIER", guid_metier);
        b.putInt("REGION", guid_region);
        b.putInt("TYPE_EMPLOI", guid_typeEmploi);
        b.putInt("CONTRAT", guid_contrat);
        b.putInt("NIVEAU", guid_niveau);
        b.putInt("EXPERIENCE", guid_experience);
        b.putInt("OFFRE_DEMANDE", whoSeg_selected);

        // The request code lets onActivityResult react only to results from this search.
        startActivityForResult(
                new Intent(getSherlockActivity(), ResultsSearchFragmentActivity.class).putExtra("QUERY", b), Constants.REQUEST_CODE.FROM_SEARCH_TO_RESULTS);
    }

    /**
     * Only REDIRECT_CONNECT from the results screen has an effect, switching the activity to the
     * account section. Other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Constants.REQUEST_CODE.FROM_SEARCH_TO_RESULTS)
            // Redirect to the Account Fragment
            if (resultCode == Constants.RESULT_CODE.REDIRECT_CONNECT)
                ((EmploiFragmentActivity) getSherlockActivity()).redirectToAccount();
    }

    /**
     * Must run before any onDestroy, which calls destroy on moPubView.
     */
    private void loadMoPubAd(View v) {

        moPubView = (MoPubView) v.findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
    }

    @Override
    public void onDestroy() {

        moPubView.destroy();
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
        ((EmploiFragmentActivity) getActivity()).setTitle(getActivity().getString(R.string.chercher));

        EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.chercher));
    }
}
