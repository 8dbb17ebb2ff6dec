/*
 * Drives the running explorer through the RunningApp helpers. Each test lays out files under the
 * temporary storage folder and calls start. It then taps, checks items, opens menus and answers
 * dialogs. It asserts on the fragment's root, the listed names, the intents the app starts,
 * toasts, saved preferences and the disk. Each dialog step acts on the latest alert dialog, so
 * steps must come in the order the screen raises them.
 */
package com.garvotec.manager.hd.explorer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 10, 14 and 15, each through the running app. */
public class JobsTest extends RunningApp {

	/**
	 * Takes the oldest intent the app started that no earlier call has taken, or null when there
	 * is none, so each test reads one intent per action that starts one.
	 */
	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void walkIntoFolderInGridAndList() throws Exception {
		File music = dir(storage, "Music");
		file(music, "song.mp3");
		dir(music, "Live");
		file(storage, "notes.txt");
		start();
		tap("Music");
		// root is a path string, so the expected value is built by joining the storage path and
		// the name with a slash.
		assertEquals(storage.getPath() + "/Music", fragment.root);
		assertEquals(asList("Live", "song.mp3"), names());

		// The app opens in grid view, so this press shows the list; tap then works on the list
		// because it follows whichever view is visible.
		menu(R.id.action_grid);
		tap("Live");
		assertEquals(storage.getPath() + "/Music/Live", fragment.root);
	}

	@Test
	public void breadcrumbListsItsPath() throws Exception {
		dir(dir(storage, "Music"), "Live");
		start();
		tap("Music");
		tap("Live");
		// Breadcrumb children alternate a button and a separator image, so count - 2 is the shown
		// folder's button, count - 3 a separator and count - 4 the parent's button.
		int count = fragment.menu.getChildCount();
		// The last button is the folder on screen; the one before it is its parent.
		((Button) fragment.menu.getChildAt(count - 4)).performClick();
		assertEquals(new File(storage, "Music"), new File(fragment.root));
		assertEquals(asList("Live"), names());

		((Button) fragment.menu.getChildAt(0)).performClick();
		// Child 0 is the home button. Its listing holds the storage path's first part: a storage
		// of /tmp/x/storage splits into '', 'tmp', 'x', 'storage', so index 1 gives /tmp.
		assertEquals("/", fragment.root);
		assertTrue(fragment.listFile.contains(new File("/" + storage.getPath().split("/")[1])));
	}

	@Test
	public void openFileViewsItOrOffersOpenAs() throws Exception {
		File note = file(storage, "note.txt");
		file(storage, "other.txt");
		start();
		tap("note.txt");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(note), view.getData());
		assertEquals("text/plain", view.getType());

		// With checkActivities on, Robolectric resolves the view intent against installed
		// activities and finds none, so the tap brings up the Open as dialog. It is turned off
		// again so the chosen intent can start and be recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("note.txt");
		assertEquals("Open as", shadowOf(dialog()).getTitle());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		choose(2);
		view = nextStarted();
		assertEquals(Uri.fromFile(note), view.getData());
		assertEquals("image/*", view.getType());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("note.txt");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		choose(0);
		assertEquals("text/plain", nextStarted().getType());
	}

	@Test
	public void gridAndListShowTheSameEntries() throws Exception {
		file(storage, "a.txt");
		file(storage, "b.txt");
		start();
		menu(R.id.action_grid);
		assertEquals(View.VISIBLE, fragment.listView.getVisibility());
		assertEquals(View.GONE, fragment.gridView.getVisibility());
		// One child per entry in whichever view is visible; the menu icon shows the view a further
		// press would switch to.
		assertEquals(2, fragment.listView.getChildCount());
		assertEquals(R.drawable.ic_action_view_as_grid, iconOf(R.id.action_grid));

		menu(R.id.action_grid);
		assertEquals(View.VISIBLE, fragment.gridView.getVisibility());
		assertEquals(2, fragment.gridView.getChildCount());
		assertEquals(R.drawable.ic_action_view_as_list, iconOf(R.id.action_grid));
	}

	/**
	 * Reads the drawable resource the options item's current icon was created from, so the icon
	 * swap is checked without comparing bitmaps.
	 */
	int iconOf(int item) {
		return shadowOf(shadowOf(activity).getOptionsMenu().findItem(item).getIcon()).getCreatedFromResId();
	}

	@Test
	public void sortIsSavedAndKept() throws Exception {
		File sub = dir(storage, "sub");
		file(sub, "a", new byte[1]);
		file(sub, "z", new byte[300]);
		file(storage, "a", new byte[10]);
		file(storage, "b", new byte[100000]);
		start();
		menu(R.id.action_sort);
		// Nothing is saved yet, so the sort dialog opens with position 0 checked.
		assertEquals(0, dialog().getListView().getCheckedItemPosition());
		choose(2);
		press(AlertDialog.BUTTON_POSITIVE);
		// The choice is stored in the default shared preferences, SORT as the string "2" and TYPE
		// as DESC, and entering sub lists it in that order without reopening the dialog.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("SORT", null));
		assertEquals("DESC", PreferenceManager.getDefaultSharedPreferences(activity).getString("TYPE", null));
		assertEquals("b", names().get(0));

		tap("sub");
		assertEquals(asList("z", "a"), names());
		menu(R.id.action_sort);
		// The dialog reopens on the saved position; pressing its negative button relists sub as a
		// then z, the reverse of the z, a order it showed.
		assertEquals(2, dialog().getListView().getCheckedItemPosition());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(asList("a", "z"), names());
	}

	@Test
	public void createFileAndFolderRefusingExistingNames() throws Exception {
		file(storage, "old.txt");
		start();
		menu(R.id.action_add);
		// Item 0 of the add dialog makes a file, which is created empty, and item 1 a folder.
		choose(0);
		answer("new.txt");
		assertEquals(0, new File(storage, "new.txt").length());
		assertEquals(asList("new.txt", "old.txt"), names());

		menu(R.id.action_add);
		choose(0);
		// An empty name is refused with the exists toast and nothing is written, so storage still
		// holds only new.txt and old.txt.
		answer("");
		assertEquals("File name '' is exists", ShadowToast.getTextOfLatestToast());
		assertEquals(2, storage.list().length);

		menu(R.id.action_add);
		choose(1);
		answer("box");
		assertTrue(new File(storage, "box").isDirectory());
		// Making a folder also opens it, so root moves into box.
		assertEquals(storage.getPath() + "/box", fragment.root);
	}

	@Test
	public void refreshShowsWhatChangedOnDisk() throws Exception {
		file(storage, "a.txt");
		start();
		// b.txt is written after the first listing, so only the refresh brings it in.
		file(storage, "b.txt");
		menu(R.id.action_refresh);
		assertEquals(asList("a.txt", "b.txt"), names());
	}

	@Test
	public void contextualBarFollowsTheSelection() throws Exception {
		file(storage, "a.txt");
		file(storage, "b.txt");
		dir(storage, "c");
		start();
		// Checking one entry opens the contextual bar with rename and share enabled; checking the
		// folder c as well disables both.
		check("a.txt");
		ActionMode bar = contextualBar();
		assertEquals("1 Selected", bar.getTitle());
		assertTrue(bar.getMenu().findItem(R.id.action_rename).isEnabled());
		assertTrue(bar.getMenu().findItem(R.id.action_share).isEnabled());

		check("c");
		assertEquals("2 Selected", bar.getTitle());
		assertFalse(bar.getMenu().findItem(R.id.action_rename).isEnabled());
		assertFalse(bar.getMenu().findItem(R.id.action_share).isEnabled());

		// Finishing the bar clears the adapter's selection, and after idling the view no longer
		// holds an action mode.
		bar.finish();
		idle();
		assertNull(contextualBar());
		assertEquals(0, fragment.adapter.getSelectedCount());
	}

	@Test
	public void shareSendsTheSelectedFiles() throws Exception {
		File a = file(storage, "a.txt");
		file(storage, "b.txt");
		File c = file(storage, "c.txt");
		start();
		check("a.txt", "c.txt");
		contextual(R.id.action_share);
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// The extra lists file URIs of the checked entries in listing order, a then c.
		assertEquals(asList(Uri.fromFile(a), Uri.fromFile(c)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameKeepsAnUnchangedName() throws Exception {
		file(storage, "a.txt");
		file(storage, "b.txt");
		start();
		check("b.txt");
		contextual(R.id.action_rename);
		// The rename dialog starts with the current name; answering with a trailing space leaves
		// b.txt in place, while c.txt renames it on disk.
		assertEquals("b.txt", ((android.widget.EditText) shadowOf(dialog()).getView()).getText().toString());
		answer("b.txt ");
		assertEquals(asList("a.txt", "b.txt"), names());

		check("b.txt");
		contextual(R.id.action_rename);
		answer("c.txt");
		assertEquals(asList("a.txt", "c.txt"), names());
		assertFalse(new File(storage, "b.txt").exists());
	}
}
