/*
 * Holds a domain's DomainKey and Name, both starting as empty strings.
 */
package it.normelor.pod.webService.entities.account;

public class Domain
{
    public String DomainKey;
    public String Name;

    public Domain()
    {
        DomainKey = "";
        Name = "";
    }
}
