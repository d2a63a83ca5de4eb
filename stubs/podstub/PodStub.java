/*
 * Stand-in for the app's backend (CommonRestService, AccountService and PodService), for tests and
 * local runs only. It answers the JSON the app's webService classes send and read, working on the
 * data of stubs/seed.json; every change (passwords, coordinates, processes, pictures) lives in
 * memory. Run alone: PodStub.main [port] prints the URL to store as "runid.common.environments".
 */
package podstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class PodStub {

	private final HttpServer server;
	private final JsonObject db;
	private final Map<Integer, byte[]> pictures = new LinkedHashMap<>();
	private int nextId = 9001;
	/** Method name -> length: its next reply, after the work is done, is cut to that many characters (0: an empty body). */
	public final Map<String, Integer> cutNextReply = new ConcurrentHashMap<>();

	public static PodStub start() {
		return start(0);
	}

	public static PodStub start(int port) {
		try {
			return new PodStub(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		PodStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println(stub.runidUrl());
	}

	private PodStub(int port) throws IOException {
		Path seed = Paths.get("stubs", "seed.json");
		if (!Files.exists(seed)) {
			try { // .../target/test-classes -> project root
				seed = Paths.get(PodStub.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().getParent().resolve(seed);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String runidUrl() {
		return root() + "RND/rest/CommonRestService.svc";
	}

	public void stop() {
		server.stop(0);
	}

	/** JPEGs received by savePictureRecepcion/savePictureArribo, by PictureID. */
	public Map<Integer, byte[]> pictures() {
		return pictures;
	}

	private String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] seg = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
		int code = 200;
		String out, type = "application/json; charset=utf-8";
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonElement r = route(seg, body);
			if (r == null) {
				code = 404;
				out = "{}";
			} else if (r.isJsonPrimitive()) {
				out = r.getAsString();
				type = "text/html; charset=utf-8";
			} else {
				out = new Gson().toJson(r);
			}
			Integer cut = cutNextReply.remove(seg[seg.length - 1]);
			if (cut != null)
				out = out.substring(0, Math.min(cut, out.length()));
		} catch (RuntimeException e) { // a body that is not the expected JSON
			code = 400;
			out = "{\"Message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private synchronized JsonElement route(String[] seg, String body) {
		String last = seg[seg.length - 1];
		if (last.equals("GetEnvironmentConfigurations"))
			return environments();
		if (seg[0].equals("help")) {
			JsonObject link = first(db.getAsJsonObject("catalogs").getAsJsonArray("Links"), l -> s(l, "Url").endsWith(seg[seg.length - 1]));
			return link == null ? null : new JsonPrimitive("<html><body><h1>" + s(link, "Nombre") + "</h1></body></html>");
		}
		if (seg.length != 4 || !seg[1].equals("rest") || first(db.getAsJsonArray("environments"), e -> s(e, "Path").equals(seg[0])) == null)
			return null;
		JsonObject q = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		if (seg[2].equals("AccountService.svc")) {
			switch (last) {
				case "getDomains": return domains(q);
				case "login": return login(q);
				case "password": return password(q);
				case "forgetPassword": return forgetPassword(q);
			}
			return null;
		}
		if (!seg[2].equals("PodService.svc"))
			return null;
		if (last.startsWith("savePicture"))
			return savePicture(q);
		JsonObject user = first(db.getAsJsonArray("users"), u -> n(u, "ID") == n(q, "UsuarioID") && n(u, "DominioID") == n(q, "DominioID"));
		if (user == null)
			return fail("Usuario no autorizado para el dominio.");
		switch (last) {
			case "getParametros": return parametros();
			case "getMovimientos": return movimientos(user, q);
			case "ClearCacheOnDevice": return clearCache(user, q);
			case "savePuntosEntrega": return savePuntos(user, q);
			case "SaveProcesoEntregaRecepcion": return saveEntregaRecepcion(user, q);
			case "SaveProcesoNotificacionArribo": return saveNotificacionArribo(user, q);
			case "SaveReception": return saveReception(user, q);
			case "notificarArribo": return notificarArribo(user, q);
		}
		return null;
	}

	// ---- CommonRestService and AccountService

	private JsonArray environments() {
		JsonArray list = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("environments")) {
			JsonObject env = obj(e), value = new JsonObject(), copy = new JsonObject();
			for (String k : new String[] {"Key", "Description", "HtmlColor"})
				copy.add(k, env.get(k));
			value.addProperty("Key", "podServices");
			value.addProperty("Value", root() + s(env, "Path") + "/");
			value.addProperty("RelativeAditionalInfo", "");
			JsonArray values = new JsonArray();
			values.add(value);
			copy.add("Values", values);
			list.add(copy);
		}
		return list;
	}

	/** The app sends the environment's Description as EnvironmentKey; its Key is accepted too. */
	private JsonObject domains(JsonObject q) {
		String key = s(q, "EnvironmentKey");
		JsonObject env = first(db.getAsJsonArray("environments"), e -> s(e, "Description").equalsIgnoreCase(key) || s(e, "Key").equalsIgnoreCase(key));
		if (env == null)
			return fail("El ambiente '" + key + "' no existe.");
		JsonArray list = new JsonArray();
		for (JsonElement k : env.getAsJsonArray("Domains")) {
			JsonObject d = domain(k.getAsString()), item = new JsonObject();
			item.add("DomainKey", d.get("DomainKey"));
			item.add("Name", d.get("Name"));
			list.add(item);
		}
		JsonObject r = ok("");
		r.add("Domains", list);
		return r;
	}

	private JsonObject login(JsonObject q) {
		JsonObject d = domain(s(q, "DomainKey"));
		JsonObject u = d == null ? null : first(db.getAsJsonArray("users"), x -> n(x, "DominioID") == n(d, "ID") && s(x, "UserName").equalsIgnoreCase(s(q, "UserName").trim()));
		if (u == null || !s(u, "Password").equals(s(q, "Password")))
			return fail("Usuario o contraseña incorrectos.");
		JsonObject dominio = new JsonObject(), usuario = new JsonObject();
		dominio.add("ID", d.get("ID"));
		dominio.add("Nombre", d.get("Name"));
		dominio.add("DefinicionAgrupador", d.get("DefinicionAgrupador"));
		dominio.add("IDValidator", d.get("IDValidator"));
		for (String k : new String[] {"ID", "Nombre", "Apellido", "UserName", "DebeCambiarPassword", "Perfil"})
			usuario.add(k, u.get(k));
		usuario.add("Dominio", dominio);
		JsonObject r = ok("Bienvenido " + s(u, "Nombre"));
		r.add("Usuario", usuario);
		return r;
	}

	private JsonObject password(JsonObject q) {
		JsonObject u = first(db.getAsJsonArray("users"), x -> n(x, "ID") == n(q, "UsuarioID") && n(x, "DominioID") == n(q, "DominioID"));
		if (u == null)
			return fail("El usuario no existe.");
		if (!s(u, "Password").equals(s(q, "CurrentPassword")))
			return fail("La contraseña actual no es correcta.");
		String nueva = s(q, "NewPassword");
		if (nueva.length() < 4 || !nueva.equals(s(q, "ConfirmNewPassword")))
			return fail("La nueva contraseña no es válida o no coincide con su confirmación.");
		u.addProperty("Password", nueva);
		u.addProperty("DebeCambiarPassword", false);
		return ok("Contraseña actualizada.");
	}

	/** A domain it does not know gets no answer at all (a null body), as some servers do. */
	private JsonElement forgetPassword(JsonObject q) {
		JsonObject d = domain(s(q, "DomainKey"));
		if (d == null)
			return JsonNull.INSTANCE;
		JsonObject u = first(db.getAsJsonArray("users"), x -> n(x, "DominioID") == n(d, "ID")
				&& s(x, "UserName").equalsIgnoreCase(s(q, "User").trim()) && s(x, "Email").equalsIgnoreCase(s(q, "Email").trim()));
		if (u == null)
			return fail("El usuario o el correo no corresponden a ninguna cuenta del dominio.");
		return ok("Se enviaron las instrucciones a " + s(u, "Email") + ".");
	}

	// ---- PodService

	private JsonObject parametros() {
		JsonObject r = ok("");
		for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("catalogs").entrySet())
			r.add(e.getKey(), JsonParser.parseString(e.getValue().toString().replace("{root}", root())));
		return r;
	}

	/** Pending (not annulled, not received) movements of the caller's domain for the plate asked. */
	private JsonObject movimientos(JsonObject user, JsonObject q) {
		String placa = s(q, "Placa").trim();
		if (placa.isEmpty())
			return fail("Debe indicar la placa.");
		JsonArray list = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("movimientos")) {
			JsonObject m = obj(e);
			if (n(m, "DominioID") != n(user, "DominioID") || !s(m, "Placa").equalsIgnoreCase(placa) || b(m, "Anulado") || b(m, "RecepcionRealizada"))
				continue;
			JsonObject c = m.deepCopy();
			JsonObject tipo = first(catalog("TiposMovimiento"), t -> s(t, "Key").equals(s(m, "KeyTipoMovimiento")));
			c.add("TipoMovimientoID", tipo.get("ID"));
			c.add("TipoMovimiento", tipo.get("Nombre"));
			c.add("Prioridad", first(catalog("PrioridadesMovimiento"), p -> n(p, "ID") == n(m, "PrioridadID")));
			c.add("PuntoEntrega", punto(n(m, "DireccionID")));
			int total = 0;
			for (JsonElement bulto : m.getAsJsonArray("BultosMovimiento"))
				total += n(obj(bulto), "CantidadOriginal");
			c.addProperty("TotalBultosOriginal", total);
			c.addProperty("TotalInfoAdicional", m.getAsJsonArray("InfoAdicional").size());
			list.add(c);
		}
		JsonObject r = ok(list.size() + " movimientos para la placa " + placa + ".");
		r.add("movimientos", list);
		return r;
	}

	private JsonObject clearCache(JsonObject user, JsonObject q) {
		JsonArray status = new JsonArray();
		for (JsonElement e : arr(q, "MovimientosID")) {
			JsonObject m = movimiento(user, n(obj(e), "Value"));
			if (m == null)
				continue;
			JsonObject st = new JsonObject();
			st.add("MovimientoID", m.get("ID"));
			st.addProperty("Anulado", b(m, "Anulado"));
			st.addProperty("HechoRecepcion", b(m, "RecepcionRealizada"));
			status.add(st);
		}
		JsonObject r = ok("");
		r.add("status", status);
		return r;
	}

	/** Keeps the coordinates sent; later getMovimientos return them with the delivery point. */
	private JsonObject savePuntos(JsonObject user, JsonObject q) {
		JsonArray sent = arr(q, "PuntosEntregaInfo");
		for (JsonElement e : sent) {
			JsonObject p = punto(n(obj(e), "DireccionID"));
			if (p == null || n(p, "DominioID") != n(user, "DominioID"))
				return fail("El punto de entrega " + n(obj(e), "DireccionID") + " no existe.");
		}
		for (JsonElement e : sent) {
			JsonObject p = punto(n(obj(e), "DireccionID"));
			for (String k : new String[] {"GeoLatitud", "GeoLongitud", "ProveedorPosicionamiento"})
				p.addProperty(k, s(obj(e), k));
			p.add("UsuarioActualizo", user.get("UserName"));
		}
		return ok(sent.size() + " puntos de entrega actualizados.");
	}

	private JsonObject saveEntregaRecepcion(JsonObject user, JsonObject q) {
		JsonObject p = q.getAsJsonObject("Proceso");
		JsonObject motivo = p == null ? null : motivo(n(p, "selectedMotivoID"));
		if (motivo == null)
			return fail("El proceso no tiene un motivo válido.");
		JsonObject calif = p.has("calificacion") ? p.getAsJsonObject("calificacion") : new JsonObject();
		JsonObject edicion = p.has("edicionBultos") && p.get("edicionBultos").isJsonObject() ? p.getAsJsonObject("edicionBultos") : null;
		JsonArray mors = new JsonArray();
		for (JsonElement id : arr(p, "movimientosIDs")) {
			JsonObject m = movimiento(user, id.getAsLong());
			String error = check(m, motivo);
			long related = 0;
			if (error == null) {
				JsonArray bultos = edicion != null && n(edicion, "MovimientoID") == id.getAsLong() ? arr(edicion, "BultosEditados") : null;
				related = recepcion(user, m, motivo, s(p, "fecha") + " " + s(p, "hora"), bultos, s(calif, "NombreCalificador"), s(p, "observacionTransportista"));
				m.add("Calificacion", calif.get("Valor"));
			}
			mors.add(mor(id.getAsLong(), related, error));
		}
		JsonObject r = ok("Proceso registrado.");
		r.add("MORs", mors);
		return r;
	}

	private JsonObject saveNotificacionArribo(JsonObject user, JsonObject q) {
		JsonObject p = q.getAsJsonObject("Proceso");
		JsonObject tipo = p == null ? null : tipoArribo(n(p, "selectedTipoArriboID"));
		if (tipo == null)
			return fail("El proceso no tiene un tipo de arribo válido.");
		JsonObject pos = p.has("posicion") && p.get("posicion").isJsonObject() ? p.getAsJsonObject("posicion") : new JsonObject();
		JsonArray mors = new JsonArray();
		for (JsonElement id : arr(p, "movimientosIDs")) {
			JsonObject m = movimiento(user, id.getAsLong());
			String error = check(m, null);
			long related = error != null ? 0 : arribo(m, tipo, s(p, "fecha") + " " + s(p, "hora"), s(pos, "Latitude"), s(pos, "Longitude"), s(pos, "BestProvider"), s(p, "observacionTransportista"));
			mors.add(mor(id.getAsLong(), related, error));
		}
		JsonObject r = ok("Notificación registrada.");
		r.add("MORs", mors);
		return r;
	}

	private JsonObject saveReception(JsonObject user, JsonObject q) {
		JsonObject motivo = motivo(n(q, "MotivoID"));
		if (motivo == null)
			return fail("El motivo no existe.");
		JsonArray ids = new JsonArray();
		for (JsonElement e : arr(q, "MovimientosToSave")) {
			JsonObject m = movimiento(user, n(obj(e), "MovimientoID"));
			if (check(m, motivo) != null)
				continue;
			recepcion(user, m, motivo, s(q, "FechaRecepcion"), arr(obj(e), "BultosMovimiento"), s(q, "PersonaRecibe"), s(q, "Observacion"));
			m.add("Calificacion", q.get("Calificacion"));
			ids.add(m.get("ID"));
		}
		JsonObject r = ok(ids.size() + " recepciones registradas.");
		r.add("idsMovimientos", ids);
		r.add("DeviceID", q.get("DeviceID"));
		return r;
	}

	private JsonObject notificarArribo(JsonObject user, JsonObject q) {
		JsonArray saved = new JsonArray();
		for (JsonElement e : arr(q, "HistorialesToSave")) {
			JsonObject h = obj(e), m = movimiento(user, n(h, "MovimientoID")), tipo = tipoArribo(n(h, "TipoArriboID"));
			if (tipo == null || check(m, null) != null)
				continue;
			JsonObject item = new JsonObject();
			item.addProperty("HistorialID", arribo(m, tipo, s(h, "FechaArribo"), s(h, "GeoLatitud"), s(h, "GeoLongitud"), s(h, "ProveedorPosicionamiento"), s(h, "Observacion")));
			item.add("MovimientoID", m.get("ID"));
			item.add("FechaArribo", h.get("FechaArribo"));
			item.add("TipoArriboID", h.get("TipoArriboID"));
			saved.add(item);
		}
		JsonObject r = ok(saved.size() + " arribos registrados.");
		r.add("HistorialesArriboSaved", saved);
		return r;
	}

	/** Joins the Base64 pieces (one per 1024-byte slice) and keeps the JPEG. */
	private JsonObject savePicture(JsonObject q) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			for (JsonElement piece : arr(q, "ImageInBase64String"))
				jpeg.write(Base64.getMimeDecoder().decode(piece.getAsString()));
		} catch (IllegalArgumentException | IOException | IllegalStateException e) {
			return fail("La imagen no se pudo decodificar.");
		}
		byte[] bytes = jpeg.toByteArray();
		if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8)
			return fail("La imagen no es un JPEG.");
		int id = nextId++;
		pictures.put(id, bytes);
		JsonObject r = ok("Imagen " + s(q, "Name") + " almacenada.");
		r.addProperty("PictureID", id);
		return r;
	}

	// ---- state changes

	/** Why a movement can't take a process (null when it can); a reason must fit its movement type. */
	private String check(JsonObject m, JsonObject motivo) {
		if (m == null)
			return "El movimiento no existe.";
		if (b(m, "Anulado"))
			return "El movimiento fue anulado.";
		if (b(m, "RecepcionRealizada"))
			return "El movimiento ya fue procesado.";
		if (motivo != null && !s(motivo, "TipoMovimientoKey").equalsIgnoreCase(s(m, "KeyTipoMovimiento")))
			return "El motivo no corresponde al tipo de movimiento.";
		return null;
	}

	/** Records a reception; a final reason marks the movement received. Returns the history id. */
	private long recepcion(JsonObject user, JsonObject m, JsonObject motivo, String fecha, JsonArray bultos, String persona, String observacion) {
		int id = nextId++, recibido = 0;
		boolean editados = bultos != null && bultos.size() > 0;
		if (editados)
			m.add("BultosMovimiento", bultos.deepCopy());
		for (JsonElement bulto : m.getAsJsonArray("BultosMovimiento"))
			recibido += n(obj(bulto), editados ? "CantidadRecibida" : "CantidadOriginal");
		m.add("MotivoRecepcionID", motivo.get("ID"));
		m.addProperty("RecepcionRealizada", b(motivo, "EsFinal"));
		m.addProperty("FechaRecepcion", fecha);
		m.addProperty("TotalBultosRecibido", recibido);
		m.addProperty("ObservacionTransporte", s(m, "ObservacionTransporte") + observacion);
		JsonObject h = new JsonObject();
		h.addProperty("ID", id);
		h.addProperty("FechaRecepcion", fecha);
		h.addProperty("BultosEntregados", recibido);
		h.addProperty("FechaSincronizacion", now());
		h.addProperty("PersonaRecibe", persona);
		h.add("MotivoID", motivo.get("ID"));
		h.add("Motivo", motivo.get("Nombre"));
		h.add("UsuarioID", user.get("ID"));
		h.addProperty("Usuario", s(user, "Nombre") + " " + s(user, "Apellido") + "(" + s(user, "UserName") + ")");
		history(m, "HistorialesRecepcion").add(h);
		return id;
	}

	private long arribo(JsonObject m, JsonObject tipo, String fecha, String lat, String lon, String proveedor, String observacion) {
		JsonObject h = new JsonObject();
		int id = nextId++;
		h.addProperty("ID", id);
		h.add("DescripcionTipoArribo", tipo.get("Nombre"));
		h.addProperty("FechaArribo", fecha);
		h.addProperty("GeoLatitud", lat);
		h.addProperty("GeoLogitud", lon);
		h.addProperty("ProveedorPosicionamiento", proveedor);
		h.add("TipoArriboID", tipo.get("ID"));
		h.addProperty("ObservacionTransportista", observacion);
		history(m, "HistorialesArribo").add(h);
		return id;
	}

	private static JsonObject mor(long movimientoId, long related, String error) {
		JsonObject r = new JsonObject();
		r.addProperty("MovimientoID", movimientoId);
		r.addProperty("RelatedID", related);
		r.addProperty("ProcesoCorrecto", error == null);
		r.addProperty("FechaProceso", now());
		r.addProperty("MensajeProceso", error == null ? "Proceso registrado en el servidor." : error);
		return r;
	}

	// ---- look-ups and JSON helpers

	private JsonObject domain(String key) {
		return first(db.getAsJsonArray("domains"), d -> s(d, "DomainKey").equalsIgnoreCase(key.trim()));
	}

	private JsonObject movimiento(JsonObject user, long id) {
		return first(db.getAsJsonArray("movimientos"), m -> n(m, "ID") == id && n(m, "DominioID") == n(user, "DominioID"));
	}

	private JsonObject punto(long direccionId) {
		return first(db.getAsJsonArray("puntos"), p -> n(p, "DireccionID") == direccionId);
	}

	/** The reason with its category's TipoMovimientoKey. */
	private JsonObject motivo(long id) {
		for (JsonElement c : catalog("CategoriasMotivo")) {
			JsonObject m = first(obj(c).getAsJsonArray("Motivos"), x -> n(x, "ID") == id);
			if (m != null) {
				JsonObject r = m.deepCopy();
				r.add("TipoMovimientoKey", obj(c).get("TipoMovimientoKey"));
				return r;
			}
		}
		return null;
	}

	private JsonObject tipoArribo(long id) {
		return first(catalog("TiposArribo"), t -> n(t, "ID") == id);
	}

	private JsonArray catalog(String name) {
		return db.getAsJsonObject("catalogs").getAsJsonArray(name);
	}

	private static JsonArray history(JsonObject m, String key) {
		if (!m.has(key))
			m.add(key, new JsonArray());
		return m.getAsJsonArray(key);
	}

	private static JsonObject first(JsonArray list, Predicate<JsonObject> test) {
		for (JsonElement e : list)
			if (test.test(obj(e)))
				return obj(e);
		return null;
	}

	private static JsonObject obj(JsonElement e) {
		return e.getAsJsonObject();
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static long n(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
	}

	private static boolean b(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonObject ok(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("IsOk", true);
		r.addProperty("Message", message);
		r.addProperty("Info", "");
		return r;
	}

	private static JsonObject fail(String message) {
		JsonObject r = ok(message);
		r.addProperty("IsOk", false);
		return r;
	}
}
