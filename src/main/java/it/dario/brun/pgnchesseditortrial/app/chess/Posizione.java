/*
 * Stores a board snapshot as an 8x8 char grid indexed [x][y], where '#' marks an empty square,
 * uppercase letters are white pieces and lowercase letters are black pieces, together with the
 * side to move. It can be built from a board, a game or a FEN string, printed back as the
 * placement and side fields of FEN, and passed through a Parcel. parsePezzo turns one grid char
 * back into a new piece that stands on no square.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class Posizione implements Parcelable
{
    private int muovente;
    private char[][] pezzi;
    private static final String STARTING_POSITION = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    public static Posizione POSIZIONEINIZIALE = new Posizione(STARTING_POSITION);

    /**
     * Reads fields in the order writeToParcel writes them: the side to move, then the eight x
     * columns. Changing one method requires changing the other.
     */
    private Posizione (Parcel in)
    {
        muovente = in.readInt();
        pezzi = new char[8][8];
        for (int x=0;x<8;x++)
        {
            pezzi[x] = in.createCharArray();
        }
    }

    public static final Creator<Posizione> CREATOR = new Creator<Posizione>()
    {
        @Override
        public Posizione createFromParcel(Parcel in)
        {
            return new Posizione(in);
        }

        @Override
        public Posizione[] newArray(int size)
        {
            return new Posizione[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(muovente);
        for (int x=0;x<8;x++)
            dest.writeCharArray(pezzi[x]);
    }

    public int getMuovente()
    {
        return muovente;
    }

    public Pezzo getPezzo(int x, int y)
    {
        return parsePezzo(pezzi[x][y]);
    }

    /**
     * Any char at 97 ('a') or above is taken as black and shifted down by 32 to uppercase. For
     * example, 'n' (110) becomes 'N' (78) and yields a black Cavallo. '#' and any unknown letter
     * return null.
     */
    public static Pezzo parsePezzo(char pedina)
    {
        int colore = Color.WHITE;
        int unicode = (int) pedina;
        if (unicode >= 97)
        {
            unicode -= 32;
            pedina = (char) unicode;
            colore = Color.BLACK;
        }
        switch (pedina)
        {
            case 'R':
                return new Torre (0, null, colore);
            case 'N':
                return new Cavallo (0, null, colore);
            case 'B':
                return new Alfiere (0, null, colore);
            case 'K':
                return new Re (0, null, colore);
            case 'Q':
                return new Donna (0, null, colore);
            case 'P':
                return new Pedone (0, null, colore);
            default:
                return null;
        }
    }

    public Posizione(Scacchiera s, int muovente)
    {
        this(s);
        this.muovente = muovente;
    }

    /**
     * Pawns are written directly as 'P' because Pedone.toString returns an empty string. Other
     * pieces use the first character of their text, and adding 32 to it lowercases black pieces.
     * The side to move defaults to white.
     */
    public Posizione (Scacchiera s)
    {
        this.muovente = Color.WHITE;
        pezzi = new char[8][8];
        for (int x=0;x<8;x++)
            for (int y=0;y<8;y++)
            {
                Pezzo p = s.getCasa(x, y).getOccupante();
                if (p == null)
                    pezzi[x][y] = '#';
                else
                {
                    if (p instanceof Pedone)
                        pezzi[x][y] = 'P';
                    else
                        pezzi[x][y] = p.toString().charAt(0);
                    if (p.getColore() == Color.BLACK)
                        pezzi[x][y] += 32;
                }
            }
    }

    /**
     * The side to move is the opposite of the player of the current move: if white made the
     * current move, black moves next.
     */
    public Posizione (Partita p)
    {
        int colore = p.getLaMossaCorrente().getGiocatore().getColore();
        this.muovente = Color.WHITE;
        if (colore == Color.WHITE)
            this.muovente = Color.BLACK;
        pezzi = new char[8][8];
        for (int x=0;x<8;x++)
            for (int y=0;y<8;y++)
            {
                Pezzo r = p.getPezzo(x, y);
                if (r == null)
                    pezzi[x][y] = '#';
                else
                {
                    if (r instanceof Pedone)
                        pezzi[x][y] = 'P';
                    else
                        pezzi[x][y] = r.toString().charAt(0);
                    if (r.getColore() == Color.BLACK)
                        pezzi[x][y] += 32;
                }
            }
    }

    /**
     * Walks ranks from y=7 down to 0, counting runs of empty squares. For example, a rank holding
     * only a white king at x=4 becomes "4K3". The trailing "/" is cut before " w" or " b" is
     * added, so the starting position prints as "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w".
     */
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        int vuoti = 0;
        for (int y=7;y>=0;y--)
        {
            vuoti = 0;
            for (int x=0;x<8;x++)
            {
                if (pezzi[x][y] == '#')
                    vuoti++;
                else
                {
                    if (vuoti > 0)
                        b.append(vuoti);
                    vuoti = 0;
                    b.append(pezzi[x][y]);
                }
            }
            if (vuoti > 0)
                b.append(vuoti);
            b.append("/");
        }
        b.setLength(b.length()-1);
        b.append(" ");
        if (muovente == Color.WHITE)
            b.append("w");
        else
            b.append("b");
        return b.toString();
    }

    /**
     * Parses only the placement field and the side-to-move letter. Any letter other than 'w' after
     * the first space means black. The string must contain a space, or reading runs past its end.
     */
    public Posizione (String fen)
    {
        //ignoro arrocco en-passant etc
        pezzi = new char[8][8];
        for (int x=0;x<8;x++)
            for (int y=0;y<8;y++)
                pezzi[x][y] = '#';
        char f = fen.charAt(0);
        int pos = 1;
        int x = 0;
        int y = 7;
        while (f != ' ')
        {
            // Character.getNumericValue gives -1 for '/' and 10 or more for letters, so only the
            // digits 0 to 8 take the skip branch.
            int num = Character.getNumericValue(f);
            if (f == '/')
            {
                x = 0;
                y--;
            }
            else if (num >= 0 && num <= 8)
                x += num;
            else
                pezzi[x++][y] = f;
            f = fen.charAt(pos++);
        }
        if (fen.charAt(pos) == 'w')
            muovente = Color.WHITE;
        else
            muovente = Color.BLACK;
    }
}
