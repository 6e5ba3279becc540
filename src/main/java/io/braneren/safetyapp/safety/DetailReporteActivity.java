/*
 * Shows one report's details: its like state, counters, comment list and image. The user can like
 * it or add a comment. onCreate reads the ViewingClosed flag and installs an empty CommentAdapter;
 * updateScreen then fetches the report named by the "ReportID" extra and pushes its fields into
 * the views. goToLike and goToComment post to the server and call updateScreen again on success,
 * so the screen reloads after each action. Tapping the image opens Visor with the full-size URL.
 */
package io.braneren.safetyapp.safety;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import braneren.safetyapp.safety.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailReporteActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and passed to ReportCell.update as its third argument.
     */
    private boolean viewing_closed=false;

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
     * Opens a dialog with a text field. Enviar posts the text as a comment; Cancelar closes the
     * dialog without sending.
     */
    public void goToComment(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Comentario");
        alert.setMessage("");
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is sent as typed, and an empty comment is not filtered here.
                String value = input.getText().toString();
                final String token = new Storage(DetailReporteActivity.this).getToken();
                new NetworkAPI().comment(token, getIntent().getStringExtra("ReportID"), value, new ProgressNetworkCallback(DetailReporteActivity.this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        updateScreen();
                    }
                });
            }
        });

        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                //nothing
            }
        });

        alert.show();
        // Giving the field focus and forcing the soft input opens the keyboard without the user
        // tapping the field.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    public void goToLike(View view) {
        final String token = new Storage(this).getToken();
        // On success a toast is shown and the screen reloads, so the counters and checkbox follow
        // the server's state.
        new NetworkAPI().like(token, getIntent().getStringExtra("ReportID"), new ProgressNetworkCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {
                Toast.makeText(getApplicationContext(), "Exitoso", Toast.LENGTH_LONG).show();
                updateScreen();
            }
        });
    }

    /**
     * Called from onCreate and again after each successful comment or like.
     */
    private void updateScreen() {
        Storage storage = new Storage(this);
        final String token = storage.getToken();

        final NetworkAPI api = new NetworkAPI();
        Intent intent = getIntent();
        // The adapter installed in onCreate is reused: its comments_ array is replaced with
        // report.comments and the list is notified, rather than a new adapter being set.
        api.reportInfo(token, intent.getStringExtra("ReportID"), new ProgressNetworkCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {

                // Like box
                try {
                    // Only a value of 1 checks the box. Nothing here unchecks it, so once checked
                    // it stays checked across reloads.
                    if(data.getInt("liked")==1) ((CheckBox) findViewById(R.id.checkBox1)).setChecked(true);
                } catch(Exception e) {
                    e.printStackTrace();
                }


                // Comments
                try {
                    ((CommentAdapter)((ListView) findViewById(R.id.listView)).getAdapter()).comments_ = data.getJSONObject("report").getJSONArray("comments");
                    ((CommentAdapter)((ListView) findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Report cell and counters
                try {
                    // The counters share this try with the header update, so if the header update
                    // throws, neither counter is written.
                    ReportCell.update(findViewById(R.id.header), data.getJSONObject("report"), viewing_closed);

                    TextView comment = ((TextView) findViewById(R.id.CommentCounter));
                    // Both counters are array lengths. The comment count carries a trailing space,
                    // so 3 comments show as "3 ".
                    comment.setText(data.getJSONObject("report").getJSONArray("comments").length()+" ");

                    TextView like = ((TextView) findViewById(R.id.LikeCounter));
                    like.setText(data.getJSONObject("report").getJSONArray("likes").length()+"");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Report image
                try {
                    JSONObject report = data.getJSONObject("report");
                    ImageView imgView= ((ImageView)findViewById(R.id.imageViewReport));
                    final String imageURL = report.getJSONObject("images").getString("mobile");
                    // The list shows the mobile URL, while the viewer gets the original one.
                    final String imageURLOrig = report.getJSONObject("images").getString("original");

                    // The click listener is attached before the image load starts, and each
                    // refresh replaces it.
                    imgView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(DetailReporteActivity.this, Visor.class);
                            i.putExtra("IMG_URL", imageURLOrig);
                            startActivity(i);
                        }
                    });

                    ImageLoader.getInstance().displayImage(imageURL,imgView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_reporte);
        getActionBar().hide();
        // getExtras() must return a bundle here. The flag is false when the key is absent.
        viewing_closed = getIntent().getExtras().getBoolean("ViewingClosed");


        ListView listView = (ListView) findViewById(R.id.listView);
        // Starts with a null array, so the list shows zero rows until the first response arrives.
        CommentAdapter adapter = new CommentAdapter(null);
        listView.setAdapter(adapter);

        updateScreen();
    }


    /**
     * Same row logic as the closing screen's comment adapter, plus a creation date for each row.
     * comments_ is public so that updateScreen can swap it.
     */
    public class CommentAdapter extends BaseAdapter {

        public JSONArray comments_;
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

            // A recycled cell whose tag does not match the marker is re-inflated rather than
            // reused.
            if (null == view || !view.getTag().equals(tag)) {
                view = DetailReporteActivity.this.getLayoutInflater().inflate(R.layout.cell_comentario, parent, false);
                view.setTag(tag);
            }

            // If the name or text fails, the date step is skipped too, because it sits inside this
            // outer try.
            try {
                TextView nameUser = (TextView) view.findViewById(R.id.userName);
                TextView comment = (TextView) view.findViewById(R.id.comment);
                nameUser.setText(getItem(position).getJSONObject("user").getString("name"));
                comment.setText(getItem(position).getString("text"));

                TextView hora = (TextView) view.findViewById(R.id.hora);
                // The date parse has its own try, so a bad createdAt leaves the name and text
                // already set.
                try{
                    // Turns server timestamps (UTC) into the local day/month/year, e.g.
                    // 2015-03-04T10:20:30.000Z becomes 04/03/2015. On a parse error the cell keeps
                    // whatever text it already had.
                    SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    dateFormatInput.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat dateFormatOutput =new SimpleDateFormat("dd/MM/yyyy");
                    Date date;
                    date=dateFormatInput.parse(getItem(position).getString("createdAt"));
                    hora.setText(dateFormatOutput.format(date));

                }catch(Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }
    }
}
