/*
 * Stand-in for the NorriZo central unit (CU), the device that commands the home's units. It is not the CU, only a plain
 * program on loopback that lets the app's own network code run end to end: it holds one home in memory (zones, units,
 * timers, scenarios, IR commands, users and their devices, PIN, time, holiday, remote access, backups), applies each
 * command to it and answers in the shapes the app parses. Transports, as the app uses them:
 *   UDP 8872        FIND datagram -> CU data JSON, sent from the bind address;
 *   HTTPS 8443      POST /commands, before registration: FIND and REGD only (client key = the app's res/raw/client.bks);
 *   TLS 1.2 23789   framed requests (OrPrefixLengthEncapsulation + OrMessageWrapper), each answered by a response of the
 *                   same id; the phone is known by the client certificate it registered with REGD.
 * Key material: stubs/cu.p12 (PKCS12, alias "cu", password CHANGE_ME), the CU certificate that the app's
 * res/raw/cu_certs.bks trusts and that signs the app's bundled client key.
 * Start: new CuStandIn(getaJson, usersJson, cuDataJson).start() (nulls: an empty CU, whose first REGD makes the admin),
 * or main with --geta= --users= --cu= (JSON files), --bind= --udpBind= --udpPort= --httpsPort= --tlsPort=.
 * A device in the users JSON may carry "certificate" (base64 DER) to be known without registering again.
 */
package com.norrizo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.vallerix.orutils.ornetwork.OrMessageWrapper;
import com.vallerix.orutils.ornetwork.OrPrefixLengthEncapsulation;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CuStandIn {
	public String bind = "127.0.0.1", udpBind = null; // udpBind: where FIND datagrams are heard (default: bind)
	public int udpPort = 8872, httpsPort = 8443, tlsPort = 23789;
	public String keyStore = "stubs/cu.p12";
	public int attachType = 1; // kind of end unit that the next ATTC pairs
	public int attachRssi = 160; // and the signal it is heard with
	public int attachVersion = 1; // and the firmware/protocol version it reports
	public volatile int attachFails = 0; // the next ATTCs that no end unit answers
	public volatile long pressWait = 0; // ms an ATTC or LNIR waits for its press (end unit, remote key); STOP or CLIR ends it
	public volatile boolean waiting; // an ATTC or LNIR waits now

	static final String FORBIDDEN = "Error:Forbidden";
	static final char[] PASS = "CHANGE_ME".toCharArray();
	static final List<String> PERMS = Arrays.asList("None", "View", "Operate", "Timers", "Full");
	static final List<String> ADMIN_ONLY = Arrays.asList("FRMT", "SETN", "SETP", "SCOM", "SETA", "BKPC", "RSTC", "BKLS",
			"CUSR", "DUSR", "GUSL", "ADDD", "DDEV", "DELZ", "MOVZ");
	static final String EMPTY_HOME = "{\"name\":\"NorriZo\",\"mac\":\"00-11-22-33-44-55\",\"CUVersion\":\"1.3.7O(1)\","
			+ "\"apVer\":259,\"pin\":\"1234\",\"holiday\":false,\"pnpe\":false,\"ip\":\"\",\"port\":-1,\"rct\":\"Disabled\","
			+ "\"features\":{\"1\":1},\"place\":{\"zones\":[]}}";

	final JsonObject home = JsonParser.parseString(EMPTY_HOME).getAsJsonObject();
	final JsonArray users;
	final Map<String, Integer> deviceCerts = new HashMap<>(); // registered client certificate (base64 DER) -> device id
	final Map<String, Integer> keyUses = new HashMap<>(); // e-mail -> registrations left on the user's key
	final Map<String, String> backups = new LinkedHashMap<>();
	final List<Integer> paired = new ArrayList<>(); // end units paired by ATTC and not yet placed by NEWU
	final List<Closeable> open = new Vector<>();
	final SecureRandom random = new SecureRandom();
	long clockOffset;
	boolean gatherStats, stopped;
	X509Certificate cuCert;
	HttpsServer https;

	/** An empty CU: no zones and no users, so the first registration makes the administrator. */
	public CuStandIn() {
		this(null, null, null);
	}

	/** A CU holding the home of a GETA reply, a GUSL user list and a FIND reply (CU data); any may be null. */
	public CuStandIn(String geta, String usersJson, String cuData) {
		for (String json : new String[] { geta, cuData })
			if (json != null)
				JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> home.add(e.getKey(), e.getValue()));
		for (String k : new String[] { "CUIP", "NoUsers", "role", "time", "timeStr" })
			home.remove(k);
		if (!home.has("timeZoneName")) {
			TimeZone tz = TimeZone.getDefault();
			home.addProperty("timeZoneName", tz.getID());
			home.addProperty("timeZone", tz.getOffset(System.currentTimeMillis()) / 60000);
		}
		users = usersJson == null ? new JsonArray() : JsonParser.parseString(usersJson).getAsJsonArray();
		for (JsonElement u : users)
			for (JsonElement d : arr(u.getAsJsonObject(), "devices"))
				if (d.getAsJsonObject().has("certificate"))
					deviceCerts.put(der(d.getAsJsonObject().remove("certificate").getAsString()), num(d, "id"));
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<>();
		for (String a : args) {
			String[] kv = a.replaceFirst("^--", "").split("=", 2);
			o.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		CuStandIn cu = new CuStandIn(read(o.get("geta")), read(o.get("users")), read(o.get("cu")));
		cu.bind = o.getOrDefault("bind", cu.bind);
		cu.udpBind = o.get("udpBind");
		cu.udpPort = Integer.parseInt(o.getOrDefault("udpPort", "" + cu.udpPort));
		cu.httpsPort = Integer.parseInt(o.getOrDefault("httpsPort", "" + cu.httpsPort));
		cu.tlsPort = Integer.parseInt(o.getOrDefault("tlsPort", "" + cu.tlsPort));
		cu.start();
		System.out.println("CU stand-in \"" + cu.home.get("name").getAsString() + "\" on " + cu.bind + ": UDP " + cu.udpPort
				+ ", HTTPS " + cu.httpsPort + ", TLS " + cu.tlsPort);
		Thread.currentThread().join();
	}

	static String read(String path) throws Exception {
		return path == null ? null : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ transports

	public synchronized void start() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASS);
		}
		cuCert = (X509Certificate) ks.getCertificate("cu");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ssl = SSLContext.getInstance("TLSv1.2"); // Conscrypt under Robolectric, SunJSSE elsewhere
		ssl.init(kmf.getKeyManagers(), new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				if (deviceOf(chain[0]) == null)
					throw new CertificateException("unknown device");
			}
			public void checkServerTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				throw new CertificateException("server side only");
			}
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0]; // the phones' certificates are self-signed
			}
		} }, random);

		ServerSocket server = new ServerSocket(tlsPort, 50, InetAddress.getByName(bind));
		open.add(server);
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					open.add(s);
					daemon(() -> serve(s, ssl));
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});

		https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				SSLParameters p = ssl.getDefaultSSLParameters();
				p.setNeedClientAuth(true);
				p.setProtocols(new String[] { "TLSv1.2" });
				params.setSSLParameters(p);
			}
		});
		https.createContext("/commands", ex -> {
			String command = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = handle(command, null).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		https.start();

		DatagramSocket udp = new DatagramSocket(null), replies = new DatagramSocket(new InetSocketAddress(bind, 0));
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(udpBind != null ? udpBind : bind, udpPort));
		open.add(udp);
		open.add(replies);
		daemon(() -> {
			byte[] buf = new byte[1500];
			while (!udp.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					if (new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).startsWith("FIND")) {
						byte[] reply = handle("FIND", null).getBytes(StandardCharsets.UTF_8);
						replies.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
					}
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});
	}

	public void stop() { // not synchronized: the HTTPS dispatcher may be waiting in handle()
		if (https != null)
			https.stop(0);
		https = null;
		for (Closeable c : open.toArray(new Closeable[0]))
			try {
				c.close();
			} catch (Exception ignored) {
			}
		open.clear();
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "cu-stand-in");
		t.setDaemon(true);
		t.start();
	}

	/** One TLS connection: framed requests in, a response of the same id for each. */
	void serve(Socket plain, SSLContext ssl) {
		try (Socket s0 = plain) {
			SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(plain, bind, plain.getPort(), false);
			s.setUseClientMode(false);
			s.setNeedClientAuth(true);
			s.setEnabledProtocols(new String[] { "TLSv1.2" });
			try {
				s.startHandshake();
			} catch (SSLException e) { // let the phone read the alert before the socket closes
				plain.setSoTimeout(2000);
				while (plain.getInputStream().read() >= 0)
					;
				throw e;
			}
			answer(s, reply -> reply);
		} catch (Exception e) {
			// the phone went away
		} finally {
			open.remove(plain);
		}
	}

	/** Answers the phone's framed requests on its TLS socket until it goes away, each reply encoded as the way to the phone needs. */
	void answer(SSLSocket s, java.util.function.UnaryOperator<byte[]> encode) throws java.io.IOException {
		Integer device = deviceOf((X509Certificate) s.getSession().getPeerCertificates()[0]);
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		byte[] buf = new byte[100000];
		Vector<byte[]> messages = new Vector<>();
		int len = 0;
		for (int n; (n = in.read(buf, len, buf.length - len)) > 0;) {
			len = OrPrefixLengthEncapsulation.packetsToMessages(messages, buf, len + n);
			while (!messages.isEmpty()) {
				byte[] raw = messages.remove(0);
				OrMessageWrapper m = OrMessageWrapper.fromByteArray(raw, 0, raw.length);
				if (m == null || m.messageType != OrMessageWrapper.MessageType.Request)
					continue;
				String command = m.len == 0 ? "" : new String(m.data, 0, m.len, StandardCharsets.UTF_8);
				byte[] reply = encode.apply(handle(command, device == null ? -1 : device).getBytes(StandardCharsets.UTF_8));
				byte[] wrapped = new OrMessageWrapper(OrMessageWrapper.MessageType.Response, (byte) 0, m.id, reply, reply.length).toByteArray();
				out.write(OrPrefixLengthEncapsulation.encapsulate(wrapped, 0, wrapped.length));
				out.flush();
			}
		}
	}

	/** The device id of a registered phone certificate, -1 for the app's bundled key (signed by this CU), else null. */
	Integer deviceOf(X509Certificate cert) {
		synchronized (this) {
			Integer id = deviceCerts.get(Base64.getEncoder().encodeToString(encoded(cert)));
			if (id != null)
				return id;
		}
		try {
			cert.verify(cuCert.getPublicKey());
			return -1;
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] encoded(X509Certificate cert) {
		try {
			return cert.getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ commands

	/** Applies one command; device is the TLS peer's device id, or null over HTTPS and UDP. */
	public synchronized String handle(String command, Integer device) {
		String code = command.length() < 4 ? command : command.substring(0, 4), arg = command.substring(code.length());
		try {
			if (command.startsWith("TERM "))
				return handle(command.substring(5), device);
			if (code.equals("FIND"))
				return find().toString();
			if (code.equals("REGD"))
				return register(obj(arg));
			JsonObject user = device == null ? null : userOfDevice(device);
			if (user == null || (ADMIN_ONLY.contains(code) && !isAdmin(user)))
				return FORBIDDEN;
			return apply(code, arg, user);
		} catch (RuntimeException e) {
			return status("ERROR");
		}
	}

	String apply(String code, String arg, JsonObject user) {
		JsonObject p = arg.startsWith("{") ? obj(arg) : new JsonObject(), u = null, zone;
		if (p.has("unitId") && p.has("type"))
			u = unit(num(p, "unitId"), num(p, code.equals("UPDU") && num(p, "oldType") != 0 ? "oldType" : "type"));
		switch (code) {
		case "GETA":
			return getAll(user).toString();
		case "GUSR":
			return user.toString();
		case "GUSL":
			return users.toString();
		case "UNOP":
			if (u == null)
				return status("DeviceNotFound");
			if (!may(user, u, 2))
				return FORBIDDEN;
			operate(u, num(p, "newState"));
			return status("OK");
		case "GETU":
			return u == null ? status("DeviceNotFound") : euStatus(u).toString();
		case "STAT":
			JsonArray all = new JsonArray();
			units().stream().filter(x -> num(x, "type") < 300).forEach(x -> all.add(euStatus(x)));
			return all.toString();
		case "ATTC":
			if (attachFails > 0) {
				attachFails--;
				return status("Timeout");
			}
			if (!pressed())
				return status("Cancelled");
			int id = nextUnitId(false);
			paired.add(id);
			return reply("NEW_END_UNIT", "type", attachType, "unitId", id, "rssiEu", attachRssi, "rssiAp", 160, "pv", attachVersion, "irCodes", 0);
		case "STOP":
			stopped = true;
			notifyAll();
			return "OK";
		case "NEWU":
			return addUnit(user, p);
		case "UPDU":
			return updateUnit(user, p, u);
		case "DELU":
			if (u == null)
				return status("DeviceNotFound");
			if (!may(user, u, 4))
				return FORBIDDEN;
			removeUnit(u);
			return status("OK");
		case "UPDZ":
			zone = zoneById(num(p, "id"));
			String name = str(p, "name");
			if (zone == null)
				return status("ERROR");
			if (perm(user, zone) < 4)
				return FORBIDDEN;
			if (name == null || name.trim().isEmpty() || (zoneByName(name) != null && zoneByName(name) != zone))
				return status("NameError");
			zone.addProperty("name", name);
			arr(zone, "items").forEach(x -> x.getAsJsonObject().addProperty("zoneName", name));
			return status("OK");
		case "DELZ":
			zone = zoneById(num(p, "id"));
			if (zone == null)
				return status("ERROR");
			arr(zone, "items").forEach(x -> dropFromScenarios(x.getAsJsonObject()));
			zones().remove(zone);
			return status("OK");
		case "MOVZ":
			zone = zoneById(num(p, "objectId"));
			if (zone == null)
				return status("ERROR");
			zones().remove(zone);
			insert(zones(), num(p, "position"), zone);
			return status("OK");
		case "ADTM":
		case "UPTM":
			JsonObject owner = unit(num(p, "unitId"), num(p, "type")), old = timer(num(p, "timerId"));
			if (owner == null || (code.equals("UPTM") && old == null))
				return status(owner == null ? "DeviceNotFound" : "ERROR");
			if (!may(user, owner, 3) || (old != null && code.equals("UPTM") && !may(user, timerOwner(old), 3)))
				return FORBIDDEN;
			if (code.equals("ADTM"))
				p.addProperty("timerId", 1 + timers().stream().mapToInt(t -> num(t, "timerId")).max().orElse(0));
			else
				arr(timerOwner(old), "timers").remove(old);
			arr(owner, "timers").add(p);
			return code.equals("ADTM") ? reply("OK", "timerId", num(p, "timerId")) : status("OK");
		case "DLTM":
			JsonObject t = timer(num(p, "timerId"));
			if (t == null)
				return status("ERROR");
			if (!may(user, timerOwner(t), 3))
				return FORBIDDEN;
			arr(timerOwner(t), "timers").remove(t);
			return status("OK");
		case "SETN":
			if (arg.trim().isEmpty())
				return status("NameError");
			home.addProperty("name", arg);
			return status("OK");
		case "SETP":
			if (!arg.matches("\\d+"))
				return status("ERROR");
			home.addProperty("pin", arg);
			return status("OK");
		case "SETT":
			clockOffset = p.get("time").getAsLong() - System.currentTimeMillis();
			home.add("timeZone", p.get("timeZone"));
			home.add("timeZoneName", p.get("timeZoneName"));
			return status("OK");
		case "SHDS":
			home.add("holiday", p.get("holiday"));
			return status("OK");
		case "SCOM":
			for (String k : new String[] { "pnpe", "ip", "port", "rct" })
				if (p.has(k))
					home.add(k, p.get(k));
			return status("OK");
		case "SETA":
			if (p.has("ip"))
				home.add("ip", p.get("ip"));
			home.add("port", p.get("port"));
			return reply("OK", "ip", str(home, "ip"), "port", num(home, "port"));
		case "FRMT":
			home.add("place", JsonParser.parseString("{\"zones\":[]}"));
			home.addProperty("pin", "1234");
			home.addProperty("holiday", false);
			while (users.size() > 0)
				users.remove(0);
			deviceCerts.clear();
			keyUses.clear();
			paired.clear();
			return status("OK");
		case "GSTE":
			gatherStats = arg.equals("1");
			return "OK";
		case "GGST":
			return gatherStats ? "1" : "0";
		case "GAPV":
			int ap = num(home, "apVer");
			return reply("OK", "version", (ap >> 8) + "." + (ap & 0xFF));
		case "GEUV":
			JsonObject eu = units().stream().filter(x -> num(x, "unitId") == num(p, "unitId") && num(x, "type") < 300).findFirst().orElse(null);
			return eu == null ? status("DeviceNotFound") : reply("OK", "version", "" + (eu.has("pv") ? num(eu, "pv") : 1));
		case "STDF":
		case "GTDF":
			if (u == null)
				return status("DeviceNotFound");
			if (code.equals("STDF"))
				u.add("defaultPeriod", p.get("value"));
			return code.equals("STDF") ? status("OK")
					: reply("OK", "type", num(u, "type"), "unitId", num(u, "unitId"), "value", u.has("defaultPeriod") ? num(u, "defaultPeriod") : 0);
		case "BKPC":
			if (arg.trim().isEmpty())
				return status("NameError");
			backups.put(arg, home.toString());
			return status("OK");
		case "BKLS":
			return reply("OK", "auto", new ArrayList<String>(), "user", backups.keySet());
		case "RSTC":
			arg = arg.replaceFirst("^(user|auto)/", ""); // the app names a backup by its group: "user/<name>"
			if (!backups.containsKey(arg))
				return status("FileNotFound");
			JsonObject saved = obj(backups.get(arg));
			new ArrayList<>(home.keySet()).forEach(home::remove);
			saved.entrySet().forEach(e -> home.add(e.getKey(), e.getValue()));
			return status("OK");
		case "CUSR":
		case "ADDD":
			return newKey(code, p);
		case "UUSR":
			return updateUser(user, p);
		case "DUSR":
			JsonObject gone = userByEmail(arg);
			if (gone == null)
				return status("UserNotFound");
			if (isAdmin(gone) && admins() == 1)
				return status("LastAdminError");
			arr(gone, "devices").forEach(d -> deviceCerts.values().remove(num(d, "id")));
			users.remove(gone);
			return status("OK");
		case "DDEV":
			JsonObject owner2 = userByEmail(str(p, "userEmail"));
			if (owner2 == null)
				return status("UserNotFound");
			for (JsonElement d : arr(owner2, "devices"))
				if (String.valueOf(num(d, "id")).equals(str(p, "deviceId"))) {
					arr(owner2, "devices").remove(d);
					deviceCerts.values().remove(num(d, "id"));
					return status("OK");
				}
			return status("DeviceNotFound");
		case "LNIR":
			if (u == null)
				return status("DeviceNotFound");
			if (!pressed())
				return status("Cancelled");
			return reply("OK", "code", 1 + objs(arr(u, "irCmds")).stream().mapToInt(c -> num(c, "code")).max().orElse(0));
		case "CLIR":
			stopped = true;
			notifyAll();
			return status("OK");
		case "NIRC":
		case "UIRC":
		case "DLIR":
		case "MVIR":
			return irCommand(code, user, p);
		case "GFUL":
			JsonArray items = new JsonArray();
			for (JsonElement b : JsonParser.parseString(arg).getAsJsonArray()) {
				JsonObject full = unit(num(b, "unitId"), num(b, "type"));
				if (full != null) {
					full = full.deepCopy();
					full.addProperty("pdid", full.has("pdid") ? num(full, "pdid") : 0);
					full.add("irCmds", arr(full, "irCmds"));
					items.add(full);
				}
			}
			return reply("OK", "items", items);
		case "GPII":
			JsonArray ir = new JsonArray();
			units().stream().filter(x -> num(x, "type") >= 48 && num(x, "type") <= 50)
					.forEach(x -> ir.add(obj("{\"type\":" + num(x, "type") + ",\"unitId\":" + num(x, "unitId") + "}")));
			return reply("OK", "items", ir);
		case "CDSC":
			return arr(home, "cameras").toString(); // the cameras on the home's network
		default:
			return status("ERROR");
		}
	}

	/** Waits pressWait ms for the press, the CU's lock released; false when STOP or CLIR ended the wait. */
	boolean pressed() {
		stopped = false;
		waiting = true;
		try {
			for (long end = System.currentTimeMillis() + pressWait, left; !stopped && (left = end - System.currentTimeMillis()) > 0;)
				wait(left);
		} catch (InterruptedException e) {
			stopped = true;
		}
		waiting = false;
		return !stopped;
	}

	JsonObject find() {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "mac", "name", "CUVersion", "apVer", "features", "ip", "port", "rct", "pnpe" })
			if (home.has(k))
				r.add(k, home.get(k));
		r.addProperty("NoUsers", users.size() == 0);
		return r;
	}

	JsonObject getAll(JsonObject user) {
		JsonObject r = home.deepCopy();
		r.addProperty("NoUsers", users.size() == 0);
		r.add("role", user.get("role"));
		long now = System.currentTimeMillis() + clockOffset;
		String zoneName = String.valueOf(str(home, "timeZoneName"));
		TimeZone tz = TimeZone.getTimeZone(zoneName);
		if (!tz.getID().equals(zoneName)) // not a zone id: the offset in minutes
			tz = new SimpleTimeZone(num(home, "timeZone") * 60000, "CU");
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		f.setTimeZone(tz);
		r.addProperty("time", now);
		r.addProperty("timeStr", f.format(new Date(now)));
		return r;
	}

	String register(JsonObject p) {
		String email = str(p, "email");
		JsonObject user = userByEmail(email);
		if (users.size() == 0) { // an empty CU: the first phone makes its administrator
			if (email == null || !email.contains("@"))
				return status("EmailError");
			user = obj("{\"role\":\"Administrator\",\"devicesPerKey\":1,\"devices\":[],\"accounts\":[]}");
			user.addProperty("email", email);
			user.addProperty("name", str(p, "name") == null || str(p, "name").isEmpty() ? email : str(p, "name"));
			users.add(user);
		} else if (user == null)
			return status("EmailError");
		else if (str(user, "key") == null || !str(user, "key").equals(str(p, "key"))
				|| (user.has("expirationTime") && user.get("expirationTime").getAsLong() > 0
						&& user.get("expirationTime").getAsLong() < System.currentTimeMillis()))
			return status("KeyError");
		String cert;
		try {
			byte[] der = Base64.getMimeDecoder().decode(str(p, "deviceCertificate"));
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
			cert = Base64.getEncoder().encodeToString(der);
		} catch (Exception e) {
			return status("ERROR");
		}
		int id = 1 + objs(users).stream().flatMap(x -> objs(arr(x, "devices")).stream())
				.mapToInt(d -> num(d, "id")).max().orElse(0);
		JsonObject device = new JsonObject();
		device.addProperty("id", id);
		device.addProperty("name", str(p, "device"));
		arr(user, "devices").add(device);
		deviceCerts.put(cert, id);
		if (user.has("key")) {
			int left = keyUses.getOrDefault(email.toLowerCase(), Math.max(1, num(user, "devicesPerKey"))) - 1;
			keyUses.put(email.toLowerCase(), left);
			if (left <= 0) {
				user.remove("key");
				user.remove("expirationTime");
			}
		}
		return reply("OK", "role", str(user, "role"), "cuCertificate", Base64.getEncoder().encodeToString(encoded(cuCert)));
	}

	/** CUSR makes a user with a registration key; ADDD gives an existing user a new key for more devices. */
	String newKey(String code, JsonObject p) {
		String email = str(p, code.equals("CUSR") ? "email" : "userEmail");
		JsonObject user = userByEmail(email);
		int count = Math.max(1, num(p, code.equals("CUSR") ? "devicesPerKey" : "deviceCount"));
		if (code.equals("CUSR")) {
			if (user != null || email == null || !email.contains("@"))
				return status("EmailError");
			user = p;
			if (!user.has("role"))
				user.addProperty("role", "User");
			user.add("devices", new JsonArray());
			if (!user.has("accounts"))
				user.add("accounts", new JsonArray());
			users.add(user);
		} else if (user == null)
			return status("UserNotFound");
		String key = String.format("%06d", random.nextInt(1000000));
		long expires = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
		user.addProperty("key", key);
		user.addProperty("expirationTime", expires);
		keyUses.put(email.toLowerCase(), count);
		return reply("OK", "key", key, "expirationTime", expires, "count", count);
	}

	String updateUser(JsonObject user, JsonObject p) {
		JsonObject target = userByEmail(str(p, "email"));
		if (target == null)
			return status("UserNotFound");
		if (!isAdmin(user) && target != user)
			return FORBIDDEN;
		if (isAdmin(user)) {
			if (isAdmin(target) && admins() == 1 && "User".equals(str(p, "role")))
				return status("LastAdminError");
			for (String k : new String[] { "role", "permissions" })
				if (p.has(k))
					target.add(k, p.get(k));
		}
		for (String k : new String[] { "name", "accounts" })
			if (p.has(k))
				target.add(k, p.get(k));
		return status("OK");
	}

	String addUnit(JsonObject user, JsonObject p) {
		String zoneName = str(p, "zoneName");
		JsonObject zone = zoneByName(zoneName);
		if (zone == null ? !isAdmin(user) : perm(user, zone) < 4)
			return FORBIDDEN;
		int type = num(p, "type");
		if (type >= 300 || type == 51 || num(p, "unitId") <= 0)
			p.addProperty("unitId", nextUnitId(type >= 300));
		JsonObject same = unit(num(p, "unitId"), type);
		if (same != null)
			removeUnit(same);
		paired.remove((Integer) num(p, "unitId"));
		int position = p.has("newPosition") ? num(p, "newPosition") : -1;
		p.remove("newPosition");
		if (num(p, "pdid") < 0)
			p.remove("pdid");
		p.addProperty("oldType", type);
		if (!p.has("timers"))
			p.add("timers", new JsonArray());
		if (type == 303 && !p.has("irCmds"))
			p.add("irCmds", new JsonArray());
		if (type < 300) {
			p.addProperty("rssiEu", 160);
			p.addProperty("rssiAp", 160);
		}
		insert(arr(zone(zoneName), "items"), position, p);
		return reply("OK", "type", type, "unitId", num(p, "unitId"));
	}

	String updateUnit(JsonObject user, JsonObject p, JsonObject u) {
		if (u == null)
			return status("DeviceNotFound");
		String toName = str(p, "zoneName") != null ? str(p, "zoneName") : str(u, "zoneName");
		JsonObject from = zoneByName(str(u, "zoneName")), to = zoneByName(toName);
		if (!may(user, u, 4) || (to != null ? perm(user, to) < 4 : !isAdmin(user)))
			return FORBIDDEN;
		for (String k : new String[] { "name", "description", "type", "value", "iconIndex", "configurationType", "controlledItems" })
			if (p.has(k))
				u.add(k, p.get(k));
		if (num(p, "pdid") > 0)
			u.add("pdid", p.get("pdid"));
		u.addProperty("oldType", num(u, "type"));
		arr(u, "timers").forEach(t -> t.getAsJsonObject().addProperty("type", num(u, "type")));
		int position = p.has("newPosition") ? num(p, "newPosition") : -1;
		if (to == null)
			to = zone(toName);
		if (to != from || position >= 0) {
			arr(from, "items").remove(u);
			u.addProperty("zoneName", toName);
			insert(arr(to, "items"), position, u);
		}
		return status("OK");
	}

	String irCommand(String code, JsonObject user, JsonObject p) {
		JsonObject device = unit(num(p, "unitId"), 303);
		if (device == null)
			return status("DeviceNotFound");
		if (!may(user, device, 4))
			return FORBIDDEN;
		JsonArray cmds = arr(device, "irCmds");
		device.add("irCmds", cmds);
		JsonObject cmd = p.has("irCommand") ? p.getAsJsonObject("irCommand") : null;
		int wanted = cmd != null ? num(cmd, "code") : num(p, "code"), i = 0;
		while (i < cmds.size() && num(cmds.get(i), "code") != wanted)
			i++;
		if (code.equals("NIRC") != (i == cmds.size()))
			return status("ERROR");
		if (code.equals("NIRC"))
			cmds.add(cmd);
		else if (code.equals("UIRC"))
			cmds.set(i, cmd);
		else {
			JsonElement moved = cmds.remove(i);
			if (code.equals("MVIR"))
				insert(cmds, num(p, "position"), moved);
		}
		return status("OK");
	}

	void operate(JsonObject u, int value) {
		int type = num(u, "type");
		u.addProperty("value", value);
		if (type >= 300 && type <= 302)
			for (JsonElement c : arr(u, "controlledItems")) {
				JsonObject target = unit(num(c, "unitId"), num(c, "type"));
				if (target != null)
					target.addProperty("value", type == 301 && value == 0 ? 0 : num(c, "operation"));
			}
	}

	JsonObject euStatus(JsonObject u) {
		JsonObject s = new JsonObject();
		for (String k : new String[] { "name", "value", "iconIndex", "unitId", "rssiEu", "rssiAp", "zoneName", "type",
				"sensor1", "sensor2", "sensor3", "sensor4", "error" })
			s.add(k, u.has(k) ? u.get(k) : new com.google.gson.JsonPrimitive(0));
		return s;
	}

	// ------------------------------------------------------------------ the home

	JsonArray zones() {
		if (!home.has("place") || home.get("place").isJsonNull())
			home.add("place", new JsonObject());
		JsonObject place = home.getAsJsonObject("place");
		if (!place.has("zones"))
			place.add("zones", new JsonArray());
		return place.getAsJsonArray("zones");
	}

	List<JsonObject> units() {
		List<JsonObject> r = new ArrayList<>();
		zones().forEach(z -> arr(z.getAsJsonObject(), "items").forEach(i -> r.add(i.getAsJsonObject())));
		return r;
	}

	JsonObject unit(int unitId, int type) {
		return units().stream().filter(x -> num(x, "unitId") == unitId && num(x, "type") == type).findFirst().orElse(null);
	}

	List<JsonObject> timers() {
		List<JsonObject> r = new ArrayList<>();
		units().forEach(x -> arr(x, "timers").forEach(t -> r.add(t.getAsJsonObject())));
		return r;
	}

	JsonObject timer(int timerId) {
		return timers().stream().filter(t -> num(t, "timerId") == timerId).findFirst().orElse(null);
	}

	JsonObject timerOwner(JsonObject t) {
		return units().stream().filter(x -> arr(x, "timers").contains(t)).findFirst().orElse(null);
	}

	int nextUnitId(boolean virtual) {
		int max = units().stream().filter(x -> (num(x, "type") >= 300) == virtual).mapToInt(x -> num(x, "unitId")).max().orElse(0);
		return 1 + (virtual ? max : Math.max(max, paired.stream().mapToInt(i -> i).max().orElse(0)));
	}

	void removeUnit(JsonObject u) {
		zones().forEach(z -> arr(z.getAsJsonObject(), "items").remove(u));
		dropFromScenarios(u);
	}

	void dropFromScenarios(JsonObject u) {
		for (JsonObject s : units()) {
			JsonArray items = arr(s, "controlledItems");
			for (JsonObject c : objs(items))
				if (num(c, "unitId") == num(u, "unitId") && num(c, "type") == num(u, "type"))
					items.remove(c);
		}
	}

	JsonObject zoneById(int id) {
		return objs(zones()).stream().filter(z -> num(z, "id") == id).findFirst().orElse(null);
	}

	/** The zone of that name, made if there is none. */
	JsonObject zone(String name) {
		JsonObject zone = zoneByName(name);
		if (zone == null) {
			zone = new JsonObject();
			zone.addProperty("id", 1 + objs(zones()).stream().mapToInt(z -> num(z, "id")).max().orElse(0));
			zone.addProperty("name", name);
			zone.add("items", new JsonArray());
			zones().add(zone);
		}
		return zone;
	}

	JsonObject zoneByName(String name) {
		return objs(zones()).stream().filter(z -> Objects.equals(str(z, "name"), name)).findFirst().orElse(null);
	}

	JsonObject userByEmail(String email) {
		for (JsonElement u : users)
			if (str(u.getAsJsonObject(), "email") != null && str(u.getAsJsonObject(), "email").equalsIgnoreCase(email))
				return u.getAsJsonObject();
		return null;
	}

	JsonObject userOfDevice(int device) {
		for (JsonElement u : users)
			for (JsonElement d : arr(u.getAsJsonObject(), "devices"))
				if (num(d, "id") == device)
					return u.getAsJsonObject();
		return null;
	}

	static boolean isAdmin(JsonObject user) {
		return "Administrator".equals(str(user, "role"));
	}

	long admins() {
		return objs(users).stream().filter(CuStandIn::isAdmin).count();
	}

	/** The user's permission on a zone, as an index in PERMS: no list means Operate everywhere, a missing zone None. */
	static int perm(JsonObject user, JsonObject zone) {
		if (isAdmin(user))
			return 4;
		if (!user.has("permissions") || user.get("permissions").isJsonNull())
			return 2;
		JsonElement p = user.getAsJsonObject("permissions").get(String.valueOf(num(zone, "id")));
		return p == null ? 0 : Math.max(0, PERMS.indexOf(p.getAsString()));
	}

	boolean may(JsonObject user, JsonObject unit, int level) {
		JsonObject zone = zoneByName(str(unit, "zoneName"));
		return zone != null ? perm(user, zone) >= level : isAdmin(user);
	}

	// ------------------------------------------------------------------ JSON helpers

	static JsonObject obj(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static int num(JsonElement o, String key) {
		JsonElement e = o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? 0 : (int) e.getAsLong();
	}

	static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> r = new ArrayList<>();
		a.forEach(e -> r.add(e.getAsJsonObject()));
		return r;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static String der(String base64) {
		return Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(base64));
	}

	static void insert(JsonArray a, int position, JsonElement e) {
		a.add(e);
		if (position < 0 || position >= a.size())
			return;
		for (int i = a.size() - 1; i > position; i--)
			a.set(i, a.get(i - 1));
		a.set(position, e);
	}

	static String status(String status) {
		return "{\"status\":\"" + status + "\"}";
	}

	static String reply(String status, Object... keysAndValues) {
		Gson gson = new Gson();
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		for (int i = 0; i < keysAndValues.length; i += 2)
			r.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
		return r.toString();
	}
}
