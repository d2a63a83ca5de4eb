/*
 * An Activity that only passes onCreate and setContentView(View) through to Activity and adds no
 * behaviour of its own.
 */
package it.normelor.pod.recepciones.customViews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class GraphicsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

}
