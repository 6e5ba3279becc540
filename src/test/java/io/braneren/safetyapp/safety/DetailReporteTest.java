/*
 * Drives the report detail screen against the test server's data for report r6, the sixth entry in
 * its reports array. It checks the title, the single comment and the like count, then likes the
 * report, adds a comment and taps the image. After each action it reads the server's db to confirm
 * the change.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import braneren.safetyapp.safety.R;

public class DetailReporteTest extends AppTest {

    @Test
    public void showsTheReportAndLikesCommentsAndOpensTheImage() throws Exception {
        loginAna();
        DetailReporteActivity detail = start(DetailReporteActivity.class,
                new Intent().putExtra("ReportID", "r6").putExtra("ViewingClosed", false));
        // r6 is read again after each action, so the test depends on the server updating this same
        // object.
        JSONObject r6 = server.db.getJSONArray("reports").getJSONObject(5);
        assertEquals("Foso sin señalización", text(detail.findViewById(R.id.header), R.id.reportTitle));
        ListView list = detail.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View cell = list.getAdapter().getView(0, null, list);
        String at = r6.getJSONArray("comments").getJSONObject(0).getString("createdAt");
        assertEquals("Luis Soto", text(cell, R.id.userName));
        assertEquals("Pondré conos mientras llega la cadena", text(cell, R.id.comment));
        // Characters 8-9, 5-6 and 0-3 of createdAt are taken as day, month and year, so the cell
        // is expected to show day/month/year.
        assertEquals(at.substring(8, 10) + "/" + at.substring(5, 7) + "/" + at.substring(0, 4), text(cell, R.id.hora));
        assertEquals("1", text(detail, R.id.LikeCounter));
        CheckBox box = detail.findViewById(R.id.checkBox1);
        assertFalse(box.isChecked());

        // Tapping the unchecked box sends a like. The test then checks the toast, that the
        // logged-in user's id u1 is in likes, and that the counter rose from 1 to 2.
        box.performClick();
        awaitCalls();
        assertEquals("Exitoso", ShadowToast.getTextOfLatestToast());
        assertTrue(r6.getJSONArray("likes").toString().contains("\"u1\""));
        assertEquals("2", text(detail, R.id.LikeCounter));
        assertTrue(box.isChecked());

        click(detail, "Comentar");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ya llegó la cadena");
        TextView send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enviar", send.getText().toString());
        send.performClick();
        awaitCalls();
        JSONArray comments = r6.getJSONArray("comments");
        assertEquals(2, comments.length());
        assertEquals("Ya llegó la cadena", comments.getJSONObject(1).getString("text"));
        // The server takes the commenter's name from the session, and the list grows from one cell
        // to two.
        assertEquals("Ana Rojas", comments.getJSONObject(1).getJSONObject("user").getString("name"));
        assertEquals(2, list.getAdapter().getCount());

        ImageView image = detail.findViewById(R.id.imageViewReport);
        // The image loads asynchronously, so the test waits for a drawable before tapping it.
        await(() -> image.getDrawable() != null);
        image.performClick();
        Intent visor = next(detail);
        assertNotNull(visor);
        assertEquals(Visor.class.getName(), visor.getComponent().getClassName());
        // The viewer receives the image's full URL, built from the test server's port.
        assertEquals("http://localhost:" + server.port() + "/images/hazard3.jpg", visor.getStringExtra("IMG_URL"));
    }
}
