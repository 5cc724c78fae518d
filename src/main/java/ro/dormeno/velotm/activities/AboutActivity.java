/*
 * Shows the static about screen by inflating its layout on creation, with no other behavior.
 */
package ro.dormeno.velotm.activities;

import android.os.Bundle;

import ro.dormeno.velotm.R;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
