/*
 * Lists the contents of a folder in the app's internal storage and lets the user pick a file to
 * open as a game list. onCreate checks both storage permissions and, if either is missing, shows a
 * custom dialog that asks for them. Once the permissions are granted, carica prepares the start
 * folder, copies a bundled example game into it and calls fill. fill rebuilds the list for
 * currentDir using the current comparator. A click on a row either goes into a folder by calling
 * fill again, or passes the file's Uri to ListaPartiteActivity and closes this screen.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.FileData;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.dialogs.AlertDialogPersonalizzata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * Request code that onRequestPermissionsResult matches to tell this screen's storage request
	 * apart from any other.
	 */
	public static final int PERMISSION_CODE = 1;
	public static final String FILE_NAME = "file";
	
	/**
	 * Prefix shown for the root folder in the path header; getRelativePath builds every header
	 * text from it.
	 */
	public static final String SDCARD = "/";
	
	/**
	 * Absolute path of the internal files folder, set in carica; getRelativePath strips it from
	 * the front of paths.
	 */
	private String pathradice;
	private File currentDir;
	/**
	 * Types 0 and 1 (parent entry and folder) are both below 2, so both navigate. Types 2 and 3
	 * open the file whatever its extension.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri;
				FileData selItem = (FileData) parent.getItemAtPosition(position);
				if (selItem.getType() < 2) { //sta cliccando una directory
					currentDir = new File(selItem.getPath());
					fill(currentDir);
				} else { //file
					uri = Uri.fromFile(new File(selItem.getPath()));
					continua(uri);
				}
			}
	};
	/**
	 * Name of the root folder. fill compares the shown folder's name with it, ignoring case, to
	 * decide whether to add the ".." entry.
	 */
	private String nomeRadice;
	private Comparator<FileData> comparatore;
	private ListView listView;
	public static final String EXAMPLE = "example.pgn";
	
	public FileChooserActivity() {
		super();
		
	}
	
	private void settaTextView() {
		((TextView)findViewById(R.id.filechooserintest)).setText(getRelativePath(currentDir.getPath()));
	}
	
	/**
	 * Any earlier "dialog" fragment is removed first so that two dialogs do not stack. Confirming
	 * this one triggers the system request for both storage permissions with PERMISSION_CODE.
	 */
	private void creaDialogPermessi() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
		AlertDialogPersonalizzata finestra = AlertDialogPersonalizzata.creaFinestra(getResources().getString(R.string.request_storage_permission), () -> 
			ActivityCompat.requestPermissions(this, 
									   new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 
									   PERMISSION_CODE)
		);
		finestra.show(transaction, "dialog");
	}
	
	/**
	 * Write and read must both be granted already to skip the dialog. If either is missing,
	 * loading waits for onRequestPermissionsResult.
	 */
	private void controllaPermessi() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				carica();
				return;
			}
		}
		creaDialogPermessi();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_CODE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				carica();
			} else {
				finish();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The start folder is a subfolder named after the app inside getFilesDir, created on first
	 * use. The example file is copied into it on every call, overwriting any earlier copy, before
	 * the list is built.
	 */
	private void carica() {
		listView = (ListView) this.findViewById(R.id.listview_file);
		File radice = this.getFilesDir();
		if (radice.exists()) {
			nomeRadice = radice.getName();
			pathradice = radice.getAbsolutePath();
			currentDir = new File(radice.toString()+"/"+getResources().getString(R.string.app_name));
			if (!currentDir.exists()) {
				currentDir.mkdir();
			}
			copyFile(EXAMPLE, radice.toString()+"/"+getResources().getString(R.string.app_name)+"/"+EXAMPLE);
			fill(currentDir);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		comparatore = FileData.getComparatorByName;
		setContentView(R.layout.activity_file_chooser);
		controllaPermessi();
	}
	
	/**
	 * Copies an asset to the given path in 4096-byte chunks until read returns no more data. Any
	 * I/O error is rethrown unchecked, so a failing copy stops carica before fill runs.
	 */
	private void copyFile(String inputfile, String outputfile) {
		File f = new File(outputfile);
		try (InputStream in = getAssets().open(inputfile);
			OutputStream out = new FileOutputStream(f)) {

			byte buf[] = new byte[1024*4];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (MalformedURLException mue) {
			throw new RuntimeException (mue);
		} catch (IOException ioe) {
			throw new RuntimeException (ioe);
		} 
	}
	
	/**
	 * Example: with pathradice "/r", "/r" gives "/", "/r/a/b" gives "/a/b" (the +1 drops the
	 * separator), and a path outside "/r" gives an empty header.
	 */
	private String getRelativePath(String path) {
		if (path.equals(pathradice))
			return SDCARD;
		else if (path.startsWith(pathradice)) 
			return SDCARD+path.substring(pathradice.length() + 1);
		else
			return "";
	}
	
	/**
	 * The Uri travels as the FILE_NAME extra, which ListaPartiteActivity reads when it is not
	 * started by a view intent. This screen then finishes.
	 */
	private void continua(Uri uri) {
		Intent intent = new Intent(this, ListaPartiteActivity.class);
		intent.putExtra(FILE_NAME, uri);
		startActivity(intent);
		finish();
	}
	
	/**
	 * True only for names ending in lowercase ".pgn". "game.pgn" matches; "game.PGN" does not, and
	 * neither does "pgn", which is too short.
	 */
	private boolean isPGN(File f) {
		String nome = f.getName();
		int l = nome.length();
		if (l>=4) {
			char a4 = nome.charAt(l-1);
			char a3 = nome.charAt(l-2);
			char a2 = nome.charAt(l-3);
			char a1 = nome.charAt(l-4);
			return ((a4=='n') && (a3 == 'g') && (a2=='p') && (a1=='.'));
		}
		return false;
	}
	
	private void fill(File f) {
		File[]dirs = f.listFiles();
		List<FileData> dir = new ArrayList<FileData>();
		try {
			// tipi: 0 = directory superiore, 1 = directory, 2 = file, 3 = file pgn
			for (File ff : dirs) {
				if (ff.isDirectory()) 
					dir.add(new FileData(ff, 1));
				else if (isPGN(ff)) 
					dir.add(new FileData(ff, 3));
				else {
					dir.add(new FileData(ff, 2));
				}
			}
		} catch (Exception e) {
			
			Log.d("errore",e.toString());
		}
		// Sorting runs before the ".." entry is inserted at index 0, so that entry stays on top
		// whatever comparator is used.
		Collections.sort(dir, comparatore);
		if (!f.getName().equalsIgnoreCase(nomeRadice))
			dir.add(0,new FileData(new File(f.getParent()), 0) {
				public String getName() {
					return "..";
				}
			});
		FileChooserAdapter adapter = new FileChooserAdapter(dir);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		settaTextView();
	}
	
	/**
	 * Rows may be reused through convertView, so name, size and icon are set on every call, not
	 * only when the row is inflated.
	 */
	final class FileChooserAdapter extends BaseAdapter  {
		
		private List<FileData> lista;
		
		public FileChooserAdapter(List<FileData> lista) {
			this.lista = lista;
		}
		@Override
		public int getCount() {return lista.size();}

		@Override
		public Object getItem(int position) {return lista.get(position);}

		@Override
		public long getItemId(int position) {return 0;}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listrow,null);
			}
			FileData fd = (FileData)getItem(position);
			((TextView)(convertView.findViewById(R.id.file_name))).setText(fd.getName());
			((TextView)(convertView.findViewById(R.id.file_size))).setText(fd.getFileLength());
			((ImageView)(convertView.findViewById(R.id.file_icon))).setImageResource(fd.getRisorsaImmagine());
			return convertView;
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filechooser, menu);
		return true;
	}
	
	/**
	 * Each sort item swaps the comparator and rebuilds the current folder's list. The choice lasts
	 * only as long as the activity, since onCreate resets it to sort by name.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nome) {
			comparatore = FileData.getComparatorByName;
			fill(currentDir);
		} else if (id == R.id.dimensione) {
			comparatore = FileData.getComparatorByLength;
			fill(currentDir);
		} else if (id == R.id.modifica) {
			comparatore = FileData.getComparatorByModified;							
			fill(currentDir);
		}
		return super.onOptionsItemSelected(item);
	}
}
