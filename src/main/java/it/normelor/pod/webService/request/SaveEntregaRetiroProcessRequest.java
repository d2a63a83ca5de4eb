/*
 * Extends RequestBase with one ProcesoEntregaRetiro, which starts null, and a DeviceID, which
 * starts as an empty string.
 */
package it.normelor.pod.webService.request;

import it.normelor.pod.models.ProcesoEntregaRetiro;

public class SaveEntregaRetiroProcessRequest extends RequestBase
{
    public ProcesoEntregaRetiro Proceso;
    public String DeviceID;

    public SaveEntregaRetiroProcessRequest()
    {
        Proceso = null;
        DeviceID = "";
    }
}
