/*
 * Settings screen with four actions: change password, log out, refresh the catalogue and clear the
 * cache, plus a section of link buttons built from Environment.Links. The last three actions first
 * ask a question through QuestionDialogHandler and pass it a Runnable that does the work.
 * Refreshing the catalogue runs ParametrosTask with this activity as its listener, and the
 * completion callback rebuilds the link section, so new links can appear without reopening the
 * screen.
 */
package it.normelor.pod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import it.normelor.pod.account.ChangePasswordActivity;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.QuestionDialogHandler;
import it.normelor.pod.webService.entities.Link;
import it.normelor.pod.webService.response.ClearCacheResponse;
import it.normelor.pod.webService.response.GetParametrosResponse;
import it.normelor.pod.webService.task.ClearCacheTask;
import it.normelor.pod.webService.task.ParametrosTask;

public class SettingsActivity extends Activity implements
		ParametrosTask.IParametrosTask,
        ClearCacheTask.IClearCacheTask {

	/**
	 * Container for the link buttons. It is assigned in onCreate before the first showLinks call,
	 * which depends on it.
	 */
	private LinearLayout llLinks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// CAMBIAR CLAVE
		Button btnCambiarClave = (Button) findViewById(R.id.btnCambiarClave);
		btnCambiarClave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cambiarClaveIntent = new Intent().setClass(SettingsActivity.this, ChangePasswordActivity.class);
				startActivity(cambiarClaveIntent);
			}
		});

		// CERRAR SESION
		Button btnCerrarSesion = (Button) findViewById(R.id.btnCerrarSesion);
		btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionDialogHandler dialog = new QuestionDialogHandler();
				// cerrarSesionYSalir() is called here only to build the Runnable. Nothing is
				// deleted until the dialog runs that Runnable.
				dialog.ShowQuestion(
						SettingsActivity.this,
						getString(R.string.app_name),
						"Realmente desea cerrar sesion y salir de la aplicacion?",
						cerrarSesionYSalir(),
						null);
			}
		});

		// ACTUALIZAR CATALOGO
		Button btnActualizarCatalogo = (Button) findViewById(R.id.btnActualizarCatalogo);
		btnActualizarCatalogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionDialogHandler dialog = new QuestionDialogHandler();
				// actualizarCatalogo() likewise only builds the Runnable that starts the task.
				dialog.ShowQuestion(
						SettingsActivity.this,
						getString(R.string.app_name),
						"Realmente desea actualizar el catalogo de la aplicacion?",
						actualizarCatalogo(),
						null);
			}
		});

        // CLEAR CACHE
        Button btnClearCache = (Button) findViewById(R.id.btnClearCache);
        btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionDialogHandler dialog = new QuestionDialogHandler();
                dialog.ShowQuestion(
                        SettingsActivity.this,
                        getString(R.string.app_name),
                        "Realmente desea eliminar la cache de la aplicacion?",
                        clearCache(),
                        null);
            }
        });

		llLinks = (LinearLayout) findViewById(R.id.llLinks);
		showLinks();
	}

	private void showLinks() {
		// The section is hidden first, so a null or empty Environment.Links leaves no stale
		// section visible.
		llLinks.setVisibility(View.GONE);
		if (Environment.Links != null && Environment.Links.size() > 0) {
			llLinks.setVisibility(View.VISIBLE);
			// The section is cleared before rebuilding because this runs again after each
			// catalogue refresh. Without the clear, the header and buttons would be added a second
			// time.
			llLinks.removeAllViews();

			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A header row comes first, then one row for each link.
			View listViewItem = layoutInflater.inflate(R.layout.row_link_header, null);
			llLinks.addView(listViewItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			for (final Link link : Environment.Links) {
				layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listViewItem = layoutInflater.inflate(R.layout.row_link, null);
				Button btnLink = (Button) listViewItem.findViewById(R.id.btnLink);
				// Concatenating with "" guarantees a String argument for setText.
				btnLink.setText(link.Nombre + "");
				btnLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent link_intent = new Intent().setClass(SettingsActivity.this, WebViewerActivity.class);
						// Each button captures its own final link and sends it as JSON under
						// runid.pod.link to WebViewerActivity.
						link_intent.putExtra("runid.pod.link", new Gson().toJson(link, Link.class));
						startActivity(link_intent);
					}
				});
				llLinks.addView(listViewItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private Runnable clearCache() {
		return new Runnable() {
			@Override
			public void run() {
				// Starts ClearCacheTask with this activity as its callback. Both cache callbacks
				// are empty, so this screen does not change afterwards.
				new ClearCacheTask().Process(SettingsActivity.this);
			}
		};
	}

	private Runnable cerrarSesionYSalir() {
		return new Runnable() {
			@Override
			public void run() {
				// Wipes the stored memory database before leaving, so the next launch starts
				// without the saved session.
				MemoryDataBaseHelper memoryDBHelper = new MemoryDataBaseHelper(SettingsActivity.this);
				memoryDBHelper.DeleteMemory();
				memoryDBHelper.close();

				// finish closes this screen and killProcess ends the app's process, which also
				// discards static state such as Environment.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				onDestroy();
			}
		};
	}

	private Runnable actualizarCatalogo() {
		return new Runnable() {
			@Override
			public void run() {
                new ParametrosTask().Process(SettingsActivity.this);
			}
		};
	}

	//IParametrosTask implementation
	@Override
	public void onParametrosTaskComplete(GetParametrosResponse getParametrosResponse) {
		// Redraws the links from Environment.Links once the parameters task reports completion.
		// The response object itself is not read here.
		showLinks();
	}

	@Override
	public void onParametrosTaskCancelled() {
	}

	//IClearCacheTask implementation
	@Override
	public void onClearCacheTask(ClearCacheResponse clearCacheResponse) {
	}

	@Override
	public void onClearCacheTask() {
	}
}
