/*
 * Extends ResponseBase with the returned Movimiento list, which stays null when the reply does not
 * include it.
 */
package it.normelor.pod.webService.response;

import it.normelor.pod.webService.entities.Movimiento;

import java.util.List;

public class GetMovimientosResponse extends ResponseBase
{
    public List<Movimiento> movimientos;

    public GetMovimientosResponse()
    {
        movimientos = null;
    }
}
