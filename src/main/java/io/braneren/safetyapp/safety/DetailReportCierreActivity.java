/*
 * Shows a solved report so it can be closed. On create it fetches the report named by the
 * "ReportID" intent extra and fills the header, the comment list and the before and after images.
 * The user picks response-time and quality ratings through SelectActivity. ingresarReporte reads
 * three numbers and a comment from the form, closes the report on the server, then sends the
 * evaluation and finishes. The right button opens settings and the left one finishes.
 */
package io.braneren.safetyapp.safety;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import braneren.safetyapp.safety.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailReportCierreActivity extends BaseActivity {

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
        setContentView(R.layout.activity_detail_report_cierre);
        // The action bar is hidden, so the layout supplies its own header with the button
        // handlers.
        getActionBar().hide();

        updateScreen();
    }

    private void updateScreen() {
        Storage storage = new Storage(this);
        final String token = storage.getToken();

        final NetworkAPI api = new NetworkAPI();
        Intent intent = getIntent();
        // Each section below sits in its own try, so a missing field leaves only its own view
        // empty while the rest still fills in.
        api.reportInfo(token, intent.getStringExtra("ReportID"), new ProgressNetworkCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // From here on, data is the inner report object. If "report" is missing, the
                    // header update is skipped and the later reads run against the outer response
                    // instead.
                    data = data.getJSONObject("report");

                    ReportCell.update(findViewById(R.id.header), data, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A fresh adapter is built from report.comments on every load rather than
                    // reusing one.
                    JSONArray comments = data.getJSONArray("comments");
                    CommentAdapter adapter = new CommentAdapter(comments);
                    ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // IMAGEN ORIGINAL

                try {
                    ImageView imgView = ((ImageView) findViewById(R.id.imageViewReport));
                    // The view is cleared before the URL is read, so if the read below throws, the
                    // view is left empty.
                    imgView.setImageDrawable(null);
                    ImageLoader.getInstance().displayImage(data.getJSONObject("images").getString("mobile"), imgView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //IMAGEN CIERRE

                try {
                    ImageView imgView = ((ImageView) findViewById(R.id.imageViewReport_new));
                    imgView.setImageDrawable(null);
                    // The closing image comes from solved.images.mobile, not from the report's own
                    // images object.
                    ImageLoader.getInstance().displayImage(data.getJSONObject("solved").getJSONObject("images").getString("mobile"), imgView);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }


    public void goToTiempoDeRespuesta(View view) {
        Intent i = new Intent(this, SelectActivity.class);
        i.putExtra(SelectActivity.EVALTYPE, SelectActivity.EVALTYPE_TIEMPO );
        // The request code tells onActivityResult which selector returned, since both selectors go
        // through the same SelectActivity.
        startActivityForResult(i, SelectorAdapter.TIEMPO);
    }

    public void goToCalidad(View view) {
        Intent i = new Intent(this, SelectActivity.class);
        i.putExtra(SelectActivity.EVALTYPE, SelectActivity.EVALTYPE_CALIDAD );
        startActivityForResult(i, SelectorAdapter.CALIDAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All result handling goes to SelectorAdapter, which gets the request code, the result and
        // this activity.
        SelectorAdapter.onActivityResultForSelector( requestCode, resultCode, data, this );
    }

    public void ingresarReporte(View view) {

        try {
            // Each of the three fields must hold an integer. Empty or non-numeric text throws
            // NumberFormatException, which lands in the catch below and shows the "Debes completar
            // el reporte" dialog. quality is read from the probabilidad view and responseTime from
            // consecuencia.
            Integer quality = Integer.parseInt(((TextView) findViewById(R.id.probabilidad)).getText().toString());
            Integer responseTime = Integer.parseInt(((TextView) findViewById(R.id.consecuencia)).getText().toString());
            Integer satisfaction = Integer.parseInt(((TextView) findViewById(R.id.evaluacion)).getText().toString());
            String comment = ((TextView) findViewById(R.id.comment)).getText().toString();
            // An empty comment is pushed into the same error dialog. Text that is only whitespace
            // still passes.
            if( comment.equals("")) throw new Exception("No Comment");


            final String token = new Storage(this).getToken();
            // The evaluation call is nested in the close callback, so it is sent only after
            // closeReport succeeds. finish runs only after both calls succeed.
            new NetworkAPI().closeReport(token, getIntent().getStringExtra("ReportID"), new ProgressNetworkCallback(this, "Cerrando reporte...") {

                @Override
                public void onSuccess(JSONObject data) {
                    new NetworkAPI().evalReport(token, getIntent().getStringExtra("ReportID"), comment, quality.toString(), responseTime.toString(), satisfaction.toString(), new ProgressNetworkCallback(DetailReportCierreActivity.this) {

                        @Override
                        public void onSuccess(JSONObject data) {
                            finish(); // back
                        }
                    });
                }
            });
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Debes completar el reporte")
                    .setPositiveButton("Ok", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


    /**
     * Backs the comment list with a JSONArray. A null array yields zero rows.
     */
    public class CommentAdapter extends BaseAdapter {

        public JSONArray comments_;
        /**
         * Marker stored on the cells this adapter inflates, so getView reuses only views that
         * carry it.
         */
        Integer tag = 6473;

        public CommentAdapter(JSONArray comments) {
            comments_ = comments;
        }

        @Override
        public int getCount() {
            return (null == comments_) ? 0 : comments_.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                // A bad index or a non-object entry is printed, and null is returned.
                object = comments_.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled view is kept only if its tag equals the marker; otherwise a new
            // cell_comentario is inflated. This check needs every passed view to have a non-null
            // tag.
            if (null == view || !view.getTag().equals(tag)) {
                view = DetailReportCierreActivity.this.getLayoutInflater().inflate(R.layout.cell_comentario, parent, false);
                view.setTag(tag);
            }

            try {
                TextView nameUser = (TextView) view.findViewById(R.id.userName);
                TextView comment = (TextView) view.findViewById(R.id.comment);
                // Each row shows user.name and text. If either is missing, the exception is
                // printed and the cell keeps whatever it showed before.
                nameUser.setText(getItem(position).getJSONObject("user").getString("name"));
                comment.setText(getItem(position).getString("text"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }
    }
}
