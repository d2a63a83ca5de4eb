/*
 * Common reply status: IsOk, Message and Info. IsOk is false until something sets it, and AddError
 * records only the first error.
 */
package it.normelor.pod.webService.response;

public class ResponseBase
{
    public String Message;
    public boolean IsOk;
    public String Info;
    private boolean establecioError;

    public ResponseBase()
    {
        Message = "";
        IsOk = false;
        Info = "";
        establecioError = false;
    }

    @Override
    public String toString()
    {
        return this.Message;
    }

    /**
     * Only the first call takes effect; later errors cannot overwrite it. A Gson-parsed instance
     * runs this constructor, so its first AddError still applies unless the JSON sets
     * establecioError.
     */
    public void AddError(String message, String info)
    {
        if (!this.establecioError)
        {
            this.Message = message;
            this.Info = info;
            this.establecioError = true;
            this.IsOk = false;
        }
    }
}
