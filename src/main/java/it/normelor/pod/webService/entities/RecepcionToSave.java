/*
 * Pairs a movement ID with its package lines for saving a reception; the list reference is stored
 * as passed, without copying.
 */
package it.normelor.pod.webService.entities;

import java.util.List;

public class RecepcionToSave {
    public long MovimientoID;
    public List<BultoMovimiento> BultosMovimiento;

    public RecepcionToSave(long movimientoID, List<BultoMovimiento> bultosMovimiento){
        this.MovimientoID = movimientoID;
        this.BultosMovimiento = bultosMovimiento;
    }
}
