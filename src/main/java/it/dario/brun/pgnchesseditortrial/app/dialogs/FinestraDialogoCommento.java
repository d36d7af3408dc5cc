/*
 * Shows a comment in an editable text field, keeping the typed text across recreation through the
 * saved state bundle. onResume sizes the window from the screen dimensions. The save button calls
 * ListaPartite.creaFinestraProva with the current activity.
 */
package it.dario.brun.pgnchesseditortrial.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import it.dario.brun.pgnchesseditortrial.app.ListaPartite;
import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.views.ScacchieraView;

/**
 * La finestra di dialogo da mostrare all'utente
 */

public class FinestraDialogoCommento extends DialogFragment {

    /**
     * Holds the text set by creaFinestra, which onCreate replaces from the saved state when the
     * fragment is recreated.
     */
    private String commento = "";
    private EditText editCommento;
    private static final String COMMENTO = "COMMENTO";

    public static FinestraDialogoCommento creaFinestra(String commento) {
        FinestraDialogoCommento finestra = new FinestraDialogoCommento();
        finestra.commento = commento;
        return finestra;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            // Fields set by the static factory are lost when the system recreates the fragment, so
            // the saved text is restored here.
            commento = savedInstanceState.getString(COMMENTO);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current contents of the field, not the starting text, so editing survives
        // recreation; editCommento must already have been set by onCreateView.
        outState.putString(COMMENTO, editCommento.getText().toString());
    }

    private View.OnClickListener listenersalva = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            salva();
        }
    };

    private void salva() {
        ListaPartite.creaFinestraProva(getActivity());
    }

    @Override
    public void onResume() {
        // The first value becomes the width and the second the height, scaled to 70% and 90% and
        // truncated, so 1080 by 1920 gives 756 by 1728.
        int[] size = ScacchieraView.getScreenDimension(getActivity());
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout((int) (size[0]*0.7),(int)(size[1]*0.9));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_commento, container, false);
        editCommento = view.findViewById(R.id.commento_view);
        // Fills the field with either the starting text or the restored text.
        editCommento.setText(commento);
        View bottone = view.findViewById(R.id.button_salva);
        bottone.setOnClickListener(listenersalva);
        return view;
    }
}
