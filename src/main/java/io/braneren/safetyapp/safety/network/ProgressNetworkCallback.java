package io.braneren.safetyapp.safety.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * Answer of one NetworkAPI call. A progress dialog shows from the moment the callback is made
 * until the answer arrives; a failure closes it and shows the error, and onSuccess is not called.
 */
public abstract class ProgressNetworkCallback {
    private final Context context;
    private final ProgressDialog progress;

    public ProgressNetworkCallback(Context context) {
        this(context, "Cargando...");
    }

    public ProgressNetworkCallback(Context context, String message) {
        this.context = context;
        // The dialog is shown while the callback is constructed, so a callback must be created on
        // the main thread.
        progress = ProgressDialog.show(context, null, message, true);
    }

    public abstract void onSuccess(JSONObject data);

    void onAnswer(JSONObject data, String error) {
        // The dialog is dismissed before onSuccess, so onSuccess can start the next call with its
        // own dialog, as updateLocalFiles does.
        progress.dismiss();
        if (error == null) {
            onSuccess(data);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage(error)
                    .setPositiveButton("Ok", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }
}
