package it.normelor.pod.webService.response.account;

import it.normelor.pod.webService.entities.account.Domain;
import it.normelor.pod.webService.response.ResponseBase;

import java.util.List;

/**
 * There is no constructor of its own, so Domains starts null while Message and Info start empty,
 * as ResponseBase sets them.
 */
public class GetDomainsResponse extends ResponseBase
{
    public List<Domain> Domains;
}
