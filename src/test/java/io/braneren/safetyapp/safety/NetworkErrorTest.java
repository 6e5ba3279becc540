/*
 * Drives the evaluation list into its two failure paths, a token the server refuses and a server
 * that is down. Each case expects the matching alert text and an empty list.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import braneren.safetyapp.safety.R;

public class NetworkErrorTest extends AppTest {

    private void assertFailedListShows(String error) {
        EvaluarActivity screen = start(EvaluarActivity.class, new Intent());
        assertEquals(error, alertMessage());
        assertEquals(0, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aRefusedTokenShowsTheServersError() {
        loginAna();
        // The token is replaced while the other four stored values are passed back, since login
        // stores nothing unless all five are present.
        storage().login("caducado", storage().getUserInfo().toString(), storage().getEnterprisePlaces().toString(),
                storage().getEnterpriseInfo().toString(), storage().getRanking().toString());
        assertFailedListShows("Sesión inválida");
    }

    @Test
    public void aStoppedServerShowsThatItCannotConnect() {
        loginAna();
        server.stop();
        assertFailedListShows("No se pudo conectar con el servidor");
    }
}
