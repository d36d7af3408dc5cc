/*
 * Describes one entry of a file list as a File plus a type code, and offers three comparators for
 * sorting such entries. All three first put entries with a type below 2, the two directory codes,
 * ahead of files, and only then compare their own key. getFileLength and getRisorsaImmagine use
 * the same type test to blank the size and to pick the icon.
 */
package it.dario.brun.pgnchesseditortrial.app;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

/**
 * Una voce della lista di FileChooserActivity: il file e il suo tipo
 * (0 = directory superiore, 1 = directory, 2 = file, 3 = file pgn).
 */

public class FileData {

	private File file;
	private int type;

	// Folders always come first; then by name A-Z, by size largest first, by date newest first.
	public static final Comparator<FileData> getComparatorByName = new Comparator<FileData>() {
		@Override
		public int compare(FileData f1, FileData f2) {
			int c = cartelle(f1, f2);
			return c != 0 ? c : f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	public static final Comparator<FileData> getComparatorByLength = new Comparator<FileData>() {
		@Override
		public int compare(FileData f1, FileData f2) {
			int c = cartelle(f1, f2);
			return c != 0 ? c : Long.compare(f2.file.length(), f1.file.length());
		}
	};

	public static final Comparator<FileData> getComparatorByModified = new Comparator<FileData>() {
		@Override
		public int compare(FileData f1, FileData f2) {
			int c = cartelle(f1, f2);
			return c != 0 ? c : Long.compare(f2.file.lastModified(), f1.file.lastModified());
		}
	};

	/**
	 * Boolean.compare with the arguments swapped puts directories first: a folder f1 against a
	 * file f2 gives compare(false, true) = -1. Types 0 and 1 tie here, so the parent entry is
	 * ordered among the folders by the comparator's own key.
	 */
	private static int cartelle(FileData f1, FileData f2) {
		return Boolean.compare(f2.type < 2, f1.type < 2);
	}

	public FileData(File file, int type) {
		this.file = file;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * La dimensione leggibile, per esempio "12.3 KB"; vuota per le directory.
	 */
	public String getFileLength() {
		if (type < 2)
			return "";
		// Example: 12,600 bytes becomes 12.3 after one division and returns "12.3 KB"; 1,023 bytes
		// returns "1023 B" before any division.
		double d = file.length();
		if (d < 1024)
			return (long) d + " B";
		String[] unita = {"KB", "MB", "GB"};
		int u = -1;
		// The bound on u stops at GB, so larger sizes stay in GB with a bigger number; Locale.US
		// keeps the decimal point a dot.
		while (d >= 1024 && u < unita.length - 1) {
			d /= 1024;
			u++;
		}
		return String.format(Locale.US, "%.1f %s", d, unita[u]);
	}

	public int getRisorsaImmagine() {
		return type < 2 ? R.drawable.foldericon : R.drawable.fileicon;
	}
}
