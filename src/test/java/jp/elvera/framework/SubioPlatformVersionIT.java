package jp.elvera.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Runs against the packaged jar, whose manifest carries the version and stability. */
class SubioPlatformVersionIT {

    @Test
    void versionComesFromTheJarManifest() {
        assertEquals(System.getProperty("subio.expectedVersion").trim(), SubioPlatform.getVersion().toString());
    }
}
