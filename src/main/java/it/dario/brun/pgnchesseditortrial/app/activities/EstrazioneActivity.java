/*
 * Sends each loaded game with complete fields to an online selectgames endpoint and keeps the
 * indices of games whose reply lacks "Event". onCreate builds the layout and handler, then runs
 * run() on a worker thread that walks ListaPartite. Each game's names and a '#'-joined list of its
 * positions are POSTed. After each game a progress message with the index and running count goes
 * to UpdateHandler on the main thread. At the end the handler refreshes ListaPartite and opens
 * ListaPartiteActivityRicerca with the kept indices. The button sets exit, which stops the loop
 * before the next game.
 */
package it.dario.brun.pgnchesseditortrial.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Mossa;
import it.dario.brun.pgnchesseditortrial.app.chess.Partita;
import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;
import it.dario.brun.pgnchesseditortrial.app.views.BarraCompletamento;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;
import it.dario.brun.pgnchesseditortrial.app.views.SfondoIniziale;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class EstrazioneActivity extends AppCompatActivity implements Runnable {
	private UpdateHandler myhandler;
	private static final String PERCENTUALE = "Percentuale";
	private static final String SUCCESSO = "Successo";
	private BarraCompletamento barra;
	private TextView textview;
	private TextView textviewSpedite;
	private TextView textviewNonSpedite;
	private static final int INCREMENTA_WHAT = 1;
	private static final int TERMINA_WHAT = INCREMENTA_WHAT+1;
	private static final String INDIRIZZO = "https://www.scacchi.example/chess/selectgames.php";
	private List<Integer> indici;
	/**
	 * Set by the button on the main thread and read by the loop in spedisciPartite.
	 */
	private boolean exit;
	
	public void onBackPressed(){
		return;
	}
	
	/**
	 * An in-memory Writer: write appends the given chars to the builder, close and flush do
	 * nothing, and toString returns everything written.
	 */
	private static class MyWriter extends Writer{
		StringBuilder builder;
		
		MyWriter(){
			builder = new StringBuilder();
		}
		
		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			for(int  i = off; i<off+len; i++)
				builder.append(cbuf[i]);
			
		}

		@Override
		public void close() throws IOException {
			
			
		}

		@Override
		public void flush() throws IOException {
		
			
		}
		
		@Override
		public String toString(){
			return builder.toString();
		}
	}
	
	/**
	 * Remembers the current move, rewinds with setMossacorrente(-1,2), then adds one position
	 * string plus '#' for each successful incrementa step. A game with three steps gives three
	 * entries, each ending in '#'. Restoring the move at the end leaves the game where the user
	 * had it.
	 */
	private String creaStringaFen(Partita partita){
		StringBuilder fen = new StringBuilder();
		Mossa laMossa = partita.getLaMossaCorrente();
		partita.setMossacorrente(-1,2);
		while(partita.incrementa()){
			Posizione posizione = new Posizione(partita);
			fen.append(posizione.toString());
			fen.append("#");
		}
		partita.setMossaCorrente(laMossa, null);
		return fen.toString();
	}
	
	/**
	 * Returns 1 and records the game's index when the reply lacks "Event"; returns 0 when it
	 * contains it or when any exception occurs.
	 */
	private int salvaAlDatabase(Partita partita){
		try{
    		MyWriter scrt = new MyWriter();
            partita.printSimpleMosse(new PrintWriter(scrt));
            // separaNome yields the first name at index 0 and the surname at index 1, as the
            // assignments below use.
            String[] bianco = Partita.separaNome(partita.getWhite());
            String[] nero = Partita.separaNome(partita.getBlack());
            if(partita.getApertura()==null)
            	partita.setApertura();
            
    		String fen = creaStringaFen(partita);
    		String cognomeBianco = bianco[1];
    		String nomeBianco = bianco[0];
    		String cognomeNero = nero[1];
    		String nomeNero = nero[0];
    		// The names are UTF-8 encoded, but the position string is appended as it is and the
    		// maximum is fixed at 10.
    		String urlParameters = "whitename="+URLEncoder.encode(nomeBianco, "UTF-8")+"&whitesurname="+URLEncoder.encode(cognomeBianco, "UTF-8")+"&blackname="+URLEncoder.encode(nomeNero, "UTF-8")+"&blacksurname="+URLEncoder.encode(cognomeNero, "UTF-8")+"&ignor=false&position="+fen+"&maxpartite=10";
    		URL url = new URL(INDIRIZZO);
    		 HttpURLConnection connection = (HttpURLConnection)
		                url.openConnection();
    		 connection.setRequestMethod("POST");
		             connection.setDoInput(true);
		             connection.setDoOutput(true);   
		             DataOutputStream wr = new DataOutputStream(
		                       connection.getOutputStream ());
		             wr.writeBytes(urlParameters);
		             wr.flush();
		             wr.close();
		             // Scanner.next drops whitespace, so the tokens are joined without separators
		             // before the "Event" check.
		             Scanner scanner = new Scanner(connection.getInputStream());
		             StringBuilder risultato = new StringBuilder();
		             while(scanner.hasNext())
		            	 risultato.append(scanner.next());
		             if(risultato!=null&&risultato.toString().contains("Event")){
		            	 return 0;
		             }
		             	else{
		            	 indici.add(ListaPartite.getIndice(partita));
		            	 return 1;
		             }
    		  }
		    catch(Exception e){
		    	Log.d("Errore ",e+"");
		    	return 0;
		    }
	}
	
	public void spedisciPartite(){
		Partita partita;
		int cont = 0;
		// exit is checked before each game. Games with incomplete fields are skipped and send no
		// progress message.
		for(int i = 0; (i<ListaPartite.getNumPartite())&&(exit == false); i++){
			partita = ListaPartite.getPartita(i);
			if(partita.campiCompleti()){
				cont+=salvaAlDatabase(partita);
				// Carries the index of the game just handled and the running count of games kept.
				inviaMessaggio(INCREMENTA_WHAT,i,cont);
			}
		}
	}
	
	public void run(){
		spedisciPartite();
		// Sent whether the loop ended normally or because exit was set.
		inviaMessaggio(TERMINA_WHAT,ListaPartite.getNumPartite(),0);
	}
	
	private void inviaMessaggio(int messaggio, int elementi, int successo){
	 	Message msg = myhandler.obtainMessage(messaggio);
	 	Bundle bundle = new Bundle();
	 	bundle.putInt(PERCENTUALE, elementi);
	 	bundle.putInt(SUCCESSO, successo);
	 	msg.setData(bundle);
	 	myhandler.sendMessage(msg);
	}
	
	/**
	 * Bound to the main thread because it is created in onCreate. Holds the activity weakly, so
	 * updates for a collected activity are dropped.
	 */
	private static class UpdateHandler extends Handler{
		
		private WeakReference<EstrazioneActivity> activityRef;
		
		public UpdateHandler(EstrazioneActivity activity){
			super();
			activityRef = new WeakReference<EstrazioneActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			int percent;
			int partiteSpedite;
			EstrazioneActivity activity = activityRef.get();
			if(msg.what == INCREMENTA_WHAT){
				percent = msg.getData().getInt(PERCENTUALE, 0);
				partiteSpedite = msg.getData().getInt(SUCCESSO, 0);
				if(activity!=null)
				activity.settaTextView(percent,partiteSpedite);
			}
			else if(msg.what == TERMINA_WHAT){
				if(activity!=null){
				ListaPartite.aggiorna();
				activity.termina();
				
				}
			}
		}
	}
	
	/**
	 * num is the last handled index, so num+1 games were passed. With num 9 and sped 7 the lines
	 * read "7-N" and "3-N", N being the game count. Skipped incomplete games fall into the second
	 * figure.
	 */
	private void settaTextView(int num, int sped){
		barra.setCompletamento(num/(float)ListaPartite.getNumPartite());
		textview.setText(getPercentuale(num));
		textviewSpedite.setText(getResources().getString(R.string.partitespedite)+
				" "+sped+"-"+ListaPartite.getNumPartite());
		textviewNonSpedite.setText(getResources().getString(R.string.partitenonspedite)+
				" "+(num+1-sped)+"-"+ListaPartite.getNumPartite());
		barra.invalidate();
	}
	
	private String getPercentuale(int elementi){
		return (int)((elementi/(float)ListaPartite.getNumPartite())*100)+"%";
	}
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		indici = new ArrayList<Integer>();
		exit = false;
		creaLayoutCaricamento();
		new Thread(this).start();
	}
	
	/**
	 * The bar, percentage text, two counters and stop button are found by their child positions 1,
	 * 2, 4, 6 and 8 in the layout.
	 */
	private void creaLayoutCaricamento(){
		setContentView(R.layout.activity_spedimento);
		myhandler = new UpdateHandler(this);
	    View radice = findViewById(R.id.radice);
	    radice.setBackground(new SfondoIniziale(this, false, false));
	    ViewGroup radice2 = (ViewGroup)radice;
	    barra = (BarraCompletamento)radice2.getChildAt(1);
	    int[] screens = ScacchieraView.getScreenDimension(this);
	    int totale = (int) (screens[0]*0.8);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totale, totale/10);
	    barra.setLayoutParams(params);
	    textview = (TextView)radice2.getChildAt(2);
	    textviewSpedite = (TextView)radice2.getChildAt(4);
	    textviewNonSpedite = (TextView)radice2.getChildAt(6);
	    Button button = (Button)radice2.getChildAt(8);
	    button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				exit = true;
				
			}
	    	
	    });
	   
	 
	}
	
	/**
	 * Unboxes the collected indices into an int array so they can be sent as an intent extra.
	 */
	private int[] getIndici(){
		int[] indici2 = new int[indici.size()];
		for(int i = 0; i<indici2.length; i++){
			indici2[i] = indici.get(i);
		}
		return indici2;
	}
	
	
	/**
	 * The next screen receives the kept indices under "INDICI"; this screen then finishes so back
	 * does not return to it.
	 */
	private void termina(){
		Intent intent = new Intent(this, ListaPartiteActivityRicerca.class);
		intent.putExtra("INDICI", getIndici());
		startActivity(intent);
		finish();	
	}
	
	}
