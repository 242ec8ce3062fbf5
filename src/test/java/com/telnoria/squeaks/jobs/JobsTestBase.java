package com.telnoria.squeaks.jobs;

import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

/** Each job test runs against its own stub server; afterwards the app's background work ends and its screens close. */
abstract class JobsTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        AppDriver.settle();
        AppDriver.closeAll();
        server.stop();
    }
}
