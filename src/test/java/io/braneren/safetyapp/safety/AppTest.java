package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.storage.Storage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import braneren.safetyapp.safety.R;
import standin.SafetyServer;

/** Base of the tests: a fresh stand-in server per test, and the ways a person drives the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SafetyServer server;

    @Before
    public void startServer() {
        // The server address is built from server.port(), not from the 0 passed in.
        server = SafetyServer.start(0);
        // NetworkAPI.server is static and outlives the test, so each test points it at its own
        // server.
        NetworkAPI.server = "http://localhost:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the condition holds, for 10 seconds at most. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Callbacks from NetworkAPI are posted to the main looper and run only when it is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives the network threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every server call has answered: no progress dialog is showing. */
    protected static void awaitCalls() {
        await(() -> {
            // Each callback dismisses its dialog, so a showing one marks a call still pending.
            // Chained calls open the next dialog inside the previous callback, so the wait lasts
            // until the last call answers.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** A JPEG of that size with a camera make in its EXIF, as a phone's gallery holds it. */
    protected static File photo(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // ImageIO writes a JPEG with no camera data; the EXIF make is added afterwards.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute("Make", "Andes Cam");
        exif.saveAttributes();
        return file;
    }

    protected static Storage storage() {
        return new Storage(RuntimeEnvironment.getApplication());
    }

    /** Logs in through the login screen and waits until the session is stored. */
    protected LoginActivity login(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login, "INGRESAR");
        awaitCalls();
        return login;
    }

    protected LoginActivity loginAna() {
        LoginActivity login = login("ana@example.com", "secreto1");
        assertTrue(storage().getToken() != null);
        return login;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent leaves Robolectric's default; otherwise setClass aims the intent at type.
        T activity = Robolectric.buildActivity(type, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        awaitCalls();
        return activity;
    }

    /** Presses the view that shows exactly this text, else the first that shows it in part. */
    protected static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        for (View view : found) {
            // findViewsWithText also matches text that only contains the search, ignoring case, so
            // an exact match is preferred.
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        // Every match is assumed to be a TextView.
        found.get(0).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Answers the activity's last request for a result, which must have that code, with OK and data. */
    protected static void answer(Activity activity, int requestCode, Intent data) {
        // The request code check proves the screen asked for the expected result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // receiveResult delivers the answer through the activity's onActivityResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
