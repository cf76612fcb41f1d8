/*
 * Stands in for a central unit so the app can run without a device: send matches the command by
 * prefix against NetworkCommands values and returns canned JSON replies, read from bundled assets
 * or held inline. Some branches sleep first so callers see a delay. For GET_ALL the stored unit
 * data is parsed and its time fields are set to the device's current clock and zone before it is
 * serialized again. sendCancel returns null for every input.
 */
package com.norrizo.client.network;

import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.protocol.NetworkCommands;
import com.norrizo.data.CuData;
import com.norrizo.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class DemoModeManager extends NetworkManager{
	public DemoModeManager(){
		protocol = Protocol.DEMO;
	}
	
	@Override
	public String send(String data, int timeout) {
		// TODO - All stubs in this area
		String ans = null;
		// Branches are tested in order and the first prefix match wins, so trailing parameters
		// after a command name do not change the match, and a command whose value begins with an
		// earlier branch's value goes to that earlier branch.
		if (data.startsWith(NetworkCommands.GET_STATISTICS.value)) {
			try {
				InputStream is = NorriZoApp.app.getAssets().open("stubs/get_ap_status.json");
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] bbuf = new byte[256]; // read only 256 bytes at a time
				int readCount = 0;
				// read may return fewer than 256 bytes, so only readCount bytes are copied; -1
				// marks the end of the asset.
				while ((readCount = is.read(bbuf, 0, bbuf.length)) != -1) {
					buf.write(bbuf, 0, readCount);
				}
				String rawData = new String(buf.toByteArray(), "UTF-8");
				return rawData;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (data.startsWith(NetworkCommands.GET_ALL.value)) {
			try {
				InputStream is = NorriZoApp.app.getAssets().open("stubs/geta_big_en.json");
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] bbuf = new byte[256]; // read only 256 bytes at a time
				int readCount = 0;
				while ((readCount = is.read(bbuf, 0, bbuf.length)) != -1) {
					buf.write(bbuf, 0, readCount);
				}
				String rawData = new String(buf.toByteArray(), "UTF-8");
				CuData cu = Globals.gson.fromJson(rawData, CuData.class);

				// Change time stamp
				TimeZone tz = TimeZone.getDefault();
				// These four fields are replaced so the demo shows the phone's current time and
				// zone instead of the values saved in the asset.
				cu.timeZoneName = tz.getID();
				cu.timeZone = Tools.getLocalTimeZoneOffset();
				Calendar cal = Calendar.getInstance(tz);  
				cu.timeStr = Globals.DATE_FORMAT.format(cal.getTime());
				cu.time = System.currentTimeMillis();
				
				return Globals.gson.toJson(cu);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (data.startsWith(NetworkCommands.ATTACH.value)) {
			// Blocks the calling thread for one second; an interrupt only prints a trace and a
			// reply is still returned.
			try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
			String[] attachResponses = {	"{\"rssiAp\":160,\"rssiEu\":161,\"type\":35,\"unitId\":1,\"value\":0}",
											"{\"rssiAp\":153,\"rssiEu\":155,\"type\":1,\"unitId\":1,\"value\":0}",
											"{\"rssiAp\":188,\"rssiEu\":180,\"type\":20,\"unitId\":1,\"value\":0}",
											"{\"rssiAp\":210,\"rssiEu\":205,\"type\":16,\"unitId\":1,\"value\":0}",
			};
			// Math.random is in [0,1), so with four replies the index runs from 0 to 3; for
			// example 0.6 gives floor(2.4) = 2, the third reply.
			return attachResponses[(int)Math.floor(Math.random()*attachResponses.length)];
		}
		else if (data.startsWith(NetworkCommands.GET_UNIT_STATUS.value)) {
			try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
			return "{\"rssiAp\":160,\"rssiEu\":120,\"type\":35,\"unitId\":1,\"value\":0}";
		}
		else if (data.startsWith(NetworkCommands.GET_USERS_LIST.value)) {
			try {
				InputStream is = NorriZoApp.app.getAssets().open("stubs/get_users.json");
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] bbuf = new byte[256]; // read only 256 bytes at a time
				int readCount = 0;
				while ((readCount = is.read(bbuf, 0, bbuf.length)) != -1) {
					buf.write(bbuf, 0, readCount);
				}
				String rawData = new String(buf.toByteArray(), "UTF-8");
				return rawData;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (data.startsWith(NetworkCommands.GET_USER.value)) {
			ans = "{\"name\":\"Administrator\",\"email\":\"admin@demo.com\",\"role\":\"Administrator\",\"devices\":[{\"id\":5,\"name\":\"iPhone\"},{\"id\":6,\"name\":\"iPhone\"}]}";
			
		}
		else if (data.startsWith(NetworkCommands.GET_UNIT_STATUS.value)) {
			ans = "{\"unitId\":23,\"type\":35}";
		}
		else if (data.startsWith(NetworkCommands.LEARN_IR_COMMAND.value)) {
			try {Thread.sleep(3000);} catch (InterruptedException e) {e.printStackTrace();}
			// TODO - Move to UI thread?
			ans = "{\"status\":\"OK\",\"code\":99}";
		}
		else{
			// Any command that matches no branch gets a bare OK status.
			ans = "{\"status\":\"OK\"}";
		}	    
		return ans;
	}
	@Override
	public String sendCancel(String data, int timeout) {
		return null;
	}
}
