/*
 * Checks that a wrong serial code and an unreachable server both keep the app locked:
 * AuthActivity2 stays open and auth_result_key stays false. Each check taps the auth button and
 * waits for the toast that answers it.
 */
package com.pelmera.etsvoca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.lorrelin.helper.PrefsHelper;
import local.standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    @Rule
    public Servers servers = new Servers();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private static String check(AuthActivity2 auth) throws InterruptedException {
        // Cleared first, so the wait below sees only this tap's toast, not the one left by the
        // previous check.
        ShadowToast.reset();
        Ui.click(auth.findViewById(R.id.btnAuth));
        Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The serial server refuses the code; with no server there, the network toast. */
    @Test
    public void refusedCodeAndNoServerLeaveTheAppLocked() throws Exception {
        AuthActivity2 auth = Robolectric.buildActivity(AuthActivity2.class).setup().get();
        ((EditText) auth.findViewById(R.id.edtxt1)).setText("abcd-1234");

        assertEquals("인증코드가 올바르지 않습니다.", check(auth));
        assertFalse(auth.isFinishing());
        assertFalse(PrefsHelper.getBoolean(auth, "auth_result_key", false));

        // From here the serial server no longer answers, so the same code now gets the network
        // toast.
        StandIns.stop();
        assertEquals("네트워크에 연결되어있지 않습니다.\n네트워크 상태를 확인하시고 다시 시도해주십시오.", check(auth));
        assertFalse(auth.isFinishing());
        assertFalse(PrefsHelper.getBoolean(auth, "auth_result_key", false));
    }
}
