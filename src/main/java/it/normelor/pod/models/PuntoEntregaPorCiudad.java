/*
 * Pairs a Ciudad string with a list of PuntoEntrega entries.
 */
package it.normelor.pod.models;

import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.List;

public class PuntoEntregaPorCiudad {

    public String Ciudad = "";
    public List<PuntoEntrega> PuntosEntrega;
}
