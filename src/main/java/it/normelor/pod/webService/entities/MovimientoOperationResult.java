/*
 * Reports the outcome of an operation on one movement: its ID, process time, message, success flag
 * and a related ID. The no-argument constructor leaves everything zero or empty. The other two
 * stamp FechaProceso with the current time from DateUtils.
 */
package it.normelor.pod.webService.entities;

import it.normelor.pod.common.DateUtils;

public class MovimientoOperationResult {
    public long MovimientoID;
    public String FechaProceso;
    public String MensajeProceso;
    public boolean ProcesoCorrecto;
    public long RelatedID;

    public MovimientoOperationResult(){
        MovimientoID = 0;
        FechaProceso = "";
        MensajeProceso = "";
        ProcesoCorrecto = false;
        RelatedID = 0;
    }

    /**
     * Resets every field to its default, then sets the ID and the time; ProcesoCorrecto stays
     * false, so success must be set afterwards.
     */
    public MovimientoOperationResult(long movimientoId){
        MovimientoID = 0;
        FechaProceso = "";
        MensajeProceso = "";
        ProcesoCorrecto = false;
        RelatedID = 0;

        MovimientoID = movimientoId;
        FechaProceso = DateUtils.GetCurrentDateTimeInStringForUser();
    }

    /**
     * RelatedID stays zero in every constructor and must be assigned separately.
     */
    public MovimientoOperationResult(long movimientoId, String mensajeProceso, boolean procesoCorrecto){
        MovimientoID = 0;
        FechaProceso = "";
        MensajeProceso = "";
        ProcesoCorrecto = false;
        RelatedID = 0;

        MovimientoID = movimientoId;
        MensajeProceso = mensajeProceso;
        ProcesoCorrecto = procesoCorrecto;
        FechaProceso = DateUtils.GetCurrentDateTimeInStringForUser();
    }
}
