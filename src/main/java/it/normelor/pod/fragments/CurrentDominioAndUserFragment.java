/*
 * Shows the current user's domain, name, username and profile from Environment.CurrentUser, plus
 * how many days of active session remain. The days are computed from the sync date stored under
 * the "runid.user" memory key. onCreateView looks up the views before paintInfo fills them.
 * onResume repaints, so the values reflect changes made while the fragment was hidden.
 */
package it.normelor.pod.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.bdd.Memory;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.account.Usuario;

public class CurrentDominioAndUserFragment extends Fragment {

    //View
    private TextView tvUser;
    private TextView tvProfile;
    private TextView tvUserName;
    private TextView tvDomain;
    private TextView tvDiasRestantes;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_current_domain_and_user, container, false);

        tvUser = (TextView) rootView.findViewById(R.id.tvCurrentUser);
        tvUserName = (TextView) rootView.findViewById(R.id.tvCurrentUserUserName);
        tvProfile = (TextView) rootView.findViewById(R.id.tvCurrentUserProfile);
        tvDomain = (TextView) rootView.findViewById( R.id.tvCurrentDomainName);
        tvDiasRestantes =(TextView)  rootView.findViewById( R.id.tvDiasDeSesionValidoDelUsuario);
        paintInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        paintInfo();

    }

    private void paintInfo(){
        Usuario currentUser = Environment.CurrentUser;
        // With no user set, the identity fields keep their layout text. The remaining-days line is
        // still computed independently below.
        if(currentUser != null) {
            tvDomain.setText(currentUser.Dominio.Nombre);
            tvUser.setText(currentUser.Nombre + " " + currentUser.Apellido);
            tvUserName.setText(currentUser.UserName);
            tvProfile.setText(" -> " + currentUser.Perfil.Nombre);
        }

        MemoryDataBaseHelper db = new MemoryDataBaseHelper(getActivity());
        Memory mem =  db.GetMemory("runid.user");
        // The helper is closed right after the read because only the returned Memory is used
        // afterwards.
        db.close();

        if( mem !=  null ) {
            long diasDiff = DateUtils.GetDaysFromDatesDifference(mem.getSyncDate(), DateUtils.GetAddDaysToCurrentDate(0));
            // Adding the 15-day session length to the day difference gives the days left. For
            // example, if the difference comes out as -3, then 15 + (-3) = 12 days are shown.
            diasDiff = 15 + diasDiff; // son 15 dias de sesion activa
            Log.i("Dias", "diasDiff: " + diasDiff);
            String layerMessage = "Quedan " + diasDiff + " dias de sesion activa para el usuario actual.";
            tvDiasRestantes.setText(layerMessage);
        }

    }
}
