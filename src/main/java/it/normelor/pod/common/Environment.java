/*
 * Holds process-wide static state for the app together with static helpers that other code calls
 * without an instance. The public static lists serve as in-memory catalogs. The Get* lookup
 * methods scan them linearly and throw when nothing matches, so each list must be assigned before
 * its lookups are used. The remaining helpers read device, network, clock and location data from
 * Android system services, read and write whole text files, and start the screens that show a
 * Movimiento. No member is synchronized, so threads that share these fields must coordinate among
 * themselves.
 */
package it.normelor.pod.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import it.normelor.pod.models.Posicion;
import it.normelor.pod.movimientos.InfosAdicionalesActivity;
import it.normelor.pod.movimientos.MovimientoViewerActivity;
import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.entities.Link;
import it.normelor.pod.webService.entities.Motivo;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.PrioridadMovimiento;
import it.normelor.pod.webService.entities.TipoArribo;
import it.normelor.pod.webService.entities.TipoBulto;
import it.normelor.pod.webService.entities.TipoFoto;
import it.normelor.pod.webService.entities.TipoMovimiento;
import it.normelor.pod.webService.entities.account.Usuario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class Environment {
    public static final String DEFAULT_SERVICE_ENVIRONMENT_KEY = "production";

    public static String ApplicationKey = "it.pod.androidPhone";
    /**
     * Every caller in the process shares these static fields, and they start as null. The lookups
     * below iterate the catalog lists directly, so calling one while its list is still null throws
     * NullPointerException.
     */
    public static Usuario CurrentUser = null;
    public static List<TipoMovimiento> TiposMovimiento = null;
    public static List<PrioridadMovimiento> PrioridadesMovimiento = null;
    public static List<TipoArribo> TiposArribo = null;
    public static List<CategoriaMotivo> CategoriasMotivo = null;
    public static List<TipoBulto> TiposBulto = null;
    public static List<TipoFoto> TiposFoto = null;
    /**
     * The element type is fully qualified because its simple name is the same as this class's
     * name.
     */
    public static List<it.normelor.pod.webService.entities.runid.Environment> ServiceEnvironments= null;
    public static it.normelor.pod.webService.entities.runid.Environment CurrentServiceEnvironment= null;
    public static List<Link> Links = null;

    public static long MovimientosDataBaseVersion = 0;

    public static final int TIPO_CATEGORIA_ENTREGA_TOTAL=1;
    public static final int TIPO_CATEGORIA_ENTREGA_PARCIAL=7;
    public static final int TIPO_CATEGORIA_ENTREGA_TOTAL_CON_NOVEDAD=6;
    public static final int TIPO_CATEGORIA_RETIRO_TOTAL=3;
    public static final int TIPO_CATEGORIA_RETIRO_PARCIAL=5;

    /**
     * Prefixes the manifest version name, so a versionName of 1.4 yields "v. 1.4". It returns "NA"
     * only when the package manager cannot find this app's own package.
     */
    public static String GetAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "v. " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("GetAppVersion", e.getMessage(), e);
            return "NA";
        }
    }

    public static String GetPhoneNumber(Context context){
        TelephonyManager tMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }

    public static String GetSimSerialNumber(Context context){
        TelephonyManager tMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getSimSerialNumber();
    }

    public static String GetNetworkOperator(Context context){
        TelephonyManager tMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getNetworkOperatorName();
    }

    public static String GetPhoneManufacturer(){
        return Build.MANUFACTURER;
    }
    public static String GetPhoneModel(){
        return Build.MODEL;
    }

    /**
     * True only when a default network exists and is connected. getActiveNetworkInfo returns null
     * when no network is active, and the null check covers that case.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks the Wi-Fi network specifically, whether or not it is the active default. A device
     * that is connected on mobile data while Wi-Fi is also connected still returns true.
     */
    public static boolean isWifiNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Writes into the app's private internal files directory. MODE_PRIVATE replaces any existing
     * file of the same name rather than appending. Failures are only logged, so callers cannot
     * tell whether the write happened.
     */
    public static void WriteToFile(Context context, String data, String fileName) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Writes to an arbitrary directory and creates any missing parent folders first. An existing
     * file is overwritten. IOExceptions are logged and not rethrown.
     */
    public static void WriteToFile(Context context, String data, String fileName, String filePath) {
        try {
            File dir = new File(filePath);

            if (!dir.exists()) {
                // When the directory cannot be created, the method returns without writing or
                // logging anything.
                if (!dir.mkdirs()) {
                    return;
                }
            }


            File arch = new File(dir, fileName);

            FileOutputStream streamWriter = new FileOutputStream(arch);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(streamWriter);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            streamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns "" when the file is missing or unreadable, so an empty result can mean either an
     * empty file or a failure.
     */
    public static String ReadFromFile(Context context, String fileName) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String linea = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators and nothing adds them back, so the content
                // "a\nb" is returned as "ab".
                while ( (linea = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(linea);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Reads from an explicit directory with the same line joining and the same "" on failure as
     * the overload above. A directory that does not exist also yields "".
     */
    public static String ReadFromFile(Context context, String fileName,String filePath) {
        String ret = "";
        try {
            File dir = new File(filePath);

            if (!dir.exists()) return ret;


            File arch = new File(dir, fileName);

            InputStream inputStream = new FileInputStream(arch);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String linea = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ( (linea = bufferedReader.readLine()) != null ) {
                stringBuilder.append(linea);
            }
            ret = stringBuilder.toString();
            inputStream.close();
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * AUTO_TIME defaults to 0 here, so a missing setting counts as manual time and the method
     * returns false.
     */
    public static boolean isTimeAutomatic(Context c) {
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Returns the last known fix from the best enabled provider and makes no new location request,
     * so the position can be stale. Every failure path yields an empty Posicion rather than null,
     * so callers always receive an object but must check its fields.
     */
    public static Posicion getLatLon(Context context) {
        Location location = null;
        String provider;
        Posicion posicion = null;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        try {
            // Passing true restricts the choice to enabled providers. When none is enabled the
            // result can be null, which the log prints as "null" before the fallback below.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            Log.v("GPS", bestProvider + ", ok");

            // Falls back to "gps" both when the best provider is empty and, in the catch, when the
            // query throws.
            if (TextUtils.isEmpty(bestProvider)) {
                bestProvider = "gps";
            }
            provider = bestProvider;
        } catch (Exception exc) {
            Log.e("GPS", exc.toString());
            provider = "gps";
        }

        Log.v("GPS", "" + provider);
        // getLastKnownLocation can throw, for example SecurityException when location permission
        // is missing. That exception is caught here and turned into an empty Posicion.
        try{
            location = locationManager.getLastKnownLocation(provider);
        } catch (Exception exc) {
            Log.e("GPS", exc.toString(), exc);
            exc.printStackTrace();

            return new Posicion();
        }

        // A null location means the provider has no cached fix yet, which is common right after
        // boot or after the provider is enabled.
        if (location == null){
            return new Posicion();
        }

        try{
            Log.e("GPS", "111 lat: " + location.getLatitude() + ",  longitude: " + location.getLongitude());

            posicion = new Posicion();
            posicion.Latitude = location.getLatitude();
            posicion.Longitude = location.getLongitude();
            posicion.BestProvider = provider;
        } catch (Exception exc) {
            Log.e("GPS", exc.toString(), exc);
            exc.printStackTrace();
            return new Posicion();
        }

        return posicion;
    }
    /**
     * Returns the ANDROID_ID secure setting as a string, read through the content resolver.
     */
    public static String GetDeviceID(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * The loop does not stop at the first match, so when IDs repeat the last matching item wins.
     * It throws a checked Exception when no item has the ID.
     */
    public static PrioridadMovimiento GetPrioridad(int id)throws Exception{
        PrioridadMovimiento obj = null;

        for (PrioridadMovimiento item: PrioridadesMovimiento)
        {
            if (item.ID == id)
            {
                obj = item;
            }
        }

        if (obj == null)
        {
            throw new Exception("No se encontro una prioridad con ID " + id);
        }

        return obj;
    }

    /**
     * Searches every category's Motivos, because motivos are stored only inside categories. With
     * duplicate IDs the last match across all categories is returned, and a missing ID throws.
     */
    public static Motivo GetMotivo(int id)throws Exception {
        Motivo obj = null;

        for (CategoriaMotivo categoriaMotivo: CategoriasMotivo)
        {
            for (Motivo motivo: categoriaMotivo.Motivos)
            {
                if (motivo.ID == id)
                {
                    obj = motivo;
                }
            }
        }

        if (obj == null)
        {
            throw new Exception("No se encontro un motivo con ID " + id);
        }

        return obj;
    }

    /**
     * Builds "category - motivo", so category Entrega with motivo Ausente gives "Entrega -
     * Ausente". Once a match exists the result contains " - " and cannot be empty, so the check
     * below fires only when nothing matched.
     */
    public static String GetCategoriaMotivoDescripcion(int motivoId)throws Exception {
        String descripcion = null;

        for (CategoriaMotivo categoriaMotivo: CategoriasMotivo)
        {
            for (Motivo motivo: categoriaMotivo.Motivos)
            {
                if (motivo.ID == motivoId)
                {
                    descripcion = categoriaMotivo.Nombre + " - " + motivo.Nombre;
                }
            }
        }

        if (TextUtils.isEmpty(descripcion))
        {
            throw new Exception("No se encontro un motivo con ID " + motivoId);
        }

        return descripcion;
    }

    public static TipoArribo GetTipoArribo(int id) throws Exception{
        TipoArribo obj = null;

        for (TipoArribo item: TiposArribo)
        {
            if (item.ID == id)
            {
                obj = item;
            }
        }

        if (obj == null)
        {
            throw new Exception("No se encontro un tipo de arribo con ID " + id);
        }

        return obj;
    }

    /**
     * Returns the category that owns the motivo with this ID. If several categories contain that
     * ID, the last one scanned is returned.
     */
    public static CategoriaMotivo GetCategoriaMotivoPorMotivoID(int motivoID)throws Exception {
        CategoriaMotivo obj = null;

        for (CategoriaMotivo categoriaMotivo: CategoriasMotivo)
        {
            for (Motivo motivo: categoriaMotivo.Motivos)
            {
                if (motivo.ID == motivoID)
                {
                    obj = categoriaMotivo;
                }
            }
        }

        if (obj == null)
        {
            throw new Exception("No se encontro una categoria de motivo con ID de motivo " + motivoID);
        }

        return obj;
    }

    /**
     * Compares against the category's Id field, which differs from the ID field used on the other
     * entities.
     */
    public static CategoriaMotivo GetCategoriaMotivo(int categoriaMotivoID)throws Exception {
        CategoriaMotivo obj = null;

        for (CategoriaMotivo categoriaMotivo: CategoriasMotivo)
        {

            if (categoriaMotivo.Id == categoriaMotivoID)
            {
                obj = categoriaMotivo;
            }
        }

        if (obj == null)
        {
            throw new Exception("No se encontro una categoria de motivo con ID " + categoriaMotivoID);
        }

        return obj;
    }

    /**
     * Passes only the movement's ID as an extra. The viewer activity must read it back under this
     * exact key.
     */
    public static void abrirMovimiento(Context context,Movimiento mov){
        Intent intent = new Intent().setClass(context ,MovimientoViewerActivity.class);
        intent.putExtra("runid.pod.movimientoID",mov.ID);
        context.startActivity(intent);
    }

    public static void abrirInfosAdicionalesDeMovimiento(Context context,Movimiento mov){
        // Opens the extra-info screen only when the movement reports at least one entry. With zero
        // entries it shows a toast instead.
        if (mov.TotalInfoAdicional > 0){
            Intent infoAdicionalIntent = new Intent().setClass(context ,InfosAdicionalesActivity.class);
            infoAdicionalIntent.putExtra("runid.pod.infos.movimientoID",mov.ID);
            context.startActivity(infoAdicionalIntent);}
        else{
            ResultadoDialogHandler.ShowNotifier(context,"El movimiento no tiene registrado informacion adicional.");
        }
    }
}
