/*
 * Stand-in for the NorriZo cloud: the CU finder with its relay, and the account service. It is not the cloud, only a
 * plain program on loopback that lets the app's own remote-access and account code run end to end:
 *   HTTPS 8443  POST /Services/CuFinder (on the address of cloud.service.example): "GetAddress\n<mac>" -> the CU's
 *               address {"ip","rct","inPort","outPort"} as the CU holds it; "CreateConnection\n<mac>" -> a relay
 *               connection {"ip","port","id"}; an unknown CU or one without remote access -> "error:NotFound";
 *   TCP 8444    the relay: the phone writes the 8-byte connection id (little-endian) and then talks TLS to its CU over
 *               the same socket; the CU's end of a relayed connection is played here with the CU stand-in's key and
 *               commands, and, as the app reads it, each reply's payload is a zip archive of one entry;
 *   HTTPS 443   POST /api/user/signUp, signIn ({"username","password"} -> the account id), resetPassword ({"email"})
 *               (on the address of remote.homehub.example); 444 for a sign-up of a known user, 401 for a wrong
 *               password, 404 for an unknown e-mail.
 * The app reaches both host names through the run's hosts file (stubs/hosts, JVM property jdk.net.hosts.file).
 * Key material: stubs/services.p12 (PKCS12, password CHANGE_ME): "services", the server key for both host names, signed
 * by "ca", the root that the app ships as res/raw/services_root_ca.crt; the test run trusts it (javax.net.ssl.trustStore).
 * Start: new CloudStandIn(cu).start(), cu being the CU stand-in that registered with the cloud.
 */
package com.norrizo.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CloudStandIn {
	public String finderBind = "127.0.0.3", accountsBind = "127.0.0.4";
	public int finderPort = 8443, relayPort = 8444, accountsPort = 443;
	public String keyStore = "stubs/services.p12";
	public final Map<String, String> accounts = new HashMap<>(); // user name -> password
	public final Set<String> resets = new HashSet<>(); // e-mails a password reset was sent to
	public int relayed; // relayed connections made

	final CuStandIn cu;
	final Set<Long> pending = new HashSet<>(); // connection ids given and not yet used
	final Vector<AutoCloseable> open = new Vector<>();
	long nextId = 0x1122334455667788L;

	public CloudStandIn(CuStandIn cu) {
		this.cu = cu;
	}

	public void start() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, CuStandIn.PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, CuStandIn.PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https(finderBind, finderPort, ssl, "/Services/CuFinder", this::finder);
		https(accountsBind, accountsPort, ssl, "/api/user/", this::account);

		ServerSocket relay = new ServerSocket(relayPort, 50, InetAddress.getByName(finderBind));
		open.add(relay);
		CuStandIn.daemon(() -> {
			while (!relay.isClosed()) {
				try {
					Socket s = relay.accept();
					open.add(s);
					CuStandIn.daemon(() -> relay(s));
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});
	}

	public void stop() {
		for (AutoCloseable c : open.toArray(new AutoCloseable[0]))
			try {
				c.close();
			} catch (Exception ignored) {
			}
		open.clear();
	}

	void https(String bind, int port, SSLContext ssl, String path, HttpHandler handler) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(bind, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(path, handler);
		server.start();
		open.add(() -> server.stop(0));
	}

	static void answer(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	// ------------------------------------------------------------------ the CU finder

	void finder(HttpExchange ex) throws java.io.IOException {
		String[] body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", 2);
		JsonObject home;
		synchronized (cu) {
			home = cu.home.deepCopy();
		}
		String rct = CuStandIn.str(home, "rct");
		if (body.length < 2 || !body[1].equalsIgnoreCase(CuStandIn.str(home, "mac")) || rct == null || rct.equals("Disabled")) {
			answer(ex, 200, "error:NotFound");
			return;
		}
		JsonObject r = new JsonObject();
		if (body[0].equals("GetAddress")) {
			String ip = CuStandIn.str(home, "ip");
			r.addProperty("ip", ip == null || ip.isEmpty() ? cu.bind : ip); // else the address the CU reports from
			r.addProperty("rct", rct);
			r.addProperty("inPort", CuStandIn.num(home, "port"));
			r.addProperty("outPort", CuStandIn.num(home, "port"));
		} else if (body[0].equals("CreateConnection") && rct.equals("Server")) {
			long id;
			synchronized (pending) {
				id = nextId++;
				pending.add(id);
			}
			r.addProperty("ip", finderBind);
			r.addProperty("port", relayPort);
			r.addProperty("id", id);
		} else {
			answer(ex, 200, "error:NotFound");
			return;
		}
		answer(ex, 200, r.toString());
	}

	// ------------------------------------------------------------------ the relay

	void relay(Socket plain) {
		try (Socket s0 = plain) {
			byte[] idBytes = new byte[8];
			new DataInputStream(plain.getInputStream()).readFully(idBytes);
			long id = ByteBuffer.wrap(idBytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
			synchronized (pending) {
				if (!pending.remove(id))
					return;
				relayed++;
			}
			SSLSocket s = (SSLSocket) cuSsl().getSocketFactory().createSocket(plain, cu.bind, plain.getPort(), false);
			s.setUseClientMode(false);
			s.setNeedClientAuth(true);
			s.startHandshake();
			cu.answer(s, CloudStandIn::zip);
		} catch (Exception e) {
			// the phone went away
		} finally {
			open.remove(plain);
		}
	}

	/** The CU's TLS: its own key, and the phones it knows. */
	SSLContext cuSsl() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(cu.keyStore)) {
			ks.load(in, CuStandIn.PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, CuStandIn.PASS);
		SSLContext ssl = SSLContext.getInstance("TLSv1.2");
		ssl.init(kmf.getKeyManagers(), new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				if (cu.deviceOf(chain[0]) == null)
					throw new CertificateException("unknown device");
			}
			public void checkServerTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				throw new CertificateException("server side only");
			}
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		return ssl;
	}

	static byte[] zip(byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("reply"));
			zip.write(data);
			zip.closeEntry();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e); // not from memory
		}
		return bytes.toByteArray();
	}

	// ------------------------------------------------------------------ the account service

	void account(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		JsonObject p = CuStandIn.obj(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = CuStandIn.str(p, "username"), password = CuStandIn.str(p, "password");
		synchronized (accounts) {
			if (path.endsWith("/signUp")) {
				if (user == null || password == null || password.isEmpty())
					answer(ex, 400, "missing username or password");
				else if (accounts.containsKey(user.toLowerCase()))
					answer(ex, 444, "user already exists");
				else {
					accounts.put(user.toLowerCase(), password);
					answer(ex, 200, accountId(user));
				}
			} else if (path.endsWith("/signIn")) {
				if (user != null && password != null && password.equals(accounts.get(user.toLowerCase())))
					answer(ex, 200, accountId(user));
				else
					answer(ex, 401, "wrong username or password");
			} else if (path.endsWith("/resetPassword")) {
				String email = CuStandIn.str(p, "email");
				if (email != null && accounts.containsKey(email.toLowerCase())) {
					resets.add(email.toLowerCase());
					answer(ex, 200, "");
				} else
					answer(ex, 404, "no such user");
			} else
				answer(ex, 404, "not found");
		}
	}

	static String accountId(String user) {
		return UUID.nameUUIDFromBytes(user.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
	}
}
