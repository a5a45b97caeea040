/*
 * Shows the application name followed by the version name, read from the package manager for this
 * package, as one line such as "P2PControlTest V1.0".
 */
package com.example.p2pcontroltest;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/** 关于我们：应用名称和版本 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// Stays empty if the package lookup fails, so the text then ends in " V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.app_name) + " V" + version);
	}
}
