/*
 * Holds a receiver's rating, name, identity document, notes and signature photo, and checks
 * whether they are complete. canSign and isValid apply the same name and rating checks; isValid
 * also requires a signature photo that has a file path, and it accepts any record flagged as
 * opting out. GetErrorMessage builds the matching user-facing text. Identity checks go through
 * isIdentificationDocumentValid, which picks a validator from the current user's domain setting.
 */
package it.normelor.pod.models;

import android.text.TextUtils;

import it.normelor.pod.common.Environment;
import it.normelor.pod.common.validators.identification.ChileIDValidator;
import it.normelor.pod.common.validators.identification.EcuadorIDValidator;
import it.normelor.pod.common.validators.identification.IDValidator;
import it.normelor.pod.common.validators.identification.NoneIDValidator;
import it.normelor.pod.common.validators.identification.PeruIDValidator;

public class Calificacion {
    public int Valor=0;
    public String NombreCalificador="";
    public String CedulaCalificador="";
    public String Observaciones="";
    public Foto FirmaCalificador= null;
    public boolean NoQuiereCalificarNiFirmar = false;
    public boolean UsuarioPideNoValidarIdentificacion = false;

    @Override
    public String toString() {
        return this.NombreCalificador+" -> "+this.Valor;
    }

    /**
     * Checks what is needed before signing: a name and a rating above zero, plus a valid identity
     * document only when incluirCamposReceptor is true.
     */
    public boolean canSign(boolean incluirCamposReceptor) {
        if (incluirCamposReceptor)
            return isIdentificationDocumentValid(CedulaCalificador) &&
                    !TextUtils.isEmpty(this.NombreCalificador) &&
                    this.Valor > 0
                    ;
        return  !TextUtils.isEmpty(this.NombreCalificador) &&
                this.Valor > 0
                ;
    }

    public boolean isValid(boolean incluirCamposReceptor) {
        // Opting out of rating and signing makes the record valid whatever the other fields hold.
        if(this.NoQuiereCalificarNiFirmar)
            return true;

        // Both branches require a non-null signature photo with a path; incluirCamposReceptor only
        // adds the identity check.
        return incluirCamposReceptor ?
                (
                    isIdentificationDocumentValid(CedulaCalificador) &&
                    !TextUtils.isEmpty(this.NombreCalificador) &&
                    this.Valor > 0 &&
                    this.FirmaCalificador!=null &&
                    this.FirmaCalificador.isValid()
                ) :
                (
                            !TextUtils.isEmpty(this.NombreCalificador) &&
                            this.Valor > 0 &&
                            this.FirmaCalificador!=null &&
                            this.FirmaCalificador.isValid()
                ) ;
    }


    /**
     * Adds one line per failed check, each ending in a newline, so an empty result means nothing
     * failed. Unlike isValid, it ignores NoQuiereCalificarNiFirmar, and the signature line depends
     * only on incluirAutorizadoSegunDocumtno.
     */
    public String GetErrorMessage(boolean incluirCamposReceptor, boolean incluirAutorizadoSegunDocumtno) {
        String message="";
        if(incluirCamposReceptor && !isIdentificationDocumentValid(this.CedulaCalificador))
            message="La Identificacion no es valida."+"  \n";
        if(TextUtils.isEmpty(this.NombreCalificador))
            message+="Debe solicitar el nombre de la persona que recibe la mercaderia."+" \n";
        if(this.Valor<=0)
            message+="Debe solicitar que califique el proceso." + " \n";
        if(incluirAutorizadoSegunDocumtno &&
                ( this.FirmaCalificador==null || !this.FirmaCalificador.isValid())
        )
            message += "Debe solicitar que firme." + " \n";

        return message;
    }


    public boolean isIdentificationDocumentValid(String document) {
        // When the user asks to skip validation, no domain validator is consulted.
        if(this.UsuarioPideNoValidarIdentificacion)
            return true;

        IDValidator validator = null;

        // The validator is chosen by the current domain's key; any unknown key falls back to
        // NoneIDValidator, the same as the explicit none key.
        switch (Environment.CurrentUser.Dominio.IDValidator) {
            case "id-validator-none":
                validator = new NoneIDValidator();
                break;

            case "id-validator-ch":
                validator = new ChileIDValidator();
                break;

            case "id-validator-ec":
                validator = new EcuadorIDValidator();
                break;

            case "id-validator-pe":
                validator = new PeruIDValidator();
                break;

            default:
                validator = new NoneIDValidator();
        }

        return validator.IsValid(document);
    }
}
