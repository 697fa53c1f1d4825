/*
 * Builds the startup screen under Robolectric, checks that the screen it starts is the login
 * screen, then opens the login screen from that same intent and checks that its username field,
 * password field and login button exist.
 */
package com.calnoren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import com.calnoren.saas.ui.LoginActivity;
import com.calnoren.saas.ui.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The program starts from its manifest and, with no stored user, reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAtLoginWithoutStoredUser() {
        // Robolectric creates the application class named in the manifest, so this checks that the
        // manifest declares MainTinkerApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainTinkerApplication);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Runs work queued on the main looper during setup, so that a start StartupActivity posts
        // there is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Opening with the captured intent keeps any extras StartupActivity put in it, as on a
        // device.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText user = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        assertNotNull(user);
        assertNotNull(password);
        assertNotNull(login.findViewById(R.id.login_loginbutton));
    }
}
