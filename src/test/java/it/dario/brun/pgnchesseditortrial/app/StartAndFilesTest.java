/*
 * Drives the app's first screens under Robolectric: the start screen, the file chooser, and the
 * step from a picked file to the game list. Each test starts the real activities through Ospite,
 * clicks their views and follows the next started activity. Rows are read back as plain strings so
 * whole lists can be compared at once. The game store in ListaPartite is static and shared by
 * every test, so prepara empties it first. Files the chooser should list are written before the
 * chooser starts, so its first listing already holds them.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.activities.ActivityIniziale;
import it.dario.brun.pgnchesseditortrial.app.activities.FileChooserActivity;
import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the start screen, the file chooser and picking a .pgn. */
@RunWith(RobolectricTestRunner.class)
public class StartAndFilesTest {

	private Application app;
	private File cartella;

	@Before
	public void prepara() {
		// ListaPartite keeps its games in static state that outlives a test, so it is emptied
		// before each one; job01 relies on this to see Games: 0.
		ListaPartite.removeAll();
		app = RuntimeEnvironment.getApplication();
		// The folder the chooser opens in and copies example.pgn into; the chooser's header shows
		// it as /PGNChessEditorTrial.
		cartella = new File(app.getFilesDir(), "PGNChessEditorTrial");
	}

	@Test
	public void job01StartLoadsOpeningsAndLeadsToChooserOrList() throws Exception {
		// Clearing the static opening table through reflection makes the start screen load it
		// again, so the wait below shows that loading happens on start and not in an earlier test.
		Field aperture = ListaPartite.class.getDeclaredField("aperture");
		aperture.setAccessible(true);
		aperture.set(null, null);
		ActivityIniziale iniziale = Ospite.avvia(lancio());
		// The openings may still be loading when avvia returns, so the test polls until a known
		// position resolves to an opening before it reads the description.
		Ospite.attendi(() -> ListaPartite.getApertura("rnbqkbnr/pppppppp/8/8/1P6/8/P1PPPPPP/RNBQKBNR b") != null);
		assertEquals("Polish opening", ListaPartite.getApertura("rnbqkbnr/pppppppp/8/8/1P6/8/P1PPPPPP/RNBQKBNR b").getDescription());
		assertTrue(iniziale.findViewById(R.id.radice).getBackground() instanceof SfondoIniziale);
		assertEquals(Arrays.asList("Open file", "Game list"), Ospite.testi(iniziale.findViewById(R.id.radice)));
		// The open button finishes the start screen and starts the chooser, so the test launches a
		// fresh start screen before it tries the other button.
		iniziale.findViewById(R.id.apri_button_view).performClick();
		assertTrue(iniziale.isFinishing());
		assertEquals(FileChooserActivity.class.getName(), shadowOf(iniziale).getNextStartedActivity().getComponent().getClassName());
		iniziale = Ospite.avvia(lancio());
		iniziale.findViewById(R.id.carica_button_view).performClick();
		// Because prepara emptied the store, the game list opened by the load button shows a count
		// of zero.
		ListaPartiteActivity lista = Ospite.segui(iniziale);
		assertEquals("Games: 0", ((TextView) lista.findViewById(R.id.leveltext)).getText().toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void startPictureIsCentredOnALandscapeScreen() throws Exception {
		View radice = Ospite.avvia(lancio()).findViewById(R.id.radice);
		List<Float> posto = new ArrayList<>();
		try {
			// A Canvas subclass records where the first bitmap lands and then throws to end draw()
			// at that point; if no bitmap were drawn, posto would stay empty and the assert would
			// fail.
			radice.getBackground().draw(new Canvas() {
				@Override
				public void drawBitmap(Bitmap immagine, float x, float y, Paint paint) {
					posto.addAll(Arrays.asList(x, y));
					// Legacy graphics can't fit the title drawn next, so the drawing stops here.
					throw new IllegalStateException();
				}
			});
		} catch (IllegalStateException e) {
		}
		// 470 x 320 px: the 320 px square starts 75 px from the left.
		assertEquals(Arrays.asList(75f, 0f), posto);
	}

	@Test
	public void job02ChooserAsksPermissionCopiesExampleAndBrowses() throws Exception {
		// Two files of 10 and 2000 bytes: 2000 / 1024 is about 1.95, which is rounded and shown as
		// 2.0 KB, while 10 stays in bytes; their sizes also set the order of the size sort below.
		new File(cartella, "sub").mkdirs();
		scrivi(new File(cartella, "sub/a.pgn"), 10);
		scrivi(new File(cartella, "sub/b.pgn"), 2000);
		ActivityIniziale iniziale = Ospite.avvia(lancio());
		iniziale.findViewById(R.id.apri_button_view).performClick();
		FileChooserActivity chooser = Ospite.segui(iniziale);
		// The permission is not granted yet, so the chooser first shows its own question dialog;
		// only pressing yes issues the system request, asking for WRITE before READ.
		assertEquals("Allow storage access?", Ospite.testi(Ospite.dialogo(chooser).getDialog().getWindow().getDecorView()).get(0));
		Ospite.premi(chooser, R.id.button_si);
		String[] chiesti = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, chiesti);
		// Robolectric doesn't answer the system request by itself, so the test grants both
		// permissions on the shadow app and calls the result callback with the chooser's own
		// request code.
		shadowOf(app).grantPermissions(chiesti);
		chooser.onRequestPermissionsResult(FileChooserActivity.PERMISSION_CODE, chiesti, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		Ospite.lavora();
		// After the grant the chooser copies the bundled example.pgn into its folder, compared
		// here byte for byte with the asset source.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/example.pgn")), Files.readAllBytes(new File(cartella, "example.pgn").toPath()));
		assertEquals("/PGNChessEditorTrial", intestazione(chooser));
		// The .. row comes first, then folders, then files, and each file row carries its size.
		assertEquals(Arrays.asList(".. [dir]", "sub [dir]", "example.pgn 1.9 KB [file]"), righe(chooser));
		// Row 1 is sub, because .. takes row 0.
		tocca(chooser, 1);
		assertEquals("/PGNChessEditorTrial/sub", intestazione(chooser));
		assertEquals(Arrays.asList(".. [dir]", "a.pgn 10 B [file]", "b.pgn 2.0 KB [file]"), righe(chooser));
		// Sorting by size puts the larger b.pgn first, while .. stays on top.
		Ospite.menu(chooser, R.id.dimensione);
		assertEquals(Arrays.asList(".. [dir]", "b.pgn 2.0 KB [file]", "a.pgn 10 B [file]"), righe(chooser));
		// Row 0 is .. both times: from sub up to the folder, then up again to the root.
		tocca(chooser, 0);
		tocca(chooser, 0);
		assertEquals("/", intestazione(chooser));
		assertTrue(righe(chooser).contains("PGNChessEditorTrial [dir]"));
		// The root has no parent row, so the folder has to be found there by name.
		assertTrue(righe(chooser).stream().noneMatch(r -> r.startsWith("..")));
		tocca(chooser, righe(chooser).indexOf("PGNChessEditorTrial [dir]"));
		assertEquals("/PGNChessEditorTrial", intestazione(chooser));
	}

	@Test
	public void job03PickingAPgnLoadsItsGamesIntoTheList() throws Exception {
		// The permissions are granted in advance, so the chooser skips its question and lists the
		// folder with the copied example at once.
		FileChooserActivity chooser = chooserConPermessi();
		tocca(chooser, righe(chooser).indexOf("example.pgn 1.9 KB [file]"));
		assertTrue(chooser.isFinishing());
		ListaPartiteActivity lista = Ospite.segui(chooser);
		TextView intestazione = lista.findViewById(R.id.leveltext);
		// The games are read after the list screen opens, so the header is polled until it reports
		// all five games of example.pgn.
		Ospite.attendi(() -> intestazione.getText().toString().equals("Games: 5"));
		ListView vista = lista.findViewById(R.id.listview_partite);
		assertEquals(5, vista.getAdapter().getCount());
		// The first row's texts in order; the PGN date comes out day first.
		assertEquals(Arrays.asList("Casual game  London", "21/06/1851  ", "Adolf Anderssen - Lionel Kieseritzky", "1-0", "C33"),
				Ospite.testi(vista.getAdapter().getView(0, null, vista)));
	}

	@Test
	public void chooserSortsFoldersFirstThenByNameSizeOrDate() throws Exception {
		File d = new File(cartella, "b-dir");
		d.mkdirs();
		new File(cartella, "A-dir").mkdirs();
		// Sizes and times are chosen so that each sort gives a different order. The name sort
		// ignores case (a.pgn, B.PGN, c.txt). 2000000 bytes is about 1.91 MB, shown as 1.9 MB, and
		// 3000 bytes is about 2.93 KB, shown as 2.9 KB.
		scrivi(new File(cartella, "c.txt"), 3000).setLastModified(3000000L);
		scrivi(new File(cartella, "B.PGN"), 2000000).setLastModified(1000000L);
		scrivi(new File(cartella, "a.pgn"), 1).setLastModified(2000000L);
		d.setLastModified(9000000L);
		FileChooserActivity chooser = chooserConPermessi();
		assertEquals(Arrays.asList(".. [dir]", "A-dir [dir]", "b-dir [dir]", "a.pgn 1 B [file]", "B.PGN 1.9 MB [file]",
				"c.txt 2.9 KB [file]", "example.pgn 1.9 KB [file]"), righe(chooser));
		Ospite.menu(chooser, R.id.dimensione);
		// subList(3, 7) skips .. and the two folders; the size sort runs from 2000000 bytes down
		// to 1 byte, with example.pgn between c.txt and a.pgn.
		assertEquals(Arrays.asList("B.PGN", "c.txt", "example.pgn", "a.pgn"), nomi(chooser).subList(3, 7));
		Ospite.menu(chooser, R.id.modifica);
		// The date sort puts the newest first: example.pgn was copied during this test, followed
		// by the times 3000000, 2000000 and 1000000 ms.
		assertEquals(Arrays.asList("example.pgn", "c.txt", "a.pgn", "B.PGN"), nomi(chooser).subList(3, 7));
		assertEquals("..", nomi(chooser).get(0));
		Ospite.menu(chooser, R.id.nome);
		assertEquals(Arrays.asList("..", "A-dir", "b-dir", "a.pgn"), nomi(chooser).subList(0, 4));
		// A file that isn't .pgn is still passed on: the chooser starts the game list with the
		// file's Uri in the FILE_NAME extra.
		tocca(chooser, nomi(chooser).indexOf("c.txt"));
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ListaPartiteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(cartella, "c.txt")), intent.getParcelableExtra(FileChooserActivity.FILE_NAME));
	}

	@Test
	public void chooserClosesWhenPermissionIsRefused() throws Exception {
		// Started directly and without granted permissions, so the question dialog comes first.
		FileChooserActivity chooser = Ospite.avvia(new Intent(app, FileChooserActivity.class));
		Ospite.premi(chooser, R.id.button_si);
		String[] chiesti = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
		// A refusal closes the chooser before anything is copied, so example.pgn is never created.
		chooser.onRequestPermissionsResult(FileChooserActivity.PERMISSION_CODE, chiesti, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(chooser.isFinishing());
		assertTrue(!new File(cartella, "example.pgn").exists());
	}

	private Intent lancio() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent.setClass(app, ActivityIniziale.class);
	}

	private FileChooserActivity chooserConPermessi() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		return Ospite.avvia(new Intent(app, FileChooserActivity.class));
	}

	/**
	 * Writes byte_ zero bytes and returns the file, so a caller can chain setLastModified.
	 */
	private static File scrivi(File file, int byte_) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[byte_]);
		}
		return file;
	}

	private static String intestazione(FileChooserActivity chooser) {
		return ((TextView) chooser.findViewById(R.id.filechooserintest)).getText().toString();
	}

	/** Each row as shown: name, size (if any), and whether its icon is the folder's or the file's. */
	private static List<String> righe(FileChooserActivity chooser) {
		ListView vista = chooser.findViewById(R.id.listview_file);
		List<String> righe = new ArrayList<>();
		for (int i = 0; i < vista.getAdapter().getCount(); i++) {
			android.view.View riga = vista.getAdapter().getView(i, null, vista);
			// The icon is identified by the drawable resource the shadow records it was made from;
			// any icon other than the folder or file icon fails the assert.
			int icona = shadowOf(((ImageView) riga.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId();
			assertTrue(icona == R.drawable.foldericon || icona == R.drawable.fileicon);
			righe.add(String.join(" ", Ospite.testi(riga)) + (icona == R.drawable.foldericon ? " [dir]" : " [file]"));
		}
		return righe;
	}

	/**
	 * Takes the text before the first space, which works only because none of the names used here
	 * contain spaces.
	 */
	private static List<String> nomi(FileChooserActivity chooser) {
		List<String> nomi = new ArrayList<>();
		for (String riga : righe(chooser))
			nomi.add(riga.split(" ")[0]);
		return nomi;
	}

	private static void tocca(FileChooserActivity chooser, int riga) throws Exception {
		ListView vista = chooser.findViewById(R.id.listview_file);
		// Checks that the adapter holds an item at that row before clicking, then runs pending
		// work so the chooser's new listing is in place.
		assertNotNull(vista.getAdapter().getItem(riga));
		vista.performItemClick(null, riga, 0);
		Ospite.lavora();
	}
}
