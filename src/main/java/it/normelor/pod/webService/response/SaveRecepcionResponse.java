/*
 * Extends ResponseBase with the idsMovimientos list of Long values and a DeviceID.
 */
package it.normelor.pod.webService.response;

import java.util.List;

public class SaveRecepcionResponse extends ResponseBase
{
    public List<Long> idsMovimientos;
    public String DeviceID;

    public SaveRecepcionResponse()
    {
        idsMovimientos = null;
        DeviceID = "";
    }
}
