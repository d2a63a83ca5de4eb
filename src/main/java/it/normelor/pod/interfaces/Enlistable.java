/*
 * Contract for list entries exposing a title, a subtitle and display flags.
 */
package it.normelor.pod.interfaces;

public interface Enlistable {
    String getTitulo();
    String getSubTitulo();
    boolean muestraSubtitulo();
    boolean isAuxiliar();
}
