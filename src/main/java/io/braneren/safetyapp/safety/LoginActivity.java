/*
 * Handles the login screen. login sends the typed email and password and passes the returned token
 * to updateLocalFiles. updateLocalFiles chains four more server calls, starting each one in the
 * previous call's onSuccess, and writes every answer to Storage in a single call at the end.
 * ImageSelector also calls updateLocalFiles, with a null token and a null next, to refresh the
 * stored data after a photo upload.
 */
package io.braneren.safetyapp.safety;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import braneren.safetyapp.safety.R;

import org.json.JSONObject;

/**
 * Pages through the three intro pages above the login form. A right login stores the session and
 * opens the main menu.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().hide();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // getItem builds a fresh page and gives it its position, 0 to 2, as its index.
        pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                LandingFragment page = new LandingFragment();
                page.index = position;
                return page;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    public void login(View view) {
        String email = ((EditText) findViewById(R.id.email)).getText().toString();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // The callback is created before the request, so the "Ingresando..." dialog shows at once,
        // while the request runs on its own thread.
        new NetworkAPI().login(email, password, new ProgressNetworkCallback(this, "Ingresando...") {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives null when the answer has no token, and updateLocalFiles then
                // falls back to the token already stored.
                updateLocalFiles(data.optString("token", null), MainActivity.class, LoginActivity.this);
            }
        });
    }

    /**
     * Fetches the user info, enterprise places, enterprise info and ranking for the token (the
     * stored one when null) and stores them with it in one Storage.login. Then opens next, clearing
     * the task, when next is given; with null the activity stays on its screen.
     */
    public static void updateLocalFiles(String token, final Class<?> next, final Activity activity) {
        // The stored token is used only when the caller passes null, which is what ImageSelector
        // does after an upload.
        final String t = (token != null) ? token : new Storage(activity).getToken();
        final NetworkAPI api = new NetworkAPI();
        // Each call starts only inside the previous call's onSuccess, so the four requests run one
        // after another. A failure at any step shows its error and stops the chain, and nothing is
        // written to Storage.
        api.userInfo(t, new ProgressNetworkCallback(activity) {
            @Override
            public void onSuccess(final JSONObject userInfo) {
                api.enterprisePlaces(t, new ProgressNetworkCallback(activity) {
                    @Override
                    public void onSuccess(final JSONObject places) {
                        api.enterpriseInfo(t, new ProgressNetworkCallback(activity) {
                            @Override
                            public void onSuccess(final JSONObject enterprise) {
                                api.rankingInfo(t, new ProgressNetworkCallback(activity) {
                                    @Override
                                    public void onSuccess(JSONObject ranking) {
                                        new Storage(activity).login(t, userInfo.toString(), places.toString(),
                                                enterprise.toString(), ranking.toString());
                                        if (next != null) {
                                            Intent i = new Intent(activity, next);
                                            // CLEAR_TASK together with NEW_TASK removes this
                                            // activity and the rest of its task, so pressing Back
                                            // on the next screen does not return here.
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(i);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
