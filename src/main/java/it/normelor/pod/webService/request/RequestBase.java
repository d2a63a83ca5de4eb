/*
 * Caller identity shared by the request types that extend it: UsuarioID, UserName and DominioID,
 * which the tasks copy from Environment.CurrentUser. toString returns UserName.
 */
package it.normelor.pod.webService.request;

public class RequestBase
{
    public int UsuarioID;
    public String UserName;
    public int DominioID;
    public String Info;

    public RequestBase()
    {
        UsuarioID = 0;
        UserName = "";
        DominioID = 0;
        Info = "";
    }

    @Override
    public String toString()
    {
        return this.UserName;
    }
}
