package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;

/*
	 * Esempio: 1) e4 e6 2) e5 d5 3) exd6 e.p.
	 * Puoi prendere en passant quando l'avversario sposta per la prima volta un PEDONE di 2 case.
	 */
	public class PresaUnpassant extends Mossa {
		
		private Casa destinazionereale;
	
		public Casa getDestinazionereale() {
			return destinazionereale;
		}
		
		// in UCI la destinazione e' la casa in cui arriva realmente il pedone
		
		@Override
		public String parseMossaUCI() {
			// UCI gives the landing square, not the captured pawn's square, as in e5d6.
			return getOrigine().toString()+destinazionereale.toString();
		}
		
		/**
		 * casa is the square of the pawn being captured. The capturing pawn lands one row beyond
		 * it: +1 for white, -1 for black. After 1) e4 e6 2) e5 d5, casa is d5 and
		 * destinazionereale is d6.
		 */
		public PresaUnpassant( Pezzo pezzo, Casa casa, Giocatore giocatore) {
			super(pezzo, casa, giocatore);
			
			int delta=getMuovente().getColore()==Color.BLACK ? -1 : +1;
			destinazionereale=casa.getScacchiera().getCasa(casa.getCoordinataX(), casa.getCoordinataY()+delta);
		}
		
		@Override
		public String toString() {
			String s=new String(getMuovente().toString()+getOrigine().toString()+"x"+destinazionereale.toString()+
					getPresymbol());
			return getSymbol()!=null ? s+(getSymbol()) : s;
		}
		
		@Override
		public void esegui() {
			
			getGiocatore().setUnpassant();
			// The captured pawn is taken off its own square, and the mover goes to
			// destinazionereale rather than to destinazione.
			if (getCatturato()!=null)
				getCatturato().setOccupata(null);
			getMuovente().setOccupata(destinazionereale);
		}
		
		@Override
		public String sparseMossa() { // qui devo usare l'immagine destinazione reale
			String s=new String(""+getOrigine().toString().charAt(0)+"x"+destinazionereale.toString()+getPresymbol());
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
		public String sparseSimpleMossa() { // qui devo usare l'immagine destinazione reale
			return new String(""+getOrigine().toString().charAt(0)+"x"+destinazionereale.toString()+getPresymbol());
		}
		
		@Override
		public boolean eseguibile() {
			
			// devo acquisire l'intero campo di controllo del PEDONE che si muove e verificare se comprende la destinazione reale
			// per verificare lo scacco eseguo la mossa e poi la annullo
			if (this.getCatturato()==null || !(getCatturato() instanceof Pedone))
				return false;
			// The landing square must be among the squares the moving pawn controls, or the
			// capture is refused.
			Casa array[]=getMuovente().caseControllate();
			boolean ftrovata=false;
			int i;
			for (i=0; i<array.length; i++) {
				if (array[i].equals(destinazionereale)) {
					ftrovata=true;
					break;
				}
			}
			if (!ftrovata)
				return false;
			
			// Check is tested by playing the move, asking whether the player is in check, then
			// undoing it.
			esegui();
			boolean mossaLegale=!getGiocatore().sottoScacco();
			disesegui();
			return mossaLegale;
		}
				
		
		@Override
		public void disesegui() {
			super.disesegui();
		}
		
		
		@Override
		public boolean equals(Object o) {
			// Equality uses the mover and destinazione, the captured pawn's square, not the
			// landing square.
			if(!(o instanceof PresaUnpassant))
				return false;
			
			PresaUnpassant spostamento=(PresaUnpassant)o;
			return getMuovente().equals(spostamento.getMuovente()) && getDestinazione().equals
				(spostamento.getDestinazione());

		}
		
	}
