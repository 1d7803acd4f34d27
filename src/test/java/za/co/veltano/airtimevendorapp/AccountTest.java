/*
 * Checks registration and login end to end against the server that VendorAppTest starts. It covers
 * the link from Login to Register and back, a registration that returns to Login, refusals for
 * blank fields and repeated mobiles, and a login that stores the session and opens MainActivity.
 * Each test takes a mobile from newMobile that is not yet registered. Refusals are checked by
 * waiting for the error view to fill and then confirming that no activity was started.
 */
package za.co.veltano.airtimevendorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: register and log in. */
public class AccountTest extends VendorAppTest {

    /**
     * This must match Login's Toast text exactly, and the registration test expects Register to
     * show the same text.
     */
    static final String BLANK_FIELD = "Please fill the form, don't leave any field blank";

    @Test
    public void launcherIsLoginAndItsLinksLeadToRegisterAndBack() throws Exception {
        Login login = launch();
        login.findViewById(R.id.link_to_register).performClick();
        Register register = next(Register.class);
        register.findViewById(R.id.link_to_login).performClick();
        // The return link is expected to start Login with FLAG_ACTIVITY_CLEAR_TOP, so Register is
        // cleared off the stack instead of a second Login being stacked on it.
        assertTrue((started(Login.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void registeringReturnsToLogin() throws Exception {
        submitRegistration(newMobile(), "1234");
        started(Login.class);
        assertEquals("You are successfully registered!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationRefusals() throws Exception {
        // A PIN of a single space is expected to count as blank, so the request is never sent.
        submitRegistration(newMobile(), " ");
        assertEquals(BLANK_FIELD, ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        String mobile = newMobile();
        submitRegistration(mobile, "1234");
        started(Login.class);
        Register again = submitRegistration(mobile, "9999");
        TextView error = again.findViewById(R.id.register_error);
        // The refusal arrives asynchronously from the server, so the test polls until the error
        // view has text instead of asserting at once.
        await(() -> error.length() > 0);
        assertEquals("This mobile number is already registered", error.getText().toString());
        assertNothingStarted();
    }

    @Test
    public void loggingInSavesTheSessionAndOpensTheTill() throws Exception {
        String mobile = newMobile();
        MainActivity main = loggedIn(mobile, "50");
        assertEquals("logged", loggedDetails().getString("logged", null));
        assertEquals(mobile, loggedDetails().getString("mobile", null));
        // The PIN is the 4321 that loggedIn registers with. The balance of 50 comes back from the
        // server as 50.00, with two decimals, and the till shows it after its label.
        assertEquals("4321", loggedDetails().getString("pin", null));
        assertEquals("BALANCE :  R50.00", ((TextView) main.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void loginRefusals() throws Exception {
        // The empty PIN fails Utility.isNotNull in loginUser, so a Toast shows and invokeWS is
        // never called.
        submitLogin(newMobile(), "");
        assertEquals(BLANK_FIELD, ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        String mobile = newMobile();
        submitRegistration(mobile, "1234");
        started(Login.class);
        Login login = submitLogin(mobile, "9999");
        TextView error = login.findViewById(R.id.login_error);
        await(() -> error.length() > 0);
        assertEquals("Invalid mobile number or PIN", error.getText().toString());
        assertNothingStarted();
        // A refused login takes the else branch in onSuccess, which only sets errorMsg, so no
        // session key is written.
        assertFalse(loggedDetails().contains("logged"));
    }
}
