/*
 * Checks that the add-photo dialog from AlertMessage sends each way out to exactly one callback:
 * the positive button to onOk, the negative button to onCancel and a cancel to onClose. The
 * anonymous subclass records every callback in calls, so the final string proves both the order
 * and that no exit fired two callbacks.
 */
package com.dalvimex.tunisieemploi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class AlertMessageTest {

	@Test
	public void addPhotoAlbumIsOkCameraIsCancelAndBackOnlyCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		AlertMessage alert = new AlertMessage(activity) {
			@Override
			public void onOk() {
				calls.add("album");
			}

			@Override
			public void onCancel() {
				calls.add("camera");
			}

			@Override
			public void onClose() {
				calls.add("close");
			}
		};
		// 0 matches no button here; it selects the cancel branch, which stands for pressing Back.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0 }) {
			AlertDialog dialog = (AlertDialog) alert.showAddPhoto("Choisir une photo", "Mon profil", "Album", "Caméra");
			// The dialog comes back unshown, and showing it is what lets getButton find the
			// buttons to click.
			assertFalse(dialog.isShowing());
			dialog.show();
			if (button == 0) {
				dialog.cancel();
			} else {
				dialog.getButton(button).performClick();
			}
			// Draining the main looper runs the dismissal and the click handlers before the
			// dialog's state is checked.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		assertEquals("[album, camera, close]", calls.toString());
	}
}
