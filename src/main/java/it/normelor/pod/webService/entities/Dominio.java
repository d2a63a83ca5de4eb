/*
 * A selectable domain with a name and logo addresses; toString returns the bare name, so lists
 * show only that.
 */
package it.normelor.pod.webService.entities;

public class Dominio {
    public int ID;
    public String Nombre;
    public String LogoUri;
    public String ThumbnailLogoUri;
    public Dominio(){
        ID = 0;
        Nombre = "";
        LogoUri = "";
        ThumbnailLogoUri = "";
    }

    @Override
    public String toString() {
        return Nombre;
    }
}
