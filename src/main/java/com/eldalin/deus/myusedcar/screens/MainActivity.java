package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.eldalin.deus.myusedcar.utils.Constants;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.ByteArrayOutputStream;

/**
 * Takes a photo of a saved vehicle with the camera app and hands it to HomeMenu's upload: the
 * picture, as base64 PNG, goes to P: PHOTO_FILE_STR and P: IS_PHOTO_UPLOAD is set to "YES", which
 * HomeMenu.onResume reads.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(camera, Utils.CAMERA_PIC_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Utils.CAMERA_PIC_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			if (photo != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				MyUsedCarPreferences.writeString(getApplicationContext(), Constants.PHOTO_FILE_STR,
						Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
				MyUsedCarPreferences.writeString(getApplicationContext(), Constants.IS_PHOTO_UPLOAD, "YES");
			}
		}
		finish();
	}
}
