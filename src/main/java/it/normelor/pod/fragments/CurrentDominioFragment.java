/*
 * Shows the current user's domain name in a single text view, filled once when the view is
 * created.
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

public class CurrentDominioFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_current_domain, container, false);
        Usuario currentUser = Environment.CurrentUser;
        // Without a user the text view keeps its layout text. onResume does not refresh it, so a
        // change of user shows only after the view is recreated.
        if(currentUser != null) {
            TextView tvDomain = (TextView) rootView.findViewById( R.id.tvCurrentDomainName);
            tvDomain.setText(currentUser.Dominio.Nombre);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
