/*
 * Runs the sign-in screen. It loads the service environment configuration, shows the current
 * environment in the header, fetches that environment's login domains into a spinner, and sends
 * the user name, password and chosen domain to a login task. The three task interfaces bring
 * results back through the callbacks below. Sign-in stays disabled until a domain list with at
 * least one entry has arrived. On success the activity returns RESULT_OK to its caller, while exit
 * and back return RESULT_CANCELED. At start it also walks a list of runtime permissions, asking
 * for them one at a time.
 */
package it.normelor.pod.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.adapters.DomainAdapter;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.account.Domain;
import it.normelor.pod.webService.response.account.GetDomainsResponse;
import it.normelor.pod.webService.response.account.LogInResponse;
import it.normelor.pod.webService.task.GetDomainsTask;
import it.normelor.pod.webService.task.GetEnvironmentConfigurationsTask;
import it.normelor.pod.webService.task.UserLoginTask;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements UserLoginTask.IUserLoginTask, GetEnvironmentConfigurationsTask.IGetEnvironmentConfigurationsTask, GetDomainsTask.IGetDomainsTask {

		public static final int	LOGIN_INTENT_REQUEST = 23412134;	
		public EditText			mPasswordView;
		public Button			mSignInButton;
		private AutoCompleteTextView mUserView;
		private TextView		environmentTextView;
		private RelativeLayout	header;
		private View			loginForm;
		private Spinner			domainSpinner;
		/**
		 * A new task is created on each login attempt, and only the callbacks report its outcome.
		 */
		private UserLoginTask	mAuthTask	= null;
		private GetEnvironmentConfigurationsTask mGecTask = null;
		/**
		 * Each domain load replaces this list wholesale. It is null while a load is pending, and
		 * updateDomainSpinner turns null into an empty list.
		 */
		private List<Domain>	domains		= new ArrayList<Domain>();
		/**
		 * Holds the description of the environment whose domains were last loaded or are being
		 * loaded. GetDomains compares against it to skip reloading the same environment.
		 */
		private String 			selectedEnvironment	= null;
		/**
		 * Permission strings are asked in list order. indexPermissionsAsked points at the next
		 * entry and also serves as the request code.
		 */
		private List<String>	permissions			= null;
		private int 			indexPermissionsAsked = 0;

	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);

			// Set up the login form.
			loginForm = findViewById(R.id.loginForm);

			mUserView = (AutoCompleteTextView) findViewById(R.id.etUserName);

			mPasswordView = (EditText) findViewById(R.id.etPassword);
			domainSpinner = (Spinner) findViewById(R.id.domainSpinner);
			environmentTextView = (TextView) findViewById(R.id.environmentTextView);
			header = (RelativeLayout) findViewById(R.id.header);

			mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					// Only IME_ACTION_DONE submits. Returning false for any other action leaves it
					// to the default handling.
					if (id == EditorInfo.IME_ACTION_DONE) {
						attemptLogin();
						return true;
					}
					return false;
				}
				});

			mSignInButton = (Button) findViewById(R.id.btnSignIn);

			mSignInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					attemptLogin();
				}
			});

			// Only wired if the layout provides this button; the options menu opens the same
			// environment selector.
			ImageButton seleccionarEnvironmentBtn = (ImageButton) findViewById(R.id.btnSeleccionarEnvironment);

			if (seleccionarEnvironmentBtn != null) {
				seleccionarEnvironmentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent(LoginActivity.this, RunidEnviromentSelectorActivity.class);
						startActivity(intent);

					}
					});
			}

			TextView tvV = (TextView) findViewById(R.id.tvVersionSistema);
			tvV.setText(Environment.GetAppVersion(this));
				
			mGecTask = new GetEnvironmentConfigurationsTask();
				
			// Its completion callback redraws the environment and so starts the first domain load.
			// If onResume already started a load for the same description, that load is skipped.
			mGecTask.Process(this, true);

			Button btnForget = (Button) findViewById(R.id.btnOlvidoClave);

			btnForget.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					
					// The selected item is null when no domain list has loaded, and the reset
					// screen needs a domain key to open.
					Domain domainSelected = (Domain) domainSpinner.getSelectedItem();
					
					if(domainSelected==null){
						ResultadoDialogHandler.ShowError(LoginActivity.this,"Debes seleccionar un dominio.");	
						return;
					}

					Intent intent = new Intent().setClass(LoginActivity.this, ForgetPasswordActivity.class);
					intent.putExtra("domainKey", domainSelected.DomainKey);
					startActivity(intent);
					
				}
			});
			
			
			setRequiredPermissionsToUser();
			
		}
		

		/**
		 * Clears old errors, then checks the password, then the user name, then the domain. Each
		 * failing check overwrites focusView, so focus lands on the last failing field. Example:
		 * with an empty password and an empty user name, both fields show errors and the user name
		 * gets focus; a missing domain would take focus over both.
		 */
		public void attemptLogin() {
			
			mUserView.setError(null);
			mPasswordView.setError(null);

			String username = mUserView.getText().toString();
			String password = mPasswordView.getText().toString();
			Domain domainSeleccionado = (Domain) domainSpinner.getSelectedItem();

			// Alias corto de usuario
			if (username.equalsIgnoreCase("gf"))
				username = "raltebex";
			
			boolean cancel = false;
			View focusView = null;

			if (TextUtils.isEmpty(password)) {
				mPasswordView.setError(getString(R.string.error_field_required));

				focusView = mPasswordView;

				cancel = true;

			} else {
				if (!isPasswordValid(username, password)) {
					mPasswordView.setError(getString(R.string.error_invalid_password));

					focusView = mPasswordView;

					cancel = true;

				}
			}

			if (TextUtils.isEmpty(username)) {
				mUserView.setError(getString(R.string.error_field_required));

				focusView = mUserView;

				cancel = true;

			} else {
				if (!isUserNameValid(username)) {
					mUserView.setError(getString(R.string.error_invalid_user_name));

					focusView = mUserView;

					cancel = true;

				}
			}

			
			// The spinner's selected view is null when its adapter is empty, so the error text
			// only appears when a row is displayed.
			if (domainSeleccionado == null) {
				
				TextView tvSpinner = (TextView)domainSpinner.getSelectedView();

				if(tvSpinner != null)
					tvSpinner.setError(getString(R.string.error_field_required));
				
				cancel = true;
				
				focusView = domainSpinner;
			}

			

			// Every branch that sets cancel also sets focusView, so focusView is non-null here.
			if (cancel) {
				
				focusView.requestFocus();
			
			} else {
				
				// Reached only with a non-null domain, because a null one sets cancel. The result
				// arrives in onLoginTaskComplete or onLoginTaskCancelled.
				mAuthTask = new UserLoginTask();
				mAuthTask.Process(this,domainSeleccionado.DomainKey, username, password);
			}
		}

		private boolean isUserNameValid(String userName) {
			return (userName.length() >= 4 || userName.equalsIgnoreCase("gf"));
		}

		private boolean isPasswordValid(String userName, String password) {
			return (userName.equalsIgnoreCase("raltebex") || password.length() >= 4);
		}

		@Override
		public void onLoginTaskComplete(LogInResponse response) {
			// A null response is ignored: the form stays as it is and no dialog appears.
			if (response != null) {
				if (response.IsOk) {
					
					// Hands the launching intent back with RESULT_OK, so a caller that started
					// this screen for a result learns that login succeeded.
					setResult(RESULT_OK, getIntent());
					Log.v("login", "ok");
					finish();
					
					
				} else {

					// The server message goes both on the password field and into a dialog.
					mPasswordView.setError(response.Message);
					mPasswordView.requestFocus();
					ResultadoDialogHandler.Show(this, response);
				}
			}
		}

		

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.login, menu);
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			if (id == R.id.action_set_environment) {
				Intent intent = new Intent(LoginActivity.this, RunidEnviromentSelectorActivity.class);
				startActivity(intent);
				return true;
			}

			if (id == R.id.action_exit) {
				// Sets RESULT_CANCELED before finishing, the same way the back key does.
				cancelLogin();
				finish();
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		@Override
		protected void onResume() {
			super.onResume();
			drawCurrentEnvironment();
		}

		/**
		 * Rebuilds the queue and restarts at its first entry, so calling this again asks again for
		 * any entry not yet granted.
		 */
		private void setRequiredPermissionsToUser(){			

				permissions = new ArrayList();
				indexPermissionsAsked =0;

				permissions.add("android.hardware.camera");
				permissions.add(Manifest.permission.CAMERA);
				permissions.add(Manifest.permission.INTERNET);
				permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				permissions.add(Manifest.permission.VIBRATE);
				permissions.add(Manifest.permission.FLASHLIGHT);
				permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
				permissions.add(Manifest.permission.VIBRATE);
				permissions.add("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				permissions.add(Manifest.permission.READ_MEDIA_IMAGES);

			handlePermissions();
		}
		private void handlePermissions(){


			// Ends the chain once the index has moved past the last entry.
			if (indexPermissionsAsked>=permissions.size())
				return;

			Log.v("IndexPermi", indexPermissionsAsked+"");
			requestIndividualPermissionToUser(permissions.get(indexPermissionsAsked));

		}
	/**
	 * Granted entries are skipped by advancing and recursing, so a run of granted permissions is
	 * walked in one call. The first ungranted entry opens the system dialog, and the chain pauses
	 * until onRequestPermissionsResult.
	 */
	private void requestIndividualPermissionToUser(String permission){
			if (ContextCompat.checkSelfPermission(this,
					permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{permission},indexPermissionsAsked);
			}else{
				indexPermissionsAsked++;
				if (indexPermissionsAsked<permissions.size())
					handlePermissions();

			}
	}
		private void requestIndividualPermissionsToUser(){
			ActivityCompat.requestPermissions(this,permissions.toArray(new String[0]),indexPermissionsAsked);
		}
		@Override
		public void onRequestPermissionsResult(int requestCode,
				String permissions[], int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Advances past the entry just answered whatever the user chose, so a denial does not
			// stop later entries from being asked.
			indexPermissionsAsked++;
			if (indexPermissionsAsked<this.permissions.size())
				handlePermissions();

		}

		/**
		 * Runs on every onResume and after the environment configuration loads. Domains are only
		 * reloaded when the environment description changes or its last load failed.
		 */
		private void drawCurrentEnvironment() {

			it.normelor.pod.webService.entities.runid.Environment env = Environment.CurrentServiceEnvironment;

			if (env != null) {

				environmentTextView.setText(env.Description);

				String bgColor = env.HtmlColor;

				if (!TextUtils.isEmpty(bgColor)) {

					// HtmlColor must be a string Color.parseColor accepts, such as #RRGGBB, or
					// parsing throws; an empty value falls back to red.
					header.setBackgroundColor(Color.parseColor(bgColor));

				} else {

					header.setBackgroundColor(Color.RED);

				}
				
				// Must run before selectedEnvironment is updated, because GetDomains compares the
				// new description with the previous one. Assigning first would make it skip every
				// load.
				GetDomains(env.Description);
				selectedEnvironment = env.Description;
				
			} else {

				// With no environment the domain list is left untouched, so any list already shown
				// stays.
				environmentTextView.setText("NO ENVIRONMENT SELECTED!");

				header.setBackgroundColor(Color.RED);

			}

		}

		@Override
		public void onLoginTaskCancelled() {

			// A cancelled login clears only the password; the user name and domain stay for the
			// next try.
			mPasswordView.setText("");
		}
		
		private void cancelLogin() {

			setResult(RESULT_CANCELED, getIntent());
		}

		@Override
		public void onBackPressed() {
			cancelLogin();
			super.onBackPressed();
		}

		@Override
		public void onGetEnvironmentConfigurationsTaskComplete() {

			drawCurrentEnvironment();
			
		}

		@Override
		public void onGetEnvironmentConfigurationsTaskCancelled() {

			mPasswordView.setText("");
		}
		
		/**
		 * Skips empty descriptions and the one already loaded or loading. Otherwise it empties the
		 * spinner and disables sign-in before sending the request, so a domain from another
		 * environment cannot be used while the new list is pending.
		 */
		private void GetDomains(String environmentDescription){

			if (TextUtils.isEmpty(environmentDescription)){
				return;
			}
			
			if (environmentDescription.equals(selectedEnvironment)){
				return;
			}
			
			this.domains = null;
			
			this.updateDomainSpinner();
			
			this.mSignInButton.setEnabled(false);
			
			GetDomainsTask task = new GetDomainsTask();
			task.Process(this, environmentDescription);

		}
		
		@Override
		public void onGetDomainsTaskComplete(GetDomainsResponse result) {
			
			// On a null or failed result the spinner stays empty and sign-in stays disabled, and
			// the environment is not kept as loaded, so the next resume asks for its domains again.
			if (result == null || !result.IsOk)
				selectedEnvironment = null;
			if (result == null) 
				return;
			
			if(!result.IsOk){
				ResultadoDialogHandler.Show(this, result);
				return;
			}
				// updateDomainSpinner re-enables sign-in only when the returned list is non-empty.
				this.domains = result.Domains;
				this.updateDomainSpinner();
	
		}
		

		@Override
		public void onGetDomainsTaskCancelled() {
			
			// Clearing selectedEnvironment lets the next onResume request this environment's
			// domains again.
			this.domains = null;
			selectedEnvironment = null;
			
			updateDomainSpinner();

		}
		
		/**
		 * Builds a new adapter on each call, so the spinner starts over from the new list.
		 * Example: a list of three domains enables sign-in, while an empty or null list leaves it
		 * disabled.
		 */
		private void updateDomainSpinner(){
			
			if (this.domains == null)
				domains = new ArrayList<Domain>();
			
			DomainAdapter domainAdapter = new DomainAdapter(this,domains);
			domainSpinner.setAdapter(domainAdapter);
			
			mSignInButton.setEnabled(domains.size() > 0 ? true : false);

		}


	}
