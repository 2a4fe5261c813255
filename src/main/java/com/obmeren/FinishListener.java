package com.obmeren;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when its dialog is cancelled or a dialog button is pressed.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
