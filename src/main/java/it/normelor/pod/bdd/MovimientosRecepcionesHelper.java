/*
 * Reads movement rows from the inherited movimientos table and turns them into ItemListaModel
 * lists for the list screens. Most queries keep only rows not yet received (recepcion_realizada =
 * 0) that belong to the current user's domain, taken from Environment.CurrentUser.Dominio.ID.
 * getListaMovimientos uses the grouping code to pick the sort order and the extra filter column,
 * with armaFiltroMovimientos building the text filter. The other three methods fetch the movements
 * of one guide, the movements of one delivery address, or finished movements that have not been
 * synced. Each method builds its SQL by string concatenation, walks the cursor by column position,
 * then closes it.
 */
package it.normelor.pod.bdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.normelor.pod.common.Environment;
import it.normelor.pod.models.ItemListaModel;

import java.util.ArrayList;
import java.util.List;

public class MovimientosRecepcionesHelper extends MovimientosDataBaseHelper {

	private static final String LOG = "MovimientosRecepcionesHelper";

	/**
	 * Grouping codes passed as tipoVinculoLista or tipoAgrupacion. getListaMovimientos accepts
	 * only 1 to 4, and neither its ordering switch nor armaFiltroMovimientos has a branch for 5 or
	 * 6.
	 */
	public static final int AGRUPADO_PRIORIDAD = 1;
	public static final int AGRUPADO_CLIENTE = 2;
	public static final int AGRUPADO_TIPO_MOVIMIENTO = 3;
	public static final int AGRUPADO_GUIAS = 4;
	public static final int AGRUPADO_PUNTOS_ENTREGA = 5;
	public static final int AGRUPADO_SYNC = 6;

	public MovimientosRecepcionesHelper(Context context) {
		super(context);
	}

	/**
	 * Adds no schema of its own: onCreate and onUpgrade only delegate, so table creation and
	 * version migration stay in MovimientosDataBaseHelper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}


	/**
	 * Returns pending movements for one grouping mode, optionally narrowed by free text. In guide
	 * mode it returns one item per distinct agrupado_por value instead of full movement rows.
	 */
	public List<ItemListaModel> getListaMovimientos(int tipoVinculoLista, String textoAFiltrar) throws Exception {
		// Codes outside 1 to 4, including AGRUPADO_PUNTOS_ENTREGA and AGRUPADO_SYNC, throw before
		// any database access.
		if(tipoVinculoLista < AGRUPADO_PRIORIDAD || tipoVinculoLista > AGRUPADO_GUIAS)
			throw new Exception("El agrupador debe estar entre 1 y 4 (ver JavaDoc)");

		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sbQuery = new StringBuilder("select");
		// The column order here matters. The constructor call below reads these columns by index 0
		// to 11, so inserting or reordering a column shifts every argument.
		sbQuery.append(" referencia, cliente_id, cliente, id_movimiento, direccion, ciudad, total_bultos_originales, observacion_prioridad, total_info_adicional, agrupado_por, prioridad, tipo_movimiento_id from movimientos where recepcion_realizada = 0 and id_dominio = " + Environment.CurrentUser.Dominio.ID + armaFiltroMovimientos(tipoVinculoLista, textoAFiltrar));

		// Guide mode throws away the query built above and selects only agrupado_por. The filter
		// is appended before group by and order by, because SQL requires that clause order.
		if(tipoVinculoLista == AGRUPADO_GUIAS) {
			sbQuery = new StringBuilder("select distinct ");
			sbQuery.append(" agrupado_por from movimientos where recepcion_realizada = 0 and id_dominio = " + Environment.CurrentUser.Dominio.ID + " and (agrupado_por is not null " + " or agrupado_por <> '' )" + armaFiltroMovimientos(tipoVinculoLista, textoAFiltrar));
			sbQuery.append(" group by agrupado_por");
			sbQuery.append(" order by codigo_mapeo ASC");
		}
		else{
			switch (tipoVinculoLista){
				// Highest prioridad_id comes first. The other modes sort ascending by client name
				// or by movement type.
				case AGRUPADO_PRIORIDAD:	//agrupado por 1 = prioridad
					sbQuery.append(" order by prioridad_id DESC");
					break;
				case AGRUPADO_CLIENTE:	//agrupado por 2 = cliente
					sbQuery.append(" order by cliente ASC");
					break;
				case AGRUPADO_TIPO_MOVIMIENTO:	//agrupado por 3 = tipoMovimiento
					sbQuery.append(" order by tipo_movimiento_id ASC");
					break;
			}
		}

		Log.i( LOG, sbQuery.toString());
		Cursor c = db.rawQuery(sbQuery.toString(), null);
		List<ItemListaModel> listaMovimientos = null;

		// If rawQuery returns null, the method returns null. If there are no rows, moveToFirst
		// leaves the cursor after the last row, the loop is skipped, and the result is an empty
		// list.
		if (c != null) {
			c.moveToFirst();
			listaMovimientos = new ArrayList<>();
			while (c.isAfterLast() == false) {
				ItemListaModel mov;
				if(tipoVinculoLista == AGRUPADO_GUIAS) {
					// The guide query has a single column, so only index 0 is read.
					mov = new ItemListaModel(c.getString(0), false);
				} else {
					// Index 11, tipo_movimiento_id, is the only column read as an int. All the
					// others are passed as strings.
					mov = new ItemListaModel(tipoVinculoLista, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getInt(11));
				}
				listaMovimientos.add(mov);
				c.moveToNext();
			}
			c.close();
		}
		return listaMovimientos;
	}

	/**
	 * Lists the pending movements of one guide (agrupado_por) and one movement type, sorted by
	 * referencia.
	 */
	public List<ItemListaModel> getListaMovimientosParaGuiasPorId(int tipoVinculoLista, String idGuia, int movimientoTipoId) throws Exception {
		SQLiteDatabase db = this.getReadableDatabase();

		// escapar comillas simples para el literal SQL
		String idGuiaSql = idGuia == null ? null : idGuia.replace("'", "''");

		StringBuilder sbQuery = new StringBuilder("select");
		// idGuiaSql has its quotes doubled, so a guide such as G'7 is written as 'G''7' and the
		// literal stays closed.
		sbQuery.append(" referencia, cliente_id, cliente, id_movimiento, direccion, ciudad, total_bultos_originales, observacion_prioridad, total_info_adicional, agrupado_por, prioridad, tipo_movimiento_id from movimientos where recepcion_realizada = 0 and id_dominio = " + Environment.CurrentUser.Dominio.ID + " and agrupado_por = '" + idGuiaSql + "' and tipo_movimiento_id = " + movimientoTipoId);
		sbQuery.append(" order by referencia ASC");

		Log.i( LOG, sbQuery.toString());
		Cursor c = db.rawQuery(sbQuery.toString(), null);
		List<ItemListaModel> listaMovimientos = null;

		if (c != null) {
			c.moveToFirst();
			listaMovimientos = new ArrayList<>();
			while (c.isAfterLast() == false) {
				ItemListaModel mov = new ItemListaModel(tipoVinculoLista, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getInt(11));
				listaMovimientos.add(mov);
				c.moveToNext();
			}
			c.close();
		}
		return listaMovimientos;

	}

	/**
	 * Same row mapping as the guide lookup, but keyed by the numeric direccion_id, so no quoting
	 * or escaping is needed.
	 */
	public List<ItemListaModel> getListaMovimientosParaPuntosEntregaPorIdDireccion(int tipoVinculoLista, long idDireccion, int movimientoTipoId) throws Exception {
		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sbQuery = new StringBuilder("select");
		sbQuery.append(" referencia, cliente_id, cliente, id_movimiento, direccion, ciudad, total_bultos_originales, observacion_prioridad, total_info_adicional, agrupado_por, prioridad, tipo_movimiento_id from movimientos where recepcion_realizada = 0 and id_dominio = " + Environment.CurrentUser.Dominio.ID + " and direccion_id = " + idDireccion + " and tipo_movimiento_id = " + movimientoTipoId);
		sbQuery.append(" order by referencia ASC");

		Log.i( LOG, sbQuery.toString());
		Cursor c = db.rawQuery(sbQuery.toString(), null);
		List<ItemListaModel> listaMovimientos = null;

		if (c != null) {
			c.moveToFirst();
			listaMovimientos = new ArrayList<>();
			while (c.isAfterLast() == false) {
				ItemListaModel mov = new ItemListaModel(tipoVinculoLista, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getInt(11));
				listaMovimientos.add(mov);
				c.moveToNext();
			}
			c.close();
		}
		return listaMovimientos;

	}

	/**
	 * Selects received movements (recepcion_realizada = 1) whose sincronizado is 0 or NULL, with
	 * no domain condition. tipoAgrupacion is only passed through to each ItemListaModel.
	 */
	public List<ItemListaModel> getMovimientosTerminadosPendientesSincronizacion(int tipoAgrupacion) {
		SQLiteDatabase db = this.getReadableDatabase();

		String strQuery = "select referencia, cliente_id, cliente, id_movimiento, direccion, ciudad, total_bultos_originales, observacion_prioridad, total_info_adicional, agrupado_por, prioridad, tipo_movimiento_id from movimientos where recepcion_realizada = 1 and (sincronizado = 0 or sincronizado is null) order by referencia ASC";
		Log.i( LOG, strQuery);
		Cursor c = db.rawQuery(strQuery, null);
		List<ItemListaModel> listaMovimientos = null;

		if (c != null) {
			c.moveToFirst();
			listaMovimientos = new ArrayList<>();
			while (c.isAfterLast() == false) {
				ItemListaModel mov = new ItemListaModel(tipoAgrupacion, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getInt(11));
				listaMovimientos.add(mov);
				c.moveToNext();
			}
			c.close();
		}
		return listaMovimientos;
	}

	/**
	 * Returns an empty string when the text is null or blank, so the caller's query is unchanged.
	 * Otherwise it returns a parenthesized OR group that starts with " and".
	 */
	private String armaFiltroMovimientos(int tipoVinculoLista, String textoAFiltrar){
		StringBuilder sbFilter = new StringBuilder("");
		// The text is upper-cased and compared against upper(column). For input ab'c in client
		// mode, this yields " and (cliente like '%AB''C%' or upper(direccion) like '%AB''C%' ...".
		if(textoAFiltrar != null && !textoAFiltrar.trim().equals("")){
			// escapar comillas simples para el literal SQL
			textoAFiltrar = textoAFiltrar.toUpperCase().replace("'", "''");

			sbFilter.append(" and (");
			// The first condition depends on the grouping mode and does not apply upper() to its
			// column. The shared conditions below do.
			switch (tipoVinculoLista){
				case AGRUPADO_PRIORIDAD:	//agrupado por 1 = prioridad
					sbFilter.append("referencia like '%" + textoAFiltrar + "%'");
					break;
				case AGRUPADO_CLIENTE:	//agrupado por 2 = cliente
					sbFilter.append("cliente like '%" + textoAFiltrar + "%'");
					break;
				case AGRUPADO_TIPO_MOVIMIENTO:	//agrupado por 3 = tipoMovimiento
					sbFilter.append("id_movimiento like '%" + textoAFiltrar + "%'");
					break;
				case AGRUPADO_GUIAS:	//agrupado por 4 = guiaTransporte
					sbFilter.append("codigo_mapeo like '%" + textoAFiltrar + "%'");
					break;
			}
			// A match in any of these columns keeps the row. The closing parenthesis appended
			// after them makes the whole group combine with the domain condition by AND.
			sbFilter.append(" or upper(direccion) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(direccion_adicional) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(referencia) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(agrupado_por) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(total_bultos_originales) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(total_bultos_recibidos) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(observacion_prioridad) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(observacion_despacho) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(observacion_prioridad) like '%" + textoAFiltrar + "%'");
			sbFilter.append(" or upper(observacion_transporte) like '%" + textoAFiltrar + "%'");
			sbFilter.append(")");
		}
		return sbFilter.toString();
	}
}
