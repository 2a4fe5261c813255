/*
 * Runs on a decode thread's looper and turns camera preview frames into a VIN using native
 * decoders from the "vinlib-shared" library. A decode message carries the frame bytes in obj, with
 * width and height in arg1 and arg2, while a quit message ends this thread's loop. Each frame goes
 * through up to three native decoders in turn. A hit vibrates the device and sends
 * decode_succeeded with the VIN to the activity's handler; otherwise decode_failed is sent.
 */
package com.obmeren;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.eldalin.deus.myusedcar.R;
import com.obmeren.camera.CameraManager;

final class DecodeHandler extends Handler {

	private static final String TAG = "DecodeHandler";
	private CameraManager cameraManager;
	private final CaptureActivity activity;

	DecodeHandler(CaptureActivity activity) {
		cameraManager = CameraManager.get();
		this.activity = activity;
		// The library must be loaded before any native method below is called, so it is loaded
		// here when the handler is built.
		System.loadLibrary("vinlib-shared");
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			// Stops the looper of the thread running this handler, ending its message loop.
			Looper.myLooper().quit();
			break;

		}
	}

	/**
	 * Decode a VIN from the preview frame using the native decoders, and
	 * report success or failure to the activity's handler.
	 * 
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {

		Rect crop = cameraManager.getFramingRect();
		String vin = null;

		// Parse the middle third of the frame first.
		int thirdHeight = height / 3;
		// The offset skips thirdHeight full rows of width bytes. For a 640x480 frame, thirdHeight
		// is 160 and the offset is 102400, so parse sees rows 160 to 319.
		vin = parse(data, thirdHeight * width, width, thirdHeight);
		if (vin == null) {
			vin = findvin(data, crop.left, crop.top, width, height);
		}
		if (vin != null && !vin.equals("N")) {
			vin = vin.replace("I", "");
			if (vin.length() > 17) {
				vin = vin.substring(0, 17);
			}
			Vibrator vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(CaptureActivity.VIBRATE_DURATION);

			Message message = Message.obtain(activity.getHandler(),
					R.id.decode_succeeded, vin);
			Bundle bundle = new Bundle();
			bundle.putString("barcode_bitmap", vin);
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// Data Matrix fallback. It is trimmed before the length check, so a whitespace-only
			// result is treated as a failure.
			vin = findDataMatrixVin(data, crop.left, crop.top, width, height);
			if (vin != null) {
				vin = vin.trim();
			}
			System.gc();
			if (vin != null && vin.length() > 0 && !vin.equals("N")) {

				vin = vin.replace("I", "");
				if (vin.length() > 17) {
					vin = vin.substring(0, 17);
				}
				Vibrator vibrator = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(CaptureActivity.VIBRATE_DURATION);

				Message message = Message.obtain(activity.getHandler(),
						R.id.decode_succeeded, vin);
				Bundle bundle = new Bundle();
				bundle.putString("barcode_bitmap", vin);
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message message = Message.obtain(activity.getHandler(),
						R.id.decode_failed);
				message.sendToTarget();
			}
		}
	}
	public native String parse(byte[] imgData, int offset, int width, int height);

	public native String findvin(byte[] imgData, int left, int top, int width,
			int height);
	
	public native String findDataMatrixVin(byte[] imgData, int left, int top, int width, int height);
}
