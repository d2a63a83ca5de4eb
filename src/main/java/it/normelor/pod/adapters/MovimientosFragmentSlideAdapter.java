/*
 * Serves fragments, added by the caller, to a pager and takes tab titles from a string array
 * chosen by the screen type. Fragments must be added with addFragment in tab order, because
 * getItem and getCount read the list directly. getPageTitle uses the same position in the titles
 * array, so that array needs an entry for each fragment. The sync screen reuses the movements tab
 * titles.
 */
package it.normelor.pod.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import it.normelor.pod.R;

import java.util.ArrayList;
import java.util.List;

public class MovimientosFragmentSlideAdapter extends FragmentPagerAdapter
{
	public static final int TIPO_PANTALLA_MOVIMIENTOS = 1;
	public static final int TIPO_PANTALLA_GUIAS = 2;
	public static final int TIPO_PANTALLA_SYNC = 3;

	private Context context;
	/**
	 * Set only in the constructor; it chooses which titles array is loaded.
	 */
	private int tipo_pantalla_actual = -1;
	List<Fragment> fragments;
	String[] titulos;
	
	public MovimientosFragmentSlideAdapter(Context _context, FragmentManager fm, int _tipo_pantalla)
	{
		super(fm);
		context = _context;
		fragments = new ArrayList<Fragment>();
		tipo_pantalla_actual = _tipo_pantalla;

		// For any value other than the three constants, titulos stays null.
		if (tipo_pantalla_actual == TIPO_PANTALLA_MOVIMIENTOS)
			titulos = context.getResources().getStringArray(R.array.movimientos_tabs);
		else if (tipo_pantalla_actual == TIPO_PANTALLA_GUIAS)
			titulos = context.getResources().getStringArray(R.array.guias_tabs);
		else if (tipo_pantalla_actual == TIPO_PANTALLA_SYNC)
			titulos = context.getResources().getStringArray(R.array.movimientos_tabs);
	}
	
	public void addFragment(Fragment fragment)
	{
		fragments.add(fragment);
	}
	
	@Override
	public Fragment getItem(int position)
	{		
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return titulos[position];
	}
}
