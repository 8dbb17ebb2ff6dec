/*
 * Gives each test a new temporary storage folder and helpers to fill it. start() points external
 * storage at that folder and launches MainActivity, so its DeviceFragment lists the folder. The
 * other helpers act on whichever of grid or list is visible, or on the latest alert dialog. Most
 * of them idle the main looper afterwards, so an action's effects are on screen before the next
 * assert. Screen helpers need start() first, since activity and fragment are set only there.
 */
package com.garvotec.manager.hd.explorer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity on a temporary storage folder and works its screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Made by the TemporaryFolder rule's folder before each test and removed with it afterwards.
	 */
	File storage;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	DeviceFragment fragment;

	@Before
	public void makeStorage() throws IOException {
		storage = tmp.newFolder("storage");
	}

	static File dir(File parent, String name) {
		File f = new File(parent, name);
		f.mkdir();
		return f;
	}

	static File file(File parent, String name, byte[] content) throws IOException {
		File f = new File(parent, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content);
		}
		return f;
	}

	static File file(File parent, String name) throws IOException {
		// The name's own bytes become the content, so such a file is never empty and its length
		// equals the name's byte count.
		return file(parent, name, name.getBytes());
	}

	void start() {
		// Set before the activity is built, so the first listing already shows the temporary
		// folder.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the work queued on the main looper during setup before the fragment is looked up.
		idle();
		findFragment();
	}

	void findFragment() {
		fragment = (DeviceFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (File f : fragment.listFile) {
			names.add(f.getName());
		}
		return names;
	}

	AbsListView shown() {
		return fragment.gridView.getVisibility() == View.VISIBLE ? fragment.gridView : fragment.listView;
	}

	void tap(String name) {
		AbsListView view = shown();
		int position = names().indexOf(name);
		// getChildAt counts from the first visible child, so the listing position is shifted by
		// getFirstVisiblePosition.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		idle();
	}

	void check(String... names) {
		for (String name : names) {
			// A name's index in the fragment's file list is used as its position in the shown
			// view.
			shown().setItemChecked(names().indexOf(name), true);
		}
		idle();
	}

	ActionMode contextualBar() {
		// The framework view keeps its contextual action mode in the private field
		// mChoiceActionMode, which is null when no bar is open.
		return ReflectionHelpers.getField(shown(), "mChoiceActionMode");
	}

	void contextual(int id) {
		contextualBar().getMenu().performIdentifierAction(id, 0);
		idle();
	}

	void menu(int id) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
		idle();
	}

	boolean pasteShown() {
		return shadowOf(activity).getOptionsMenu().findItem(R.id.action_paste).isVisible();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static void answer(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
