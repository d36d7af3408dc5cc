/*
 * Holds one side's sixteen pieces and answers questions about them: where a piece stands, which
 * squares the side attacks, whether its king is in check or checkmated, and which moves it can
 * play. The constructor fills every slot on the board owned by the given Scacchiera. Legality and
 * check tests work by building Mossa objects whose eseguibile and aggiungiPreSimboli play a move
 * on that shared board and then undo it, so the board changes briefly during those calls.
 * sottoScacco needs the opponent, which it fetches through scacchiera.getGiocatore with the other
 * colour.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Giocatore implements Serializable{
	
	private int colore;
	private Scacchiera scacchiera;
	/**
	 * Sixteen slots whose order is fixed by the constructor: 0-7 Pedone, 8-9 Cavallo, 10-11
	 * Alfiere, 12-13 Torre, 14 Donna, 15 Re. removePezzo leaves a slot null, and setPezzo can fill
	 * it again, so most loops here skip nulls.
	 */
	private Pezzo[] pezzi ;
	
	public Pezzo getPezzo(Casa c){
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]!=null)	
				if(pezzi[i].getOccupata()==c)
					return pezzi[i];
		
		return null;
	}
	
	/**
	 * Finds every piece of this side with exactly the same runtime class as p that could legally
	 * reach destinazione, including p itself. Mossa passes the result to getStringaDifferenza to
	 * build the disambiguation in move text. Hits are gathered in a 16-slot buffer and copied to
	 * an array of the exact count; if two Cavallo can both reach the square, the result has length
	 * 2.
	 */
	public Pezzo[] pezziCasa(Pezzo p, Casa destinazione){
		Pezzo[] ret = new Pezzo[16];
	
		String classe =p.getClass().getName();
		int cont=0;
		
		for(int i=0;i<pezzi.length;i++){
			if(pezzi[i]!=null&&pezzi[i].getOccupata()!=null){
				if(classe.equals(pezzi[i].getClass().getName()))
				{
					Mossa moss= new Mossa(pezzi[i], destinazione, this);
					if(moss.eseguibile()){
						ret[cont] = pezzi[i];
						cont++;
					}
						
				}		
			}
		}
		Pezzo[] toret = new Pezzo[cont];
		for(int i=0;i<cont;i++)
			toret[i] = ret[i];
		return toret;
	}
	/**
	 * Matches by identity over the sixteen fixed slots and returns -1 when p is not held.
	 */
	int getPosPezzo(Pezzo p){
		for(int i=0;i<16;i++)
			if(pezzi[i]==p)
				return i;
		return -1;
	}
	public Pezzo getRe(){
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]!=null)
				if(pezzi[i] instanceof Re)
					return pezzi[i];
		return null;
	}
	
	public int getColore(){
		return colore;
	}

	/**
	 * Clears the en-passant flag on every pawn; null slots fail instanceof and are skipped.
	 * Mossa.esegui and disesegui both call it.
	 */
	public void setUnpassant(){
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i] instanceof Pedone)
				((Pedone)pezzi[i]).setUnpassant(false);
	}
	/**
	 * Returns true only when the side is in check and no piece offers a move from mosseEseguibili
	 * that also passes eseguibile.
	 */
	public boolean scaccoMatto(){
		if(!sottoScacco()) return false;
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]!=null){
				Mossa[] mosse = pezzi[i].mosseEseguibili();
				for(int j=0;j<mosse.length;j++)
					if(mosse[j].eseguibile())
						return false;
			}
		
		return true;
	}
	
	
	/**
	 * Gathers candidate moves from pieces still on the board. aggiungiPreSimboli plays and undoes
	 * each move to set its "+" or "#" marker, so the board is temporarily altered while this runs.
	 */
	public List<Mossa> mosseEseguibili(){
		List<Mossa> toret = new ArrayList<Mossa>();
		for(int i=0;i<16;i++)
			if(pezzi[i]!=null)
				if(pezzi[i].getOccupata()!=null){
					Mossa[] mosse = pezzi[i].mosseEseguibili();
					
					for(int j=0;j<mosse.length;j++){
						mosse[j].aggiungiPreSimboli();
						toret.add(mosse[j]);
					}
				}
		return toret;
	}
	
	
	/**
	 * Expects a Re in pezzi, because getRe() is dereferenced directly. Any colour other than
	 * Color.WHITE is checked against the white side's controlled squares.
	 */
	public boolean sottoScacco(){
		List<Casa> caseAvve;
		// -1 = bianco, -16777216 = nero: si prendono le case controllate dall'avversario
		if(colore== Color.WHITE)
			caseAvve = this.scacchiera.getGiocatore(Color.BLACK).getCaseControllate();
		else
			caseAvve = this.scacchiera.getGiocatore(Color.WHITE).getCaseControllate();	
		
		if(caseAvve.contains(getRe().getOccupata()))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Merges each piece's controlled squares into one list without duplicates. A null array from
	 * caseControllate is skipped.
	 */
	public List<Casa> getCaseControllate(){
		List<Casa> caseC= new ArrayList<Casa>();
		
		
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]!=null){
				Casa[] cas = pezzi[i].caseControllate();
		
				if(cas!=null)
					for(int j=0;j<cas.length;j++)
						if(!caseC.contains(cas[j]))	
							caseC.add(cas[j]);
			}
	
		return caseC;
	}
	
	public Pezzo getPezzo(int pos){
		return pezzi[pos];
	}
	
	public Giocatore(Scacchiera scacchiera,int col){
		colore=col;
		this.scacchiera= scacchiera;
		
		pezzi= new Pezzo[16];
		int rigpedone=1;
		int rigpezzi=1;
		if(col==Color.WHITE){
			rigpedone=1;
			rigpezzi=0;
		}
		else if(col==Color.BLACK){
			rigpedone=6;
			rigpezzi=7;
		}
		
		for(int i=0;i<8;i++){
			// The first constructor argument is the slot index, the same value setPezzo later
			// assigns through setIndice.
			pezzi[i]=new Pedone(i,scacchiera.getCasa(i,rigpedone),colore);
			
		}
		pezzi[8]=new Cavallo(8,scacchiera.getCasa(1,rigpezzi),colore);
		pezzi[9]=new Cavallo(9,scacchiera.getCasa(6,rigpezzi),colore);
		pezzi[10]=new Alfiere(10,scacchiera.getCasa(2,rigpezzi),colore);
		pezzi[11]=new Alfiere(11,scacchiera.getCasa(5,rigpezzi),colore);
		pezzi[12]=new Torre(12,scacchiera.getCasa(0,rigpezzi),colore);
		pezzi[13]=new Torre(13,scacchiera.getCasa(7,rigpezzi),colore);
		pezzi[14]=new Donna(14,scacchiera.getCasa(3,rigpezzi),colore);
		pezzi[15]=new Re(15,scacchiera.getCasa(4,rigpezzi),colore);
		
	}
	
	/**
	 * A character below 'a' is matched against the first character of each non-pawn piece's
	 * toString. A lower-case character is matched against the first character of a pawn's square
	 * name; for example, 'e' returns the pawns standing on squares whose names start with 'e'.
	 * Pieces with no square are left out in both cases.
	 */
	public List<Pezzo> parsePezzo(char us){
		List<Pezzo> pieces = new ArrayList<Pezzo>();
		int y= (int)us;
		
		// maiuscola: pezzo; minuscola: colonna del pedone
		if(y<(int)'a')
		{
			for(int i=0;i<16;i++)
				if(pezzi[i]!=null)
					if(pezzi[i] instanceof Pedone)
						continue;
					else{
						if(pezzi[i].getOccupata()!=null)
						if(pezzi[i].toString().charAt(0)==us)
							pieces.add(pezzi[i]);
					}
		}
		else{
			for(int i=0;i<16;i++)
			{
				
				if(pezzi[i] instanceof Pedone){
					if(pezzi[i].getOccupata()!=null)
					if(pezzi[i].getOccupata().toString().charAt(0)==us)
						pieces.add(pezzi[i]);
					}
				}
		}
		return pieces;
	}
	/**
	 * Returns false as soon as any pawn still on the board stands on row 0 or row 7.
	 */
	public boolean pedoniBenMessi(){
	
			for(int i=0;i<pezzi.length;i++)
				if(pezzi[i]!=null)
					if(pezzi[i] instanceof Pedone){
						if(pezzi[i].getOccupata()!=null)
							if(pezzi[i].getOccupata().getCoordinataY()==0 || pezzi[i].getOccupata().getCoordinataY()==7)
								return false;
						
					}
			
	
		return true;
	}
	
	/**
	 * With null, counts empty slots. Otherwise counts held pieces of exactly pe's class,
	 * subclasses excluded, whether or not they are still on a square.
	 */
	public int getNumero(Pezzo pe){
		int toret=0;
		if(pe==null)
		{
			for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]==null)
				toret++;
		
		return toret;	
		}
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]!=null)
				if(pe.getClass().equals(pezzi[i].getClass()))
					toret++;
		return toret;
	}
	/**
	 * Puts p into the first empty slot and returns false when all sixteen are occupied.
	 */
	public boolean setPezzo(Pezzo p){
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]==null){
				setPezzo(i,p);
				return true;
			}
				
		return false;
	}
	/**
	 * The previous occupant is taken off its square before being replaced, and p takes the slot
	 * index through setIndice.
	 */
	public void setPezzo(int pos,Pezzo p){
		if(pezzi[pos]!=null)
			pezzi[pos].setOccupata(null);
		pezzi[pos]=p;
		if(p!=null)
			p.setIndice(pos);
	}
	
	public void removePezzo(Pezzo p){
		for(int i=0;i<pezzi.length;i++)
			if(pezzi[i]==p){
				if(pezzi[i]!=null)
					pezzi[i].setOccupata(null);
				pezzi[i]=null;
			}	
	}
	
	
	public Scacchiera getScacchiera(){
		return scacchiera;
	}
}
