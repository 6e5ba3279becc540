/*
 * Builds the signed-in home screen and routes its buttons to the other report screens. On creation
 * it checks for a stored token: with none it goes to login, otherwise it shows the layout, fills
 * the header from cached user, ranking and company data, and clears the launcher badge. Each time
 * the screen resumes it asks the server for ranking data, stores it alongside the cached login
 * data, and repaints the header. The static header filler reads only from Storage, so it shows
 * whatever was last saved.
 */
package io.braneren.safetyapp.safety;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import me.leolin.shortcutbadger.ShortcutBadger;

import braneren.safetyapp.safety.R;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Report-list modes, sent to ReportsViewerActivity under the "REPORTE_ACTION_TYPE" extra so
     * one viewer can show open, closed or the user's own reports.
     */
    public final static int ACTION_REPORTES_ABIERTOS = 0;
    public final static int ACTION_REPORTES_CERRADOS = 1;
    public final static int ACTION_REPORTES_PROPIOS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing token means no session, so the layout is never set and the user is sent to
        // login instead.
        if (new Storage(this).getToken() == null) {
            logout();
        } else {
            getActionBar().hide();
            setContentView(R.layout.activity_main);
            fillHeader(this);
            // Sets the app-icon badge count to zero whenever the home screen is created with a
            // valid session.
            ShortcutBadger.applyCount(this, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just the first, so the ranking line is
        // refreshed after visiting other screens.
        recheckRanking(this);
    }


    private void logout() {
        Intent i = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task before LoginActivity starts,
        // so Back cannot return to this screen without a session.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Fills the header views of the given activity from Storage, so that activity's layout must
     * contain these view ids. The name, job and ranking sit inside the outer try, so a failure
     * reading user info also skips the ranking. The company logo has its own try and is attempted
     * regardless.
     */
    public static void fillHeader(final Activity context) {
        try {
            //information
            TextView userName = (TextView) context.findViewById(R.id.userName);
            TextView position = (TextView) context.findViewById(R.id.position);
            JSONObject userInfo = new Storage(context).getUserInfo();
            userName.setText(userInfo.getString("name"));
            position.setText(userInfo.getString("job"));
            try {
                ImageView userImage = (ImageView) context.findViewById(R.id.userImage);
                // The avatar URL is read from userInfo.images.mobile; if it is missing, the inner
                // catch skips the image silently and the ranking still runs.
                ImageLoader.getInstance().displayImage(userInfo.getJSONObject("images").getString("mobile"), userImage, new ImageLoadingListener() {
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    // The downloaded bitmap replaces the loader's own result with a rounded-corner
                    // copy.
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView) view).setImageBitmap(ImageHelper.getRoundedCornerBitmap(loadedImage));
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            } catch (Exception e) {
            }
            try {
                JSONObject ranking = new Storage(context).getRanking();
                TextView ranktxt = (TextView) context.findViewById(R.id.ranking);

                String total = ranking.getString("count");
                String me = ranking.getString("index");

                // For example, index "3" and count "40" give the two lines "RANKING" and "#3 de
                // 40".
                ranktxt.setText("RANKING\n#" + me + " de " + total);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The company logo is independent of the user block above, so a missing user record does
        // not hide it.
        try {
            JSONObject enterpriseInfo = new Storage(context).getEnterpriseInfo();
            try {
                ImageView companyImage = (ImageView) context.findViewById(R.id.companyImage);
                ImageLoader.getInstance().displayImage(enterpriseInfo.getString("image"), companyImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goToNuevoReporte(View v) {
        Intent myIntent = new Intent(this, NuevoReporte.class);
        this.startActivity(myIntent);
    }


    public void goToReportesAbiertos(View v) {
        Intent myIntent = new Intent(this, ReportsViewerActivity.class);
        myIntent.putExtra("REPORTE_ACTION_TYPE", ACTION_REPORTES_ABIERTOS);
        this.startActivity(myIntent);
    }


    public void goToReportesCerrados(View v) {
        Intent myIntent = new Intent(this, ReportsViewerActivity.class);
        myIntent.putExtra("REPORTE_ACTION_TYPE", ACTION_REPORTES_CERRADOS);
        this.startActivity(myIntent);
    }

    public void goToMisReportes(View v) {
        Intent myIntent = new Intent(this, ReportsViewerActivity.class);
        myIntent.putExtra("REPORTE_ACTION_TYPE", ACTION_REPORTES_PROPIOS);
        this.startActivity(myIntent);
    }

    public void goToEvaluarElCierre(View v) {
        Intent myIntent = new Intent(this, EvaluarActivity.class);
        this.startActivity(myIntent);
    }

    public void goToMiPerfil(View v) {
        Intent myIntent = new Intent(this, UserActivity.class);
        this.startActivity(myIntent);
    }

    @Override
    public void leftButtonClick(View v) {
        // The left header button opens the contact popup rather than navigating away.
        SettingActivity.contactPopup(this);
    }

    @Override
    public void rightButtonClick(View v) {
        Intent myIntent = new Intent(this, SettingActivity.class);
        this.startActivity(myIntent);
    }

    /**
     * Fetches ranking data with the stored token; the ProgressNetworkCallback is built with this
     * activity for the duration of the request.
     */
    public void recheckRanking(final Activity context) {
        final Storage storage = new Storage(context);
        NetworkAPI api = new NetworkAPI();
        api.rankingInfo(storage.getToken(), new ProgressNetworkCallback(context) {
            @Override
            public void onSuccess(JSONObject ranking) {
                Log.d("MainActivity", "Success " + (ranking == null ? "" : ranking.toString()));
                // Storage is only written through login, so the existing token, user info, places
                // and company info are passed back unchanged with the new ranking JSON added.
                boolean success = storage.login(storage.getToken(),
                        storage.getUserInfo().toString(),
                        storage.getEnterprisePlaces().toString(),
                        storage.getEnterpriseInfo().toString(),
                        ranking.toString());
                if (success) {
                    // The header reads from Storage, so it is repainted only after the new ranking
                    // has been saved.
                    MainActivity.fillHeader(context);
                } else {
                    Log.d("MainActivity", "No se pudo recuperar informaci\u00f3n de ranking.");
                }
            }
        });

    }
}
