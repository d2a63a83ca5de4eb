/*
 * An extra note with a title and content; EsHtml marks whether the content is HTML, and lists show
 * only the title.
 */
package it.normelor.pod.webService.entities;

@SuppressWarnings("ALL")
public class InformacionAdicional {
    public long ID;
    public String Titulo;
    public String Contenido;
    public boolean EsHtml;

    public InformacionAdicional(){
        ID = 0;
        Titulo = "";
        Contenido = "";
        EsHtml = false;
    }

    @Override
    public String toString() {
        return Titulo;
    }
}
