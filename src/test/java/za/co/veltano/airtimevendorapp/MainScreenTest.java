/*
 * Exercises the main screen after a real login. It covers the opening section and the five-item
 * options menu, Printer Settings saving an upper-cased MAC address or refusing a malformed one,
 * the Instructions and Contact Us texts, and logout clearing the session. Each test gets its
 * MainActivity from loggedIn. Sections are switched with open, which clicks a menu item and idles
 * the looper so that the fragment transaction has run before the container is read.
 */
package za.co.veltano.airtimevendorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 7 to 10: the main screen and its sections. */
public class MainScreenTest extends VendorAppTest {

    @Test
    public void opensOnTheTillAndOffersFiveSections() throws Exception {
        MainActivity main = loggedIn(newMobile(), "10");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof menu1_Fragment);
        assertNotNull(main.getActionBar());
        // onCreateOptionsMenu is called on a fresh RoboMenu to count what main_menu inflates. It
        // must return true for the menu to be shown.
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals(5, menu.size());
        assertEquals("Sell Airtime", menu.getItem(0).getTitle());
        assertTrue(open(main, R.id.menu_contact) instanceof menu4_Fragment);
        assertTrue(open(main, R.id.menu_sell) instanceof menu1_Fragment);
    }

    @Test
    public void printerSettingsSaveAValidMacUpperCased() throws Exception {
        MainActivity main = loggedIn(newMobile(), "10");
        // The address is typed in lower case and is expected to be stored upper-cased. Leaving for
        // Instructions and coming back builds a new Printer Settings fragment, which proves the
        // field is refilled from LoggedDetails.
        savePrinter(main, "00:11:22:aa:bb:cc");
        assertEquals("00:11:22:AA:BB:CC", loggedDetails().getString("printerAddress", null));
        open(main, R.id.menu_instructions);
        open(main, R.id.menu_printer);
        assertEquals("00:11:22:AA:BB:CC", text(main, R.id.etPrinterAddress));
    }

    @Test
    public void printerSettingsRefuseAnInvalidMac() throws Exception {
        MainActivity main = loggedIn(newMobile(), "10");
        // With only five hex pairs the save is expected to be refused with a Toast, and
        // printerAddress is never written.
        savePrinter(main, "00:11:22:aa:bb");
        assertEquals("Error! Please enter a valid  Printer MAC address", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedDetails().contains("printerAddress"));
    }

    @Test
    public void instructionsGiveTheVendorsMobileAsReference() throws Exception {
        String mobile = newMobile();
        MainActivity main = loggedIn(mobile, "10");
        open(main, R.id.menu_instructions);
        // The instructions are expected to embed the logged-in mobile as the reference number.
        assertTrue(text(main, R.id.etInstructions).contains("REFERENCE NUMBER " + mobile));
    }

    @Test
    public void contactUsShowsTheContactDetails() throws Exception {
        MainActivity main = loggedIn(newMobile(), "10");
        open(main, R.id.menu_contact);
        assertTrue(text(main, R.id.etContactUS).contains("Email : info@topup-shop.example"));
    }

    @Test
    public void logoutRemovesTheSessionAndShowsLogin() throws Exception {
        MainActivity main = loggedIn(newMobile(), "10");
        open(main, R.id.menu_logout);
        started(Login.class);
        // All four keys that Login writes must be removed, not just the logged flag.
        for (String key : new String[]{"logged", "mobile", "pin", "balance"}) {
            assertFalse(key, loggedDetails().contains(key));
        }
        // Without a session the till sends the vendor back to Login
        open(main, R.id.menu_sell);
        started(Login.class);
    }
}
