package com.norrizo.client;

import android.content.Context;

import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.ssl.CertificateGeneratorHelper;
import com.norrizo.stub.CuStandIn;
import com.vallerix.orutils.OrBase64;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

/**
 * The demo home held by the CU stand-in on 127.0.0.1, with its users; "%CERT%" in the users JSON stands for this phone's
 * client certificate, so the phone can be saved as registered with it, as after a registration.
 */
public class CuHome {

	public static final String USERS = "[{\"name\":\"Dana\",\"email\":\"dana@home.example\",\"role\":\"Administrator\","
			+ "\"key\":\"123456\",\"devicesPerKey\":5,\"devices\":[{\"id\":1,\"name\":\"Phone\",\"certificate\":\"%CERT%\"}],\"accounts\":[]},"
			+ "{\"name\":\"Guest\",\"email\":\"guest@home.example\",\"role\":\"User\",\"key\":\"654321\",\"devicesPerKey\":1,"
			+ "\"devices\":[],\"permissions\":{\"1\":\"Operate\",\"2\":\"View\"},\"accounts\":[]}]";

	private static String cert, key; // made once: a 2048-bit key takes a while

	public final CuStandIn cu;

	/** The demo home with these users, or with none an empty CU (no zones, no users). */
	public CuHome(String usersJson) throws Exception {
		AppDriver.newProcess();
		if (cert == null) {
			CertificateGeneratorHelper helper = CertificateGeneratorHelper.getInstance();
			helper.createClientCertificate("dana@home.example", "Phone");
			cert = new String(OrBase64.encode(helper.getX509AsByteArray()));
			key = new String(OrBase64.encode(helper.getPrivateKeyAsByteArray()));
		}
		cu = usersJson == null ? new CuStandIn() : new CuStandIn(asset("geta_big_en.json"), usersJson.replace("%CERT%", cert), null);
		cu.bind = AppDriver.LOOPBACK;
		cu.start();
	}

	public static String asset(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/main/assets/stubs", name)), StandardCharsets.UTF_8);
	}

	/** Saves this phone as registered with the CU and the terms as agreed: the state a registration leaves. */
	public CuHome registered() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(cu.keyStore)) {
			ks.load(in, "CHANGE_ME".toCharArray());
		}
		CentralUnitLocal place = new CentralUnitLocal();
		place.CUIP = cu.bind;
		place.name = "Demo Home";
		place.mac = "00-11-22-33-44-55";
		place.deviceCertificate = cert;
		place.devicePrivateKey = key;
		place.cuCertificate = new String(OrBase64.encode(ks.getCertificate("cu").getEncoded()));
		NorriZoApp.app.addOrUpdatePlace(place);
		place.saveUserInfoSecured(NorriZoApp.app);
		NorriZoApp.app.getSharedPreferences("com.norrizo.client.TERMS", Context.MODE_PRIVATE).edit()
				.putBoolean("com.norrizo.client.AGREE", true).commit();
		return this;
	}

	/** Starts the app, which reconnects to the saved place, and waits for the home screen. */
	public AppDriver start() {
		AppDriver app = new AppDriver().launch(null);
		app.allowPermissions();
		if (!app.waitFor("Living Room", 15000) || !(app.activity instanceof MainActivity))
			throw new AssertionError("no home screen: " + app.screenTexts());
		return app;
	}

	public void stop() {
		cu.stop();
	}
}
