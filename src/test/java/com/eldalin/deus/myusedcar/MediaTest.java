/*
 * Drives the photo and video routes of the ModelController plugin from the page's request to the
 * server's copy. A test sends addPhotoToQlist or takevideo as the page would, then follows the
 * screen HomeMenu starts. It writes the bytes a camera or recorder would leave at the path that
 * screen chose, and hands the result back. Uploads answer from another thread, so await polls the
 * main looper until the expected number of answers has arrived. Each upload test predicts the
 * server's name for the file, compares the stored bytes with the written ones and checks that the
 * local file is gone.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldalin.deus.myusedcar.screens.AndroidVideoCaptureExample;
import com.eldalin.deus.myusedcar.screens.MainActivity;
import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J17-J19: photos and videos of a saved vehicle, taken and uploaded to the server replacement. */
public class MediaTest extends AppTestBase {

    /** Runs the main looper until the answer has count results (uploads answer from their own thread). */
    static Answer await(Answer answer, int count) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds plus idle time. On timeout it returns
        // anyway with fewer results, and the caller's checks then fail on what is missing.
        for (int i = 0; i < 500 && answer.results.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return answer;
    }

    /** Saves one vehicle as the page does and gives its id. */
    String saveVehicle() throws Exception {
        JSONObject car = new JSONObject().put("year", "2015").put("make", "Toyota").put("model", "Camry")
                .put("series", "LE").put("style", "4D Sedan").put("vehiclevin", "1HGCM82633A004352")
                .put("uvc", "2015080101").put("lookuptype", "V");
        // The vehicle goes first as a quoted JSON text, then the other values as given. Waiting
        // for one answer lets the save finish before getQlist reads the list.
        await(send("saveQlist", "[" + JSONObject.quote(car.toString()) + ",\"42000\",1,[\"A:500:250:Sunroof\"],0]"), 1);
        // The id is read from the first entry of qlistArr in getQlist's JSON answer; with this one
        // vehicle saved, that entry is the vehicle just saved.
        return await(send("getQlist", "[\"year\"]"), 1).json().getJSONArray("qlistArr").getJSONObject(0).getString("id");
    }

    /** Checks the upload's answers: the attachment count, then the refreshed list holding the vehicle. */
    static void assertUploaded(Answer answer, String id) throws Exception {
        // Two answers are needed: the attachment count arrives first, then the refreshed list.
        // json() parses the last result, so it reads the list.
        await(answer, 2);
        assertEquals("{\"success\":\"true\",\"attachmentcount\":\"1\"}", answer.results.get(0).getMessage());
        assertEquals(id, answer.json().getJSONArray("qlistArr").getJSONObject(0).getString("id"));
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding the generator with n fixes the content for a given length, so bytes(3000) is the
        // same on every run and a mismatch on the server can be repeated.
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void photoTakenForSavedVehicleIsUploaded() throws Exception {
        String id = saveVehicle();
        Answer answer = send("addPhotoToQlist", "[\"" + id + "\",\"photo\"]");
        // With "photo", addPhotoToQlist answers nothing yet and opens MainActivity instead;
        // HomeMenu is then paused, as the system does when another screen covers it.
        Intent main = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity asks the camera app for a picture with a result, and passes the file it
        // wants the picture in as EXTRA_OUTPUT.
        IntentForResult camera = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app stands in: it writes the picture where it is asked to.
        byte[] photo = bytes(3000);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), photo);
        // RESULT_OK comes with no data because the picture is already in the file; MainActivity
        // finishes once it has the result.
        Shadows.shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());

        // The name is taken before resume adds the upload: media count plus one, the id and .png.
        // For example, 4 files stored and id 7 give 5-7.png.
        String stored = (server().media.size() + 1) + "-" + id + ".png";
        // Resuming HomeMenu is what sends the taken photo to the server.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertUploaded(answer, id);
        assertArrayEquals(photo, server().media.get(stored));
        // The local photo is deleted once it has been uploaded.
        assertFalse(new File(output.getPath()).exists());
    }

    @Test
    public void photoUploadTheServerRefusesEndsWithAnError() throws Exception {
        Answer answer = send("addPhotoToQlist", "[\"1\",\"photo\"]");
        // With these two preferences written, resuming HomeMenu sends a photo upload straight
        // away, without going through MainActivity.
        MyUsedCarPreferences.writeString(home, Constants.PHOTO_FILE_STR, "AAAA");
        MyUsedCarPreferences.writeString(home, Constants.IS_PHOTO_UPLOAD, "YES");
        Constants.serverBaseUrl = server().url() + "/gone";   // the server answers 404
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        await(answer, 1);
        assertFalse(answer.ok());
        // The failure also closes the last dialog shown, so nothing is left showing on the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The device stands in: a back camera and its low-quality recording profile. */
    static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is also the id the low-quality profile below is registered under, so the
        // camera and its recording profile belong together.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                192000, 30, 176, 144, MediaRecorder.AudioEncoder.AAC, 12200, 8000, 1));
    }

    @Test
    public void recordedVideoIsUploaded() throws Exception {
        String id = saveVehicle();
        Answer answer = send("addPhotoToQlist", "[\"" + id + "\",\"video\"]");
        IntentForResult record = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AndroidVideoCaptureExample.class.getName(), record.intent.getComponent().getClassName());

        // The camera is registered before setup, so the recorder screen has a camera to open when
        // it is created.
        addBackCamera();
        ActivityController<AndroidVideoCaptureExample> recorder =
                Robolectric.buildActivity(AndroidVideoCaptureExample.class, record.intent).setup();
        Button button = recorder.get().findViewById(R.id.mybutton);
        button.performClick();
        // The button reading STOP shows that recording has started.
        assertEquals("STOP", button.getText().toString());
        // What the recorder writes to the file it was given.
        File clip = new File(MyUsedCarPreferences.readString(home, Constants.FILE_PATH, ""));
        assertTrue(clip.getPath().endsWith("_" + id + ".mp4"));
        byte[] video = bytes(5000);
        Files.write(clip.toPath(), video);
        button.performClick();
        assertTrue(recorder.get().isFinishing());
        // Runs the rest of the recorder's lifecycle, as the system does after a screen finishes.
        recorder.pause().stop().destroy();

        String stored = (server().media.size() + 1) + "-" + id + ".mp4";
        // HomeMenu uploads the clip on this result even though its code is RESULT_CANCELED.
        Shadows.shadowOf(home).receiveResult(record.intent, Activity.RESULT_CANCELED, null);
        assertUploaded(answer, id);
        assertArrayEquals(video, server().media.get(stored));
        assertFalse(clip.exists());
    }

    /** A camera the screen can't open, and a pause (screen off) before recording. */
    @Test
    public void recorderOpensWithoutCameraAndRecordsAfterPause() throws Exception {
        ActivityController<AndroidVideoCaptureExample> recorder =
                Robolectric.buildActivity(AndroidVideoCaptureExample.class).setup();
        AndroidVideoCaptureExample screen = recorder.get();
        // A surface view built with a null camera: surfaceCreated has to get through without a
        // camera and without throwing.
        AndroidVideoCaptureExample.MyCameraSurfaceView noCamera = screen.new MyCameraSurfaceView(screen, null);
        noCamera.surfaceCreated(noCamera.getHolder());

        addBackCamera();
        // Pausing and resuming after the camera has been added gives the screen the camera it
        // lacked at setup.
        recorder.pause().resume();
        assertNotNull(ReflectionHelpers.getField(screen, "myCamera"));
        Button button = screen.findViewById(R.id.mybutton);
        button.performClick();
        assertEquals("STOP", button.getText().toString());
        button.performClick();
        assertTrue(screen.isFinishing());
        recorder.pause().stop().destroy();
    }

    @Test
    public void videoOverSizeLimitIsRefusedWithWarning() throws Exception {
        Answer answer = send("addPhotoToQlist", "[\"1\",\"video\"]");
        IntentForResult record = Shadows.shadowOf(home).getNextStartedActivityForResult();
        File clip = new File(MyUsedCarPreferences.readString(home, Constants.FILE_PATH, ""));
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // 17 × 1024 × 1024 = 17,825,792 bytes, which is over the 15 MB named in the warning.
            // setLength gives the file that size without writing its contents.
            file.setLength(17L * 1024 * 1024);
        }
        int stored = server().media.size();
        Shadows.shadowOf(home).receiveResult(record.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("File size is more than 15MB.Please try to load smaller file",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The clip is refused: nothing reaches the server, the clip is deleted and the page gets
        // no answer.
        assertEquals(stored, server().media.size());
        assertFalse(clip.exists());
        assertTrue(answer.results.isEmpty());
    }

    @Test
    public void takeVideoOpensTheCameraAppForAVideo() throws Exception {
        Answer answer = send("takevideo", "[\"1\"]");
        assertTrue(answer.ok());
        IntentForResult capture = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(Utils.VIDEO_CAPTURED, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The video is sent to the content URI kept in Utils.videoPath, which lies under external
        // video storage.
        assertEquals(Utils.videoPath, output);
        assertTrue(output.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
    }
}
