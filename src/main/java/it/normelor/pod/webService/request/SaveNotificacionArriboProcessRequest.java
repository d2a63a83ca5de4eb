/*
 * Extends RequestBase with one ProcesoNotificacionArribo, which starts null, and a DeviceID, which
 * starts as an empty string.
 */
package it.normelor.pod.webService.request;

import it.normelor.pod.models.ProcesoNotificacionArribo;

public class SaveNotificacionArriboProcessRequest extends RequestBase
{
    public ProcesoNotificacionArribo Proceso;
    public String DeviceID;

    public SaveNotificacionArriboProcessRequest()
    {
        Proceso = null;
        DeviceID = "";
    }
}
