package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import javax.inject.Inject;

/**
 * The MAC address of the machine's first network interface that is up, not loopback and has one,
 * as upper-case hex pairs joined by ':'. Null when there is none.
 */
public class DesktopNetworkProvider implements INetworkProvider {

    private final ILog _log;

    @Inject
    public DesktopNetworkProvider(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public String getMacAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] address = network.getHardwareAddress();
                if (network.isLoopback() || !network.isUp() || address == null || address.length == 0)
                    continue;
                final StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0)
                        builder.append(':');
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (SocketException e) {
            _log.exception(e, "getMacAddress");
        }
        return null;
    }
}
