package com.renvirel.cityconnect;

import com.renvirel.cityconnect.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the stub server on stubs/data around a test class.
 */
public abstract class WithStubServer
{
    protected static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception
    {
        stub = StubServer.start("stubs/data");
    }

    @AfterClass
    public static void stopStub()
    {
        stub.stop();
    }
}
