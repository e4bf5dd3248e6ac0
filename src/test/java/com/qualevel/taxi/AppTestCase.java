/*
 * Sets up each Robolectric test with the application and its own TaxiServer, which is stopped
 * after the test. Subclasses rely on a few helpers. signIn writes customer 1 into the local user
 * store and session without any request. waitFor pumps the main looper until answers from the
 * server have arrived. idle runs what is already queued, and nextStarted reads the activity that
 * was launched. Tests may change taxi.api.url again after startServer to send later requests
 * elsewhere.
 */
package com.qualevel.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.db.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import taxiserver.TaxiServer;

/** Starts the taxi server stand-in on a free port for each test and points RestClient at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected TaxiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TaxiServer(0, TaxiServer.DATA_FILE);
        // This must run after the server is built, because getPort only reports the port the
        // server actually bound.
        System.setProperty("taxi.api.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores customer 1 as AuthActivity does after a good sign-in. */
    protected void signIn() {
        TaxiServer.Customer c = server.customer(1);
        new SQLiteHandler(app).addUser(c.id, c.full_name, c.email, c.phone, c.photo);
        new SessionManager(app).setLogin(true);
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time. The condition is checked before any
        // sleep, so a condition that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The sleep gives background threads time to post their results, and idle then runs
            // whatever they posted to the main looper.
            Thread.sleep(10);
            idle();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String nextStarted() {
        // Each call takes one intent off the queue of started activities. If nothing was started,
        // getComponent is called on null and throws.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
