package za.co.veltano.airtimevendorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

/** Starts the stand-in vendor server and drives the app's screens the way a vendor would. */
@RunWith(RobolectricTestRunner.class)
public abstract class VendorAppTest {

    static final AtomicInteger vendors = new AtomicInteger();
    static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new VendorServer(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A mobile number no test has registered yet. */
    static String newMobile() {
        return String.format("082%07d", vendors.incrementAndGet());
    }

    /** Idles the main looper until the app has shown the server's answer. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the server", done.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static SharedPreferences loggedDetails() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
    }

    /** Waits until the app starts an activity, and checks which. */
    static Intent started(Class<? extends Activity> expected) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity that the app starts next, built from its intent. */
    static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    static void assertNothingStarted() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Login as the launcher entry of the manifest starts it. */
    static Login launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (Login) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static Register submitRegistration(String mobile, String pin) {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.etNamereg, "Thandi Vendor");
        type(register, R.id.etMobilereg, mobile);
        type(register, R.id.etEmailreg, "thandi@example.com");
        type(register, R.id.etPinreg, pin);
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    static Login submitLogin(String mobile, String pin) throws ClassNotFoundException {
        Login login = launch();
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPin, pin);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Opens a section from the main screen's menu. */
    static Fragment open(MainActivity main, int menuItem) {
        assertTrue(shadowOf(main).clickMenuItem(menuItem));
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Saves a printer address in Printer Settings, as the vendor types it. */
    static void savePrinter(MainActivity main, String address) {
        open(main, R.id.menu_printer);
        ((EditText) main.findViewById(R.id.etPrinterAddress)).setText(address);
        main.findViewById(R.id.btnAddress).performClick();
    }

    /** Registers a vendor, credits the deposit and logs in: the main screen that opens. */
    static MainActivity loggedIn(String mobile, String deposit) throws Exception {
        submitRegistration(mobile, "4321");
        started(Login.class);
        server.deposit(mobile, deposit);
        submitLogin(mobile, "4321");
        MainActivity main = next(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
