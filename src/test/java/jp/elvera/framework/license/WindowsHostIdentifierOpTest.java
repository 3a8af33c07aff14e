/*
 * Builds a WindowsHostIdentifierOp where cscript cannot start and checks the values it falls back
 * to. These are a fixed serial number, unknown memory, no CPU names, and MAC addresses read
 * through Java's network interfaces. Warnings logged during construction are captured by a
 * temporary handler, which is removed in a finally block.
 */
package jp.elvera.framework.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class WindowsHostIdentifierOpTest {

    @Test
    void withoutCscriptFallsBackToJavaNetworkData() throws Exception {
        final List<LogRecord> records = new ArrayList<>();
        final Logger logger = Logger.getLogger(WindowsHostIdentifierOp.class.getName());
        final Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        logger.addHandler(handler);
        final HostIdentifier host;
        try {
            // A host outside the package can call only the public constructor.
            host = WindowsHostIdentifierOp.class.getConstructor().newInstance();
        } finally {
            logger.removeHandler(handler);
        }
        // Each of the five WMI queries fails to start cscript and is logged.
        assertEquals(5, records.stream().filter(r -> r.getLevel() == Level.WARNING).count());
        // These are the values the getters answer when the queries returned nothing.
        assertEquals("FFFFFFFFFFFFFFFF", host.getSerialNumber());
        assertEquals("unknown", host.getPhysicalMemory());
        assertTrue(host.getCpuNameList().isEmpty());
        final List<?> macs = host.getMacAddressList();
        // Each MAC, if any, must be six lowercase hex pairs joined by colons; an empty list
        // passes, since the host may have no interface with a hardware address.
        assertTrue(macs.stream().allMatch(m -> m.toString().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}")), macs.toString());
        // The primary address is the first listed MAC, or the X placeholder when the list is
        // empty.
        assertEquals(macs.isEmpty() ? "XX:XX:XX:XX:XX:XX" : macs.get(0), host.getPrimaryMacAddress());
    }
}
