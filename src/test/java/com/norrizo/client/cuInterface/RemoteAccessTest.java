package com.norrizo.client.cuInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrizo.client.AppDriver;
import com.norrizo.client.CuHome;
import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.network.Tcps2WayAuthNetworkManager;
import com.norrizo.data.RemoteConnectionType;
import com.norrizo.stub.CloudStandIn;

import android.widget.ListView;
import com.norrizo.client.network.TcpSwitchNetworkManager;
import com.vallerix.orutils.ornetwork.OrMessageWrapper;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Away from home: the CU's address from the cloud finder, then a direct link or one through the relay. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

	CuHome home;
	CloudStandIn cloud;

	@After
	public void stop() {
		if (cloud != null) cloud.stop();
		if (home != null) home.stop();
	}

	/** The saved home with remote access of that kind, its CU out of reach on the home network, and the cloud. */
	private AppDriver awayFromHome(String rct) throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		home.cu.stop();
		home.cu.udpPort = 0; // the phone's FIND on the home network goes unheard
		home.cu.start();
		home.cu.handle("SCOM{\"rct\":\"" + rct + "\",\"ip\":\"" + home.cu.bind + "\",\"port\":23789}", 1);
		CentralUnitLocal place = NorriZoApp.app.getKnownPlace(NorriZoApp.app.getCUindexByMac("00-11-22-33-44-55"));
		place.CUIP = "127.0.0.9"; // nothing listens there
		place.rct = RemoteConnectionType.valueOf(rct);
		NorriZoApp.app.addOrUpdatePlace(place);
		cloud = new CloudStandIn(home.cu);
		cloud.start();
		return home.start();
	}

	private void refreshesThroughIt(AppDriver app) {
		home.cu.handle("UNOP{\"unitId\":1,\"type\":1,\"newState\":0}", 1);
		app.until(() -> Globals.cuData.getUnitItem(1, 1).value == 0, 10000); // the home screen refreshes
		assertEquals(0, Globals.cuData.getUnitItem(1, 1).value);
	}

	@Test
	public void connectsDirectlyToTheAddressTheCloudGives() throws Exception {
		AppDriver app = awayFromHome("DynamicIp");
		assertTrue(Globals.connectionManager.isExternal());
		assertTrue(Globals.connectionManager.getDefaultNetworkManager() instanceof Tcps2WayAuthNetworkManager);
		assertEquals(0, cloud.relayed);
		refreshesThroughIt(app);
	}

	@Test
	public void connectsThroughTheRelayWithZippedReplies() throws Exception {
		AppDriver app = awayFromHome("Server");
		assertTrue(Globals.connectionManager.isExternal());
		assertTrue(Globals.connectionManager.getDefaultNetworkManager() instanceof TcpSwitchNetworkManager);
		assertTrue(cloud.relayed > 0);
		refreshesThroughIt(app);
	}

	@Test
	public void theSettingsScreenSavesRemoteAccessAtTheCu() throws Exception {
		home = new CuHome(CuHome.USERS).registered();
		AppDriver app = home.start();
		ListView menu = app.activity.findViewById(R.id.menuListView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if ("Settings".equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
		app.settle();
		assertTrue(app.screenTexts().contains("Remote access: Disabled"));
		app.tap("[editRemoteControlButton]");
		((Spinner) app.activity.findViewById(R.id.enableAccessSpinner)).setSelection(RemoteConnectionType.DynamicIp.ordinal());
		app.settle();
		assertTrue(app.screenTexts().contains("23789")); // the port a dynamic address is reached on
		app.tap("[saveRemoteAccessAdvancedButton]");
		assertTrue(app.waitFor("Remote access: Dynamic IP", 15000));
		String cu = home.cu.handle("GETA", 1);
		assertTrue(cu, cu.contains("\"port\":23789") && cu.contains("\"rct\":\"DynamicIp\""));
		assertEquals(RemoteConnectionType.DynamicIp, NorriZoApp.app.getKnownPlace(NorriZoApp.app.getCUindexByMac("00-11-22-33-44-55")).rct);
	}

	@Test
	public void aRelayedReplyLargerThanTheBufferIsReadWhole() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("reply"));
			zip.write(new byte[150000]);
		}
		OrMessageWrapper reply = new OrMessageWrapper(OrMessageWrapper.MessageType.Response, (byte) 0, 1, zipped.toByteArray(), zipped.size());
		Thread unzip = new Thread(() -> new TcpSwitchNetworkManager().decompress(reply));
		unzip.start();
		unzip.join(5000);
		assertFalse("the unzip loop ends", unzip.isAlive());
		assertEquals(150000, reply.len);
	}
}
