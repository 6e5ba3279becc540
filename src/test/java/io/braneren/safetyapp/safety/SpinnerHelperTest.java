/*
 * Checks the three linked place spinners of the new-report screen. On opening they show the places
 * saved for the user, and changing the first level refills the second and third with the new
 * parent's children, each starting at its first entry.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import braneren.safetyapp.safety.R;

public class SpinnerHelperTest extends AppTest {

    private static String shown(NuevoReporte screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void theUsersSavedPlacesAreRestoredAndAParentResetsItsChildren() {
        login("luis@example.com", "secreto2");
        NuevoReporte screen = start(NuevoReporte.class, new Intent());
        assertEquals("Planta de Hormigón Quilicura", shown(screen, R.id.spinner1));
        assertEquals("Taller Mecánico", shown(screen, R.id.spinner2));
        assertEquals("Foso de mantención", shown(screen, R.id.spinner3));

        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(0);
        await(() -> true);
        assertEquals("Obra Edificio Los Aromos", shown(screen, R.id.spinner1));
        assertEquals("Torre A", shown(screen, R.id.spinner2));
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinner2)).getCount());
        assertEquals("Piso 3", shown(screen, R.id.spinner3));
    }
}
