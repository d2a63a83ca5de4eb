/*
 * Extends Dominio with DefinicionAgrupador, which starts empty, and IDValidator, which starts as
 * the string id-validator-none rather than empty.
 */
package it.normelor.pod.webService.entities.account;

import it.normelor.pod.webService.entities.Dominio;

public class DominioUsuario extends Dominio
{
    public String DefinicionAgrupador;
    public String IDValidator;

    public DominioUsuario()
    {
        super();
        DefinicionAgrupador = "";
        IDValidator = "id-validator-none";
    }
}
