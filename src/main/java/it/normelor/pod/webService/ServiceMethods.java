/*
 * Builds the full request URIs for the remote services. The path constants name the operations.
 * getAccountUriFor and getPodServicesUriFor make sure a method name starts with a slash, then
 * append it to a service base read from the "podServices" entry of the current service
 * environment. getRunidServiceEnvironmentUri instead reads a cached configuration address from
 * local memory storage and seeds a default on first use. The environment held by the common
 * Environment class must be set before the first two builders run, because they dereference its
 * Values.
 */
package it.normelor.pod.webService;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import it.normelor.pod.bdd.Memory;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.webService.entities.runid.Environment;
import it.normelor.pod.webService.entities.runid.EnvironmentValues;

public class ServiceMethods {
    
    public static final String GET_DOMAINS = "/getDomains";
    public static final String ACCOUNT_FORGET_PASSWORD = "/forgetPassword";
    public static final String ACCOUNT_LOGIN = "/login";
    public static final String ACCOUNT_CHANGE_PASSWORD = "/password";
    public static final String GET_MOVIMIENTOS = "/getMovimientos";
    public static final String GET_PARAMETROS = "/getParametros";
    public static final String REGISTRAR_DISPOSITIVO = "/registrarDispositivo";
    public static final String SAVE_RECEPCION = "/SaveReception";
    public static final String NOTIFICAR_ARRIBO = "/notificarArribo";
    public static final String SAVE_PICTURE_ARRIBO = "/savePictureArribo";
    public static final String SAVE_PICTURE_RECEPCION = "/savePictureRecepcion";
    public static final String SAVE_PUNTOS_ENTREGA_INFO = "/savePuntosEntrega";
    public static final String CLEAR_CACHE_ON_DEVICE = "/ClearCacheOnDevice";
    public static final String SAVE_PROCESO_NOTIFICACION_ARRIBO = "/SaveProcesoNotificacionArribo";
    public static final String SAVE_PROCESO_ENTREGA_RECEPCION = "/SaveProcesoEntregaRecepcion";

    private static Environment getServiceEnviroment(){
        return it.normelor.pod.common.Environment.CurrentServiceEnvironment;
    }

    /**
     * Scans every environment value without stopping, so if several keys match "podServices"
     * (ignoring case) the last one wins; the result stays null when none match.
     */
    private static String getBaseUri(){

        String baseUri = null;
        for(EnvironmentValues value : getServiceEnviroment().Values){
            if(value.Key.equalsIgnoreCase("podServices"))
                baseUri = value.Value;
        }

        return baseUri;
    }

    public static String getAccountUriFor(String methodToExecute){

        if(!methodToExecute.startsWith("/"))
            methodToExecute = "/" + methodToExecute;

        // The base is joined with no separator, so it must already end with a slash; for example
        // "login" becomes base + "rest/AccountService.svc/login".
        return getBaseUri() + "rest/AccountService.svc" + methodToExecute;
    }

    public static String getRunidServiceEnvironmentUri(Context context){

        MemoryDataBaseHelper dataBaseHelper = new MemoryDataBaseHelper(context);

        Memory memoryObject = dataBaseHelper.GetMemory("runid.common.environments");

        String czUrl;
        // On first use nothing is stored, so the default address is used and saved as a JSON
        // string; later calls then take the else branch and decode it the same way.
        if(memoryObject == null){
            czUrl = "http://services.example/RND/rest/CommonRestService.svc";
            Gson gson = new Gson();
            dataBaseHelper.SaveMemory("runid.common.environments", gson.toJson("http://services.example/RND/rest/CommonRestService.svc", String.class));
        } else{
            Gson gson = new Gson();
            czUrl = gson.fromJson(memoryObject.getContent(context), String.class);
        }

        // A null or empty stored address is returned as it is, instead of becoming a bare method
        // path.
        if(!TextUtils.isEmpty(czUrl))
            czUrl += "/GetEnvironmentConfigurations";

        return czUrl;
    }

    public static String getPodServicesUriFor(String methodToExecute){

        // Uses the same normalisation as getAccountUriFor, so "SaveReception" and "/SaveReception"
        // give the same URI.
        if(!methodToExecute.startsWith("/"))
            methodToExecute = "/" + methodToExecute;

        return getBaseUri() + "rest/PodService.svc" + methodToExecute;

    }
}
