/*
 * Profile screen that fills a form from the stored user info and sends edits back to the server.
 * onCreate sets up the inherited ImageSelector fields and the header, then fillData copies stored
 * values into the views. Later, goToUpdate reads the edited views, merges them with stored fields
 * the form does not change, and posts them through NetworkAPI. The right header button opens
 * SettingActivity and the left one closes the screen.
 */
package io.braneren.safetyapp.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import braneren.safetyapp.safety.R;

import org.json.JSONObject;

public class UserActivity extends ImageSelector {

    @Override
    public void leftButtonClick(View v) {
        finish();
    }

    @Override
    public void rightButtonClick(View v) {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    public void goToUpdate(View view)
    {
        // Rut, role and the three place ids come from storage, not the form, so the update resends
        // them unchanged; the date and mobile fields are not sent.
        JSONObject data = new Storage(this).getUserInfo();

        EditText name = (EditText)findViewById(R.id.username);
        TextView cargo = (TextView)findViewById(R.id.cargo);
        EditText phone = (EditText)findViewById(R.id.phone);
        EditText email = (EditText)findViewById(R.id.email);

        // A missing stored key throws before any request is made and lands in the catch, which
        // shows the failure toast.
        try {
            new NetworkAPI().updateUser(
                    new Storage(this).getToken(),
                    name.getText().toString(),
                    data.getString("rut"),
                    cargo.getText().toString(),
                    phone.getText().toString(),
                    email.getText().toString(),
                    data.getString("role"),
                    data.getJSONObject("_placeFirst").getString("_id"),
                    data.getJSONObject("_placeSecond").getString("_id"),
                    data.getJSONObject("_placeThird").getString("_id"),
                    new ProgressNetworkCallback(this) {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // On success the local files are refreshed with null arguments and the
                            // user is told to log out to see the changes; an exception from the
                            // toast is ignored.
                            LoginActivity.updateLocalFiles(null, null, UserActivity.this);
                            try {
                                Toast.makeText(UserActivity.this.getApplicationContext(), "Debes cerrar tu sesión para ver los cambios.", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){}
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "No se pudieron enviar los cambios.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        getActionBar().hide();

        // Configures the inherited ImageSelector fields with the user image view id and with
        // tryToUpload enabled.
        RimageLocation = R.id.userImage;
        tryToUpload = true;
        MainActivity.fillHeader(this);

        fillData();
    }

    private void fillData()
    {
        try {
            EditText name = (EditText) findViewById(R.id.username);
            TextView cargo = (TextView) findViewById(R.id.cargo);
            EditText fecha = (EditText) findViewById(R.id.fecha);
            EditText phone = (EditText) findViewById(R.id.phone);
            EditText mphone = (EditText) findViewById(R.id.mphone);
            EditText email = (EditText) findViewById(R.id.email);

            TextView company = (TextView) findViewById(R.id.company);

            TextView l1 = (TextView) findViewById(R.id.l1);
            TextView l2 = (TextView) findViewById(R.id.l2);
            TextView l3 = (TextView) findViewById(R.id.l3);

            // getString throws on a missing key, which stops the filling, so every field after it
            // stays as it was; phone uses optString and becomes empty instead.
            JSONObject data = new Storage(this).getUserInfo();

            name.setText(data.getString("name"));
            cargo.setText(data.getString("job"));
            // Date and mobile fields are always cleared and not filled from the stored data.
            fecha.setText("");
            phone.setText(data.optString("phone"));
            mphone.setText("");
            email.setText(data.getString("email"));
            l1.setText(data.getJSONObject("_placeFirst").getString("name"));
            l2.setText(data.getJSONObject("_placeSecond").getString("name"));
            l3.setText(data.getJSONObject("_placeThird").getString("name"));
            // The company name comes from the enterprise info, a separate Storage read.
            company.setText(new Storage(this).getEnterpriseInfo().getString("name"));
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
