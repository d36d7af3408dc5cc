package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;

/* classe Scacchiera - permette di tenere molti elementi della classe Casa  in se', perche' e'
* in pratica la rappresentazione in memoria della scacchiera.
* Il costruttore a zero argomenti crea tutte le caselle vuote e i due giocatori;
* i pezzi vengono poi messi sulle caselle tramite setPosizione*/

public class Scacchiera {
    private float coordinatax;
    private float coordinatay;
    private Casa[][] caselle;
    boolean[][] memoriaunpassant;
    private Giocatore bianco, nero;

	/**
	 * Returns the white player (bianco) for Color.WHITE and the black player (nero) for Color.BLACK, as set
	 * in the constructor. Any other value gives null, so callers must pass only these two colours.
	 */
	public Giocatore  getGiocatore(int colore)
    {
        if(colore == Color.WHITE)
            return bianco;
        else
            if(colore == Color.BLACK)
                return nero;
        return null;
    }

    /**
     * Places the pieces of posizione on this board. It reuses the given piece objects rather than
     * new ones, so they end up linked to this board's squares.
     */
    public void setPosizione(Posizione posizione)
    {
        //toglie tutti i riferimenti pezzi che si trovano nei giocatori
        for(int i=0;i<16;i++)
        {
            // Both players' 16 slots are emptied first, so pieces from an earlier position are not
            // kept alongside the new ones.
            getGiocatore(Color.WHITE).setPezzo(i,null);
            getGiocatore(Color.BLACK).setPezzo(i,null);
        }

        //mette i riferimenti ai pezzi in tutte le case
        for(int x=0;x<8;x++) {
            for (int y = 0; y < 8; y++) {
                Pezzo pezzo = posizione.getPezzo(x,y);
                if(pezzo!=null)
                {
                    pezzo.setOccupata(caselle[x][y]);
                    // The piece colour must be Color.WHITE or Color.BLACK; any other colour makes
                    // getGiocatore return null and this call fail.
                    getGiocatore(pezzo.getColore()).setPezzo(pezzo);
                }
            }
        }


    }

    //costruttore pubblico
    public Scacchiera()
    {
        //creo la matrice di caselle
        caselle = new Casa[8][8];

        //costruisco la matrice di flags per le unpassants
        memoriaunpassant = new boolean[2][8];

        //riempio la matrice di caselle
        for(int x=0;x<8;x++)
            for(int y=0;y<8;y++)
            {
                //creo il vettore coordinate
                int coordinate[] = new int[2];
                coordinate[0] = x;
                coordinate[1] = y;

                //creo il nome di case
                char[] nome = new char[2];
                // Builds the square name from file and rank: x=0,y=0 gives "a1", and x=7,y=7 gives
                // "h8".
                nome[0] = (char) (x+'a');
                nome[1] = (char) (y+'1');
                String nomecase = new String(nome);

                //creo la casa
                caselle[x][y] = new Casa(nomecase, coordinate,this);
            }

        //creo i due giocatori
        bianco = new Giocatore(this,Color.WHITE);
        // The players are created after all 64 squares exist, so each one receives a fully built
        // board.
        nero = new Giocatore(this,Color.BLACK);
    }

    //metodo pubblico
    //indica se quello che viene inserito e' fattibile come posizione
    //pero' puo' essere una posizione contenuta dalla scacchiera
    public boolean posizioneContenutaFattibile()
    {
        //controllo i re
        Pezzo re = new Re(0,null,Color.WHITE);
        // Only more than one king fails here, so a partial position with a missing king still
        // passes. posizioneFattibile is the stricter version.
        if(getGiocatore(Color.WHITE).getNumero(re)>1)
            return false;

        if(getGiocatore(Color.BLACK).getNumero(re)>1)
            return false;

        //controllo i pedoni e quanti potrebbero essere diventati di piu
        Pezzo pedone = new Pedone(0,null,Color.WHITE);
        int sommapedonibianco = getGiocatore(Color.WHITE).getNumero(pedone);
        if(sommapedonibianco>8)
            return false;

        int sommapedoninero = getGiocatore(Color.BLACK).getNumero(pedone);
        if(sommapedoninero>8)
            return false;

        //controllo correttezza pedoni
        if(!getGiocatore(Color.WHITE).pedoniBenMessi())
            return false;

        if(!getGiocatore(Color.BLACK).pedoniBenMessi())
            return false;

        //controllo i cavalli
        Pezzo cavallo = new Cavallo(0,null,Color.WHITE);
        int sommacavallibianco = getGiocatore(Color.WHITE).getNumero(cavallo);
        // Each side starts with 2 knights, and every extra one needs a promoted pawn. So the
        // knights plus the pawns still on the board cannot exceed 10. For example, 8 pawns allow 2
        // knights and 6 pawns allow 4.
        if(sommacavallibianco>10 - sommapedonibianco)
            return false;

        int sommacavallineri = getGiocatore(Color.BLACK).getNumero(cavallo);
        if(sommacavallineri>10 - sommapedoninero)
            return false;

        // Knights beyond 2 are counted as pawns used up by promotion, which tightens the later
        // checks. For example, 7 pawns and 3 knights give 8, so at most 2 bishops are allowed. The
        // order of the checks matters for this reason.
        if(sommacavallibianco>2)
            sommapedonibianco += sommacavallibianco - 2;

        if(sommacavallineri>2)
            sommapedoninero += sommacavallineri - 2;

        //controllo gli alfieri
        Pezzo alfiere = new Alfiere(0,null,Color.WHITE);
        int sommalfieribianco = getGiocatore(Color.WHITE).getNumero(alfiere);
        if(sommalfieribianco>10 - sommapedonibianco)
            return false;

        int sommalfieri_neri = getGiocatore(Color.BLACK).getNumero(alfiere);
        if(sommalfieri_neri>10 - sommapedoninero)
            return false;

        if(sommalfieribianco>2)
            sommapedonibianco += sommalfieribianco - 2;

        if(sommalfieri_neri>2)
            sommapedoninero += sommalfieri_neri - 2;

        //controllo le torri
        Pezzo torre = new Torre(0,null,Color.WHITE);
        int sommatorribianco = getGiocatore(Color.WHITE).getNumero(torre);
        if(sommatorribianco>10 - sommapedonibianco)
            return false;

        int sommatorrineri = getGiocatore(Color.BLACK).getNumero(torre);
        if(sommatorrineri>10 - sommapedoninero)
            return false;

        if(sommatorribianco>2)
            sommapedonibianco += sommatorribianco - 2;

        if(sommatorrineri>2)
            sommapedoninero += sommatorrineri - 2;

        //controllo le donne
        Pezzo donna = new Donna(0,null,Color.WHITE);
        // The limit is 9 because of 1 starting queen plus up to 8 promotions. With 8 pawns on the
        // board, only 1 queen passes.
        if(getGiocatore(Color.WHITE).getNumero(donna)>9 - sommapedonibianco)
            return false;

        if(getGiocatore(Color.BLACK).getNumero(donna)>9 - sommapedoninero)
            return false;


        return true;
    }

    //metodo pubblico
    //indica se quello che viene inserito e' fattibile come posizione
    public boolean posizioneFattibile()
    {
        //controllo i re
        Pezzo re = new Re(0,null,Color.WHITE);
        // Unlike posizioneContenutaFattibile, each side needs exactly one king. A position with no
        // king is rejected here.
        if(getGiocatore(Color.WHITE).getNumero(re)!=1)
            return false;

        if(getGiocatore(Color.BLACK).getNumero(re)!=1)
            return false;

        //controllo i pedoni e quanti potrebbero essere diventati di piu
        Pezzo pedone = new Pedone(0,null,Color.WHITE);
        int sommapedonibianco = getGiocatore(Color.WHITE).getNumero(pedone);
        if(sommapedonibianco>8)
            return false;

        int sommapedoninero = getGiocatore(Color.BLACK).getNumero(pedone);
        if(sommapedoninero>8)
            return false;

        //controllo correttezza pedoni
        if(!getGiocatore(Color.WHITE).pedoniBenMessi())
            return false;

        if(!getGiocatore(Color.BLACK).pedoniBenMessi())
            return false;

        //controllo i cavalli
        Pezzo cavallo = new Cavallo(0,null,Color.WHITE);
        int sommacavallibianco = getGiocatore(Color.WHITE).getNumero(cavallo);
        if(sommacavallibianco>10 - sommapedonibianco)
            return false;

        int sommacavallineri = getGiocatore(Color.BLACK).getNumero(cavallo);
        if(sommacavallineri>10 - sommapedoninero)
            return false;

        if(sommacavallibianco>2)
            sommapedonibianco += sommacavallibianco - 2;

        if(sommacavallineri>2)
            sommapedoninero += sommacavallineri - 2;

        //controllo gli alfieri
        Pezzo alfiere = new Alfiere(0,null,Color.WHITE);
        int sommalfieribianco = getGiocatore(Color.WHITE).getNumero(alfiere);
        if(sommalfieribianco>10 - sommapedonibianco)
            return false;

        int sommalfieri_neri = getGiocatore(Color.BLACK).getNumero(alfiere);
        if(sommalfieri_neri>10 - sommapedoninero)
            return false;

        if(sommalfieribianco>2)
            sommapedonibianco += sommalfieribianco - 2;

        if(sommalfieri_neri>2)
            sommapedoninero += sommalfieri_neri - 2;

        //controllo le torri
        Pezzo torre = new Torre(0,null,Color.WHITE);
        int sommatorribianco = getGiocatore(Color.WHITE).getNumero(torre);
        if(sommatorribianco>10 - sommapedonibianco)
            return false;

        int sommatorrineri = getGiocatore(Color.BLACK).getNumero(torre);
        if(sommatorrineri>10 - sommapedoninero)
            return false;

        if(sommatorribianco>2)
            sommapedonibianco += sommatorribianco - 2;

        if(sommatorrineri>2)
            sommapedoninero += sommatorrineri - 2;

        //controllo le donne
        Pezzo donna = new Donna(0,null,Color.WHITE);
        if(getGiocatore(Color.WHITE).getNumero(donna)>9 - sommapedonibianco)
            return false;

        if(getGiocatore(Color.BLACK).getNumero(donna)>9 - sommapedoninero)
            return false;


        return true;
    }

    //metodo pubblico
    //dati i due argomenti (coordinate X e Y) ritorna il rifermento alla Casa
    public Casa getCasa(int x, int y)
    {
        // Coordinates outside 0..7 give null instead of throwing an exception.
        if(x>=0 && x<8)
            if(y>=0 && y<8)
                return caselle[x][y];
        return null;
    }

    //metodo pubblico
    //dando il nome della casa ritorna il riferimento alla Casa
    public Casa getCasa(String nomecasediricerca){
        Casa result = null;
        for(int i=0;i<8;i++)
        {
            for(int j=0;j<8;j++)
            {
                // Matches against each Casa's toString. A name that matches no square returns
                // null.
                if(caselle[i][j].toString().equals(nomecasediricerca))
                {
                    result = caselle[i][j];
                    break;
                }
            }
        }
        return result;
    }

    //metodo pubblico
    //permette di stabilire se la chiamante contiene la posizione "position"
    public boolean contains(Scacchiera position)
    {
        // True when every occupied square of position holds an equal piece on the same square
        // here. Empty squares in position impose nothing. The break leaves only the inner loop,
        // but the result stays false.
        boolean risultato=true;
        for(int i=0;i<8;i++)
            for(int j=0;j<8;j++)
            {
                if(position.caselle[i][j].getOccupante()!=null)
                {
                    if(!position.caselle[i][j].getOccupante().equals(this.caselle[i][j].getOccupante()))
                    {
                        risultato=false;
                        break;
                    }
                }
            }
        return risultato;
    }

    //metodo pubblico
    //permette del contesto di capire se do' questa scacchiera e' un oggetto
    //in qualche modo uguale
    @Override
    public boolean equals(Object m)
    {
        if(!(m instanceof Scacchiera))
            return false;
        Scacchiera altra=(Scacchiera)m;
        for(int i=0;i<8;i++)
            for(int j=0;j<8;j++)
            {
                // Squares that are empty on both boards are skipped. If only one side is occupied,
                // the boards differ. Piece equality follows each piece's equals, which for Torre
                // ignores ID and square.
                if(this.caselle[i][j].getOccupante()!=null || altra.caselle[i][j].getOccupante()!=null)
                {
                    if(this.caselle[i][j].getOccupante()==null)
                        return false;
                    else
                        if(!this.caselle[i][j].getOccupante().equals(altra.caselle[i][j].getOccupante()))
                            return false;
                }
            }
        return true;
    }
}
