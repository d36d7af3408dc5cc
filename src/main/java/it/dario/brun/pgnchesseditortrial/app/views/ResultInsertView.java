/*
 * Builds a horizontal row with a bold result label in a quarter of the width and a radio group,
 * inflated from a layout resource, in the rest. The two-argument constructor preselects a button
 * by matching the given text against string resources. getValore returns the label of the checked
 * button. The context must be an Activity, because the group is inflated through its layout
 * inflater.
 */
package it.dario.brun.pgnchesseditortrial.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.dario.brun.pgnchesseditortrial.app.R;

public class ResultInsertView extends LinearLayout
{
    private RadioGroup bottoni;
    private TextView caratteristica;
    
    public String getValore()
    {
        // Returns the checked button's own text from the layout, not the string passed to the
        // constructor. It needs some button to be checked.
        return ((RadioButton)bottoni.findViewById(bottoni.getCheckedRadioButtonId())).getText().toString();
    }
    
    public ResultInsertView(Context c,String nome)
    {
        // this(c) creates the label and the inflated group first, so the lookups below find the
        // buttons.
        this(c);
        
        // The mapping is: white win selects radiouno, either draw string selects radiodue, black
        // win selects radiotre. Any other text, including null, falls through to radioquattro.
        if(this.getResources().getString(R.string.whitewin).equals(nome))
        {
            ((RadioButton)bottoni.findViewById(R.id.radiouno)).setChecked(true);
        }
        
        else if(this.getResources().getString(R.string.draw).equals(nome) || this.getResources().getString(R.string.drawdue).equals(nome))
        {
            ((RadioButton)bottoni.findViewById(R.id.radiodue)).setChecked(true);
        }
        
        else if(this.getResources().getString(R.string.blackwin).equals(nome))
        {
            ((RadioButton)bottoni.findViewById(R.id.radiotre)).setChecked(true);
        }
        
        else
        {
            ((RadioButton)bottoni.findViewById(R.id.radioquattro)).setChecked(true);
        }
    }
    
    public ResultInsertView(Context c)
    {
        super(c);
        // The row's width is the first element of the array from getScreenDimension.
        int scacchidim[] = ScacchieraView.getScreenDimension(c);
        this.setLayoutParams(new LinearLayout.LayoutParams(scacchidim[0],LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        caratteristica = new TextView(c);
        // Both children take their width from zero_dimension, and weights 0.25 and 0.75 then split
        // the row one to three.
        caratteristica.setLayoutParams(new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.zero_dimension),LinearLayout.LayoutParams.WRAP_CONTENT,0.25f));
        caratteristica.setTextSize(TypedValue.COMPLEX_UNIT_PX,c.getResources().getDimension(R.dimen.pannello_size));
        caratteristica.setTypeface(caratteristica.getTypeface(),Typeface.BOLD);
        caratteristica.setText(this.getResources().getString(R.string.result));
        bottoni = (RadioGroup)((Activity)c).getLayoutInflater().inflate(R.layout.radio_burron_custom,null);
        bottoni.setLayoutParams(new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.zero_dimension),LinearLayout.LayoutParams.WRAP_CONTENT,0.75f));
        this.addView(caratteristica);
        this.addView(bottoni);
    }
}
