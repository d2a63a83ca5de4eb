/*
 * Shows the environments held in the static Environment.ServiceEnvironments as a tappable list. A
 * tap makes that entry the static CurrentServiceEnvironment, stores it in the memory database, and
 * closes the screen.
 */
package it.normelor.pod.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the downloaded service environments by Description. The pick becomes the current
 * environment, is saved as GetEnvironmentConfigurationsTask saves it, and the screen closes;
 * LoginActivity redraws and reloads the domains on resume.
 */
public class RunidEnviromentSelectorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runid_enviroment_selector);

		// A null static list is replaced by an empty one, so the empty view shows instead of rows.
		// The click handler indexes this same final list, so a row position always matches the
		// adapter's list.
		final List<it.normelor.pod.webService.entities.runid.Environment> environments =
				Environment.ServiceEnvironments == null ? new ArrayList<it.normelor.pod.webService.entities.runid.Environment>() : Environment.ServiceEnvironments;

		ListView lvEnvironments = (ListView) findViewById(R.id.lvEnvironments);
		lvEnvironments.setEmptyView(findViewById(android.R.id.empty));
		// The entity's toString shows its Description.
		lvEnvironments.setAdapter(new ArrayAdapter<it.normelor.pod.webService.entities.runid.Environment>(this, android.R.layout.simple_list_item_1, environments));

		lvEnvironments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView has no header rows, so position is a direct index into
				// environments.
				Environment.CurrentServiceEnvironment = environments.get(position);

				MemoryDataBaseHelper memoryDB = new MemoryDataBaseHelper(RunidEnviromentSelectorActivity.this);
				// The entity class is passed to Gson explicitly, so the JSON stored under
				// runid.selected_environment is written by that declared type.
				memoryDB.SaveMemory("runid.selected_environment", new Gson().toJson(Environment.CurrentServiceEnvironment, it.normelor.pod.webService.entities.runid.Environment.class));

				// The static current environment is already set before the screen closes.
				finish();
			}
		});
	}
}
