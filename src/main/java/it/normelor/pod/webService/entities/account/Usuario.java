/*
 * Carries a user's identity, its DominioUsuario and PerfilUsuario, and the DebeCambiarPassword
 * flag. Dominio and Perfil start null, so callers must check them before reading nested fields.
 * toString returns UserName.
 */
package it.normelor.pod.webService.entities.account;

public class Usuario
{

    public int ID;
    public String Nombre;
    public String Apellido;
    public String UserName;
    public DominioUsuario Dominio;
    public PerfilUsuario Perfil;
    public boolean DebeCambiarPassword;

    public Usuario()
    {
        ID = 0;
        Nombre = "";
        Apellido = "";
        UserName = "";
        Dominio = null;
        Perfil = null;
        DebeCambiarPassword = false;
    }

    @Override
    public String toString()
    {
        return this.UserName;
    }
}
