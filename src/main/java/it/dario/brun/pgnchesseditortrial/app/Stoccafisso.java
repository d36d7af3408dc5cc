/*
 * Runs an external chess engine process on a background thread and talks to it through UCI text
 * commands written to its standard input. inizializza starts the thread, and run calls the private
 * esegui(), which launches the executable and then reads the engine's output line by line. Each
 * line is handed to every GameInfo, and the joined results are posted to the handler as a Bundle
 * string. settaPosizione, aggiungiLinea and rimuoviLinea stop the analysis, reposition every
 * GameInfo, set MultiPV to the number of GameInfo entries, resend the position and restart
 * infinite analysis.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import it.dario.brun.pgnchesseditortrial.app.chess.Posizione;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Stoccafisso implements Runnable{

    private Activity activity;
    private String localPath;
    /**
     * Stays null until the engine process has started, and esegui(String) checks it, so any
     * command sent before then is dropped without notice.
     */
    private PrintStream printer;
    private Handler handler;
    /**
     * Key under which the text travels in the message Bundle; UPDATE is the message's what code.
     */
    public static final String STRINGA = "STRINGA";
    public static final int UPDATE=1;
    public static final String ERROR="ERROR";
    /**
     * The last position command sent; aggiungiLinea and rimuoviLinea resend it after changing
     * MultiPV, and a null value makes them skip re-analysis.
     */
    private String command;
    private Posizione corrente;

    /**
     * One GameInfo per analysis line; its size is the MultiPV value sent to the engine, and the
     * constructor and rimuoviLinea keep at least one entry.
     */
    private List<GameInfo> gameinfo;

    private boolean cicla;

    private static final String POSITION="position";
    private static final String STARTPOS="startpos";
    private static final String MOVES="moves";
    private static final String QUIT="quit";
    public static final String UseNNUE= "Use NNUE";
    private static final String SETOPTION="setoption";
    private static final String NAME="name";
    private static final String VALUE="value";
    private static final String MULTIPV="multipv";

    private static final String ANALIZZA="go infinite";
    private static final String STOP="stop";

    public void stop(){
        // Clearing command and corrente first stops a later aggiungiLinea or rimuoviLinea from
        // restarting analysis; clearing cicla ends the read loop at its next check.
        command=null;
        corrente=null;
        esegui(QUIT);
        cicla=false;
    }

    public void run(){
        try {
            esegui();
        }
        catch(Exception e){
            sendMessage(ERROR);
        }
    }

    /**
     * The string may be null, which the read loop uses when no GameInfo produced text for a line.
     */
    public void sendMessage(String s) {
        Message msg = handler.obtainMessage(UPDATE);
        Bundle b=new Bundle();
        b.putString(STRINGA,s);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public void inizializza() {
        new Thread(this).start();
    }

    /**
     * A null startpos means the standard initial position, otherwise a FEN. For example, moves
     * "e2e4 e7e5" with a null startpos gives "position startpos moves e2e4 e7e5".
     */
    public void  settaPosizione(String moves, Posizione corrente,String startpos){
        String position="";
        if (startpos==null)
            position=STARTPOS;
        else
            position="fen "+ startpos;

        // The running search is stopped before any option or position changes, because the engine
        // is in infinite analysis.
        esegui(STOP);
        for (int i=0;i<gameinfo.size();i++){
            gameinfo.get(i).posiziona(corrente);
        }
        esegui(SETOPTION + " " + NAME + " " + UseNNUE + " " + VALUE + " false");
        // With three GameInfo entries this sends "setoption name multipv value 3", so the engine
        // reports one line per entry.
        esegui(SETOPTION + " " + NAME + " " + MULTIPV + " " + VALUE + " " + gameinfo.size());
        command=POSITION + " " + position +" "+ MOVES +" "+ moves;
        this.corrente=corrente;
        esegui(command);
        Log.d("comando",command);
        esegui(ANALIZZA);
    }

    private void esegui(String comando){
        if(printer!=null) {
            printer.println(comando);
            printer.flush();
        }
    }

    public void setCicla(boolean cicla){
        this.cicla = cicla;
    }

    public boolean getCicla(){
        return cicla;
    }

    /**
     * Lancia il processo e gestisce l'interazione con esso.
     */
    private void esegui(){
        // Starting from an empty string means the first loop pass parses "" and posts a message
        // before any engine line has been read.
        String s = "";
        try {
            Log.d("Start ",localPath);
            Process p = Runtime.getRuntime().exec (localPath);

            Log.d("Started","process " + p);

            // Set only after exec succeeds; stop() may clear it at any time from another thread.
            cicla=true;

            OutputStream outputStream = p.getOutputStream();

            printer = new PrintStream(outputStream);

            BufferedReader stdin = new BufferedReader(new InputStreamReader(p.getInputStream()));

            Log.d("Reader ",""+ stdin);

            // la prima riga del motore viene scartata
            if(stdin.readLine()==null)
                throw new InterruptedException();
            // A null first line has already thrown above, which run turns into ERROR. This loop
            // ends when cicla is cleared or the engine closes its output. Every pass posts one
            // message, or null when no GameInfo returned text.
            while(cicla && s != null) {
                StringBuilder sb = new StringBuilder();
                for(int i = 0;i<gameinfo.size();i++) {
                    String ris = gameinfo.get(i).parse(s);
                    if(ris!=null) {
                        sb.append(ris);
                        sb.append("\n\n");
                    }
                }
                if(sb.length()>0)
                    sendMessage(sb.toString());
                else
                    sendMessage(null);
                s = stdin.readLine();
            }
            // Once reading ends, the thread waits for the engine process to exit.
            stdin.close();
            p.waitFor();
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public Stoccafisso(Activity activity,Handler hand){
        this.activity = activity;
        // The engine executable is looked up in the app's native library directory under a fixed
        // file name.
        this.localPath = activity.getApplicationContext().getApplicationInfo().nativeLibraryDir+"/lib_stockfish.so";
        Log.d("path",localPath);
        handler = hand;
        gameinfo = new ArrayList<>();
        gameinfo.add(new GameInfo(1));
        cicla=false;
    }

    public void aggiungiLinea(){
        esegui(STOP);
        // New entries are numbered size+1, so line numbers run 1..n in list order.
        gameinfo.add(new GameInfo(gameinfo.size()+1));
        // Re-analysis happens only when a position has been set and not cleared by stop().
        if(command!=null) {
            for (int i=0;i<gameinfo.size();i++){
                gameinfo.get(i).posiziona(corrente);
            }
            esegui(SETOPTION + " " + NAME + " " + MULTIPV + " " + VALUE + " " + gameinfo.size());
            esegui(command);
            esegui(ANALIZZA);
        }

    }

    public void rimuoviLinea(){
        // The last remaining line is never removed.
        if(gameinfo.size()>1) {
            esegui(STOP);
            gameinfo.remove(gameinfo.size()-1);
            if(command!=null) {
                for (int i = 0; i < gameinfo.size(); i++) {
                    gameinfo.get(i).posiziona(corrente);
                }
                esegui(SETOPTION + " " + NAME + " " + MULTIPV + " " + VALUE + " " + gameinfo.size());
                esegui(command);
                esegui(ANALIZZA);
            }
        }
    }

}
