/*
 * Settings screen where two spinners choose a time window for the opened and the closed time
 * settings. Each choice is saved through Storage as soon as it changes. Buttons log out, open the
 * policies page or show a contact dialog. Both spinners share this activity as their listener, and
 * the tag set in configSpinner tells onItemSelected which Storage setter to call. contactPopup is
 * static, so any screen with a Context can show the same manager contact dialog built from the
 * stored enterprise info.
 */
package io.braneren.safetyapp.safety;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import io.braneren.safetyapp.safety.storage.Storage;

import braneren.safetyapp.safety.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Parallel arrays: the label at index i shown in the spinner is saved as internalValue[i]; for
     * example, picking "30 días / days" saves "30".
     */
    String[] displayData = { "Todos / All" , "90 días / days", "30 días / days",  };
    String[] internalValue = { "" , "90", "30",  };

    public void logout(View view)
    {
        Storage storage = new Storage(this);
        // Clears the stored session, then starts login with NEW_TASK and CLEAR_TASK so the
        // existing task, including this screen, is removed and Back cannot return to it.
        storage.logout();

        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public void policies(View view)
    {
        Uri uri = Uri.parse("http://policies-site.example/politicas.html");
        // Opens the policies page in whatever app handles a web link.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getActionBar().hide();

        // Each spinner reads its stored value from a fresh Storage and starts on it; tags 1 and 2
        // route later changes to the opened and closed setters.
        configSpinner(R.id.spinner1, 1, displayData, internalValue, new Storage(this).getOpenedTime());
		configSpinner(R.id.spinner2, 2, displayData, internalValue, new Storage(this).getClosedTime());

    }

    private void configSpinner(int spinnerId, int tag, String[] display, String[] input, String initialState)
    {
        Spinner spinner = (Spinner) findViewById(spinnerId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.nuevo_reporte_spinner, display);
        spinner.setTag(tag);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // A null or unmatched stored value leaves the spinner on its first item.
        if( null != initialState ) {
            for (int i = 0; i < input.length; i++) {
                if (input[i].equals(initialState)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        spinner.setOnItemSelectedListener(this);
    }

    public void contact(View view) {
        contactPopup(this);
    }

    public static void contactPopup(final Context context)
    {
        try {
            Storage storage = new Storage(context);
            // Only the first manager is shown. Without managers the sorry dialog appears; a missing
            // field throws and is caught below, so no dialog appears.
            JSONArray managers = storage.getEnterpriseInfo().optJSONArray("managers");

            if (managers != null && managers.length() > 0) {
                JSONObject boss = managers.getJSONObject(0);

                final String name = boss.getString("name");
                final String email = boss.getString("email");
                final String phone = boss.getString("phone");

                new AlertDialog.Builder(context)
                        .setTitle("Contacto: " + name)
                        .setMessage("Email: " + email + "\n\n\nTeléfono: " + phone)
                        .setPositiveButton("Enviar email\nSend email", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // SENDTO with a mailto URI limits the chooser to email
                                        // apps; the address is also put in EXTRA_EMAIL.
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                                Uri.fromParts("mailto", email, null));
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contacto SafetyApp");
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                    }
                                }
                        )
                        .setNegativeButton("Cancelar\nClose", null)
                        .setNeutralButton("Llamar\nCall", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String uri = "tel:" + phone;
                                        // ACTION_CALL places the call directly instead of only
                                        // showing the number in the dialer.
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse(uri));
                                        context.startActivity(intent);
                                    }
                                }

                        )
                        .show();
            }
            else
            {
                new AlertDialog.Builder(context)
                        .setTitle("Lo sentimos")
                        .setMessage("Actualmente la informaciónde " +
                                "del administrador no se encuentra disponible")
                        .setNegativeButton("OK", null)
                        .show();
            }
        } catch(Exception e) {
            // Any failure, including reading the enterprise info, only prints the stack trace and
            // shows no dialog.
            e.printStackTrace();
        }
    }

    @Override
    public void leftButtonClick(View v) {
        // The left header button closes settings; the right one does nothing on this screen.
        finish();
    }

    @Override
    public void rightButtonClick(View v) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The tag set by configSpinner picks the setting; position indexes internalValue, which
        // lines up with the displayed labels.
        switch ((Integer)adapterView.getTag())
        {
            case 1:
                new Storage(this).setOpenedTime(internalValue[position]);
                break;
            case 2:
                new Storage(this).setClosedTime(internalValue[position]);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
