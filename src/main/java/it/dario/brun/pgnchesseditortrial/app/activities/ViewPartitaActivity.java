/*
 * Displays one game taken from ListaPartite by the index in the launching intent, using the move
 * board (Mossiera) and a side panel that partita.setContentView builds and returns. Two popup
 * lists of Elemento entries run the screen's actions. The main list can flip the board, show or
 * edit game data, save a board image after a storage-permission check, copy the game or position
 * to the clipboard, share the game and search positions. A Stoccafisso instance posts UPDATE
 * messages to a static handler, which writes their text into pannelloStock. A custom background
 * draws placeholder text when that panel is empty or holds Stoccafisso.ERROR. Every field is set
 * in onCreate, and onPause and finish stop both Stoccafisso and Mossiera playback.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.Elemento;
import it.dario.brun.pgnchesseditortrial.app.GameWriter;
import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.Stoccafisso;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.dialogs.AlertDialogPersonalizzata;
import it.dario.brun.pgnchesseditortrial.app.dialogs.AlertDialogSpedisciDatabase;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogo;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoEditaPartita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoPartita;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoSalvataggio;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Salvabile;
import it.dario.brun.pgnchesseditortrial.app.views.Mossiera;
import it.dario.brun.pgnchesseditortrial.app.views.PannelloPartita;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;

import java.io.File;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class ViewPartitaActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private PannelloPartita pannellopartita;

    private Partita partita;
    private RelativeLayout layout;
    private Mossiera mossiera;

    private UpdateHandler handler;
    /**
     * Static, so it holds no implicit reference to the activity. The weak reference lets the
     * activity be collected while messages are still queued, and a message handled after that is
     * dropped.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<ViewPartitaActivity> activityRef;

        public UpdateHandler(ViewPartitaActivity activity) {
            activityRef = new WeakReference<ViewPartitaActivity>(activity);
        }

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case Stoccafisso.UPDATE:
                    ViewPartitaActivity activity = activityRef.get();
                    if (activity != null) {
                        // When the message carries no STRINGA entry, the panel shows the stockfish
                        // resource, a colon and the selectmove resource instead.
                        String stringa = msg.getData().getString(Stoccafisso.STRINGA);
                        if (stringa != null) {
                            activity.pannelloStock.setText(stringa);
                        } else {
                            activity.pannelloStock.setText(activity.getResources().getString(R.string.stockfish) + ": " + activity.getResources().getString(R.string.selectmove));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The main action popup while it is open; set back to null once an item is picked.
     */
    private PopupWindow popup;
    private PopupWindow popupStock;

    private Stoccafisso stoccafisso;
    private TextView pannelloStock;

    /**
     * Entries of the main popup, filled by creaElementi. creaAdapter reads them by row position,
     * so the array must exist before showPopup runs.
     */
    private Elemento[] elementi;
    private Elemento[] elementiStock;

    /**
     * The two views that riassetta resizes. riassetta uses them without a null check, so setViews
     * must run before the first click on pannelloStock.
     */
    private View firstView;
    private View secondView;
    /**
     * Selects which of the two layouts riassetta applies next. It starts false, so the first click
     * applies the first layout.
     */
    private boolean corto;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request code that creaDialogPermessi passes; any other code goes to the
        // superclass.
        switch(requestCode) {
            case 1:
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the
                // first permission in the request. An empty array, as for a cancelled request,
                // does nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mostraFinestraSalvataggio();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Explains the need for storage access in a dialog, and asks for both permissions only when
     * the user confirms through the Eseguibile callback.
     */
    private void creaDialogPermessi() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog already shown under the shared "dialog" tag is removed in the same transaction,
        // so at most one of this screen's dialogs is visible at a time. addToBackStack lets Back
        // undo the transaction.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AlertDialogPersonalizzata finestra = AlertDialogPersonalizzata.creaFinestra(getResources().getString(R.string.request_storage_permission), new Eseguibile() {
            @Override
            public void esegui() {
                ActivityCompat.requestPermissions(ViewPartitaActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        });
        finestra.show(ft, "dialog");
    }

    /**
     * Both read and write access are required. If either is missing the explanation dialog comes
     * first; otherwise the save dialog opens at once.
     */
    private void controllaPermessi() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            creaDialogPermessi();
        } else {
            mostraFinestraSalvataggio();
        }
    }

    public void creaFinestraProva() {
        ListaPartite.creaFinestraProva(this);
    }

    /**
     * Opens AlertDialogSpedisciDatabase for the current game with the salvadatabase title, using
     * the same single-dialog pattern as creaDialogPermessi.
     */
    private void mostraFinestraDatabase() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AlertDialogSpedisciDatabase finestra = AlertDialogSpedisciDatabase.creaFinestra(getResources().getString(R.string.salvadatabase), this.partita);
        finestra.show(ft, "dialog");
    }

    /**
     * The array index is the row position in the main popup, so reordering entries reorders the
     * menu. The two copy entries show a confirmation dialog after writing the clipboard.
     */
    private void creaElementi() {
        elementi = new Elemento[10];
        elementi[0] = new Elemento(R.drawable.inverti, R.string.ruota, new Eseguibile() {
            @Override
            public void esegui() {
                capovolgiScacchiera();
            }
        });
        elementi[1] = new Elemento(R.drawable.fileicon, R.string.game_info, new Eseguibile() {
            @Override
            public void esegui() {
                creaDialog(ViewPartitaActivity.this.partita);
            }
        });
        elementi[2] = new Elemento(R.drawable.modifica, R.string.game_info_edit, new Eseguibile() {
            @Override
            public void esegui() {
                creaEditDialog(ViewPartitaActivity.this.partita);
            }
        });
        elementi[3] = new Elemento(R.drawable.foto, R.string.fotografa, new Eseguibile() {
            @Override
            public void esegui() {
                controllaPermessi();
            }
        });
        elementi[4] = new Elemento(R.drawable.copy, R.string.copia, new Eseguibile() {
            @Override
            public void esegui() {
                copy();
                creaDialogMessaggio(getResources().getString(R.string.copiatoappunti));
            }
        });
        elementi[5] = new Elemento(R.drawable.copyposition, R.string.copiaFEN, new Eseguibile() {
            @Override
            public void esegui() {
                copyFEN();
                creaDialogMessaggio(getResources().getString(R.string.copiatoappuntiFEN));
            }
        });
        elementi[6] = new Elemento(R.drawable.searchicon, R.string.cercaposizione, new Eseguibile() {
            @Override
            public void esegui() {
                cercaPosizione();
            }
        });
        elementi[7] = new Elemento(R.drawable.searchicon, R.string.cercaposizionedatabase, new Eseguibile() {
            @Override
            public void esegui() {
                cercaPosizioneDatabase();
            }
        });
        elementi[8] = new Elemento(R.drawable.mailicon, R.string.condividi, new Eseguibile() {
            @Override
            public void esegui() {
                send();
            }
        });
        elementi[9] = new Elemento(R.drawable.databaseicon, R.string.spedisci, new Eseguibile() {
            @Override
            public void esegui() {
                mostraFinestraDatabase();
            }
        });
    }

    private void cercaPosizione() {
        creaFinestraProva();
    }

    private void cercaPosizioneDatabase() {
        // Hands the current position, as its Posizione string, under the key "POSIZIONE". finish
        // then closes this screen, so Back does not return here.
        Intent intent = new Intent(this, DatabaseActivity.class);
        intent.putExtra("POSIZIONE", new Posizione(this.partita).toString());
        startActivity(intent);
        finish();
    }

    public void setViews(View v1, View v2) {
        this.firstView = v1;
        this.secondView = v2;
    }

    /**
     * With a screen dimension of {1000, 2000}, the first layout gives firstView width 500 and
     * height 0 at left 500, top 400, and secondView 500 by 1600 at the same place. The second
     * layout gives firstView 500 by 1200 at (500, 400) and secondView 500 by 400 at (500, 1600).
     */
    private void riassetta() {
        int[] resolution = ScacchieraView.getScreenDimension(this);
        if (!this.corto) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (resolution[0] * 0.5d), 0);
            params.leftMargin = (int) (resolution[0] * 0.5d);
            params.topMargin = (int) (resolution[1] * 0.2d);
            this.firstView.setLayoutParams(params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (resolution[0] * 0.5d), (int) (resolution[1] * 0.8d));
            params2.leftMargin = (int) (resolution[0] * 0.5d);
            params2.topMargin = (int) (resolution[1] * 0.2d);
            this.secondView.setLayoutParams(params2);
        } else {
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (resolution[0] * 0.5d), (int) (resolution[1] * 0.6d));
            params3.leftMargin = (int) (resolution[0] * 0.5d);
            params3.topMargin = (int) (resolution[1] * 0.2d);
            this.firstView.setLayoutParams(params3);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (resolution[0] * 0.5d), (int) (resolution[1] * 0.2d));
            params4.leftMargin = (int) (resolution[0] * 0.5d);
            params4.topMargin = (int) (resolution[1] * 0.8d);
            this.secondView.setLayoutParams(params4);
        }
        // Flipping after the layout is applied makes each click on pannelloStock alternate between
        // the two layouts.
        this.corto = !this.corto;
    }

    /**
     * Entries of the Stoccafisso popup, read by creaAdapterStock by row position. Each entry's
     * action calls creaFinestraProva.
     */
    private void creaElementiStock() {
        elementiStock = new Elemento[4];
        this.elementiStock[0] = new Elemento(R.drawable.playstock, R.string.start, new Eseguibile() {
            @Override
            public void esegui() {
                creaFinestraProva();
            }
        });
        this.elementiStock[1] = new Elemento(R.drawable.stopstock, R.string.stop, new Eseguibile() {
            @Override
            public void esegui() {
                creaFinestraProva();
            }
        });
        this.elementiStock[2] = new Elemento(R.drawable.plusstock, R.string.aggiungilinea, new Eseguibile() {
            @Override
            public void esegui() {
                creaFinestraProva();
            }
        });
        this.elementiStock[3] = new Elemento(R.drawable.minusstock, R.string.rimuovilinea, new Eseguibile() {
            @Override
            public void esegui() {
                creaFinestraProva();
            }
        });
    }

    /**
     * Rows reuse convertView when one is given and inflate popup_listrow otherwise. Every id is 0
     * because the click listener looks items up by position.
     */
    private ListAdapter creaAdapterStock() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return elementiStock.length;
            }

            @Override
            public Object getItem(int position) {
                return elementiStock[position];
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.popup_listrow, null);
                }

                TextView text = (TextView)convertView.findViewById(R.id.testo);
                text.setText(elementiStock[position].getMessage());

                ImageView image = (ImageView)convertView.findViewById(R.id.immagine);
                image.setImageResource(elementiStock[position].getImage());

                return convertView;
            }
        };
    }

    /**
     * Works like creaAdapterStock but over elementi.
     */
    private ListAdapter creaAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return elementi.length;
            }

            @Override
            public Object getItem(int position) {
                return elementi[position];
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.popup_listrow, null);
                }

                TextView text = (TextView)convertView.findViewById(R.id.testo);
                text.setText(elementi[position].getMessage());

                ImageView image = (ImageView)convertView.findViewById(R.id.immagine);
                image.setImageResource(elementi[position].getImage());

                return convertView;
            }
        };
    }

    public void showPopup(int x, int y) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_layout, null);
        ListView listView = (ListView)popupView.findViewById(R.id.listview);
        listView.setAdapter(creaAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action runs before the popup is dismissed. Setting popup to null afterwards
                // marks it as closed, so a later click does not dismiss it again.
                final Elemento item = (Elemento) parent.getItemAtPosition(position);
                item.esegui();
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }
            }
        });

        // The window wraps its content in both directions and is focusable. A background
        // drawable is set so that touches outside the window can dismiss it. NO_GRAVITY means x and
        // y are absolute screen coordinates.
        this.popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popup.setBackgroundDrawable(new BitmapDrawable());
        this.popup.showAtLocation(popupView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Sets up the window the same way as showPopup, but keeps it in popupStock so that its own
     * click handler can close it.
     */
    public void showPopupStock(int x, int y) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_layout, null);
        ListView listView = (ListView)popupView.findViewById(R.id.listview);
        listView.setAdapter(creaAdapterStock());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Elemento item = (Elemento) parent.getItemAtPosition(position);
                item.esegui();
                if (popupStock != null) {
                    popupStock.dismiss();
                    popupStock = null;
                }
            }
        });

        this.popupStock = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupStock.setBackgroundDrawable(new BitmapDrawable());

        this.popupStock.showAtLocation(popupView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Redraws the root layout and the side panel.
     */
    public void invalida() {
        layout.invalidate();
        pannellopartita.invalidate();
    }

    /**
     * The picture gets the chosen file's name as its title and the game description as its
     * description. Any failure is only logged.
     */
    public void salvataggio(File file) {
        try {
            Bitmap immagine = mossiera.getBitmap();
            MediaStore.Images.Media.insertImage(getContentResolver(), immagine, file.getName(), partita.getDescription());
        } catch(Exception e) {
            Log.d("Errore", e.toString());
        }
    }

    /**
     * creaDialog, creaDialogMessaggio and creaEditDialog all use the single-dialog pattern of
     * creaDialogPermessi. The two game dialogs receive the game through partita.getBundle().
     */
    private void creaDialog(Partita partita) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FinestraDialogoPartita finestra = FinestraDialogoPartita.creaFinestra(partita.getBundle());
        finestra.show(ft, "dialog");
    }

    private void creaDialogMessaggio(String stringa) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FinestraDialogo finestra = FinestraDialogo.creaFinestra(stringa);
        finestra.show(ft, "dialog");
    }

    private void creaEditDialog(Partita partita) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FinestraDialogoEditaPartita finestra = FinestraDialogoEditaPartita.creaFinestra(partita.getBundle());
        finestra.show(ft, "dialog");
    }

    /**
     * ScrollView children are detached first, so views held inside the scroll containers leave
     * them as well, not only the ScrollViews leaving the root layout.
     */
    private void rimuoviTutto() {
        for (int count = 0; count < this.layout.getChildCount(); count++) {
            if (this.layout.getChildAt(count) instanceof ScrollView) {
                ((ViewGroup)this.layout.getChildAt(count)).removeAllViews();
            }
        }
        this.layout.removeAllViews();
    }

    public void addView(View v) {
        layout.addView(v);
    }

    /**
     * Leaving the screen halts Stoccafisso updates and playback; stoppaStoccafisso also empties
     * the panel text.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.stoppaStoccafisso();
        this.mossiera.stopPlay();
    }

    private void capovolgiScacchiera() {
        mossiera.getScacchiera().capovolgi();
    }

    /**
     * Playback and Stoccafisso are stopped before the views are removed, and super.finish runs
     * last. onDestroy calls rimuoviTutto again, and on an already empty layout its loop does
     * nothing.
     */
    @Override
    public void finish() {
        mossiera.stopPlay();
        this.stoppaStoccafisso();
        this.rimuoviTutto();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        rimuoviTutto();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        creaElementi();
        creaElementiStock();

        // The handler must exist before Stoccafisso receives it, because Stoccafisso posts its
        // updates through this handler.
        handler = new UpdateHandler(this);
        stoccafisso = new Stoccafisso(this, handler);

        pannelloStock = new TextView(this);
        pannelloStock.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pannello_size));
        pannelloStock.setTypeface(Mossiera.getFont());
        // Runs on every redraw of the panel: it fills a white background, then chooses placeholder
        // text or the panel text size from the current text.
        pannelloStock.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.white));
                canvas.drawRect(0, 0, pannelloStock.getWidth(), pannelloStock.getHeight(), paint);

                // Empty text, as set by stoppaStoccafisso, draws the start prompt with its
                // baseline on the panel's bottom edge and shrinks the text size to text_size.
                if (pannelloStock.getText().toString().equals("")) {
                    pannelloStock.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
                    paint.setTextSize(getResources().getDimension(R.dimen.text_size));
                    paint.setColor(getResources().getColor(R.color.black));
                    canvas.drawText(getResources().getText(R.string.stockfish).toString() + " " + getResources().getText(R.string.presstostart).toString(), pannelloStock.getPaddingLeft(), pannelloStock.getHeight(), paint);
                } else if (pannelloStock.getText().toString().equals(Stoccafisso.ERROR)) {
                    pannelloStock.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
                    paint.setTextSize(getResources().getDimension(R.dimen.text_size));
                    paint.setColor(getResources().getColor(R.color.black));
                    canvas.drawText(getResources().getText(R.string.stockfishnodisp).toString(), pannelloStock.getPaddingLeft(), pannelloStock.getHeight() / 2, paint);
                } else {
                    // Any other text restores pannello_size, since the two branches above shrink
                    // the text size to text_size.
                    pannelloStock.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pannello_size));
                }
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }
        });
        // Each click on the panel swaps the layout of the two views given to setViews.
        pannelloStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                riassetta();
            }
        });

        // The intent extra "partita" is an index into ListaPartite and defaults to 0. A game left
        // inside a variation opens on the main line. An opening is computed only when none is set yet.
        partita = ListaPartite.getPartita(getIntent().getIntExtra("partita", 0));
        partita.parcheggia();
        if (partita.getApertura() == null) {
            partita.setApertura();
        }
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(this.getResources().getColor(R.color.white));
        setContentView(layout);
        mossiera = new Mossiera(this, partita);
        // partita.setContentView needs mossiera and pannelloStock, so both are built first. It
        // returns the side panel that invalida and salva use later.
        pannellopartita = partita.setContentView(this, mossiera, pannelloStock);
    }

    public void stoppaStoccafisso() {
        stoccafisso.stop();
        // Empty text makes the panel background draw the start prompt.
        pannelloStock.setText("");
    }

    public void startStoccafisso(String mosse, Posizione p, String lunga) {
        // Passes the moves, the position and lunga to Stoccafisso unchanged.
        stoccafisso.settaPosizione(mosse, p, lunga);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_iniziale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void mostraFinestraSalvataggio() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The Salvabile callback routes the file chosen in the dialog to salvataggio. An empty
        // string and the cartellafoto resource fill the dialog's other two arguments.
        FinestraDialogoSalvataggio finestra = FinestraDialogoSalvataggio.creaFinestra(new Salvabile() {
            @Override
            public void salva(File file) {
                salvataggio(file);
            }
        }, "", getResources().getString(R.string.cartellafoto));
        finestra.show(ft, "dialog");
    }

    public void copy() {
        GameWriter w = new GameWriter();
        // Only the time spent writing the game is measured and then logged under "tempo passato".
        long inizio = System.currentTimeMillis();
        partita.salvaPartita(new PrintWriter(w));
        long fine = System.currentTimeMillis();
        long diff = fine-inizio;
        Log.d("tempo passato", "" + diff);
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // The clipboard receives whatever salvaPartita wrote into the GameWriter through the
        // PrintWriter.
        ClipData clip = ClipData.newPlainText("text", w.toString());
        clipboard.setPrimaryClip(clip);
    }

    public void copyFEN() {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // The side to move is white when mossiera.toccaAMe(Color.WHITE) returns true, and black
        // otherwise.
        ClipData clip = ClipData.newPlainText("text", new Posizione(partita.getScacchiera(), mossiera.toccaAMe(Color.WHITE) ? Color.WHITE : Color.BLACK).toString());
        clipboard.setPrimaryClip(clip);
    }

    public void send() {
        // Shares the game text written by salvaPartita as text/html. If starting the chooser
        // throws, for example because no app accepts the intent, the exception is only logged.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        GameWriter w = new GameWriter();
        partita.salvaPartita(new PrintWriter(w));
        sendIntent.putExtra(Intent.EXTRA_TEXT, w.toString());
        try {
            this.startActivity(sendIntent);
        } catch (Exception e) {
            Log.d(e.toString(), "");
        }
    }

    public void setCommento(String stringa) {
        mossiera.setCommento(stringa);
    }

    /**
     * Mossiera stores the bundle first; then ListaPartite.aggiorna runs and the side panel
     * refreshes its text, so the panel shows the updated data.
     */
    public void salva(Bundle bundle) {
        mossiera.salva(bundle);
        ListaPartite.aggiorna();
        pannellopartita.setTesto();
    }
}
