/*
 * Wraps a single movement ID as Value; it is zero by default, or set by the second constructor.
 */
package it.normelor.pod.webService.entities;

@SuppressWarnings("WeakerAccess")
public class MovimientoID {
    public long Value;
    public MovimientoID(){
        Value = 0;
    }
    public MovimientoID(long value){
        Value = value;
    }
}
