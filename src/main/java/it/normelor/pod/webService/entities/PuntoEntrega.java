/*
 * A delivery point combining company ID, RucEmpresa and company name, address parts, coordinates
 * with their provider, the last updater and a domain; toString shows the company, then the
 * address.
 */
package it.normelor.pod.webService.entities;

import android.text.TextUtils;

@SuppressWarnings("WeakerAccess")
public class PuntoEntrega {
    public int EmpresaID;
    public String RucEmpresa;
    public String Empresa;
    public String GeoLatitud;
    public String GeoLongitud;
    public long DireccionID;
    public String Direccion;
    public String Sector;
    public String Ciudad;
    public String DireccionAdicional;
    public String ProveedorPosicionamiento;
    public String UsuarioActualizo;
    public int DominioID;

    public PuntoEntrega(){
        EmpresaID = 0;
        RucEmpresa = "";
        Empresa = "";
        GeoLatitud = "";
        GeoLongitud = "";
        DireccionID = 0;
        Direccion = "";
        Sector = "";
        Ciudad = "";
        DireccionAdicional = "";
        ProveedorPosicionamiento = "";
        UsuarioActualizo = "";
        DominioID = 0;
    }

    /**
     * Returns "lat, lon" only when both coordinates are non-empty; for example "-2.1" and "-79.9"
     * give "-2.1, -79.9", and if either is null or empty the result is an empty string.
     */
    public String getCoordenadasGeoReferencia(){
        if(!TextUtils.isEmpty(GeoLatitud) && !TextUtils.isEmpty(GeoLongitud))
            return GeoLatitud + ", " + GeoLongitud;
        return "";
    }

    @Override
    public String toString() {
        return String.format("%s - %s", Empresa, Direccion);
    }
}
