/*
 * Hosts the main screen: a sliding drawer of menu entries and a content area that shows one
 * fragment at a time, switched by updateContent from the tag of the tapped drawer view. Leaving
 * the home screen only hides it, while any other screen is removed when left. The fragment now
 * shown is kept in one field, so layout click handlers and action bar items can be forwarded to it
 * after a cast or type check. While the drawer is open, those handlers and the Back key only close
 * it. Static fields hold the login state, the user, shared reference lists and the analytics
 * tracker for other classes to read. onCreate starts an analytics session and a GCM registration,
 * and onDestroy cancels that work, stops the session and ends the process.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.fragments.AccountFragment;
import com.dalvimex.tunisieemploi.fragments.FavorisFragment;
import com.dalvimex.tunisieemploi.fragments.HomeFragment;
import com.dalvimex.tunisieemploi.fragments.MesAlertsFragment;
import com.dalvimex.tunisieemploi.fragments.MesPublicationsFragment;
import com.dalvimex.tunisieemploi.fragments.ProfilFragment;
import com.dalvimex.tunisieemploi.fragments.PublishFragment;
import com.dalvimex.tunisieemploi.fragments.SearchFragment;
import com.dalvimex.tunisieemploi.gcm.GCMManager;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.Contrat;
import com.dalvimex.tunisieemploi.object.Experience;
import com.dalvimex.tunisieemploi.object.Metier;
import com.dalvimex.tunisieemploi.object.Niveau;
import com.dalvimex.tunisieemploi.object.Region;
import com.dalvimex.tunisieemploi.object.TypeEmploi;
import com.dalvimex.tunisieemploi.object.User;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.BitmapManagerConnexion;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Extends the ActionBarSherlock fragment activity, so getSupportActionBar, getSupportMenuInflater
 * and support-library fragments are used together throughout.
 */
public class EmploiFragmentActivity extends SherlockFragmentActivity {

    // =========== Class model
    public static boolean is_user_connected = false;
    /**
     * setActionsView reads this whenever is_user_connected is true, so it must be non-null at
     * those times; nothing in this class assigns either field.
     */
    public static User user = null;
    // Shared reference lists
    public static ArrayList<Contrat> listContrats = null;
    /**
     * Each reference kind below is held as a list of objects plus two String arrays. Nothing in
     * this class fills any of them, so they stay null until other code sets them, and readers must
     * handle null.
     */
    public static String[] arraysContrats_name = null;
    public static String[] arraysContrats_name_indiff = null;

    public static ArrayList<Experience> listExperiences = null;
    public static String[] arraysExperiences_name = null;
    public static String[] arraysExperiences_name_indiff = null;

    public static ArrayList<Metier> listMetiers = null;
    public static String[] arraysMetiers_name = null;
    public static String[] arraysMetiers_name_indiff = null;

    public static ArrayList<Niveau> listNiveaux = null;
    public static String[] arraysNiveaux_name = null;
    public static String[] arraysNiveaux_name_indiff = null;

    public static ArrayList<Region> listRegions = null;
    public static String[] arraysRegions_name = null;
    public static String[] arraysRegions_name_indiff = null;

    public static ArrayList<TypeEmploi> listTypeEmploi = null;
    public static String[] arraysTypeEmploi_name = null;
    public static String[] arraysTypeEmploi_name_indiff = null;

    /**
     * Static like the lists above and also never assigned in this class.
     */
    public static ArrayList<Annonce> listAnnonces = null;

    /**
     * Set to this activity at the start of onCreate. The static sendAndSaveViewAnalytics uses it
     * to start a tracker session when none exists, so that method needs onCreate to have run
     * first.
     */
    public static Activity context = null;
    // ============ TAGS
    private String currentContentFragmentTag = null;
    /**
     * Tag of the screen last switched to. clickMenu compares the tapped view's tag with it, so
     * tapping the current entry does not rebuild the screen. It is set from the home entry in
     * initViews and again after each committed switch.
     */
    public static String prev_tag = "";

    // =========== Bitmaps processing
    private BitmapManagerConnexion bmpManager;

    // ########################## ACTIONS VIEW
    private ActionsContentView viewActionsContentView;
    private LinearLayout linCompteActions;
    private TextView tvDrawerConnexion;
    private ImageView ivConnexion;

    /**
     * Drawer entry now marked selected. clickMenu deselects it when another entry is chosen, so
     * one entry at a time carries the selected state once initViews has selected the home entry.
     */
    private View prev_view = null;

    /**
     * True while the exit dialog is up. showMessage shows a new dialog only while this is false,
     * and each dialog callback clears it, so repeated Back presses do not stack dialogs.
     */
    private boolean isShowing = false;

    private FragmentManager fm;
    /**
     * Fragment now placed in the content area, set by updateContent; every forwarding handler and
     * menu action casts or type-checks this one field.
     */
    private Fragment fragment;
    /**
     * A new transaction is begun into this field at each updateContent call.
     */
    private FragmentTransaction tr;

    // Handling menu
    public static MenuItem itemSearchView;
    /**
     * itemSearchView and this view are assigned only when the home menu is inflated.
     * itemSearchView is static, so after another menu is built it still refers to the last home
     * menu's item.
     */
    private SearchView searchView;

    /**
     * Background task that sends the registration id to the app server. It is non-null only while
     * it runs, because onPostExecute clears it, and onDestroy cancels it if it is still set.
     */
    private AsyncTask<Void, Void, Void> mGCMRegisterTask;

    /**
     * Shared with the static sendAndSaveViewAnalytics; it stays null until startAnalytics or that
     * method creates it.
     */
    public static GoogleAnalyticsTracker tracker;

    /**
     * Order matters here. context is set before anything can reach the static analytics helper.
     * setContentView comes before initViews because initViews looks up views. updateContent comes
     * last because it needs fm and the starting tag that initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = EmploiFragmentActivity.this;
        startAnalytics();
        setContentView(R.layout.main_layout);

        registerGCMClient();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        initViews();

        updateContent(currentContentFragmentTag);
    }

    /**
     * Wires the drawer and picks the starting screen. The home entry is selected, and its view tag
     * becomes both the current content tag and prev_tag, which onCreate then passes to
     * updateContent.
     */
    private void initViews() {

        linCompteActions = (LinearLayout) findViewById(R.id.linCompteActions);
        tvDrawerConnexion = (TextView) findViewById(R.id.tvDrawerConnexion);
        ivConnexion = (ImageView) findViewById(R.id.ivConnexion);

        // The missing-avatar drawable is registered with the shared loader once, before
        // setActionsView can load any profile picture.
        BitmapManagerConnexion.INSTANCE.setPlaceholder(BitmapFactory
                .decodeResource(getResources(), R.drawable.missing_avatar));

        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);

        // getDimension returns pixels, so the spacing is that size plus 30 pixels; for a dimension
        // resolving to 250 px the spacing width becomes 280.
        float width = getResources().getDimension(R.dimen.lin_width);
        viewActionsContentView.setSpacingWidth((int) (width + 30));
        viewActionsContentView.setActionsSpacingWidth(0);
        viewActionsContentView
                .setSpacingType(1);

        prev_view = findViewById(R.id.linAccueil);
        prev_view.setSelected(true);

        currentContentFragmentTag = prev_view.getTag().toString();
        prev_tag = currentContentFragmentTag;

        fm = getSupportFragmentManager();

        viewActionsContentView.demo();

        // Swiping is turned off whenever the content is shown and back on when it is not, so swipe
        // gestures act only while the drawer is open.
        viewActionsContentView
                .setOnActionsContentListener(new ActionsContentView.OnActionsContentListener() {

                    @Override
                    public void onContentStateChanged(ActionsContentView v,
                            boolean isContentShown) {
                        if (isContentShown) {
                            viewActionsContentView.setSwipingEnabled(false);
                        } else {
                            viewActionsContentView.setSwipingEnabled(true);
                        }
                    }
                });

        // Init profil users
        setActionsView();

    }

    /**
     * Switches the content area in one transaction. The current fragment is hidden if it is home
     * and removed otherwise; then the target is found by tag or created, and shown or added.
     * Recognised tags are the string resources accueil, chercher, publier, connexion, mes_favoris,
     * mes_pubs and mes_alerts. Any other tag returns before commit, so the queued hide or remove
     * is dropped and both tags stay unchanged.
     */
    public void updateContent(String contentTag) {

        tr = fm.beginTransaction();

        if (currentContentFragmentTag != null) {
            Fragment currentFragment = fm
                    .findFragmentByTag(currentContentFragmentTag);
            if (currentFragment != null) {
                // Home is only hidden, so its fragment and state are found again under its tag
                // later. Any other screen is removed, so coming back to it after that removal has
                // been carried out finds nothing under its tag and builds a new instance.
                if (currentContentFragmentTag.equals(getString(R.string.accueil))) {
                    tr.hide(currentFragment);
                } else {
                    tr.remove(currentFragment);
                }
            }
        }

        if (contentTag.equals(getString(R.string.accueil))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            // show alone does not run onResume for a fragment that was only hidden, so a reused
            // home fragment gets onResume called directly here.
            if (foundFragment != null) {
                fragment = foundFragment;
                ((HomeFragment) fragment).onResume();
            } else {
                fragment = new HomeFragment();
            }
        } 
        else if (contentTag.equals(getString(R.string.chercher))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            // Same reuse-or-create pattern as the home branch: a fragment still registered under
            // the tag is reused and its onResume called; otherwise a new SearchFragment is made.
            if (foundFragment != null) {
                fragment = foundFragment;
                ((SearchFragment) fragment).onResume();
            } else {
                fragment = new SearchFragment();
            }
        } 
        else if (contentTag.equals(getString(R.string.publier))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            if (foundFragment != null) {
                fragment = foundFragment;
                ((PublishFragment) fragment).onResume();
            } else {
                fragment = new PublishFragment();
            }
        } 
        else if (contentTag.equals(getString(R.string.connexion))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            // The connexion screen is always built fresh, as ProfilFragment when a user is
            // connected and AccountFragment otherwise. If a fragment with this tag is still there,
            // it is removed and the new one added, so logging in or out changes which screen
            // appears under the same tag while the hidden home screen stays.
            if (foundFragment != null) {
                if (is_user_connected) {
                    fragment = new ProfilFragment();
                } else {
                    fragment = new AccountFragment();
                }
                // Removing and adding under the same tag in one transaction swaps the screen
                // without leaving two fragments registered with that tag.
                tr.remove(foundFragment).add(R.id.content, fragment, currentContentFragmentTag);
            } else {
                if (is_user_connected) {
                    fragment = new ProfilFragment();
                } else {
                    fragment = new AccountFragment();
                }
                tr.add(R.id.content, fragment, currentContentFragmentTag);
            }
        } 
        else if (contentTag.equals(getString(R.string.mes_favoris))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            if (foundFragment != null) {
                // Favourites, publications and alerts below follow the same reuse-or-create
                // pattern, each casting the found fragment to its own type before calling
                // onResume.
                fragment = foundFragment;
                ((FavorisFragment) fragment).onResume();
            } else {
                fragment = new FavorisFragment();
            }
        } 
        else if (contentTag.equals(getString(R.string.mes_pubs))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            if (foundFragment != null) {
                fragment = foundFragment;
                 ((MesPublicationsFragment) fragment).onResume();
            } else {
                fragment = new MesPublicationsFragment();
            }
        } 
        else if (contentTag.equals(getString(R.string.mes_alerts))) {
            currentContentFragmentTag = contentTag;
            Fragment foundFragment = fm.findFragmentByTag(currentContentFragmentTag);
            
            if (foundFragment != null) {
                fragment = foundFragment;
                 ((MesAlertsFragment) fragment).onResume();
            } else {
                fragment = new MesAlertsFragment();
            }
        }
        else {
            return;
        }

        // The connexion branch already queued its add, so only the other screens are added here. A
        // new fragment is added under the current tag so the next lookup finds it, and one already
        // added is just shown.
        if (!contentTag.equals(getString(R.string.connexion))) {
            if (fragment.isAdded()) {
                tr.show(fragment);
            } else {
                tr.add(R.id.content, fragment, currentContentFragmentTag);
            }
        } else {
            // For connexion the fragment is always new and only queued for adding, so isAdded is
            // false and nothing more is done.
            if (fragment.isAdded()) {
                tr.show(fragment);
            }
        }

        // commit schedules the transaction rather than running it at once. prev_tag is still
        // updated right away, so a quick second tap on the same entry is ignored by clickMenu.
        tr.commit();

        prev_tag = currentContentFragmentTag;
    }

    // ######################## LEFT PART EVENTS
    public void clickMenu(View view) {
        // Drawer entries call this with their own view, whose tag must be a string updateContent
        // recognises. Example: with home shown, tapping the search entry moves the selection,
        // switches the screen and closes the drawer. Tapping home again only closes the drawer.
        String tag = (String) view.getTag();
        if (!prev_tag.equals(tag)) {
            view.setSelected(true);
            prev_view.setSelected(false);

            prev_view = view;

            updateContent(tag);
        }

        viewActionsContentView.showContent();
    }
    
    // ######################## ACCUEIL EVENTS
    public void region(View v) {
        // All the forwarding handlers follow one rule. If the drawer is open, the tap only closes
        // it. Otherwise the call goes to the current fragment cast to the expected type, here
        // HomeFragment, and the cast throws ClassCastException if another screen is current.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((HomeFragment) fragment).region(v);
        }
    }

    public void metier(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((HomeFragment) fragment).metier(v);
        }
    }

    // ######################## ACCOUNT EVENTS
    public void connexionAccount(View v) {
        // The connexion tag shows an AccountFragment only when is_user_connected was false at the
        // last switch, and these three handlers need that case.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((AccountFragment) fragment).connexionAccount(v);
        }
    }

    public void inscriptionAccount(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((AccountFragment) fragment).inscriptionAccount(v);
        }

    }

    public void forgetPassWordAccount(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((AccountFragment) fragment).forgetPassWordAccount(v);
        }

    }

    // ######################## PROFIL EVENTS

    public void validerProfil(View v) {
        // ProfilFragment is what the connexion tag shows while a user is connected; each profile
        // handler below casts to it.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((ProfilFragment) fragment).validerProfil(v);
        }
    }

    public void annulerProfil(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((ProfilFragment) fragment).annulerProfil(v);
        }
    }

    public void experienceProfil(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((ProfilFragment) fragment).experienceProfil(v);
        }
    }

    public void niveauProfil(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((ProfilFragment) fragment).niveauProfil(v);
        }
    }

    public void secteurProfil(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((ProfilFragment) fragment).secteurProfil(v);
        }
    }

    // ########################## PUBLISH EVENTS
    public void metierPublish(View v) {
        // Publish handlers forward to PublishFragment under the same close-the-drawer-first rule.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).metierPublish(v);
        }
    }

    public void typeEmploiPublish(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).typeEmploiPublish(v);
        }
    }

    public void contratPublish(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).contratPublish(v);
        }
    }

    public void niveauPublish(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).niveauPublish(v);
        }
    }

    public void experiencePublish(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).experiencePublish(v);
        }
    }

    public void regionPublish(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).regionPublish(v);
        }
    }

    public void publier(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).publier(v);
        }
    }

    public void addSuppLogo(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).addSuppLogo(v);
        }
    }

    public void reinitialiser(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((PublishFragment) fragment).reinitialiser(v);
        }
    }
    
    // ########################## MES ALERTS EVENTS
    public void reglageAlert(View v) {
        // The alert settings action is also reachable from the alert menu item in
        // onOptionsItemSelected, which calls the no-argument reglageAlert.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((MesAlertsFragment) fragment).reglageAlert(v);
        }
    }

    // ########################## SEARCH EVENTS

    public void metierSearch(View v) {
        // Search handlers forward to SearchFragment under the same close-the-drawer-first rule.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).metierSearch(v);
        }
    }

    public void typeEmploiSearch(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).typeEmploiSearch(v);
        }
    }

    public void contratSearch(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).contratSearch(v);
        }
    }

    public void niveauSearch(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).niveauSearch(v);
        }
    }

    public void experienceSearch(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).experienceSearch(v);
        }
    }

    public void regionSearch(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).regionSearch(v);
        }
    }

    public void validerSearch(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            ((SearchFragment) fragment).validerSearch(v);
        }
    }

    // #########################################################################
    // Utils
    public boolean isActionsShown() {
        // Exposes the drawer state to callers outside this class.
        return viewActionsContentView.isActionsShown();
    }

    public void showContents() {
        // Closes the drawer if it is open and does nothing otherwise.
        if (viewActionsContentView.isActionsShown())
            viewActionsContentView.showContent();
    }

    public void setTitle(String title) {
        // A title that Functions.isStringEmpty reports as empty leaves the current action bar
        // title unchanged.
        if (!Functions.isStringEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void redirectToAccueil() {
        // Goes through clickMenu rather than updateContent, so the drawer selection, prev_tag and
        // drawer state change together. As with a tap, if home is already current this only closes
        // the drawer.
        clickMenu(findViewById(R.id.linAccueil));
    }

    public void redirectToAccount() {
        // Same path as redirectToAccueil, using the account entry's view and tag.
        clickMenu(findViewById(R.id.linAccount));
    }

    /**
     * Refreshes the drawer header from the login state. When connected it shows the account
     * actions and the user's email, and loads the logo from the IMAGE_PROFIL prefix plus the logo
     * value at 100 by 100. Otherwise it hides those actions and shows the connexion label and the
     * default avatar.
     */
    public void setActionsView() {
        if (is_user_connected) {
            Functions.LOGE("is_user_connected", "is_user_connected");
            linCompteActions.setVisibility(View.VISIBLE);
            tvDrawerConnexion.setText(user.getEmail());
            if (!Functions.isStringEmpty(user.getLogo())) {
                BitmapManagerConnexion.INSTANCE.loadBitmap(
                        getString(R.string.IMAGE_PROFIL) + user.getLogo(),
                        ivConnexion, 100, 100, true);
            } else {
                // An empty logo falls back to the bundled avatar instead of a network load.
                ivConnexion.setImageResource(R.drawable.missing_avatar);
            }
        } else {
            Functions.LOGE("missing_avatar", "missing_avatar");
            linCompteActions.setVisibility(View.GONE);
            tvDrawerConnexion.setText(getString(R.string.connexion));
            ivConnexion.setImageResource(R.drawable.missing_avatar);
        }
    }

    public void initConnexionFragment() {
        // Rebuilds the connexion screen even when it is already current, because updateContent
        // always creates a new fragment for that tag. It picks ProfilFragment or AccountFragment
        // from is_user_connected at the moment of the call.
        updateContent(getString(R.string.connexion));
    }

    public void disconnectFragment() {
        // remove session
        UserManager.logOut();

        // Both steps read is_user_connected, so they run after UserManager.logOut and use whatever
        // state it leaves. The drawer header and the connexion screen are then rebuilt from that
        // state.
        setActionsView();
        updateContent(getString(R.string.connexion));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, Back only closes it and super is skipped. Otherwise the exit
        // confirmation is shown and super is skipped too, so only its OK leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return false;
            }
            showMessage(Constants.MSG.EXIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only Constants.MSG.EXIT is handled; any other value falls through the switch and does
     * nothing.
     */
    private void showMessage(int msg) {
        AlertMessage alertMessage;
        Dialog dialog;
        switch (msg) {
        case Constants.MSG.EXIT:

            alertMessage = new AlertMessage(this) {
                @Override
                public void onOk() {
                    isShowing = false;
                    EmploiFragmentActivity.this.finish();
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
            // A dialog is built on every call but shown only when none is already showing. OK
            // finishes the activity, while close and cancel only clear the flag.
            dialog = alertMessage.showCancelable(getResources().getString(
                    R.string.exit_app), getResources()
                    .getString(R.string.app_name), getResources()
                    .getString(R.string.btn_valider), getResources()
                    .getString(R.string.btn_annuler));

            if (!isShowing) {
                dialog.show();
                isShowing = true;
            }

            break;

        }
    }

    public void updateMenu() {
        // Makes the system call onCreateOptionsMenu again, so the menu follows the fragment now
        // shown.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on the current fragment's type. Home gets the search menu, and profile
        // and alerts get their own. Any other screen gets no inflated items, and true is still
        // returned.
        if (fragment instanceof HomeFragment) {
            getSupportMenuInflater().inflate(R.menu.home, menu);
            itemSearchView = menu.findItem(R.id.searchView);
            searchView = (SearchView) itemSearchView.getActionView();
            searchView
                    .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextSubmit(String query) {

                            // On submit the keyboard is hidden and the search item collapsed
                            // before the query goes to HomeFragment.doSearch. The type check skips
                            // the call if the screen has changed since this menu was built.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    searchView.getWindowToken(), 0);
                            itemSearchView.collapseActionView();
                            Functions
                                    .LOGE("========================",
                                            "onQueryTextSubmit --> " + query);

                            if (fragment != null
                                    && fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).doSearch(query);
                            }

                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Typing only logs the text; a search runs only on submit.
                            Functions
                                    .LOGE("========================",
                                            "onQueryTextChange --> " + newText);

                            return true;
                        }
                    });
        } else if (fragment instanceof ProfilFragment) {
            getSupportMenuInflater().inflate(R.menu.profil, menu);
        } else if (fragment instanceof MesAlertsFragment) {
            getSupportMenuInflater().inflate(R.menu.alert, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button collapses the search item, then toggles the drawer. Every other item
        // first closes an open drawer and consumes the click. Otherwise it is forwarded to the
        // current fragment when the type matches, and the result of super is returned.
        if (item.getItemId() == android.R.id.home) {
            itemSearchView.collapseActionView();
            viewActionsContentView.toggleActions();
            return true;
        } else if (item.getItemId() == R.id.other_profil_menu) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            }
        } else if (item.getItemId() == R.id.menu_region) {
            // The region and metier items belong to the home menu, so they collapse its search
            // item before acting.
            itemSearchView.collapseActionView();
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).region();
                }
            }

        } else if (item.getItemId() == R.id.menu_metier) {
            itemSearchView.collapseActionView();
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).metier();
                }
            }

        } else if (item.getItemId() == R.id.menu_deconnexion) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof ProfilFragment) {
                    ((ProfilFragment) fragment).disconnect();
                }
            }
        } else if (item.getItemId() == R.id.menu_editerProfil) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof ProfilFragment) {
                    ((ProfilFragment) fragment).editerProfil();
                }
            }
        } else if (item.getItemId() == R.id.menu_changePhoto) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof ProfilFragment) {
                    ((ProfilFragment) fragment).changePhoto();
                }
            }
        } else if (item.getItemId() == R.id.menu_suppPhoto) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof ProfilFragment) {
                    ((ProfilFragment) fragment).suppPhoto();
                }
            }
        } else if (item.getItemId() == R.id.menu_changePassword) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof ProfilFragment) {
                    ((ProfilFragment) fragment).changePassword();
                }
            }
        }
        
        else if (item.getItemId() == R.id.menu_reglage) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.showContent();
                return true;
            } else {
                if (fragment instanceof MesAlertsFragment) {
                    ((MesAlertsFragment) fragment).reglageAlert();
                }
            }
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a tracker session with the IdAnalytics resource and a 10 second dispatch period. It
     * then records the home page under the "/Emplois-Android : " prefix that every tracked page
     * name uses.
     */
    private void startAnalytics() {
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(R.string.IdAnalytics), 10, EmploiFragmentActivity.this);
        tracker.trackPageView("/Emplois-Android : "+getString(R.string.accueil));
    }
    
    /**
     * Sends queued hits and ends the session, then requests garbage collection and kills the app's
     * own process. Once onDestroy calls this, the whole process ends, not only this activity.
     */
    private void stopAnalytics() {
        if(tracker != null) {
            tracker.dispatch();
            tracker.stopSession();
        }
        System.gc();
        android.os.Process.killProcess(android.os.Process.myPid()) ;
    }
    
    public static void sendAndSaveViewAnalytics(String page) {
        
        // With a tracker, pending hits are dispatched before the new page view is queued. Without
        // one, a session is started from the static context, which needs onCreate to have run.
        // Exceptions are printed and swallowed, so analytics never fails the caller. Example: page
        // "Favoris" is tracked as "/Emplois-Android : Favoris".
        try {
            if(tracker != null) {
                tracker.dispatch();
                tracker.trackPageView("/Emplois-Android : "+page);
            } else {
                tracker = GoogleAnalyticsTracker.getInstance();
                tracker.startNewSession(context.getString(R.string.IdAnalytics), 10, context);
                tracker.trackPageView("/Emplois-Android : "+page);
            }
            
        }catch(Exception e) { e.printStackTrace();}
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        Functions.freeMemory();
    }

    // GCM
    private void registerGCMClient() {
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);
        
        // checkDevice above throws if the device cannot use GCM. An empty id means no GCM
        // registration yet, so one is requested asynchronously with the sender_id resource.
        // Otherwise the id is sent to the app server in the background, but only when GCMRegistrar
        // has no record of a server registration.
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (TextUtils.isEmpty(regId)) {
            GCMRegistrar.register(this, getString(R.string.sender_id));
        } else {
            if (!GCMRegistrar.isRegisteredOnServer(this)) {
                mGCMRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // doInBackground keeps this call off the main thread. It passes the device
                        // UID from Functions together with the GCM id.
                        boolean registeredOnServer = GCMManager.register(EmploiFragmentActivity.this, 
                                Functions.getUIDDevice(EmploiFragmentActivity.this), regId);

                        // Registration with the app server failed, so
                        // unregister the device from GCM; registration is
                        // attempted again on the next start.
                        if (!registeredOnServer) {
                            GCMRegistrar.unregister(EmploiFragmentActivity.this);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mGCMRegisterTask = null;
                    }

                };
                // The three nulls fill the Void varargs; the task's only effects are the server
                // call and a possible GCM unregistration.
                mGCMRegisterTask.execute(null, null, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling lets an unfinished server registration be interrupted. Because onPostExecute
        // clears the field, a finished task is not cancelled again.
        if (mGCMRegisterTask != null) {
            mGCMRegisterTask.cancel(true);
        }

        stopAnalytics();
        
        Functions.freeMemory();
    }
}
