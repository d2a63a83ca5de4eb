/*
 * Takes a snapshot of a reception from a Movimiento plus the device time and the recipient's name.
 * It copies the reception date, the received package total, the position and the sync date. It
 * then resolves the reason name and the current user's details from the shared Environment state.
 */
package it.normelor.pod.webService.entities;

public class HistorialRecepcion {
    public long ID;
    public String FechaRecepcion;
    public int BultosEntregados;
    public String GeoLatitud;
    public String GeoLongitud;
    public String ProveedorPosicionamiento;
    public String FechaSincronizacion;
    public String FechaDispositivo;
    public String PersonaRecibe;
    public int MotivoID;
    public String Motivo;
    public int UsuarioID;
    public String Usuario;

    /**
     * Requires a non-null movimiento and a current user set in Environment, because both are
     * dereferenced here.
     */
    public HistorialRecepcion(Movimiento movimiento, String fechaDispositivo, String personaRecibe){
        this.ID = 0;
        this.FechaRecepcion = movimiento.FechaRecepcion;
        this.BultosEntregados = movimiento.TotalBultosRecibido;
        this.GeoLatitud = movimiento.GeoLatitud;
        this.GeoLongitud = movimiento.GeoLongitud;
        this.ProveedorPosicionamiento = movimiento.ProveedorPosicionamiento;
        this.FechaSincronizacion = movimiento.FechaSincronizacion;
        this.FechaDispositivo = fechaDispositivo;
        this.PersonaRecibe = personaRecibe;
        this.MotivoID = movimiento.MotivoRecepcionID;
        this.Motivo = "";

        // The reason lookup runs only for positive IDs; any exception is printed and swallowed,
        // which leaves Motivo as an empty string.
        if(MotivoID > 0)
            try {this.Motivo = it.normelor.pod.common.Environment.GetMotivo(this.MotivoID).Nombre;}
            catch (Exception e) { e.printStackTrace(); }

        this.UsuarioID = it.normelor.pod.common.Environment.CurrentUser.ID;
        // Builds "first last(username)", with no space before the parenthesis.
        this.Usuario = it.normelor.pod.common.Environment.CurrentUser.Nombre
                        + " " + it.normelor.pod.common.Environment.CurrentUser.Apellido
                        + "(" + it.normelor.pod.common.Environment.CurrentUser.UserName + ")";

    }
}
