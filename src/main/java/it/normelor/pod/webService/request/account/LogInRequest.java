/*
 * Login payload with ApplicationKeyToLogin, DomainKey, UserName, Password and a Dispositivo. It
 * does not extend RequestBase, and Dispositivo starts null.
 */
package it.normelor.pod.webService.request.account;

import it.normelor.pod.webService.entities.Dispositivo;

public class LogInRequest
{
    public String ApplicationKeyToLogin;
    public String DomainKey;
    public String UserName;
    public String Password;
    public Dispositivo Dispositivo;

    public LogInRequest()
    {
        ApplicationKeyToLogin = "";
        DomainKey = "";
        UserName = "";
        Password = "";
        Dispositivo = null;
    }
}
