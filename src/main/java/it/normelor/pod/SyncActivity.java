/*
 * Shows what is stored on the device and still pending: processes not yet synced, stored photos,
 * and delivery points not yet synced, each listed in its own container with a row count. onCreate
 * builds a two-entry QuickAction popup that the options button opens; one entry starts SyncAllTask
 * with this activity as its ISyncAllTask listener, and the other re-reads the data. consultarDatos
 * opens each database helper, reads its list, closes the helper and rebuilds the rows. It runs
 * once on create and again when the sync completes or is cancelled, so the screen shows whatever
 * the sync left behind.
 */
package it.normelor.pod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import it.normelor.pod.bdd.FotoProcesoDataBaseHelper;
import it.normelor.pod.bdd.ProcesoDataBaseHelper;
import it.normelor.pod.bdd.PuntoEntregaDataBaseHelper;
import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.models.FotoAlmacenadaLocalmente;
import it.normelor.pod.models.ProcesoGenerico;
import it.normelor.pod.popup.ActionItem;
import it.normelor.pod.popup.QuickAction;
import it.normelor.pod.webService.entities.PuntoEntrega;
import it.normelor.pod.webService.task.SyncAllTask;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Muestra la pantalla con los datos que se encuentran almacenados localmente.
 */
public class SyncActivity extends FragmentActivity implements SyncAllTask.ISyncAllTask {

    /**
     * Row containers; consultarDatos empties and refills each of them on every refresh.
     */
    private LinearLayout llProcesos, llFotos, llPuntosEntrega;
    /**
     * tvFechaConsulta shows when the lists were last read; each total view is hidden while its
     * list is empty and shown again on the next refresh.
     */
    private TextView tvFechaConsulta, tvTotalProcesos, tvTotalFotos, tvTotalPEs;

    /**
     * Action ids matched in onItemClick; only their being distinct matters.
     */
    private static final int MENU_SYNCRONIZAR = 11;
    private static final int MENU_CONSULTAR = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        llProcesos = (LinearLayout) findViewById(R.id.llProcesos);
        llFotos = (LinearLayout) findViewById(R.id.llFotos);
        llPuntosEntrega = (LinearLayout) findViewById(R.id.llPuntosEntrega);

        tvFechaConsulta = (TextView) findViewById(R.id.tvFechaConsulta);
        tvTotalProcesos = (TextView) findViewById(R.id.tvTotalProcesos);
        tvTotalFotos = (TextView) findViewById(R.id.tvTotalFotos);
        tvTotalPEs = (TextView) findViewById(R.id.tvTotalPuntosEntrega);

        final ActionItem mSyncItem = new ActionItem(MENU_SYNCRONIZAR, getResources().getString(R.string.sync_sincronizar), getResources().getDrawable(R.drawable.ic_sync_selected));
        final ActionItem mConsultarItem = new ActionItem(MENU_CONSULTAR, getResources().getString(R.string.sync_consultar), getResources().getDrawable(R.drawable.ic_refresh));

        mSyncItem.setSticky(true);
        mConsultarItem.setSticky(true);

        final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
        quickAction.addActionItem(mSyncItem);
        quickAction.addActionItem(mConsultarItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener () {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == MENU_SYNCRONIZAR) {
                    // The activity is passed as the listener, so onSyncAllTaskComplete or
                    // onSyncAllTaskCancelled later triggers a refresh.
                    new SyncAllTask().Process(SyncActivity.this);
                } else if (actionId == MENU_CONSULTAR) {
                    consultarDatos();
                }

                // Dismissed explicitly after any click, including an id that matches neither
                // entry.
                quickAction.dismiss();
            }
        });

        Button btnOpciones = (Button) findViewById(R.id.btnAcciones);

        btnOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muestra el menu de acciones
                quickAction.show(v);
            }
        });

        // Initial fill, so the lists are populated before the user picks any action.
        consultarDatos();
    }

    @SuppressLint("InflateParams")
    private void consultarDatos() {
        // Recuperar datos localmente almancenados.
        ProcesoDataBaseHelper mProcesoBDD = new ProcesoDataBaseHelper(this);
        // Only processes not yet synced; the helper is closed as soon as the list is read because
        // nothing else uses it.
        List<ProcesoGenerico> procesos = mProcesoBDD.GetAllNotSync();
        mProcesoBDD.close();

        // Clearing all three containers first keeps a refresh from appending duplicate rows.
        // Visibility is restored because an earlier empty result may have hidden a total.
        llProcesos.removeAllViews();
        llFotos.removeAllViews();
        llPuntosEntrega.removeAllViews();
        tvTotalProcesos.setVisibility(View.VISIBLE);
        tvTotalFotos.setVisibility(View.VISIBLE);
        tvTotalPEs.setVisibility(View.VISIBLE);
        if (procesos.size() > 0) {
            // Counts the rows added, so it ends equal to procesos.size().
            int i = 0;
            for (ProcesoGenerico proceso : procesos) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowProceso = inflater.inflate(R.layout.row_proceso, null);

                String title = "", descr = "";

                // Title and description depend on the process type: "pod.despacho" and
                // "pod.retiro" are compared ignoring case, and an empty type means an arrival
                // notice. Any other type leaves both strings empty, and the row is still added.
                if (proceso.getProcessType().equalsIgnoreCase("pod.despacho")){
                    title = getResources().getString(R.string.recepcion_ruta_titulo);

                    try {
                        // A failed lookup is printed and leaves descr empty, so the row still
                        // appears.
                        descr = Environment.GetCategoriaMotivoDescripcion(proceso.getSelectedMotivoID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (proceso.getProcessType().equalsIgnoreCase("pod.retiro")){
                    title = getResources().getString(R.string.retiro_titulo);

                    try {
                        descr = Environment.GetCategoriaMotivoDescripcion(proceso.getSelectedMotivoID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (TextUtils.isEmpty(proceso.getProcessType())) {
                    title = getResources().getString(R.string.notificar_arribo_titulo);

                    try {
                        // A lookup that throws, including a null result whose Nombre cannot be
                        // read, leaves descr empty.
                        descr = Environment.GetTipoArribo(proceso.getSelectedMotivoID()).Nombre;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ((TextView) rowProceso.findViewById(R.id.tvFechaHoraProceso)).setText(proceso.getFecha() + " " + proceso.getHora());
                ((TextView) rowProceso.findViewById(R.id.tvTipoProceso)).setText(""+title);
                ((TextView) rowProceso.findViewById(R.id.tvDescripcionProceso)).setText(""+descr);

                // Width and height are set here because rows inflated with a null parent carry no
                // layout params, which is why InflateParams is suppressed.
                llProcesos.addView(rowProceso, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                i++;
            }
            // For example, three pending processes give "Total: 3".
            tvTotalProcesos.setText("Total: " + i);
        } else {
            // An empty list shows a placeholder row instead and hides the count.
            pintarSinDatosLeyenda(llProcesos);
            tvTotalProcesos.setVisibility(View.GONE);
        }

        FotoProcesoDataBaseHelper mFotoProcesoBDD = new FotoProcesoDataBaseHelper(this);
        // All stored photos are read here, unlike the other two lists, which read only unsynced
        // items.
        List<FotoAlmacenadaLocalmente> fotos = mFotoProcesoBDD.GetAll();
        mFotoProcesoBDD.close();

        if (fotos.size() > 0) {
            int i = 0;
            for (FotoAlmacenadaLocalmente foto : fotos) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowFoto = inflater.inflate(R.layout.row_foto, null);

                ((TextView) rowFoto.findViewById(R.id.tvFecha)).setText(foto.fecha);
                ((TextView) rowFoto.findViewById(R.id.tvObservacion)).setText(foto.observaciones);

                ImageView imagen = (ImageView) rowFoto.findViewById(R.id.ivFoto);

                // A missing image file or running out of memory while decoding is caught, so the
                // row is still added, just without a picture.
                try {
                    imagen.setImageBitmap(foto.getBitmapSmaller());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }

                llFotos.addView(rowFoto, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                i++;
            }
            tvTotalFotos.setText("Total: " + i);
        } else {
            pintarSinDatosLeyenda(llFotos);
            tvTotalFotos.setVisibility(View.GONE);
        }

        PuntoEntregaDataBaseHelper mPuntoEntregaBDD = new PuntoEntregaDataBaseHelper(this);
        // Delivery points not yet synced, read the same way as the processes: read, close, then
        // build rows.
        List<PuntoEntrega> puntosEntrega = mPuntoEntregaBDD.GetAllNotSync();
        mPuntoEntregaBDD.close();
        if (puntosEntrega.size() > 0) {
            int i = 0;
            for (PuntoEntrega pe : puntosEntrega) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowPuntoEntrega = inflater.inflate(R.layout.row_punto_entrega_for_sync, null);

                TextView textViewPuntoEntrega = (TextView) rowPuntoEntrega.findViewById(R.id.tvPuntoEntrega);
                TextView textViewCiudad = (TextView) rowPuntoEntrega.findViewById(R.id.tvCiudad);
                TextView textViewDireccion = (TextView) rowPuntoEntrega.findViewById(R.id.tvDireccion);
                TextView textViewDireccionReferencia = (TextView) rowPuntoEntrega.findViewById(R.id.tvDireccionReferencia);

                textViewPuntoEntrega.setText(pe.Empresa);
                textViewCiudad.setText(pe.Ciudad);
                textViewDireccion.setText(pe.Direccion);
                textViewDireccionReferencia.setText(pe.DireccionAdicional);

                llPuntosEntrega.addView(rowPuntoEntrega, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                i++;
            }

            tvTotalPEs.setText("Total: " + i);
        } else {
            pintarSinDatosLeyenda(llPuntosEntrega);
            tvTotalPEs.setVisibility(View.GONE);
        }

        // Timestamp of this refresh, taken after all three lists are rebuilt.
        tvFechaConsulta.setText("Datos del  " + DateUtils.GetCurrentDateTimeInStringForUser());
    }

    @SuppressLint("InflateParams")
    private void pintarSinDatosLeyenda(LinearLayout contenedor){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowSinDatos =  inflater.inflate(R.layout.tv_sin_datos, null);
        contenedor.addView(rowSinDatos, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    ////////// ISyncAllTask
    @Override
    public void onSyncAllTaskComplete(Boolean success) {
        // Refreshes whether or not the sync succeeded, so items that failed to sync stay listed.
        consultarDatos();
    }

    @Override
    public void onSyncAllTaskCancelled() {
        // A cancelled sync also refreshes, because items may have been sent before it stopped.
        consultarDatos();
    }
}
