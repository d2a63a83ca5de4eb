/*
 * Row model for a selectable list whose items are passed between components as Parcelables. The
 * thirteen-argument constructor maps raw string fields onto the title, counters and three subtitle
 * slots according to a list type from 1 to 4, and picks the grouping string used to cluster rows;
 * another constructor builds group header rows. Getters add display logic: the extra-info counter
 * is capped at "9+" and header rows never report as checked. Parceling writes and reads fields in
 * one fixed order and leaves out the grouping string, the weight order and the header flag.
 */
package it.normelor.pod.models;

import android.os.Parcel;
import android.os.Parcelable;

import it.normelor.pod.R;
import it.normelor.pod.recepciones.RecepcionesEnvironment;

public class ItemListaModel implements Parcelable{
    private int icon;
    private String titulo;
    /**
     * Kept as text; getNumero_info_adicional shows any value above 9 as "9+".
     */
    private String numero_info_adicional;
    private String numero_bultos;
    private int id;
    private int tipo_movimiento_id;

    private String sub_titulo_1;
    private String sub_titulo_2;
    private String sub_titulo_3;
    private boolean info_prioridad;
    private boolean item_check;

    /**
     * Marks a section header row; such rows read as unchecked whatever item_check holds.
     */
    private boolean isGroupHeader = false;
    /**
     * Key that rows are grouped by; which source field fills it depends on the list type.
     */
    private String cadena_agrupadora;
    private String orden_peso;


    public ItemListaModel (){
        super();
    }

    /**
     * Builds a plain row with item_check false; subtitles, id and grouping string stay null or
     * zero.
     */
    public ItemListaModel(int icon, String titulo, String numero_info_adicional, String numero_bultos, boolean info_prioridad) {
        super();
        this.icon = icon;
        this.titulo = titulo;
        this.numero_info_adicional = numero_info_adicional;
        this.numero_bultos = numero_bultos;
        this.info_prioridad = info_prioridad;
        this.item_check = false;
    }

    public ItemListaModel(int icon, String titulo, String numero_info_adicional, String numero_bultos, boolean info_prioridad, boolean item_check) {
        this(icon, titulo, numero_info_adicional, numero_bultos, info_prioridad);
        this.item_check = item_check;
    }

    /**
     * tipo_lista picks the mapping: 1 titles by titulo_texto and groups by cadena_agrupadora, 2
     * titles by clienteFantasia and groups by it, 3 titles by titulo_texto and groups by the
     * movement type name, 4 titles by id_proceso and sets no grouping string. Any other value
     * leaves title and subtitles null. Cases 1 to 4 set sub_titulo_2 to "-" and sub_titulo_3 to
     * name plus code, e.g. tipo_nombre X with tipo_codigo 7 gives "X (7)".
     */
    public ItemListaModel(int tipo_lista, String titulo_texto, String numeroRecibido, String clienteFantasia, String id_texto, String tipo_nombre, String tipo_codigo, String numeroBultos, String prioridad, String cantidadPendientesCalificar, String id_proceso, String cadena_agrupadora, int tipo_movimiento_id) {
        super();
        this.icon = R.drawable.ic_info;
        this.tipo_movimiento_id = tipo_movimiento_id;

        try{
		    // A non-numeric or null id_texto leaves id at -1000 instead of failing construction.
		    this.id = Integer.valueOf(id_texto);
        }catch(Exception ex){
            this.id = -1000;
        }

        switch (tipo_lista){
            case 1:
                this.titulo = titulo_texto;
                this.numero_info_adicional = cantidadPendientesCalificar;
                this.numero_bultos = numeroBultos;
                this.sub_titulo_1 = clienteFantasia;
                this.sub_titulo_2 = "-";
                this.sub_titulo_3 = tipo_nombre + " ("+tipo_codigo+")";
                // Priority is set when the text is non-null and not only whitespace: " " gives
                // false, "A" gives true.
                this.info_prioridad = (prioridad!=null && !prioridad.trim().equals(""))?true:false;
                this.item_check = false;
                // Null is stored as the empty string, so for this list type cadena_agrupadora is
                // never null.
                if (cadena_agrupadora==null)
                    cadena_agrupadora = "";
                this.cadena_agrupadora = cadena_agrupadora;
                break;
            case 2:
                this.titulo = clienteFantasia;
                this.numero_info_adicional = cantidadPendientesCalificar;
                this.numero_bultos = numeroBultos;
                this.sub_titulo_1 = titulo_texto;
                this.sub_titulo_2 = "-";
                this.sub_titulo_3 = tipo_nombre + " ("+tipo_codigo+")";
                this.info_prioridad = (prioridad!=null && !prioridad.trim().equals(""))?true:false;
                this.item_check = false;
                // Normalized only after titulo was assigned, so titulo can still be null while the
                // grouping string is empty.
                if (clienteFantasia==null)
                    clienteFantasia = "";
                this.cadena_agrupadora = clienteFantasia;
                break;

            case 3:
                this.titulo = titulo_texto;
                this.numero_info_adicional = cantidadPendientesCalificar;
                this.numero_bultos = numeroBultos;
                this.sub_titulo_1 = clienteFantasia;
                this.sub_titulo_2 = "-";
                this.sub_titulo_3 = tipo_nombre + " ("+tipo_codigo+")";
                this.info_prioridad = (prioridad!=null && !prioridad.trim().equals(""))?true:false;
                this.item_check = false;
                // The grouping string is the Nombre of the movement type looked up by
                // tipo_movimiento_id.
                this.cadena_agrupadora = RecepcionesEnvironment.getTipoMovimientoById(tipo_movimiento_id).Nombre;
                break;
            // This case sets no grouping string, so cadena_agrupadora stays null.
            case 4:
                this.titulo = id_proceso;
                this.numero_info_adicional = cantidadPendientesCalificar;
                this.numero_bultos = numeroBultos;
                this.sub_titulo_1 = id_texto;
                this.sub_titulo_2 = "-";
                this.sub_titulo_3 = tipo_nombre + " ("+tipo_codigo+")";
                this.info_prioridad = (prioridad!=null && !prioridad.trim().equals(""))?true:false;
                this.item_check = false;
                break;
        }

    }

    /**
     * Copies the same fields as the parcel does, so the grouping string, weight order and header
     * flag are not copied.
     */
    public ItemListaModel(ItemListaModel o) {
        super();
        this.icon = o.icon;
        this.item_check = o.item_check;
        this.titulo = o.titulo;
        this.sub_titulo_1 = o.sub_titulo_1;
        this.sub_titulo_2 = o.sub_titulo_2;
        this.sub_titulo_3 = o.sub_titulo_3;
        this.numero_info_adicional = o.numero_info_adicional;
        this.numero_bultos = o.numero_bultos;
        this.info_prioridad = o.info_prioridad;

        this.id = o.id;
        this.tipo_movimiento_id = o.tipo_movimiento_id;
    }

    /**
     * The header text becomes the title, with icon -1 and null counters; the cadena_agrupadora
     * field itself stays null, and the header flag takes the value passed in.
     */
    public ItemListaModel(String cadena_agrupadora, boolean groupHeader) {
        this(-1, cadena_agrupadora, null, null, false, false);
        this.isGroupHeader = groupHeader;
    }


    /** Getters y Setters **/
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Parses the stored text: "12" gives "9+" and "9" stays "9"; non-numeric or null text is
     * returned unchanged, because the parse failure is caught.
     */
    public String getNumero_info_adicional() {
        String salida = this.numero_info_adicional;
        try {
            int numero = Integer.valueOf(this.numero_info_adicional);
            if (numero > 9)
                salida = "9+";
        } catch (Exception e) {
            salida = this.numero_info_adicional;
        }
        return salida;
    }

    public void setNumero_info_adicional(String numero_info_adicional) {
        this.numero_info_adicional = numero_info_adicional;
    }

    public String getNumero_bultos() {
        return numero_bultos;
    }

    public void setNumero_bultos(String numero_bultos) {
        this.numero_bultos = numero_bultos;
    }

    public boolean isInfo_prioridad() {
        return info_prioridad;
    }

    public void setInfo_prioridad(boolean info_prioridad) {
        this.info_prioridad = info_prioridad;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }
    public void setGroupHeader(boolean groupHeader){
        this.isGroupHeader = groupHeader;
    }

    public boolean isItem_check() {
        // Header rows always read as unchecked, even after setItem_check(true).
        return item_check && !isGroupHeader;
    }

    public void setItem_check(boolean item_check) {
        this.item_check = item_check;
    }

    public String getSub_titulo_1() {
        return sub_titulo_1;
    }

    public void setSub_titulo_1(String sub_titulo_1) {
        this.sub_titulo_1 = sub_titulo_1;
    }

    public String getSub_titulo_2() {
        return sub_titulo_2;
    }

    public void setSub_titulo_2(String sub_titulo_2) {
        this.sub_titulo_2 = sub_titulo_2;
    }

    public String getSub_titulo_3() {
        return sub_titulo_3;
    }

    public void setSub_titulo_3(String sub_titulo_3) {
        this.sub_titulo_3 = sub_titulo_3;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCadena_agrupadora() {
        return cadena_agrupadora;
    }

    public void setCadena_agrupadora(String cadena_agrupadora) {
        this.cadena_agrupadora = cadena_agrupadora;
    }

    public String getOrden_peso() {
        return orden_peso;
    }

    public void setOrden_peso(String orden_peso) {
        this.orden_peso= orden_peso;
    }

    public int getTipo_movimiento_id() {
        return tipo_movimiento_id;
    }

    public void setTipo_movimiento_id(int tipo_movimiento_id) {
        this.tipo_movimiento_id = tipo_movimiento_id;
    }

    //Para usar Parcelable
    public static final Parcelable.Creator<ItemListaModel> CREATOR = new Parcelable.Creator<ItemListaModel>() {
        @Override
        public ItemListaModel createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel writes them; any change to one must
            // be mirrored in the other or fields will be read into the wrong slots.
            ItemListaModel temp = new ItemListaModel();
            temp.icon = source.readInt();
            temp.titulo = source.readString();
            temp.numero_info_adicional = source.readString();
            temp.numero_bultos = source.readString();
            // The two flags travel as one array: priority first, then the checked state.
            boolean[] array = new boolean[2];
            source.readBooleanArray(array);
            temp.info_prioridad = array[0];
            temp.item_check = array[1];
            temp.id = source.readInt();
            temp.tipo_movimiento_id = source.readInt();

            temp.sub_titulo_1 = source.readString();
            temp.sub_titulo_2 = source.readString();
            temp.sub_titulo_3 = source.readString();

            return temp;
        }

        @Override
        public ItemListaModel[] newArray(int size) {
            return new ItemListaModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is icon, three strings, the flag pair, two ints and three subtitles;
        // grouping string, weight order and header flag are not written, so they come back as
        // defaults.
        dest.writeInt(this.icon);
        dest.writeString(this.titulo);
        dest.writeString(this.numero_info_adicional);
        dest.writeString(this.numero_bultos);

        dest.writeBooleanArray(new boolean[]{this.info_prioridad, this.item_check});
        dest.writeInt(this.id);
        dest.writeInt(this.tipo_movimiento_id);

        dest.writeString(this.sub_titulo_1);
        dest.writeString(this.sub_titulo_2);
        dest.writeString(this.sub_titulo_3);
    }
}
