/*
 * Shows the pending movements from the local movements database on two swipeable pages: a flat
 * list filtered by a search box, and an expandable list grouped by client. The pager adapter
 * builds both fragments, and each fragment loads its rows through one of the static query helpers,
 * which open and close their own database helper. Each fragment keeps the database version it last
 * loaded and reloads on resume when Environment.MovimientosDataBaseVersion has passed it. Both
 * pages offer the same popup of five actions: two check or uncheck every listed movement, and
 * three start MovimientosSeleccionadosActivity with the IDs of the checked movements and a task
 * value chosen by the action.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.normelor.pod.adapters.MovimientoRowAdapter;
import it.normelor.pod.adapters.MovimientoRowByClientAdapter;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.MovimientosPorCliente;
import it.normelor.pod.movimientos.MovimientosSeleccionadosActivity;
import it.normelor.pod.popup.ActionItem;
import it.normelor.pod.popup.QuickAction;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the ViewPager, and has static query helpers that the two nested fragment classes call to
 * get their rows.
 */
public class MovimientosV2Activity extends FragmentActivity {

    /**
     * Created in onCreate and set on mViewPager; it supplies the two pages.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static, so the number of getMovimientosPendientes calls is kept across activity instances
     * for as long as the process lives.
     */
    static int count= 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos_entrega);

        // The fragments are built through the activity's support fragment manager, so the pager
        // adapter needs this FragmentActivity's manager rather than a fragment's child manager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Padding is not clipped, and pages are set 12 pixels apart.
        mViewPager.setClipToPadding(false);
        mViewPager.setPageMargin(12);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Notifies the pager adapter each time a page is selected.
                // PagerAdapter.getItemPosition returns POSITION_UNCHANGED by default and this
                // adapter does not override it, so the notify keeps the existing fragments and
                // does not rebuild them.
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is marked as handled and does nothing else. Every other item goes to
        // the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the pending movements in a single pass. The empty list made first is replaced by the
     * helper's result, and the helper is closed before the method returns.
     */
    public static List<Movimiento> getMovimientosPendientes(Context context) {
        List<Movimiento> data = new ArrayList<Movimiento>();
        MovimientosDataBaseHelper dbHelper  = new MovimientosDataBaseHelper(context);
        data = dbHelper.GetMovimientosPendientes();
        dbHelper.close();

        // Adds one to the shared static count on each call and logs it under the tag "count", so
        // the log shows how often each fragment reloads.
        count++;
        Log.v("count",count+ "");
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Works like getMovimientosPendientes, but asks the helper for the movements grouped by
     * client, and it does not touch the call counter.
     */
    public static List<MovimientosPorCliente> getMovimientosPendientesPorCliente(Context context) {
        List<MovimientosPorCliente> data = new ArrayList<MovimientosPorCliente>();
        MovimientosDataBaseHelper dbHelper = new MovimientosDataBaseHelper(context);
        data = dbHelper.GetMovimientosPendientesPorCliente();
        dbHelper.close();
        return data;
    }

    /*
    **
    *  PAGERS
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is the searchable flat list and position 1 is the grouped list. Each gets
         * position + 1 as its section number, so the pages are numbered 1 and 2. Only these two
         * positions are ever requested, because getCount returns 2.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SearchableFragment.newInstance(position + 1);
                case 1:
                    return GroupedFragment.newInstance(position + 1);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * The titles follow the same order as getItem: 0 is the flat list and 1 is the per-client
         * grouping.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Movimientos";
                case 1:
                    return "Agrupados Por Cliente";
            }
            return null;
        }

        /**
         * A width of 1.0 makes each page take the whole width of the pager, so only one page is
         * shown at a time.
         */
        @Override
        public float getPageWidth(int position) {
            return 1.0F;
        }
    }

    /**
     * The per-client page. An ExpandableListView has one group per client, and the child rows are
     * that client's movements. It tracks the first visible row so that the scroll position
     * survives recreation. The totals line counts the children of every group.
     */
    public static class GroupedFragment extends Fragment implements AbsListView.OnScrollListener, MovimientoRowAdapter.IOnItemCheckedChanged {

        /**
         * Action IDs for the popup. The click listener compares against these values to tell the
         * five actions apart, so each one must stay distinct.
         */
        private static final int MENU_RECEPCION = 11;
        private static final int MENU_RETIRO = 21;
        private static final int MENU_NOTIFICACION = 31;
        private static final int MENU_SELECCIONAR_TODO = 41;
        private static final int MENU_SELECCIONAR_NADA = 51;

        private ExpandableListView list;
        private MovimientoRowByClientAdapter adapter;
        /**
         * Replaced on each consultar call. pintarTotales reads it, so it must be loaded before the
         * totals are drawn.
         */
        public List<MovimientosPorCliente> items;
        private TextView tvTotales;
        /**
         * Updated on every scroll event and saved in onSaveInstanceState. After the view is
         * rebuilt, onCreateView restores the value and scrolls back to it.
         */
        private int firstVisible;
        /**
         * Starts at -1 so that it is lower than any loaded version. consultar then stores the
         * version it loaded, and onResume reloads only when the shared version has moved past that
         * value.
         */
        private long movimientosDataBaseVersion = -1;
        private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

        /**
         * Stores the section number under ARG_SECTION_NUMBER in the arguments bundle, which the
         * fragment manager keeps when it recreates the fragment.
         */
        public static GroupedFragment newInstance(int sectionNumber) {
            GroupedFragment fragment = new GroupedFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        private static final String ARG_SECTION_NUMBER = "section_number";

        public GroupedFragment() {
        }

        /**
         * Example: consultar loads while Environment.MovimientosDataBaseVersion is 3, so this
         * fragment stores 3. If the shared value is 4 at the next resume, the list is reloaded. If
         * it is still 3, the current rows are kept.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (movimientosDataBaseVersion < Environment.MovimientosDataBaseVersion) {
                consultar();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_movimientos_por_cliente, container, false);

            list = (ExpandableListView) rootView.findViewById(R.id.lvClientesMovimientos);
            list.setOnScrollListener(this);
            // A tap on a child row opens that movement. Because the listener returns false, the
            // event is not marked as handled.
            list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Movimiento movimientoSeleccionado = (Movimiento)adapter.getChild(groupPosition, childPosition);
                    abrirMovimiento(movimientoSeleccionado);
                    return false;
                }
            });

            // Restores the saved scroll position. On a first creation this stays at 0, so the list
            // opens at the top.
            if (savedInstanceState != null)
            {
                firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
            }

            tvTotales = (TextView)rootView.findViewById(R.id.tvTotales);

            // Must run after list and tvTotales are bound, because consultar sets the adapter and
            // draws the totals. The selection on the next line needs the adapter that consultar
            // just set.
            consultar();

            list.setSelection(firstVisible);
            pintarTotales();

            // Acciones Inferiores
            final ActionItem actionRecepcion = new ActionItem(MENU_RECEPCION, getResources().getString(R.string.recepcion_ruta), getResources().getDrawable(R.drawable.ic_recepcion_blanco));
            final ActionItem actionRetiro = new ActionItem(MENU_RETIRO, getResources().getString(R.string.retiro), getResources().getDrawable(R.drawable.ic_retiro_blanco));
            final ActionItem actionNotificar = new ActionItem(MENU_NOTIFICACION, getResources().getString(R.string.notificar_arribo), getResources().getDrawable(R.drawable.ic_notificar_arribo_blanco));
            final ActionItem actionSeleccionarTodo = new ActionItem(MENU_SELECCIONAR_TODO, getResources().getString(R.string.seleccionar_todo), getResources().getDrawable(R.drawable.ic_select_all));
            final ActionItem actionSeleccionarNada = new ActionItem(MENU_SELECCIONAR_NADA, getResources().getString(R.string.seleccionar_nada), getResources().getDrawable(R.drawable.ic_select_nothing));
            actionRecepcion.setSticky(true);
            actionRetiro.setSticky(true);
            actionNotificar.setSticky(true);
            actionSeleccionarTodo.setSticky(true);
            actionSeleccionarNada.setSticky(true);

            // The popup lists the actions vertically, in the order they are added below.
            final QuickAction quickAction = new QuickAction(getActivity(),
                    LinearLayout.VERTICAL);
            quickAction.addActionItem(actionRecepcion);
            quickAction.addActionItem(actionRetiro);
            quickAction.addActionItem(actionNotificar);
            quickAction.addActionItem(actionSeleccionarTodo);
            quickAction.addActionItem(actionSeleccionarNada);
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // The two selection actions set every movement's checked state and never start
                    // an activity. The other three all take the launch path.
                    if (actionId == MENU_SELECCIONAR_TODO || actionId == MENU_SELECCIONAR_NADA) {
                        seleccionarItems(actionId == MENU_SELECCIONAR_TODO);
                    } else {
                        // Collects the checked movements from every client group. If none are
                        // checked the array is empty, and the error dialog is shown instead of
                        // starting the activity.
                        long[] movimientosSeleccionadosIds = getMovimientosSeleccionadosIDs();

                        if (movimientosSeleccionadosIds.length > 0) {
                            Intent intent = new Intent().setClass(getActivity(),
                                    MovimientosSeleccionadosActivity.class);

                            intent.putExtra("runid.from.key", "runid.from.movimientos");

                            if (actionId == MENU_RECEPCION) {
                                intent.putExtra("runid.todo.key", "pod.despacho");
                            } else if (actionId == MENU_RETIRO) {
                                intent.putExtra("runid.todo.key", "pod.retiro");
                            } else if (actionId == MENU_NOTIFICACION){
                                intent.putExtra("runid.todo.key", "");
                            }

                            intent.putExtra("runid.value.key", movimientosSeleccionadosIds);

                            // Request code REQUEST_KEY identifies this launch when its result comes
                            // back.
                            startActivityForResult(intent, MovimientosSeleccionadosActivity.REQUEST_KEY);
                        } else {
                            ResultadoDialogHandler.ShowError(getActivity(), "Debe seleccionar al menos un movimiento.");
                        }
                    }

                    // Runs after every branch, including the error branch, so the popup always
                    // closes after an action is picked.
                    quickAction.dismiss();

                }
            });

            // The button only opens the popup. All the work happens in the popup's item listener.
            final Button btnAcciones = (Button) rootView.findViewById(R.id.btnAcciones);
            btnAcciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickAction.show(v);
                }
            });

            // Posted once, not repeated. It notifies whatever adapter the field holds when the
            // five seconds are up, which may be a newer adapter if consultar ran again in the
            // meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refresca la lista pasados cinco segundos.
                    adapter.notifyDataSetChanged();
                }
            }, 5000);

            return rootView;
        }

        /**
         * Reloads the grouped movements and builds a new adapter each time, so any checked state
         * held in the previous rows is replaced by what the new query returns. The stored version
         * is updated last.
         */
        private void consultar() {
            items = getMovimientosPendientesPorCliente(getActivity());
            adapter = new MovimientoRowByClientAdapter(getActivity(), items, this);
            list.setAdapter(adapter);
            pintarTotales();
            movimientosDataBaseVersion = Environment.MovimientosDataBaseVersion;
        }

        /**
         * Saves the row index last reported by onScroll, so onCreateView can pass it to
         * setSelection after recreation.
         */
        @Override
        public void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState(bundle);
            bundle.putInt(KEY_LIST_POSITION, firstVisible);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        private void abrirMovimiento(Movimiento movimiento) {
            Environment.abrirMovimiento(getActivity(), movimiento);
        }

        /**
         * The adapter calls this whenever a row's checkbox changes, so the totals line stays
         * current.
         */
        @Override
        public void onItemCheckedChanged(Movimiento item) {
            pintarTotales();
        }

        /**
         * Counts every child movement and every checked one across all groups. Example: two
         * clients with 3 and 2 movements, one of them checked, gives "Total: 5, Seleccionados: 1".
         */
        private void pintarTotales() {
            int cantidadTotal = 0;
            int seleccionados = 0;

            for (MovimientosPorCliente mc : items) {
                for (Movimiento mo : mc.Movimientos) {
                    if (mo.isChecked())
                        seleccionados++;

                    cantidadTotal++;
                }
            }


            tvTotales.setText("Total: " + cantidadTotal + ", Seleccionados: " + seleccionados);

        }

        /**
         * Sets the state on every movement in every group of the current adapter, then redraws the
         * rows and the totals. If the adapter has no items, nothing changes and the totals are not
         * redrawn.
         */
        private void seleccionarItems(boolean state) {
            if (adapter.items == null)
                return;

            for (MovimientosPorCliente mc : adapter.items) {
                for (Movimiento mo : mc.Movimientos) {
                    mo.setIsChecked(state);
                }
            }

            adapter.notifyDataSetChanged();
            pintarTotales();
        }

        /**
         * Copies the IDs of the checked movements in group order and then child order. The array
         * length equals the number of checked movements.
         */
        private long[] getMovimientosSeleccionadosIDs() {
            List<Movimiento> movimientosSeleccionados = getMovimientosSeleccionados();

            long[] movimientosID = new long[movimientosSeleccionados.size()];

            int i = 0;
            for (Movimiento mo : movimientosSeleccionados) {
                movimientosID[i] = mo.ID;
                i++;
            }

            return movimientosID;
        }

        /**
         * Walks the current adapter's groups and gathers every checked movement, in the same order
         * as they appear in the list.
         */
        private List<Movimiento> getMovimientosSeleccionados() {
            List<Movimiento> movimientosSeleccionados = new ArrayList<Movimiento>();

            for (MovimientosPorCliente mc : adapter.items) {
                for (Movimiento mo : mc.Movimientos) {
                    if (mo.isChecked()) {
                        movimientosSeleccionados.add(mo);
                    }
                }
            }

            return movimientosSeleccionados;
        }
    }

    /**
     * The flat page. data holds every pending movement, and dataFiltered holds the ones that match
     * the search box. Whenever the box has text, the list shows a new adapter built over
     * dataFiltered. The totals always count the full data list, while the counter shows how many
     * rows are listed.
     */
    public static class SearchableFragment extends Fragment implements AdapterView.OnItemClickListener, MovimientoRowAdapter.IOnItemCheckedChanged {

        private static final int MENU_RECEPCION = 11;
        private static final int MENU_RETIRO = 21;
        private static final int MENU_NOTIFICACION = 31;
        private static final int MENU_SELECCIONAR_TODO = 41;
        private static final int MENU_SELECCIONAR_NADA = 51;

        private ListView list;
        private MovimientoRowAdapter adapter;
        /**
         * The full result of the last query. Totals, filtering and clicks made while the search
         * box is empty all read this list.
         */
        public List<Movimiento> data;
        /**
         * Emptied and refilled by each filtrarDatos call. Clicks made while the box has text read
         * positions from this list.
         */
        public List<Movimiento> dataFiltered;
        private EditText searchBox;
        private TextView tvTotales;
        private TextView tvContador;
        int textlength = 0;
        /**
         * Starts at -1, so that the version check in onResume works as it does in GroupedFragment.
         */
        private long movimientosDataBaseVersion = -1;

        @Override
        public void onResume() {
            super.onResume();

            // If the search box has text, the reload from consultar reapplies the filter to the
            // new data. The visible rows therefore keep matching the typed term.
            if (movimientosDataBaseVersion < Environment.MovimientosDataBaseVersion) {
                consultar();
            }
        }

        public static SearchableFragment newInstance(int sectionNumber) {
            SearchableFragment fragment = new SearchableFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        private static final String ARG_SECTION_NUMBER = "section_number";

        public SearchableFragment() {
        }

        /**
         * Must run after list, searchBox, tvContador and tvTotales are bound, because it reads the
         * search box and pintarTotales writes both text views. dataFiltered is created here,
         * before filtrarDatos can use it.
         */
        private void consultar() {
            data = getMovimientosPendientes(getActivity());
            dataFiltered = new ArrayList<Movimiento>();

            // With no search text, the adapter is built over the full list. Otherwise filtrarDatos
            // builds the adapter over the matches.
            if (TextUtils.isEmpty(searchBox.getText())) {
                adapter = new MovimientoRowAdapter(getActivity(), data, this, true);
                list.setAdapter(adapter);
            } else {
                filtrarDatos();
            }

            pintarTotales();

            movimientosDataBaseVersion = Environment.MovimientosDataBaseVersion;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_movimientos_searchable, container, false);

            list = (ListView) rootView.findViewById(R.id.myListView);
            tvContador = (TextView)rootView.findViewById(R.id.tvContadorSeleccion);
            tvTotales = (TextView)rootView.findViewById(R.id.tvTotales);

            searchBox = (EditText) rootView.findViewById(R.id.listview_search);
            // Refilters on every text change, which means every keystroke or deletion rebuilds
            // dataFiltered and the list adapter.
            searchBox.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start, int before,
                                          int count) {
                    filtrarDatos();
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Loads the data before the list settings below are applied. The search box already
            // has its watcher attached, but it holds no text yet on first creation.
            consultar();

            // Fast scrolling is turned on, the empty view is shown when the adapter has no rows,
            // and the list is registered for a context menu.
            list.setTextFilterEnabled(true);
            list.setFastScrollEnabled(true);
            list.setOnItemClickListener(this);
            list.setEmptyView(rootView.findViewById(R.id.emptyView));
            registerForContextMenu(list);

            pintarTotales();

            // Acciones Inferiores
            final ActionItem actionRecepcion = new ActionItem(MENU_RECEPCION, getResources().getString(R.string.recepcion_ruta), getResources().getDrawable(R.drawable.ic_recepcion_blanco));
            final ActionItem actionRetiro = new ActionItem(MENU_RETIRO, getResources().getString(R.string.retiro), getResources().getDrawable(R.drawable.ic_retiro_blanco));
            final ActionItem actionNotificar = new ActionItem(MENU_NOTIFICACION, getResources().getString(R.string.notificar_arribo), getResources().getDrawable(R.drawable.ic_notificar_arribo_blanco));
            final ActionItem actionSeleccionarTodo = new ActionItem(MENU_SELECCIONAR_TODO, getResources().getString(R.string.seleccionar_todo), getResources().getDrawable(R.drawable.ic_select_all));
            final ActionItem actionSeleccionarNada = new ActionItem(MENU_SELECCIONAR_NADA, getResources().getString(R.string.seleccionar_nada), getResources().getDrawable(R.drawable.ic_select_nothing));
            actionRecepcion.setSticky(true);
            actionRetiro.setSticky(true);
            actionNotificar.setSticky(true);
            actionSeleccionarTodo.setSticky(true);
            actionSeleccionarNada.setSticky(true);

            final QuickAction quickAction = new QuickAction(getActivity(),
                    LinearLayout.VERTICAL);
            quickAction.addActionItem(actionRecepcion);
            quickAction.addActionItem(actionRetiro);
            quickAction.addActionItem(actionNotificar);
            quickAction.addActionItem(actionSeleccionarTodo);
            quickAction.addActionItem(actionSeleccionarNada);
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // These two actions change the checked state only of the rows the current
                    // adapter holds, so with a search active they reach only the matching
                    // movements.
                    if (actionId == MENU_SELECCIONAR_TODO || actionId == MENU_SELECCIONAR_NADA) {
                        seleccionarItems(actionId == MENU_SELECCIONAR_TODO);
                    } else {
                        long[] movimientosSeleccionadosIds = getMovimientosSeleccionadosIDs();

                        // Only checked rows from the current adapter are sent. Movements hidden by
                        // the search are left out even if they are checked.
                        if (movimientosSeleccionadosIds != null &&  movimientosSeleccionadosIds.length > 0) {
                            Intent intent = new Intent().setClass(getActivity(),
                                    MovimientosSeleccionadosActivity.class);

                            intent.putExtra("runid.from.key", "runid.from.movimientos");

                            if (actionId == MENU_RECEPCION) {
                                intent.putExtra("runid.todo.key", "pod.despacho");
                            } else if (actionId == MENU_RETIRO) {
                                intent.putExtra("runid.todo.key", "pod.retiro");
                            } else if (actionId == MENU_NOTIFICACION){
                                intent.putExtra("runid.todo.key", "");
                            }

                            intent.putExtra("runid.value.key", movimientosSeleccionadosIds);

                            startActivityForResult(intent, MovimientosSeleccionadosActivity.REQUEST_KEY);
                        } else {
                            ResultadoDialogHandler.ShowError(getActivity(), "Debe seleccionar al menos un movimiento.");
                        }
                    }

                    // Closes the popup after every action, whether it launched the activity or
                    // showed the error dialog.
                    quickAction.dismiss();

                }
            });

            final Button btnAcciones = (Button) rootView.findViewById(R.id.btnAcciones);
            btnAcciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickAction.show(v);
                }
            });

            // Like the grouped page, this refreshes whatever adapter is current once, five seconds
            // after the view is created.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refresca la lista pasados cinco segundos.
                    adapter.notifyDataSetChanged();
                }
            }, 5000);

            return rootView;
        }

        /**
         * Sets the state on every row in the current adapter, then redraws the rows and updates
         * the counts. If the adapter has no items, it returns without changing anything.
         */
        private void seleccionarItems(boolean state) {
            if (adapter.items == null)
                return;

            for (Movimiento mo : adapter.items) {
                mo.setIsChecked(state);
            }

            adapter.notifyDataSetChanged();
            pintarTotales();
        }

        /**
         * Rebuilds dataFiltered from data using the search term. The term is trimmed and
         * upper-cased, and each field is upper-cased before the substring test, so the match
         * ignores case. Example: " sur " becomes "SUR" and matches a city of "Surco". An empty
         * term matches any movement that has at least one of the tested fields non-null.
         */
        private void filtrarDatos() {
            dataFiltered.clear();

            String searchTerm = searchBox.getText().toString().toUpperCase().trim();

            // The fields are tested in a fixed order, and the else-if chain stops at the first
            // match. Each movement is therefore added at most once, however many of its fields
            // contain the term.
            for(Movimiento item: data) {
                if ((item.PuntoEntrega != null) && (item.PuntoEntrega.Empresa != null) && item.PuntoEntrega.Empresa.toUpperCase().contains(searchTerm)) {
                    dataFiltered.add(item);
                } else if ((item.PuntoEntrega != null) && (item.PuntoEntrega.Direccion != null) && item.PuntoEntrega.Direccion.toUpperCase().contains(searchTerm)) {
                    dataFiltered.add(item);
                } else if ((item.PuntoEntrega != null) && (item.PuntoEntrega.DireccionAdicional != null) && item.PuntoEntrega.DireccionAdicional.toUpperCase().contains(searchTerm)) {
                    dataFiltered.add(item);
                } else if ((item.PuntoEntrega != null) && (item.PuntoEntrega.Ciudad != null) && item.PuntoEntrega.Ciudad.toUpperCase().contains(searchTerm)) {
                    dataFiltered.add(item);
                } else if ((item.AgrupadoPor != null && item.AgrupadoPor.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.Cliente != null && item.Cliente.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.CodigoMapeo != null && item.CodigoMapeo.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.Referencia != null && item.Referencia.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.TipoMovimiento != null && item.TipoMovimiento.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.ObservacionDespacho != null && item.ObservacionDespacho.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.ObservacionPrioridad != null && item.ObservacionPrioridad.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.ObservacionRecepcion != null && item.ObservacionRecepcion.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.ObservacionTransporte != null && item.ObservacionTransporte.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                } else if ((item.Prioridad != null
                        && item.Prioridad.Nombre != null
                        && item.Prioridad.Nombre.toUpperCase().contains(searchTerm))) {
                    dataFiltered.add(item);
                }
            }

            // A new adapter over the filtered list replaces the old one. From this point the
            // selection actions and the counter act on the filtered rows.
            adapter = new MovimientoRowAdapter(getActivity(), dataFiltered, this, true);
            list.setAdapter(adapter);

            // Shows the number of matches. pintarTotales later writes the same count from the
            // adapter.
            tvContador.setText("" + dataFiltered.size());
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position is looked up in data when the box is empty and in dataFiltered
            // otherwise, following the rule consultar uses to pick the list for the adapter.
            Movimiento selectedItem = TextUtils.isEmpty(searchBox.getText()) ? data.get(position) : dataFiltered.get(position);
            abrirMovimiento(selectedItem);
        }

        private void abrirMovimiento(Movimiento movimiento) {
            Environment.abrirMovimiento(getActivity(), movimiento);
        }

        /**
         * Each checkbox change in a row redraws the counter and the totals line.
         */
        @Override
        public void onItemCheckedChanged(Movimiento item) {
            pintarTotales();
        }

        /**
         * Checked movements are counted over the full data list, while the counter uses the
         * adapter's rows. Example: 10 pending movements, a search that leaves 3, and 2 checked in
         * total gives a counter of 3 and "Total: 10, Seleccionados: 2".
         */
        private void pintarTotales() {
            int seleccionados = 0;

            for (Movimiento mo : data) {
                if (mo.isChecked())
                    seleccionados++;
            }

            // tvContador shows the rows listed, which filtrarDatos() also sets.
            tvContador.setText("" + adapter.getCount());
            tvTotales.setText("Total: " + data.size() + ", Seleccionados: " + seleccionados);
        }

        /**
         * Copies the IDs of the checked rows in list order into an array of the same size. If
         * nothing is checked, the array is empty.
         */
        private long[] getMovimientosSeleccionadosIDs() {
            List<Movimiento> movimientosSeleccionados = getMovimientosSeleccionados();

            long[] movimientosID = new long[movimientosSeleccionados.size()];

            int i = 0;
            for (Movimiento mo : movimientosSeleccionados) {
                movimientosID[i] = mo.ID;
                i++;
            }

            return movimientosID;
        }

        /**
         * Only walks the current adapter's rows, so checked movements outside the active filter
         * are not returned.
         */
        private List<Movimiento> getMovimientosSeleccionados() {
            List<Movimiento> movimientosSeleccionados = new ArrayList<Movimiento>();

            for (Movimiento mo : adapter.items) {
                if (mo.isChecked()) {
                    movimientosSeleccionados.add(mo);
                }
            }

            return movimientosSeleccionados;
        }
    }


}
