/*
 * Checks the login flow end to end against the test server. A right login must store the session's
 * five parts and open the main menu, which then shows the user's name, position and both images. A
 * wrong password must store nothing and start no activity. The resume test edits the server's
 * report table directly, to show that the menu fetches the ranking again instead of only reading
 * it from storage.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import braneren.safetyapp.safety.R;

public class LoginTest extends AppTest {

    @Test
    public void rightLoginStoresTheSessionAndTheMenuShowsIt() {
        LoginActivity login = loginAna();
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Ana Rojas", storage().getUserInfo().optString("name"));
        assertEquals(2, storage().getEnterprisePlaces().optJSONArray("places").length());
        assertEquals("Constructora Andes", storage().getEnterpriseInfo().optString("name"));
        assertEquals(1, storage().getRanking().optInt("index"));

        MainActivity menu = start(MainActivity.class, main);
        assertEquals("Ana Rojas", text(menu, R.id.userName));
        assertEquals("Prevencionista de Riesgos", text(menu, R.id.position));
        // The two images arrive after the menu starts, so await waits for both drawables instead
        // of asserting them at once.
        await(() -> ((ImageView) menu.findViewById(R.id.userImage)).getDrawable() != null
                && ((ImageView) menu.findViewById(R.id.companyImage)).getDrawable() != null);
    }

    @Test
    public void theMenuRefreshesTheRankingOnEveryResume() throws Exception {
        loginAna();
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        awaitCalls();
        assertEquals("RANKING\n#1 de 2", text(menu.get(), R.id.ranking));
        // Moving every seeded report to user u2 makes the logged-in user drop from first to second
        // of two.
        JSONArray reports = server.db.getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            reports.getJSONObject(i).put("userId", "u2");
        }
        // Pause then resume on the same controller, with no recreate, so only the resume path can
        // refresh the ranking.
        menu.pause().resume();
        awaitCalls();
        assertEquals("RANKING\n#2 de 2", text(menu.get(), R.id.ranking));
        // The refreshed ranking is written back to storage as well.
        assertEquals(2, storage().getRanking().optInt("index"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() {
        LoginActivity login = login("ana@example.com", "otra");
        assertEquals("Email o contraseña incorrectos", alertMessage());
        assertNull(storage().getToken());
        assertNull(storage().getUserInfo());
        assertNull(next(login));
    }
}
