/*
 * Downloads the media file whose URL is at index 13 of the argument array into a folder on
 * external storage, then offers an email chooser with that file attached and a text body built
 * from other array entries. execute shows a non-cancelable progress dialog and calls
 * downloadAttachment, which does the network and file work on a new thread and passes the intent
 * building to runOnUiThread. The array, callback context and dialog are fields read by both
 * threads. On failure the dialog is dismissed and the exception text goes to the callback
 * context's error. execute returns null before the download ends.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class SendMailAction extends Action {

	private CallbackContext mCallbackContext;
	private ProgressDialog progressDialog;
	private String str;
	JSONArray jsonArr;

	public SendMailAction(ActionType mType,
			JSONArray array, CallbackContext mCallbackContext) {
		super(mType);
		jsonArr = array;
		this.mCallbackContext = mCallbackContext;
	}

	@Override
	public String execute() {
		Log.d("object", jsonArr.toString());
		progressDialog = new ProgressDialog(Utils.getAppContext());
		progressDialog.setMessage("Attaching the file,please wait");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		downloadAttachment();

		return null;
	}

	public void downloadAttachment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File root = new File(Environment.getExternalStorageDirectory()
							+ "/bbdigital");
					root.mkdirs();
					File attachmentFile;
					// The extension depends only on whether the URL text contains "mov" or "mp4"
					// anywhere, not just at its end. For example, ".../clip.mp4" is saved as
					// attachment.mov, while ".../photo.png" becomes attachment.jpg.
					if(jsonArr.getString(13).contains("mov")||jsonArr.getString(13).contains("mp4")){
						 attachmentFile = new File(root, "attachment.mov");
					}else{
						 attachmentFile = new File(root, "attachment.jpg");
					}
					
					
					// Every call reuses the same file name, so any earlier attachment is removed
					// and createNewFile starts from an empty file.
					if (attachmentFile.exists()) {
						attachmentFile.delete();
					}
					attachmentFile.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(
							attachmentFile);
					URL Url = new URL(jsonArr.getString(13));
					URLConnection conection = Url.openConnection();
					try {
						InputStream in = conection.getInputStream();
						// The whole response is held in memory before it is written out in one
						// call.
						byte[] buffer = inputStreamToByteArray(in);
						fileOutputStream.write(buffer);
						fileOutputStream.close();
						progressDialog.dismiss();
						Uri emailIntentUri = Uri.fromFile(attachmentFile);

						// The chooser must be started from the UI thread, so the body and intent
						// are built inside this Runnable, while the download stays on the worker
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The name is array entries 1 to 5 joined by single spaces,
									// and it is reused in the subject line.
									String name = jsonArr.getString(1) +" "+jsonArr.getString(2)
											+" " + jsonArr.getString(3)
											+" " + jsonArr.getString(4)
											+" " + jsonArr.getString(5)
											;
									StringBuilder body = new StringBuilder();
									body.append("Qlist Record Details" + "\n\n");
									body.append(" Name : " + name);
									body.append("\n VIN : "+ jsonArr.getString(7));
									// Each optional field shows its value only when it is not
									// null, not empty and not the literal text "undefined".
									// Otherwise the label is written with nothing after it. The
									// body order is VIN(7), UVC(8), StockNum(11), Value(6),
									// Condition(10), Notes(12), Mileage(9).
									if(jsonArr.getString(8)!=null&&!jsonArr.getString(8).equals("")&&!jsonArr.getString(8).equals("undefined")){
										body.append("\n UVC : "+ jsonArr.getString(8));
									}else{
										body.append("\n UVC : ");
									}
									if(jsonArr.getString(11)!=null&&!jsonArr.getString(11).equals("")&&!jsonArr.getString(11).equals("undefined")){
										body.append("\n StockNum : " + jsonArr.getString(11));
									}else{
										body.append("\n StockNum : ");
									}
									if(jsonArr.getString(6)!=null&&!jsonArr.getString(6).equals("")&&!jsonArr.getString(6).equals("undefined")){
										body.append("\n Value : " + jsonArr.getString(6));
									}else{
										body.append("\n Value : ");
									}
									
									if(jsonArr.getString(10)!=null&&!jsonArr.getString(10).equals("")&&!jsonArr.getString(10).equals("undefined")){
										body.append("\n Condition : "+ jsonArr.getString(10));	
									}else{
										body.append("\n Condition : ");
									}
									if(jsonArr.getString(12)!=null&&!jsonArr.getString(12).equals("")&&!jsonArr.getString(12).equals("undefined")){
										body.append("\n Notes : " + jsonArr.getString(12));
									}else{
										body.append("\n Notes : ");
									}
									if(jsonArr.getString(9)!=null&&!jsonArr.getString(9).equals("")&&!jsonArr.getString(9).equals("undefined")){
										body.append("\n Mileage : " + jsonArr.getString(9));
									}else{
										body.append("\n Mileage : ");
									}
									body.append("\n Media File is attached");
									// Utils.getAppContext() is cast to Activity when the chooser
									// is started below, so it must be an Activity.
									Intent intent = new Intent(
											android.content.Intent.ACTION_SEND);
									intent.setType("plain/text");
									intent.putExtra(Intent.EXTRA_SUBJECT, "Media File for "+ name);
									if (emailIntentUri != null) {
										intent.putExtra(Intent.EXTRA_STREAM, emailIntentUri);
									}
									intent.putExtra(Intent.EXTRA_TEXT, body.toString());
									((Activity) Utils.getAppContext()).startActivity(Intent
											.createChooser(intent, "Sending email..."));
								} catch (Throwable e) {
									// Catches Throwable, which includes the JSONException thrown
									// when an index from 1 to 12 is missing, and reports it to
									// JavaScript.
									mCallbackContext.error(e.toString());
								}
							}
						});
					} catch (Exception e) {

						// This inner catch covers opening the connection, reading and writing. The
						// outer catch covers folder and file creation, reading index 13 and
						// parsing the URL.
						e.printStackTrace();
						progressDialog.dismiss();
						mCallbackContext.error(e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					mCallbackContext.error(e.toString());
				}
			}
		}).start();
	}

	/**
	 * Deletes depth-first, so a directory's children are removed before the directory itself,
	 * because File.delete does not remove a non-empty directory. A null argument does nothing.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					DeleteRecursive(child);

			fileOrDirectory.delete();
		}
	}

	/**
	 * Reads in 8192-byte chunks and stops when read returns 0 or -1. The stream is left open for
	 * the caller.
	 */
	public byte[] inputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int nRead;
		while ((nRead = is.read(data)) > 0) {
			baos.write(data, 0, nRead);
		}
		return baos.toByteArray();
	}
}
