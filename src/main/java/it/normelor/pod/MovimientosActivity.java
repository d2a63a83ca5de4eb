/*
 * Shows three movement lists as swipeable pages in a ViewPager, each one a MovimientosFragment
 * built with a different pair of arguments (0/1, 1/2, 2/3). Back moves one page left until the
 * first page, where it closes the screen. Each restart rebuilds the adapter and fragments so the
 * lists load again.
 */
package it.normelor.pod;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import it.normelor.pod.adapters.MovimientosFragmentSlideAdapter;
import it.normelor.pod.customViews.MovimientosFragment;

public class MovimientosActivity extends FragmentActivity {
    MovimientosFragmentSlideAdapter pagerAdapter;
    ViewPager pager = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movimientos);
		pager = (ViewPager) findViewById(R.id.pager);
		MovimientosFragmentSlideAdapter pagerAdapter = new MovimientosFragmentSlideAdapter(getBaseContext(),getSupportFragmentManager(),MovimientosFragmentSlideAdapter.TIPO_PANTALLA_MOVIMIENTOS);
		pagerAdapter.addFragment(MovimientosFragment.newInstance(0,1,false));
		pagerAdapter.addFragment(MovimientosFragment.newInstance(1,2,false));
		pagerAdapter.addFragment(MovimientosFragment.newInstance(2,3,false));
		pager.setAdapter(pagerAdapter);
	}

	@Override
	public void onBackPressed() {
		// On page 0, back leaves the screen as usual; on page 2 it moves to page 1.
		if(pager.getCurrentItem()==0){
			super.onBackPressed();
		}
		else{
			pager.setCurrentItem(pager.getCurrentItem()-1);
		}	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("restart");
		refrescar();		
	}


	/**
	 * A new adapter with fresh fragment instances replaces the old one rather than updating it,
	 * rebuilding the same three pages as onCreate.
	 */
	protected void refrescar() {

		MovimientosFragmentSlideAdapter pagerAdapter = new MovimientosFragmentSlideAdapter(getBaseContext(),getSupportFragmentManager(),MovimientosFragmentSlideAdapter.TIPO_PANTALLA_MOVIMIENTOS);
		pagerAdapter.addFragment(MovimientosFragment.newInstance(0,1,false));
		pagerAdapter.addFragment(MovimientosFragment.newInstance(1,2,false));
		pagerAdapter.addFragment(MovimientosFragment.newInstance(2,3,false));

		pager.setAdapter(pagerAdapter);
		pager.invalidate();
	}
}
