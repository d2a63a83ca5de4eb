/*
 * Extends RequestBase with the HistorialArriboToSave list to send. The list starts null rather
 * than empty, so a request built without it carries no list at all.
 */
package it.normelor.pod.webService.request;

import it.normelor.pod.webService.entities.HistorialArriboToSave;

import java.util.List;

public class NotificarArriboRequest extends RequestBase
{
    public List<HistorialArriboToSave> HistorialesToSave;

    public NotificarArriboRequest()
    {
        HistorialesToSave = null;
    }
}
