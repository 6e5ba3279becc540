/*
 * Covers closing a solved report. The evaluation list shows only r5, and its cell opens
 * DetailReportCierreActivity. Rating the report and adding a comment close it on the server with
 * its evaluation stored, while an empty comment is refused and leaves the report unchanged. rate
 * feeds selector answers through answer, and report looks up a report by id in the server's db.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import braneren.safetyapp.safety.R;

public class EvaluarTest extends AppTest {

    @Test
    public void listsTheSolvedReportAndClosesItWithItsEvaluation() throws Exception {
        loginAna();
        EvaluarActivity evaluar = start(EvaluarActivity.class, null);
        ListView list = evaluar.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("Escalera de mano con peldaño roto", text(cell, R.id.reportTitle));
        assertEquals("0005", text(cell, R.id.reportCode));
        // Tapping the cell only records the started intent, so the test checks that intent and
        // starts the screen itself.
        list.performItemClick(cell, 0, 0);
        Intent opened = next(evaluar);
        assertEquals(DetailReportCierreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("r5", opened.getStringExtra("ReportID"));

        DetailReportCierreActivity close = start(DetailReportCierreActivity.class, opened);
        // The original image and the new one load separately, so the test waits for both.
        await(() -> ((ImageView) close.findViewById(R.id.imageViewReport)).getDrawable() != null
                && ((ImageView) close.findViewById(R.id.imageViewReport_new)).getDrawable() != null);
        assertEquals("Escalera de mano con peldaño roto", text(close.findViewById(R.id.header), R.id.reportTitle));
        assertEquals(0, ((ListView) close.findViewById(R.id.listView)).getAdapter().getCount());
        rate(close);
        assertEquals("5", text(close, R.id.probabilidad));
        assertEquals("4", text(close, R.id.consecuencia));
        // The test expects 20 for a quality of 5 and a response time of 4, shown in the sel_green
        // colour.
        assertEquals("20", text(close, R.id.evaluacion));
        assertEquals(close.getResources().getColor(R.color.sel_green),
                ((TextView) close.findViewById(R.id.evaluacion)).getCurrentTextColor());

        ((EditText) close.findViewById(R.id.comment)).setText("Escalera reemplazada");
        click(close, "Cerrar reporte");
        awaitCalls();
        JSONObject r5 = report("r5");
        assertEquals("closed", r5.getString("status"));
        JSONObject evaluation = r5.getJSONObject("evaluation");
        assertEquals(5, evaluation.getInt("quality"));
        assertEquals(4, evaluation.getInt("responseTime"));
        // The server stores the two ratings as quality and responseTime and the shown evaluation,
        // 20, as satisfaction.
        assertEquals(20, evaluation.getInt("satisfaction"));
        assertEquals("Escalera reemplazada", evaluation.getString("comment"));
        // isFinishing shows the screen closed itself after the close call succeeded.
        assertTrue(close.isFinishing());
    }

    @Test
    public void anEmptyCommentIsRefusedAndTheReportStaysSolved() throws Exception {
        loginAna();
        DetailReportCierreActivity close = start(DetailReportCierreActivity.class, new Intent().putExtra("ReportID", "r5"));
        rate(close);
        click(close, "Cerrar reporte");
        awaitCalls();
        // With ratings but no comment, the screen shows this alert, and the report keeps its
        // status and has no evaluation.
        assertEquals("Debes completar el reporte", alertMessage());
        assertEquals("solved", report("r5").getString("status"));
        assertFalse(report("r5").has("evaluation"));
        assertFalse(close.isFinishing());
    }

    /** Rates quality 5 and response time 4 through the selector. */
    private static void rate(Activity close) {
        // Each click must start a request for a result with the expected code, CALIDAD and then
        // TIEMPO, or answer fails; the number extra carries the chosen value.
        click(close, "Calidad");
        answer(close, SelectorAdapter.CALIDAD, new Intent().putExtra("number", 5));
        click(close, "Tiempo de respuesta");
        answer(close, SelectorAdapter.TIEMPO, new Intent().putExtra("number", 4));
    }

    private JSONObject report(String id) throws Exception {
        // Linear search by id; if no report matches, it throws an AssertionError, which fails the
        // test.
        for (int i = 0; i < server.db.getJSONArray("reports").length(); i++) {
            JSONObject r = server.db.getJSONArray("reports").getJSONObject(i);
            if (r.getString("id").equals(id)) {
                return r;
            }
        }
        throw new AssertionError("no report " + id);
    }
}
