/*
 * Collects a new safety report and sends it to the server, followed by an optional comment. The
 * user picks probability and consequence on SelectActivity, chooses three place levels through
 * SpinnerHelper, and attaches a photo through the ImageSelector parent, which holds it in img.
 * Before upload, a photo wider than 1024 px is scaled down, written next to the original as a
 * JPEG, and given a copy of the original's EXIF tags. After the report is created, the comment is
 * posted only if the user entered text, and the screen closes after a toast.
 */
package io.braneren.safetyapp.safety;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.braneren.safetyapp.safety.helpers.SpinnerHelper;
import io.braneren.safetyapp.safety.network.NetworkAPI;
import io.braneren.safetyapp.safety.network.ProgressNetworkCallback;
import io.braneren.safetyapp.safety.storage.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import braneren.safetyapp.safety.R;

import org.json.JSONObject;

public class NuevoReporte extends ImageSelector {
    /**
     * Drives the three place selectors; its level ids are sent with the report.
     */
    private SpinnerHelper sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_reporte);
        getActionBar().hide();
        // Tells the ImageSelector parent which ImageView shows the chosen picture.
        RimageLocation = R.id.picture;

        sh = new SpinnerHelper(this, null, false);

        // Loads the place options into the selectors when the screen opens.
        sh.updatePlaces();

    }


    /**
     * Submit handler. It validates the fields, shrinks the image if needed, then calls
     * createReport and chains the comment request after it.
     */
    public void ingresarReporte(View v) {
        Integer prob = null;
        Integer impact = null;
        Integer assess = null;
        // All three numbers are parsed in one try, so the first one that is not a number leaves it
        // and the later ones as null, which the check below rejects.
        try {
            prob = Integer.parseInt(((TextView) this.findViewById(R.id.probabilidad)).getText().toString());
            impact = Integer.parseInt(((TextView) this.findViewById(R.id.consecuencia)).getText().toString());
            assess = Integer.parseInt(((TextView) this.findViewById(R.id.evaluacion)).getText().toString());
        } catch (Exception e) {
        }

        String title = ((TextView) this.findViewById(R.id.title_report)).getText().toString();
        if (prob == null || impact == null || assess == null || title == null || title.equals("")) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Debes completar el reporte\nPlease fill report")
                    .setPositiveButton("Ok", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();


            return;
        }
        final String comment = ((TextView) this.findViewById(R.id.comment)).getText().toString();
        // A picture is required; img is set by the ImageSelector parent once the user picks one.
        if (img == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Debes seleccionar una imagen para el reporte.")
                    .setPositiveButton("Ok", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }
        // This holds the original path unless the resize below succeeds and writes a new file.
        String imagePath = img.getFilePathOriginal();
        try {
            int maxWidth = 1024;
            File f = new File(imagePath);
            FileInputStream in = new FileInputStream(f);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            int width = bmp.getWidth(), height = bmp.getHeight();
            boolean landscape = width > height;
            Log.d("SAFETY APP", "IMAGE Width and height are " + width + "--" + height);

            // Images at or below 1024 px wide are uploaded unchanged. For example, 2048x1536 is
            // landscape, so the factor is 1024/2048 = 0.5 and the result is 1024x768.
            if (width > maxWidth) {
                int newWidth, newHeight;
                if (landscape) { //landscape
                    float porcentaje = maxWidth / (float) width;
                    newWidth = maxWidth;
                    newHeight = (int) (height * porcentaje);
                } else if (width < height) { //portrait
                    // For portrait, for example 1536x2048, the factor is 1024/1536 ≈ 0.667, so the
                    // result is 1024x1365 after the float-to-int cast drops the fraction.
                    float porcentaje = maxWidth / (float) width;
                    newWidth = maxWidth;
                    newHeight = (int) (height * porcentaje);
                } else {
                    // Square images wider than the limit go straight to 1024x1024.
                    newHeight = maxWidth;
                    newWidth = maxWidth;
                }

                // Scale to newWidth x newHeight
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                // The scaled image is encoded at JPEG quality 100 into memory and then written out
                // in one call.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, boas);

                // Swaps the last extension for "_resize.jpg", for example "/dcim/a.png" becomes
                // "/dcim/a_resize.jpg". A name with no extension just gets the suffix added.
                // Because the character class excludes '/' and '.', a dot in a folder name is left
                // alone.
                imagePath = imagePath.replaceFirst("(\\.[^./]*)?$", "_resize.jpg");
                File f2 = new File(imagePath);
                f2.createNewFile();
                FileOutputStream fos = new FileOutputStream(f2);
                fos.write(boas.toByteArray());
                fos.flush();
                fos.close();

                // Decoding and re-encoding through Bitmap drops EXIF, so tags such as Orientation
                // and GPS are copied back from the original file.
                copyExif(img.getFilePathOriginal(), imagePath);

            }
        } catch (Exception e) {
            // If any step fails, for example the file cannot be read or the EXIF copy throws, the
            // upload falls back to the original unscaled image.
            imagePath = img.getFilePathOriginal();
            e.printStackTrace();
        }


        Storage storage = new Storage(this);
        final String token = storage.getToken();
        NetworkAPI api = new NetworkAPI();
        // prob, impact and assess are non-null here because of the validation above; the place ids
        // come from whatever SpinnerHelper currently has selected.
        api.createReport(token,
                title, prob.toString(), impact.toString(), assess.toString(),
                sh.getLevel1Id(), sh.getLevel2Id(), sh.getLevel3Id(),
                imagePath, comment, new ProgressNetworkCallback(this,"Creando reporte...") {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            String rid = data.getString("reportId");
                            // With an empty comment no second request is made, and the screen
                            // closes right after the report is created.
                            if (comment == null || comment.equals("")) {
                                Toast.makeText(NuevoReporte.this.getBaseContext(), "Se ha generado el reporte correctamente, pero no se pudo a\u00f1adir el comentario", Toast.LENGTH_LONG).show();
                                NuevoReporte.this.finish();
                                return;
                            }
                            NetworkAPI api = new NetworkAPI();
                            // The comment is attached to the new report through the reportId
                            // returned by createReport, so it can only run after that call
                            // succeeds.
                            api.comment(token, rid, comment, new ProgressNetworkCallback(NuevoReporte.this) {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    Toast.makeText(NuevoReporte.this.getBaseContext(), "Se ha generado el reporte correctamente", Toast.LENGTH_LONG).show();
                                    NuevoReporte.this.finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void goToProbabilidad(View v) {
        Intent myIntent = new Intent(this, SelectActivity.class);
        myIntent.putExtra(SelectActivity.EVALTYPE, SelectActivity.EVALTYPE_PROBABILIDAD);
        // SelectorAdapter.PROBABILIDAD is the request code, so the result handler can tell which
        // field the chosen value belongs to.
        this.startActivityForResult(myIntent, SelectorAdapter.PROBABILIDAD);
    }

    public void goToConsecuencia(View v) {
        Intent myIntent = new Intent(this, SelectActivity.class);
        myIntent.putExtra(SelectActivity.EVALTYPE, SelectActivity.EVALTYPE_CONSECUENCIA);
        this.startActivityForResult(myIntent, SelectorAdapter.CONSECUENCIA);
    }

    @Override
    public void leftButtonClick(View v) {
        finish();
    }

    @Override
    public void rightButtonClick(View v) {
        Intent myIntent = new Intent(this, SettingActivity.class);
        this.startActivity(myIntent);
    }

    /**
     * Copies a fixed list of EXIF tags from one file to another. Both files must exist and be
     * readable by ExifInterface, and any IOException is passed to the caller. Tags that the
     * original does not have are left unset on the target.
     */
    public static void copyExif(String filePathOriginal, String filePathResized) throws IOException {
        ExifInterface oldExif = new ExifInterface(filePathOriginal);

        String[] attributes = new String[]{
                "FNumber","DateTime","ExposureTime","Flash","FocalLength","GPSAltitude",
                "GPSAltitudeRef","GPSDateStamp","GPSLatitude","GPSLatitudeRef","GPSLongitude",
                "GPSLongitudeRef","GPSProcessingMethod","GPSTimeStamp","ImageLength","ImageWidth",
                "ISOSpeedRatings","Make","Model","Orientation","WhiteBalance"
        };

        String value="";

        ExifInterface newExif = new ExifInterface(filePathResized);

        for (int i=0; i<attributes.length; i++)
        {
            value = oldExif.getAttribute(attributes[i]);
            // getAttribute returns null for absent tags; skipping them avoids writing empty
            // values.
            if (value != null) {
                newExif.setAttribute(attributes[i], value);
            }
        }

        // setAttribute only changes the in-memory copy; nothing reaches the resized file until
        // this call rewrites it.
        newExif.saveAttributes();
    }

}
