package it.dario.brun.pgnchesseditortrial.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import it.dario.brun.pgnchesseditortrial.app.R;
import it.dario.brun.pgnchesseditortrial.app.chess.Casa;

/**
 * View che ad intervalli regolari ruota di 180° per dare l'idea dello scorrere del tempo.
 * Si puó attivare e disattivare manualmente.
 */

public class Clessidra extends View implements Runnable {

	private static Bitmap immagineClessidra;
	/**
	 * Side of the image: five times the square size, so 400px for 80px squares.
	 */
	private static int dim;

	// volatile: the animation thread reads them while the UI thread starts, stops and draws.
	private volatile boolean continua=false;
	private volatile int angolo=0;
	private volatile Thread filo;

	public Clessidra(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Clessidra(Context context) {
		super(context);
	}

	@Override
	public void run() {
		// Each cycle waits 1s, then turns 180 degrees in 180 steps 3ms apart.
		// A thread that a later start() replaced ends at the end of its cycle.
		while(continua && filo==Thread.currentThread()){
			try{
				// Kept below 360 so angolo cannot keep growing.
				angolo%=360;
				Thread.sleep(1000);
				for(int i=0; i<180; i++){
					angolo++;
					postInvalidate();
					Thread.sleep(3);
				}
			}catch(Exception e){
			}
		}
	}

	/**
	 * Must run after CasaView.setDIMENSIONE, since dim is derived from it.
	 */
	public static void setImmagineClessidra(Context context){
		dim= 5*CasaView.getDIMENSIONE();
		Bitmap immagine= BitmapFactory.decodeResource(context.getResources(), R.drawable.clessidra);
		immagineClessidra= Casa.getResizedBitmap(immagine, dim, dim);
	}

	public void start(){
		if(!continua){
			continua=true;
			filo= new Thread(this);
			filo.start();
		}
	}

	/**
	 * The thread sees this only at the end of its current cycle, up to about 1.5s later.
	 */
	public void stop(){
		continua=false;
	}

	@Override
	public void onDraw(Canvas canvas){
		Paint paint= new Paint();
		paint.setColor(Color.WHITE);
		canvas.save();
		// Rotates about the image centre, not the view centre.
		canvas.rotate(angolo, dim/2,  dim/2);
		canvas.drawBitmap(immagineClessidra, 0f, 0f, paint);
		canvas.restore();
	}
}
