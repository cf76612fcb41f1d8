/*
 * Holds a camera's host, port, vendor and model with Gson-exposed fields. It is Serializable so it
 * can travel as an Intent extra, and it builds a display name and a host:port address from its
 * fields.
 */
package com.norrizo.client.camera;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DiscoveredCamera implements Serializable {
    @Expose
    private String host;
    @Expose
    private int port;
    @Expose
    private String vendor = "";
    @Expose
    private String model = "";
    public DiscoveredCamera() { // for Gson, so that the initial values stand
    }
    public DiscoveredCamera(String host, int port) {
        super();
        this.host = host;
        this.port = port;
    }
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getHost() {
        return host;
    }
    public int getPort() {
        return port;
    }
    public String getVendor() {
        return vendor;
    }
    public String getName() {
        // Vendor and model are joined with a space, or model alone when vendor is empty; for
        // example "Vend" and "M1" give "Vend M1".
        return (vendor.length() > 0) ? vendor + " " + model : model;
    }
    public String getUrl() {
        // Host "cam" with port 80 gives "cam:80". With no host the port is dropped and the result
        // is empty.
        return (host != null) ? host + ":" + port: "";
    }
    public String getModel() {
        return model;
    }
    @Override
    public String toString() {
        return "DiscoveredCamera [host=" + host + ", port=" + port + ", vendor=" + vendor + ", model=" + model + "]";
    }
}
