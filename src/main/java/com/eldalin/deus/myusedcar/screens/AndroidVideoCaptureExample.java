/*
 * Records one video clip from the device camera while showing a live preview. The clip is written
 * as an MP4 under a folder on external storage. onCreate opens the camera and attaches the preview
 * view. The first button press releases the preview camera, builds and starts a recorder through
 * prepareMediaRecorder, and arms a one-minute timer. A second press or the timer task stops the
 * recorder and finishes the activity. The recorder, camera and timer fields are shared by all
 * these paths: onPause cancels the timer and releases the recorder and camera, and onResume
 * recreates the timer and reopens the camera for the preview.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidVideoCaptureExample extends BaseActivity {

	/**
	 * Starts recording on the first press and stops on the next; its text changes to "STOP" once
	 * recording starts.
	 */
	Button myButton;
	/**
	 * Null whenever no recording is set up; releaseMediaRecorder sets it back to null, and the
	 * timer task checks for null before stopping.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * Shared by the preview view and the recorder; null after releaseCamera.
	 */
	private Camera myCamera;
	private MyCameraSurfaceView myCameraSurfaceView;
	private ProgressDialog mProgressDialog;
	private String mediafilepath;
	/**
	 * Read from preferences on each prepareMediaRecorder call and appended to the output file
	 * name.
	 */
	private String qlistid;
	SurfaceHolder surfaceHolder;

	/**
	 * Selects what the button does; the only reset is in onCreate, because every stop path
	 * finishes the activity.
	 */
	boolean recording;
	/**
	 * A cancelled java.util.Timer rejects new tasks, so onResume replaces this instance after
	 * onPause has cancelled it.
	 */
	Timer timer;
	TimerTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dismiss the keyguard, show over the lock screen and turn the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		timer = new Timer();
		// Runs on the timer's own thread. It cancels the timer first so it fires only once, and
		// skips stopping if the button or onPause already released the recorder.
		task = new TimerTask() {
			public void run() {
				timer.cancel();
				timer.purge();
				if (mediaRecorder != null) {
					// stop recording and release camera
					mediaRecorder.stop(); // stop the recording
					releaseMediaRecorder(); // release the MediaRecorder object
					AndroidVideoCaptureExample.this.finish();
				}
			}
		};
		recording = false;
		setContentView(R.layout.camera_screen);
		Display display = getWindowManager().getDefaultDisplay();

		FrameLayout myCameraPreview = (FrameLayout) findViewById(R.id.videoview);
		// The preview is 250 pixels narrower than the display and keeps its layout height; weight
		// 0 stops LinearLayout from stretching it.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				display.getWidth() - 250, myCameraPreview.getLayoutParams().height, 0.0F);
		myCameraPreview.setLayoutParams(ll);
		myCamera = getCameraInstance();
		// A missing camera only raises a toast; the preview view is still built with a null
		// camera.
		if (myCamera == null) {
			Toast.makeText(AndroidVideoCaptureExample.this, "Fail to get Camera",
					Toast.LENGTH_LONG).show();
		}

		myCameraSurfaceView = new MyCameraSurfaceView(this, myCamera);

		myCameraPreview.addView(myCameraSurfaceView);

		myButton = (Button) findViewById(R.id.mybutton);
		myButton.setOnClickListener(myButtonOnClickListener);
	}

	Button.OnClickListener myButtonOnClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The timer is cancelled before stop() so the task cannot stop the same recorder a
			// second time.
			if (recording) {
				timer.cancel();
				timer.purge();
				// stop recording and release camera
				mediaRecorder.stop(); // stop the recording
				releaseMediaRecorder(); // release the MediaRecorder object
				finish();
			} else {
				// The preview camera is released so that prepareMediaRecorder opens a fresh
				// instance and unlocks it for the recorder.
				releaseMediaRecorder();
				releaseCamera();

				if (!prepareMediaRecorder()) {
					Toast.makeText(AndroidVideoCaptureExample.this,
							"Fail in prepareMediaRecorder()!\n - Ended -",
							Toast.LENGTH_LONG).show();
					finish();
				}

				try {
					mediaRecorder.start();
				} catch (Throwable e) {
					Toast.makeText(
							AndroidVideoCaptureExample.this,
							"VideoRecorder Start Failed!\n  -" + e.getCause(),
							Toast.LENGTH_LONG).show();
					finish();
				}
				recording = true;
				myButton.setText("STOP");
				// stop automatically after one minute
				timer.schedule(task, 60000L);
			}
		}
	};

	/**
	 * Camera.open() opens the first back-facing camera; any exception leaves the result null.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Requests transient audio focus, then builds the output file bbdigital/<time in
	 * ms>_<qlistid>.mp4 on external storage and configures the recorder for it. Returns true only
	 * after prepare() succeeds; on any exception it releases the recorder and returns false.
	 */
	private boolean prepareMediaRecorder() {

		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
					}
				}, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		try {
			qlistid = MyUsedCarPreferences.readString(Utils.getAppContext(),Constants.QLIST_ID, "");
			Date date = new Date();
			File root = new File(Environment.getExternalStorageDirectory() + "/bbdigital");
			root.mkdirs();
			File file = new File(root, date.getTime() + "_" + qlistid
					+ ".mp4");
			if (myCamera == null) {
				myCamera = getCameraInstance();
				// unlock() hands the camera to MediaRecorder; releaseMediaRecorder locks it again.
				myCamera.unlock();
			}
			if (mediaRecorder == null)
				mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(myCamera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_LOW));
			// This is set after setProfile so the profile's own bit rate does not overwrite it.
			mediaRecorder.setVideoEncodingBitRate(2100000);
			// 60000 ms is the same one minute as the button's timer.
			mediaRecorder.setMaxDuration(60000);
			mediaRecorder.setMaxFileSize(1500000000);
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder()
					.getSurface());
			// The path is published to preferences and Utils.videoPath before prepare(), so both
			// hold it even if prepare() then fails.
			Uri targetUri = Uri.fromFile(file);
			MyUsedCarPreferences.writeString(Utils.getAppContext(),
					Constants.FILE_PATH, file.getAbsolutePath());
			Utils.videoPath = targetUri;
			mediaRecorder.prepare();

		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		} catch (Exception e) {
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
		timer.purge();
		// The recorder goes first because releaseMediaRecorder calls lock() on myCamera, which
		// releaseCamera sets to null.
		releaseMediaRecorder();
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause cancelled the timer and released the camera: take both again for recording and
		// the preview.
		timer = new Timer();
		// The view keeps its own camera reference, so the new camera is assigned to both.
		if (myCamera == null)
			myCamera = myCameraSurfaceView.mCamera = getCameraInstance();
	}

	private void releaseMediaRecorder() {
		// Reset, then release, then relock the camera so the app owns it again; this requires
		// myCamera to be non-null while a recorder exists.
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			myCamera.lock();
		}
	}

	private void releaseCamera() {
		if (myCamera != null) {
			myCamera.release();
			myCamera = null;
		}
	}

	/**
	 * Preview surface that drives the camera passed at construction, or the one onResume takes
	 * again.
	 */
	public class MyCameraSurfaceView extends SurfaceView implements
			SurfaceHolder.Callback {

		private SurfaceHolder mHolder;
		private Camera mCamera;

		public MyCameraSurfaceView(Context context, Camera camera) {
			super(context);
			mCamera = camera;

			mHolder = getHolder();
			mHolder.addCallback(this);
			// Push buffers are the surface type camera previews needed on older Android releases.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Exceptions are swallowed, which also covers a null camera.
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AndroidVideoCaptureExample.this,
						"C'Mom no hands!", Toast.LENGTH_SHORT).show();
			}
		};

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			if (mHolder.getSurface() == null) {
				return;
			}

			try {
				// The preview must stop before the surface is reattached; failure is ignored
				// because the preview may not be running.
				mCamera.stopPreview();
			} catch (Exception e) {
			}

			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e) {
			}
		}

		protected void onRestoreInstanceState(Bundle savedInstanceState) {
		}

		protected void onSaveInstanceState(Bundle outState) {
		}
	}
}
