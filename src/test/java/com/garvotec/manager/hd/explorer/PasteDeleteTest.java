/*
 * Tests copy, move and delete on a selection made fresh before each test. The selection is one
 * folder holding a three-byte file and one text file; a second folder, target, receives pastes.
 * The two-argument file helper writes a file's name as its content, so reading note.txt back as
 * "note.txt" shows it was copied whole.
 */
package com.garvotec.manager.hd.explorer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Jobs 11, 12 and 13: copy and paste, move and paste, delete; each on a file and a folder with a file inside. */
public class PasteDeleteTest extends RunningApp {
	File box, inner, note, target;

	@Before
	public void startWithSelection() throws Exception {
		box = dir(storage, "box");
		inner = file(box, "inner.txt", new byte[] { 1, 2, 3 });
		note = file(storage, "note.txt");
		target = dir(storage, "target");
		start();
		check("box", "note.txt");
	}

	/**
	 * Copy or move shows the paste item. After tapping target and pasting, the item is hidden
	 * again and target holds both entries, the folder with its inner file byte for byte.
	 */
	void pasteIntoTarget(int action) throws IOException {
		contextual(action);
		assertTrue(pasteShown());
		tap("target");
		menu(R.id.action_paste);
		assertEquals(asList("box", "note.txt"), names());
		assertFalse(pasteShown());
		assertEquals("note.txt", new String(read(new File(target, "note.txt"))));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(new File(target, "box/inner.txt")));
	}

	@Test
	public void copyAndPasteKeepsTheOriginals() throws Exception {
		pasteIntoTarget(R.id.action_copy);
		assertTrue(inner.exists() && note.exists());
	}

	@Test
	public void pasteIntoTheSameFolderKeepsTheFile() throws Exception {
		// Pasting into the folder the entries came from hits FileManager.Copy's early return, so
		// note.txt keeps its content.
		contextual(R.id.action_copy);
		menu(R.id.action_paste);
		assertEquals("note.txt", new String(read(note)));
	}

	@Test
	public void moveAndPasteRemovesTheOriginals() throws Exception {
		pasteIntoTarget(R.id.action_move);
		assertFalse(box.exists() || note.exists());
	}

	@Test
	public void deleteAsksAndDeletesOnlyOnYes() throws Exception {
		// The negative button deletes nothing; the positive one removes the folder with its
		// contents and the file, leaving only target.
		contextual(R.id.action_delete);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(inner.exists() && note.exists());

		contextual(R.id.action_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(box.exists() || note.exists());
		assertEquals(asList("target"), names());
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}
}
