/*
 * Builds and shows a list of chess openings taken from the games in ListaPartite. On a fresh start
 * it shows a progress layout and runs run() on a worker thread. creaListaAperture walks every
 * game, merges equal openings into AperturaDetail entries and posts a progress message per game,
 * then a finish message. UpdateHandler handles these on the main thread, updating the bar and
 * switching to the list layout. After a configuration change a finished list is restored from
 * saved state instead of rescanned. In the list, a tap selects a row, a button opens the selected
 * opening's dossier and menu items sort by ECO code or by game count.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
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
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreApertureECO;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatoreAperturePartite;
import it.dario.brun.pgnchesseditortrial.app.gameutilities.AperturaDetail;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityAperture extends AppCompatActivity implements Runnable{

    private static final String PERCENTUALE="Percentuale";
    /**
     * Message what codes: INCREMENTA_WHAT reports progress on one game, TERMINA_WHAT says the scan
     * is done.
     */
    private static final int TERMINA_WHAT=2;
    private static final int INCREMENTA_WHAT=1;
    private BarraCompletamento barra;
    private ListAdapter listAdapter;
    private UpdateHandler myhandler;
    private TextView textview;
    private List<AperturaDetail> aperture;
    private static final String CARICATO="Caricato";
    /**
     * caricato is true once the list layout is shown and selects the menu, the back behaviour and
     * restore-on-recreate; reverse flips the sort direction on each sort menu tap.
     */
    private boolean caricato,reverse;
    private static final String APERTURE="Aperture";
    /**
     * A value of -1 means no row is selected. It is not saved, so a recreated activity starts with
     * no selection.
     */
    private int selectedIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        caricato=false;
        selectedIndex=-1;
        if(savedInstanceState!=null)
            caricato=savedInstanceState.getBoolean(CARICATO);
        // Saved data is reused only if the previous instance had finished loading; otherwise the
        // whole scan runs again.
        if(caricato && savedInstanceState!=null) {
            aperture=savedInstanceState.getParcelableArrayList(APERTURE);
            changeLayout();
        }
        else {
            creaLayoutCaricamento();
            new Thread(this).start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(CARICATO,caricato);
        // The list is saved even while loading, but onCreate reads it back only when caricato was
        // true. The cast is needed because putParcelableArrayList takes an ArrayList.
        savedInstanceState.putParcelableArrayList(APERTURE,(ArrayList)aperture);
    }

    private void creaLayoutCaricamento(){
        caricato=false;
        // Forces the menu to be re-inflated, so the loading menu replaces the list menu.
        invalidateOptionsMenu();
        setContentView(R.layout.activity_find_games);
        // The handler is created here on the main thread, before the worker thread starts, so its
        // messages are handled on the UI thread.
        myhandler=new UpdateHandler(this);
        View radice = findViewById(R.id.radice);
        radice.setBackground(new SfondoIniziale(this,true,false));
        ViewGroup contenitore =  (ViewGroup)radice;
        // Children are fetched by position: index 1 must be the progress bar and index 2 the
        // percentage text, so reordering the layout breaks these casts.
        barra = (BarraCompletamento)contenitore.getChildAt(1);
        // The bar is 80% of the screen width and a tenth of that high; on a 1080 px wide screen
        // that is 864 by 86.
        int width = (int) (ScacchieraView.getScreenDimension(this)[0] * 0.8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width/10);
        barra.setLayoutParams(lp);
        textview=(TextView)contenitore.getChildAt(2);
    }

    public void run(){
        creaListaAperture();
        // The finish message carries the total game count, which the handler does not read.
        inviaMessaggio(TERMINA_WHAT, ListaPartite.getNumPartite());
    }

    private void changeLayout(){
        setContentView(R.layout.activity_aperture);
        ListView lv = (ListView)findViewById(R.id.listview_aperture);
        lv.setAdapter(listAdapter= creaAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only the position is stored, and the data set change redraws rows so the
                // highlight moves.
                selectedIndex=position;
                ((BaseAdapter)listAdapter).notifyDataSetChanged();
            }
        });
        Button open = (Button)findViewById(R.id.open_button);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apriDossier();
            }
        });
        Button games = (Button)findViewById(R.id.partite_button);
        games.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriPartite();
            }
        });
        // The initial ECO order does not touch reverse. Because the adapter reads aperture
        // directly, the sort shows up when the list is first drawn.
        Collections.sort(aperture, new ComparatoreApertureECO());
        caricato=true;
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed(){
        // Back is ignored while the scan is running.
        if(caricato)
            super.onBackPressed();
    }

    /**
     * Rebuilds the list from scratch, as on a first start.
     */
    public void ricaricaLista(){
        creaLayoutCaricamento();
        new Thread(this).start();
    }

    private void apriDossier(){
        // Does nothing without a selection. selectedIndex is a row position, so after a resort it
        // points to whichever opening now sits at that position.
        if(selectedIndex>-1) {
            Intent intent = new Intent(this, ActivityDossierApertura.class);
            intent.putExtra("Apertura", aperture.get(selectedIndex));
            startActivity(intent);
        }
    }

    private void apriPartite(){
        ListaPartite.creaFinestraProva(this);
    }

    private ListAdapter creaAdapter(){
        return new BaseAdapter(){
            public int getCount() {
                return aperture.size();
            }

            public Object getItem(int i) {
                return aperture.get(i);
            }

            public long getItemId(int i) {
                // Every row reports the same id, 0.
                return 0;
            }

            public View getView(int pos, View convertView,ViewGroup parent) {
                View vi = convertView;
                if (vi == null)
                    vi = getLayoutInflater().inflate(R.layout.aperture_list_row, null);
                AperturaDetail a=(AperturaDetail)getItem(pos);
                TextView eco = (TextView) vi.findViewById(R.id.eco_code);eco.setText(a.getCode());
                TextView desc = (TextView) vi.findViewById(R.id.description);desc.setText(a.getDescription());
                TextView moves = (TextView) vi.findViewById(R.id.moves);moves.setText(a.getMoves());
                TextView size = (TextView) vi.findViewById(R.id.games);size.setText(getResources().getString(R.string.partite) + a.getNumPartite());

                // Both branches set a colour because a recycled row may still carry the highlight
                // of another position.
                if(selectedIndex==pos)
                    vi.setBackgroundColor(getResources().getColor(R.color.grey));
                else
                    vi.setBackgroundColor(getResources().getColor(R.color.white));
                return vi;
            }
        };
    }


    private void settaTextView(int i){
        // Progress is the fraction of games done; for example, index 50 of 200 games gives 0.25
        // and "25%". Indexes run from 0 to n-1, so the last update shows (n-1)/n.
        barra.setCompletamento((float) i / ListaPartite.getNumPartite());
        textview.setText(getPercentuale(i));
        barra.invalidate();
    }

    private static String getPercentuale(int i){
        // Float division, truncated to a whole percentage.
        return (int)(((float)i/(float)ListaPartite.getNumPartite())*100f)+"%";
    }

    /**
     * A game's opening is computed on demand, and games whose opening still cannot be found are
     * skipped. Equal openings, as judged by contains and indexOf, share the instance already in
     * the list, so game indexes accumulate on one entry.
     */
    private void confronta(Partita p,int i) {
        if(p.getApertura()==null){
            p.setApertura();
            if(p.getApertura()==null)
                return;
        }
        AperturaDetail a= new AperturaDetail(p.getApertura());
        if(!aperture.contains(a))
            aperture.add(a);
        else
            a=aperture.get(aperture.indexOf(a));
        a.addPartita(i);
    }

    private void inviaMessaggio(int what,int i){
        // Obtaining the message from the handler sets it as the message's target.
        Message msg = myhandler.obtainMessage(what);
        Bundle b=new Bundle();
        b.putInt(PERCENTUALE, i);
        msg.setData(b);
        myhandler.sendMessage(msg);
    }

    private void creaListaAperture() {
        // A new list is created on every scan. With zero games the loop does not run and no
        // progress message is sent.
        aperture = new ArrayList<>();
        for (int i = 0; i < ListaPartite.getNumPartite(); i++) {
            confronta(ListaPartite.getPartita(i),i);
            inviaMessaggio(INCREMENTA_WHAT,i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(caricato==true)
            getMenuInflater().inflate(R.menu.menu_aperture, menu);
        else
            getMenuInflater().inflate(R.menu.activity_iniziale, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.eco) {
            Collections.sort(aperture, new ComparatoreApertureECO());
            // reverse is shared by both sort items: starting from false, the first tap sorts
            // ascending, the next descending, and so on, regardless of which criterion was tapped
            // before.
            if(reverse)
                Collections.reverse(aperture);
            reverse=!reverse;
            ((BaseAdapter)listAdapter).notifyDataSetChanged();
        } else if(id == R.id.partite){
            Collections.sort(aperture, new ComparatoreAperturePartite());
            if(reverse)
                Collections.reverse(aperture);
            reverse=!reverse;
            ((BaseAdapter)listAdapter).notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Being static and holding only a WeakReference, the handler does not keep the activity alive,
     * and messages that arrive after the activity is gone are ignored.
     */
    private static class UpdateHandler extends Handler {

        private WeakReference<ActivityAperture> activityRef;

        public UpdateHandler(ActivityAperture activity) {
            activityRef = new WeakReference<ActivityAperture>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActivityAperture activity = activityRef.get();
            if (msg.what == INCREMENTA_WHAT) {
                Bundle b = msg.getData();
                int i = 0;
                if (b != null)
                    i = b.getInt(PERCENTUALE, 0);
                if (activity != null) {
                    // Progress is shown only while the loading layout's text view exists.
                    if (activity.textview != null)
                        activity.settaTextView(i);
                }
            }
            else if(msg.what== TERMINA_WHAT){
                if (activity!=null){
                    // The switch to the list runs here on the main thread, after all progress
                    // messages queued before it.
                    activity.changeLayout();
                }
            }
        }
    }
}
