/*
 * Represents one move by a side, recording the moving piece, its starting square, the destination
 * and whatever occupied the destination when the move was built. The move can be applied to the
 * board and taken back (esegui and disesegui); eseguibile uses this to reject moves that leave the
 * mover's king attacked, and aggiungiPreSimboli uses it to add "+" or "#". The move renders itself
 * as PGN-style algebraic text with optional NAG codes and braced comments, and can be built from
 * UCI text, where castling, promotion and en passant produce the specialised subclasses. It also
 * keeps a list of variations as Partita objects.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Mossa {

	private Giocatore coluichemuove;
	private Casa origine;
	private Casa destinazione;
	/**
	 * Set from the destination's occupant at construction; null means a quiet move.
	 */
	private Pezzo catturato;
	private Pezzo muovente;
	/**
	 * Starts as "" and becomes "+" or "#" through aggiungiPreSimboli; it is appended straight
	 * after the destination in every text form.
	 */
	private String presymbol;
	/**
	 * Holds the glyph form produced by parseSymbol. sparseSymbol turns it back into a "$n" code
	 * for output.
	 */
	private String symbol;
	private String commentoPrima;
	private String commentoDopo;
	private List<Partita> variante;
	
	public String parseMossaUCI(){
		return origine.toString()+destinazione.toString();
	}
	
	/**
	 * Reads the origin from characters 0-1 and the destination from 2-3; a fifth character on a
	 * pawn move is the promotion piece, upper-cased. Returns null when the origin square is empty.
	 * Castling is recognised only for a king on its home square, e1 for white or e8 for black,
	 * heading to a g or c square; "e1g1" by the white king yields ArroccoCorto.getArrocco.
	 */
	public static Mossa getMossaUCI(Scacchiera sc,String uci){
		Casa orig= sc.getCasa(uci.substring(0,2));
		Casa dest= sc.getCasa(uci.substring(2,4));
		
		Pezzo pezzoOrig = orig.getOccupante();		
		if(pezzoOrig==null) return null;
		if (uci.length()==5 && pezzoOrig instanceof Pedone)
			{
			return new Promozione(pezzoOrig,dest,sc.getGiocatore(pezzoOrig.getColore()),uci.substring(4).toUpperCase());
			}	
		if(pezzoOrig instanceof Re){
			if((orig.toString().equals("e1")&& pezzoOrig.getColore()==Color.WHITE)|| (orig.toString().equals("e8")&& pezzoOrig.getColore()==Color.BLACK)){
				if(dest.toString().equals("g1")|| dest.toString().equals("g8"))
					return ArroccoCorto.getArrocco(sc.getGiocatore(pezzoOrig.getColore()));
				if(dest.toString().equals("c1")|| dest.toString().equals("c8"))
					return ArroccoLungo.getArrocco(sc.getGiocatore(pezzoOrig.getColore()));
			}
		}
		
		// pedone che muove in diagonale su casa vuota: presa en passant
		if(pezzoOrig instanceof Pedone && dest.getOccupante()==null && dest.getCoordinataX()!=orig.getCoordinataX()){
			// The pawn taken en passant stands on the destination's file and the origin's rank.
			// For a pawn going from e5 to d6, the square is d5, and that square, not d6, is passed
			// to PresaUnpassant.
			Casa cattura = sc.getCasa(dest.getCoordinataX(), orig.getCoordinataY());
			return new PresaUnpassant(pezzoOrig, cattura , sc.getGiocatore(pezzoOrig.getColore()));
		}
		
		return new Mossa(pezzoOrig,dest,sc.getGiocatore(pezzoOrig.getColore()));
	}
	/**
	 * Builds the same text as sparseMossa but without the NAG or comments. For a pawn capture, the
	 * origin's file letter is prefixed, so a pawn on e4 taking on d5 gives "exd5". For other
	 * pieces, the piece letter is followed by the disambiguation built from pezziCasa and an
	 * optional "x".
	 */
	public String sparseSimpleMossa(){
		String toret="";
		
		if(muovente instanceof Pedone)
				if(catturato==null)
					toret=destinazione.toString()+presymbol;
				else
					toret=(origine.toString().charAt(0)+"x"+destinazione.toString()+presymbol);
		else{
			Pezzo[] pezzi = coluichemuove.pezziCasa(muovente,destinazione);
		
			
			String dest= destinazione.toString()+presymbol;
			if(catturato!=null)
				dest="x"+dest;
			
			toret=(muovente.toString()+muovente.getStringaDifferenza(pezzi)+dest);
				
		}	
			
	return toret;
		
	}
	
	/**
	 * Builds on the sparseSimpleMossa form, then appends " $n" for the symbol and wraps the text
	 * in the braced comments. For "e4" with symbol "!" and commentoDopo "ok", the result is "e4 $1
	 * {ok}".
	 */
	public String sparseMossa(){
		String toret="";
		
		if(muovente instanceof Pedone)
				if(catturato==null)
					toret=destinazione.toString()+presymbol;
				else
					toret=(origine.toString().charAt(0)+"x"+destinazione.toString()+presymbol);
		else{
			Pezzo[] pezzi = coluichemuove.pezziCasa(muovente,destinazione);
		
			
			String dest= destinazione.toString()+presymbol;
			if(catturato!=null)
				dest="x"+dest;
			
				
			toret=(muovente.toString()+muovente.getStringaDifferenza(pezzi)+dest);
				
		}	
		// A glyph unknown to sparseSymbol maps to "", which leaves only a trailing space.
		if(symbol!=null)
				toret+=" "+sparseSymbol(symbol);
			String tr = sparseCommentoPrima();
			if(tr!=null)
				toret=tr+toret;
			tr= sparseCommentoDopo();
			if(tr!=null)
				toret=toret+tr;
	return toret;
		
	}


	/**
	 * Returns null rather than "" when there is nothing to print, so callers can skip
	 * concatenation. The trailing space separates the comment from the move.
	 */
	public String sparseCommentoPrima(){
		String tr=null;
		if(commentoPrima!=null&&!commentoPrima.isEmpty())
			tr="{"+commentoPrima+"}"+" ";
		return tr;
	}
	
	public String sparseCommentoDopo(){
		String tr=null;
		if(commentoDopo!=null&&!commentoDopo.isEmpty())
			tr=" "+"{"+commentoDopo+"}";
		return tr;
	}

	/**
	 * Expects "$n": trims the text, drops the first character and parses the rest, so non-numeric
	 * input throws NumberFormatException. Numbers not listed return null. Paired codes share one
	 * glyph, so a round trip loses the higher one: "$23" gives "⨀", and sparseSymbol returns
	 * "$22".
	 */
	public static String parseSymbol(String sim)
	{
		if(sim==null) return null;
		
		// NAG nel formato "$n"
		int simb=Integer.parseInt(sim.trim().substring(1));

		String symbol=null;
		switch(simb){
		case 1:
			symbol="!";
			break;
		case 2:
			symbol="?";
			break;
		case 3:
			symbol="‼";
			break;
		case 4:
			symbol="⁇";
			break;
		case 5:
			symbol="⁉";
			break;
		case 6:
			symbol="⁈";
			break;
		case 7:
			symbol="□";
			break;
		case 10:
			symbol="=";
			break;
		case 13:
			symbol="∞";
			break;
		case 14:
			symbol="⩲";
			break;
		case 15:
			symbol="⩱";
			break;
		case 16:
			symbol="±";
			break;
		case 17:
			symbol="∓";
			break;
		case 18:
			symbol="+-";
			break;
		case 19:
			symbol="-+";
			break;
		case 22:
		case 23:
			symbol="⨀";
			break;
		case 32:
		case 33:
			symbol="⟳";
			break;
		case 36:
		case 37:
			symbol="→";
			break;
		case 40:
		case 41:
			symbol="↑";
			break;
		case 44:
		case 45:
			symbol="≅";
			break;
		case 132:
		case 133:
			symbol="⇄";
			break;
		case 140:
			symbol="∆";
			break;
		case 142:
			symbol="⌓";
			break;
		case 145:
			symbol="RR";
			break;
		case 146:
			symbol="N";
			break;
		case 239:
			symbol="⇔";
			break;
		case 240:
			symbol="⇗";
			break;
		case 242:
			symbol="》";
			break;
		case 243:
			symbol="⟪";
			break;
		case 244:
			symbol="×";
			break;
		case 245:
			symbol="⊥";
			break;
		}
		return symbol;
	}

	/**
	 * Reverse of parseSymbol, always returning the lower code of each pair. An unmatched non-null
	 * glyph yields "".
	 */
	public static String sparseSymbol(String sim)
	{
		if(sim==null) return null;
		if(sim.equals("!"))
			return "$1";
		if(sim.equals("?"))
			return "$2";
		if(sim.equals("‼"))
			return "$3";
		if(sim.equals("⁇"))
			return "$4";
		if(sim.equals("⁉"))
			return "$5";
		if(sim.equals("⁈"))
			return "$6";
		if(sim.equals("□"))
			return "$7";
		if(sim.equals("="))
			return "$10";
		if(sim.equals("∞"))
			return "$13";
		if(sim.equals("⩲"))
			return "$14";
		if(sim.equals("⩱"))
			return "$15";
		if(sim.equals("±"))
			return "$16";
		if(sim.equals("∓"))
			return "$17";
		if(sim.equals("+-"))
			return "$18";
		if(sim.equals("-+"))
			return "$19";
		if(sim.equals("⨀"))
			return "$22";
		if(sim.equals("⟳"))
			return "$32";
		if(sim.equals("→"))
			return "$36";
		if(sim.equals("↑"))
			return "$40";
		if(sim.equals("≅"))
			return "$44";
		if(sim.equals("⇄"))
			return "$132";
		if(sim.equals("∆"))
			return "$140";
		if(sim.equals("⌓"))
			return "$142";
		if(sim.equals("RR"))
			return "$145";
		if(sim.equals("N"))
			return "$146";
		if(sim.equals("⇔"))
			return "$239";
		if(sim.equals("⇗"))
			return "$240";
		if(sim.equals("》"))
			return "$242";
		if(sim.equals("⟪"))
			return "$243";
		if(sim.equals("×"))
			return "$244";
		if(sim.equals("⊥"))
			return "$245";
		
		return "";
	}
	
	public void setSymbol(String sim)
	{
		symbol=sim;
	}
	
	
	/**
	 * The side being checked is the opponent of the mover. Mate is tested before check because
	 * every mate is also a check. Without either, presymbol is left unchanged.
	 */
	public void aggiungiPreSimboli(){
		// avversario di chi muove
		Giocatore g = this.origine.getScacchiera().getGiocatore(Color.WHITE);
		if(coluichemuove.getColore()==Color.WHITE)
			g= this.origine.getScacchiera().getGiocatore(Color.BLACK);
		
		esegui();
		if(g.scaccoMatto()) presymbol="#";
		else if (g.sottoScacco())        
			presymbol="+";
		disesegui();
	
	}
	
	
	/**
	 * Display form that uses the piece's Unicode glyph and the full origin square, such as piece,
	 * "e2-e4" or "e2xd3", followed by presymbol and the raw symbol glyph.
	 */
	@Override
	public String toString(){
		String toret;
		if(catturato==null)
			toret= new String(muovente.toUnicode()+origine.toString()+"-"+destinazione.toString());
		else	
			toret= new String(muovente.toUnicode()+origine.toString()+"x"+destinazione.toString());
		
		toret+=presymbol;
		if(symbol!=null)
			toret+=symbol;
		return toret;
	}
	
	/**
	 * A non-null comment is stored only after passing through Partita.rimuoviQuadre; null clears
	 * it.
	 */
	public void setCommentoPrima(String com){
		if(com==null) commentoPrima=null;
		else commentoPrima=Partita.rimuoviQuadre(com);
	}
	
	public void setCommentoDopo(String com){
		if(com==null) commentoDopo=null;
		else commentoDopo=Partita.rimuoviQuadre(com);
	}
	
	public String getCommentoPrima(){
		return commentoPrima;
	}
	
	public void rimuoviVariante(Partita p){
		variante.remove(p);
	}
	
	public int getNumVarianti(){
		return variante.size();
	}
	
	public void setVariante(Partita p){
		variante.add(p);
	}
	
	/**
	 * Joins both comments with a newline when both exist, and returns "" when neither does.
	 */
	public String getCommento(){
		if(commentoPrima!=null && commentoDopo!=null)
			return commentoPrima+"\n"+commentoDopo;
		
		if(commentoPrima!=null) return commentoPrima;
		if(commentoDopo!=null) return commentoDopo;
		
		return "";
		
	}
	public String getCommentoDopo(){
		return commentoDopo;
	}
	
	public Pezzo getMuovente(){
		return muovente;
	}
	
	public Pezzo getCatturato(){
		return catturato;
	}
	
	public Casa getDestinazione(){
		return destinazione;
	}
	
	public Casa getOrigine(){
		return origine;
	}

	public Giocatore getGiocatore(){
		return coluichemuove;
	}
	/**
	 * Reverses esegui: the mover goes back to origine, the destination is emptied, and only then
	 * is the captured piece returned to it. The mover's en-passant flags are cleared again here
	 * rather than restored to their earlier values.
	 */
	public void disesegui() {
		coluichemuove.setUnpassant();
		muovente.setOccupata(origine);
		destinazione.setOccupante(null);
		if(catturato!=null) catturato.setOccupata(destinazione);
		
		
	}
	
	/**
	 * The captured piece is taken off before the mover lands on its square, and the origin is
	 * emptied last. Every pawn flag of the mover's side is reset first.
	 */
	public void esegui(){
		coluichemuove.setUnpassant();
		if(catturato!=null) catturato.setOccupata(null);
		muovente.setOccupata(destinazione);
		origine.setOccupante(null);	
	}
	
	
	public Partita getVariante(int pos){
		return variante.get(pos);
	}
	
	/**
	 * First requires the destination to be among the mover's reachable squares, compared by
	 * identity. Then it plays the move, tests the mover's own king, and undoes the move. The board
	 * ends as it started, apart from the cleared en-passant flags.
	 */
	public boolean eseguibile(){
		boolean mossaLegale=false;
		Casa[] cases = muovente.caseRaggiungibili();
		for(int i=0;i<cases.length;i++)
			if(cases[i]==destinazione){
				mossaLegale=true;
				break;
			}
		if(!mossaLegale) return false;
		
		// la mossa non deve lasciare il proprio re sotto scacco
		esegui();
		mossaLegale= !(coluichemuove.sottoScacco());
		disesegui();
		return mossaLegale;
		
	}
	
	/**
	 * Origin and capture are snapshots of the board at construction, so a Mossa must be built
	 * before the position changes. A null piece or destination leaves origine or catturato null.
	 */
	public Mossa(Pezzo muovente,Casa dest,Giocatore coluichemuove){
		this.coluichemuove=coluichemuove;
		
		this.muovente=muovente;
		presymbol="";
		if(muovente!=null)
			origine=muovente.getOccupata();
		destinazione=dest;
		if(dest!=null)
			catturato=dest.getOccupante();
		
		variante= new ArrayList<Partita>();
	}	
	
	/**
	 * Ignores null so presymbol stays a string and concatenation never prints "null".
	 */
	public void setPresymbol(String sim){
		if(sim!=null)
			presymbol=sim;
	}
	
	public boolean contieneVariante(Partita p){
		return variante.contains(p);
	}

	public String getPresymbol() {
		return presymbol;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Two moves are equal when mover, origin and destination match; capture, symbols, comments and
	 * variations are ignored.
	 */
	@Override
	public boolean equals(Object other){

		if (!(other instanceof Mossa))
			return false;

		Mossa mossa = (Mossa) other;

		return muovente.equals(mossa.muovente) && origine.equals(mossa.origine)
				&& destinazione.equals(mossa.destinazione);

	}

}
