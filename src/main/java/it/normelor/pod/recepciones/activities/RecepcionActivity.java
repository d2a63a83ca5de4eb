/*
 * Runs the screen for receiving or picking up one or more selected movimientos. The activity reads
 * the selection and the movement type from its intent and hosts a fragment where the user picks a
 * motivo category and motivo and opens the screens for bultos, observations, photos and signature.
 * The fragment and those screens share state through the RecepcionesEnvironment.valores_recepcion
 * session map, which the fragment opens when it starts. On finalize, the fragment needs a rating,
 * a name and a signature flag in that map. It then builds updated Movimiento objects from the
 * local database, stores photo rows linked to each movimiento and hands everything to
 * SaveRecepcionTask. The activity implements the task's callback, ends the session there and
 * returns the saved ids as its result.
 */
package it.normelor.pod.recepciones.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import it.normelor.pod.R;
import it.normelor.pod.bdd.Foto;
import it.normelor.pod.bdd.FotoDataBaseHelper;
import it.normelor.pod.bdd.FotoMovimientoDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.interfaces.Receptable;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.photo.TakePicturesActivity;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.webService.entities.BultoMovimiento;
import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.entities.HistorialRecepcion;
import it.normelor.pod.webService.entities.Motivo;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.Picture;
import it.normelor.pod.webService.entities.RecepcionToSave;
import it.normelor.pod.webService.entities.TipoMovimiento;
import it.normelor.pod.webService.response.SaveRecepcionResponse;
import it.normelor.pod.webService.task.SaveRecepcionTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is passed as parent to SaveRecepcionTask.Process and implements the task's callback
 * interface, so completion and cancellation are handled at the bottom of this class.
 */
public class RecepcionActivity extends FragmentActivity implements SaveRecepcionTask.ISaveRecepcionesTask {
    /**
     * Read from the intent, or -1000 when the extra is missing. It picks the title and, in the
     * fragment, the TipoMovimiento whose key filters the offered motivo categories.
     */
    private int tipo_movimiento_id;
    /**
     * The selection exactly as received. The fragment reads this field directly when it is rebuilt
     * and again at finalize, so the two always work on the same items.
     */
    private Parcelable[] movimientos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibir_retirar);
        // Stretches the window to the full width and height of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

        Intent caller = this.getIntent();
        // Falls back to the reception screen type when the caller passes no tipo_operacion.
        int tipo_operacion = caller.getIntExtra("tipo_operacion", Receptable.TIPO_PANTALLA_RECEPCION);
        this.tipo_movimiento_id = caller.getIntExtra("tipo_movimiento_id",-1000);

        // Any other id leaves the title the activity already has.
        if(tipo_movimiento_id == RecepcionesEnvironment.TIPO_MOVIMIENTO_RECEPCION){
            setTitle(R.string.botones_temporales_recepcion);
        }else if(tipo_movimiento_id == RecepcionesEnvironment.TIPO_MOVIMIENTO_RETIRO){
            setTitle(R.string.botones_temporales_retiro);
        }

        // The fragment reads the array's length right away, so the caller must put
        // lista_movimientos in the intent.
        movimientos = caller.getParcelableArrayExtra("lista_movimientos");

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it through the empty constructor, and onCreateView rebuilds its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container,
                            new FragmentoRecepcion(tipo_operacion,movimientos,this)).commit();
        }
    }

    /**
     * Static so that the system can rebuild it. It has two paths to a usable state: the argument
     * constructor on first creation, or the parent == null branch in onCreateView after
     * recreation.
     */
    public static class FragmentoRecepcion extends Fragment {

        /**
         * Start of the reception session. It is shown on screen, used as the session id and used
         * as the timestamp of each history entry written on finalize.
         */
        private Date fecha_actual;
        private int tipo_pantalla;
        private Button btn_recibir_editar_bultos;
        private Button btn_recibir_agregar_observaciones;
        private Button btn_recibir_capturar_foto;
        private Button btn_recibir_calificar_firmar;
        private Button btn_recibir_ver_seleccionados;
        private List<ItemListaModel> movimientos;
        private MovimientosDataBaseHelper dbh;
        private int tipo_recepcion; //1 categorias de recepcion por movimiento 2 categorias de recepcion por lista de movimientos
        /**
         * Null after the system rebuilds the fragment, which onCreateView uses as the sign to
         * restore state from the activity.
         */
        private Activity parent;

        /**
         * Leaves every field at its default; onCreateView fills them in when parent is still null.
         */
        public FragmentoRecepcion() {
        }

        /**
         * Copies the selection into a list and sets the mode from its size.
         */
        public FragmentoRecepcion(int tipo_operacion, Parcelable[] listaSeleccionada, Activity parent) {
            this.tipo_pantalla = tipo_operacion;
            this.movimientos = new ArrayList(listaSeleccionada.length);

            // For example, one selected item gives RECEPCION_INDIVIDUAL and three give
            // RECEPCION_MASIVA. An empty array also gives RECEPCION_MASIVA.
            this.tipo_recepcion = (listaSeleccionada.length == 1 ? RecepcionesEnvironment.RECEPCION_INDIVIDUAL : RecepcionesEnvironment.RECEPCION_MASIVA);
            this.parent = parent;

            for (int i = 0, l = listaSeleccionada.length; i < l; i++) {
                // Every parcelable must be an ItemListaModel, or the cast throws.
                movimientos.add((ItemListaModel) listaSeleccionada[i]);
            }

            // Used only at finalize, to load each movimiento's full data by id.
            dbh = new MovimientosDataBaseHelper(parent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_recibir_retirar, container, false);

            // Recreated by the system (rotation, process restore) through the empty constructor,
            // the fragment takes from its activity what the other constructor was given.
            if(parent == null){
                parent = getActivity();
                tipo_pantalla = parent.getIntent().getIntExtra("tipo_operacion", Receptable.TIPO_PANTALLA_RECEPCION);
                Parcelable[] listaSeleccionada = ((RecepcionActivity) parent).movimientos;
                movimientos = new ArrayList(listaSeleccionada.length);
                tipo_recepcion = (listaSeleccionada.length == 1 ? RecepcionesEnvironment.RECEPCION_INDIVIDUAL : RecepcionesEnvironment.RECEPCION_MASIVA);
                for (Parcelable p : listaSeleccionada) {
                    movimientos.add((ItemListaModel) p);
                }
                dbh = new MovimientosDataBaseHelper(parent);
                // The session still open goes on, with what was entered in it; its id is its start.
                long sesion = Long.valueOf(RecepcionesEnvironment.valores_recepcion.get(RecepcionesEnvironment.SESSION_ID).toString());
                // With no valid session, fecha_actual stays null, so iniciarSessionYTextos opens a
                // new one.
                if(sesion != RecepcionesEnvironment.SESSION_INVALIDA){
                    fecha_actual = new Date(sesion);
                }
            }

            // The order matters: buttons must be looked up before listeners are attached to them.
            // Any exception is only logged, and the partly set up view is still returned.
            try{
                iniciarSessionYTextos(rootView);
                iniciaBotones(rootView);
                agregarComportamientos();
                definirVisibilidad();
                iniciaBotonesAtrasFinalizar(rootView);
                iniciarListas(rootView);
            }catch (Exception ex){
                Log.e("error", ex.getMessage(), ex);
            }

            return rootView;
        }

        /**
         * Fills the category combo with the categories that match this movement type, seeds the
         * session with the first one, and wires both combos so that each selection is written into
         * the session map.
         */
        private void iniciarListas(final View view_root){
            final Spinner combo_categoria_motivo = (Spinner) view_root.findViewById(R.id.combo_categoria_motivo);
            final Spinner combo_motivo = (Spinner) view_root.findViewById(R.id.combo_motivo);

            /*Inicializa el combo de categoria de motivo*/
            System.out.println("-> " + "holaCOMO.estas".toLowerCase().endsWith("HolaCOMO.estAS".toLowerCase()));
            List<CategoriaMotivo> lista_categoria_motivo =  new ArrayList(0);

            // The type comes from the activity's tipo_movimiento_id, so a type the lookup does not
            // know makes the key reads below fail.
            TipoMovimiento tipoMov = RecepcionesEnvironment.getTipoMovimientoById(((RecepcionActivity)this.parent).tipo_movimiento_id);
            // A single movimiento is offered every category whose key ends with the type key,
            // compared case-sensitively. A group is offered only categories with
            // PermiteSeleccionMultiple, and the comparison ignores surrounding spaces and case.
            // For example, a category key " Tipo-Entrega " matches a type key "entrega" only on
            // the group path.
            if(tipo_recepcion == RecepcionesEnvironment.RECEPCION_INDIVIDUAL){
                for(CategoriaMotivo cm : Environment.CategoriasMotivo){
                    if(cm.TipoMovimientoKey.endsWith(tipoMov.Key)){
                        lista_categoria_motivo.add(cm);
                    }
                }
            }else{
                for(CategoriaMotivo cm : Environment.CategoriasMotivo){
                    if(cm.PermiteSeleccionMultiple && cm.TipoMovimientoKey.trim().toLowerCase().endsWith(tipoMov.Key.trim().toLowerCase())){
                        lista_categoria_motivo.add(cm);
                    }
                }
            }

            // The adapter is built from the same list the listener indexes, so a combo position is
            // also a list index. Spinner reports its initial selection once it is laid out, which
            // fills the motivo combo for the first category.
            inicializaCombo(view_root, combo_categoria_motivo, lista_categoria_motivo);

            // Stores the first category before the user touches the combo; when the list is empty
            // nothing is stored.
            if(lista_categoria_motivo != null){
                for(CategoriaMotivo cm : lista_categoria_motivo){
                    RecepcionesEnvironment.valores_recepcion.put("CATEGORIA_MOTIVO", cm);
                    break; //solo toma la primera posicion
                }
            }


            combo_categoria_motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A category with at least one motivo replaces CATEGORIA_MOTIVO and resets
                    // MOTIVO to its first entry. A category without motivos replaces
                    // CATEGORIA_MOTIVO, drops MOTIVO and empties and disables the motivo combo.
                    if(lista_categoria_motivo != null &&
                            lista_categoria_motivo.get(position) != null &&
                            lista_categoria_motivo.get(position).Motivos != null &&
                            lista_categoria_motivo.get(position).Motivos.size() > 0){

                        /*Actualiza el valor de catgoria de motivo seleccionado*/
                        RecepcionesEnvironment.valores_recepcion.put("CATEGORIA_MOTIVO", lista_categoria_motivo.get(position));

                        // The motivo combo is rebuilt from this category's Motivos, so its
                        // positions match that list for the motivo listener below.
                        inicializaCombo(view_root, combo_motivo, lista_categoria_motivo.get(position).Motivos);
                        combo_motivo.setEnabled(true);

                        // The loop stops after its first pass, so only Motivos[0] is stored as the
                        // default.
                        for(Motivo m : lista_categoria_motivo.get(position).Motivos){
                            /*Actualiza el valor del motivo seleccionado por defecto, el primero de la lista*/
                            RecepcionesEnvironment.valores_recepcion.put("MOTIVO", m);
                            break; //solo toma la primera posicion
                        }
                    }else{
                        // Reached when the category has no motivos, so finalize sees a category
                        // but no MOTIVO and leaves MotivoRecepcionID unset.
                        if(lista_categoria_motivo.get(position).Motivos == null || lista_categoria_motivo.get(position).Motivos.size() == 0){
                            RecepcionesEnvironment.valores_recepcion.put("CATEGORIA_MOTIVO", lista_categoria_motivo.get(position));
                            RecepcionesEnvironment.valores_recepcion.remove("MOTIVO");
                            inicializaCombo(view_root, combo_motivo, new ArrayList(0));
                            combo_motivo.setEnabled(false);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /*Guarda el motivo seleccionado en el combo de motivo*/
            combo_motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the category from the session rather than from the other combo. This
                    // works because the motivo combo was filled from that same category's Motivos,
                    // so the position is a valid index into them.
                    CategoriaMotivo cm = (CategoriaMotivo)RecepcionesEnvironment.valores_recepcion.get("CATEGORIA_MOTIVO");
                    if(cm != null && cm.Motivos != null && cm.Motivos.size() > 0){
                        RecepcionesEnvironment.valores_recepcion.put("MOTIVO", cm.Motivos.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Wraps any list in an ArrayAdapter, which shows each element's toString() as the row
         * text.
         */
        private void inicializaCombo(View v, Spinner s, List list){
            ArrayAdapter<ItemListaModel> adp = new ArrayAdapter<ItemListaModel>(v.getContext(), android.R.layout.simple_spinner_item, list);
            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(adp);
        }

        /**
         * Opens a new reception session, unless a recreated fragment goes on with the open one.
         * fecha_actual also becomes the timestamp of the HistorialRecepcion entry written on
         * finalize.
         */
        private void iniciarSessionYTextos(View v)throws Exception{
            // fecha_actual is null on first creation, or when a rebuilt fragment found no valid
            // session. Only then is a new session created, keyed by this moment.
            if(fecha_actual == null){
                fecha_actual = new Date();
                RecepcionesEnvironment.crearSessionRecepcion(fecha_actual);
            }

            // "hh" is the 12-hour clock with no AM/PM marker, so 14:05 is shown as 02:05.
            Locale locale = new Locale("es", "EC");
            SimpleDateFormat formater_vista = new SimpleDateFormat("yyyy/MM/dd", locale);
            SimpleDateFormat formater_hora_vista = new SimpleDateFormat("hh:mm", locale);

            TextView fecha = (TextView) v.findViewById(R.id.recibirFechaActual);
            TextView hora = (TextView) v.findViewById(R.id.recibirHoraActual);

            fecha.setText(formater_vista.format(fecha_actual));
            hora.setText(formater_hora_vista.format(fecha_actual));
        }

        /**
         * Must run before agregarComportamientos, which dereferences these fields.
         */
        private void iniciaBotones(View v){
            btn_recibir_editar_bultos = ((Button)v.findViewById(R.id.btn_recibir_editar_bultos));
            btn_recibir_agregar_observaciones = ((Button)v.findViewById(R.id.btn_recibir_agregar_observaciones));
            btn_recibir_capturar_foto = ((Button)v.findViewById(R.id.btn_recibir_capturar_foto));
            btn_recibir_calificar_firmar = ((Button)v.findViewById(R.id.btn_recibir_calificar_firmar));
            btn_recibir_ver_seleccionados = ((Button)v.findViewById(R.id.btn_recibir_ver_seleccionados));
        }

        private void agregarComportamientos(){
            btn_recibir_editar_bultos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Bulto editing is offered only for a single movimiento, which is why the handler
            // below can use movimientos.get(0).
            btn_recibir_editar_bultos.setVisibility((this.tipo_recepcion == RecepcionesEnvironment.RECEPCION_INDIVIDUAL ? Button.VISIBLE : Button.GONE));

            btn_recibir_editar_bultos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the id of the one selected movimiento to the bulto editing screen.
                    Intent intent = new Intent(parent, MovimientosCambioBultosActivity.class);
                    intent.putExtra("movimiento_id", movimientos.get(0).getId());
                    parent.startActivity(intent);
                }
            });

            btn_recibir_agregar_observaciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts without extras and without asking for a result.
                    Intent intent = new Intent(parent, MovimientosObservacionTransportistaActivity.class);
                    parent.startActivity(intent);
                }
            });

            btn_recibir_capturar_foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts without extras and without asking for a result.
                    Intent intent = new Intent(parent, TakePicturesActivity.class);
                    parent.startActivity(intent);
                }
            });

            btn_recibir_calificar_firmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts without extras and without asking for a result.
                    Intent intent = new Intent(parent, MovimientoCalificarFirmarActivity.class);
                    parent.startActivity(intent);
                }
            });

            btn_recibir_ver_seleccionados.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reopens the selection list in read-only form, showing the items chosen here
                    // under the reception screen type.
                    Intent intent = new Intent(parent, MovimientosSeleccionMovimientosActivity.class);
                    intent.putExtra("lista_movimientos", movimientos.toArray(new Parcelable[0]));
                    intent.putExtra("tipo_operacion", Receptable.TIPO_PANTALLA_RECEPCION);
                    intent.putExtra("agrupador", 1);
                    intent.putExtra("mostrar_solo_movimientos", true);
                    // Launched through the fragment, while the other buttons launch through
                    // parent.
                    startActivity(intent);
                    for (ItemListaModel model : movimientos){
                        System.out.println("--> " + model.getTitulo());
                    }
                }
            });
        }

        private void iniciaBotonesAtrasFinalizar(View v){
            Button btn_atras = (Button) v.findViewById(R.id.btn_recibir_atras);
            Button btn_finalizar = (Button)v.findViewById(R.id.btn_recibir_finalizar);

            btn_atras.setText(R.string.botones_temporales_atras);
            btn_finalizar.setText(R.string.botones_temporales_finalizar);

            btn_atras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the screen. The session is ended only in the task callbacks, so
                    // its values stay in RecepcionesEnvironment.
                    FragmentoRecepcion.this.getActivity().finish();
                }
            });

            btn_finalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These three values are the required inputs for finalizing.
                    Object calificacion = RecepcionesEnvironment.getValorObjeto("CLIENTE_CALIFICACION");
                    Object nombre = RecepcionesEnvironment.getValorObjeto("CLIENTE_NOMBRE");
                    Object firma = RecepcionesEnvironment.getValorObjeto("CLIENTE_HA_FIRMADO");

                    // Saving goes ahead only when all three are present; otherwise an error dialog
                    // is shown and nothing is written.
                    if((calificacion != null && nombre != null && firma != null)){
                        System.out.println("Nombre: " + RecepcionesEnvironment.getValorObjeto("CLIENTE_NOMBRE"));

                        FotoDataBaseHelper foto_helper = new FotoDataBaseHelper(parent);
                        FotoMovimientoDataBaseHelper foto_movimiento_helper = new FotoMovimientoDataBaseHelper(parent);

                        List<Movimiento> movs = new ArrayList(0);
                        List<RecepcionToSave> lista_movimientos_recepciones = new ArrayList(0);
                        int recepcionID=0;
                        // The finalize moment in 24-hour format, for example 2:05 pm becomes
                        // 14:05:00. It is separate from fecha_actual, the session start used for
                        // the history entry.
                        String fec_recepcion = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                            // Iterates the activity's parcelable array, so the fragment's own list
                            // is not used here.
                            for(Parcelable p : ((RecepcionActivity)parent).movimientos){
                                // Loads the full movimiento, with its bultos, from the local
                                // database by the selected item's id.
                                Movimiento m = dbh.GetMovimientoFromJSON(((ItemListaModel) p).getId());
                                m.FechaRecepcion = fec_recepcion;

                                if(RecepcionesEnvironment.getValorObjeto("MOTIVO") != null){
                                    // Each movimiento gets the same motivo, so recepcionID ends as
                                    // that id, or 0 when no motivo was chosen.
                                    m.MotivoRecepcionID = ((Motivo)RecepcionesEnvironment.getValorObjeto("MOTIVO")).ID;
                                    recepcionID = m.MotivoRecepcionID;
                                }

                                if(RecepcionesEnvironment.getValorObjeto("CLIENTE_CALIFICACION") != null){
                                    // The rating is truncated, so 4.7 becomes 4.
                                    m.Calificacion = Float.valueOf(RecepcionesEnvironment.getValorFloat("CLIENTE_CALIFICACION")).intValue();
                                }

                                //Actualizamos la cantidad de los bultos recibidos por la modificada
                                if(tipo_recepcion == RecepcionesEnvironment.RECEPCION_INDIVIDUAL){/*recepcion de un solo envio*/
                                    // For a single movimiento with edited counts, the received
                                    // total is the sum of the edited counts, and each matching
                                    // bulto takes its edited count.
                                    if(RecepcionesEnvironment.getValorObjeto("CANTIDAD_MODIFICADA_BULTOS") != null){
                                        int total_bultos_recibidos = 0;

                                        Map<Integer, Integer> CANTIDAD_MODIFICADA_BULTOS = (Map<Integer, Integer>)RecepcionesEnvironment.getValorObjeto("CANTIDAD_MODIFICADA_BULTOS");
                                        // For example, a map {10→3, 11→2} sets bulto 10 to 3 and
                                        // bulto 11 to 2 and gives a total of 5. A null count adds
                                        // 0 to the total.
                                        for(Map.Entry<Integer, Integer> f : CANTIDAD_MODIFICADA_BULTOS.entrySet()){
                                            total_bultos_recibidos += (f.getValue() != null ? f.getValue().intValue() : 0);

                                            for(BultoMovimiento b : m.BultosMovimiento){
                                                if(b.ID == f.getKey().longValue()){
                                                    b.CantidadRecibida = f.getValue();
                                                    break;
                                                }
                                            }
                                        }

                                        /*Actualiza el total_bultos_recibidos del movimiento*/
                                        m.TotalBultosRecibido = total_bultos_recibidos;
                                    }else{
                                        // Without edits, everything is taken as received.
                                        m.TotalBultosRecibido = m.TotalBultosOriginal;
                                    }
                                }else{
                                    // Groups cannot edit counts, so each movimiento is recorded as
                                    // fully received.
                                    m.TotalBultosRecibido = m.TotalBultosOriginal;
                                }

                                // Total-delivery and total-pickup categories mark the reception as
                                // done. With-incident and partial categories mark it done only
                                // when received equals original: with 5 original, receiving 5 is
                                // done and receiving 4 is not. Every other category, or none,
                                // marks it not done.
                                if(RecepcionesEnvironment.getValorObjeto("CATEGORIA_MOTIVO") != null){
                                    m.RecepcionRealizada = false; //seteando un valor default

                                    CategoriaMotivo cm = (CategoriaMotivo)RecepcionesEnvironment.getValorObjeto("CATEGORIA_MOTIVO");
                                    if( cm.Id == Environment.TIPO_CATEGORIA_ENTREGA_TOTAL || cm.Id == Environment.TIPO_CATEGORIA_RETIRO_TOTAL){
                                        m.RecepcionRealizada = true;
                                    }else if(cm.Id == Environment.TIPO_CATEGORIA_ENTREGA_TOTAL_CON_NOVEDAD || cm.Id == Environment.TIPO_CATEGORIA_ENTREGA_PARCIAL || cm.Id == Environment.TIPO_CATEGORIA_RETIRO_PARCIAL){
                                        if(m.TotalBultosRecibido == m.TotalBultosOriginal){
                                            //Se cumple solo cuando mercancia fue entregada completamente
                                            m.RecepcionRealizada = true;
                                        }else{
                                            m.RecepcionRealizada = false;
                                        }
                                    }
                                }else{
                                    m.RecepcionRealizada = false;
                                }

                                // The position is stored as strings, together with the name of the
                                // provider that supplied it.
                                m.GeoLatitud = String.valueOf(Environment.getLatLon(parent).Latitude); //obteniendo la latitud de donde se realiza la recepcion del movimiento
                                m.GeoLongitud = String.valueOf(Environment.getLatLon(parent).Longitude);; //obteniendo el longitud de donde se realiza la recepcion del movimiento
                                m.ProveedorPosicionamiento = Environment.getLatLon(parent).BestProvider;

                                if(RecepcionesEnvironment.getValorObjeto("CLIENTE_COMENTARIO") != null){
                                    m.ObservacionRecepcion = RecepcionesEnvironment.getValorString("CLIENTE_COMENTARIO");
                                }

                                if(RecepcionesEnvironment.getValorObjeto("TRANSPORTISTA_OBSERVACION") != null){
                                    m.ObservacionTransporte = (RecepcionesEnvironment.getValorString("TRANSPORTISTA_OBSERVACION"));
                                }

                                if(m.HistorialesRecepcion == null){
                                    m.HistorialesRecepcion = new ArrayList<HistorialRecepcion>(); //Como se trata de una recepcion, se puede inicializar la lista.
                                }

                                // The history entry carries the session start time, not
                                // fec_recepcion, and an empty third value.
                                m.HistorialesRecepcion.add(new HistorialRecepcion(m, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(fecha_actual), ""));

                                movs.add(m);
                                // Pairs the id with the bultos, including any CantidadRecibida set
                                // above.
                                lista_movimientos_recepciones.add(new RecepcionToSave(m.ID, m.BultosMovimiento));
                            }

                        Foto.FotoTbl foto;

                        // Every photo gets its own row and is linked to every selected movimiento.
                        // For example, 2 photos and 3 movimientos give 6 associations. Photos pass
                        // 0 as the last argument, while the signature below passes 1.
                        if(RecepcionesEnvironment.getValorObjeto("ARCHIVOS_FOTOS") != null){
                            for(Picture p : (List<Picture>) RecepcionesEnvironment.getValorObjeto("ARCHIVOS_FOTOS")){
                                foto = new Foto.FotoTbl();

                                foto.setFoto_fecha_sincronizacion("");
                                foto.setFoto_path(p.path_foto);
                                foto.setFoto_sincronizada(0); //no sincronizado

                                // The returned row id keys every association made in the loop
                                // below. The path comes from the Picture, and the other values are
                                // passed as literals.
                                long id = foto_helper.saveOrUpdate(-1000, foto.getFoto_path(), 0, "", 0);
                                //Recibimos el movimiento id global padre y relacionamos los movimientos seleccionados a ese movimiento_foto_id

                                //itera sobre los movimientos para crear asociaciones entre la foto y movimiento_Foto
                                for(Parcelable m : ((RecepcionActivity)FragmentoRecepcion.this.parent).movimientos){
                                    foto_movimiento_helper.save(id, ((ItemListaModel)m).getId());
                                }
                            }
                        }

                        // The signature is one Picture. It is stored like a photo except for the
                        // last argument and is linked to every selected movimiento.
                        if(RecepcionesEnvironment.getValorObjeto("ARCHIVO_FIRMA") != null){
                            Picture p = (Picture) RecepcionesEnvironment.getValorObjeto("ARCHIVO_FIRMA");
                            foto = new Foto.FotoTbl();

                            foto.setFoto_path(p.path_foto);

                            long id = foto_helper.saveOrUpdate(-1000, foto.getFoto_path(), 0, "", 1);
                            //Recibimos el movimiento id global padre y relacionamos los movimientos seleccionados a ese movimiento_foto_id

                            //itera sobre los movimientos para crear asociaciones entre la foto y movimiento_Foto
                            for(Parcelable m : ((RecepcionActivity)FragmentoRecepcion.this.parent).movimientos){
                                foto_movimiento_helper.save(id, ((ItemListaModel)m).getId());
                            }
                        }

                        // Hands the built lists to the task with parent as context. The rating is
                        // read again and truncated the same way, and a missing comment is sent as
                        // an empty string.
                        new SaveRecepcionTask().Process(parent
                                , lista_movimientos_recepciones
                                , movs
                                , recepcionID
                                , (RecepcionesEnvironment.getValorString("CLIENTE_NOMBRE"))
                                , Float.valueOf(RecepcionesEnvironment.getValorFloat("CLIENTE_CALIFICACION")).intValue()
                                , fec_recepcion
                                , ((RecepcionesEnvironment.getValorString("CLIENTE_COMENTARIO")) != null ? (RecepcionesEnvironment.getValorString("CLIENTE_COMENTARIO")) : "")
                        );
                    }else{
                        // No session value is changed, so the user can fill in the missing data
                        // and press finalize again.
                        ResultadoDialogHandler.ShowError(parent, "No se han seteado datos"
                                , "Debe especificar el nombre, la calificacion, y la firma.");
                    }
                }
            });
        }

        private void definirVisibilidad(){
        }
    }//FragmentoRecepcion Class

    @Override
    public void onSaveRecepcionesTaskComplete(SaveRecepcionResponse srr) {
        // On success the session ends and the result extra is "1".
        if(srr.IsOk){
            /*Y ahora debemos cerrar esta actividad*/
            Log.i("info", "Se ha terminado de sincronizar. " + srr.Message);

            RecepcionesEnvironment.terminarSessionRecepcion();

            Intent result = new Intent();
            result.putExtra("result", (srr.IsOk ? "1" : "No se pudo guardar en la base."));
            List<ItemListaModel> lista = new ArrayList(0);

            // Each saved id becomes a bare ItemListaModel carrying only its id, narrowed to int.
            for(Long id : srr.idsMovimientos){
                ItemListaModel m = new ItemListaModel();
                m.setId(id.intValue());
                lista.add(m);
            }
            // The saved ids go back as ItemListaModel, which the caller reads.
            result.putExtra("movimientos", lista.toArray(new Parcelable[0]));
            // Both outcomes return RESULT_OK, so the caller tells success from failure by the
            // "result" extra, "1" or an error message.
            setResult(Activity.RESULT_OK, result);
            finish();
        }else{
            /*Y ahora debemos cerrar esta actividad*/
            Log.e("error", "No se ha terminado de sincronizar. " + srr.Message);

            // A failed save also ends the session before the screen closes.
            RecepcionesEnvironment.terminarSessionRecepcion();

            Intent result = new Intent();
            result.putExtra("result", (srr.IsOk ? "1" : "No se pudo guardar en el servicio."));
            List<ItemListaModel> lista = new ArrayList(0);

            // On failure the id list may be absent, which then gives an empty array.
            if(srr.idsMovimientos != null){
                for(Long id : srr.idsMovimientos){
                    ItemListaModel m = new ItemListaModel();
                    m.setId(id.intValue());
                    lista.add(m);
                }
            }

            result.putExtra("movimientos", lista.toArray(new Parcelable[0]));
            setResult(Activity.RESULT_OK, result);

            finish();
        }
    }

    /**
     * Cancellation only notifies and logs: the activity and the session stay open, so finalize can
     * be pressed again.
     */
    @Override
    public void onSaveRecepcionesTaskCancelled() {
        ResultadoDialogHandler.ShowNotifier(this
                , "Sincronizador"
                , "Se ha cancelado el actual trabajo de sincronizacion.");

        Log.w("warn", "Se ha cancelado el actual trabajo de sincronizacion.");
    }
}
