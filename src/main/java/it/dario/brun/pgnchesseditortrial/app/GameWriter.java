/*
 * A Writer that collects all written characters in a StringBuilder and returns them through
 * toString. close and flush do nothing, so the text can still be read after closing.
 */
package it.dario.brun.pgnchesseditortrial.app;

import java.io.IOException;
import java.io.Writer;

public class GameWriter extends Writer
{
    private StringBuilder builder = new StringBuilder();

    @Override
    public void close() throws IOException
    {
       // Do nothing
    }

    @Override
    public void flush() throws IOException
    {
        // Do nothing
    }

    @Override
    public void write(char[] chars, int offset, int count) throws IOException
    {
        for (int i = offset; i < offset + count; i++)
        {
            builder.append(chars[i]);
        }
    }

    @Override
    public String toString()
    {
        return builder.toString();
    }
}
