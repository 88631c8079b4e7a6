package com.syrelio.isr;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A destination the service sends to: address and UDP port.
 */
public class IpPort implements Serializable {
    public InetAddress ip;
    public int port;

    public IpPort(InetAddress ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public InetAddress getServerIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
