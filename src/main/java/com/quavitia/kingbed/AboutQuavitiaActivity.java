/*
 * Shows the about screen: registers itself in the application's activity list, sets the title, and
 * fills the version string resource with the version name that the package manager reports for
 * this app's own package.
 */
package com.quavitia.kingbed;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 
 * @ClassName AboutQuavitiaActivity
 * 
 * @Description 关于：应用名称、版本和介绍
 * 
 */
public class AboutQuavitiaActivity extends HomeSubmitLogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_quavitia_activity);
		((TheApplication) getApplication()).getActivityList().add(this);

		((TextView) findViewById(R.id.TextViewTitle)).setText(getResources().getString(R.string.about_quavitia_text));
		String versionName = "";
		// If the package lookup throws, the exception is ignored and the label is formatted with
		// the initial value.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.quavitiaBaoDianVersion)).setText(getResources().getString(R.string.quavitiaBaoDianVersion, versionName));
	}
}
