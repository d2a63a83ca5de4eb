/*
 * Shows the current user's full name, username and profile name. They are read from
 * Environment.CurrentUser once in onCreateView and not refreshed later.
 */
package it.normelor.pod.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.account.Usuario;

public class CurrentUserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_current_user, container, false);
        Usuario currentUser = Environment.CurrentUser;
        // When no user is set, the views are not looked up and keep their layout text.
        if(currentUser != null) {
            TextView tvUser = (TextView) rootView.findViewById( R.id.tvCurrentUser);
            TextView tvUserName = (TextView) rootView.findViewById( R.id.tvCurrentUserUserName);
            TextView tvProfile = (TextView) rootView.findViewById( R.id.tvCurrentUserProfile);
            // The full name is the first and last names joined by one space, and the profile name
            // gets a " -> " prefix.
            tvUser.setText(currentUser.Nombre + " " + currentUser.Apellido);
            tvUserName.setText(currentUser.UserName);
            tvProfile.setText(" -> " + currentUser.Perfil.Nombre);
        }
        return rootView;
    }

}
