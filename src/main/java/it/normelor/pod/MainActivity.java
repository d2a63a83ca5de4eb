/*
 * Hosts the app's tab screen and checks on every resume that a session exists before showing it.
 * onResume calls validateSesion, which takes the user from the static Environment or restores it
 * from the stored "runid.user" memory, and otherwise opens the login screen. validateCurrentUser
 * then builds the tabs, restores the service environment and catalogs into Environment from stored
 * memories, and opens the password change screen when the user must change it. The login and
 * password screens report back through onActivityResult, where a cancelled login ends the process
 * and a successful one repeats the user validation.
 */
package it.normelor.pod;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.account.ChangePasswordActivity;
import it.normelor.pod.account.LoginActivity;
import it.normelor.pod.bdd.Memory;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.messages.MessageViewerActivity;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.response.GetParametrosResponse;

public class MainActivity extends TabActivity {
	// True while the password change screen is open, so a second validation does not stack another.
	private boolean cambiandoPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		validateSesion();
        if(!Environment.isTimeAutomatic(this)){
        	ResultadoDialogHandler.ShowError(this, "Para que esta aplicacion funcione adecuadamente, debes habilitar 'Hora Automatica' en la configuracion del dispositivo.");
        }

		
		Log.v("login", "resumen");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A positive id opens that message's viewer over the tabs, once: the extra is then removed
		// so the next onStart stays on the tabs. The default 0 means no message.
		long runIdMessageDetail=this.getIntent().getLongExtra("runid.message.detail", 0);
		if(runIdMessageDetail >0){
			Intent intent = new Intent(this,MessageViewerActivity.class);
			intent.putExtra("runid.message.detail", runIdMessageDetail);
			startActivity(intent);
			getIntent().removeExtra("runid.message.detail");
		}
		
	}
	
	/**
	 * Restores the session only when no user is in memory; a missing stored record, a record past
	 * the age limit, or content that deserializes to null each open the login screen instead.
	 */
	private void validateSesion(){
		if(Environment.CurrentUser == null){
			MemoryDataBaseHelper db =new MemoryDataBaseHelper(this);
			Memory m=db.GetMemory("runid.user");
			db.close();
			
			if(m == null)
				showLoginForm();
			else
			{
				// The stored record's sync date is compared with today, since
				// GetAddDaysToCurrentDate(0) adds no days.
				long diasDiff = DateUtils.GetDaysFromDatesDifference(m.getSyncDate(), DateUtils.GetAddDaysToCurrentDate(0));
				Log.i("Dias", "diasDiff: " + diasDiff);
				// The record stays usable while the difference is above -15: a value of -14 keeps
				// the session (-14+15=1), while -15 gives 0 and forces a new login.
				if(diasDiff+15 <= 0)
					showLoginForm();
				else{
					Gson gson = new Gson();
					Usuario currentUser = gson.fromJson(m.getContent(this), Usuario.class);
					if(currentUser == null){
						showLoginForm();
					}
					else{
						// Cached in the static Environment so the next resume skips the stored
						// read and goes straight to validateCurrentUser.
						Environment.CurrentUser=currentUser;
						
						validateCurrentUser();
					}
				}
			}
		}
		else{
			validateCurrentUser();
		}
	}
	
	/**
	 * setTabs must run before changeText, which reads a child view of the fourth tab and needs the
	 * tabs to exist.
	 */
	private void validateCurrentUser(){
		
		setTabs();
		changeText();
		// This block and the catalog block read the database only when their static values are
		// absent, so after the first restore they do no database work.
		if(Environment.CurrentServiceEnvironment == null){
			MemoryDataBaseHelper db =new MemoryDataBaseHelper(this);
			Memory m=db.GetMemory("runid.selected_environment");
			if(m != null){
				Gson gson= new Gson();
				Environment.CurrentServiceEnvironment= gson.fromJson(m.getContent(this),it.normelor.pod.webService.entities.runid.Environment.class  );
			}
			else
				ResultadoDialogHandler.ShowError(this, "No existen variables de entorno.");

			db.close();
		}
		
		// Any one missing catalog reloads all of them from the single stored catalogs response; a
		// response that parses to null or has IsOk false leaves them unset without an error
		// dialog, so the next validation reads them again.
		if(Environment.CategoriasMotivo == null || Environment.TiposArribo == null || Environment.TiposBulto == null
				|| Environment.TiposFoto == null || Environment.TiposMovimiento == null || Environment.PrioridadesMovimiento == null ){
			
			MemoryDataBaseHelper db =new MemoryDataBaseHelper(this);
			Memory m=db.GetMemory("runid.catalogs");
			if(m != null){
				Gson gson= new Gson();
				GetParametrosResponse catalogs = gson.fromJson(m.getContent(this), GetParametrosResponse.class  );
				if(catalogs != null && catalogs.IsOk )
				{
					Environment.CategoriasMotivo=catalogs.CategoriasMotivo;
					Environment.PrioridadesMovimiento=catalogs.PrioridadesMovimiento;
					Environment.TiposArribo=catalogs.TiposArribo;
					Environment.TiposBulto=catalogs.TiposBulto;
					Environment.TiposFoto=catalogs.TiposFoto;
					Environment.TiposMovimiento=catalogs.TiposMovimiento;
					Environment.Links = catalogs.Links;
				}
			}
			else{
				
				ResultadoDialogHandler.ShowError(this, "No existe el catalogo en el entorno de la aplicacion.");
			}

			db.close();
		}
		
		// Also reached for users restored from storage, so the flag stored with the user keeps
		// opening the password screen on each validation while it is set.
		if(Environment.CurrentUser.DebeCambiarPassword){
			showChangePasswordForm();
		}
	}
	
	
	
	private void showLoginForm(){
		Log.v("login", "formLogin");
		try{
			Intent intent = new Intent(getBaseContext(),LoginActivity.class);
			// The result returns to onActivityResult under LOGIN_INTENT_REQUEST.
			startActivityForResult(intent,LoginActivity.LOGIN_INTENT_REQUEST);
		}
		catch (Exception e) {
			Log.e("ShowLoginForm", "Error al abrir Activity Login",e);
		}
		
	}
	
	private void showChangePasswordForm(){
		Log.v("login", "showChangePasswordForm");
		// After a login, onActivityResult and the onResume that follows both validate the user.
		if(cambiandoPassword)
			return;
		cambiandoPassword = true;
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		// onActivityResult matches this same request code to clear cambiandoPassword.
		startActivityForResult(intent, 23412135);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The password change screen closed: the next validation may open it again.
		if(requestCode == 23412135)
			cambiandoPassword = false;
		
		if(requestCode == LoginActivity.LOGIN_INTENT_REQUEST){
			// A cancelled login leaves no session, so the activity finishes and the process is
			// killed rather than showing tabs without a user.
			if(resultCode == RESULT_CANCELED){
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				super.onDestroy();
				Log.v("Exit", "Usuario cancelo login");
			}
			
			if(resultCode == RESULT_OK){
				// validateCurrentUser reads Environment.CurrentUser.DebeCambiarPassword, so this
				// path relies on a user being present in Environment after a successful login.
				validateCurrentUser();
				Log.v("login", "Usuario logeado");
			}
			
		}
	}

	/**
	 * Validation runs on every resume, so the tabs are added only the first time and later calls
	 * return here without duplicating them.
	 */
	private void setTabs(){
		if(getTabHost().getTabWidget().getTabCount() > 0 ){
			return;
		}
		
		addTab(getResources().getString(R.string.title_activity_home), R.drawable.tab_home, HomeActivity.class);
		addTab(getResources().getString(R.string.title_activity_puntos_entrega), R.drawable.tab_punto_entrega, PuntosEntregaActivity.class);
		addTab(getResources().getString(R.string.title_activity_movimientos), R.drawable.tab_movimiento, MovimientosV2Activity.class);
		// The fourth tab's title comes from the user's domain when one is known, otherwise from
		// the default string resource.
		String defagr=getResources().getString(R.string.title_activity_agrupados);
		if(Environment.CurrentUser != null && Environment.CurrentUser.Dominio != null){
			defagr=Environment.CurrentUser.Dominio.DefinicionAgrupador;
		}
		
		addTab(defagr, R.drawable.tab_agrupados, AgrupadosActivity.class);
		addTab(getResources().getString(R.string.title_activity_sync), R.drawable.tab_sync, SyncActivity.class);
		addTab(getResources().getString(R.string.title_activity_settings), R.drawable.tab_settings, SettingsActivity.class);
		// The tab order matters because changeText finds the grouping tab by index 3.
		addTab(getResources().getString(R.string.title_activity_recepciones), R.drawable.tab_movimiento, MovimientosActivity.class);
	}
	
	private void addTab(String title,int iconResource,Class<?> activity){
		TabHost host= getTabHost();
		Intent intent = new Intent(this,activity);
		TabHost.TabSpec spec = host.newTabSpec("tab" + title);
		View tabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView tv=(TextView) tabView.findViewById(R.id.title);
		
		// Define the title for the tab.
		tv.setText(title);
		tv.setTextSize(11);
		ImageView img =  (ImageView) tabView.findViewById(R.id.icon);
		img.setImageResource(iconResource);
        // Configure the tab content.
		spec.setIndicator(tabView);
		spec.setContent(intent);
		host.addTab(spec);
	}

	/**
	 * Because setTabs builds the tabs only once, this keeps the grouping tab's title in line with
	 * the current user's domain on later validations; with no user or domain the title is left
	 * unchanged.
	 */
	private void changeText(){
		TabHost host = getTabHost();
		String defagr=getResources().getString(R.string.title_activity_agrupados);
		if(Environment.CurrentUser != null && Environment.CurrentUser.Dominio != null){
			defagr=Environment.CurrentUser.Dominio.DefinicionAgrupador;
			TextView tv=(TextView) host.getTabWidget().getChildAt(3).findViewById(R.id.title);
			tv.setText(defagr);
		}
		
	}
	
	
}
