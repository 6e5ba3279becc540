/*
 * Exercises the app's parsing, session storage and colour rules without any screen, on Robolectric
 * for the application context that Storage takes. TREE is a three-level place with one malformed
 * child, so a single string covers both nested parsing and bad entries. The colour tests list
 * values on each side of a band edge, so moving any threshold by one fails a row.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.braneren.safetyapp.safety.dtos.PlaceObject;
import io.braneren.safetyapp.safety.dtos.PlacesDto;
import io.braneren.safetyapp.safety.storage.Storage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import braneren.safetyapp.safety.R;

/** The app's rules that need no screen: places parsing, the session store and the color scales. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Its second child is a plain string, not an object, which PlaceObject turns into a null slot
     * rather than skipping, so the array length stays 2.
     */
    private static final String TREE = "{\"id\":\"p1\",\"name\":\"Obra\",\"children\":["
            + "{\"id\":\"p1-1\",\"name\":\"Torre\",\"children\":[{\"id\":\"p1-1-1\",\"name\":\"Piso 3\"}]},"
            + "\"no es un lugar\"]}";

    @Test
    public void placesDtoGivesThePlacesOnlyWhenSuccessIsOne() throws Exception {
        assertEquals(1, new PlacesDto(new JSONObject("{\"success\":1,\"places\":[" + TREE + "]}")).getPlaces().length);
        assertNull(new PlacesDto(new JSONObject("{\"success\":0,\"places\":[" + TREE + "]}")).getPlaces());
        // A missing success field counts as failure, the same as 0.
        assertNull(new PlacesDto(new JSONObject("{\"places\":[" + TREE + "]}")).getPlaces());
    }

    @Test
    public void placeObjectParsesTheTreeAndLeavesMissingChildrenNull() throws Exception {
        PlaceObject top = new PlaceObject(new JSONObject(TREE));
        assertEquals(2, top.getChildren().length);
        PlaceObject leaf = top.getChildren()[0].getChildren()[0];
        assertEquals("p1-1-1", leaf.getId());
        assertEquals("Piso 3", leaf.getName());
        assertNull(leaf.getChildren());
        // The malformed entry keeps its index as null, so code walking children must check each
        // element.
        assertNull(top.getChildren()[1]);
    }

    @Test
    public void storageLoginStoresAllFiveValuesOrNothing() {
        Storage storage = new Storage(RuntimeEnvironment.getApplication());
        String[] values = {"tok", "{\"name\":\"Ana\"}", "{\"places\":[]}", "{\"name\":\"Andes\"}", "{\"index\":1}"};
        // Each pass nulls a different one of the five values on the same Storage. After any failed
        // login no value may be readable, so a partial session never appears.
        for (int missing = 0; missing < values.length; missing++) {
            String[] v = values.clone();
            v[missing] = null;
            assertFalse(storage.login(v[0], v[1], v[2], v[3], v[4]));
            assertNull(storage.getToken());
            assertNull(storage.getUserInfo());
            assertNull(storage.getEnterprisePlaces());
            assertNull(storage.getEnterpriseInfo());
            assertNull(storage.getRanking());
        }
        assertTrue(storage.login(values[0], values[1], values[2], values[3], values[4]));
        assertEquals("tok", storage.getToken());
        assertEquals("Ana", storage.getUserInfo().optString("name"));
        assertEquals(0, storage.getEnterprisePlaces().optJSONArray("places").length());
        assertEquals("Andes", storage.getEnterpriseInfo().optString("name"));
        assertEquals(1, storage.getRanking().optInt("index"));
    }

    @Test
    public void getColor25RisesFromGreenToRed() {
        // The rising bands, as read from the rows, are 2 green, 3 to 6 yellow, 7 to 11 orange, 12
        // to 17 dark orange, and 18 red.
        int[][] table = {
                {2, R.color.sel_green}, {3, R.color.sel_yellow}, {6, R.color.sel_yellow},
                {7, R.color.sel_orange}, {11, R.color.sel_orange}, {12, R.color.sel_orange_dark},
                {17, R.color.sel_orange_dark}, {18, R.color.sel_red}};
        for (int[] row : table) {
            assertEquals("value " + row[0], row[1], SelectorAdapter.getColor25(row[0]));
        }
    }

    @Test
    public void iGetColor25FallsFromGreenToRed() {
        // The mirror image for falling scores is 19 green, 13 to 18 yellow, 8 to 12 orange, 4 to 7
        // dark orange, and 3 red.
        int[][] table = {
                {19, R.color.sel_green}, {18, R.color.sel_yellow}, {13, R.color.sel_yellow},
                {12, R.color.sel_orange}, {8, R.color.sel_orange}, {7, R.color.sel_orange_dark},
                {4, R.color.sel_orange_dark}, {3, R.color.sel_red}};
        for (int[] row : table) {
            assertEquals("value " + row[0], row[1], SelectorAdapter.iGetColor25(row[0]));
        }
    }

    @Test
    public void getColorMapsOneToFiveAndNothingElse() {
        int[] colors = {R.color.sel_green, R.color.sel_yellow, R.color.sel_orange, R.color.sel_orange_dark, R.color.sel_red};
        for (int value = 1; value <= 5; value++) {
            assertEquals("value " + value, colors[value - 1], SelectorAdapter.getColor(value));
        }
        // A value past 5 is expected to yield 0 rather than a colour resource id.
        assertEquals(0, SelectorAdapter.getColor(6));
    }
}
