package com.garvotec.manager.hd.explorer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app on Robolectric with the folder named by -Dfolder as the device's storage, and
 * prints what the screen shows. The README's start command runs it; the plain test run leaves it
 * out, as its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("folder", ".")).toAbsolutePath().normalize());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		DeviceFragment fragment = (DeviceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		StringBuilder out = new StringBuilder("Breadcrumbs:");
		for (int i = 0; i < fragment.menu.getChildCount(); i += 2) {
			out.append(' ').append(fragment.menu.getChildAt(i).getTag());
		}
		out.append("\nShown: ").append(fragment.gridView.getVisibility() == View.VISIBLE ? "grid" : "list");
		if (fragment.norecord.getVisibility() == View.VISIBLE) {
			out.append(", no files");
		}
		for (int i = 0; i < fragment.adapter.getCount(); i++) {
			View row = fragment.adapter.getView(i, null, fragment.listView);
			out.append("\n  ").append(((TextView) row.findViewById(R.id.tvName)).getText())
					.append(" | ").append(((TextView) row.findViewById(R.id.tvInfo)).getText())
					.append(" | ").append(((TextView) row.findViewById(R.id.tvCategory)).getText());
		}
		System.out.println(out);
	}
}
