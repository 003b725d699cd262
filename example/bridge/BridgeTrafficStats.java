package bridge;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the device's traffic counter, which Robolectric keeps still: on this host the
 * device's network is this machine's own, so TrafficStats.getTotalRxBytes answers the bytes this
 * machine has received, the sum of the receive-bytes column of /proc/net/dev (loopback included).
 * The bridge registers it.
 */
@Implements(TrafficStats.class)
public class BridgeTrafficStats extends ShadowTrafficStats {

    @Implementation
    protected static long getTotalRxBytes() {
        try {
            List<String> lines = Files.readAllLines(Paths.get("/proc/net/dev"));
            long bytes = 0;
            // The first two lines of /proc/net/dev are headers. This fails with
            // UncheckedIOException where the file is absent.
            for (String line : lines.subList(2, lines.size())) {
                // After the interface name and colon, the first field is received bytes, for
                // example "eth0: 1234 ..." gives 1234.
                bytes += Long.parseLong(line.substring(line.indexOf(':') + 1).trim().split("\\s+")[0]);
            }
            return bytes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
