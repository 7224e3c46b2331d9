/*
 * Holds a renderer's friendly name and control URLs; ScreenManager builds it from the device
 * description and DlnaManager reads it.
 */
package com.cytavan.lib.screening.model;

/**
 * A cast device the user picked and connected.
 */
public class ScreenSession {
    private final String name;
    /**
     * Always set for sessions from ScreenManager, which drops devices without an AVTransport
     * service.
     */
    private final String avTransportUrl;
    /**
     * Null when the device lists no RenderingControl service.
     */
    private final String renderingControlUrl;

    /** A media renderer as its description tells: its name and its services' control URLs. */
    public ScreenSession(String name, String avTransportUrl, String renderingControlUrl) {
        this.name = name;
        this.avTransportUrl = avTransportUrl;
        this.renderingControlUrl = renderingControlUrl;
    }

    /** The device's friendly name, as a device list shows it. */
    public String getName() {
        return name;
    }

    public String getAvTransportUrl() {
        return avTransportUrl;
    }

    public String getRenderingControlUrl() {
        return renderingControlUrl;
    }
}
