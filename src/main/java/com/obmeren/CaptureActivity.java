package com.obmeren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.eldalin.deus.myusedcar.R;
import com.obmeren.camera.CameraManager;

import java.io.IOException;
import java.util.Calendar;

/**
 * This activity opens the camera and scans for a VIN on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly
 * and returns the VIN found to the caller.
 * 
 */

public final class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * The caller's extras, reused to carry the result back on the same intent.
	 */
	Bundle extras;

	private static final String TAG = "CaptureActivity";

	static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * INVALID_VIN goes out as VehicleVinIndex with a scanned VIN. GET_VIN is the result code for
	 * cancel and license messages, apart from RESULT_OK.
	 */
	private static final int INVALID_VIN = 0;
	private static final int GET_VIN = 1;

	ViewfinderView viewfinderView;
	FrameLayout itemsLayout;
	SurfaceView surfaceView;
	private CaptureActivityHandler handler;
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// Re-arms beep and vibrate after each play.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
			playBeep = true;
			vibrate = true;
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		boolean showCancel;

		// The intent must carry extras; getBoolean gives false for a missing key.
		extras = getIntent().getExtras();
		showCancel = extras.getBoolean("showCancel");
		Object strlic = extras.get("license");
		// Only this exact license value passes; any other value, or none, ends with "License
		// Invalid."
		boolean agent_ste = "YOUR_LICENSE_KEY".equals(strlic);
		Calendar c = Calendar.getInstance();
		Calendar ce = Calendar.getInstance();
		ce.set(3011, Calendar.NOVEMBER, 20);
		// Both calendars keep the current time of day, so the comparison turns on the date alone.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		if (ce.before(c)) {
			extras.putString("VehicleVin", "License Expired.");
			getIntent().putExtras(extras);
			setResult(GET_VIN, getIntent());
			Toast.makeText(getApplicationContext(), "License Expired.",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		if (!agent_ste) {
			extras.putString("VehicleVin", "License Invalid.");
			getIntent().putExtras(extras);
			Toast.makeText(getApplicationContext(), "License Invalid.",
					Toast.LENGTH_SHORT).show();
			setResult(GET_VIN, getIntent());
			finish();
		}
		// Must run before onResume opens the driver and before the flash button reads camera
		// parameters.
		CameraManager.init(getApplication());

		LayoutParams aboveTheCamLayout = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		surfaceView = new SurfaceView(getApplicationContext());
		surfaceView.setLayoutParams(aboveTheCamLayout);
		// Views stack in the order added: preview surface, then viewfinder, then buttons on top.
		addContentView(surfaceView, aboveTheCamLayout);

		// Get the display size and create a Point object with it.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The same size goes in as resolution and as width and height, so the viewfinder frame has
		// zero offsets and covers the whole display.
		Point windowDimensions = new Point(display.getWidth(),
				display.getHeight());

		// Create a new viewfinder for the screen
		// and add it to the activity
		//
		viewfinderView = new ViewfinderView(getApplicationContext(),
				windowDimensions, display.getWidth(), display.getHeight());
		
		viewfinderView.setLayoutParams(aboveTheCamLayout);
		addContentView(viewfinderView, aboveTheCamLayout);

		Bundle b = this.getIntent().getExtras();
		// Turn on cross hair lines
		if (b.getBoolean("showCrossHair"))
			viewfinderView.setCrossHairLine(true);

		if (showCancel == true) {
			Button btnCancel = new Button(getApplicationContext());
			btnCancel.setBackgroundDrawable(getApplicationContext()
					.getResources()
					.getDrawable(
							getResources().getIdentifier("cancelvin",
									"drawable", getPackageName())));

			FrameLayout.LayoutParams flc = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER);
			addContentView(btnCancel, flc);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setResult(GET_VIN, getIntent());
					finish();
				}
			});
		}

		final Button flashBtn = new Button(getApplicationContext());
		flashBtn.setBackgroundDrawable(getApplicationContext()
				.getResources()
				.getDrawable(
						getResources().getIdentifier("flash", "drawable",
								getPackageName())));

		FrameLayout.LayoutParams rlFlash = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		addContentView(flashBtn, rlFlash);
		flashBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Any mode other than torch counts as off, so a press switches to torch.
				Camera.Parameters par = CameraManager.get().getCamParameters();
				String flashSetting = par.getFlashMode();

				if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashSetting)) {
					flashBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.flash));
					par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else {
					flashBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.flash_on));
					par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}

				// Update flash ..
				try{
					CameraManager.get().setCamParameters(par);
				}catch(Exception e){
					// Only the local parameter copy is set back to off when applying fails.
					par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

			}
		});

		// The handler is created once the camera is opened.
		handler = null;

		// Stays false until surfaceCreated fires.
		hasSurface = false;

		// Set the InactivityTimer
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on older platforms and ignored on newer
			// ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes, and nulled so initCamera builds a new
		// one on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The guard keeps a repeated callback from opening the camera twice.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Returns the decoded VIN to the caller and closes the scanner.
	 * 
	 * @param result_VIN
	 *            The VIN that was decoded.
	 */
	public void handleDecode(String result_VIN) {
		inactivityTimer.onActivity();
		// A null VIN leaves the scanner open.
		if (result_VIN != null) {
			Bundle extras = getIntent().getExtras();
			extras.putString("VehicleVin", result_VIN);
			extras.putInt("VehicleVinIndex", INVALID_VIN);
			extras.putBoolean("VinScanner", true);
			getIntent().putExtras(extras);

			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

	/**
	 * Initializes the camera and starts the handler to begin previewing.
	 * 
	 * @param surfaceHolder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// On any open failure no handler is created, so decoding never starts and the dialog is
		// shown instead.
		try {
			CameraManager.get().openDriver(surfaceHolder);

		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);

		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Cancelling the dialog hands control to FinishListener.
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
