/*
 * Hosts a FormFragment for the form named by the file_name extra.
 */
package com.bridania.master.form;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class FormActivity extends BaseActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.form_activity_layout);

        String fileName = getIntent().getStringExtra("file_name");

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager may already hold a fragment under this tag, and
		// that one is reused with its state; otherwise a new one is built from the file name.
		FormFragment fragment = (FormFragment) fragmentManager.findFragmentByTag("form_fragment_tag");
        if (fragment == null) {
            fragment = FormFragment.newInstance(fileName);
        }

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(AppResources.Id.container, fragment, "form_fragment_tag");
        transaction.commit();
	}
}
