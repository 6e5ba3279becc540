/*
 * Checks the profile screen against the seeded user Ana: openProfile logs in and starts
 * UserActivity, and each test reads its fields, edits them or picks a photo, then after awaitCalls
 * compares the server's user record and the locally stored user info.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import braneren.safetyapp.safety.R;

public class UserTest extends AppTest {

    /**
     * Logs in before starting the activity, so every test opens the profile already signed in.
     */
    private UserActivity openProfile() {
        loginAna();
        return start(UserActivity.class, new Intent());
    }

    @Test
    public void profileShowsTheStoredUserPlacesAndCompany() {
        UserActivity profile = openProfile();
        assertEquals("Ana Rojas", text(profile, R.id.username));
        assertEquals("Prevencionista de Riesgos", text(profile, R.id.cargo));
        assertEquals("ana@example.com", text(profile, R.id.email));
        // l1 to l3 are expected to hold her three place names in order, first to third.
        assertEquals("Obra Edificio Los Aromos", text(profile, R.id.l1));
        assertEquals("Torre A", text(profile, R.id.l2));
        assertEquals("Piso 3", text(profile, R.id.l3));
        assertEquals("Constructora Andes", text(profile, R.id.company));
    }

    @Test
    public void updateSendsTheEditedNameAndPhoneAndRefreshesTheStoredUser() throws Exception {
        UserActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.username)).setText("Ana María Rojas");
        ((EditText) profile.findViewById(R.id.phone)).setText("+56 9 1111 2222");
        click(profile, "Actualizar datos");
        // The checks after awaitCalls read the server's data and local storage, not the screen.
        awaitCalls();

        JSONObject u1 = server.db.getJSONArray("users").getJSONObject(0);
        assertEquals("u1", u1.getString("id"));
        assertEquals("Ana María Rojas", u1.getString("name"));
        assertEquals("+56 9 1111 2222", u1.getString("phone"));
        assertEquals("Ana María Rojas", storage().getUserInfo().getString("name"));
    }

    @Test
    public void savingWithoutRetypingThePhoneKeepsIt() throws Exception {
        UserActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.username)).setText("Ana María Rojas");
        click(profile, "Actualizar datos");
        awaitCalls();
        // Only the name was edited, so the seeded phone must come back unchanged rather than
        // cleared.
        assertEquals("+56 9 5555 0101", server.db.getJSONArray("users").getJSONObject(0).getString("phone"));
    }

    @Test
    public void pickedPhotoIsUploadedAndBecomesTheStoredUserImage() throws Exception {
        File jpeg = photo(40, 30);
        UserActivity profile = openProfile();
        profile.findViewById(R.id.userImage).performClick();
        // Gives the activity a result for request code 100 carrying the file's URI, as if the
        // photo had been picked.
        answer(profile, 100, new Intent().setData(Uri.fromFile(jpeg)));
        awaitCalls();

        String image = server.db.getJSONArray("users").getJSONObject(0).getString("image");
        // The image gets a new name, and the server keeps the file's exact bytes.
        assertNotEquals("ana.jpg", image);
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), server.images.get(image));
        String mobile = storage().getUserInfo().getJSONObject("images").getString("mobile");
        // Only the path is compared, as the URL's host and port follow the running server.
        assertEquals("/images/" + image, Uri.parse(mobile).getPath());
    }
}
