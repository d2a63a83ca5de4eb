/*
 * Callback that receives the clicked view and its typed list item.
 */
package it.normelor.pod.interfaces;

import android.view.View;

public interface ListaSeleccionable<T> {
    void onClickListItem(View sender, T parametro);
}
