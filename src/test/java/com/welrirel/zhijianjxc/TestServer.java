package com.welrirel.zhijianjxc;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/**
 * Starts the server stand-in once for the test run, on the port that the build reserved and that
 * zhijianjxc.baseURL names (pom.xml, surefire).
 */
public class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = new StubServer(Integer.parseInt(System.getProperty("stub.server.port")), new File("stubs/server/data"));
        }
        return server;
    }
}
