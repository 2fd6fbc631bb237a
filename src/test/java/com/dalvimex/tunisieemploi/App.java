/*
 * Drives the app's screens under Robolectric for tests. launch and start reset the static fields
 * that would otherwise carry over between tests in one process. They then build the splash, and
 * the main screen from the intent the splash starts. The other helpers idle the main looper before
 * reading state, find dialogs, pickers and toasts, or block in waitFor until a condition holds.
 * Each check therefore sees the app after its queued work has run.
 */
package com.dalvimex.tunisieemploi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.activity.SplashActivity;
import com.dalvimex.tunisieemploi.object.AnnonceManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support for the screens: starts the app as the launcher does, and reads and answers its
 * dialogs, pickers and toasts.
 */
public final class App {
	/**
	 * The controllers from the last launch and start, for tests that drive those screens'
	 * lifecycle further.
	 */
	public static ActivityController<SplashActivity> splash;
	public static ActivityController<EmploiFragmentActivity> main;

	private App() {
	}

	/** Clears the state that lives for the app's process, as a new process would have it. */
	public static void newProcess() {
		// These are static fields of the screens, so without this reset one test's user, lists and
		// page counters would carry into the next test.
		EmploiFragmentActivity.user = null;
		EmploiFragmentActivity.is_user_connected = false;
		EmploiFragmentActivity.listAnnonces = null;
		EmploiFragmentActivity.listMetiers = null;
		EmploiFragmentActivity.listRegions = null;
		EmploiFragmentActivity.itemSearchView = null;
		EmploiFragmentActivity.prev_tag = "";
		DetailFragmentActivity.annonce = null;
		// Every list's page counter goes back to 1.
		AnnonceManager.NBR_PAGE = AnnonceManager.NBR_PAGE_SEARCH = AnnonceManager.NBR_PAGE_FAVORIS = 1;
		AnnonceManager.NBR_PAGE_PUBS = AnnonceManager.NBR_PAGE_ALERTS = 1;
	}

	/** Launches the app from its launcher entry and waits for the splash to finish its work. */
	public static SplashActivity launch() throws Exception {
		// The backend is started before setup runs the splash's create, start and resume.
		Backend.ensureStarted();
		newProcess();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		final SplashActivity activity = splash.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the splash has started its next screen for a result, or has hidden its
				// progress bar.
				return shadowOf(activity).peekNextStartedActivityForResult() != null || activity.findViewById(R.id.progress_splash).getVisibility() == View.GONE;
			}
		});
		return activity;
	}

	/** Launches the app and opens the main screen that the splash starts, its drawer hint over. */
	public static EmploiFragmentActivity start() throws Exception {
		SplashActivity activity = launch();
		// Takes the intent the splash started, extras included, so the main screen is built as the
		// splash asked. Unlike the peek in launch, this removes the intent from the queue.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		main = Robolectric.buildActivity(EmploiFragmentActivity.class, next).setup();
		// Advances the main looper by one second, so posts delayed up to that long run before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return main.get();
	}

	/** Starts another screen from the intent that activity started last. */
	public static <T extends Activity> T open(Activity activity, Class<T> screen) {
		// getNextStartedActivity removes the intent, so each started screen can be opened only
		// once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		T started = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs what the new screen posted during setup.
		idle();
		return started;
	}

	public static void idle() {
		// Runs only the tasks already due; delayed tasks wait, unlike with idleFor in start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		Backend.waitUntil(condition, 20000);
	}

	/** The alert dialog on screen, or null. */
	public static AlertDialog dialog() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog stays known after it is dismissed, so isShowing filters out a closed
		// one.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Waits for an alert dialog with that message and returns it. */
	public static AlertDialog waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = dialog();
				return d != null && message.equals(shadowOf(d).getMessage().toString());
			}
		});
		// The dialog is read again after the wait, because the one seen inside the condition is
		// not kept.
		return dialog();
	}

	public static String message() {
		AlertDialog d = dialog();
		// Returns null when no dialog is showing.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Presses OK (or the first button) of the dialog on screen. */
	public static void ok() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Presses cancel (or the second button) of the dialog on screen. */
	public static void cancel() {
		press(AlertDialog.BUTTON_NEGATIVE);
	}

	private static void press(int button) {
		AlertDialog d = dialog();
		assertNotNull("no dialog on screen", d);
		// The idle afterwards lets the click's handlers, and any dialog they open, run before the
		// test goes on.
		d.getButton(button).performClick();
		idle();
	}

	/** The first view of that type in the dialog on screen. */
	public static <T extends View> T inDialog(Class<T> type) {
		Dialog d = dialog();
		assertNotNull("no dialog on screen", d);
		// Searches the whole window from its decor view, depth first, so the first match in child
		// order wins.
		return find(d.getWindow().getDecorView(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		// The view itself counts, so a search for View returns the root.
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Chooses row of the picker on screen and confirms it. */
	public static void pick(int row) {
		// setCurrentItem clamps the row, so 9 on a 3-row picker chooses row 2. ok then presses the
		// dialog's positive button.
		inDialog(com.dalvimex.tunisieemploi.utils.wheel.widget.WheelView.class).setCurrentItem(row);
		ok();
	}

	/** The text of the last toast, shown through MyToast's layout. */
	public static String toast() {
		idle();
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// Reads MyToast's own text view, and falls back to Robolectric's recorded toast text when
		// the toast has no txtMyToast.
		TextView text = (TextView) toast.getView().findViewById(R.id.txtMyToast);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The titles of the ads a list shows, in order. */
	public static java.util.List<String> titles(android.widget.ListView list) {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Rows that are not Annonce objects are skipped, so the list holds only ad titles.
				Object item = list.getAdapter().getItem(i);
				if (item instanceof com.dalvimex.tunisieemploi.object.Annonce) {
					titles.add(((com.dalvimex.tunisieemploi.object.Annonce) item).getTitre());
				}
			}
		}
		return titles;
	}

	/**
	 * Sets the text directly, with no key events; the field's text watchers still fire.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a view, then waits while the app's modal spinner keeps the user from tapping on. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// settle then waits out any spinner the click brought up.
		settle();
	}

	/** Waits until no ProgressHUD shows, as its modal spinner stops the user while work runs. */
	public static void settle() {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Every dialog ever shown is checked, so an earlier HUD that has closed is let
					// through by isShowing.
					for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
						if (d instanceof com.dalvimex.tunisieemploi.utils.ProgressHUD && d.isShowing()) {
							return false;
						}
					}
					return true;
				}
			});
		} catch (Exception e) {
			// A checked exception from waitFor, a timeout included, becomes a test failure, so
			// callers of settle and click need no throws clause.
			throw new AssertionError(e);
		}
		idle();
	}

	public static String string(int id, Object... args) {
		// Formats the string resource with args, as Context.getString(int, Object...) does.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Logs on through the drawer's Connexion entry and the log-in form, and waits for the profile. */
	public static void logIn(final EmploiFragmentActivity main, String email, String password) throws Exception {
		// This click opens the log-in form, whose fields are filled next.
		click(main, R.id.linAccount);
		type(main, R.id.editEmailConnect, email);
		type(main, R.id.editPassWordConnect, password);
		click(main, R.id.btnConnexionAccount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the static connected flag and the profile's linValidateProfil
				// view, within waitFor's 20 s limit.
				return EmploiFragmentActivity.is_user_connected && main.findViewById(R.id.linValidateProfil) != null;
			}
		});
	}
}
