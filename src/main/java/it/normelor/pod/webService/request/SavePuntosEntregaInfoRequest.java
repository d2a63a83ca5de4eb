/*
 * Extends RequestBase with the PuntoEntrega list in PuntosEntregaInfo. The list starts null, not
 * empty, until a caller assigns it.
 */
package it.normelor.pod.webService.request;

import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.List;

public class SavePuntosEntregaInfoRequest extends RequestBase
{
    public List<PuntoEntrega> PuntosEntregaInfo;

    public SavePuntosEntregaInfoRequest()
    {
        PuntosEntregaInfo = null;
    }
}
