/*
 * Extends RequestBase with the MovimientoID list that ClearCacheTask fills from pending local
 * records before posting.
 */
package it.normelor.pod.webService.request;

import it.normelor.pod.webService.entities.MovimientoID;

import java.util.List;

public class ClearCacheRequest extends RequestBase
{
    public List<MovimientoID> MovimientosID;

    public ClearCacheRequest()
    {
        MovimientosID = null;
    }
}
