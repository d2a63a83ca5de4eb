/*
 * Shows how many movements are pending in the local movements database and offers a button that
 * opens GetMovimientosActivity. Both are wired only when the current user has a domain with a
 * nonzero ID; otherwise the inflated layout is returned untouched. The count is read in
 * onCreateView and again in every onResume, so it updates after returning from the opened screen.
 */
package it.normelor.pod.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.movimientos.GetMovimientosActivity;
import it.normelor.pod.webService.entities.account.Usuario;

public class GetMovimientosFragment extends Fragment {

    private TextView tvMovimientosPend;

    public GetMovimientosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_get_movimientos, container, false);

        Usuario currentUser = Environment.CurrentUser;
        // If this branch is skipped, tvMovimientosPend stays null and paintMovimientoPendientes
        // does nothing, including when onResume calls it.
        if( currentUser != null && currentUser.Dominio != null && currentUser.Dominio.ID != 0) {
            tvMovimientosPend = (TextView) rootView.findViewById(R.id.tvMovimientosPendientes);
            paintMovimientoPendientes();

            Button btnDescargar = (Button) rootView.findViewById(R.id.btnDescargarMovimientos);
            btnDescargar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The activity is started with startActivity, not for a result, so
                    // onActivityResult gets nothing from it. The count refresh relies on onResume
                    // instead.
                    Intent intent = new Intent().setClass(getActivity(), GetMovimientosActivity.class);
                    startActivity(intent);
                }
            });

        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void paintMovimientoPendientes(){
        if( tvMovimientosPend == null )
            return;
        // Concatenating with an empty string turns the int into text. setText with a bare int
        // would treat the number as a string resource ID.
        tvMovimientosPend.setText(""+ getMovimientosPendientes());
    }

    @Override
    public void onResume() {
        super.onResume();
        paintMovimientoPendientes();
    }

    private int getMovimientosPendientes(){
        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(getActivity());
        int pedientes = db.GetNumberOfPendingMovements();
        db.close();
        return  pedientes;
    }
}
