/*
 * Preference option that previews a board colour scheme as a two-by-two checker in the given light
 * and dark colours, with a radio button underneath. Checking the button calls deseleziona on the
 * hosting ActivityPreferenze before applying the check, so the context must be that activity.
 * getValore returns the scheme number.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import it.dario.brun.pgnchesseditortrial.app.activities.ActivityPreferenze;

public class SelezionatoreScacchiera extends LinearLayout
{
    private View view;
    private Context context;
    private RadioButton button;
    private int chiaro;
    private int scuro;
    private int valore;

    public SelezionatoreScacchiera(Context context,int valore,int chiaro,int scuro)
    {
        super(context);
        this.context=context;
        this.valore=valore;
        this.chiaro=chiaro;
        this.scuro=scuro;
        this.setOrientation(LinearLayout.VERTICAL);

        view=new CustomView(context,this.chiaro,this.scuro);
        // The preview is two board squares per side, measured with CasaView's square size.
        view.setLayoutParams(new LayoutParams(2*CasaView.getDIMENSIONE(),2*CasaView.getDIMENSIONE()));

        button=new AppCompatRadioButton(context)
        {
            @Override
            public void setChecked(boolean b)
            {
                // Runs on every check, including the one made through seleziona.
                if(b)
                    ((ActivityPreferenze)context).deseleziona();
                super.setChecked(b);
            }
        };

        addView(view);
        addView(button);
    }

    public boolean selected()
    {
        return button.isChecked();
    }

    public void seleziona()
    {
       button.setChecked(true);
    }

    public void deseleziona()
    {
        button.setChecked(false);
    }

    public int getValore()
    {
        return valore;
    }

    private class CustomView extends View
    {
        private int chiaro;
        private int scuro;
        private Paint pennello;

        public CustomView(Context context,int colore1,int colore2)
        {
            super(context);
            chiaro=colore1;
            scuro=colore2;
            pennello=new Paint();
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            // The dark colour fills the top-left and bottom-right quarters and the light colour
            // fills the other two; for a width of 100, each quarter is 50 pixels.
            int s=getWidth()/2;

            /*Scacchiera colorata*/
            pennello.setColor(scuro);
            canvas.drawRect(new RectF(0,0,s,s),pennello);
            pennello.setColor(chiaro);
            canvas.drawRect(new RectF(s,0,2*s,s),pennello);
            pennello.setColor(scuro);
            canvas.drawRect(new RectF(s,s,2*s,2*s),pennello);
            pennello.setColor(chiaro);
            canvas.drawRect(new RectF(0,s,s,2*s),pennello);
        }
    }
}
