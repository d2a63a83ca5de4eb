package it.normelor.pod.webService.entities;

import java.util.List;

/**
 * Groups a list of Motivo entries under a named category, with flags for multiple selection and
 * package changes; toString shows only the name.
 */
public class CategoriaMotivo {
    public int Id;
    public String Nombre;
    public String TipoMovimientoKey;
    public Boolean PermiteSeleccionMultiple;
    public Boolean PermiteCambioBultos;
    /**
     * Starts as null rather than an empty list, so callers must check it before iterating.
     */
    public List<Motivo> Motivos;

    public CategoriaMotivo(){
        Id = 0;
        Nombre = "";
        TipoMovimientoKey = "";
        PermiteSeleccionMultiple = false;
        PermiteCambioBultos = false;
        Motivos = null;
    }

    @Override
    public String toString() {
        return String.format("%s", Nombre);
    }
}
