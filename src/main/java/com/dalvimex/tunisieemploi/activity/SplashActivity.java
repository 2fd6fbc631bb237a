/*
 * Startup screen. It records the screen size in Constants. When online, it loads the properties
 * and the latest ads on a worker thread, then on the UI thread opens the home activity and loads a
 * full-screen ad. The splash stays under the home activity until the ad fails, is dismissed, or
 * loads without being ready; each of these finishes it. With no network, or with the properties
 * still empty after loading, it shows the connection background and hides the progress bar.
 */
package com.dalvimex.tunisieemploi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.object.AllProportiesManager;
import com.dalvimex.tunisieemploi.object.AnnonceManager;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class SplashActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {
	private MoPubInterstitial mInterstitial;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Constants.mScreenHeight = Functions.getScreenHeight(this);
		Constants.mScreenWidth = Functions.getScreenWidth(this);
		if(Functions.isNetWorkAvailable(this)) {
			initAction();
		} else {
			((RelativeLayout)findViewById(R.id.bg_splash)).setBackgroundDrawable(getResources().getDrawable(R.drawable.p_connexion));
			((ProgressBar)findViewById(R.id.progress_splash)).setVisibility(View.GONE);
		}
	}
	
	private void initAction() {
		// Created on the UI thread, so the posted runnable can touch views.
		final Handler uiThreadCallback = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					initAllService();
					getListDernier();
				} catch (Exception e) {
					e.printStackTrace();
				}
				uiThreadCallback.post(new Runnable() {
					public void run() {
						// Checks again after loading, because the load can fail and leave the
						// properties empty.
						if(!Functions.isEmpty()) {
							// Started for a result instead of finishing the splash; the splash is
							// closed later by the interstitial callbacks.
							startActivityForResult(new Intent(SplashActivity.this,EmploiFragmentActivity.class),Constants.REQUEST_CODE.FROM_SPLASH_TO_EMPLOIHOME);
							loadInterstitialAd();
						} else {
							((RelativeLayout)findViewById(R.id.bg_splash)).setBackgroundDrawable(getResources().getDrawable(R.drawable.p_connexion));
							((ProgressBar)findViewById(R.id.progress_splash)).setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
	
	private void initAllService() {
		// First tries the load with true when online, then retries with false only if the
		// properties are still empty.
		if(Functions.isNetWorkAvailable(this)) 
			AllProportiesManager.getAllProporties(this,true);
		
		// fall back when the properties are still empty
		if(Functions.isEmpty())
			AllProportiesManager.getAllProporties(this,false);
	}
	
	private void getListDernier(){
		if(Functions.isNetWorkAvailable(this))
			EmploiFragmentActivity.listAnnonces = AnnonceManager.getLastAnnonces(this,1,-1,-1,1);
	}
	
	@Override
	public void onLowMemory() {
		Functions.freeMemory();
		super.onLowMemory();
	}
	
	@Override
	protected void onResume() {
		Functions.freeMemory();
		super.onResume();
	}
	
	private void loadInterstitialAd() {
		mInterstitial = new MoPubInterstitial(this, getString(R.string.adunit_full_id));
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();
	}
	
	@Override
	protected void onDestroy() {
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		Functions.freeMemory();
		super.onDestroy();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// A loaded ad that is not ready is skipped, and the splash closes at once.
		if (interstitial.isReady()) {
			mInterstitial.show();
		} else {
			finish();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		finish();
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		finish();
	}
}
