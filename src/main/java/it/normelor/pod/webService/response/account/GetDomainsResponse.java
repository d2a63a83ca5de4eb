package it.normelor.pod.webService.response.account;

import it.normelor.pod.webService.entities.account.Domain;
import it.normelor.pod.webService.response.ResponseBase;

import java.util.List;

/**
 * There is no constructor, so Domains starts null and Message starts null rather than empty.
 */
public class GetDomainsResponse extends ResponseBase
{
    public List<Domain> Domains;
}
