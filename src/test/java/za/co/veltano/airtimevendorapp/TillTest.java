/*
 * Drives the till section through sales: choosing a network and value, then either a PIN voucher
 * (pin, then yebo) or a direct top-up (pinless, a ten-digit number, then yeboPinless). The server
 * keeps the balance, so tests wait with awaitBalance until the till shows the amount after the
 * debit. For example, 50 less a R12 Vodacom voucher gives 38.00. Printing is observed by capturing
 * System.out, where the Bluetooth SDK on the test classpath writes each ticket.
 */
package za.co.veltano.airtimevendorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Jobs 4 to 6: the airtime till sells vouchers, prints them and tops numbers up. */
public class TillTest extends VendorAppTest {

    /**
     * Clicks the views in the given order, so one call can replay a vendor's whole choice, such as
     * network, value, pin and yebo.
     */
    static void tap(MainActivity main, int... ids) {
        for (int id : ids) {
            main.findViewById(id).performClick();
        }
    }

    static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void awaitBalance(MainActivity main, String balance) throws InterruptedException {
        // The two spaces after the colon are part of the label the till writes, so the match must
        // include them.
        await(() -> text(main, R.id.balance).equals("BALANCE :  R" + balance));
    }

    /** The chosen network as the app reads it from its preferences file after a restart: an equal, new string. */
    static void readBackAfterRestart() {
        String network = loggedDetails().getString("network", null);
        // The remove is committed first because putting a value equal to the stored one leaves the
        // stored object in place. Only after the removal does the new String really replace it, so
        // the till has to compare the network by content.
        loggedDetails().edit().remove("network").commit();
        loggedDetails().edit().putString("network", new String(network)).commit();
    }

    @Test
    public void sellsAPinVoucher() throws Exception {
        MainActivity main = loggedIn(newMobile(), "50");
        tap(main, R.id.vodacom, R.id.vodacom12);
        readBackAfterRestart();
        tap(main, R.id.pin, R.id.yebo);
        awaitBalance(main, "38.00");
        String voucher = text(main, R.id.voucher);
        // The voucher shows value and network, then the Vodacom dial string with the 16-digit PIN
        // in four groups of four. (?s) lets the trailing .* span the lines after it.
        assertTrue(voucher, voucher.matches("(?s)\\s*R12 Vodacom\\s+\\*100\\*01\\*\\d{4} \\d{4} \\d{4} \\d{4}#.*"));
        // With no printerAddress saved, the voucher carries this notice and the print row stays
        // hidden.
        assertTrue(voucher.contains("NO PRINTER SETUP."));
        assertEquals(View.GONE, main.findViewById(R.id.printer_row).getVisibility());
    }

    @Test
    public void printsTheVoucherOnTheSavedPrinter() throws Exception {
        MainActivity main = loggedIn(newMobile(), "50");
        savePrinter(main, "00:11:22:aa:bb:cc");
        open(main, R.id.menu_sell);
        tap(main, R.id.mtn, R.id.mtn5, R.id.pin, R.id.yebo);
        awaitBalance(main, "45.00");
        assertTrue(shown(main, R.id.printer_row));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            tap(main, R.id.btnPrint);
        } finally {
            // System.out is restored in finally, so a failing click cannot leave later tests
            // writing into the buffer.
            System.setOut(out);
        }
        assertEquals("VOUCHER PRINTED SUCCESSFULLY", text(main, R.id.status));
        String ticket = printed.toString();
        // The SDK prefixes each ticket with the address it connected to, which here is the
        // upper-cased one saved by Printer Settings.
        assertTrue(ticket, ticket.startsWith("[printer 00:11:22:AA:BB:CC]\nAIRTIME VOUCHER\nR5 MTN Voucher"));
        assertTrue(ticket.contains("To topup DIAL *141*PIN#"));
        assertTrue(ticket.matches("(?s).*\nPIN \\d{4} \\d{4} \\d{4} \\d{4}\n.*"));
    }

    @Test
    public void aSaleAnsweredAfterTheVendorLeftTheTillIsKept() throws Exception {
        MainActivity main = loggedIn(newMobile(), "50");
        tap(main, R.id.vodacom, R.id.vodacom5, R.id.pin, R.id.yebo);
        // Leaving for Contact Us before the answer arrives detaches the till fragment. The sale
        // must still be recorded, so the balance is read from LoggedDetails rather than from a
        // view.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_contact));
        main.getSupportFragmentManager().executePendingTransactions();
        await(() -> "45.00".equals(loggedDetails().getString("balance", null)));
    }

    @Test
    public void printerRefusalShowsThePrinterError() throws Exception {
        MainActivity main = loggedIn(newMobile(), "50");
        // The address is written directly, bypassing the MAC check in Printer Settings.
        // ConnectServer then rejects it, and the till shows the SDK's message after its own error
        // code.
        loggedDetails().edit().putString("printerAddress", "NOT-A-PRINTER").commit();
        tap(main, R.id.cellc, R.id.cellc5, R.id.pin, R.id.yebo);
        awaitBalance(main, "45.00");
        tap(main, R.id.btnPrint);
        assertTrue(text(main, R.id.status).startsWith("PRINTER ERROR 02: No printer found at address NOT-A-PRINTER"));
    }

    @Test
    public void voucherRules() throws Exception {
        MainActivity main = loggedIn(newMobile(), "10");
        // Telkom Mobile goes to the server as heita
        tap(main, R.id.heita, R.id.heita5);
        readBackAfterRestart();
        tap(main, R.id.pin, R.id.yebo);
        awaitBalance(main, "5.00");
        // heita is shown to the vendor as Telkom Mobile (8TA), with the *188* dial string after a
        // blank line.
        assertTrue(text(main, R.id.voucher).contains("R5 Telkom Mobile (8TA)\n\n*188*"));
        // Too low a balance: the server's refusal shows
        tap(main, R.id.vodacom, R.id.vodacom10, R.id.pin, R.id.yebo);
        // R10 was deposited and R5 already spent, so the R5.00 left cannot cover R10. The server
        // refuses and debits nothing.
        await(() -> shown(main, R.id.status));
        assertTrue(text(main, R.id.status).startsWith("Insufficient balance (R5.00)"));
        // Decline hides the choice
        tap(main, R.id.vodacom, R.id.vodacom2, R.id.pin);
        // Choosing pin shows the yebo/haibo pair, and haibo must hide it without sending a
        // request.
        assertTrue(shown(main, R.id.buttons));
        tap(main, R.id.haibo);
        assertEquals(View.GONE, main.findViewById(R.id.buttons).getVisibility());
        // A PIN that is not a multiple of four long keeps its last group short
        assertEquals("1234 5678 90", new menu1_Fragment().putSpaces("1234567890"));
    }

    @Test
    public void topsANumberUpDirectly() throws Exception {
        MainActivity main = loggedIn(newMobile(), "50");
        tap(main, R.id.heita, R.id.heita20);
        readBackAfterRestart();
        tap(main, R.id.pinless);
        ((EditText) main.findViewById(R.id.etPinlessMobile)).setText("0831234567");
        // yeboPinless sends the typed number for top-up: 50 less R20 leaves 30.00.
        tap(main, R.id.yeboPinless);
        awaitBalance(main, "30.00");
        assertTrue(text(main, R.id.voucher).contains("R20 Telkom Mobile Airtime Sent to 0831234567."));
    }

    @Test
    public void pinlessRules() throws Exception {
        MainActivity main = loggedIn(newMobile(), "5");
        tap(main, R.id.mtn, R.id.mtn10, R.id.pinless);
        EditText number = main.findViewById(R.id.etPinlessMobile);
        number.setText("083123456");
        // Nine digits keep the buttons hidden, and the tenth digit shows them, so the till checks
        // the length as the vendor types.
        assertEquals(View.GONE, main.findViewById(R.id.buttonsPinless).getVisibility());
        number.setText("0831234567");
        assertTrue(shown(main, R.id.buttonsPinless));
        tap(main, R.id.yeboPinless);
        await(() -> shown(main, R.id.status));
        // The R5 balance cannot cover a R10 top-up, so the refusal shows and nothing is debited.
        assertTrue(text(main, R.id.status).startsWith("Insufficient balance (R5.00)"));
        // Decline hides the number and the buttons
        tap(main, R.id.mtn, R.id.mtn10, R.id.pinless);
        number.setText("0831234567");
        tap(main, R.id.haiboPinless);
        assertEquals(View.GONE, main.findViewById(R.id.buttonsPinless).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pinlessInput).getVisibility());
    }
}
