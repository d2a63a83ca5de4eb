/*
 * A named URL entry with both fields starting empty; toString shows the name and the URL separated
 * by " - ".
 */
package it.normelor.pod.webService.entities;

public class Link {
    public int ID;
    public String Nombre;
    public String Url;

    public Link(){
        this.ID = 0;
        this.Nombre = "";
        this.Url = "";
    }

    @Override
    public String toString() {
        return String.format("%s - %s", Nombre, Url);
    }
}
