package com.pridalio.android.gamebase;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import example.EngineExample;
import standin.server.StandInServer;

/** A test class against the stand-in server: one server for the class, the settings pointed at it. */
public abstract class StandInServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class, so its accounts and recorded requests carry
        // from test to test.
        server = EngineExample.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }
}
