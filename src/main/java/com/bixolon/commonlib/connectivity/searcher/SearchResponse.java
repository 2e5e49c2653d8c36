/*
 * Parses one fixed-layout reply packet into separate fields and formats them as text. The
 * constructor moves a single offset through the packet. It first copies an echo whose length comes
 * from the request, then copies each device field in turn into its own ByteBuffer or byte. The
 * getters read those buffers on demand as dotted decimal, colon-separated hex or big-endian
 * shorts, and toString joins them into labelled lines. The references are final, but the buffers
 * are public and writable, so writes through them change what the getters return.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.nio.ByteBuffer;
import java.util.Formatter;

public final class SearchResponse {
    public final ByteBuffer macAddress;
    public final ByteBuffer ipAddress;
    public final ByteBuffer subnetMask;
    public final ByteBuffer gateway;
    public final ByteBuffer port;
    public final ByteBuffer version;
    public final ByteBuffer inactivityTime;
    public final byte baudrate;
    public final byte dhcp;
    public final byte https;
    public final ByteBuffer response;

    /**
     * The packet must hold at least request.length + 27 bytes. For a 10-byte request the echo is
     * bytes 0–9, then MAC 10–15, IP 16–19, mask 20–23, gateway 24–27, port 28–29, baud rate 30,
     * version 31–32, DHCP 33, inactivity time 34–35 and HTTPS 36. A shorter packet makes put throw
     * IndexOutOfBoundsException or the array read throw ArrayIndexOutOfBoundsException, and bytes
     * past the last field are ignored.
     */
    public SearchResponse(byte[] request, byte[] packet) {
        this.macAddress = ByteBuffer.allocate(6);
        this.ipAddress = ByteBuffer.allocate(4);
        this.subnetMask = ByteBuffer.allocate(4);
        this.gateway = ByteBuffer.allocate(4);
        this.port = ByteBuffer.allocate(2);
        this.version = ByteBuffer.allocate(2);
        this.inactivityTime = ByteBuffer.allocate(2);

        // The packet starts with an echo as long as the request, followed by the device fields
        int offset = 0;
        // Only the request's length is used here; the echoed bytes are copied, not compared with
        // the request.
        response = ByteBuffer.allocate(request.length);
        response.put(packet, offset, response.capacity());
        offset += response.capacity();

        // Each relative put leaves the buffer's position at its limit, which does no harm because
        // the getters use array() or the absolute getShort(0).
        macAddress.put(packet, offset, macAddress.capacity());
        offset += macAddress.capacity();

        ipAddress.put(packet, offset, ipAddress.capacity());
        offset += ipAddress.capacity();

        subnetMask.put(packet, offset, subnetMask.capacity());
        offset += subnetMask.capacity();

        gateway.put(packet, offset, gateway.capacity());
        offset += gateway.capacity();

        port.put(packet, offset, port.capacity());
        offset += port.capacity();

        baudrate = packet[offset];
        offset += 1;

        version.put(packet, offset, version.capacity());
        offset += version.capacity();

        dhcp = packet[offset];
        offset += 1;

        inactivityTime.put(packet, offset, inactivityTime.capacity());
        offset += inactivityTime.capacity();

        https = packet[offset];
    }

    /**
     * Masking with 255 makes a negative byte print as two lowercase hex digits, so {0x00, (byte)
     * 0xAB} with ':' gives 00:ab, and an empty array gives an empty string.
     */
    private String getHexString(byte[] data, char dl) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            buffer.append(new Formatter(new StringBuffer()).format("%02x", data[i] & 255).toString());
            if (i < data.length - 1) {
                buffer.append(dl);
            }
        }
        return buffer.toString();
    }

    /**
     * Bytes print as unsigned decimals, so stored bytes -64, -88, 0, 1 with '.' become
     * 192.168.0.1.
     */
    private String getString(byte[] data, char dl) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            buffer.append(data[i] & 255);
            if (i < data.length - 1) {
                buffer.append(dl);
            }
        }
        return buffer.toString();
    }

    public byte getBaudrate() {
        return this.baudrate;
    }

    public byte getDhcp() {
        return this.dhcp;
    }

    public String getGateway() {
        return getString(this.gateway.array(), '.');
    }

    public byte getHttps() {
        return this.https;
    }

    public short getInactivityTime() {
        return this.inactivityTime.getShort(0);
    }

    public String getIpAddress() {
        return getString(this.ipAddress.array(), '.');
    }

    public String getMacAddress() {
        return getHexString(this.macAddress.array(), ':');
    }

    /**
     * ByteBuffer reads big-endian by default, so port bytes 0x1F 0x90 give 8080.
     */
    public short getPort() {
        return this.port.getShort(0);
    }

    /**
     * The String constructor decodes the echo with the platform's default charset.
     */
    public String getResponse() {
        return new String(this.response.array());
    }

    public String getSubnetMask() {
        return getString(this.subnetMask.array(), '.');
    }

    public short getVersion() {
        return this.version.getShort(0);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        StringBuilder responseLine = new StringBuilder("Response: [");
        responseLine.append(getResponse());
        responseLine.append("]\n");
        buffer.append(responseLine.toString());
        buffer.append("MAC address: [" + getMacAddress() + "]\n");
        buffer.append("IP address: [" + getIpAddress() + "]\n");
        buffer.append("Subnet mask: [" + getSubnetMask() + "]\n");
        buffer.append("Gateway: [" + getGateway() + "]\n");
        // getPort() is signed, so a high port still prints negative here, unlike
        // the byte fields masked below.
        buffer.append("Port: [" + getPort() + "]\n");
        buffer.append("Baudrate: [" + (this.baudrate & 255) + "]\n");
        buffer.append("Version: [" + getVersion() + "]\n");
        buffer.append("DHCP: [" + (this.dhcp & 255) + "]\n");
        buffer.append("Inactivity time: [" + getInactivityTime() + "]\n");
        buffer.append("HTTPS: [" + (this.https & 255) + "]\n");
        return buffer.toString();
    }
}
