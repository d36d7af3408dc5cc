/*
 * Draws a bar filled from the left in proportion to a fraction: a white background, a gray fill
 * and a black outline.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Barra che mostra il completamento come frazione della propria larghezza,
 * ad esempio per il tempo trascorso dall'inizio del tempo di riflessione.
 */

public class BarraCompletamento extends View{

	/**
	 * The fraction of the width to fill: 0 draws an empty bar and 1 a full one. Both constructors
	 * start it at 0.
	 */
	private float completamento;

	public BarraCompletamento(Context context, AttributeSet attrs) {
		super(context, attrs);
		completamento=0f;
	}

	public BarraCompletamento(Context context) {
		super(context);
		completamento=0f;
	}

	public void setCompletamento(float completamento){
		this.completamento= completamento;
	}

	public float getCompletamento(){
		return completamento;
	}

	@Override
	public void onDraw(Canvas canvas){
		float width= getWidth();
		float height=	getHeight();
		Paint paint= new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(new RectF(0,0,width, height), paint);
		paint.setColor(Color.GRAY);
		// Example: with completamento 0.25 and a width of 200, the gray part spans 0 to 50 pixels.
		canvas.drawRect(new RectF(0,0,completamento*width, height), paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// The outline is drawn last so the fill does not cover it.
		canvas.drawRect(new RectF(0,0,width, height), paint);
	}

}
