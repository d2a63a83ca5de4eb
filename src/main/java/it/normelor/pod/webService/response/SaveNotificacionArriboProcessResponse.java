/*
 * Extends ResponseBase with MORs, a MovimientoOperationResult list that starts null until the
 * reply fills it.
 */
package it.normelor.pod.webService.response;

import it.normelor.pod.webService.entities.MovimientoOperationResult;

import java.util.List;

public class SaveNotificacionArriboProcessResponse extends ResponseBase
{
    public List<MovimientoOperationResult> MORs;

    public SaveNotificacionArriboProcessResponse()
    {
        MORs = null;
    }
}
