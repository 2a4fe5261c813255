/*
 * Shows a web page in a WebView under a header text; both are read from preferences, under
 * "urlCalled" and "header". A progress dialog covers each page load, and the back key walks the
 * page history. The intent's "url" extra is read first but then replaced by the stored value, so
 * the preference decides what loads.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldalin.deus.myusedcar.R;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

public class WebWorks extends BaseActivity{

	WebView web;
	public static final int LOAD_HOME = Menu.FIRST;
	String incoming_url;

	@Override
	public void onCreate(Bundle icicle){
	   super.onCreate(icicle);
	   setContentView(R.layout.allwebworks);
	   
	   showToast(incoming_url);
	   
	   incoming_url=getIntent().getStringExtra("url");
	   // With no stored "urlCalled", an empty string is loaded.
	   incoming_url=MyUsedCarPreferences.readString(Utils.getAppContext(), "urlCalled", "");
 
	   
		ImageButton backButton = (ImageButton) findViewById(R.id.webbackBtn);
		

		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
		}
		});
		
		
		TextView tv = (TextView) findViewById(R.id.header);
		tv.setText(MyUsedCarPreferences.readString(Utils.getAppContext(), "header", ""));
		
	   web = (WebView) findViewById(R.id.allWorksWebview);
	   web.setBackgroundColor(Color.parseColor("#FFFFFF"));
	   web.setWebViewClient(new myWebClient());
	   // A wide viewport combined with overview mode fits the page width to the screen; JavaScript
	   // and the built-in pinch zoom controls are also turned on.
	   web.getSettings().setUseWideViewPort(true);
	   web.getSettings().setLoadWithOverviewMode(true);
	   web.getSettings().setJavaScriptEnabled(true);
	   web.getSettings().setBuiltInZoomControls(true);
	   web.loadUrl(incoming_url);
	}
	
	public class myWebClient extends WebViewClient
	{
		/**
		 * One dialog per client: it is shown on each page start and dismissed when that page
		 * finishes.
		 */
		final ProgressDialog progressDialog = new ProgressDialog(WebWorks.this);
		
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	    	// Returning false lets the WebView load clicked links itself instead of handing them
	    	// to another app.
	    	return false;
	     
	    }
	 @Override
	 public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	        super.onPageStarted(view, url, favicon);

	        progressDialog.show();
	        progressDialog.setMessage("Loading Document...");
	    }
		    
	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
	        super.onPageFinished(view, url);
	        progressDialog.dismiss();
	    }

	    @Override
	    public void onLoadResource(WebView view, String url)
	    {
	        super.onLoadResource(view, url);
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    {
	    }
	}

	@Override
	public void onBackPressed() {
		// Check if there is previous history. If there is fall back to it else exit
		if(web.canGoBack())web.goBack();
		else finish();
	}
	
	
}
