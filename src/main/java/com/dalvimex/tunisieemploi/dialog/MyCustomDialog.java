/*
 * Wraps a picker view in an AlertDialog whose OK and cancel buttons call the subclass's onOk and
 * onCancel. The picker is either a WheelView fed by a CustomWheelAdapter or a DataReglageListView.
 * Each getDialog call stores its new picker in oneWheel or mSpinner, and the subclass reads the
 * chosen value from that field in onOk. The field stays set after the dialog closes and holds the
 * picker of the last dialog built, so a subclass building two dialogs must read each one before
 * building the next.
 */
package com.dalvimex.tunisieemploi.dialog;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dalvimex.tunisieemploi.adapter.CustomWheelAdapter;
import com.dalvimex.tunisieemploi.object.DataReglage;
import com.dalvimex.tunisieemploi.utils.wheel.widget.WheelView;

/**
 * Builds the picker dialogs: one wheel (oneWheel) or a checkbox list (mSpinner). OK calls onOk,
 * cancel and back call onCancel; the picker is still readable in onOk.
 */
public abstract class MyCustomDialog {
	private final Context customDialogContext;
	/**
	 * Set by getDialogOnePicker and replaced by each later call; null until the first call.
	 */
	protected WheelView oneWheel;
	/**
	 * Set by getDialogOneSpinner; like oneWheel, it holds only the most recent list.
	 */
	protected DataReglageListView mSpinner;

	public MyCustomDialog(Context context) {
		this.customDialogContext = context;
	}

	public abstract void onOk();

	public abstract void onCancel();

	/**
	 * A single choice among items, opened on pos (clamped to the items).
	 */
	public Dialog getDialogOnePicker(int pos, String[] items, String title, String ok, String cancel, int gravity,
			int maxLines) {
		oneWheel = new WheelView(customDialogContext);
		oneWheel.setAdapter(new CustomWheelAdapter(customDialogContext, items, gravity, maxLines));
		// pos counts from 0 over items.
		oneWheel.setCurrentItem(pos);
		return buildCustomDialog(oneWheel, title, ok, cancel);
	}

	/**
	 * A checkbox list of the entries, checked as they are; the list itself changes only through
	 * mSpinner.getListDataChecked().
	 */
	public Dialog getDialogOneSpinner(ArrayList<DataReglage> list, String title, String ok, String cancel,
			int gravity, int textSize) {
		mSpinner = new DataReglageListView(customDialogContext, list, gravity, textSize);
		return buildCustomDialog(mSpinner, title, ok, cancel);
	}

	/**
	 * Both pickers share this builder, so their buttons and cancel handling behave alike.
	 */
	private Dialog buildCustomDialog(View picker, String title, String ok, String cancel) {
		return new AlertDialog.Builder(customDialogContext).setTitle(title).setView(picker)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onOk();
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MyCustomDialog.this.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or an outside touch counts as cancel here, unlike
						// AlertMessage.showAddPhoto; the call is qualified because this listener's
						// onCancel(DialogInterface) hides the outer method.
						MyCustomDialog.this.onCancel();
					}
				}).create();
	}
}
