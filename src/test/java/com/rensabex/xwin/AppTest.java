package com.rensabex.xwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Server;
import standin.User;

/**
 * The app against the stand-in server: a user it knows, and waiting for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Server server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = Server.start();
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of the first test's files folder; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A user the stand-in knows, signed in on this device. */
    protected User signIn(String email) {
        User user = server.addUser(email, "secret1");
        context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit()
                .putString("uc", user.uc).putString("ek", user.ek).commit();
        return user;
    }

    /** Fails unless the app's last call of this page and operation (as "account.jsp 42") came to the server over TLS. */
    protected void assertSecure(String call) {
        assertEquals(call, Boolean.TRUE, server.secure.get(call));
    }

    /** Runs the main looper one task at a time until the server has this call (as "user.jsp 5"), so that its answer waits. */
    protected void runUntilTheServerHas(String call) throws InterruptedException {
        for (int i = 0; i < 200 && !server.secure.containsKey(call); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
    }

    /** Leaves the app while a request is out and comes back: stops it, lets the answer arrive and the main looper run, then starts it again. */
    protected static void leaveAndComeBack(ActivityController<?> controller) throws InterruptedException {
        controller.pause().stop();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.start().resume();
    }

    /** Runs the main looper until the condition holds, or fails after about ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
