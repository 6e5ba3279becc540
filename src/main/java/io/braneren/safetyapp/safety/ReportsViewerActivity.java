/*
 * Shows a list of safety reports fetched from the server in one of three modes, chosen by the
 * launching intent's REPORTE_ACTION_TYPE extra: company open reports, company closed reports, or
 * the user's own reports. onCreate picks the layout and wires the place dropdowns and the list.
 * onResume calls network, whose callback trims the reports to a stored day window, fills the
 * summary counters and hands the array to ReporteAdapter. The adapter keeps the full array in
 * completeData and the shown subset in data, and place filtering, the open/closed radio buttons
 * and sorting all rebuild data and refresh the counters through fillData. viewing_closed is shared
 * by the row click handler, the radio buttons and cell rendering.
 */
package io.braneren.safetyapp.safety;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import io.braneren.safetyapp.safety.helpers.SpinnerAction;
import io.braneren.safetyapp.safety.helpers.SpinnerHelper;
import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import braneren.safetyapp.safety.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsViewerActivity extends BaseActivity {

    public ReporteAdapter adapter;
    /**
     * Parses timestamps made of a date, a literal T, a time with milliseconds and a trailing
     * literal Z.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private SpinnerHelper sh;
    /**
     * Passed both to the detail screen and to each cell; network sets it from the mode, and in
     * own-reports mode the radio buttons override it.
     */
    private boolean viewing_closed = false;
    /**
     * The server's "count" for the whole set; later filters keep dividing by it, so the percentage
     * counter shows the filtered share of this total.
     */
    private int total_reports;

    /**
     * Mode keys for ReporteAdapter.type and JSONComparator; OPEN and CLOSED select a status
     * filter, while DATE, PLACE and VALUE select a sort order.
     */
    private final String COMPARE_DEFAULT = "default";
    private final String COMPARE_DATE = "date";
    private final String COMPARE_PLACE = "place";
    private final String COMPARE_VALUE = "value";
    private final String COMPARE_OPEN = "open";
    private final String COMPARE_CLOSED = "closed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();

        Bundle extras = getIntent().getExtras();
        // Each mode has its own layout, and the code below expects the same view ids, such as
        // listView and the counters, in every one of them.
        int action_type = extras.getInt("REPORTE_ACTION_TYPE");

        switch (action_type) {
            case MainActivity.ACTION_REPORTES_ABIERTOS:
                setContentView(R.layout.activity_reporte_abierto);
                break;
            case MainActivity.ACTION_REPORTES_CERRADOS:
                setContentView(R.layout.activity_reporte_cerrado);
                break;
            case MainActivity.ACTION_REPORTES_PROPIOS:
                setContentView(R.layout.activity_reporte_propio);
                break;
        }

        // Dropdown level changes go straight to adapter.filter, which narrows the list by matching
        // the chosen place id.
        sh = new SpinnerHelper(this, new SpinnerAction() {
            @Override
            public void levelChange(int level, String id) {
                adapter.filter(level, id);
            }
        }, true);
        sh.updatePlaces();

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with null data, so getCount is 0 until the network callback supplies
        // reports.
        adapter = new ReporteAdapter(null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ReportsViewerActivity.this,
                        DetailReporteActivity.class);
                try {
                    // The report id comes from the clicked row's "id"; if that lookup fails, the
                    // exception is logged and the detail screen still starts, without the extra.
                    intent.putExtra("ReportID", adapter.getItem(i).getString("id"));
                    intent.putExtra("ViewingClosed", viewing_closed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here reloads the list each time the screen comes back to the front, for example
        // after the detail or settings screen.
        network(adapter);
    }

    private void network(final ReporteAdapter adapter) {

        // A default of -1 makes filterByCreationDate return the reports unfiltered when no mode
        // was passed.
        final int action_type = getIntent().getIntExtra("REPORTE_ACTION_TYPE", -1);
        viewing_closed = (action_type == MainActivity.ACTION_REPORTES_CERRADOS);

        ProgressNetworkCallback pn = new ProgressNetworkCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // The response must carry a "reports" array, a "count" total and a "selected"
                    // number; if any is missing, the whole update is skipped and only logged.
                    JSONArray events = data.getJSONArray("reports");
                    total_reports = data.getInt("count");
                    int display_reports = data.getInt("selected");

                    // The date window is applied before fillData, so the counters reflect only
                    // reports inside the window, while total_reports stays the server count.
                    events = filterByCreationDate(events, action_type);
                    fillData(events, total_reports, display_reports);
                    adapter.updateData(events);
                    adapter.notifyDataSetChanged();

                    // Simulating a click on the open button runs onRadioButtonClicked, which
                    // switches the adapter to its open-status filter and styles the toggle.
                    if (action_type == MainActivity.ACTION_REPORTES_PROPIOS) {
                        findViewById(R.id.radio_sortmisabiertos).performClick();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Own-reports mode hides both place dropdown groups and shows the open/closed toggle
        // instead; the company modes keep the dropdowns.
        switch (action_type) {
            case MainActivity.ACTION_REPORTES_PROPIOS:
                new NetworkAPI().myReports(new Storage(this).getToken(), pn);
                findViewById(R.id.dropdown_group).setVisibility(View.GONE);
                findViewById(R.id.dropdowntiggers_group).setVisibility(View.GONE);
                findViewById(R.id.radio_misreportes).setVisibility(View.VISIBLE);
                break;
            case MainActivity.ACTION_REPORTES_ABIERTOS:
                new NetworkAPI().companyOpen(new Storage(this).getToken(), pn);
                break;
            case MainActivity.ACTION_REPORTES_CERRADOS:
                new NetworkAPI().companyClosed(new Storage(this).getToken(), pn);
                break;
        }
    }

    /**
     * Keeps reports whose createdAt falls within the last N days, where N is the stored window for
     * opened or closed reports. Own-reports mode and -1 get no window and return the input array
     * itself. An exception outside the per-item parse makes the method return the original array
     * unfiltered.
     */
    public JSONArray filterByCreationDate(JSONArray data, int action_type) {
        try {
            String gap = "";
            switch (action_type) {
                case -1:
                    return data;
                case MainActivity.ACTION_REPORTES_ABIERTOS:
                    gap = new Storage(this).getOpenedTime();
                    break;
                case MainActivity.ACTION_REPORTES_CERRADOS:
                    gap = new Storage(this).getClosedTime();
                    break;
            }
            // gap is a number of days; keep only reports created within that window
            if (gap != null && gap != "") {
                JSONArray aux_data = new JSONArray();
                // DATE_FORMAT treats the trailing Z as a literal, so the format is told the
                // timestamps are in UTC.
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                long act_date = new Date().getTime();
                // Example: a gap of "7" gives 7 × 86,400,000 = 604,800,000 ms, so a report created
                // 8 days ago falls below act_date - range and is dropped. A non-numeric gap throws
                // here and is caught below, which returns data unfiltered.
                long range = Long.parseLong(gap) * 24 * 60 * 60 * 1000;
                int iter = data.length();
                for (int i = 0; i < iter; i++) {
                    try {
                        JSONObject item = data.optJSONObject(i);
                        long created_date = sdf.parse(item.optString("createdAt")).getTime();
                        // The comparison is strict, so a report created exactly at the cutoff
                        // instant is excluded.
                        if (act_date - range < created_date) {
                            aux_data.put(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return aux_data;
            } else {
                return data;
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Sets four counters: the server total, the shown share as a percent, the average age in days
     * and the shown count. With a total of zero or less, every counter reads 0.
     */
    private void fillData(JSONArray openEvents, int total_reports, int display_reports) {

        TextView reportNumber = (TextView)findViewById(R.id.reportNumber);
        TextView reportPercent = (TextView)findViewById(R.id.reportPercent);
        TextView reportAverageDays = (TextView)findViewById(R.id.reportAverageDays);
        TextView reportsOpen = (TextView)findViewById(R.id.reportsOpen);

        if (total_reports > 0) {
            reportNumber.setText(total_reports+ "");
            // Integer division truncates the percentage: 3 shown out of 8 gives 300 / 8 = 37%.
            reportPercent.setText(openEvents.length() * 100 / total_reports + "%");

            Date now = new Date();
            long seconds = 0;
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A closed report's age runs from createdAt to closedAt, and an open report's age runs
            // from createdAt to now. A report whose dates fail to parse adds nothing to the sum
            // but still counts in the divisor below.
            for (int i = 0; i < openEvents.length(); i++)
            {
                try {
                    JSONObject aEvent = openEvents.getJSONObject(i);
                    Date time = sdf.parse(aEvent.getString("createdAt"));

                    if (aEvent.has("closedAt")) {
                        Date closedAt = sdf.parse(aEvent.getString("closedAt"));
                        seconds += (closedAt.getTime()  - time.getTime()) / 1000;
                    } else {
                        seconds += (now.getTime() - time.getTime()) / 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The seconds are summed first, then converted to whole days, then averaged. For
            // example, ages of 1.5 and 2.5 days sum to 345,600 s, which is 4 days, for an average
            // of 2.
            seconds /= 24 * 60 * 60;

            if (openEvents.length() > 0) {
                long average = seconds / openEvents.length();
                reportAverageDays.setText(average + "");
            } else {
                reportAverageDays.setText("0");
            }
            reportsOpen.setText("" + openEvents.length());

        } else {
            reportPercent.setText("0%");
            reportNumber.setText("0");
            reportAverageDays.setText("0");
            reportsOpen.setText("0");
        }
    }

    /**
     * The view's tag is a string holding a zero-based dropdown level. SpinnerHelper supplies both
     * the list for that level and a click handler that is given the dialog.
     */
    public void triggerSpinner(View view) {
        int i = Integer.parseInt((String) view.getTag());
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_list);
        ListView lv = (ListView) dialog.findViewById(R.id.lv);
        dialog.setCancelable(true);
        lv.setAdapter(sh.getListAdapter(i));
        lv.setOnItemClickListener(sh.getOnItemClickListener(i, dialog));
        // Levels are numbered from one in the title, so tag "0" shows Level 1.
        dialog.setTitle("Nivel / Level " + (i + 1));
        dialog.show();
    }

    @Override
    public void leftButtonClick(View v) {
        finish();
    }

    @Override
    public void rightButtonClick(View v) {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    /**
     * Does nothing until a load has reported a count of at least one. Each branch fills its own
     * button, empties the other, swaps the text colours, then sets adapter.type so that
     * notifyDataSetChanged rebuilds data by status before the counters are recomputed.
     */
    public void onRadioButtonClicked(View v) {

        if (total_reports >= 1) {
            boolean checked = ((RadioButton) v).isChecked();

            switch (v.getId()) {
                case R.id.radio_sortmisabiertos:
                    if (checked) {
                        viewing_closed = false;
                        v.setBackgroundResource(R.drawable.abierto_reporte_filterbutton_filled_left);
                        ((TextView)v.findViewById(R.id.radio_sortmisabiertos))
                                .setTextColor(getResources().getColor(R.color.dark_grey_background));
                        findViewById(R.id.radio_sortmiscerrados)
                                .setBackgroundResource(R.drawable.abierto_reporte_filterbutton_empty_right);
                        ((TextView)findViewById(R.id.radio_sortmiscerrados))
                                .setTextColor(getResources().getColor(R.color.yellow_segurin));

                        adapter.type = COMPARE_OPEN;
                        adapter.notifyDataSetChanged();
                        fillData(adapter.data, total_reports, 0);
                    }
                    break;

                case R.id.radio_sortmiscerrados:
                    if (checked) {
                        viewing_closed = true;
                        v.setBackgroundResource(R.drawable.abierto_reporte_filterbutton_filled_rigth);
                        ((TextView)v.findViewById(R.id.radio_sortmiscerrados))
                                .setTextColor(getResources().getColor(R.color.dark_grey_background));
                        findViewById(R.id.radio_sortmisabiertos)
                                .setBackgroundResource(R.drawable.abierto_reporte_filterbutton_empty_left);
                        ((TextView)findViewById(R.id.radio_sortmisabiertos))
                                .setTextColor(getResources().getColor(R.color.yellow_segurin));

                        adapter.type = COMPARE_CLOSED;
                        adapter.notifyDataSetChanged();
                        fillData(adapter.data, total_reports, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Backs the ListView: updateData sets completeData to the full set, and data, the shown
     * subset, is replaced by filter, by the status filter and by sort.
     */
    public class ReporteAdapter extends BaseAdapter {

        public String type = COMPARE_DEFAULT;
        public JSONArray data;
        public JSONArray completeData;

        /**
         * Marks the views inflated by this adapter so that getView only reuses views that carry
         * this tag.
         */
        Integer tag = 6472;

        public ReporteAdapter(JSONArray inputData) {
            this.completeData = inputData;
            this.data = inputData;
        }

        public JSONArray getData() {
            return data;
        }

        /**
         * Both fields point to the same array until a filter or a sort replaces data.
         */
        public void updateData(JSONArray inputData) {
            this.completeData = inputData;
            this.data = inputData;
            notifyDataSetChanged();
        }

        /**
         * When type is open or closed, data is rebuilt from completeData, keeping reports whose
         * "status" matches, and that status's day window is applied again. type then becomes date,
         * so later refreshes keep the current data and only re-sort it, newest first.
         */
        @Override
        public void notifyDataSetChanged() {
            if (type.equals(COMPARE_OPEN) || type.equals(COMPARE_CLOSED)) {
                data = new JSONArray();
                try {
                    for (int i = 0; i < completeData.length(); i++) {
                        boolean findOpen = type.equals(COMPARE_OPEN);
                        boolean isOpen = completeData.getJSONObject(i).getString("status").equals("open");
                        boolean isSolved = completeData.getJSONObject(i).getString("status").equals("closed");

                        if (findOpen && isOpen) {
                            data.put(completeData.getJSONObject(i));
                        } else if (!findOpen && isSolved) {
                            data.put(completeData.getJSONObject(i));
                        }

                        int action_type = type.equals(COMPARE_OPEN)
                                ? MainActivity.ACTION_REPORTES_ABIERTOS : MainActivity.ACTION_REPORTES_CERRADOS;
                        data = filterByCreationDate(data, action_type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            type = COMPARE_DATE;
            sort();
            super.notifyDataSetChanged();
        }

        /**
         * Copies data into a list, sorts it with a JSONComparator for the current type and
         * replaces data; on any error data is left as it was.
         */
        public void sort() {
            try {
                List<JSONObject>  jsonValues = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    jsonValues.add(data.getJSONObject(i));
                }
                Collections.sort( jsonValues, new JSONComparator(type));
                data = new JSONArray (jsonValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds data from completeData by comparing level_id with the reports' place id fields,
         * then refreshes the list and recounts. Nothing happens before the first load.
         */
        public void filter(int level, String level_id){
            if (completeData != null) {
                int reports_length = completeData.length();
                JSONArray aux_data = new JSONArray();

                switch (level) {
                    case 0:
                        for (int i = 0; i < reports_length; i++) {
                            JSONObject report_item = completeData.optJSONObject(i);
                            if (report_item.optString("placeFirst").equals(level_id)) {
                                aux_data.put(report_item);
                            }
                        }
                    case 1:
                        for (int i = 0; i < reports_length; i++) {
                            JSONObject report_item = completeData.optJSONObject(i);
                            if (report_item.optString("placeSecond").equals(level_id)) {
                                aux_data.put(report_item);
                            }
                        }
                    case 2:
                        for (int i = 0; i < reports_length; i++) {
                            JSONObject report_item = completeData.optJSONObject(i);
                            if (report_item.optString("placeThird").equals(level_id)) {
                                aux_data.put(report_item);
                            }
                        }
                        break;
                }
                data = aux_data;
                notifyDataSetChanged();
                fillData(aux_data, total_reports, 0);
            }
        }

        @Override
        public int getCount() {
            // Null data, as before the first load, gives an empty list.
            return (data == null) ? 0 : data.length();
        }

        @Override
        public JSONObject getItem(int i) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(i);
            } catch (Exception e) {
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated only when there is no view to reuse or the view lacks this
            // adapter's tag.
            if (view == null || !view.getTag().equals(tag)) {
                view = getLayoutInflater().inflate(R.layout.cell_reporte, viewGroup, false);
                view.setTag(tag);
            }
            ReportCell.update(view, getItem(i), viewing_closed);
            return view;
        }
    }

    /**
     * Orders reports by type: date puts the newest createdAt first, place compares the three place
     * names in turn, and value compares consequence × probability in ascending order. Default is
     * switched to date on the first comparison. Any exception is logged, and the later checks
     * follow, ending at 0, which means equal.
     */
    class JSONComparator implements Comparator<JSONObject> {

        String type;

        JSONComparator(String type) {
            this.type = type;
        }

        @Override
        public int compare(JSONObject a, JSONObject b) {

            if (type.equals(COMPARE_DEFAULT)) {
                type = COMPARE_DATE;
            }

            if (type.equals(COMPARE_DATE)) {
                try {
                    Date timeA = new SimpleDateFormat(DATE_FORMAT).parse(a.getString("createdAt"));
                    Date timeB = new SimpleDateFormat(DATE_FORMAT).parse(b.getString("createdAt"));

                    // Descending order: when a is later, the result is -1, so the newest report
                    // sorts first.
                    return (timeA.getTime() > timeB.getTime() ?
                            -1 : timeA.getTime() < timeB.getTime() ?
                            1 : 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (type.equals(COMPARE_PLACE)) {
                try {
                    String a1 = a.getJSONObject("_placeFirst").getString("name");
                    String b1 = b.getJSONObject("_placeFirst").getString("name");
                    int r1 = a1.compareTo(b1);
                    if (r1 != 0)
                        return r1;

                    String a2 = a.getJSONObject("_placeSecond").getString("name");
                    String b2 = b.getJSONObject("_placeSecond").getString("name");
                    int r2 = a2.compareTo(b2);
                    if (r2 != 0)
                        return r2;

                    String a3 = a.getJSONObject("_placeThird").getString("name");
                    String b3 = b.getJSONObject("_placeThird").getString("name");
                    return a3.compareTo(b3);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (type.equals(COMPARE_VALUE)) {
                try {
                    // Example: consequence 3 and probability 4 give 12; the order is ascending, so
                    // lower products come first.
                    Integer a1 = a.getInt("consequence") * a.getInt("probability");
                    Integer b1 = b.getInt("consequence") * b.getInt("probability");
                    return a1.compareTo(b1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    }
}
