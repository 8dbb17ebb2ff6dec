/*
 * Starts the app on prepared storage and checks the first screen. It covers the grid view and
 * breadcrumbs, name sorting, the empty panel and the toast for a folder that can no longer be
 * listed. It also covers row and cell text and icons, survival across a recreate, and the banner's
 * place and lifecycle. Icons load through Picasso off the main thread, so waitForIcons alternates
 * real sleeps with looper idling until a condition holds.
 */
package com.garvotec.manager.hd.explorer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 2, 16 and 17: start, browse, rows and cells, ad banner. */
public class StartTest extends RunningApp {

	@Test
	public void startShowsStorageInGridWithBreadcrumbs() throws Exception {
		file(storage, "notes.txt");
		dir(storage, "Music");
		start();

		// The app opens on the storage folder in grid view, with one grid child per entry.
		assertEquals(storage.getPath(), fragment.root);
		assertEquals(View.VISIBLE, fragment.gridView.getVisibility());
		assertEquals(View.GONE, fragment.listView.getVisibility());
		assertEquals(2, fragment.gridView.getChildCount());
		// Home, which has no text, then one button per path part.
		List<String> parts = asList(storage.getPath().split("/"));
		// For a storage of /tmp/x/storage the split gives '', 'tmp', 'x', 'storage', so eight
		// children are expected. The expected tags are '/', '//tmp', '//tmp/x' and
		// '//tmp/x/storage', because each later part is joined onto the running path with another
		// slash.
		assertEquals(2 * parts.size(), fragment.menu.getChildCount());
		String path = "/";
		for (int i = 0; i < parts.size(); i++) {
			Button button = (Button) fragment.menu.getChildAt(2 * i);
			path = i == 0 ? path : path + "/" + parts.get(i);
			assertEquals(parts.get(i), button.getText().toString());
			assertEquals(path, button.getTag());
			assertTrue(fragment.menu.getChildAt(2 * i + 1) instanceof ImageView);
		}
	}

	@Test
	public void rotationRecreatesTheExplorer() throws Exception {
		file(storage, "notes.txt");
		start();
		// recreate builds a new activity and fragment, so the fragment is looked up again before
		// names() reads it.
		controller.recreate();
		idle();
		findFragment();
		assertEquals(asList("notes.txt"), names());
	}

	@Test
	public void browseSortsByNameIgnoringCase() throws Exception {
		file(storage, "b.txt");
		dir(storage, "C");
		file(storage, "a.txt");
		start();
		// Case is ignored and folders are not put first: the folder C sorts after b.txt.
		assertEquals(asList("a.txt", "b.txt", "C"), names());
		assertEquals(View.GONE, fragment.norecord.getVisibility());
	}

	@Test
	public void browseShowsEmptyPanelAndReportsUnlistableFolder() throws Exception {
		start();
		assertEquals(View.VISIBLE, fragment.norecord.getVisibility());

		File a = file(storage, "a.txt");
		menu(R.id.action_refresh);
		a.delete();
		// With a.txt listed, removing it and then the storage folder itself makes the next refresh
		// fail to list the folder.
		storage.delete();
		menu(R.id.action_refresh);
		assertEquals("Cannot load folder", ShadowToast.getTextOfLatestToast());
		// The screen keeps the entries it shows.
		assertEquals(asList("a.txt"), names());
	}

	@Test
	public void rowsShowNameDateFlagsSizeOrCountAndIcon() throws Exception {
		File docs = dir(storage, "docs");
		file(docs, "1");
		file(docs, "2");
		file(docs, "3");
		dir(storage, "empty");
		// 1536 bytes must read as 1.5 kB, and the 7 by 5 picture's thumbnail can be told apart by
		// its width from the 48-pixel folder icon.
		File big = file(storage, "big.bin", new byte[1536]);
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(storage, "pic.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The build's own resource package is an archive that parses, with the launcher icon.
		Files.copy(Paths.get("target/explorer.ap_"), new File(storage, "app.apk").toPath());
		start();

		View bigRow = row(names().indexOf("big.bin"));
		// The info line is the modification time in this pattern, then flags led by d for a folder
		// and - for a file.
		String date = new SimpleDateFormat("MM/dd/yyyy hh:mm").format(new Date(big.lastModified()));
		assertEquals("big.bin", text(bigRow, R.id.tvName));
		assertEquals(date + " | -rw", text(bigRow, R.id.tvInfo));
		assertEquals("1.5 kB", text(bigRow, R.id.tvCategory));
		assertTrue(text(row(names().indexOf("docs")), R.id.tvInfo).endsWith(" | drw"));
		// A folder's size column counts its entries, giving 0 items when it is empty.
		assertEquals("3 items", text(row(names().indexOf("docs")), R.id.tvCategory));
		assertEquals("0 items", text(row(names().indexOf("empty")), R.id.tvCategory));

		int pic = names().indexOf("pic.png");
		// Grid cells come from gridAdapter and rows from adapter, and both show the picture's own
		// 7-pixel-wide bitmap.
		View cell = fragment.gridAdapter.getView(pic, null, fragment.gridView);
		assertEquals("pic.png", text(cell, R.id.item_text));
		assertEquals(7, iconWidth((ImageView) row(pic).findViewById(R.id.imageView1)));
		assertEquals(7, iconWidth((ImageView) cell.findViewById(R.id.item_image)));
		assertEquals(48, iconWidth((ImageView) row(names().indexOf("docs")).findViewById(R.id.imageView1)));
		assertEquals(0xFF00897B, apkIconPixel());
	}

	// A new process has no icon cached, so the generic file icon is still loading when the apk's
	// own icon is set.
	int apkIconPixel() throws InterruptedException {
		// With the static singleton cleared, Picasso.with builds a new instance whose cache is
		// empty.
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		ImageView apk = (ImageView) row(names().indexOf("app.apk")).findViewById(R.id.imageView1);
		// Picasso's private targetToAction map holds requests not yet delivered; once it is empty,
		// the icon the apk row shows is final.
		Map<?, ?> loading = ReflectionHelpers.getField(Picasso.with(activity), "targetToAction");
		waitForIcons(loading::isEmpty);
		return ((BitmapDrawable) apk.getDrawable()).getBitmap().getPixel(24, 24);
	}

	@Test
	public void bannerSitsInAdsAreaAndFollowsTheLifecycle() {
		start();
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.adszzzzz);
		AdView banner = (AdView) ads.getChildAt(0);
		// Heights above zero show the banner was laid out and the grid still has room beside it.
		assertTrue(banner.getHeight() > 0);
		assertTrue(fragment.gridView.getHeight() > 0);

		controller.pause();
		// The banner's private paused and destroyed flags show AdmobHelper gets the pause, resume
		// and destroy steps.
		assertTrue(ReflectionHelpers.<Boolean>getField(banner, "paused"));
		controller.resume();
		assertFalse(ReflectionHelpers.<Boolean>getField(banner, "paused"));
		controller.pause().stop().destroy();
		assertTrue(ReflectionHelpers.<Boolean>getField(banner, "destroyed"));
	}

	View row(int position) {
		return fragment.adapter.getView(position, null, fragment.listView);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int iconWidth(ImageView image) throws InterruptedException {
		waitForIcons(() -> image.getDrawable() instanceof BitmapDrawable);
		Drawable icon = image.getDrawable();
		return ((BitmapDrawable) icon).getBitmap().getWidth();
	}

	// Picasso decodes on its own threads and delivers a batch through the main looper a little later.
	static void waitForIcons(BooleanSupplier done) throws InterruptedException {
		// Gives up after 100 rounds of a 20 ms sleep and 50 ms of looper time, returning quietly
		// and leaving the outcome to the caller's assert.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
