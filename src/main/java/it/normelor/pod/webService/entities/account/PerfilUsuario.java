/*
 * Holds a profile's ID and Nombre and the OpcionPerfilUsuario list it can access. The list starts
 * null rather than empty, and toString returns Nombre.
 */
package it.normelor.pod.webService.entities.account;

import java.util.List;

public class PerfilUsuario
{
    public int ID;
    public String Nombre;
    public List<OpcionPerfilUsuario> OpcionesAccesibles;

    public PerfilUsuario()
    {
        ID = 0;
        Nombre = "";
        OpcionesAccesibles = null;
    }

    @Override
    public String toString()
    {
        return this.Nombre;
    }
}
