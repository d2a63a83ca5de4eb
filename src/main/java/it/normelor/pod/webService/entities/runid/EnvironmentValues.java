/*
 * One Key and Value entry of an Environment plus RelativeAditionalInfo; all three start as empty
 * strings, and toString returns Key.
 */
package it.normelor.pod.webService.entities.runid;

public class EnvironmentValues
{
    public String Key;
    public String Value;
    public String RelativeAditionalInfo;

    public EnvironmentValues()
    {
        Key = "";
        Value = "";
        RelativeAditionalInfo = "";
    }

    @Override
    public String toString()
    {
        return Key;
    }
}
