package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.eldalin.deus.myusedcar.service.XHTTPService;
import com.eldalin.deus.myusedcar.utils.DialogUtils;
import com.eldalin.deus.myusedcar.utils.Logger;
import com.eldalin.deus.myusedcar.utils.ReturnToHomeAction;

import org.apache.cordova.CordovaActivity;

/**
 * The base activity is one which wraps the Phone gap activity.
 * 
 */
public class BaseActivity extends CordovaActivity {

	/**
	 * Dialog ids for showDialog(); they must match the cases in onCreateDialog().
	 */
	protected final int PROGRESS_DIALOG = 0;
	protected final int ERROR_DIALOG = 1;
	protected final int BUFFERING_DIALOG = 3;
	protected final int SHOW_MESSAGE = 6;

	/**
	 * Message codes carried in Message.what. PROGRESS_DIALOG (0) also shares the DISMISSPROGRESS
	 * handlers' code space.
	 */
	protected static final int DISMISSPROGRESS = 7;
	protected static final int SHOW_PROGRESSBAR = 8;
	protected static final int ON_ERROR = 9;

	private ProgressDialog mProgressDialog;
	private ProgressDialog mBufferingDialog;
	private AlertDialog mErrorDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Method used to create the error dialog.
	 * 
	 * @param resource
	 *            the message to be displayed in the dialog.
	 * @param activity
	 *            the parent activity which will hold this dialog
	 */
	public void buildErrorDialog(int resource, Activity activity) {
		mErrorDialog = DialogUtils.buildNetworkProblemDialog(activity,
				resource, new ReturnToHomeAction(activity));
	}

	/**
	 * Method to change the message in the progress dialog
	 * 
	 * @param message
	 *            the message to be updated in the progress dialog.
	 */
	public void changeProgressMessage(String message) {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
		}

	}

	/**
	 * Method used to retrieve whether the dialog is shown.
	 * 
	 * @return true if the dialog is shown, false otherwise.
	 */
	public boolean getProcessDialogVisiblity() {
		if (null != mProgressDialog) {
			return mProgressDialog.isShowing();
		}
		return false;
	}

	/**
	 * Method used to retrieve whether the dialog is shown.
	 * 
	 * @return true if the dialog is shown, false otherwise.
	 */
	public boolean getBufferingDialogVisiblity() {
		if (null != mBufferingDialog) {
			return mBufferingDialog.isShowing();
		}
		return false;

	}

	/**
	 * Method used to create the progress dialog.
	 * 
	 * @param resource
	 *            the message to be displayed in the dialog.
	 */

	public void buildProgressDialog(int resource) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getText(resource));
	}

	public void buildBufferingDialog(int resource) {
		mBufferingDialog = new ProgressDialog(this);
		mBufferingDialog.setIndeterminate(true);
		mBufferingDialog.setCancelable(false);
		mBufferingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mBufferingDialog.setMessage(getText(resource));
	}

	/**
	 * Returns the dialog made earlier by the matching build method. Returns null if it was never
	 * built or the id is unknown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			return mProgressDialog;
		case BUFFERING_DIALOG:
			return mBufferingDialog;
		case ERROR_DIALOG:
			return mErrorDialog;
		default:
			return null;
		}
	}

	public void showToast(CharSequence message) {
		Message m = updateHandler.obtainMessage(SHOW_MESSAGE, message);
		m.sendToTarget();
	}

	/**
	 * False when there is no active network or it is not connected.
	 */
	public boolean isOnline() {
		boolean result = false;
		ConnectivityManager service = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = service.getActiveNetworkInfo();
		if (null != networkInfo && networkInfo.isConnected()) {
			result = true;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// Pending messages are dropped before destruction, so the handler does not act on a
		// finished activity.
		updateHandler.removeMessages(SHOW_MESSAGE);
		updateHandler.removeMessages(PROGRESS_DIALOG);
		updateHandler.removeMessages(DISMISSPROGRESS);
		super.onDestroy();
	}

	/**
	 * Bound to the thread that creates the activity, normally the main thread. ON_ERROR needs
	 * buildErrorDialog() to have run first.
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MESSAGE:
				final String message = (String) msg.obj;
				break;
			case ON_ERROR:
				showDialog(ERROR_DIALOG);
				break;
			}
		}
	};

	/**
	 * Results are posted through updateHandler, so onRestResult() and onRestError() run on that
	 * handler's thread. A payload under the REST_RESULT key counts as a result; its absence counts
	 * as an error.
	 */
	protected ResultReceiver mRestResultReceiver = new ResultReceiver(updateHandler) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Logger.log("The Rest Result received in Base::::::::::::;"
					+ resultCode);
			if (resultData != null && resultData.containsKey(XHTTPService.REST_RESULT)) {
				// Code 61 is an interim report and is dropped without reaching subclasses.
				if (resultCode == 61) {
					// the connection is in progress....
					return;
				}

				onRestResult(resultCode, resultData.getString(XHTTPService.REST_RESULT));
			} else {
				Logger.log("The Rest eorror received ::::::::::::;"
						+ resultCode);
				// This is an error
				onRestError(resultCode);
			}
		}
	};

	/**
	 * Method to be overridden to get the rest error information.
	 * 
	 * @param errorCode
	 *            the error code
	 */
	protected void onRestError(int errorCode) {
	}

	/**
	 * Method to be overridden to get the rest call result.
	 * 
	 * @param responseCode
	 *            the response code
	 * @param result
	 *            the result of the rest call
	 */
	protected void onRestResult(int responseCode, String result) {
	}

}
