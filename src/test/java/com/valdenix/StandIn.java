package com.valdenix;

import androidx.core.content.FileProvider;

import com.valdenix.util.GTConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/** Starts the server stand-in on free loopback ports and points the app at it (for each test). */
public final class StandIn {
    public final StandInServer server;
    public final File store;

    private StandIn(StandInServer server, File store) {
        this.server = server;
        this.store = store;
    }

    public static StandIn start() throws Exception {
        // FileProvider keeps the roots of an earlier test's temporary folders: forget them
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File store = Files.createTempDirectory("standin").toFile();
        StandInServer server = StandInServer.start(0, 0, new File("stubs/server/data"), store);
        GTConstants.phpURL = "http://127.0.0.1:" + server.httpPort();
        GTConstants.SERVERIP = "127.0.0.1";
        GTConstants.SERVERPORT = server.trackingPort();
        return new StandIn(server, store);
    }

    /** The tracking server's log, "" before the first message. */
    public String trackingLog() throws Exception {
        File log = new File(store, "tracking.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    public void stop() {
        server.stop();
    }
}
