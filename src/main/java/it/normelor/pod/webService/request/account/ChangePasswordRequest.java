/*
 * Extends RequestBase with the current, new and confirmation passwords. ChangePasswordTask copies
 * them in before posting, and all three start empty.
 */
package it.normelor.pod.webService.request.account;

import it.normelor.pod.webService.request.RequestBase;

public class ChangePasswordRequest extends RequestBase
{
    public String CurrentPassword;
    public String NewPassword;
    public String ConfirmNewPassword;

    public ChangePasswordRequest()
    {
        CurrentPassword = "";
        NewPassword = "";
        ConfirmNewPassword = "";
    }
}
