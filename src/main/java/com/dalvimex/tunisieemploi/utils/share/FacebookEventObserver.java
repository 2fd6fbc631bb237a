/*
 * Turns FacebookFacade session events into short toasts on one screen. registerListeners stores
 * the activity and subscribes. unregisterListeners unsubscribes, then drops the activity. Both
 * callbacks read the stored activity, so events must arrive between those two calls.
 */
package com.dalvimex.tunisieemploi.utils.share;

import android.app.Activity;
import android.widget.Toast;

import com.dalvimex.sharelib.facebook.FacebookFacade;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.utils.MyToast;

/**
 * While registered on a screen, tells the user by a toast when the Facebook sign-in fails or the
 * session ends.
 */
public class FacebookEventObserver implements FacebookFacade.SessionListener {
	private Activity activity;

	public static FacebookEventObserver newInstance() {
		return new FacebookEventObserver();
	}

	public void registerListeners(Activity activity) {
		this.activity = activity;
		FacebookFacade.addSessionListener(this);
	}

	public void unregisterListeners() {
		FacebookFacade.removeSessionListener(this);
		activity = null;
	}

	@Override
	public void onAuthFail(String error) {
		toast(activity.getString(R.string.facebook_auth_fail));
	}

	@Override
	public void onLogout() {
		toast(activity.getString(R.string.facebook_logout));
	}

	/**
	 * The field is copied first, so the posted Runnable still has its screen if
	 * unregisterListeners clears the field before it runs. runOnUiThread lets events from any
	 * thread show the toast.
	 */
	private void toast(final String message) {
		final Activity screen = activity;
		screen.runOnUiThread(new Runnable() {
			public void run() {
				new MyToast(screen, Toast.LENGTH_SHORT).show(message);
			}
		});
	}
}
