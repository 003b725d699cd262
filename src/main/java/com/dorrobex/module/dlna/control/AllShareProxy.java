/*
 * Finds UPnP media renderers over SSDP on one daemon thread and keeps their list. startSearch
 * starts that thread; exitSearch clears the volatile searcher field, which the loop compares with
 * its own thread. Each round sends one M-SEARCH, collects answers for two seconds, fetches unknown
 * descriptions through Device.load, then trims the shared DeviceOperator list to the renderers
 * that answered. Each change to the list goes out through
 * DMRDeviceBrocastFactory.sendDeviceChange.
 */
package com.dorrobex.module.dlna.control;

import android.content.Context;

import com.dorrobex.module.dlna.control.model.DMRDeviceBrocastFactory;
import com.dorrobex.module.upnp.upnp.Device;
import com.dorrobex.module.upnp.util.Debug;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The control point: while searching it sends an SSDP M-SEARCH for media renderers every round,
 * fetches the description of each new one that answers, keeps the list of those that answered
 * the last round and tells DMRDeviceBrocastFactory's listeners of each change. The search goes
 * to the system property dlna.search.address (host:port), by default SSDP's multicast address.
 */
public class AllShareProxy {
    public static final String SEARCH_ADDRESS = "dlna.search.address";
    static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * One round's length; the request's MX of 1 asks renderers to answer within a second, so a
     * round leaves room for late replies.
     */
    static final long ROUND_MS = 2000;

    private static AllShareProxy instance;
    private final DeviceOperator mDeviceOperator = new DeviceOperator();
    private volatile Thread searcher;

    public static synchronized AllShareProxy getInstance(Context context) {
        if (instance == null)
            instance = new AllShareProxy();
        return instance;
    }

    public DeviceOperator getmDeviceOperator() {
        return mDeviceOperator;
    }

    public synchronized void startSearch() {
        if (searcher == null) {
            searcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    search();
                }
            }, "dlna-search");
            // Daemon, so an unfinished search never keeps the process alive.
            searcher.setDaemon(true);
            searcher.start();
        }
    }

    /** Ends the search; the list found so far stays. */
    public synchronized void exitSearch() {
        // The search thread stops at its next check of searcher; a startSearch made before then
        // starts a new thread, and the old one still stops, since it compares against itself and
        // not against null.
        searcher = null;
    }

    public void stopEngine() {
        exitSearch();
    }

    private void search() {
        Thread me = Thread.currentThread();
        // Split at every colon, so the property must be exactly host:port.
        String[] to = System.getProperty(SEARCH_ADDRESS, "239.255.255.250:1900").split(":");
        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + to[0] + ":" + to[1] + "\r\nMAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\nST: " + MEDIA_RENDERER + "\r\n\r\n").getBytes();
        byte[] buf = new byte[2048];
        try (DatagramSocket socket = new DatagramSocket()) {
            // Bounds each receive, so that while nothing arrives the loop rechecks searcher and
            // the round's end at least every 200 ms.
            socket.setSoTimeout(200);
            InetSocketAddress target = new InetSocketAddress(to[0], Integer.parseInt(to[1]));
            while (searcher == me) {
                socket.send(new DatagramPacket(request, request.length, target));
                // Keyed by LOCATION: a renderer that answers twice in a round is fetched and
                // counted once.
                Map<String, Device> answered = new LinkedHashMap<>();
                long end = System.currentTimeMillis() + ROUND_MS;
                while (searcher == me && System.currentTimeMillis() < end) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
                    if (location != null && !answered.containsKey(location)) {
                        // A renderer already listed is reused, so its description is fetched only
                        // the first time it is seen.
                        Device device = mDeviceOperator.find(location);
                        if (device == null)
                            device = load(location);
                        if (device != null) {
                            answered.put(location, device);
                            if (mDeviceOperator.add(device))
                                DMRDeviceBrocastFactory.sendDeviceChange(false);
                        }
                    }
                }
                // Skipped when the search ended mid-round, so a partial round drops nothing;
                // otherwise renderers silent for a whole round leave the list.
                if (searcher == me && mDeviceOperator.keepOnly(answered.values()))
                    DMRDeviceBrocastFactory.sendDeviceChange(false);
            }
        } catch (Exception e) {
            Debug.warning(e);
            // Cleared only if no newer search has replaced this thread, so startSearch can run
            // again after a failure such as an unreachable address.
            synchronized (this) {
                if (searcher == me)
                    searcher = null;
            }
        }
    }

    private static Device load(String location) {
        try {
            return Device.load(location);
        } catch (Exception e) {
            Debug.warning(e);
            return null;
        }
    }

    /** The value of a header of an SSDP message, names matched in any case. */
    static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
                return line.substring(colon + 1).trim();
        }
        return null;
    }

    /** The renderers found. */
    public static class DeviceOperator {
        /**
         * Guarded by this object's lock, since the search thread writes it while other threads
         * read copies.
         */
        private final List<Device> devices = new ArrayList<>();

        /** A copy, safe to keep while the search goes on. */
        public synchronized List<Device> getDMRDeviceList() {
            return new ArrayList<>(devices);
        }

        synchronized Device find(String location) {
            for (Device d : devices) {
                if (d.getLocation().equals(location))
                    return d;
            }
            return null;
        }

        synchronized boolean add(Device device) {
            return !devices.contains(device) && devices.add(device);
        }

        synchronized boolean keepOnly(java.util.Collection<Device> answered) {
            return devices.retainAll(answered);
        }
    }
}
