/*
 * Lets the user share a link to Facebook with an editable message, showing a thumbnail of the post
 * picture and a MoPub banner. onCreate works out the placeholder logo's aspect ratio, then builds
 * the action bar, ad, views and share data in that order. The link fields filled in init are read
 * later by publishMessage. validerShare checks the network, then publishes at once when the facade
 * is authorized, or asks for authorization and publishes on success. onStart registers the event
 * observer and starts authorization. onDestroy releases the ad and observer and logs the session
 * out.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalvimex.sharelib.common.AuthListener;
import com.dalvimex.sharelib.facebook.FacebookFacade;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.utils.BitmapManager;
import com.dalvimex.tunisieemploi.utils.BitmapManagerDetail;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.share.FacebookEventObserver;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

public class FacebookFragmentActivity extends SherlockFragmentActivity {

	private EditText editDescFB;
	private ImageView fb_thumb;
	private LinearLayout lin_fb_thumb;

	private MoPubView moPubView;

	/**
	 * Created in init and used by validerShare, onStart and onDestroy, so init must run before the
	 * activity starts.
	 */
	private FacebookFacade facebook;
	private FacebookEventObserver facebookEventObserver;

	// message à publier
	private String picture;
	/**
	 * Read from the launching intent's extras; they stay null when the intent carries no extras.
	 */
	private String link;
	private String linkName;
	private String linkDescription;
	private Map<String, String> actionsMap;

	// les dimensions de la l'image
	private int height;
	private int width;

	/**
	 * Stays 0 when the logo has no usable intrinsic size, which makes init fall back to a fixed
	 * ratio.
	 */
	private float logoRatio = 0.0f;

	/**
	 * Set when the network-error dialog is shown and cleared by each of its callbacks, so repeated
	 * taps don't stack dialogs.
	 */
	private boolean isShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.share_fb));
		setContentView(R.layout.facebook);

		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.logo_aut));

		height = getResources().getDrawable(R.drawable.logo_aut).getIntrinsicHeight();
		width = getResources().getDrawable(R.drawable.logo_aut).getIntrinsicWidth();

		// getIntrinsicHeight/Width return -1 for drawables without an intrinsic size, and a zero
		// height would divide by zero, so both cases leave logoRatio at 0.
		if (height != -1 && width != -1) {
			if (height != 0) {
				// For example, a 110×140 logo gives 110/140 ≈ 0.786.
				logoRatio = (float) width / height;
			}
		}

		// The layout is already set, so the ad view can be found here; findViews must run before
		// init because init writes into fb_thumb and editDescFB.
		initActionBar();
		loadMoPubAd();
		findViews();
		init();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.share_fb));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * recuperation des views
	 */
	private void findViews() {
		editDescFB = (EditText) findViewById(R.id.editDescFB);
		lin_fb_thumb = (LinearLayout) findViewById(R.id.lin_fb_thumb);
		fb_thumb = (ImageView) findViewById(R.id.fb_thumb);
	}

	/**
	 * initilisation
	 */
	private void init() {
		// instancier un objet de la facade
		facebook = new FacebookFacade(this, getString(R.string.FACEBOOK_APP_ID));
		facebookEventObserver = FacebookEventObserver.newInstance();
		// recuperer le message
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			link = bundle.getString("POST_LINK");
			linkName = bundle.getString("POST_LINK_NAME");
			linkDescription = bundle.getString("POST_LINK_DESCRIPTION");
			picture = bundle.getString("POST_PICTURE");

			// Passed with every publish as extra actions on the posted link.
			actionsMap = new HashMap<String, String>();
			actionsMap.put("Application Tunisie Emploi V1.0 powered By Nordwave",
					"https://play.google.com/store/apps/details?id=com.dalvimex.tunisieemploi");

			fb_thumb.setTag(picture);
			// The thumbnail is loaded with a height of 30% of the screen width and a width scaled
			// by the ratio. With mScreenWidth 720 and no ratio, the height is 216 px and the width
			// is (int)(0.785714286 × 0.3 × 720) = 169 px.
			fb_thumb.setVisibility(View.VISIBLE);
			// largeur selon le ratio de l'image par défaut, hauteur à 30% de l'écran
			BitmapManagerDetail.INSTANCE.loadBitmap(picture, fb_thumb,
					(int) ((logoRatio == 0 ? 0.785714286 : logoRatio) * 0.3 * Constants.mScreenWidth),
					(int) (0.3 * Constants.mScreenWidth), false);
		}

		editDescFB.setText("J'ai découvert l'article ci-joint à l'aide de l'application Tunisie Emploi. Pour plus d'articles , je vous recommande cette application.");
	}

	/**
	 * clic listener
	 */
	public void validerShare(View v) {
		// Runs on the button click. With no network, only the connection dialog is shown and
		// nothing is sent.
		if (Functions.isNetWorkAvailable(this)) {
			// When already authorized, the post goes out and the screen closes in one step.
			// Otherwise publishing waits for the auth callback.
			if (facebook.isAuthorized()) {
				publishMessage();
				finish();
			}
			// facebook not authorized
			else {
				// demander une autorisation
				AuthListener authListener = new AuthListener() {

					/**
					 * (non-Javadoc)
					 * 
					 * @see com.dalvimex.sharelib.common.AuthListener#onAuthSucceed()
					 */
					public void onAuthSucceed() {
						publishMessage();
						finish();
					}

					/**
					 * (non-Javadoc)
					 * 
					 * @see com.dalvimex.sharelib.common.AuthListener#onAuthFail(java.lang.String)
					 */
					public void onAuthFail(String error) {
					}
				};

				// autorise l'utilsateur à se connecter
				facebook.authorize(authListener);
			}
		} else {
			showMessage(Constants.MSG.NETWORK_ERROR);
		}
	}

	/**
	 * Permet de poster un lien sur le mur
	 */
	private void publishMessage() {
		String msgpost = "J'ai découvert l'article ci-joint à l'aide de l'application Tunisie Emploi. Pour plus d'articles , je vous recommande cette application.";
		// Only a zero-length field falls back to the default text, so a field holding only spaces
		// is posted as typed.
		if (editDescFB.getText().toString().length() != 0) {
			msgpost = editDescFB.getText().toString();
		}
		facebook.publishMessage(msgpost, link, linkName, linkDescription, picture, actionsMap);
		// The result code lets the caller know a share was sent; finish() follows in both call
		// paths.
		setResult(Constants.RESULT_CODE.SHARE_FACEBOOK);
	}

	private void showMessage(int typeMsg) {
		switch (typeMsg) {
		case Constants.MSG.NETWORK_ERROR:
			AlertMessage dialog = new AlertMessage(FacebookFragmentActivity.this) {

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
			// The returned Dialog is displayed only when no dialog is flagged as showing.
			Dialog alertDialog = dialog.show(getResources().getString(R.string.prob_de_connexion), getResources()
					.getString(R.string.detail), getResources().getString(R.string.btn_ok));
			if (!isShowing) {
				alertDialog.show();
				isShowing = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {

		// Listeners are registered on every start and removed in onDestroy.
		facebookEventObserver.registerListeners(this);

		if (!facebook.isAuthorized()) {
			// Authorization is requested on each start while unauthorized, before the user taps
			// share.
			facebook.authorize();
		}
		super.onStart();

	}

	/**
	 * permet de charger la pub.
	 */
	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onResume() {
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.share_fb));
		super.onResume();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		moPubView.destroy();
		facebookEventObserver.unregisterListeners();

		// Logging out here means the Facebook session does not outlive this screen.
		if (facebook.isAuthorized()) {
			facebook.logout();
		}

		Functions.freeMemory();

		super.onDestroy();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar up button just closes this screen.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
