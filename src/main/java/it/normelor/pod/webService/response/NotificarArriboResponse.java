/*
 * Extends ResponseBase with the HistorialArriboSaved list in HistorialesArriboSaved, which starts
 * null until the reply fills it.
 */
package it.normelor.pod.webService.response;

import it.normelor.pod.webService.entities.HistorialArriboSaved;

import java.util.List;

public class NotificarArriboResponse extends ResponseBase
{
    public List<HistorialArriboSaved> HistorialesArriboSaved;

    public NotificarArriboResponse()
    {
        HistorialesArriboSaved = null;
    }
}
