/*
 * Base ArrayAdapter that shows each Enlistable item as a button with a title and an optional
 * subtitle line. Button clicks go to the subclass through onClickListItem. Subclasses supply only
 * that click handler, and getView builds each row and binds it to the item at that position.
 */
package it.normelor.pod.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.interfaces.Enlistable;
import it.normelor.pod.interfaces.ListaSeleccionable;

import java.util.List;

public abstract class TextViewGenericoAdapter<T extends Enlistable> extends ArrayAdapter<T>  implements ListaSeleccionable<T> {

	private LayoutInflater inflater;
	/**
	 * Holds the same list that was passed to ArrayAdapter, so getView reads its items directly
	 * from here.
	 */
	List<T> lista=null;
		

	public TextViewGenericoAdapter(Context context, List<T> vector) {
		super(context, R.layout.view_text_generico, vector);

		inflater = LayoutInflater.from(context);
		lista=vector;
	}	

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
        final T modelo = lista.get(pos);
            view = inflater.inflate(R.layout.view_text_generico, parent, false);
            final Button texto = (Button)view.findViewById(R.id.texto_generico);
        	final TextView textoaux = (TextView)view.findViewById(R.id.texto_generico_auxiliar);
            texto.setText(modelo.getTitulo());
            texto.setVisibility(View.VISIBLE);

            textoaux.setText(modelo.getSubTitulo());
            textoaux.setVisibility( View.VISIBLE );
            // The subtitle is made visible first and then hidden when the item declines it. GONE
            // also removes the subtitle's space from the row.
            if(!modelo.muestraSubtitulo()){
                textoaux.setVisibility( View.GONE );
            }
		        
  		   //Manejo del evento click
			texto.setOnClickListener(new View.OnClickListener() {	       	
				@Override
		        public void onClick(View view) {
			    	onClickListItem(view,modelo);
			    }
	       });
	    return(view);
	}

	@Override
	public abstract void onClickListItem(View view, T item);
}
