/*
 * Preference option that shows a two-by-two preview of the king, queen, knight and bishop for the
 * piece set given by valore, with a radio button underneath. Checking the button, directly or
 * through seleziona, first calls deselezionaPezzi on the hosting ActivityPreferenze and then
 * applies the check, so the context must be that activity. getValore returns the set number so the
 * activity can tell which option was chosen.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import it.dario.brun.pgnchesseditortrial.app.activities.ActivityPreferenze;
import it.dario.brun.pgnchesseditortrial.app.chess.Alfiere;
import it.dario.brun.pgnchesseditortrial.app.chess.Cavallo;
import it.dario.brun.pgnchesseditortrial.app.chess.Donna;
import it.dario.brun.pgnchesseditortrial.app.chess.Re;

public class SelezionatorePezzi extends LinearLayout
{
    private View view;
    private Context context;
    private RadioButton button;
    private int valore;

    public SelezionatorePezzi(Context context,int valore)
    {
        super(context);
        this.context=context;
        this.valore=valore;
        this.setOrientation(LinearLayout.VERTICAL);

        view=new CustomView(context,valore);
        // The preview is two board squares wide and two tall, measured with CasaView's square
        // size.
        view.setLayoutParams(new LayoutParams(2*CasaView.getDIMENSIONE(),2*CasaView.getDIMENSIONE()));

        button=new AppCompatRadioButton(context)
        {
            @Override
            public void setChecked(boolean b)
            {
                // The activity call runs before super.setChecked, so the check on this button is
                // applied after the activity has been notified.
                if(b)
                    ((ActivityPreferenze)context).deselezionaPezzi();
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
        private int valore;
        private Paint pennello;
        private Drawable[] immagini;

        public CustomView(Context context,int valore)
        {
            super(context);
            this.valore=valore;
            pennello=new Paint();
            immagini=null;
        }

        /**
         * Loads the resource and bounds it to a square of side lato whose top-left corner is at
         * x,y.
         */
        private Drawable getDrawable(int risorsa,int lato,int x,int y)
        {
            Drawable app=ContextCompat.getDrawable(getContext(),risorsa);

            app.setBounds(x,y,x+lato,y+lato);
            return app;
        }

        /**
         * The king goes top-left and the queen top-right, using index 1 of getImage. The knight
         * goes bottom-left and the bishop bottom-right, using index 0.
         */
        private void assegnaImmagini(int lato)
        {
            immagini=new Drawable[4];

            int[] p;

            /*Re=0 Donna=1*/
            p=Re.getImage(valore);
            immagini[0]=getDrawable(p[1],lato,0,0);
            p=Donna.getImage(valore);
            immagini[1]=getDrawable(p[1],lato,lato,0);

            /*Cavallo=2 Alfiere=3*/
            p=Cavallo.getImage(valore);
            immagini[2]=getDrawable(p[0],lato,0,lato);
            p=Alfiere.getImage(valore);
            immagini[3]=getDrawable(p[0],lato,lato,lato);
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            // s is half the width; for a width of 120, s is 60 and the queen covers 60,0 to
            // 120,60. The images are built only on the first draw, so their bounds keep that first
            // size.
            int s=getWidth()/2;

            if(immagini==null)
                assegnaImmagini(s);

            pennello.setColor(Color.LTGRAY);
            canvas.drawRect(new RectF(0,0,getWidth(),getHeight()),pennello);

            for(int i=0;i<4;i++)
                immagini[i].draw(canvas);
        }
    }
}
