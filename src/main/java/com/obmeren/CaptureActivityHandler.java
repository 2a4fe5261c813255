package com.obmeren;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldalin.deus.myusedcar.R;
import com.obmeren.camera.CameraManager;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the main looper. It owns the decode thread, starts the preview, and asks for one
 * preview frame at a time until a VIN is decoded.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private boolean running;

	CaptureActivityHandler(CaptureActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		running = true;
		CameraManager.get().startPreview();
		requestFrame();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode_succeeded:
			activity.handleDecode((String) message.obj);
			break;
		case R.id.decode_failed:
			// Nothing found in this frame: try the next one.
			requestFrame();
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread, and waits for the thread to end. Results still
	 * queued are dropped.
	 */
	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		Handler decodeHandler = decodeThread.getHandler();
		if (decodeHandler != null) {
			Message.obtain(decodeHandler, R.id.quit).sendToTarget();
		}
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void requestFrame() {
		if (running) {
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
		}
	}

	/**
	 * The decode thread: its own looper, running a DecodeHandler until R.id.quit.
	 */
	private static final class DecodeThread extends Thread {

		private final CaptureActivity activity;
		private final CountDownLatch ready = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(CaptureActivity activity) {
			super("DecodeThread");
			this.activity = activity;
		}

		/**
		 * Waits until the thread has made its handler; null if that failed.
		 */
		Handler getHandler() {
			try {
				ready.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return handler;
		}

		@Override
		public void run() {
			try {
				Looper.prepare();
				handler = new DecodeHandler(activity);
			} finally {
				ready.countDown();
			}
			Looper.loop();
		}
	}
}
