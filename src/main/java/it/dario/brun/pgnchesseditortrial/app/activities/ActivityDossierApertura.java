/*
 * Shows the statistics of one chess opening, first behind a progress screen and then as a detail
 * page. onCreate takes the AperturaDetail from the launching Intent and, unless saved state says
 * loading had finished, shows the progress layout and starts a worker thread that calls
 * caricaStatistiche with this activity as its Messaggero. Progress counts and the final signal
 * reach the UI thread through UpdateHandler, which updates the bar and then swaps in the detail
 * layout via changeLayout. The caricato flag links these steps and is saved across recreation so a
 * finished load is not repeated.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.AperturaDetail;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.Avversario;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Messaggero;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.Legenda;
import it.dario.brun.pgnchesseditortrial.app.views.MossieraMini;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;
import it.dario.brun.pgnchesseditortrial.app.views.Tortino;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityDossierApertura extends AppCompatActivity implements Runnable, Messaggero {

    /**
     * Intent extra key under which callers put the Parcelable AperturaDetail; onCreate
     * dereferences it at once, so the extra is required.
     */
    public static final String APERTURA = "Apertura";
    /**
     * CARICATO is the saved-state key for caricato; PERCENTUALE is the Bundle key for the int
     * carried by each handler message; the two WHAT codes tell progress messages from the
     * completion message.
     */
    private static final String CARICATO = "Caricato";
    private static final String PERCENTUALE = "Percentuale";
    private static final int INCREMENTA_WHAT = 1;
    private static final int TERMINA_WHAT = 2;
    private AperturaDetail apertura;
    /**
     * True once changeLayout has built the detail page; it gates the back button and is saved so a
     * recreated activity can skip reloading.
     */
    private boolean caricato;
    private List<Avversario> giocatoriBianco;
    private List<Avversario> giocatoriNero;
    private ListAdapter adapterBianco;
    private ListAdapter adapterNero;
    /**
     * Selected row of the white list, -1 meaning none; the holder is shared by the list click
     * listener, the adapter and the open button.
     */
    private Intero selectedGiocatoreBianco;
    private Intero selectedGiocatoreNero;
    private TextView textview;
    private BarraCompletamento barra;
    /**
     * Created on the UI thread before the worker starts, so messages posted from the worker are
     * handled on the UI thread.
     */
    private UpdateHandler myhandler;
    private MossieraMini mossiera;
    private Partita partita;
    /**
     * Total games of the opening, the denominator for the progress bar and for every percentage
     * shown.
     */
    private int numPartite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apertura = getIntent().getParcelableExtra(APERTURA);
        numPartite = apertura.getNumPartite();
        // The opening's move string is turned into a Partita, which is handed to the MossieraMini
        // created below.
        partita = Partita.getPartitaWithStringMosse(apertura.getMoves());
        // Both selections start at -1, so no row is highlighted and the open buttons do nothing
        // until a row is tapped.
        selectedGiocatoreBianco = new Intero(-1);
        selectedGiocatoreNero = new Intero(-1);
        mossiera = new MossieraMini(this, partita);
        caricato = false;
        //Se recreate
        if (savedInstanceState != null)
            caricato = savedInstanceState.getBoolean (CARICATO);
        // Only a recreation whose saved flag says loading had finished goes straight to the detail
        // page; a first launch, or one recreated mid-load, starts loading from scratch.
        if (caricato && savedInstanceState!=null)
            changeLayout();
        else {
            // The loading layout must come first because it creates myhandler and the progress
            // views that the worker thread's messages rely on.
            creaLayoutCaricamento();
            new Thread(this).start();
        }
    }

    /**
     * Builds the progress screen: the bar is 80% of screen width and a tenth of that tall (1080 px
     * gives 864 x 86), and the text view shows the percentage.
     */
    private void creaLayoutCaricamento() {
        caricato = false;
        setContentView(R.layout.activity_find_games);
        myhandler = new UpdateHandler(this);
        View v = findViewById(R.id.radice);
        v.setBackground(new SfondoIniziale(this, true, false));
        ViewGroup vr = (ViewGroup) v;
        // Children are taken by position, so the bar must stay the second child and the text the
        // third in activity_find_games.
        barra = (BarraCompletamento) vr.getChildAt(1); //la barra di completamento
        int[] dims = ScacchieraView.getScreenDimension(this);
        int width = (int) (dims[0] * 0.8);
        LinearLayout.LayoutParams params = new
                        LinearLayout.LayoutParams(width,width /10);
        barra.setLayoutParams(params);
        textview = (TextView) vr.getChildAt(2); //il TextView
    }

    @Override
    public void run() {
        // Runs on the worker thread started in onCreate, not on the UI thread.
        carica();
    }

    private void creaAlbero() {
        Intent intent = new Intent(this, AlberoActivity.class);
        // AlberoActivity receives the opening's indices under the key "INDICI".
        intent.putExtra("INDICI", apertura.getIndici());
        startActivity(intent);
    }

    /**
     * Runs on the UI thread, either from onCreate after a restore or from UpdateHandler when
     * loading ends, and replaces the whole content view.
     */
    private void changeLayout () {
        setContentView(R.layout.layout_apertura);
        String testo = apertura.getCode();
        TextView titolo = (TextView) findViewById(R.id.openingname);
        titolo. setText (testo);
        testo = apertura.getDescription();
        titolo = (TextView) findViewById(R.id.openingdescription);
        titolo.setText (testo);
        //Aggiunge scacchiera e mossiera al layout principale
        LinearLayout layoutprincipale = (LinearLayout) findViewById(R.id.layout_principale);
        // The board view is added to layout_principale before the move list.
        layoutprincipale.addView(mossiera.getScacchieraView());
        layoutprincipale.addView(mossiera);
        titolo = (TextView) findViewById(R.id.numepartite);
        titolo.setText("" + numPartite);
        titolo = (TextView) findViewById(R.id.numevittoriebianco);
        // Each count is followed by its share of numPartite, e.g. 45 white wins of 120 games shows
        // "45 (37.5%)".
        titolo.setText(apertura.getVinteBianco() + " " + getStringaPercentuale(apertura.getVinteBianco(), numPartite));
        titolo = (TextView) findViewById(R.id.numevittoriepatte);
        titolo.setText(apertura.getPatte() + " " + getStringaPercentuale(apertura.getPatte(), numPartite));
        titolo = (TextView) findViewById(R.id.numevittorienero);
        titolo.setText(apertura.getVinteNero() + " " + getStringaPercentuale(apertura.getVinteNero(), numPartite));
        //Tortino
        int[] dimensioni = ScacchieraView.getScreenDimension(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimensioni[0] / 3, dimensioni[0] / 3);
        // The Tortino is a square a third of the screen width, centred by a left margin of half
        // the remaining width: 1080 px gives a 360 px square with a 360 px margin.
        params.leftMargin = (dimensioni[0] - dimensioni[0] / 3) / 2;
        Tortino tortino = (Tortino) findViewById(R.id.tortino);
        tortino.setLayoutParams(params);
        tortino.setValori(numPartite, apertura.getVinteBianco(), apertura.getPatte());
        //Legende
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensioni[0] / 20);
        Legenda legenda = (Legenda) findViewById(R.id.legendavintebianco);
        legenda.setLayoutParams(params);
        legenda.setColor(Color.argb(255, 0, 255, 100));
        legenda.setStrings(getResources().getString(R.string.vintebianco),
                getResources().getString(R.string.vintepatte),
                getResources().getString (R.string.vintenero));
        legenda.setValore(1);
        //Legenda del pareggio
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensioni[0] / 20);
        legenda = (Legenda) findViewById(R.id.legendavintepatte);
        legenda.setLayoutParams(params);
        legenda.setColor(Color.argb(255, 254, 255, 130));
        legenda.setStrings(getResources().getString(R.string.vintebianco),
                getResources().getString(R.string.vintepatte),
                getResources().getString (R.string.vintenero));
        legenda.setValore(0.5f);
        //Legende del nero
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensioni[0] / 20);
        legenda = (Legenda) findViewById(R.id.legendavintenero);
        legenda.setLayoutParams(params);
        legenda.setColor(Color.argb(255, 255, 75, 20));
        legenda.setStrings(getResources().getString(R.string.vintebianco),
                getResources().getString(R.string.vintepatte),
                getResources().getString (R.string.vintenero));
        legenda.setValore(0);
        //Bottone per l'apertura dell'albero
        Button button = (Button) findViewById(R.id.albero_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creaAlbero();
            }
        });

                    /* GIOCATORI BIANCO */

        //Elo medio
        int elomedio =  apertura.getEloMedioBianco();
        TextView elomediotw = (TextView) findViewById(R.id.giocatoribiancoelo);
        // A non-positive average Elo is shown as "?".
        elomediotw.setText(elomedio>0?""+elomedio:"?");
        //Listview
        ListView lv = (ListView) findViewById(R.id.listview_giocatori_bianco);
        giocatoriBianco = apertura.getGiocatoriBianco();
        adapterBianco = creaAdapter(giocatoriBianco, selectedGiocatoreBianco);
        lv.setAdapter(adapterBianco);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGiocatoreBianco.set(position);
                ((BaseAdapter)adapterBianco).notifyDataSetChanged();
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
        });

        // Claiming the touch stream stops the parent from intercepting scroll gestures inside the
        // list; returning false still lets the ListView handle the event itself.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The list height is fixed to a quarter of the second value returned by
        // getScreenDimension.
        android.widget.LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)( dimensioni[1]* 0.25) );
        lv.setLayoutParams(listviewParams);

        //Bottone giocatori bianco
        button = (Button) findViewById(R.id.giocatori_bianco_open_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indice = selectedGiocatoreBianco.get();
                // Nothing opens until a row has been selected.
                if (indice > -1) {
                    Avversario avv = giocatoriBianco.get(selectedGiocatoreBianco.get());
                    dispiega(avv);
                }
            }
        });

                /* GIOCATORI NERO */

        elomedio = apertura.getEloMedioNero();
        elomediotw = (TextView) findViewById(R.id.giocatorinerooelo);
        elomediotw.setText(elomedio > 0 ? "" + elomedio : "?");
        lv = (ListView) findViewById(R.id.listview_giocatori_nero);
        giocatoriNero = apertura.getGiocatoriNero();
        adapterNero = creaAdapter(giocatoriNero, selectedGiocatoreNero);
        lv.setAdapter(adapterNero);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGiocatoreNero.set(position);
                ((BaseAdapter) adapterNero).notifyDataSetChanged();
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
        });

        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)( dimensioni[1]* 0.25) ));

        //Bottone
        button = (Button) findViewById(R.id.giocatori_nero_open_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGiocatoreNero.get() > -1)
                    dispiega(giocatoriNero.get(selectedGiocatoreNero.get()));
            }
        });
        // Set last, so the back button stays disabled until the whole page exists.
        caricato = true;
    }

    private void dispiega(Avversario avversario) {
        ListaPartite.creaFinestraProva(this);
    }

    /**
     * Builds the adapter for one colour's player list; the holder is read in every getView, so
     * notifyDataSetChanged is enough to move the highlight.
     */
    private ListAdapter creaAdapter(final List<Avversario> giocatori, final Intero selezionato) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return giocatori.size();
            }

            @Override
            public Object getItem(int position) {
                return giocatori.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; the listeners here use the position instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is given; a recycled one is then
                // refilled in full.
                if (convertView == null) {

                    convertView = getLayoutInflater().inflate(
                            R.layout.listrow_giocatori, null);
                }

                Avversario avv = (Avversario) getItem(position);
                TextView gioc = (TextView) convertView
                        .findViewById(R.id.nomegiocatore);
                gioc.setText(avv.getNome());
                gioc = (TextView) convertView
                        .findViewById(R.id.elogiocatore);
                gioc.setText(avv.getStringaElo());
                gioc = (TextView) convertView
                        .findViewById(R.id.scoregiocatore);
                gioc.setText(avv.getScoreString());
                gioc = (TextView) convertView
                        .findViewById(R.id.percentualegiocatore);
                gioc.setText(avv.getScorePercentuale());
                // Both branches set a colour because a recycled row may still carry the highlight
                // of another position.
                if (selezionato.get() == position)
                    convertView.setBackgroundColor(getResources().getColor(R.color.grey));
                else
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                return convertView;
            }
        };
    }

    private String getStringaPercentuale (int parziale, int totale) {
        // Wraps the two-decimal percentage, e.g. 1 of 3 gives "(33.33%)".
        return "(" + getPercentuale(parziale, totale) + "%)";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CARICATO,caricato);
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while statistics are loading.
        if (caricato)
            super.onBackPressed();
    }

    //Caricamento in background
    public void carica() {
        // Blocks the worker thread until the statistics are loaded, which report progress through
        // sendMessage on this object; the final message then carries numPartite.
        apertura.caricaStatistiche(this);
        inviaMessaggio(TERMINA_WHAT, numPartite);
    }

    @Override
    public void sendMessage (int percentuale) {
        // Called by the loading code on the worker thread, so progress goes through the handler
        // instead of touching views directly.
        inviaMessaggio(INCREMENTA_WHAT, percentuale);
    }

    /**
     * Whatever code the caller passes,
     * INCREMENTA_WHAT or TERMINA_WHAT, becomes msg.what.
     */
    private void inviaMessaggio(int what, int valore) {
        Message msg = myhandler.obtainMessage(what);
        Bundle b = new Bundle();
        // The value travels in the message's data Bundle; for TERMINA_WHAT the handler does not
        // read it.
        b.putInt(PERCENTUALE, valore);
        msg.setData(b);
        myhandler.sendMessage(msg);
    }

    /**
     * The value is a count of processed games, not a percentage: 30 of 120 fills the bar to 0.25
     * and shows "25%".
     */
    private void settaTextView (int percentuale) {
        barra.setCompletamento ((float) percentuale / numPartite);
        textview.setText(getPercentuale(percentuale));
        barra.invalidate();
    }

    private String getPercentuale (int parziale) {
        // Truncates toward zero, so 119 of 120 shows "99%".
        return ((int) (((float) parziale / numPartite) * 100)) + "%";
    }

    private static double getPercentuale (int parziale, int totale) {
        // Keeps two decimals by truncating rather than rounding: 2/3 gives 6666.66, cut to 6666,
        // then 66.66.
        return ((int)(((double)parziale / totale) * 10000))/100.;
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity in memory; each message checks the reference first.
     */
    private static class UpdateHandler extends Handler {

        private WeakReference<ActivityDossierApertura> activityRef;

        public UpdateHandler(ActivityDossierApertura activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage (Message msg) {
            ActivityDossierApertura activity = activityRef.get();
            if (msg.what == INCREMENTA_WHAT) {
                int percentuale = msg.getData().getInt(PERCENTUALE,0);
                // Progress is dropped if the activity is gone or its progress text view was never
                // set.
                if (activity != null && activity.textview != null) {
                    activity.settaTextView(percentuale);
                }
            } else if (msg.what == TERMINA_WHAT && activity!= null) {
                activity.changeLayout();
            }
        }
    }

    /**
     * Mutable int holder, so the anonymous listeners and the adapter, which can capture only final
     * variables, can share and change the selection.
     */
    private class Intero {
        private int value;
        public void set (int value) {
            this.value = value;
        }
        public int get () {
            return value;
        }
        public Intero (int j) {
            value = j;
        }
    }

}
