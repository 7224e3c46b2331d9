package com.cytavan.lib.screening.model;

/**
 * A cast device the user picked and connected.
 */
public class ScreenSession {
    private final String name;
    private final String id;
    private final String location;
    private final String avTransportUrl;
    private final String renderingControlUrl;

    /** A media renderer as its description tells: name, UDN, description URL, control URLs. */
    public ScreenSession(String name, String id, String location, String avTransportUrl, String renderingControlUrl) {
        this.name = name;
        this.id = id;
        this.location = location;
        this.avTransportUrl = avTransportUrl;
        this.renderingControlUrl = renderingControlUrl;
    }

    /** The device's friendly name, as a device list shows it. */
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getAvTransportUrl() {
        return avTransportUrl;
    }

    public String getRenderingControlUrl() {
        return renderingControlUrl;
    }

    @Override
    public String toString() {
        return name;
    }
}
