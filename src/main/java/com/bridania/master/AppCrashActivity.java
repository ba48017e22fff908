package com.bridania.master;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Where CrashHandler sends the user after the app has crashed again within 30 seconds, once it has
 * wiped the app's data: it says so, and its button starts the app afresh.
 */
public class AppCrashActivity extends AnalyticActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);

		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText(R.string.app_crash_message);
		content.addView(message);

		Button restart = new Button(this);
		restart.setText(R.string.app_crash_restart);
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppCrashActivity.this, SplashPromoterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		content.addView(restart);

		setContentView(content);
	}
}
