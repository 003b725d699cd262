package com.taldelor.live.core.utils;

import java.net.InetAddress;
import java.net.URI;

public class NetworkUtil {
    public static class HostInfo {
        public String ip;
    }

    /** The host part of a URL, or null when the URL has none. */
    public static String getDomainFromUrl(String url) {
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /** Resolves the host; null when it cannot be resolved. */
    public static HostInfo getHostInfo(String domain) {
        try {
            HostInfo info = new HostInfo();
            // Blocks on a DNS lookup. On Android's main thread that lookup throws, and the result
            // is null.
            info.ip = InetAddress.getByName(domain).getHostAddress();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
