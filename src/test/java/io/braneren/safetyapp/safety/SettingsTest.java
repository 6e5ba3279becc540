/*
 * Checks the settings screen. The day windows chosen in its two spinners are stored and shown
 * again, logout clears the session and returns to login, and its links start view, call and email
 * intents. The contact dialog is built from the first manager of the session, and a user without
 * managers gets an apology dialog instead.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import braneren.safetyapp.safety.R;

public class SettingsTest extends AppTest {

    private static void choose(SettingActivity settings, int spinnerId, String label) {
        Spinner spinner = settings.findViewById(spinnerId);
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(label);
        spinner.setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(SettingActivity settings, int spinnerId) {
        return (String) ((Spinner) settings.findViewById(spinnerId)).getSelectedItem();
    }

    /** Presses Contacto and the dialog's button of this kind; returns the activity it starts. */
    private static Intent contactButton(SettingActivity settings, int which) {
        click(settings, "Contacto");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contacto: Carolina Fuentes", shadowOf(dialog).getTitle().toString());
        // Idling after the click lets the button's work run before next() reads the started
        // intent.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(settings);
    }

    @Test
    public void chosenPeriodsAreStoredAndShownAgain() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        choose(settings, R.id.spinner1, "30 días / days");
        choose(settings, R.id.spinner2, "90 días / days");
        assertEquals("30", storage().getOpenedTime());
        // A chosen label of "30 días / days" is stored as the bare "30".
        assertEquals("90", storage().getClosedTime());

        // A fresh activity shows that the spinners are set from storage, not from kept view state.
        SettingActivity again = start(SettingActivity.class, new Intent());
        assertEquals("30 días / days", shown(again, R.id.spinner1));
        assertEquals("90 días / days", shown(again, R.id.spinner2));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLoginInANewTask() {
        loginAna();
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, "Cerrar sesión");
        assertNull(storage().getToken());
        Intent login = next(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK, the existing task's activities are removed when login
        // starts.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void policiesOpensThePoliciesPage() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, "Políticas de privacidad");
        Intent view = next(settings);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://policies-site.example/politicas.html", view.getDataString());
    }

    @Test
    public void contactOffersCallAndEmailToTheFirstManager() {
        loginAna();
        SettingActivity settings = start(SettingActivity.class, new Intent());

        // The neutral button calls and the positive one sends email, both to the same manager.
        Intent call = contactButton(settings, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+56 9 8123 4567", call.getDataString());

        Intent chooser = contactButton(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped in a chooser and is recovered from its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        Uri mailto = email.getData();
        assertEquals("mailto", mailto.getScheme());
        assertEquals("cfuentes@andes.example.com", mailto.getSchemeSpecificPart());
    }

    @Test
    public void contactWithoutManagersSaysSorry() {
        // Logs in as a different seeded user for the no-manager case.
        login("marta@example.com", "secreto3");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, "Contacto");
        assertEquals("Lo sentimos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
