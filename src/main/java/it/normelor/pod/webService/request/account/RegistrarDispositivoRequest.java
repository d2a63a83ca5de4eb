/*
 * Pairs a Dispositivo, which starts null, with a DominioID, which starts at zero. The class does
 * not extend RequestBase.
 */
package it.normelor.pod.webService.request.account;

import it.normelor.pod.webService.entities.Dispositivo;

public class RegistrarDispositivoRequest
{
    public Dispositivo Dispositivo;
    public int DominioID;

    public RegistrarDispositivoRequest()
    {
        Dispositivo = null;
        DominioID = 0;
    }
}
