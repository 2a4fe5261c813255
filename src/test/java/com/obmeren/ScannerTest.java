package com.obmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.eldalin.deus.myusedcar.AppTestBase;
import com.eldalin.deus.myusedcar.screens.VinscanSelection;
import com.eldalin.deus.myusedcar.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;
import com.obmeren.camera.CameraManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * J9 Scan a VIN: the plugin action, the licence refusal, and the decoding behind the licence check.
 */
public class ScannerTest extends AppTestBase {

	private static final String VIN = "1HGCM82633A004352";
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	/**
	 * scanVin as the app joins it: VINAction starts VinscanSelection for 121, which starts the
	 * scanner; the scanner refuses the licence it is given, and HomeMenu's 121 result runs
	 * VINManualAction on what came back, answering the stored callback.
	 */
	@Test
	public void scanVinRunsTheScannerToItsLicenceRefusalAndAnswersTheCallback() throws Exception {
		Answer answer = send("scanVin", "[]");

		assertTrue(answer.handled);
		IntentForResult toSelection = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(VinscanSelection.class.getName(),
				toSelection.intent.getComponent().getClassName());
		assertEquals(Utils.VIN_SCAN_REQUEST, toSelection.requestCode);

		VinscanSelection selection = Robolectric.buildActivity(VinscanSelection.class,
				toSelection.intent).create().get();
		IntentForResult toScanner = shadowOf(selection).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(),
				toScanner.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				toScanner.intent).create().get();
		assertTrue(capture.isFinishing());
		assertEquals(1, shadowOf(capture).getResultCode());
		assertEquals("License Invalid.",
				shadowOf(capture).getResultIntent().getStringExtra("VehicleVin"));

		shadowOf(selection).receiveResult(toScanner.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		assertTrue(selection.isFinishing());
		// The refusal text is no VIN: the screen finishes with no result, so nothing is looked up.
		assertNull(shadowOf(selection).getResultIntent());
		// The user cancels the scanner, which hands back no data: no VIN is chosen.
		VinscanSelection cancelled = Robolectric.buildActivity(VinscanSelection.class,
				toSelection.intent).create().get();
		shadowOf(cancelled).receiveResult(toScanner.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// A scanned VIN coming back to HomeMenu is looked up by VINManualAction for the callback
		// VINAction stored (the engine refuses the lookup).
		shadowOf(home).receiveResult(toSelection.intent, Activity.RESULT_OK,
				new Intent().putExtra("VehicleVin", VIN));
		for (int i = 0; i < 500 && answer.results.isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("false", answer.json().getString("success"));
	}

	/**
	 * Runs behind the refused licence: the refused activity's own surface callback opens the
	 * (shadow) camera and makes the handler, then frames are fed as preview callbacks.
	 */
	@Test
	public void previewFramesAreDecodedUntilAVinIsFound() throws Exception {
		Intent intent = new Intent(home, CaptureActivity.class).putExtra("license", "none");
		ActivityController<CaptureActivity> controller =
				Robolectric.buildActivity(CaptureActivity.class, intent).create();
		CaptureActivity capture = controller.get();
		assertTrue(capture.isFinishing());

		capture.surfaceCreated(capture.surfaceView.getHolder());
		CameraManager cameraManager = CameraManager.get();
		Camera.Parameters parameters = cameraManager.getCamParameters();
		parameters.setPreviewSize(WIDTH, HEIGHT);
		cameraManager.setCamParameters(parameters);
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(cameraManager, "camera"));
		assertTrue(camera.isPreviewing());
		assertNotNull(frameRequest(cameraManager));

		// A blank frame: decode_failed, and the next frame is asked for.
		camera.invokePreviewCallback(frame(null));
		assertNull(frameRequest(cameraManager));
		idleMainUntil(() -> frameRequest(cameraManager) != null);
		assertEquals(1, shadowOf(capture).getResultCode());

		camera.invokePreviewCallback(frame(VIN));
		idleMainUntil(() -> shadowOf(capture).getResultCode() == Activity.RESULT_OK);
		assertEquals(VIN, shadowOf(capture).getResultIntent().getStringExtra("VehicleVin"));

		// The flash button, last on the screen, on a camera that reports no flash mode.
		parameters.remove("flash-mode");
		cameraManager.setCamParameters(parameters);
		android.view.ViewGroup content = capture.findViewById(android.R.id.content);
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cameraManager.getCamParameters().getFlashMode());

		controller.pause().destroy();
		assertTrue(camera.isReleased());
	}

	private static Object frameRequest(CameraManager cameraManager) {
		return ReflectionHelpers.getField(cameraManager, "previewHandler");
	}

	/** An NV21 preview frame, white, with the VIN as Code 39 across its middle third. */
	private static byte[] frame(String vin) {
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 0x80);
		if (vin != null) {
			BitMatrix code = new Code39Writer().encode(vin, BarcodeFormat.CODE_39, WIDTH - 40, 1);
			for (int y = HEIGHT / 3 + 10; y < HEIGHT * 2 / 3 - 10; y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, 0)) {
						frame[y * WIDTH + 20 + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Runs the main looper until the decode thread's answer has had its effect. */
	private static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			assertTrue("no answer from the decode thread", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
