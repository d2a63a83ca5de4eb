/*
 * Builds the list of selectable movements in onCreate, hosts it in a MovimientosFragment and wires
 * the bottom buttons for either selection or display-only mode. In selection mode the checked
 * items go to the next screen with request code 1, and onActivityResult then removes the returned
 * movements from the fragment's full list so they cannot be picked again. The field mf is shared
 * by onCreate, the finish listener and onActivityResult, which all reach the list through its
 * adapter.
 */
package it.normelor.pod.recepciones.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.normelor.pod.R;
import it.normelor.pod.arribos.NotificarArriboActivity;
import it.normelor.pod.bdd.MovimientosRecepcionesHelper;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.customViews.MovimientosFragment;
import it.normelor.pod.interfaces.Receptable;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.recepciones.RecepcionesEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick movements to receive, either from the items passed in or loaded by guía or by
 * delivery point. The chosen ones go to RecepcionActivity, or to NotificarArriboActivity for
 * tipo_operacion 2. With mostrar_solo_movimientos the list is only displayed.
 */
public class MovimientosSeleccionMovimientosActivity extends FragmentActivity {


    /**
     * Set in onCreate to the new fragment, or to the one already in the container after a restore.
     */
    private MovimientosFragment mf;
    private int tipo_movimiento_id;
    private int tipo_operacion;
    private boolean mostrar_solo_movimientos;
    /**
     * Only read from the intent when the movements are loaded by delivery point.
     */
    private long direccion_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos_seleccion_movimientos);

        Intent i = getIntent();
        MovimientosRecepcionesHelper mrh = new MovimientosRecepcionesHelper(this);
        List<ItemListaModel> lst = new ArrayList<>();
        int agrupador = i.getIntExtra("agrupador", -122);
        this.tipo_movimiento_id = i.getIntExtra("tipo_movimiento_id", -1000);
        // Without the extra the screen behaves as a reception.
        this.tipo_operacion = i.getIntExtra("tipo_operacion", Receptable.TIPO_PANTALLA_RECEPCION);
        this.mostrar_solo_movimientos = i.getBooleanExtra("mostrar_solo_movimientos", false);

        // 5: agrupado por punto de entrega, 4: agrupado por guía
        if (agrupador != MovimientosRecepcionesHelper.AGRUPADO_PUNTOS_ENTREGA) {
            // In this branch the items must be passed in the intent; the loop below walks the
            // array directly.
            Parcelable[] movimientosParcelable = i.getParcelableArrayExtra("lista_movimientos");

            //Convierte los objetos
            for (Parcelable p : movimientosParcelable) {
                ItemListaModel agrupador_mvto = (ItemListaModel) p;
                // When grouped by guía each passed item stands for a guía whose title is the key
                // used to load its movements; otherwise the item itself is listed, unchecked so it
                // starts unselected.
                if (agrupador == MovimientosRecepcionesHelper.AGRUPADO_GUIAS) {
                    try {
                        // A failed query is logged and skips only this guía; the remaining items
                        // are still processed.
                        List<ItemListaModel> lst_movimientos = mrh.getListaMovimientosParaGuiasPorId(1, agrupador_mvto.getTitulo(), this.tipo_movimiento_id);
                        lst.addAll(lst_movimientos);
                    } catch (Exception ex) {
                        Log.e("error", "error consultando movimientos de gu\u043das", ex);
                    }
                } else {
                    agrupador_mvto.setItem_check(false);
                    lst.add(agrupador_mvto);
                }
            }
        } else {
            direccion_id = i.getLongExtra("direccion_id", -1000);

            Log.i("info", "Direccion id: " + direccion_id);
            Log.i("info", "Tipo mov  id: " + this.tipo_movimiento_id);

            try {
                // On failure the error is logged and the list stays empty, but the fragment is
                // still shown.
                List<ItemListaModel> lst_movimientos = mrh.getListaMovimientosParaPuntosEntregaPorIdDireccion(1, direccion_id, this.tipo_movimiento_id);
                lst.addAll(lst_movimientos);
            } catch (Exception ex) {
                Log.e("error", "error consultando movimientos de gu\u043das", ex);
            }
        }

        try {
            // Built on every onCreate from the collected list, but attached only when the
            // container is empty.
            mf = MovimientosFragment.newInstance(10, 1, true, this.mostrar_solo_movimientos, true, lst.toArray(new ItemListaModel[0]));

            FragmentManager fm = getSupportFragmentManager();

            // The fragment is added only when the container holds none, so a fragment restored by
            // the system is not duplicated; mf then refers to that restored fragment.
            if (fm.findFragmentById(R.id.view_seleccion_movimientos) == null) {
                FragmentTransaction xact = fm.beginTransaction();
                xact.add(R.id.view_seleccion_movimientos, mf);
                xact.commit();
            } else {
                mf = (MovimientosFragment) fm.findFragmentById(R.id.view_seleccion_movimientos);
            }

        } catch (Exception ex) {
            // Failures creating or attaching the fragment are only logged; the buttons are wired
            // below either way.
            Log.e("error", ex.getMessage(), ex);
        }

        if (this.mostrar_solo_movimientos){
            iniciaBotonesAbajoSoloMostrarMovimientos();
        }else {
            iniciaBotonesAbajo();
        }

    }

    /**
     * Selection mode: back abandons the reception, finish sends the checked movements on.
     */
    private void iniciaBotonesAbajo() {
        final Button btnAtras = (Button) findViewById(R.id.btn_recibir_atras);
        Button btnFinalizar = (Button) findViewById(R.id.btn_recibir_finalizar);

        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Leaving here ends the whole reception session, not just this screen.
                RecepcionesEnvironment.terminarSessionRecepcion();
                finish();
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //cargamos los items seleccionados y la cantidad de movimientos
                if (mf.getAdapter().getLista_modelos_Seleccionados() != null && mf.getAdapter().getLista_modelos_Seleccionados().size() > 0) {
                    // tipo_operacion 2 notifies the arrival; the others receive or withdraw.
                    Intent i = new Intent(MovimientosSeleccionMovimientosActivity.this, tipo_operacion == Receptable.TIPO_NOTIFICACION ? NotificarArriboActivity.class : RecepcionActivity.class);
                    i.putExtra("lista_movimientos", mf.getAdapter().getLista_modelos_Seleccionados().toArray(new Parcelable[0]));
                    i.putExtra("tipo_movimiento_id", MovimientosSeleccionMovimientosActivity.this.tipo_movimiento_id);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(i, 1);
                } else {
                    ResultadoDialogHandler.ShowNotifier(MovimientosSeleccionMovimientosActivity.this,
                            MovimientosSeleccionMovimientosActivity.this.getResources().getString(R.string.mensajes_movimientos_no_seleccionados_titulo),
                            MovimientosSeleccionMovimientosActivity.this.getResources().getString(R.string.mensajes_movimientos_no_seleccionados_mensaje));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String resultado_proceso = data.getStringExtra("result");

                // A "result" of "1", or no result at all, counts as success; any other text is
                // shown as the error message and the list is left unchanged.
                if (resultado_proceso != null && !resultado_proceso.equals("1")) {
                    ResultadoDialogHandler.ShowError(this, resultado_proceso);
                } else {
                    // On success the returned intent must carry the processed movements under
                    // "movimientos".
                    Parcelable[] dataSalida = data.getParcelableArrayExtra("movimientos");

                    //vaciamos la lista de seleccionados
                    MovimientosFragment mf_actual = this.mf;
                    // The selection is cleared first so removed movements do not stay selected.
                    mf_actual.getAdapter().getLista_modelos_Seleccionados().clear();

                    //para quitarlos de la lista de opciones elegibles
                    for (int i = 0; i < mf_actual.getAdapter().getLista_todos_los_modelos().size(); i++) {
                        for (Parcelable p : dataSalida) {
                            ItemListaModel mvto = (ItemListaModel) p;

                            // Example: with the list [A, B, C] and only B returned, B is removed
                            // at position 1, i drops to 0 and the loop's increment checks position
                            // 1 again, now holding C, which stays.
                            if (mvto.getId() == mf_actual.getAdapter().getLista_todos_los_modelos().get(i).getId()) {
                                // si son los mismos se borran para no volverlos a marcar
                                mf_actual.getAdapter().getLista_todos_los_modelos().remove(i);
                                // se revisa de nuevo la misma posicion, que ahora tiene el siguiente elemento
                                i--;
                                break;
                            }
                        }
                    }

                    // The adapter is told its list changed so the rows are redrawn without the
                    // removed movements.
                    mf_actual.getAdapter().notifyDataSetChanged();
                    mf_actual.lgv.invalidate();
                }
            }
        }
    }


    /**
     * Display-only mode: back is hidden but keeps its space, and finish just closes without ending
     * the reception session.
     */
    private void iniciaBotonesAbajoSoloMostrarMovimientos() {
        Button btnAtras = (Button) findViewById(R.id.btn_recibir_atras);
        Button btnFinalizar = (Button) findViewById(R.id.btn_recibir_finalizar);


        btnAtras.setVisibility(View.INVISIBLE);

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }


}
