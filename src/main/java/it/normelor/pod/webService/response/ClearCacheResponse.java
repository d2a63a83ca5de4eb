/*
 * Extends ResponseBase with the MovimientoStatus list that ClearCacheTask uses to delete or update
 * local records.
 */
package it.normelor.pod.webService.response;

import it.normelor.pod.webService.entities.MovimientoStatus;

import java.util.List;

public class ClearCacheResponse extends ResponseBase
{
    public List<MovimientoStatus> status;

    public ClearCacheResponse()
    {
        status = null;
    }
}
