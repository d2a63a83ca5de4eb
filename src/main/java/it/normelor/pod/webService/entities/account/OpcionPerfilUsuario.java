/*
 * Describes one profile option by ID, Key and Nombre; toString returns Key, so string conversion
 * shows the key and not the name.
 */
package it.normelor.pod.webService.entities.account;

public class OpcionPerfilUsuario
{
    public int ID;
    public String Key;
    public String Nombre;

    public OpcionPerfilUsuario()
    {
        ID = 0;
        Key = "";
        Nombre = "";
    }

    @Override
    public String toString()
    {
        return this.Key;
    }
}
