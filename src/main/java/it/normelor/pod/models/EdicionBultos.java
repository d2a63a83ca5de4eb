/*
 * Holds the edited packages of one movement and sums their received quantities; a null or empty
 * list gives a total of zero.
 */
package it.normelor.pod.models;

import it.normelor.pod.webService.entities.BultoMovimiento;

import java.util.List;

public class EdicionBultos {
    public long MovimientoID = 0;

    public List<BultoMovimiento> BultosEditados = null;

    public int GetTotalBultosProceso() {
        if(this.BultosEditados == null || this.BultosEditados.size() == 0)
            return 0;

        int total = 0;
        for(BultoMovimiento m : BultosEditados) {
            total += m.CantidadRecibida;
        }

        return total;
    }
}
