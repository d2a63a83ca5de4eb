/*
 * Extends RequestBase with DomainKey, User and Email, all empty by default. The explicit super()
 * call changes nothing, because Java inserts it anyway.
 */
package it.normelor.pod.webService.request.account;

import it.normelor.pod.webService.request.RequestBase;

public class ForgetPasswordRequest extends RequestBase
{
    public String DomainKey;
    public String User;
    public String Email;

    public ForgetPasswordRequest()
    {
        super();
        DomainKey = "";
        User = "";
        Email = "";
    }
}
