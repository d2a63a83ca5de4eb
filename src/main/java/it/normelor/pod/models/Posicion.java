/*
 * Holds a coordinate pair and provider name; toString gives e.g. "1.5,-2.0 (gps)".
 */
package it.normelor.pod.models;

public class Posicion {
    public double Latitude;
    public double Longitude;
    public String BestProvider;

    @Override
    public String toString() {
        return ""+this.Latitude+","+this.Longitude+" ("+this.BestProvider+ ")";
    }
}
