/*
 * Shows a list of movements, either loaded through MovimientosRecepcionesHelper by grouping mode
 * or taken from items handed to a factory, with a footer holding a search field, a select-all
 * checkbox and one action button. The newInstance factories put only the index into the arguments
 * bundle and set every other option directly on the instance, which setRetainInstance keeps across
 * configuration changes. onCreateView fills the adapter from generateData, and each search
 * keystroke or select-all toggle replaces the ListView's adapter. In sync mode the button saves
 * each preset movement through SaveRecepcionTask; otherwise it opens ViewBotoneraOpcionesActivity
 * with the checked items.
 */
package it.normelor.pod.customViews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.normelor.pod.R;
import it.normelor.pod.adapters.MovimientosItemListaAdapter;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.bdd.MovimientosRecepcionesHelper;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.interfaces.Receptable;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.recepciones.activities.RecepcionActivity;
import it.normelor.pod.recepciones.activities.ViewBotoneraOpcionesActivity;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.RecepcionToSave;
import it.normelor.pod.webService.task.SaveRecepcionTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class MovimientosFragment extends Fragment implements Receptable {
    /**
     * Bundle key for the index; the other settings live in fields, not in the arguments.
     */
    private static final String INDEX = "index";
    private int index;
    /**
     * Grouping mode passed to the adapter and to the helper's query; AGRUPADO_SYNC also turns the
     * button into a synchronisation action.
     */
    private int agrupador;
    /**
     * Preset items: when non-empty they replace the database query in generateData, and in sync
     * mode the button saves each of them.
     */
    private ItemListaModel[] modelos;
    /**
     * Replaced, not updated, on every search and select-all toggle, so always read the current
     * instance.
     */
    private MovimientosItemListaAdapter adapter;
    /**
     * Read-only mode: hides the action button (except in sync mode) and limits generateData to
     * filtering the preset items, without group headers.
     */
    private boolean datos_predefinidos_sin_opciones_recibir=false;
    /**
     * Hides the select-all checkbox and is passed on to the adapter.
     */
    private boolean mostrar_solo_movimientos=false;
    public ListView lgv;

    /**
     * Factory without preset items: generateData then queries the helper, or, in read-only mode,
     * yields an empty list.
     */
    public static MovimientosFragment newInstance(int index, int agrupador, boolean noPermitirGeneracionRecepcion) {
        MovimientosFragment f = new MovimientosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, index);
        f.setArguments(bundle);
        // Retention keeps this instance, and so the fields set below, across configuration
        // changes, since they are not stored in the bundle.
        f.setRetainInstance(true);

        f.setAgrupador(agrupador);
        f.setDatos_predefinidos_sin_opciones_recibir(noPermitirGeneracionRecepcion);


        return f;
    }

    /**
     * With varargs, leaving the items out passes an empty array, so only an explicit null throws
     * here.
     */
    public static MovimientosFragment newInstance(int index, int agrupador,boolean noPermitirGeneracionRecepcion, ItemListaModel... items_local) throws Exception {
        if (noPermitirGeneracionRecepcion && items_local==null)
            throw new Exception("En vista solo lectura se deben especificar los IDs de movimientos a presentar.");

        MovimientosFragment f = new MovimientosFragment();
        f.setModelos(items_local);

        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, index);
        f.setArguments(bundle);
        f.setRetainInstance(true);

        f.setAgrupador(agrupador);
        // Sync grouping always shows movements only; this factory takes no flag for it.
        if(agrupador==MovimientosRecepcionesHelper.AGRUPADO_SYNC)
            f.setMostrar_solo_movimientos(true);
        f.setDatos_predefinidos_sin_opciones_recibir(noPermitirGeneracionRecepcion);

        return f;
    }

    /**
     * Like the previous factory, but takes the show-only-movements flag directly and, with
     * seleccionar_todos, marks every given item as checked first; these are the caller's own
     * objects, so the caller sees the change.
     */
    public static MovimientosFragment newInstance(int index, int agrupador,boolean noPermitirGeneracionRecepcion,boolean soloMovimientos,boolean seleccionar_todos, ItemListaModel... items_local) throws Exception {
        if (noPermitirGeneracionRecepcion && items_local==null)
            throw new Exception("En vista solo lectura se deben especificar los IDs de movimientos a presentar.");

        if(seleccionar_todos && items_local!=null){
            for(ItemListaModel ils:items_local){
                ils.setItem_check(true);
            }
        }

        MovimientosFragment f = new MovimientosFragment();
        f.setModelos(items_local);

        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, index);
        f.setArguments(bundle);
        f.setRetainInstance(true);

        f.setAgrupador(agrupador);
        f.setDatos_predefinidos_sin_opciones_recibir(noPermitirGeneracionRecepcion);

        f.setMostrar_solo_movimientos(soloMovimientos);


        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment created without arguments gets index -1.
        index = getArguments() != null ? getArguments().getInt(INDEX) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Any failure while building the view is printed and the method returns null, so the
        // fragment then has no view.
        try {
            final View v = inflater.inflate(R.layout.fragment_movimientos, container, false);

            lgv = (ListView) v.findViewById(R.id.listview);

            // The first fill passes a null filter, which keeps every item.
            adapter = new MovimientosItemListaAdapter(container.getContext(), generateData(container.getContext(),null),agrupador);
            adapter.setMostrar_solo_movimientos(mostrar_solo_movimientos);

            lgv.setAdapter(adapter);

            View footer=v.findViewById(R.id.barra_busqueda_recibir);
            CheckBox chk=(CheckBox) footer.findViewById(R.id.chk_tag_all);

            // Sets the check on every item in the adapter's full list, then builds a fresh adapter
            // from that same list so the rows redraw with the new state.
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    List<ItemListaModel> elements=adapter.getLista_todos_los_modelos();
                    for(ItemListaModel il: elements) {
                        il.setItem_check(isChecked);
                    }

                    adapter= new MovimientosItemListaAdapter(container.getContext(),elements,agrupador);



                    lgv.setAdapter(adapter);
                    lgv.invalidate();

                }
            });

            // INVISIBLE keeps the checkbox's space in the footer, unlike GONE.
            if(mostrar_solo_movimientos)
                chk.setVisibility(View.INVISIBLE);
            else
                chk.setVisibility(View.VISIBLE);

            EditText txt=(EditText) footer.findViewById(R.id.txtBusquedaMovimientos);

            /**
             * Búsqueda de items por algún criterio...
             */
            txt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each change rebuilds the list with the whole current text as filter; for
                        // preset items an empty text matches every one, since any id text contains
                        // "".
                        adapter = new MovimientosItemListaAdapter(container.getContext(), generateData(container.getContext(),s.toString()), agrupador);
                        adapter.setMostrar_solo_movimientos(mostrar_solo_movimientos);
                        lgv.setAdapter(adapter);
                        lgv.invalidate();
                    }
                    catch (Exception ex){
                        // If generateData throws, the field keeps the previous adapter and the
                        // list stays as it was.
                        Log.e("error",ex.getMessage(), ex);
                        ex.printStackTrace(System.out);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            Button gr= (Button) footer.findViewById(R.id.btnGenerarRecepcionMovimiento);

            gr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sync mode ignores checks and search: it saves every preset item with its own
                    // SaveRecepcionTask call, so modelos must be set.
                    if(agrupador== MovimientosRecepcionesHelper.AGRUPADO_SYNC){


                        MovimientosDataBaseHelper mh=new MovimientosDataBaseHelper(getActivity());
                        Log.i("info","Entrando a sincronizacion.");
                        for(ItemListaModel ils: modelos){
                            // The full movement is rebuilt from its stored JSON by id; its
                            // MotivoRecepcionID, Cliente, Calificacion, FechaRecepcion and
                            // ObservacionRecepcion feed the save.
                            Movimiento local_item= mh.GetMovimientoFromJSON(ils.getId());
                            RecepcionToSave[] rs=new RecepcionToSave[1];
                            rs[0]=new RecepcionToSave(ils.getId(),local_item.BultosMovimiento);

                            Movimiento[] mo = new Movimiento[1];
                            // rs.length - 1 is 0: both lists hold just this one movement.
                            mo[rs.length-1]=local_item;
                            new SaveRecepcionTask().Process(getActivity(),Arrays.asList(rs),Arrays.asList(mo),
                                    local_item.MotivoRecepcionID,local_item.Cliente,local_item.Calificacion,
                                    local_item.FechaRecepcion,local_item.ObservacionRecepcion);
                        }




                        return;
                    }
                    // Outside sync mode at least one checked item is needed; they go to the
                    // options screen as a Parcelable array along with the grouping mode.
                    if(adapter.getLista_modelos_Seleccionados().size()>0){
                        Intent i = new Intent(container.getContext(), ViewBotoneraOpcionesActivity.class);
                        i.putExtra("lista_movimientos", adapter.getLista_modelos_Seleccionados().toArray(new Parcelable[0]));
                        i.putExtra("agrupador", agrupador);

                        container.getContext().startActivity(i);
                    }
                    else{

                        ResultadoDialogHandler.ShowNotifier(container.getContext(),container.getContext().getResources().getString(R.string.mensajes_movimientos_no_seleccionados_titulo ), container.getContext().getString(R.string.mensajes_movimientos_no_seleccionados_mensaje));
                    }

                }
            });

            // Order matters: the sync block below overrides the read-only hiding, so in sync mode
            // the button is always visible.
            gr.setVisibility(datos_predefinidos_sin_opciones_recibir?View.GONE:View.VISIBLE);
            if(agrupador== MovimientosRecepcionesHelper.AGRUPADO_SYNC) {
                gr.setVisibility(View.VISIBLE);
                gr.setText(R.string.botones_temporales_sincronizar);
                gr.setBackgroundColor(getActivity().getResources().getColor(R.color.bright_foreground_material_dark));
                gr.setTextColor((getActivity().getResources().getColor(R.color.color_azul_oscuro)));

            }
            footer.invalidate();
            return v;
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
        }

        return null;
    }

    /**
     * Builds the rows to show, keeping only items that match filter when it is non-null; the two
     * modes differ in data source, case handling and grouping.
     */
    private List<ItemListaModel> generateData(final Context context, final String filter) throws Exception {
        List<ItemListaModel> model_data=null;

        if(!datos_predefinidos_sin_opciones_recibir) {

            MovimientosRecepcionesHelper mh = new MovimientosRecepcionesHelper(context);
            model_data=new ArrayList<ItemListaModel>();

            List<ItemListaModel> temp_data=null;
            // Preset items take precedence over the database query; in this branch every field is
            // matched case-sensitively.
            if(modelos!=null && modelos.length>0){

                List<ItemListaModel> initialList = Arrays.asList(modelos);
                Collection<ItemListaModel> filteredCollection = CollectionUtils.select(initialList, new Predicate<ItemListaModel>() {

                    @Override
                    public boolean evaluate(ItemListaModel object) {
                        if(filter!=null){
                            boolean c1=object.getTitulo()==null ? false :  object.getTitulo().contains(filter);
                            boolean c2=object.getSub_titulo_1()==null ? false :  object.getSub_titulo_1().contains(filter);
                            boolean c3=object.getSub_titulo_2()==null ? false :  object.getSub_titulo_2().contains(filter);
                            boolean c4=object.getSub_titulo_3()==null ? false :  object.getSub_titulo_3().contains(filter);
                            boolean c5=object.getNumero_bultos()==null ? false :  object.getNumero_bultos().contains(filter);
                            // The id is matched on its text form, e.g. id 1234 matches filter
                            // "23".
                            boolean c6=Integer.valueOf(object.getId())==null ? false :  String.valueOf(object.getId()).contains(filter);

                            if(!c1&&!c2&&!c3&&!c4&&!c5&&!c6){
                                return false;
                            }
                        }
                        return true;
                    }
                });

                temp_data=new ArrayList<>(filteredCollection);
            }
            else
                temp_data=mh.getListaMovimientos(agrupador,filter);

            if(temp_data!=null) {

                // Shadows the field: holds the last group string seen, starting empty, so items
                // whose group is blank get no header.
                String agrupador = "";

                for (int h = 0; h <= temp_data.size() - 1; h++) {
                    ItemListaModel m = temp_data.get(h);
                    // Inserts a header row, a copy of the item flagged as header, whenever the
                    // trimmed group string changes; e.g. groups A, A, B give header A, item, item,
                    // header B, item. Items with a null group get no header and leave the current
                    // group unchanged, so the input order decides how many headers appear.
                    if (m.getCadena_agrupadora() != null && !m.getCadena_agrupadora().trim().equals(agrupador.trim())) {
                        agrupador = m.getCadena_agrupadora();
                        ItemListaModel g = new ItemListaModel(m);
                        g.setGroupHeader(true);
                        g.setCadena_agrupadora(agrupador);
                        model_data.add(g);
                    }
                    model_data.add(m);
                }
            }

            if(temp_data.size()<=0)
                temp_data.add(new ItemListaModel("No existente.",true));
        }
        else {
            // Read-only: only preset items are used; with none the list stays empty, and no
            // headers are added.
            model_data=new ArrayList<>();

                if(modelos!=null && modelos.length>0){

                    List<ItemListaModel> initialList = Arrays.asList(modelos);
                    Collection<ItemListaModel> filteredCollection = CollectionUtils.select(initialList, new Predicate<ItemListaModel>() {

                        @Override
                        public boolean evaluate(ItemListaModel object) {
                            if(filter!=null){
                                // Unlike the other branch, only the title stays case-sensitive;
                                // the other fields are compared in upper case.
                                boolean c1=object.getTitulo()==null ? false :  object.getTitulo().contains(filter);
                                boolean c2=object.getSub_titulo_1()==null ? false :  object.getSub_titulo_1().toUpperCase().contains(filter.toUpperCase());
                                boolean c3=object.getSub_titulo_2()==null ? false :  object.getSub_titulo_2().toUpperCase().contains(filter.toUpperCase());
                                boolean c4=object.getSub_titulo_3()==null ? false :  object.getSub_titulo_3().toUpperCase().contains(filter.toUpperCase());
                                boolean c5=object.getNumero_bultos()==null ? false :  object.getNumero_bultos().toUpperCase().contains(filter.toUpperCase());
                                boolean c6=Integer.valueOf(object.getId())==null ? false :  String.valueOf(object.getId()).toUpperCase().contains(filter.toUpperCase());

                                if(!c1&&!c2&&!c3&&!c4&&!c5&&!c6){
                                    return false;
                                }
                            }
                            return true;
                        }
                    });

                    model_data=new ArrayList<>(filteredCollection);
                }

        }

        return model_data;
    }

    /**
     * Receptable hook: the returned Runnable opens RecepcionActivity with the operation type and,
     * when given, the items; nothing starts until the caller runs it.
     */
    @Override
    public Runnable generar_operacion(final Context contexto, final int tipo_operacion, final Parcelable[] objects) {
        return new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(contexto, RecepcionActivity.class);
                i.putExtra("tipo_operacion", tipo_operacion);
                if(objects!=null)
                    i.putExtra("lista_movimientos", objects);

                contexto.startActivity(i);

            }
        };
    }

    @Override
    public Runnable cancelar_operacion(Context context, int tipo_operacion, Parcelable[] objects) {
        // Offers no cancel action; callers get null.
        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAgrupador() {
        return agrupador;
    }

    public void setAgrupador(int agrupador) {
        this.agrupador = agrupador;
    }

    public ItemListaModel[] getModelos() {
        return modelos;
    }

    public void setModelos(ItemListaModel[] modelos) {
        this.modelos = modelos;
    }

    public MovimientosItemListaAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MovimientosItemListaAdapter adapter) {
        this.adapter = adapter;
    }

    public void setMostrar_solo_movimientos(boolean mostrar_solo_movimientos) {
        this.mostrar_solo_movimientos = mostrar_solo_movimientos;
    }

    public boolean isDatos_predefinidos_sin_opciones_recibir() {
        return datos_predefinidos_sin_opciones_recibir;
    }

    public void setDatos_predefinidos_sin_opciones_recibir(boolean datos_predefinidos_sin_opciones_recibir) {
        this.datos_predefinidos_sin_opciones_recibir = datos_predefinidos_sin_opciones_recibir;
    }


}
