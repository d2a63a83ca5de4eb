/*
 * Shows pending delivery points in three swipeable pages: a list with sticky headers, a searchable
 * list with a side index, and an expandable list grouped by city. Each page loads its rows through
 * the static getters here, which open the movements database helper, read the pending rows and
 * close the helper again. Each fragment remembers the value of
 * Environment.MovimientosDataBaseVersion it last loaded, and in onResume it queries again when the
 * global value has grown. Tapping a row serialises the chosen PuntoEntrega to JSON with Gson and
 * starts PuntoEntregaActivity with it.
 */
package it.normelor.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import it.normelor.pod.adapters.PuntoEntregaRow;
import it.normelor.pod.adapters.PuntoEntregaRowAdapter;
import it.normelor.pod.adapters.PuntoEntregaRowByCityAdapter;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.customViews.SideBar;
import it.normelor.pod.customViews.StickyListHeadersListView;
import it.normelor.pod.models.PuntoEntregaPorCiudad;
import it.normelor.pod.puntoEntrega.PuntoEntregaActivity;
import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the ViewPager. The page fragments are static nested classes, so they reach the data only
 * through the static getters and filtrarDatos, never through this activity's fields.
 */
public class PuntosEntregaActivity extends FragmentActivity {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * A tally of getPuntosEntregaPendientes calls for the whole process, shared by every fragment
     * that loads through it. Its only use is the verbose log line.
     */
    static int count;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos_entrega);
        // FragmentPagerAdapter keeps each page's fragment in this manager and detaches it rather
        // than destroying it when it is off screen, so a page is created once and later
        // reattached.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setClipToPadding(false);
        // Twelve pixels of gap between pages. With clip-to-padding off, neighbouring pages can
        // also draw in the pager's padding.
        mViewPager.setPageMargin(12);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Makes the pager re-check its pages on every selection. Because getItemPosition
                // is not overridden, the existing fragments keep their positions and are not
                // rebuilt.
                mViewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action, and every other item falls through to
        // the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The helper is closed before returning, so no database connection outlives the call. The
     * empty ArrayList is replaced by whatever the helper returns. Both the sticky and the
     * searchable fragment load through here.
     */
    public static List<PuntoEntrega> getPuntosEntregaPendientes(Context context){
        List<PuntoEntrega> puntosEntrega = new ArrayList<PuntoEntrega>();
        MovimientosDataBaseHelper movimientosDBHelper = new MovimientosDataBaseHelper(context);
        puntosEntrega = movimientosDBHelper.GetPuntosEntregaPendientes();
        movimientosDBHelper.close();
        count++;
        Log.v("count",""+count);
        return puntosEntrega;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses the same open, read, close pattern as getPuntosEntregaPendientes but returns rows
     * already grouped by city for the expandable list. It does not change count.
     */
    public static List<PuntoEntregaPorCiudad> getPuntosEntregaPendientesPorCiudad(Context context) {
        List<PuntoEntregaPorCiudad> puntosEntrega = new ArrayList<PuntoEntregaPorCiudad>();
        MovimientosDataBaseHelper movimientosDBHelper = new MovimientosDataBaseHelper(context);
        puntosEntrega = movimientosDBHelper.GetPuntosEntregaPorCiudadPendientes();
        movimientosDBHelper.close();
        return puntosEntrega;

    }

    /**
     * Maps each page index to its fragment: 0 is the sticky list, 1 is search and 2 is grouped by
     * city. Each newInstance receives the index plus one as its section number.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full width of the pager.
            return 1f;
        }

        @Override
        public Fragment getItem(int i) {
            switch(i) {
                case 0: return PuntoEntregaFragment.newInstance(i + 1);
                case 1: return SearchableFragment.newInstance(i + 1);
                case 2: return PuntoEntregaByCityFragment.newInstance(i + 1);
                // getCount returns 3, so the pager only ever asks for indexes 0 to 2.
                default: return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem, and any position past 2 gets null.
            switch (position) {
                case 0:
                    return "Puntos de Entrega";
                case 1:
                    return "Buscar";
                case 2:
                    return "Agrupados por Ciudad";
            }
            return null;
        }
    }

    /**
     * Pending points in a list with sticky headers. It keeps the first visible row across
     * recreation and queries again when the database version moves.
     */
    public static class PuntoEntregaFragment extends Fragment
            implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
            StickyListHeadersListView.OnHeaderClickListener {

        private PuntoEntregaRowAdapter adapter;
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
        /**
         * Index of the first visible row. It is updated on every scroll and written out in
         * onSaveInstanceState.
         */
        private int firstVisible;
        private StickyListHeadersListView stickyList;
        /**
         * Version of the movements data this fragment last loaded. It starts at -1 and is set by
         * each consultar call.
         */
        private long movimientosDataBaseVersion = -1;

        public static PuntoEntregaFragment newInstance(int sectionNumber) {
            PuntoEntregaFragment fragment = new PuntoEntregaFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_puntos_entrega_sticky, container, false);
            stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.listview_sticky_listview);
            stickyList.setOnScrollListener(this);
            stickyList.setOnItemClickListener(this);
            // Restores the row saved by onSaveInstanceState. On a first creation firstVisible
            // stays 0.
            if ( savedInstanceState != null) {
                firstVisible = savedInstanceState.getInt( KEY_LIST_POSITION );
            }
            // Must run after stickyList is assigned, because consultar sets its adapter. It must
            // also run before setSelection, so that there are rows to select.
            consultar();
            stickyList.setSelection(firstVisible);
            stickyList.setDrawingListUnderStickyHeader(true);
            // Five seconds after the view is built, the adapter is told to redraw, which shows any
            // change in the rows it already holds. The posted task reads the adapter field when it
            // runs, so it uses the newer adapter if consultar has replaced it in the meantime.
            int secondsDelayed = 5;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            }, secondsDelayed * 1000);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Queries again only when the global version is higher than the loaded one. For
            // example, if the list was loaded at version 3 and another screen raises the version
            // to 4, the next resume queries again and stores 4. The resume that comes right after
            // onCreateView finds equal values and skips the query.
            if (movimientosDataBaseVersion < Environment.MovimientosDataBaseVersion) {
                consultar();
            }
        }

        private void consultar(){
            // Each call builds a new adapter over a fresh query instead of updating the old
            // adapter.
            adapter = new PuntoEntregaRowAdapter(getActivity(), PuntosEntregaActivity.getPuntosEntregaPendientes(getActivity()));
            stickyList.setAdapter(adapter);
            movimientosDataBaseVersion = Environment.MovimientosDataBaseVersion;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt( KEY_LIST_POSITION, firstVisible );
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Not used
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The point is looked up in the current adapter, so it matches the row that was drawn.
            PuntoEntrega puntoEntrega = adapter.getItem(position);
            abrirPuntoEntrega(puntoEntrega);
        }

        private void abrirPuntoEntrega(PuntoEntrega puntoEntrega) {
            Intent puntoEntregaIntent = new Intent().setClass(getActivity(), PuntoEntregaActivity.class);
            // The point travels as a JSON string under the key runid.pod.puntoEntrega. The
            // receiving screen has to read that key and expect the same PuntoEntrega shape.
            puntoEntregaIntent.putExtra("runid.pod.puntoEntrega", new Gson().toJson(puntoEntrega, PuntoEntrega.class));
            startActivity(puntoEntregaIntent);
        }

        @Override
        public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l, boolean b) {
        }
    }

    /**
     * Text search over the pending points. It keeps the full list and a filtered copy, and shows
     * one or the other depending on whether the search box is empty.
     */
    public static class SearchableFragment extends Fragment implements AdapterView.OnItemClickListener {
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Full result of the last query. Filtering always starts from this list.
         */
        private List<PuntoEntrega> puntosEntrega;
        private List<PuntoEntrega> puntosEntregaFiltered;
        private ListView list;
        private PuntoEntregaRow adapter;
        private EditText searchBox;
        int textlength = 0;
        private long movimientoDataBaseVersion = -1;

        public static SearchableFragment newInstance(int sectionNumber) {
            SearchableFragment fragment = new SearchableFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_puntos_entrega_searchable, container, false);
            list = (ListView) rootView.findViewById(R.id.myListView);
            searchBox = (EditText) rootView.findViewById(R.id.listview_search);
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // consultar sets the filtered list during onCreateView, before any typing can
                    // happen. Each keystroke filters the full list again from scratch, so deleting
                    // characters widens the result, and a new adapter replaces the old one.
                    puntosEntregaFiltered.clear();
                    puntosEntregaFiltered = filtrarDatos(puntosEntrega, searchBox.getText().toString());
                    list.setAdapter(new PuntoEntregaRow(getActivity(), puntosEntregaFiltered));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });
            // Runs after list and searchBox are found, because consultar reads the search text and
            // sets the list's adapter.
            consultar();
            SideBar indexBar = (SideBar) rootView.findViewById(R.id.sideBar);
            indexBar.setListView(list);
            list.setTextFilterEnabled(true);
            list.setFastScrollEnabled(true);
            list.setOnItemClickListener(this);
            // The empty view appears whenever the current adapter has no rows, which includes a
            // search with no match.
            list.setEmptyView(rootView.findViewById(R.id.phoneBookEmptyView));
            registerForContextMenu(list);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (movimientoDataBaseVersion < Environment.MovimientosDataBaseVersion) {
                consultar();
            }
        }

        private void consultar(){
            puntosEntrega = PuntosEntregaActivity.getPuntosEntregaPendientes(getActivity());
            puntosEntregaFiltered = new ArrayList<PuntoEntrega>();
            // Empty text shows the full list. Otherwise the fresh rows are filtered with the
            // current text, so a reload on resume keeps the user's search.
            if (TextUtils.isEmpty(searchBox.getText())) {
                adapter = new PuntoEntregaRow(getActivity(), puntosEntrega);
                list.setAdapter(adapter);
            }
            else {
                puntosEntregaFiltered = filtrarDatos(puntosEntrega, searchBox.getText().toString());
                adapter = new PuntoEntregaRow(getActivity(), puntosEntregaFiltered);
                list.setAdapter(adapter);
            }
            movimientoDataBaseVersion = Environment.MovimientosDataBaseVersion;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Chooses the list behind the current adapter with the same empty-text test used when
            // that adapter was built, so position indexes the rows on screen. For example, if
            // searching MAIN leaves two rows, tapping position 1 opens the second filtered point,
            // not the second point overall.
            List<PuntoEntrega> list = TextUtils.isEmpty(searchBox.getText()) ? puntosEntrega : puntosEntregaFiltered;
            PuntoEntrega puntoEntrega = list.get(position);
            abrirPuntoEntrega(puntoEntrega);
        }

        private void abrirPuntoEntrega(PuntoEntrega puntoEntrega) {
            Intent puntoEntregaIntent = new Intent().setClass(getActivity(), PuntoEntregaActivity.class);
            puntoEntregaIntent.putExtra("runid.pod.puntoEntrega", new Gson().toJson(puntoEntrega, PuntoEntrega.class));
            startActivity(puntoEntregaIntent);
        }
    }

    /**
     * Expandable list of cities with their pending points as children. It follows the same
     * position saving, delayed redraw and version check as PuntoEntregaFragment.
     */
    public static class PuntoEntregaByCityFragment extends Fragment implements AbsListView.OnScrollListener {

        private PuntoEntregaRowByCityAdapter adapter;
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
        private ExpandableListView list;
        private int firstVisible;
        private long movimientosDataBaseVersion = -1;

        public static PuntoEntregaByCityFragment newInstance(int sectionNumber) {
            PuntoEntregaByCityFragment fragment = new PuntoEntregaByCityFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_puntos_entrega_por_ciudad, container, false);
            list =  (ExpandableListView) rootView.findViewById(R.id.lvCiudadesPuntoEntrega);
            list.setOnScrollListener(this);
            list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // The adapter's children are PuntoEntrega objects, hence the cast.
                    PuntoEntrega puntoEntrega = (PuntoEntrega) adapter.getChild(groupPosition, childPosition);
                    abrirPuntoEntrega(puntoEntrega);
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });

            if ( savedInstanceState != null) {
                firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
            }
            consultar();
            list.setSelection(firstVisible);
            int secondsDelayed = 5;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            }, secondsDelayed * 1000);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (movimientosDataBaseVersion < Environment.MovimientosDataBaseVersion) {
                consultar();
            }
        }

        private void consultar(){
            // Loads with the grouped query instead of the flat one and replaces the adapter on
            // each call.
            adapter = new PuntoEntregaRowByCityAdapter(getActivity(), PuntosEntregaActivity.getPuntosEntregaPendientesPorCiudad(getActivity()));
            list.setAdapter(adapter);
            movimientosDataBaseVersion = Environment.MovimientosDataBaseVersion;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt( KEY_LIST_POSITION, firstVisible );
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
        }

        private void abrirPuntoEntrega(PuntoEntrega puntoEntrega) {
            Intent puntoEntregaIntent = new Intent().setClass(getActivity(), PuntoEntregaActivity.class);
            puntoEntregaIntent.putExtra("runid.pod.puntoEntrega", new Gson().toJson(puntoEntrega, PuntoEntrega.class));
            startActivity(puntoEntregaIntent);
        }
    }

    /**
     * Matches the text against Empresa, Direccion, DireccionAdicional and Ciudad, in that order
     * and without regard to case, and returns a new list without changing the input. The else-if
     * chain adds a point only once even when several fields match, and null fields are skipped. An
     * empty or blank query matches every point that has at least one non-null field, since every
     * string contains the empty string. For example, " main " becomes MAIN and keeps a point whose
     * Direccion is 12 Main St.
     */
    private static List<PuntoEntrega> filtrarDatos(List<PuntoEntrega> lista, String text) {
        List<PuntoEntrega> filtered = new ArrayList<PuntoEntrega>();
        text = text.toString().toUpperCase().trim();
        for (PuntoEntrega puntoEntrega : lista) {
            if (puntoEntrega.Empresa != null && puntoEntrega.Empresa.toUpperCase().contains(text)) {
                filtered.add(puntoEntrega);
            } else if (puntoEntrega.Direccion != null && puntoEntrega.Direccion.toUpperCase().contains(text)) {
                filtered.add(puntoEntrega);
            } else if (puntoEntrega.DireccionAdicional != null && puntoEntrega.DireccionAdicional.toUpperCase().contains(text)) {
                filtered.add(puntoEntrega);
            } else if (puntoEntrega.Ciudad != null && puntoEntrega.Ciudad.toUpperCase().contains(text)) {
                filtered.add(puntoEntrega);
            }
        }
        return filtered;
    }
}
