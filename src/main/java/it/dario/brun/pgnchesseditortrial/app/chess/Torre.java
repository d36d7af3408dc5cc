/*
 * Works out where the rook can go and what it attacks, wraps its moves as Mossa objects, and
 * supplies its glyph and images. All three square methods scan four rays out from a start square,
 * one each way along x and along y. Each ray ends at the board edge or at the first occupied
 * square. The two drawables are static, so they are shared by every Torre. setDrawable must run
 * before getDrawable gives anything but null.
 */
package it.dario.brun.pgnchesseditortrial.app.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import it.dario.brun.pgnchesseditortrial.app.R;

/**
 * The rook moves along its rank and file. The colour Color.BLACK is black, and every other colour is
 * treated as white for display.
 */
public class Torre extends Pezzo {

    /**
     * Builds one Mossa per square from caseRaggiungibili, each with this rook and the player of
     * its colour, taken from the board of its current square. The early return matters because
     * caseRaggiungibili gives null for a rook that is not on a board, while this method gives an
     * empty array.
     */
    @Override
    public Mossa[] mosseEseguibili()
    {
        if (getOccupata()==null)
            return new Mossa[0];

        Casa[] d = caseRaggiungibili();
        Mossa[] result = new Mossa[d.length];
        for(int i=0;i<d.length;i++)
            result[i] = new  Mossa(this,d[i],getOccupata().getScacchiera().getGiocatore(getColore()));

        return result;
    }

    @Override
    public String toUnicode() {
        if (getColore() == Color.BLACK) return "\u265c";
        else return "\u2656";
    }

    /**
     * Static, so one pair serves every rook on every board, and each call to setDrawable replaces
     * it for all of them.
     */
    private static Drawable drawableNero;
    private static Drawable drawableBianco;

    /**
     * Returns black first, then white, which is the order setDrawable reads. Code 0 and any code
     * outside 1 to 11 both reach the default label and get the Alpha pair.
     */
    public static int[] getImage (int imageCode){

        switch(imageCode){
            //Alpha
            case 0:
            default:
                return new int[]{R.drawable.blackrook_alpha,
                        R.drawable.whiterook_alpha};

            //Merida
            case 1:
                return new int[]{R.drawable.blackrook_merida,
                        R.drawable.whiterook_merida};

            //Wiki
            case 2:
                return new int[]{R.drawable.blackrook_wiki,
                        R.drawable.whiterook_wiki};

            //Case
            case 3:
                return new int[]{R.drawable.blackrook_case,
                        R.drawable.whiterook_case};

            //Leipzig
            case 4:
                return new int[]{R.drawable.blackrook_leipzig,
                        R.drawable.whiterook_leipzig};

            //Eyes
            case 5:
                return new int[]{R.drawable.blackrook_eyes,
                        R.drawable.whiterook_eyes};

            //Celtic
            case 6:
                return new int[]{R.drawable.blackrook_celtic,
                        R.drawable.whiterook_celtic};

            //Spatial
            case 7:
                return new int[]{R.drawable.blackrook_spatial,
                        R.drawable.whiterook_spatial};

            //Fantasy
            case 8:
                return new int[]{R.drawable.blackrook_fantasy,
                        R.drawable.whiterook_fantasy};

            //Skulls
            case 9:
                return new int[]{R.drawable.blackrook_skulls,
                        R.drawable.whiterook_skulls};

            //Prmi
            case 10:
                return new int[]{R.drawable.blackrook_prmi,
                        R.drawable.whiterook_prmi};

            //Freak
            case 11:
                return new int[]{R.drawable.blackrook_freak,
                        R.drawable.whiterook_freak};

        }
    }

    /**
     * Loads the pair for imageCode and gives each the bounds of a square at the origin. For
     * example, size 120 gives bounds 0,0,120,120. Only the bounds are set here, so drawing code
     * places the image on the board itself.
     */
    public static void setDrawable(Context context, int size, int imageCode)
    {
        int[] resIds = getImage(imageCode);
        drawableNero = ContextCompat.getDrawable(context, resIds[0]);
        drawableNero.setBounds(0, 0, size, size);
        drawableBianco = ContextCompat.getDrawable(context,resIds[1]);
        drawableBianco.setBounds(0, 0, size, size);
    }

    @Override
    public Drawable getDrawable()
    {

        // Gives null until setDrawable has been called at least once.
        if (getColore() == Color.BLACK) return drawableNero;
        else return drawableBianco;
    }

    public Torre(int indice, Casa occupata, int colore)
    {
        super(indice,occupata,colore);
    }

    @Override
    public Casa[] caseRaggiungibili()
    {
        // Null, not an empty array, when the rook is off the board, so callers must check before
        // reading the length.
        if (getOccupata()==null)
            return null;

        Scacchiera scacchiera = getOccupata().getScacchiera();
        int posx = getOccupata().getCoordinataX();
        int posy = getOccupata().getCoordinataY();
        // Fourteen is the most any square can reach: the two rays along x cover at most 7 squares
        // together, and so do the two rays along y. For example, a rook on a1 at 0,0 on an empty
        // board gets 7 squares along x plus 7 along y.
        Casa[] temp=new Casa[14];
        int index=0;
        // Empty squares are added and the scan goes on. An enemy piece is added as a capture, and
        // a piece of the rook's own colour is not, and either way the break ends this ray. The
        // next three loops follow the same rule for the other directions.
        for(int i=posx+1;i<8;i++)
        {
            Casa tempc1=scacchiera.getCasa(i, posy);
            if(tempc1.getOccupante()==null)
            {
                temp[index]=tempc1;
                index++;
            }
            else
            {
                if(tempc1.getOccupante().getColore()!=getColore())
                {
                    temp[index]=tempc1;
                    index++;
                }
                break;
            }
        }

        for(int i=posx-1;i>=0;i--)
        {
            Casa tempc1=scacchiera.getCasa(i, posy);
            if(tempc1.getOccupante()==null)
            {
                temp[index]=tempc1;
                index++;
            }
            else
            {
                if(tempc1.getOccupante().getColore()!=getColore())
                {
                    temp[index]=tempc1;
                    index++;
                }
                break;
            }
        }

        for(int i=posy+1;i<8;i++)
        {
            Casa tempc1=scacchiera.getCasa(posx, i);
            if(tempc1.getOccupante()==null)
            {
                temp[index]=tempc1;
                index++;
            }
            else
            {
                if(tempc1.getOccupante().getColore()!=getColore())
                {
                    temp[index]=tempc1;
                    index++;
                }
                break;
            }
        }

        for(int i=posy-1;i>=0;i--)
        {
            Casa tempc1=scacchiera.getCasa(posx, i);
            if(tempc1.getOccupante()==null)
            {
                temp[index]=tempc1;
                index++;
            }
            else
            {
                if(tempc1.getOccupante().getColore()!=getColore())
                {
                    temp[index]=tempc1;
                    index++;
                }
                break;
            }
        }

        // Copies only the filled part of temp. For example, on an empty board a rook on d4 at 3,4
        // fills 4 squares toward greater x, 3 toward smaller x, 3 toward greater y and 4 toward
        // smaller y, so 14 in all.
        Casa[] result = new Casa[index];
        for(int i=0;i<index;i++)
            result[i]=temp[i];

        return result;
    }

    /**
     * Unlike caseRaggiungibili, the first occupied square on each ray is always included, whatever
     * the colour of its piece. So a square held by the rook's own side still counts as controlled.
     */
    @Override
    public Casa[] caseControllate()
    {
        if (getOccupata()==null)
            return null;

        Scacchiera scacchiera = getOccupata().getScacchiera();
        int posx = getOccupata().getCoordinataX();
        int posy = getOccupata().getCoordinataY();
        Casa[] temp=new Casa[14];
        int index=0;
        // Adds the square before testing it, so the blocking square itself ends up in the result.
        for(int i=posx+1;i<8;i++)
        {
            Casa tempc1=scacchiera.getCasa(i, posy);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        for(int i=posx-1;i>=0;i--)
        {
            Casa tempc1=scacchiera.getCasa(i, posy);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        for(int i=posy+1;i<8;i++)
        {
            Casa tempc1=scacchiera.getCasa(posx, i);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        for(int i=posy-1;i>=0;i--)
        {
            Casa tempc1=scacchiera.getCasa(posx, i);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        Casa[] result = new Casa[index];
        for(int i=0;i<index;i++)
            result[i]=temp[i];

        return result;
    }

    @Override
    public Casa[] caseControllateda(Casa casa)
    {
        // The squares are computed as if the rook stood on casa. The board is still taken from the
        // rook's current square, so the rook must be on a board. If the rook's real square lies on
        // a ray, it stops that ray like any other occupied square.
        Scacchiera scacchiera = getOccupata().getScacchiera();
        int posx = casa.getCoordinataX();
        int posy = casa.getCoordinataY();
        Casa[] temp=new Casa[14];
        int index=0;
        for(int i=posx+1;i<8;i++)
        {
            Casa tempc1=scacchiera.getCasa(i, posy);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        for(int i=posx-1;i>=0;i--)
        {
            Casa tempc1=scacchiera.getCasa(i, posy);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        for(int i=posy+1;i<8;i++)
        {
            Casa tempc1=scacchiera.getCasa(posx, i);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        for(int i=posy-1;i>=0;i--)
        {
            Casa tempc1=scacchiera.getCasa(posx, i);
            temp[index]=tempc1;
            index++;
            if(tempc1.getOccupante()!=null)
            {
                break;
            }
        }

        Casa[] result = new Casa[index];
        for(int i=0;i<index;i++)
            result[i]=temp[i];

        return result;
    }

    @Override
    public boolean equals(Object m)
    {
        // Equality looks only at the type and the colour, not at the index or the square. So any
        // two rooks of the same colour are equal, which is what Scacchiera.equals and contains
        // depend on when they compare the pieces on each square.
        if(!(m instanceof Torre))
            return false;

        Torre torre=(Torre)m;
        if(this.getColore()==torre.getColore())
            return true;
        return false;
    }

    @Override
    public String toString()
    {
        // The same letter for both colours, so the colour has to be read from getColore.
        return "R";
    }
}
