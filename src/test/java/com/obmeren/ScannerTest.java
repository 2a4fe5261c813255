package com.obmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.eldalin.deus.myusedcar.AppTestBase;
import com.eldalin.deus.myusedcar.screens.VinscanSelection;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.IntentHelper;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * J9 Scan a VIN: the plugin action, the licence refusal, and the decoding behind the licence check.
 */
public class ScannerTest extends AppTestBase {

	private static final String VIN = "1HGCM82633A004352";
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	@Test
	public void scanVinStartsTheScannerScreenForResult() throws Exception {
		Answer answer = send("scanVin", "[]");

		assertTrue(answer.handled);
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(VinscanSelection.class.getName(),
				started.intent.getComponent().getClassName());
		assertEquals(Utils.VIN_SCAN_REQUEST, started.requestCode);
		assertSame(answer, IntentHelper.getObjectForKey(Constants.CLLBACK_CONTEXT));
	}

	/** The scanner started with the extras VinscanSelection.invokeScanner gives it. */
	@Test
	public void theScannerRefusesTheLicenceItIsGiven() {
		Intent intent = new Intent(home, CaptureActivity.class)
				.putExtra("showCancel", true)
				.putExtra("license", "YOUR_SCANNER_LICENSE_KEY");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent)
				.create().get();

		assertTrue(capture.isFinishing());
		assertEquals(1, shadowOf(capture).getResultCode());
		assertEquals("License Invalid.",
				shadowOf(capture).getResultIntent().getStringExtra("VehicleVin"));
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
