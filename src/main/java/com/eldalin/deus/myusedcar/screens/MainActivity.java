package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Takes a photo of a saved vehicle with the camera app and hands it to HomeMenu's upload. The camera
 * app writes the picture to P: FILE_PATH (set by TakePhotoAction); its bytes, as base64, go to
 * P: PHOTO_FILE_STR and P: IS_PHOTO_UPLOAD is set to "YES", which HomeMenu.onResume reads.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			File photo = new File(MyUsedCarPreferences.readString(this, Constants.FILE_PATH, ""));
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(camera, Utils.CAMERA_PIC_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Utils.CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			File photo = new File(MyUsedCarPreferences.readString(this, Constants.FILE_PATH, ""));
			byte[] bytes = new byte[(int) photo.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(photo))) {
				in.readFully(bytes);
				MyUsedCarPreferences.writeString(this, Constants.PHOTO_FILE_STR,
						Base64.encodeToString(bytes, Base64.DEFAULT));
				MyUsedCarPreferences.writeString(this, Constants.IS_PHOTO_UPLOAD, "YES");
			} catch (IOException e) {
				Log.e("MainActivity", "no photo", e);
			}
		}
		finish();
	}
}
