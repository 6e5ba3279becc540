/*
 * Shows one page of a three-step introduction. index picks the matching entries from the parallel
 * titles, images and text arrays, and onResume writes them into the views of the inflated
 * fragment_landing layout.
 */
package io.braneren.safetyapp.safety;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import braneren.safetyapp.safety.R;

public class LandingFragment extends Fragment {
    
    /**
     * Defaults to page 0. It must be 0, 1 or 2 by the time onResume runs; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int index=0;
    
    /**
     * All three arrays are read with the same index, so they must keep the same length and order.
     */
    public String[] text = 
    {
        	"Todos los colaboradores de la empresa podrán reportar en tiempo real los peligros que se presentan en su lugar de trabajo. Este reporte genera una alerta inmediata a los colaboradores para evitar accidente y a su vez, emite un reporte a la administración de la empresa para solucionar el problema de forma óptima", 
        	"Desde el panel de control, podrás monitorear todos los casos reportados por los colaboradores y llevar el seguimiento en línea de cada uno de ellos. Con el fin de solucionar las desviaciones informadas eficazmente.", 
        	"El colaborador que reporte un peligro será notiflcado de la solución ejecutada y deberá califlcar esta gestión en calidad y tiempo de respuesta. Lo cual generará indicadores de satisfacción."
    };
        
    public int[] images = 
    {
        	R.drawable.scroll1,
        	R.drawable.scroll2,
        	R.drawable.scroll3
    };
    
    public String[] titles = 
    {
        	"1. REPORTA",
        	"2. GESTIONA",
        	"3. CALIFICA"
    };
    
    /**
     * Uses getView(), which returns the layout built in onCreateView; that has already run before
     * onResume. The three views are rewritten on every resume.
     */
    public void onResume() 
    {
    	super.onResume();
    	  	
    	((TextView) getView().findViewById(R.id.title)).setText( titles[index] );
    	((ImageView) getView().findViewById(R.id.imageView)).setImageResource( images[index] );
    	((TextView) getView().findViewById(R.id.textView)).setText( text[index] );
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {	
        // Passing false leaves the view unattached, so the container attaches it itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_landing, container, false);
        return rootView;
    }
}
