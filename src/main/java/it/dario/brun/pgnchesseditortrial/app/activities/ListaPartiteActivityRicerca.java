/*
 * Shows a subset of the games held by ListaPartite as a selectable list, which can be sorted,
 * trimmed, opened, searched again or saved. The subset is chosen by the int array of global
 * indices in the INDICI intent extra. The working list listona holds Partita objects, and
 * getIndici and assegnaListona convert it to and from global indices. Those indices are how games
 * travel to RicercaActivity, SalvataggioActivity and ViewPartitaActivity, and how UpdateHandler
 * rebuilds the list after a RIASSEGNA_WHAT message. The handler is registered at the end of
 * onCreate and deregistered in onDestroy, and each change to listona is followed by
 * notifyDataSetChanged so the adapter redraws.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteBlack;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteDate;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteEco;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteEloBianco;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteEloNero;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteEvent;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteResult;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteRound;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteSite;
import it.dario.brun.pgnchesseditortrial.app.comparators.ComparatorePartiteWhite;
import it.dario.brun.pgnchesseditortrial.app.dialogs.FinestraDialogoSalvataggio;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Salvabile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListaPartiteActivityRicerca extends AppCompatActivity
{


    /**
     * Created once in onCreate; the adapter reads the listona field on every call, so later
     * reassignments of listona are picked up without a new adapter.
     */
    private ListAdapter listadapter;

    /**
     * Games in display order; it can be replaced, sorted or shortened here without changing
     * ListaPartite itself.
     */
    private List<Partita> listona;

    private UpdateHandler updateHandler;

    /**
     * Row position in listona of the highlighted game, or -1 for no selection; the open and remove
     * buttons do nothing while it is -1.
     */
    private int selectedIndex;

    /**
     * One flag shared by every sort key: it starts false, so the first sort is left in comparator
     * order, the next one (on any key) is reversed, and so on alternately.
     */
    private boolean reverse;



    /**
     * Restituisce un array di indici che mappa le partite corrispondenti alla listona di questo
     * Activity
     * @return l'array degli indici
     */

    private int[] getIndici()
    {
        // The result has one slot per listed game and keeps the display order, e.g. games stored
        // at global positions 4 and 9, listed in that order, give {4, 9}.
        int[] risultato = new int[this.listona.size()];

        for (int index = 0; index < risultato.length ; index++)
        {
            risultato[index]= ListaPartite.getIndice(this.listona.get(index));
        }

        return risultato;
    }



    /**
     * Assegna alla listona della Lista di partite il valore corrispondente all'array degli indici
     * passato; gli indici negativi vengono ignorati.
     * @param indici l'array degli indici delle partite
     */

    private void assegnaListona(int[] indici)
    {

        // A new list replaces the old one instead of clearing it; e.g. {3, -1, 7} gives a list of
        // two games, those at global positions 3 and 7.
        this.listona = new ArrayList<>();

        for (int indice=0 ; indice < indici.length ; indice++)
        {
            if (indici[indice] >= 0)
                listona.add(ListaPartite.getPartita(indici[indice]));
        }

    }




    /**
     * Builds the row adapter over listona; every method reads the current field value, so getCount
     * follows removals and rebuilds.
     */
    private ListAdapter creaAdapter()
    {
        return new BaseAdapter()
        {


            public int getCount()
            {
                return listona.size();
            }



            public Object getItem(int position)
            {
                return listona.get(position);
            }



            public long getItemId(int position)
            {
                // Every row reports id 0; the click listener relies on position, never on this id.
                return 0;
            }



            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    // A recycled row is reused as is, so every text and the background below must
                    // be set on each call to overwrite the previous game's values.
                    convertView = getLayoutInflater().inflate(R.layout.partite_list_row, null);
                }

                String eventname,
                       intestazione,
                       dataRound,
                       eco;

                Partita partita;

                partita = (Partita) getItem(position);
                eventname = partita.getEvent() + "  " + partita.getSite();

                dataRound = partita.getRound();

                Resources res = getResources();

                // An empty round adds no label; otherwise round "5" becomes the round label
                // followed by ":  5".
                if (!dataRound.equals(""))
                {
                    dataRound = res.getString(R.string.round) + ":  " + dataRound;
                }


                // A date of "?" is shown as nothing, so a game with round "5" and unknown date
                // shows two spaces followed by the round label and ":  5".
                dataRound = ("?".equals(partita.getDataSeparata()) ? "" : partita.getDataSeparata()) + "  " + dataRound;


                ((TextView) convertView.findViewById(R.id.list_row_event)).setText(eventname);

                ((TextView) convertView.findViewById(R.id.list_row_date_round)).setText(dataRound);

                // Only the first two elements of each split name are used, joined by a space.
                String[] bianco = Partita.separaNome(partita.getWhite()),
                        nero = Partita.separaNome(partita.getBlack());

                String wElo = partita.getCaratteristicaByName("WhiteElo");
                // A missing WhiteElo tag yields no text, while "2500" is shown as "(2500)" right
                // after the white name.
                wElo = wElo != null ? "(" + wElo + ")" : "";

                String bElo = partita.getCaratteristicaByName("BlackElo");
                bElo = bElo != null ? "(" + bElo + ")" : "";

                intestazione = bianco[0] + " " + bianco[1] + wElo + " - " + nero[0] + " " + nero[1] + bElo;

                ((TextView) convertView.findViewById(R.id.list_row_intestazione)).setText(intestazione);


                ((TextView) convertView.findViewById(R.id.list_row_risultato)).setText(partita.getResult());

                eco = partita.getCaratteristicaByName("ECO");
                // A missing ECO tag becomes an empty string, so a recycled row never keeps the
                // previous game's code.
                eco = eco != null ? eco : "";
                ((TextView) convertView.findViewById(R.id.list_row_eco)).setText(eco);

                // Both branches set a colour because a recycled view may still carry the grey of
                // an earlier selected row.
                if (selectedIndex == position)
                    convertView.setBackgroundColor(getResources().getColor(R.color.grey));
                else
                    convertView.setBackgroundColor((getResources().getColor(R.color.white)));

                return convertView;
            }
        };

    }




    /**
     * Nel metodo onCreate si esegue l'inizializzazione delle varie componenti della schermata.
     * @param savedInstanceState lo stato salvato dell'activity
     */

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The caller must supply this int array: assegnaListona reads its length without a null
        // check.
        int[] indici = intent.getIntArrayExtra("INDICI");

        // Must run before the adapter and setIntestazione, both of which read listona.
        assegnaListona(indici);

        this.selectedIndex=-1;

        this.updateHandler = new UpdateHandler(this);

        setContentView(R.layout.activity_lista_partite_ricerca);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ListView listview = (ListView) findViewById(R.id.listview_partite);
        this.listadapter = creaAdapter();

        listview.setAdapter(listadapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Redrawing every row moves the grey background from the old selection to the
                // clicked row.
                selectedIndex = position;

                ((BaseAdapter) listadapter).notifyDataSetChanged();
            }
        });

        setIntestazione();

        Button apri = (Button) findViewById(R.id.open_button);
        apri.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Opens the selected game through its global index rather than its row position.
                if (selectedIndex > -1)
                    dispiega(selectedIndex);
            }
        });


        Button chiudi = (Button) findViewById(R.id.close_button);
        chiudi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedIndex > -1)
                {
                    // Removal only drops the game from this screen's list; the selection is then
                    // cleared because the position no longer refers to it, and the count in the
                    // header is refreshed.
                    rimuovi(selectedIndex);
                    selectedIndex = -1;
                    setIntestazione();
                }
            }
        });

        // Registration comes last, once listona, the adapter and the views that the handler
        // touches all exist.
        ListaPartite.registraHandler(this.updateHandler);

    }



    /**
     * Il metodo onDestroy deregistra l'handler corrente
     */

    public void onDestroy()
    {
        super.onDestroy();
        // Paired with registraHandler in onCreate, so a destroyed activity is no longer handed to
        // ListaPartite's handler list.
        ListaPartite.deregistraHandler(this.updateHandler);
    }




    private void rimuovi(int index)
    {
        // Removes by element, not by position: remove(Object) drops the first element equal to the
        // game at index.
        listona.remove(listona.get(index));
        ((BaseAdapter) listadapter).notifyDataSetChanged();
    }




    private void ricerca()
    {
        Intent intent = new Intent(this, RicercaActivity.class);

        // RicercaActivity receives the global indices of the games currently listed, in their
        // current display order.
        intent.putExtra("INDICI", getIndici());

        startActivity(intent);
    }




    /**
     * Il metodo setIntestazione mostra nell'intestazione il numero di partite della listona
     */

    private void setIntestazione()
    {

        TextView testo = (TextView) findViewById(R.id.leveltext);

        String indicatore = getResources().getText(R.string.partite).toString();

        // The count is appended directly to the label text, with no separator added.
        testo.setText(indicatore + listona.size());

    }




    /**
     * Il metodo dispiega lancia la visualizzazione della partita alla posizione passata
     * @param index l'indice della partita da aprire nella listona
     */

    private void dispiega(int index)
    {
        Intent intent = new Intent(this, ViewPartitaActivity.class);

        // ViewPartitaActivity gets the game's position in ListaPartite, not its row in this list,
        // since sorting or removal makes the two differ.
        intent.putExtra(ListaPartiteActivity.PARTITA, ListaPartite.getIndice(listona.get(index)));

        startActivity(intent);
    }




    /**
     * Il metodo onCreateOptionsMenu carica il menu della schermata
     * @param menu il menu delle opzioni
     * @return true
     */

    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.file_pgn_due, menu);

        return true;
    }



    /**
     * Handler che, alla notifica di aggiornamento della lista di partite, ricostruisce la listona
     * e aggiorna la vista; mantiene un riferimento debole all'activity.
     */

    private static class UpdateHandler extends Handler
    {
        private WeakReference<ListaPartiteActivityRicerca> activityRef;


        public UpdateHandler(ListaPartiteActivityRicerca activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }


        public void handleMessage(Message msg)
        {
            ListaPartiteActivityRicerca activity = this.activityRef.get();
            // Only RIASSEGNA_WHAT messages are handled, and only while the activity is still
            // reachable.
            if (msg.what == ListaPartite.RIASSEGNA_WHAT && activity != null)
            {
                // Rebuilds the list from its own games' indices, so games that ListaPartite no
                // longer maps to a non-negative index drop out and the rest are fetched again in
                // their current order. The selection follows its game, or clears if it dropped out.
                Partita scelta = activity.selectedIndex > -1 ? activity.listona.get(activity.selectedIndex) : null;
                activity.assegnaListona(activity.getIndici());
                activity.selectedIndex = activity.listona.indexOf(scelta);
                ((BaseAdapter)activity.listadapter).notifyDataSetChanged();
                activity.setIntestazione();
            }

        }

    }




    private void salvataggio(File destinazione)
    {
        Intent intent = new Intent(this, SalvataggioActivity.class);

        // The File goes in as a Serializable extra under the key "URI", alongside the indices of
        // the listed games in display order.
        intent.putExtra("URI", destinazione);

        intent.putExtra("INDICI", getIndici());

        startActivity(intent);
    }





    /**
     * Il metodo onOptionsItemSelected semplicemente indaga il tasto che è stato premuto, e di conseguenza
     * lancia l'azione corrispondente.
     * @param item la voce selezionata
     * @return il valore restituito dall'implementazione della superclasse
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.event)
        {
            // Every sort branch follows this pattern: sort by the comparator, reverse if the
            // shared flag is set, flip the flag, then redraw. selectedIndex is left as is, so the
            // highlight stays at the same row position while a different game may now sit there.
            Collections.sort(this.listona, new ComparatorePartiteEvent());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.site)
        {
            Collections.sort(this.listona, new ComparatorePartiteSite());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.date)
        {
            Collections.sort(this.listona, new ComparatorePartiteDate());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.round)
        {
            Collections.sort(this.listona, new ComparatorePartiteRound());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.white)
        {
            Collections.sort(this.listona, new ComparatorePartiteWhite());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.black)
        {
            Collections.sort(this.listona, new ComparatorePartiteBlack());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.elobianco)
        {
            Collections.sort(this.listona, new ComparatorePartiteEloBianco());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.elonero)
        {
            Collections.sort(this.listona, new ComparatorePartiteEloNero());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.result)
        {
            Collections.sort(this.listona, new ComparatorePartiteResult());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }
        else if (id == R.id.eco)
        {
            Collections.sort(this.listona, new ComparatorePartiteEco());
            if (reverse)
                Collections.reverse(this.listona);
            this.reverse = !this.reverse;
            ((BaseAdapter)this.listadapter).notifyDataSetChanged();
        }

        else if (id == R.id.action_find)
        {
            // Search and save both pass on the list as currently ordered and trimmed, not the
            // original INDICI array.
            ricerca();
        }

        else if (id == R.id.action_save)
        {
            mostraFinestraSalvataggio();
        }
        // Even for handled items the call falls through to the superclass, whose return value
        // becomes the result.
        return super.onOptionsItemSelected(item);
    }


    private void mostraFinestraSalvataggio()
    {

        FragmentTransaction ft = this.getFragmentManager().beginTransaction();

        // Any dialog still registered under the tag "dialog" is removed in the same transaction,
        // so at most one save dialog is present.
        Fragment prev = this.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets the back key undo it and dismiss the
        // dialog.
        ft.addToBackStack(null);

        // The Salvabile callback forwards the file chosen in the dialog to salvataggio, which
        // starts SalvataggioActivity with the current indices.
        FinestraDialogoSalvataggio.creaFinestra(new Salvabile() {
            @Override
            public void salva(File file) {
                salvataggio(file);
            }
        }, getResources().getString(R.string.pgnextension), null).show(ft, "dialog");
    }

}
