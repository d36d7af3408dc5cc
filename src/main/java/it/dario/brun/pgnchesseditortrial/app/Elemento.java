/*
 * Pairs two int values, an image and a message, with an Eseguibile action that esegui runs on
 * demand.
 */
package it.dario.brun.pgnchesseditortrial.app;

import it.dario.brun.pgnchesseditortrial.app.interfaces.Eseguibile;

public class Elemento
{
    private int image;
    private int message;
    private Eseguibile eseguibile;

    public int getImage()
    {
        return image;
    }

    public int getMessage()
    {
        return message;
    }

    public Elemento(int image, int message, Eseguibile eseguibile)
    {
        this.image = image;
        this.message = message;
        this.eseguibile = eseguibile;
    }

    public void esegui()
    {
        eseguibile.esegui();
    }
}
