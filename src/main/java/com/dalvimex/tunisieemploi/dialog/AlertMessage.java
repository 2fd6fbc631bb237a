/*
 * Turns a message, a title and one or two button labels into an AlertDialog whose button clicks
 * and cancel events call the subclass's onOk, onCancel or onClose. All three public builders go
 * through buildAlertMessageDialog. They differ only in whether a second label is given and whether
 * cancelling means close or cancel. The caller decides when to show the returned Dialog.
 */
package com.dalvimex.tunisieemploi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's message dialogs. Each show* returns a Dialog that is not yet shown; a button
 * dismisses it, then calls back.
 */
public abstract class AlertMessage {
	/**
	 * Used only to create the builder; each call to a show method builds a fresh dialog from it.
	 */
	private final Context alertMessageContext;

	public AlertMessage(Context context) {
		this.alertMessageContext = context;
	}

	public abstract void onOk();

	public abstract void onCancel();

	public abstract void onClose();

	/**
	 * One button: OK calls onOk, back calls onCancel.
	 */
	public Dialog show(String message, String title, String ok) {
		return buildAlertMessageDialog(message, title, ok, null, false);
	}

	/**
	 * OK calls onOk; cancel and back call onCancel.
	 */
	public Dialog showCancelable(String message, String title, String ok, String cancel) {
		return buildAlertMessageDialog(message, title, ok, cancel, false);
	}

	/**
	 * Album calls onOk, camera calls onCancel; back or a touch outside calls onClose only.
	 */
	public Dialog showAddPhoto(String message, String title, String album, String camera) {
		return buildAlertMessageDialog(message, title, album, camera, true);
	}

	/**
	 * backCloses decides what a back press or an outside touch reports: true gives onClose, false
	 * gives onCancel.
	 */
	private Dialog buildAlertMessageDialog(String message, String title, String ok, String cancel,
			final boolean backCloses) {
		AlertDialog.Builder builder = new AlertDialog.Builder(alertMessageContext).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the callback runs, so the callback finds
						// this dialog already closed.
						dialog.dismiss();
						onOk();
					}
				});
		// A null cancel label leaves out the negative button, which is how show gets a single
		// button.
		if (cancel != null) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AlertMessage.this.onCancel();
				}
			});
		}
		// This listener fires on back or an outside touch, not on the button clicks, because
		// dismiss does not cancel; a click therefore never reaches onClose as well.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (backCloses) {
					onClose();
				} else {
					// Qualified because this listener's own onCancel(DialogInterface) would
					// otherwise hide the no-argument method.
					AlertMessage.this.onCancel();
				}
			}
		});
		return builder.create();
	}
}
