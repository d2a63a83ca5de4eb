/*
 * Maps each known memory key, ignoring case, to the fixed file name that holds its contents; any
 * other key falls back to one shared file name, so different unknown keys write to the same file.
 */
package it.normelor.pod.bdd;

import android.content.Context;

public class MemoryTypes {

    public static final String USER_KEY = "runid.user";
    public static final String RUNID_ENVIRONMENT_KEY = "runid.common.environments";
    public static final String ENVIRONMENTS_KEY = "runid.environments";
    public static final String SELECTED_ENVIRONMENT_KEY = "runid.selected_environment";
    public static final String CATALOGS_KEY = "runid.catalogs";

    public static String getPathForKeyType(Context ctx, String keyType){
        if (keyType.equalsIgnoreCase(USER_KEY))
            return "currentUser.json";
        else if (keyType.equalsIgnoreCase(RUNID_ENVIRONMENT_KEY))
            return "runid.json";
        else if (keyType.equalsIgnoreCase(ENVIRONMENTS_KEY))
            return "environments.json";
        else if (keyType.equalsIgnoreCase(SELECTED_ENVIRONMENT_KEY))
            return "selected_environment.json";
        else if (keyType.equalsIgnoreCase(CATALOGS_KEY))
            return "catalogs.json";
        else
            return "a_whatever.json";
    }
}
