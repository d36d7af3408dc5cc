/*
 * Models the king: its moves, the squares it attacks and its images. caseControllate lists every
 * adjacent square on the board, while caseRaggiungibili also drops the squares the opposing player
 * reports as controlled and those held by own pieces. mosseEseguibili wraps the reachable squares
 * in plain moves and appends each castle that reports itself executable. generaMossa maps the
 * two-file king steps from e1 or e8 to the castling objects. Images live in two static drawables
 * shared by every king, and setDrawable must fill them before getDrawable returns anything but
 * null.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import it.dario.brun.pgnchesseditortrial.app.R;

import java.util.List;

public class Re extends Pezzo {
	
	/**
	 * These are shared by every king of each colour and are loaded and sized only by setDrawable.
	 */
	private static Drawable drawableNero, drawableBianco;

	@Override
	public Mossa[] mosseEseguibili() {
		// A king that is not on a square has no moves; this guard also keeps caseRaggiungibili
		// from returning null below.
		if (getOccupata()==null)
			return new Mossa[0];
		Casa array[]=caseRaggiungibili();
		// Each castle is kept only if eseguibile passes, so numero ends as 0, 1 or 2 and sizes the
		// result. For example, five reachable squares plus only the short castle give an array of
		// six: the plain moves first, then short, then long.
		Mossa arrocco = ArroccoCorto.getArrocco(getOccupata().getScacchiera().getGiocatore(getColore()));
		int numero=0;
		if (arrocco.eseguibile()) {
			numero++;
		}
		else
			arrocco=null;
		Mossa arroccolungo = ArroccoLungo.getArrocco(getOccupata().getScacchiera().getGiocatore(getColore()));
		if (arroccolungo.eseguibile()) {
			numero++;
		}
		else
			arroccolungo=null;
				
		Mossa mosse[]=new Mossa[array.length+numero];
		
		int i;
		for (i=0; i<array.length; i++)
			mosse[i]=new Mossa(this, array[i],getOccupata().getScacchiera().getGiocatore(getColore()));
		if (arrocco!=null)
			mosse[i++]=arrocco;
		if (arroccolungo!=null)
			mosse[i++]=arroccolungo;
		
		return mosse;
	}

	@Override
	public Mossa generaMossa(Casa destinazione) {
		if (destinazione==null)
			return null;
		
		// Squares are compared by reference, so a match needs getCasa to return the very same Casa
		// object. Only a white king on e1 aimed at g1, or a black king on e8 aimed at g8, yields
		// the short castle, and no legality check is made here.
		if ( (getColore()== Color.WHITE && (getOccupata()==getOccupata().getScacchiera().getCasa("e1") && 
			destinazione==getOccupata().getScacchiera().getCasa("g1")))
			|| (getColore()== Color.BLACK && (getOccupata()==getOccupata().getScacchiera().getCasa("e8") && 
				destinazione==getOccupata().getScacchiera().getCasa("g8")) )) {
				
				// e' un arrocco corto!!!
				return ArroccoCorto.getArrocco(getOccupata().getScacchiera().getGiocatore(getColore()));
			}
		
		// The same test towards c1 or c8 yields the long castle; every other destination goes to
		// the generic Pezzo move.
		if ( (getColore()== Color.WHITE && (getOccupata()==getOccupata().getScacchiera().getCasa("e1") && 
			destinazione==getOccupata().getScacchiera().getCasa("c1")))
			|| (getColore()== Color.BLACK && (getOccupata()==getOccupata().getScacchiera().getCasa("e8") && 
				destinazione==getOccupata().getScacchiera().getCasa("c8")) )) {
				
				// e' un ArroccoLungo!!!
				return ArroccoLungo.getArrocco(getOccupata().getScacchiera().getGiocatore(getColore()));
			}
		
		return super.generaMossa(destinazione);
	}
	
	@Override
	public String toUnicode() {
		if (getColore()==Color.BLACK)
			return "\u265A";
		else
			return "\u2654";
	}
	
	/**
	 * Maps a style number to two drawable resource ids, index 0 for black and 1 for white. Any
	 * number outside 1 to 11 hits default, falls through into case 0 and gets the alpha set.
	 */
	public static int []getImage(int stile) {
		int array[]=new int[2];
		
		switch (stile) {
		
		case 1:
			array[0]=R.drawable.blackking_merida;
			array[1]=R.drawable.whiteking_merida;
			break;
			
		case 2:
			array[0]=R.drawable.blackking_wiki;
			array[1]=R.drawable.whiteking_wiki;
			break;
		
		case 3:
			array[0]=R.drawable.blackking_case;
			array[1]=R.drawable.whiteking_case;
			break;
	
		case 4:
			array[0]=R.drawable.blackking_leipzig;
			array[1]=R.drawable.whiteking_leipzig;
			break;
		
		case 5:
			array[0]=R.drawable.blackking_eyes;
			array[1]=R.drawable.whiteking_eyes;
			break;
		
		case 6:
			array[0]=R.drawable.blackking_celtic;
			array[1]=R.drawable.whiteking_celtic;
			break;
		
		case 7:
			array[0]=R.drawable.blackking_spatial;
			array[1]=R.drawable.whiteking_spatial;
			break;

		case 8:
			array[0]=R.drawable.blackking_fantasy;
			array[1]=R.drawable.whiteking_fantasy;
			break;
	
		case 9:
			array[0]=R.drawable.blackking_skulls;
			array[1]=R.drawable.whiteking_skulls;
			break;
			
		case 10:
			array[0]=R.drawable.blackking_prmi;
			array[1]=R.drawable.whiteking_prmi;
			break;
			
		case 11:
			array[0]=R.drawable.blackking_freak;
			array[1]=R.drawable.whiteking_freak;
			break;
			
		default:	
		case 0:
			array[0]=R.drawable.blackking_alpha;
			array[1]=R.drawable.whiteking_alpha;
			break;
		}
		
		return array;
		
	}
	
	/**
	 * Overwrites the static drawables for both colours, so a new style or size applies to every
	 * king at once; the bounds are a square of side dimensione from 0,0.
	 */
	public static void setDrawable(Context context, int dimensione, int stile) {
		
		int array[]=getImage(stile);
		
		drawableNero=ContextCompat.getDrawable( context, array[0]);
		drawableNero.setBounds(0, 0, dimensione, dimensione);
		drawableBianco=ContextCompat.getDrawable(context, array[1]);
		drawableBianco.setBounds(0, 0, dimensione, dimensione);
	}
	
	@Override
	public Drawable getDrawable() {
		if (getColore()==Color.BLACK)
			return drawableNero;
		else
			return drawableBianco;
	}

	public Re(int indice, Casa occupata, int colore) {
		super(indice, occupata, colore);
	}
	
	@Override
	public Casa[] caseRaggiungibili() {
		
		if (getOccupata()==null)
			return null;
		// Up to eight neighbours are collected in a fixed array, then copied into an array of the
		// exact size.
		int contatore=0;
		Casa array[]=new Casa[8];
		Scacchiera scacchiera=getOccupata().getScacchiera();
		
		int x=getOccupata().getCoordinataX(), y=getOccupata().getCoordinataY();
		
		// The controlled squares come from the other player, so a square the enemy attacks is
		// never offered, even when it holds an enemy piece to capture.
		List<Casa> controllo;
		if (getColore()==Color.WHITE) {
			controllo=scacchiera.getGiocatore(Color.BLACK).getCaseControllate();	
		}
		else {
			controllo=scacchiera.getGiocatore(Color.WHITE).getCaseControllate();	
		}
		
		// case adiacenti non controllate dall'avversario e non occupate da pezzi propri
		Casa casa=scacchiera.getCasa(x-1, y+1);
		// The null check skips neighbours that getCasa does not return, which trims edge and
		// corner kings. A square is kept when it is empty or holds a piece of the other colour.
		if (casa!=null && !controllo.contains(casa) && (casa.getOccupante()==null || 
				casa.getOccupante().getColore()!=getColore()))
			array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x, y+1);
			if (casa!=null && !controllo.contains(casa) && (casa.getOccupante()==null ||
					casa.getOccupante().getColore()!=getColore()))
				array[contatore++]=casa;
		
		casa=scacchiera.getCasa(x+1, y+1);
		if (casa!=null && !controllo.contains(casa) && (casa.getOccupante()==null || 
				casa.getOccupante().getColore()!=getColore()))
			array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x-1, y);
			if (casa !=null && !controllo.contains(casa) &&(casa.getOccupante()==null ||
					casa.getOccupante().getColore()!=getColore()))
				array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x+1, y);
			if (casa !=null && !controllo.contains(casa) &&(casa.getOccupante()==null ||
					casa.getOccupante().getColore()!=getColore()))
				array[contatore++]=casa;
		
		casa=scacchiera.getCasa(x-1, y-1);
		if (casa!=null && !controllo.contains(casa) && (casa.getOccupante()==null || 
				casa.getOccupante().getColore()!=getColore()))
			array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x, y-1);
			if (casa!=null && !controllo.contains(casa) && (casa.getOccupante()==null ||
					casa.getOccupante().getColore()!=getColore()))
				array[contatore++]=casa;
		
		casa=scacchiera.getCasa(x+1, y-1);
		if (casa!=null && !controllo.contains(casa) && (casa.getOccupante()==null ||
				casa.getOccupante().getColore()!=getColore()))
			array[contatore++]=casa;
	
		Casa uscita[]=new Casa[contatore];
		for (x=0; x<contatore; x++)
			uscita[x]=array[x];
		return uscita;
	}
	
	
	@Override
	public Casa[] caseControllate() {
		
		if (getOccupata()==null)
			return null;
		// Unlike caseRaggiungibili, this ignores occupancy and enemy control: every adjacent
		// square counts as attacked, so a corner king gives 3 squares, an edge king 5 and a
		// central king 8.
		int contatore=0;
		Casa array[]=new Casa[8];
		Scacchiera scacchiera=getOccupata().getScacchiera();
		int x=getOccupata().getCoordinataX(), y=getOccupata().getCoordinataY();
		
		// tutte le case adiacenti presenti sulla scacchiera
		Casa casa=scacchiera.getCasa(x-1, y+1);
		if (casa!=null)
			array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x, y+1);
			if (casa!=null)
				array[contatore++]=casa;
		
		casa=scacchiera.getCasa(x+1, y+1);
		if (casa!=null)
			array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x-1, y);
			if (casa !=null)
				array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x+1, y);
			if (casa !=null)
				array[contatore++]=casa;
		
		casa=scacchiera.getCasa(x-1, y-1);
		if (casa!=null)
			array[contatore++]=casa;
		
			casa=scacchiera.getCasa(x, y-1);
			if (casa!=null)
				array[contatore++]=casa;
		
		casa=scacchiera.getCasa(x+1, y-1);
		if (casa!=null)
			array[contatore++]=casa;
	
		Casa uscita[]=new Casa[contatore];
		for (x=0; x<contatore; x++)
			uscita[x]=array[x];
		return uscita;
	}
		
	@Override
	public Casa[] caseControllateda(Casa casa) {
		
		// The board is taken from the king's own square, so the king must be placed even though
		// the neighbours are taken around the given casa. After its coordinates are read, the
		// parameter is reused as the scan variable.
		Scacchiera scacchiera=getOccupata().getScacchiera();
		int x=casa.getCoordinataX(), y=casa.getCoordinataY();
		 
		int cont=0;
		Casa array[]=new Casa[8];
		
		if ((casa=scacchiera.getCasa(x-1, y+1))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x, y+1))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x+1, y+1))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x-1, y))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x+1, y))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x-1, y-1))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x, y-1))!=null)
			array[cont++]=casa;
		if ((casa=scacchiera.getCasa(x+1, y-1))!=null)
			array[cont++]=casa;
		
		Casa uscita[]=new Casa[cont];
		for (x=0; x<cont; x++)
			uscita[x]=array[x];
		return uscita;		
	}
	
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Re))
			return false;
		
		Re re=(Re)o;
		// Any two kings of the same colour are equal, whatever squares they stand on.
		return getColore()==re.getColore() ? true : false;
	}
	
	
	@Override
	public String toString() {
		// K is the king's letter in algebraic notation and in the move strings built from
		// toString.
		return new String("K");
	}
	
}
