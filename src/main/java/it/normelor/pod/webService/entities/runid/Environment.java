/*
 * Describes an environment by Key, Description, HtmlColor and its EnvironmentValues list, which
 * starts null. HtmlColor defaults to #b7c0c7, and toString returns Description.
 */
package it.normelor.pod.webService.entities.runid;

import java.util.List;

public class Environment
{
    public String Key;
    public String Description;
    public String HtmlColor;

    public List<EnvironmentValues> Values;

    public Environment()
    {
        Key = "";
        Description = "";
        HtmlColor = "#b7c0c7";
        Values = null;
    }

    @Override
    public String toString()
    {
        return Description;
    }
}
