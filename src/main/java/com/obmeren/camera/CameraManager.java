package com.obmeren.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one shared owner of the camera. It opens and closes the driver, runs the preview and hands
 * single preview frames to a Handler on request.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * Sends the next frame to the waiting handler once: obj is the frame, arg1 and arg2 its width
	 * and height. Later frames are dropped until the next request.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null && data != null) {
				handler.obtainMessage(previewMessage, previewSize.width,
						previewSize.height, data).sendToTarget();
			}
		}
	};

	private CameraManager() {
	}

	/**
	 * Creates the shared manager on the first call; later calls keep it.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	/**
	 * The shared manager, or null before init.
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera if it is not open yet, draws its preview into the holder and starts the
	 * preview.
	 * 
	 * @throws IOException
	 *             when there is no camera or the preview display can't be set.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera to open");
			}
		}
		camera.setPreviewDisplay(holder);
		previewSize = camera.getParameters().getPreviewSize();
		startPreview();
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Camera.Parameters getCamParameters() {
		return camera.getParameters();
	}

	/**
	 * Applies the parameters; a new preview size applies to the following frames.
	 */
	public void setCamParameters(Camera.Parameters parameters) {
		camera.setParameters(parameters);
		previewSize = camera.getParameters().getPreviewSize();
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and drops any pending frame request.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	/**
	 * Asks for one preview frame, delivered to the handler as the given message. Ignored while
	 * there is no preview.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing && handler != null) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The scanning area in preview frame coordinates: the middle of the frame, seven eighths of
	 * its width and half its height. Null before the driver is open.
	 */
	public Rect getFramingRect() {
		if (previewSize == null) {
			return null;
		}
		int width = previewSize.width * 7 / 8;
		int height = previewSize.height / 2;
		int left = (previewSize.width - width) / 2;
		int top = (previewSize.height - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
