/*
 * Home screen that shows stored messages. pintarMensajes loads all notifications from the messages
 * database and inflates one row per message into a vertical container. Each row's button opens the
 * viewer for that message ID with a request code. An OK result from that viewer rebuilds the whole
 * list.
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
import android.widget.TextView;

import it.normelor.pod.bdd.MessagesDataBaseHelper;
import it.normelor.pod.messages.MessageViewerActivity;
import it.normelor.pod.messages.Notification;

import java.util.List;

public class HomeActivity extends Activity
{
	private LinearLayout llMensajes;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

		llMensajes = (LinearLayout)findViewById(R.id.llMensajes);
		
		pintarMensajes();
	}

    @Override
    protected void onResume() 
    {
    	super.onResume();
    }
    
	private void pintarMensajes()
	{
		// The helper is closed as soon as the messages are fetched, and the rows are built from
		// the returned list.
		MessagesDataBaseHelper messagesDataBaseHelper = new MessagesDataBaseHelper(this);
		List<Notification> messages = messagesDataBaseHelper.GetAll();
		messagesDataBaseHelper.close();
		
		// Clearing first lets each call rebuild the list without duplicating rows.
		llMensajes.removeAllViews();
		
		for (Notification message : messages)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.row_message, null);
			
		    TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		    TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		    TextView tvFecha = (TextView)view.findViewById(R.id.tvFecha);
		    
		    // Concatenating with an empty string shows a null field as the text "null" instead of
		    // throwing.
		    tvTitle.setText(message.Title + "");
		    tvMessage.setText(message.Message + "");
		    tvFecha.setText(message.Fecha + "");
		    
		    Button btnOpen = (Button)view.findViewById(R.id.btnOpen);
		    btnOpen.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(HomeActivity.this, MessageViewerActivity.class);
					intent.putExtra("runid.message.detail", message.ID);
					
					// REQUEST_CODE is matched again in onActivityResult.
					startActivityForResult(intent, MessageViewerActivity.REQUEST_CODE);
				}
			});
			
		    // Each row fills the container's width and is only as tall as its content.
		    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    llMensajes.addView(view, layoutParams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for the viewer's request code triggers a rebuild; any other result
		// leaves the list as it is.
		if (requestCode == MessageViewerActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			pintarMensajes();
		}
	}
}
