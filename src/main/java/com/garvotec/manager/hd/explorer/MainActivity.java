package com.garvotec.manager.hd.explorer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher activity: it shows the device's storage folder in a DeviceFragment, which also
 * supplies the options menu.
 */
public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new DeviceFragment())
				.commit();
	}
}
