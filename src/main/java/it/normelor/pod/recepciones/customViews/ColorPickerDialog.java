/*
 * Builds a dialog whose content is one horizontal row of square coloured views, one for each entry
 * of COLORES and in that order. Each view's click handler passes its colour to the constructor's
 * listener and dismisses the dialog. The listener is called without a null check.
 */
package it.normelor.pod.recepciones.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import it.normelor.pod.R;

/**
 * A row of colour swatches. Tapping one hands its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int[] COLORES = {Color.BLACK, 0xFF0D3B66, Color.BLUE, Color.RED, 0xFF2E7D32};

    public ColorPickerDialog(Context context, final OnColorChangedListener listener) {
        super(context);
        setTitle(R.string.color_picker_titulo);
        LinearLayout fila = new LinearLayout(context);
        // The side is 48 density-independent pixels turned into pixels: on a display with density
        // 2.0 each swatch is 96 by 96.
        int lado = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (final int color : COLORES) {
            View muestra = new View(context);
            muestra.setBackgroundColor(color);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lado, lado);
            lp.setMargins(8, 8, 8, 8);
            muestra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.colorChanged(color);
                    dismiss();
                }
            });
            fila.addView(muestra, lp);
        }
        setContentView(fila);
    }
}
