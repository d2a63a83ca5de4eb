/*
 * Lets the user edit the received quantity of each package of one movement and return the result
 * to the caller. It reads an EdicionBultos as JSON from the launching intent and loads the
 * movement from the local database. It lists the packages and opens CantidadBultosEditorActivity
 * for the one tapped. onActivityResult merges the returned quantity back into the shared
 * BultosEditados list. Accept sends the whole edit back as JSON. Cancel finishes without setting a
 * result.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.adapters.BultoEditableAdapter;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.EdicionBultos;
import it.normelor.pod.webService.entities.BultoMovimiento;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.ArrayList;

public class EditarBultosActivity extends Activity {
	public static final int REQUEST_KEY = 1928374956;
	public static final String PROCESS_VALUE_KEY = "runid.process.editarBultos";
	
	private EdicionBultos edicionBultos;
	private BultoEditableAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editar_bultos);
		this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		String json = this.getIntent().getStringExtra(PROCESS_VALUE_KEY);
		
		// A missing or empty extra closes the screen at once, with no result and no message.
		if(!TextUtils.isEmpty(json)){
			edicionBultos = new Gson().fromJson(json, EdicionBultos.class);
		} else {
			finish();
			return;
		}
		
		// Gson gives null for a JSON null literal. A fresh object lets the ID check below read a
		// field instead of throwing.
		if(edicionBultos == null) {
			edicionBultos = new EdicionBultos();
		}
		
		if(edicionBultos.MovimientoID <= 0){
			ResultadoDialogHandler.ShowError(this, "Debe establecer el ID del movimiento");
			finish();
			return;
		}
		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(this);
		final Movimiento movimiento = db.GetMovimientoFromJSON(edicionBultos.MovimientoID);
		db.close();
		
		// A movement whose reception is already done cannot be edited.
		if(movimiento.RecepcionRealizada){
			ResultadoDialogHandler.ShowError(this, "Este movimiento ya ha completado el proceso el " + movimiento.FechaRecepcion + ".");
			finish();
			return;
		}
		
		// The list is seeded from the stored movement only when the caller sent no packages. A
		// non-empty list is kept, so earlier edits survive reopening this screen.
		if(edicionBultos.BultosEditados == null || edicionBultos.BultosEditados.size() == 0){
			edicionBultos.BultosEditados = new ArrayList<BultoMovimiento>();
			edicionBultos.BultosEditados.addAll(movimiento.BultosMovimiento);
		}
		
		ListView lv = (ListView)findViewById(R.id.lvDatos);
		
		// The adapter wraps the same list instance that onActivityResult changes, so
		// notifyDataSetChanged is enough to show the edits.
		lv.setAdapter(adapter = new BultoEditableAdapter(this, edicionBultos.BultosEditados));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if(position >= 0 && position < edicionBultos.BultosEditados.size()){
					BultoMovimiento b = edicionBultos.BultosEditados.get(position);
					if(b != null){

						Intent i = new Intent().setClass(EditarBultosActivity.this, CantidadBultosEditorActivity.class);
						// The tapped package goes to the editor as JSON, together with the
						// movement type key.
						i.putExtra("runid.get.bultoEditor", new Gson().toJson(b));
						i.putExtra("runid.todo.key", movimiento.KeyTipoMovimiento);
						startActivityForResult(i, CantidadBultosEditorActivity.REQUEST_KEY);
						
					}
				}
			}
		});
		
		Button btnAtrasCancelar = (Button)findViewById(R.id.btnAtrasCancelar);
		btnAtrasCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		Button btnAceptar = (Button)findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra(PROCESS_VALUE_KEY, new Gson().toJson(edicionBultos));
				setResult(RESULT_OK, i);
				finish();				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Entries are matched by TipoBultoID, and only CantidadRecibida is copied back. If two
		// entries share TipoBultoID 5 and the editor returns 3, both get 3.
		if(requestCode == CantidadBultosEditorActivity.REQUEST_KEY && resultCode == RESULT_OK){
			BultoMovimiento b = new Gson().fromJson(data.getStringExtra("runid.get.bultoEditor"), BultoMovimiento.class);
			if(b != null) {
				for(BultoMovimiento bulto : edicionBultos.BultosEditados){
					if(bulto.TipoBultoID == b.TipoBultoID){
						bulto.CantidadRecibida = b.CantidadRecibida;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
