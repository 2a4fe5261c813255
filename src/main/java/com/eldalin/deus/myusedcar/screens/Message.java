/*
 * Builds its layout in code rather than from a resource: the header at text size 20, the message,
 * then the OK button. OK hands back the starting intent unchanged as result data. Leaving with
 * Back sets no result, which Android reports as RESULT_CANCELED.
 */
package com.eldalin.deus.myusedcar.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.deus.myusedcar.R;

/**
 * Shows the "MessageHeader" and "Message" extras with an OK button that returns RESULT_OK.
 */
public class Message extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The padding is in pixels, not in density-independent units.
		layout.setPadding(32, 32, 32, 32);

		TextView header = new TextView(this);
		header.setTextSize(20);
		header.setText(getIntent().getStringExtra("MessageHeader"));
		layout.addView(header);

		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("Message"));
		layout.addView(message);

		Button ok = new Button(this);
		ok.setText(R.string.ok_text);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
