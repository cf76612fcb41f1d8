/*
 * A UnitItem extended with camera login details, local and external address fields and an sn, with
 * defaults set by the constructor.
 */
package com.norrizo.client.cuInterface.protocol.camera;

import com.google.gson.annotations.Expose;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.UnitItem;

/**
 * Camera Device 
 *
 */
public class CameraDevice extends UnitItem {

	@Expose
	public String username;
	@Expose
	public String password;
	@Expose
	public int externalPort; 
	@Expose
	public String externalIp;
	@Expose
	public String localIp;
	@Expose
	public int localPort;
	@Expose
	public String sn;
	
	public boolean isCustom;

	public CameraDevice() {
		isCustom = false;
		externalPort = 0;
        username = "";
        password = "";
		// Each new camera starts with the VIRTUAL_CAMERA type, which replaces the type inherited
		// from UnitItem.
		type = EndUnitType.VIRTUAL_CAMERA.getValue();
		iconIndex = 47;
	};
}
