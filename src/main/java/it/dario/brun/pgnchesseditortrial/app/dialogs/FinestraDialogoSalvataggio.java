/*
 * Asks for a file name and saves through a Salvabile callback into a folder under the app's
 * private files directory, asking for confirmation before overwriting. creaFinestra stores the
 * callback, extension and optional subfolder; onCreateView builds a name-entry view and a
 * confirmation view and swaps them inside the layoutone container. The save listener resolves the
 * target File into a field that the confirmation's yes button later reuses, so overwriting is only
 * reachable after that listener has run.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.interfaces.Salvabile;

import java.io.File;

/**
 * Questa classe rappresenta l'oggetto che gestisce la finestra di dialogo
 * per il salvataggio di un file.
 * 
 */

public class FinestraDialogoSalvataggio extends DialogFragment
{
    private Salvabile eseguibile;
    private String estensione;
    /**
     * Optional subfolder name; when null, files go straight into the app-named folder.
     */
    private String salvataggioAlternativo;
    private View viewuno;
    private View viewdue;
    private EditText nomefile;
    /**
     * Set by the save listener and read by the overwrite confirmation's yes button.
     */
    private File file;

    private View.OnClickListener listener=new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String nome=nomefile.getText().toString().trim();
            // A name that is empty after trimming leaves the dialog open and does nothing.
            if(!nome.equals(""))
            {
                String percorso;
                File dir=null;
                // With a subfolder the path becomes filesDir/app_name/subfolder, created if
                // absent; if the files directory is not a directory, dir stays the files directory
                // itself and the fallback below is skipped.
                if(salvataggioAlternativo!=null)
                {
                    dir=getContext().getFilesDir();
                    if(dir!=null && dir.isDirectory())
                    {
                        dir=new File(getContext().getFilesDir().toString() + "/" + getResources().getString(R.string.app_name) + "/" + salvataggioAlternativo);
                        if(!dir.exists())
                            dir.mkdirs();
                    }
                }

                if(dir==null)
                {
                    //NESSUN SALVATAGGIO PERSONALIZZATO
                    dir=new File(getContext().getFilesDir().toString() + "/" + getResources().getString(R.string.app_name));
                    if(!dir.exists())
                        dir.mkdirs();
                }

                percorso=dir.toString();

                // The extension is appended as is, so it carries its own dot: name "partita" with
                // extension ".pgn" gives partita.pgn.
                file=new File(percorso,nome + estensione);
                // An existing file is not overwritten here; the name view is replaced by the
                // confirmation view and the dialog stays open.
                if(file.exists())
                {
                    ViewGroup vg=(ViewGroup)getView().findViewById(R.id.layoutone);
                    vg.removeAllViews();
                    vg.addView(viewdue);
                }
                else
                {
                    eseguibile.salva(file);
                    dismiss();
                }
            }
        }
    };

    public static FinestraDialogoSalvataggio creaFinestra(Salvabile eseguibile,String estensione,String salvataggioAlternativo)
    {
        FinestraDialogoSalvataggio finestra=new FinestraDialogoSalvataggio();
        finestra.eseguibile=eseguibile;
        finestra.estensione=estensione;
        finestra.salvataggioAlternativo=salvataggioAlternativo;
        return finestra;
    }

    @Override
    public void onPause()
    {
        // The dialog closes whenever its host pauses; the values set by creaFinestra are held only
        // in fields, not in arguments or saved state.
        super.onPause();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista=inflater.inflate(R.layout.layout_dialog_salvataggio, container, false);
        // Both alternative views are inflated without a parent so they can be moved in and out of
        // layoutone; only viewuno is attached at first.
        viewuno=inflater.inflate(R.layout.layout_dialog_salvataggio_uno, null, false);
        viewdue=inflater.inflate(R.layout.layout_dialog_salvataggio_due, null, false);
        ((ViewGroup)vista).addView(viewuno);

        TextView et=(TextView)viewuno.findViewById(R.id.estensione);
        et.setText(estensione);

        // Declining the overwrite puts the name-entry view back so another name can be tried.
        View bno=viewdue.findViewById(R.id.button_no);
        bno.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewGroup vg=(ViewGroup)getView().findViewById(R.id.layoutone);
                vg.removeAllViews();
                vg.addView(viewuno);
            }
        });

        View bsi=viewdue.findViewById(R.id.button_si);
        bsi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Overwrites the existing file computed by the save listener.
                eseguibile.salva(file);
                dismiss();
            }
        });

        // Looked up after viewuno is attached, so the search also covers that child layout.
        nomefile=(EditText)vista.findViewById(R.id.insert_name);
        // Custom background fills the field white and, while it is empty, draws the hint text in
        // medium grey at the left padding, with its baseline at half the field's height.
        nomefile.setBackground(new Drawable()
        {
            public void draw(Canvas canvas)
            {
                Paint paint=new Paint();
                paint.setColor(Color.WHITE);
                canvas.drawRect(0,0,nomefile.getWidth(),nomefile.getHeight(),paint);

                if(nomefile.getText().toString().equals(""))
                {
                    paint.setTextSize(nomefile.getTextSize());
                    paint.setColor(getResources().getColor(R.color.mediumgrey));
                    canvas.drawText(getResources().getText(R.string.nomefile).toString(),nomefile.getPaddingLeft(),nomefile.getHeight()/2,paint);
                }
            }

            // Alpha and colour filters are ignored and the opacity is reported as unknown.
            public void setAlpha(int alpha) {}

            public void setColorFilter(ColorFilter cf) {}

            public int getOpacity() {return PixelFormat.UNKNOWN;}
        });

        Button bsalva=(Button)vista.findViewById(R.id.button_salva);
        bsalva.setOnClickListener(listener);
        return vista;
    }
}
