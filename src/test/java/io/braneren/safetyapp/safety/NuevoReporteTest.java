/*
 * Fills in the new-report screen and submits it to the test server, checking the rating, the photo
 * pick, the upload and the screen's refusals. ratedReport gives a test a screen with its title and
 * both ratings set, answered as if the selector screen had returned. The tests then add a photo,
 * leave it out, or cut the place tree before sending.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import braneren.safetyapp.safety.R;
import io.braneren.safetyapp.safety.storage.Storage;

public class NuevoReporteTest extends AppTest {

    private NuevoReporte ratedReport() {
        loginAna();
        NuevoReporte screen = start(NuevoReporte.class, new Intent());
        ((TextView) screen.findViewById(R.id.title_report)).setText("Vidrio roto en acceso");
        click(screen, "Probabilidad");
        // The selector's answer uses SelectorAdapter's request code for probability, and its
        // number extra is the chosen level.
        answer(screen, SelectorAdapter.PROBABILIDAD, new Intent().putExtra("number", 2));
        click(screen, "Consecuencia");
        answer(screen, SelectorAdapter.CONSECUENCIA, new Intent().putExtra("number", 4));
        return screen;
    }

    @Test
    public void aCompleteReportReachesTheServerWithItsResizedPhotoAndComment() throws Exception {
        NuevoReporte screen = ratedReport();
        TextView evaluation = (TextView) screen.findViewById(R.id.evaluacion);
        // With probability 2 and consequence 4 the screen must show 8 in orange, the colour that
        // RulesTest's getColor25 table gives for values 7 to 11.
        assertEquals("8", evaluation.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.sel_orange), evaluation.getCurrentTextColor());

        screen.findViewById(R.id.picture).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
        // 100 is the request code of the picture chooser started just above. The 2048 by 1536
        // photo is expected to reach the server 1024 wide.
        answer(screen, 100, new Intent().setData(Uri.fromFile(photo(2048, 1536))));
        assertNotNull(((ImageView) screen.findViewById(R.id.picture)).getDrawable());

        ((TextView) screen.findViewById(R.id.comment)).setText("Hay que cambiarlo hoy");
        click(screen, "Ingresar reporte");
        awaitCalls();

        JSONArray reports = server.db.getJSONArray("reports");
        // The seed holds seven reports, as the next test confirms, so the sent report is the
        // eighth, at index 7.
        assertEquals(8, reports.length());
        JSONObject report = reports.getJSONObject(7);
        assertEquals("Vidrio roto en acceso", report.getString("name"));
        assertEquals(8, report.getInt("assessment"));
        assertEquals("e1-p1-1-1", report.getString("placeThird"));
        assertEquals("Hay que cambiarlo hoy", report.getJSONArray("comments").getJSONObject(0).getString("text"));

        byte[] sent = server.images.get(report.getString("image"));
        assertEquals(1024, ImageIO.read(new ByteArrayInputStream(sent)).getWidth());
        File copy = File.createTempFile("sent", ".jpg");
        Files.write(copy.toPath(), sent);
        // Make is read back from a temporary file because this ExifInterface constructor takes a
        // path. Finding it shows that the resized upload kept the photo's Exif data.
        assertEquals("Andes Cam", new ExifInterface(copy.getPath()).getAttribute("Make"));
        assertEquals("Se ha generado el reporte correctamente", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIncompleteReportOrOneWithoutPhotoIsNotSent() {
        loginAna();
        NuevoReporte screen = start(NuevoReporte.class, new Intent());
        click(screen, "Ingresar reporte");
        assertEquals("Debes completar el reporte\nPlease fill report", alertMessage());

        screen = ratedReport();
        click(screen, "Ingresar reporte");
        assertEquals("Debes seleccionar una imagen para el reporte.", alertMessage());
        // Waiting for calls before counting shows that neither refusal sent anything.
        awaitCalls();
        assertEquals(7, server.db.optJSONArray("reports").length());
    }

    @Test
    public void aLeafPlaceOrNoStoredPlacesLeaveEmptyLevelsInsteadOfACrash() throws Exception {
        // Torre B, a second-level place, without children
        server.db.getJSONArray("places").getJSONObject(0).getJSONArray("children").getJSONObject(1).remove("children");
        NuevoReporte screen = ratedReport();
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
        await(() -> true);
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner3)).getCount());
        screen.findViewById(R.id.picture).performClick();
        answer(screen, 100, new Intent().setData(Uri.fromFile(photo(40, 30))));
        click(screen, "Ingresar reporte");
        awaitCalls();
        // The message ends with an empty place name because the third level has no entry to pick.
        assertEquals("Lugar inválido: ", alertMessage());

        Storage s = storage();
        // A places payload whose success is 0 makes PlacesDto yield no places, as RulesTest shows,
        // so the first level starts empty.
        s.login(s.getToken(), s.getUserInfo().toString(), "{\"success\":0}", s.getEnterpriseInfo().toString(), s.getRanking().toString());
        screen = start(NuevoReporte.class, new Intent());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner1)).getCount());
    }
}
