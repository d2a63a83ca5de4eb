/*
 * Shows one stored movement in a full-screen window. The id from the launching intent is looked up
 * through the database helper. Its fields fill the labels with fallback texts, and one inflated
 * row per package goes into the package list. The loaded movement is kept in a field shared by
 * onCreate, the click handlers and getPersonaRecibeIdIsRequired. The two buttons start the
 * arrival-notification flow and the delivery or pickup flow for that movement. A successful
 * delivery or pickup result is passed back to this screen's caller and closes it.
 */
package it.normelor.pod.movimientos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Constantes;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.BultoMovimiento;
import it.normelor.pod.webService.entities.InformacionAdicional;
import it.normelor.pod.webService.entities.Movimiento;

public class MovimientoViewerActivity extends Activity {

    /**
     * Extra the caller must set to the movement's id; when it is absent, getLongExtra yields 0 and
     * id 0 is what gets looked up.
     */
    public static final String MOVIMIENTO_ID = "runid.pod.movimientoID";

    /**
     * Set once in onCreate and null when the lookup finds nothing; in that case no listeners are
     * attached and getPersonaRecibeIdIsRequired returns false.
     */
    private Movimiento obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Alpha 1.0 keeps the window's own content fully opaque, while dimAmount 0.5 sets how
        // strongly content behind the window is dimmed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);

        setContentView(R.layout.activity_movimiento_viewer);

        // Called after setContentView so the window is stretched to fill the screen in both
        // directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Intent intent = getIntent();
        long movimiento_id = intent.getLongExtra(MOVIMIENTO_ID, 0);

        final MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(this);
        obj = db.GetMovimientoFromJSON(movimiento_id);

        final Button btnNotificarArribo = (Button) findViewById(R.id.btnNotificarArribo);
        final Button btnRecibirRetirar = (Button) findViewById(R.id.btnRecibirRetirar);
        LinearLayout llButtons = (LinearLayout) findViewById(R.id.llButtons);

        // All binding and listener setup happens only for a found movement; otherwise the button
        // row is hidden so no action can run on a null movement.
        if (obj != null) {
            TextView tvReferencia               = (TextView) findViewById(R.id.tvReferencia);
            TextView tvAgrupador                = (TextView) findViewById(R.id.tvAgrupador);
            TextView tvCliente                  = (TextView) findViewById(R.id.tvCliente);
            TextView tvCodigoMapeo              = (TextView) findViewById(R.id.tvCodigoMapeo);
            TextView tvFechaRecepcion           = (TextView) findViewById(R.id.tvFechaRecepcion);
            TextView tvObservacionDespacho      = (TextView) findViewById(R.id.tvObservacionDespacho);
            TextView tvEntregarHasta            = (TextView) findViewById(R.id.tvEntregarHasta);
            TextView tvObservacionRecepcion     = (TextView) findViewById(R.id.tvObservacionRecepcion);
            TextView tvPrioridadMovimiento      = (TextView) findViewById(R.id.tvPrioridadMovimiento);
            TextView tvPuntoEntregaCiudad       = (TextView) findViewById(R.id.tvPuntoEntregaCiudad);
            TextView tvPuntoEntregaDireccion    = (TextView) findViewById(R.id.tvPuntoEntregaDireccion);
            TextView tvPuntoEntregaDireccionInfoAdicional = (TextView) findViewById(R.id.tvPuntoEntregaDireccionInfoAdicional);
            TextView tvPuntoEntregaEmpresa      = (TextView) findViewById(R.id.tvPuntoEntregaEmpresa);
            TextView tvTipoMovimiento           = (TextView) findViewById(R.id.tvTipoMovimiento);
            TextView tvTotalBultos              = (TextView) findViewById(R.id.tvTotalBultos);
            TextView lblAgrupador               = (TextView) findViewById(R.id.lblAgrupador);

            RatingBar ratingBarCalificacionRecepcion = (RatingBar) findViewById(R.id.ratingBarCalificacionRecepcion);

            LinearLayout llBultos               = (LinearLayout) findViewById(R.id.llBultos);
            TextView tvInfoAdicional            = (TextView) findViewById(R.id.tvInfoAdicional);

            // TextUtils.isEmpty treats null and "" alike, so either shows "N/A". Prioridad and
            // PuntoEntrega are dereferenced directly below and must be non-null.
            tvReferencia.setText(TextUtils.isEmpty(obj.Referencia) ? "N/A" : obj.Referencia);
            tvAgrupador.setText(TextUtils.isEmpty(obj.AgrupadoPor) ? "N/A" : obj.AgrupadoPor);
            tvCliente.setText(TextUtils.isEmpty(obj.Cliente) ? "N/A" : obj.Cliente);
            tvCodigoMapeo.setText(TextUtils.isEmpty(obj.CodigoMapeo) ? "N/A" : obj.CodigoMapeo);
            // The date is shown only once reception is done; before that "Pendiente" is shown
            // whatever FechaRecepcion holds.
            tvFechaRecepcion.setText(obj.RecepcionRealizada ? obj.FechaRecepcion : "Pendiente");
            tvObservacionDespacho.setText(TextUtils.isEmpty(obj.ObservacionDespacho) ? "N/A" : obj.ObservacionDespacho);
            tvEntregarHasta.setText(TextUtils.isEmpty(obj.EntregarHasta) ? "No Definido" : obj.EntregarHasta);
            tvObservacionRecepcion.setText(TextUtils.isEmpty(obj.ObservacionRecepcion) ? "N/A" : obj.ObservacionRecepcion);
            tvPrioridadMovimiento.setText(TextUtils.isEmpty(obj.Prioridad.Nombre) ? "N/A" : obj.Prioridad.Nombre);
            tvPuntoEntregaCiudad.setText(TextUtils.isEmpty(obj.PuntoEntrega.Ciudad) ? "N/A" : obj.PuntoEntrega.Ciudad);
            tvPuntoEntregaDireccion.setText(TextUtils.isEmpty(obj.PuntoEntrega.Direccion) ? "N/A" : obj.PuntoEntrega.Direccion);
            tvPuntoEntregaDireccionInfoAdicional.setText(TextUtils.isEmpty(obj.PuntoEntrega.DireccionAdicional) ? "N/A" : obj.PuntoEntrega.DireccionAdicional);
            tvPuntoEntregaEmpresa.setText(TextUtils.isEmpty(obj.PuntoEntrega.Empresa) ? "N/A" : obj.PuntoEntrega.Empresa);
            tvTipoMovimiento.setText(TextUtils.isEmpty(obj.TipoMovimiento) ? "N/A" : obj.TipoMovimiento);
            // For 10 original packages with 4 received, this reads "Bultos: 10, Entregados /
            // Retirados: 4".
            tvTotalBultos.setText("Bultos: " + obj.TotalBultosOriginal + ", Entregados / Retirados: " + obj.TotalBultosRecibido);

            // The label text comes from the signed-in user's domain, so Environment.CurrentUser
            // must be set before this screen opens.
            lblAgrupador.setText(Environment.CurrentUser.Dominio.DefinicionAgrupador);
            tvInfoAdicional.setText(obj.getTotalInfoAdicionalShorter());

            // Until reception is done the rating is forced to 0, so any stored Calificacion is
            // ignored.
            if (obj.RecepcionRealizada) {
                ratingBarCalificacionRecepcion.setRating(obj.Calificacion);
            } else {
                ratingBarCalificacionRecepcion.setRating(0);
            }

            // Each row is inflated with a null parent, so its width and height are supplied when
            // it is added: full width, content height. BultosMovimiento must be non-null.
            for (BultoMovimiento b: obj.BultosMovimiento) {
                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowBulto = inflater.inflate(R.layout.row_bulto, null);

                TextView tvBulto                    = (TextView) rowBulto.findViewById(R.id.tvBulto);
                TextView tvCantidadOriginal         = (TextView) rowBulto.findViewById(R.id.tvCantidadOriginal);
                TextView tvBultosEntregadosRecibidos = (TextView) rowBulto.findViewById(R.id.tvBultosEntregadosRecibidos);

                tvBulto.setText(b.TipoBulto);
                // Appending an empty string turns the count into text for setText.
                tvCantidadOriginal.setText(b.CantidadOriginal + "");
                tvBultosEntregadosRecibidos.setText("Entregado / Recibido: " + b.CantidadRecibida);

                llBultos.addView(rowBulto, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Only the pickup key (matched ignoring case) relabels the button and swaps its icon;
            // every other type keeps the layout's default text. KeyTipoMovimiento must be
            // non-null.
            if (obj.KeyTipoMovimiento.equalsIgnoreCase("pod.retiro")) {
                btnRecibirRetirar.setText(getString(R.string.retiro));
                btnRecibirRetirar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_retiro_blanco, 0, 0, 0);
            }

            tvInfoAdicional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Environment.abrirInfosAdicionalesDeMovimiento(MovimientoViewerActivity.this, obj);
                }
            });

            btnNotificarArribo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(MovimientoViewerActivity.this, NotificacionArriboProcessActivity.class);
                    // The arrival flow gets an empty action key and a one-element array holding
                    // this movement's id, sharing the id key with the delivery flow.
                    intent.putExtra("runid.todo.key", "");
                    intent.putExtra("runid.value.key", new long[]{obj.ID});
                    startActivityForResult(intent, NotificacionArriboProcessActivity.REQUEST_KEY);
                }
            });

            btnRecibirRetirar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(MovimientoViewerActivity.this, EntregaRetiroProcessActivity.class);
                    // Unlike the arrival flow, the movement's type key is passed as the action
                    // key.
                    intent.putExtra("runid.todo.key", obj.KeyTipoMovimiento);
                    intent.putExtra("runid.value.key", new long[]{obj.ID});
                    // Worked out at click time from the movement's additional info list.
                    intent.putExtra("runid.persona_recibe_id_required", getPersonaRecibeIdIsRequired());
                    startActivityForResult(intent, EntregaRetiroProcessActivity.REQUEST_KEY);
                }
            });

        } else {
            llButtons.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true when any additional info entry carries the id flagged as requiring the
     * recipient's identification. A null movement and a null or empty list both give false. Once a
     * match is found, the remaining entries are skipped through continue. For example, entries
     * whose ids are 3, the flagged id and 7 give true, while 3 and 7 alone give false.
     */
    private boolean getPersonaRecibeIdIsRequired() {

        if (obj == null) return false;

        if (obj.InfoAdicional == null || obj.InfoAdicional.size() <= 0) return false;

        boolean result = false;
        for (InformacionAdicional i: obj.InfoAdicional) {
            if (result) continue;

            // ID of the additional info that requires the recipient's identification
            if (i.ID == Constantes.InfoAdicionalFlags.PERSONA_RECIBE_ID_REQUIRED) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful delivery or pickup closes this screen, handing RESULT_OK with an empty
        // intent to its caller. The arrival-notification result and any cancellation leave the
        // screen open.
        if (requestCode == EntregaRetiroProcessActivity.REQUEST_KEY && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }
}
