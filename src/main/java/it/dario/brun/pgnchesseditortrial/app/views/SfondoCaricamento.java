/*
 * Background drawable for a loading screen. The constructor reads the screen size and loads either
 * the portrait or the landscape bitmap, resized with those dimensions. draw fills a rectangle the
 * size of the screen with a fixed, opaque, pale blue-white colour.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;

public class SfondoCaricamento extends Drawable
{
    private Paint paint;
    private Bitmap sfondo;
    private int[] schermo;

    public SfondoCaricamento(Activity a)
    {
        // The portrait bitmap is chosen when schermo[1] is larger than schermo[0]; draw uses
        // schermo[0] as the width and schermo[1] as the height.
        schermo=ScacchieraView.getScreenDimension(a);

        /*Se ad essere maggiore e' la dimensione verticale si usa il bitmap definito per modalita' portrait altrimenti quello per landscape*/
        if(schermo[1]>schermo[0])
            sfondo=Casa.getResizedBitmap(BitmapFactory.decodeResource(a.getResources(),R.drawable.sfondocportrait),schermo[1],schermo[0]);
        else
            sfondo=Casa.getResizedBitmap(BitmapFactory.decodeResource(a.getResources(),R.drawable.sfondoclandscape),schermo[1],schermo[0]);

        paint=new Paint();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Paint p=new Paint();

        // The alpha is 255, so the fill is fully opaque.
        p.setColor(Color.argb(255,240,240,255));
        canvas.drawRect(new RectF(0,0,schermo[0],schermo[1]),p);
    }

    /**
     * The body is empty, so alpha requests do not change the fill.
     */
    @Override
    public void setAlpha(int alpha)
    {

    }

    /**
     * The body is empty, so colour filters have no effect.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        // The opacity is reported as unknown rather than opaque.
        return PixelFormat.UNKNOWN;
    }
}
