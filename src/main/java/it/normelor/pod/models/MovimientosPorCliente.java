/*
 * Groups a client's id and name with that client's movements.
 */
package it.normelor.pod.models;

import it.normelor.pod.webService.entities.Movimiento;

import java.util.List;

public class MovimientosPorCliente {

    public int ClienteID = 0;
    public String ClienteNombre = "";
    public List<Movimiento> Movimientos;
}
