/*
 * Extends ResponseBase with seven lists: CategoriasMotivo, PrioridadesMovimiento, TiposArribo,
 * TiposBulto, TiposFoto, TiposMovimiento and Links. Each list starts null, and any list missing
 * from the parsed reply stays null, so readers must null-check each one on its own.
 */
package it.normelor.pod.webService.response;

import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.entities.Link;
import it.normelor.pod.webService.entities.PrioridadMovimiento;
import it.normelor.pod.webService.entities.TipoArribo;
import it.normelor.pod.webService.entities.TipoBulto;
import it.normelor.pod.webService.entities.TipoFoto;
import it.normelor.pod.webService.entities.TipoMovimiento;

import java.util.List;

public class GetParametrosResponse extends ResponseBase
{
    public List<CategoriaMotivo> CategoriasMotivo;
    public List<PrioridadMovimiento> PrioridadesMovimiento;
    public List<TipoArribo> TiposArribo;
    public List<TipoBulto> TiposBulto;
    public List<TipoFoto> TiposFoto;
    public List<TipoMovimiento> TiposMovimiento;
    public List<Link> Links;

    /**
     * Because the lists start as null and not as empty lists, a list missing from the reply and an
     * empty list read differently after parsing.
     */
    public GetParametrosResponse()
    {
        CategoriasMotivo = null;
        PrioridadesMovimiento = null;
        TiposArribo = null;
        TiposBulto = null;
        TiposFoto = null;
        TiposMovimiento = null;
        Links = null;
    }
}
