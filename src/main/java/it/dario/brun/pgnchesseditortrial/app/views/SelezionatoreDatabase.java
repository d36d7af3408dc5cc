/*
 * Builds a scrollable search form for a game database: a name and an Elo field for each side, an
 * ECO range, a date range, two check panels, an editable board, a grid of twelve placeable pieces
 * and a start button. Typing in a name field asks the hosting DatabaseActivity to open a
 * suggestion popup. The start button runs every check, shows a dialog for each failure, and starts
 * the search only when none failed. Pieces are placed in two steps: a grid click sets corrente and
 * correntedue, then a touch on an empty board square places corrente. Every callback casts the
 * context to DatabaseActivity, so the form must be hosted by one.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.activities.DatabaseActivity;
import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Pedone;
import it.dario.brun.pgnchesseditortrial.app.chess.Pezzo;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;
import it.dario.brun.pgnchesseditortrial.app.chess.Scacchiera;
import it.dario.brun.pgnchesseditortrial.app.chess.Torre;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;

public class SelezionatoreDatabase extends ScrollView
{
    /**
     * Kept so that the listeners can cast it to DatabaseActivity.
     */
    private Context context;

    private NameView bianco;
    private NameView nero;
    private ECOView eco;
    private PannelloCheckBox cercaPosizione;
    private PannelloCheckBox ignoraColori;
    private DataView dataView;
    private EloView elobianco;
    private EloView elonero;
    /**
     * Filled in the constructor with twelve entries: indices 0 to 5 hold the white pawn, knight,
     * bishop, rook, queen and king, and 6 to 11 hold the black pieces in the same order.
     */
    private ContenitorePezzo[] contenitore;
    private ScacchieraView scacchi;
    private Button cerca;

    public SelezionatoreDatabase(final Context context)
    {
        super(context);
        this.context=context;

        /*Creazione del pannello Layout lineare principale*/
        LinearLayout pannello=new LinearLayout(this.context);
        pannello.setOrientation(LinearLayout.VERTICAL);

        // Shared by both name views; it marks the popup as dismissed on the activity before
        // dismissing it.
        final Eseguibile fine=new Eseguibile()
        {
            @Override
            public void esegui()
            {
                ((DatabaseActivity)SelezionatoreDatabase.this.context).setDismesso();
                ((DatabaseActivity)SelezionatoreDatabase.this.context).dismettiPopup();
            }
        };
        bianco=new NameView(this.context,getResources().getString(R.string.white)+": ",fine);
        bianco.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence,int i,int i2,int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence,int i,int i2,int i3)
            {
                // When the ristoro flag is set, a text change only clears it and no popup opens,
                // so exactly one change after the flag is set is skipped.
                if(bianco.getRistoro())
                    bianco.setRistoro(false);
                else
                {
                    // The popup is placed at the field's relative location, receives the surname
                    // typed so far and is tied to this field.
                    int[] posizione=bianco.getRelativeLocation();
                    ((DatabaseActivity)context).creaPopup(posizione[0],posizione[1],bianco.getCognome(),bianco);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        nero=new NameView(this.context,getResources().getString(R.string.black)+": ",fine);
        nero.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence,int i,int i2,int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence,int i,int i2,int i3)
            {
                // Same flow as the white field, applied to the black one.
                if(nero.getRistoro())
                    nero.setRistoro(false);
                else
                {
                    int[] posizione=nero.getRelativeLocation();
                    ((DatabaseActivity)context).creaPopup(posizione[0],posizione[1],nero.getCognome(),nero);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        cercaPosizione=new PannelloCheckBox(context,getResources().getString(R.string.find_position));
        ignoraColori=new PannelloCheckBox(context,getResources().getString(R.string.ignore_color));
        eco=new ECOView(context);
        dataView=new DataView(context);
        elobianco=new EloView(this.context,Color.WHITE);
        elonero=new EloView(this.context,Color.BLACK);

        /*Creazione dei pezzi spostabili*/
        contenitore=new ContenitorePezzo[12];
        contenitore[0]=new ContenitorePezzo(new Pedone(0,null,Color.WHITE),this.context);
        contenitore[1]=new ContenitorePezzo(new Cavallo(0,null,Color.WHITE),this.context);
        contenitore[2]=new ContenitorePezzo(new Alfiere(0,null,Color.WHITE),this.context);
        contenitore[3]=new ContenitorePezzo(new Torre(0,null,Color.WHITE),this.context);
        contenitore[4]=new ContenitorePezzo(new Donna(0,null,Color.WHITE),this.context);
        contenitore[5]=new ContenitorePezzo(new Re(0,null,Color.WHITE),this.context);
        contenitore[6]=new ContenitorePezzo(new Pedone(0,null,Color.BLACK),this.context);
        contenitore[7]=new ContenitorePezzo(new Cavallo(0,null,Color.BLACK),this.context);
        contenitore[8]=new ContenitorePezzo(new Alfiere(0,null,Color.BLACK),this.context);
        contenitore[9]=new ContenitorePezzo(new Torre(0,null,Color.BLACK),this.context);
        contenitore[10]=new ContenitorePezzo(new Donna(0,null,Color.BLACK),this.context);
        contenitore[11]=new ContenitorePezzo(new Re(0,null,Color.BLACK),this.context);

        // Board whose squares all have the placement touch listener and whose players start with
        // no pieces.
        scacchi=new ScacchieraCompleta(this.context);
        cerca=new Button(this.context);
        cerca.setText(getResources().getString(R.string.start_search));
        cerca.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pannello_size));
        cerca.setGravity(Gravity.CENTER);
        cerca.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Set by the white-name check, then only ever set to false by later checks, so a
                // single failure blocks the search; each failing check opens its own dialog, so
                // several can appear.
                boolean fatto;
                Posizione pos=null;

                /*Gestione della pressione del pulsante INIZIA*/
                String[] app=new String[2];
                // If eco.getValore throws, the assignment never happens and the ECO range stays as
                // two empty strings.
                app[0]="";app[1]="";
                String[] nomebianco=bianco.getString();
                String[] nomenero=nero.getString();
                String[] data=dataView.getValore();
                // An Elo field that throws leaves its value at 0, but fatto is then false, so that
                // zero is never sent.
                int elob=0;int elon=0;
                // A first name without a surname is rejected; an empty first name passes, with or
                // without a surname.
                if(!nomebianco[0].trim().equals("") && ((nomebianco[1]).trim().equals("")))
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_name));
                }
                else
                    fatto=true;
                if(!nomenero[0].trim().equals("") && ((nomenero[1]).trim().equals("")))
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_name));
                }
                try
                {
                    app=eco.getValore();
                }
                catch(Exception ignored)
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_eco));
                }
                try
                {
                    elob=elobianco.getElo();
                }
                catch(Exception ignored)
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_elo));
                }
                try
                {
                    elon=elonero.getElo();
                }
                catch(Exception ignored)
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_elo));
                }
                // A date field that is not empty but whose value is still "????.??.??" is
                // rejected; an empty field passes whatever its value.
                if((!dataView.vuoto(0)) && (data[0].equals("????.??.??")))
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_data));
                }
                if((!dataView.vuoto(1)) && (data[1].equals("????.??.??")))
                {
                    fatto=false;
                    ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_data));
                }

                /*Controllo della posizione*/
                if(cercaPosizione.selected())
                    if(!scacchi.getScacchiera().posizioneFattibile())
                    {
                        fatto=false;
                        ((DatabaseActivity)context).creaDialog(getResources().getString(R.string.invalid_position));
                    }
                    else
                        pos=new Posizione(scacchi.getScacchiera());

                /*Se il controllo ha considerato valori accettabili avvia la ricerca*/
                if(fatto)
                    ((DatabaseActivity)SelezionatoreDatabase.this.context).iniziaRicerca(pos,nomebianco[0],nomebianco[1],nomenero[0],nomenero[1],elob,elon,ignoraColori.selected(),app,data);

            }
        });

        /*Crea la griglia per i pezzi spostabili*/
        GridLayout g=new GridLayout(this.context);
        // With six columns, the twelve containers fill two rows of six: white pieces on the first
        // row, black on the second.
        g.setRowCount(6);
        g.setColumnCount(6);
        for(int i=0;i<12;i++)
        {
            // listener is an instance field, so it is already initialised before this constructor
            // body runs.
            contenitore[i].setOnClickListener(listener);
            g.addView(contenitore[i],contenitore[i].getDIMENSIONE(),contenitore[i].getDIMENSIONE());
        }

        /*Include tutti i figli nel Layout lineare principale*/
        pannello.addView(bianco);
        pannello.addView(elobianco);
        pannello.addView(creaMargine(this.context));
        pannello.addView(nero);
        pannello.addView(elonero);
        pannello.addView(creaMargine(this.context));
        pannello.addView(eco);
        pannello.addView(creaMargine(this.context));
        pannello.addView(dataView);
        pannello.addView(ignoraColori);
        pannello.addView(scacchi);
        pannello.addView(cercaPosizione);
        pannello.addView(g);
        pannello.addView(cerca);
        addView(pannello);
    }

    /**
     * Board editor that starts from a new Scacchiera, removes every piece and then lets touches
     * add or remove pieces.
     */
    class ScacchieraCompleta extends ScacchieraView
    {
        public ScacchieraCompleta(Context context)
        {
            super(context,new Scacchiera());
            for(int i=0;i<8;i++)
                for(int j=0;j<8;j++)
                    getCasa(i,j).setOnTouchListener(listener);
            // Slots 0 to 15 of each player are set to null, so the board starts empty.
            for(int i=0;i<16;i++)
            {
                getScacchiera().getGiocatore(Color.WHITE).setPezzo(i,null);
                getScacchiera().getGiocatore(Color.BLACK).setPezzo(i,null);
            }
        }

        private View.OnTouchListener listener=new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Only ACTION_DOWN acts. Returning false leaves the event unconsumed.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                {
                    Casa casa=((CasaView)view).getCasa();

                    // Touching an occupied square removes its piece from the owning player,
                    // whether or not a piece is selected.
                    if(casa.getOccupante()!=null)
                        scacchi.getScacchiera().getGiocatore(casa.getOccupante().getColore()).removePezzo(casa.getOccupante());
                    else
                        if(corrente!=null)
                        {
                            // setPezzo decides whether the player accepts the piece; only then is
                            // it put on the touched square.
                            if(scacchi.getScacchiera().getGiocatore(corrente.getColore()).setPezzo(corrente))
                                corrente.setOccupata(casa);
                            // corrente is loaded again from the selected container before the next
                            // placement. correntedue is non-null here because the grid listener
                            // sets it together with corrente.
                            corrente=correntedue.getPezzo();
                        }

                    view.invalidate();
                }
                return false;
            }
        };
    }
    /**
     * Both are null until the first grid click; after that they always refer to the same
     * selection.
     */
    private ContenitorePezzo correntedue;
    private Pezzo corrente;

    /*Ascoltatore che mostra quale pezzo e' stato cliccato*/
    private View.OnClickListener listener=new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            correntedue=(ContenitorePezzo)view;
            corrente=correntedue.getPezzo();

            for(int i=0;i<contenitore.length;i++)
            {
                contenitore[i].setSelected(false);
                contenitore[i].invalidate();
            }
            correntedue.setSelected(true);
            correntedue.invalidate();
        }
    };

    /**
     * Spacer whose width comes from zero_dimension and whose height comes from spessore, used
     * between field groups.
     */
    private View creaMargine(Context con)
    {
        View v=new View(con);
        v.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.zero_dimension),(int)getResources().getDimension(R.dimen.spessore)));

        return v;
    }

    /*Salva la view*/
    public void salva(Bundle b)
    {
        b.putParcelable("POSITION",new Posizione(scacchi.getScacchiera()));

        String[] app=bianco.getString();
        b.putString("BIANCONOME",app[0]);
        b.putString("BIANCOCOGNOME",app[1]);
        app=nero.getString();
        b.putString("NERONOME",app[0]);
        b.putString("NEROCOGNOME",app[1]);
        app=eco.getString();
        b.putString("ECOMIN",app[0]);
        b.putString("ECOMAX",app[1]);
        b.putString("ELOBIANCO",elobianco.getString());
        b.putString("ELONERO",elonero.getString());
        app=dataView.getValore();
        b.putString("DATAMIN",app[0]);
        b.putString("DATAMAX",app[1]);
        b.putBoolean("IGNORA",ignoraColori.selected());
        b.putBoolean("CERCAPOS",cercaPosizione.selected());
    }

    /*Ripristina la view*/
    public void restore(Bundle b)
    {
        scacchi.getScacchiera().setPosizione((Posizione)b.getParcelable("POSITION"));
        bianco.setTesto(b.getString("BIANCONOME"),b.getString("BIANCOCOGNOME"),true);
        nero.setTesto(b.getString("NERONOME"),b.getString("NEROCOGNOME"),true);
        eco.setTesto(b.getString("ECOMIN"),b.getString("ECOMAX"));
        dataView.setTesto(b.getString("DATAMIN"),b.getString("DATAMAX"));
        elobianco.setTesto(b.getString("ELOBIANCO"));
        elonero.setTesto(b.getString("ELONERO"));
        ignoraColori.setSelected(b.getBoolean("IGNORA"));
        cercaPosizione.setSelected(b.getBoolean("CERCAPOS"));
    }

    /**
     * The white name field's padding is reported for the whole form.
     */
    public int getPadding()
    {
        return bianco.getPadding();
    }
}
