/*
 * Opens the main menu after a right login and presses each labelled button in turn. For each one
 * it checks which activity starts and which report-list type is passed, while the contact button
 * opens a dialog instead.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity menu = start(MainActivity.class, next(loginAna()));
        // Each row holds the label, the expected activity and the expected REPORTE_ACTION_TYPE.
        // Since -1 is the default given to getIntExtra, those rows require the extra to be absent
        // or -1.
        Object[][] buttons = {
                {"Nuevo reporte", NuevoReporte.class, -1},
                {"Reportes abiertos", ReportsViewerActivity.class, MainActivity.ACTION_REPORTES_ABIERTOS},
                {"Reportes cerrados", ReportsViewerActivity.class, MainActivity.ACTION_REPORTES_CERRADOS},
                {"Mis reportes", ReportsViewerActivity.class, MainActivity.ACTION_REPORTES_PROPIOS},
                {"Evaluar el cierre", EvaluarActivity.class, -1},
                {"Mi perfil", UserActivity.class, -1},
                {"Ajustes", SettingActivity.class, -1},
        };
        for (Object[] button : buttons) {
            click(menu, (String) button[0]);
            Intent intent = next(menu);
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals(button[2], intent.getIntExtra("REPORTE_ACTION_TYPE", -1));
        }

        // Contact starts no activity, so it is checked outside the loop through the latest dialog.
        click(menu, "Contacto");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Contacto: Carolina Fuentes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
