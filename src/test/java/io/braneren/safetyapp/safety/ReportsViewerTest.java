/*
 * Opens the report list in its three modes (company open, company closed and own reports) and
 * checks the titles in order, the summary figures, the filters and the detail intent. titles
 * renders each row through the adapter and joins the title texts with semicolons. A change in
 * order or count therefore shows up as a single string mismatch.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import braneren.safetyapp.safety.R;

public class ReportsViewerTest extends AppTest {

    private static ReportsViewerActivity list(int type) {
        // The list mode is read from the REPORTE_ACTION_TYPE extra, the same extra the menu sends.
        return start(ReportsViewerActivity.class, new Intent().putExtra("REPORTE_ACTION_TYPE", type));
    }

    /** The titles of the listed reports, in order. */
    private static String titles(ReportsViewerActivity screen) {
        ListView view = (ListView) screen.findViewById(R.id.listView);
        ListAdapter adapter = view.getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position, so
            // rows can be read even if the ListView never laid them out.
            titles.append(text(adapter.getView(i, null, view), R.id.reportTitle)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void companyOpenReportsNewestFirstWithTheirFigures() {
        loginAna();
        ReportsViewerActivity screen = list(MainActivity.ACTION_REPORTES_ABIERTOS);
        // Open reports are listed newest first, so position 0 is r6, the id the detail intent
        // carries below.
        assertEquals("Foso sin señalización;Cables eléctricos expuestos en sala de máquinas;"
                + "Andamio sin barandas en fachada norte;", titles(screen));
        assertEquals("6", text(screen, R.id.reportNumber));
        assertEquals("50%", text(screen, R.id.reportPercent));
        assertEquals("56", text(screen, R.id.reportAverageDays));
        assertEquals("3", text(screen, R.id.reportsOpen));

        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent detail = next(screen);
        assertEquals(DetailReporteActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("r6", detail.getStringExtra("ReportID"));
        // The default of true makes this assert fail if the extra is missing.
        assertEquals(false, detail.getBooleanExtra("ViewingClosed", true));
    }

    @Test
    public void theDayWindowsOfTheSettingsLimitTheLists() {
        loginAna();
        // The windows are stored as day-count strings, as SettingsTest shows for its spinners.
        // Thirty days leaves one open report and ninety leaves one closed report.
        storage().setOpenedTime("30");
        storage().setClosedTime("90");
        assertEquals("Foso sin señalización;", titles(list(MainActivity.ACTION_REPORTES_ABIERTOS)));
        ReportsViewerActivity closed = list(MainActivity.ACTION_REPORTES_CERRADOS);
        assertEquals("Esmeril sin protector;", titles(closed));
        assertEquals("16%", text(closed, R.id.reportPercent));
    }

    @Test
    public void aPlacePickedInTheLevelDialogFiltersTheList() {
        loginAna();
        ReportsViewerActivity screen = list(MainActivity.ACTION_REPORTES_ABIERTOS);
        screen.findViewById(R.id.trigger1).performClick();
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // There are two entries, one per top-level place. Picking position 1 names the trigger
        // after that place and leaves a single report.
        assertEquals(2, places.getAdapter().getCount());
        places.performItemClick(null, 1, 1);
        assertEquals("Planta de Hormigón Quilicura", text(screen, R.id.trigger1));
        assertEquals("Foso sin señalización;", titles(screen));
    }

    @Test
    public void ownReportsSwitchBetweenOpenAndClosed() {
        loginAna();
        ReportsViewerActivity screen = list(MainActivity.ACTION_REPORTES_PROPIOS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.radio_misreportes).getVisibility());
        // In own-reports mode the open/closed radio group replaces the place dropdowns.
        assertEquals(View.GONE, screen.findViewById(R.id.dropdown_group).getVisibility());
        assertEquals("Foso sin señalización;Cables eléctricos expuestos en sala de máquinas;", titles(screen));

        screen.findViewById(R.id.radio_sortmiscerrados).performClick();
        assertEquals("Derrame de aditivo en bodega;", titles(screen));
        assertEquals("4", text(screen, R.id.reportNumber));
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Rows from the closed list open the detail with ViewingClosed set.
        assertTrue(next(screen).getBooleanExtra("ViewingClosed", false));
    }
}
