/*
 * Extends ResponseBase with the Usuario returned by login, which stays null when the reply has
 * none.
 */
package it.normelor.pod.webService.response.account;

import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.response.ResponseBase;

public class LogInResponse extends ResponseBase
{
    public Usuario Usuario;

    public LogInResponse()
    {
        Usuario = null;
    }
}
