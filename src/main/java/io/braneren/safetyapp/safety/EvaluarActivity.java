/*
 * Lists the user's solved reports for rating. onResume reloads them from the server each time the
 * screen comes to the front and swaps the array into the adapter. Tapping a row opens
 * DetailReportCierreActivity for that report's id.
 */
package io.braneren.safetyapp.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import braneren.safetyapp.safety.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluarActivity extends BaseActivity {

    @Override
    public void leftButtonClick(View v) {
        finish();
    }

    @Override
    public void rightButtonClick(View v) {

        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluar);
        getActionBar().hide();


        // The adapter starts with no data, so the list stays empty until network() returns.
        ListView listView = (ListView) findViewById(R.id.listView);

        CaseAdapter adapter = new CaseAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(EvaluarActivity.this, DetailReportCierreActivity.class);
                try {
                    // If the row or its "id" cannot be read, the error is printed and the activity
                    // still starts, without a ReportID extra.
                    intent.putExtra("ReportID", ((CaseAdapter) ((ListView) findViewById(R.id.listView)).getAdapter()).getItem(i).getString("id"));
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
        network();
    }

    private void network() {
        String token = new Storage(this).getToken();
        // On success, the adapter's data is replaced with the response's "reports" array and the
        // list is notified.
        new NetworkAPI().myReportsSolved(token, new ProgressNetworkCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {
                ListView listView = (ListView) findViewById(R.id.listView);
                try {
                    ((CaseAdapter) listView.getAdapter()).data = data.getJSONArray("reports");
                    ((CaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rows come straight from the public data array; a null array gives zero rows.
     */
    public class CaseAdapter extends BaseAdapter {
        public JSONArray data;
        /**
         * Marker for the cells inflated here. It differs from the comment-cell marker.
         */
        Integer tag_case = 6472;

        @Override
        public int getCount() {
            return (null == data) ? 0 : data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                // Errors are swallowed without printing, and null is returned.
                object = data.getJSONObject(position);
            } catch (Exception e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (null == view || !view.getTag().equals(tag_case)) {
                view = getLayoutInflater().inflate(R.layout.cell_calificar_reporte, parent, false);
                view.setTag(tag_case);
            }

            try {
                // Each row is filled by ReportCell.updateQualify from the item at this position.
                ReportCell.updateQualify(view, data.getJSONObject(position));
            }catch (Exception e){
                e.printStackTrace();
            }

            return view;
        }
    }
}
