/*
 * Models a pawn promotion. The letter B, N, R or Q is turned at construction into a new piece of
 * the player's colour that stands on no square. Executing runs the base move, then swaps the pawn
 * for that piece on the destination and in the player's piece slot. Undoing reverses those steps
 * before the base undo.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

	public class Promozione extends Mossa {
		
		private Pezzo nuovoMuovente;
		private String nuovopezzo;
		private int posizione;
		
		@Override
		public String parseMossaUCI() {
			// UCI wants the letter in lower case, so a queen promotion from e7 gives e7e8q.
			return super.parseMossaUCI()+nuovopezzo.toLowerCase();
		}
		
		public Promozione(Pezzo muovente, Casa destinazione, Giocatore giocatore, String nuovopezzo) {
			super(muovente, destinazione, giocatore);
			
			this.nuovopezzo=nuovopezzo;
			// This is the pawn's index in the player's piece list; the new piece takes the same
			// index and slot, so the undo can put the pawn back where it was.
			posizione=muovente.getIndice();
			parseNuovoPezzo();
		}
		
		private void parseNuovoPezzo() {
			// Any other letter, including a lower-case one, leaves nuovoMuovente null.
			if (nuovopezzo.equals("B"))
				nuovoMuovente=new Alfiere(posizione, null, getGiocatore().getColore());
			else if (nuovopezzo.equals("N"))
				nuovoMuovente=new Cavallo(posizione, null, getGiocatore().getColore());
			else if (nuovopezzo.equals("R"))
				nuovoMuovente=new Torre(posizione, null, getGiocatore().getColore());
			else if (nuovopezzo.equals("Q"))
				nuovoMuovente=new Donna(posizione, null, getGiocatore().getColore());
		}
		
		@Override
		public void esegui() {
			super.esegui();
			getMuovente().setOccupata(null);
			getGiocatore().setPezzo(posizione, nuovoMuovente);
			// When nuovoMuovente is null, the pawn's slot is cleared and no piece is placed on the
			// destination.
			if (nuovoMuovente!=null)
				nuovoMuovente.setOccupata(getDestinazione());
		}
		
		@Override
		public String sparseMossa() {
			String s;
			// Without a capture only the destination is written, e.g. e8=Q; with a capture the
			// origin file comes first, so d7 taking on e8 gives dxe8=Q.
			if (getCatturato()==null)
				s=new String(""+getDestinazione().toString()+"="+nuovoMuovente.toString()+getPresymbol());
			else
				s=new String(""+getOrigine().toString().charAt(0)+"x"+getDestinazione().toString()+"="+nuovoMuovente.toString()+getPresymbol());

			if (getSymbol()!=null)
				s+=" "+sparseSymbol(getSymbol());

			String s1=sparseCommentoPrima();
			if (s1!=null)
				s=s1+s;

			s1=sparseCommentoDopo();
			if (s1!=null)
				s+=s1;
			return s;
		}
		
		@Override
		public String sparseSimpleMossa() {
			String s;
			if (getCatturato()==null)
				s=new String(""+getDestinazione().toString()+"="+nuovoMuovente.toString()+getPresymbol());
			else
				s=new String(""+getOrigine().toString().charAt(0)+"x"+
					getDestinazione().toString()+"="+nuovoMuovente.toString()+getPresymbol());

			return s;
		}
				
		@Override
		public void disesegui() {
			
			// The steps run in reverse order of esegui: the new piece leaves the board, the pawn
			// gets its slot back, and it is set on the destination before the base undo runs.
			nuovoMuovente.setOccupata(null);
			getGiocatore().setPezzo(posizione, getMuovente());
			getMuovente().setOccupata(getDestinazione());
			
			super.disesegui();
		}
		
		@Override
		public String toString() {
			String s;
			if (getCatturato()==null)
				 s=new String(""+getOrigine().toString()+"-"+getDestinazione().toString())+
					"="+nuovoMuovente.toUnicode();
			else
				 s=new String(""+getOrigine().toString()+"x"+getDestinazione().toString())+
					"="+nuovoMuovente.toUnicode();
			
			s+=getPresymbol();
			return getSymbol()!=null ? s+(getSymbol()) : s;
			
		}
		
	
	}
