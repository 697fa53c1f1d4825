/*
 * Checks that a password login through TestApp yields an Intent aimed at MainActivity, and that
 * opening it gives a main screen that does not finish. setUp starts the server before each test
 * and tearDown stops it afterwards, so no run carries server state into the next.
 */
package com.calnoren.saas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calnoren.saas.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: log in against the server stand-in and reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    @Test
    public void loginWithPasswordOpensMainScreen() {
        Intent next = TestApp.login();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = TestApp.open(MainActivity.class, next);
        // The wait ends once the opened main screen is found not finishing after TestApp has run
        // its pending work.
        TestApp.waitFor(() -> !main.isFinishing());
    }
}
