/*
 * Carries only an EnvironmentKey, which starts empty; this class does not extend RequestBase.
 */
package it.normelor.pod.webService.request.account;

public class GetDomainsRequest
{
    public String EnvironmentKey;

    public GetDomainsRequest()
    {
        EnvironmentKey = "";
    }
}
