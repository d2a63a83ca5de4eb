/*
 * A photo type with an ID, name and key; toString gives the key, then the name.
 */
package it.normelor.pod.webService.entities;

public class TipoFoto {
    public int ID;
    public String Nombre;
    public String Key;

    public TipoFoto(){
        ID = 0;
        Nombre = "";
        Key = "";
    }

    @Override
    public String toString() {
        return String.format("%s - %s", Key, Nombre);
    }
}
