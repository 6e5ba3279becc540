/*
 * Runs a three-level place picker backed by the enterprise places kept in Storage. updatePlaces
 * walks the stored tree from the top, following the chosen index at each level, fills parallel id
 * and name arrays for the three levels, and loads the names into three spinners. A choice arrives
 * either from a spinner through onItemSelected or from a dialog list built with getListAdapter and
 * getOnItemClickListener. Both paths store the index, reset the levels below to 0, report the new
 * id to SpinnerAction and call updatePlaces again. While firsttime is set, spinner callbacks steer
 * each level to the place names saved in the user info.
 */
package io.braneren.safetyapp.safety.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import io.braneren.safetyapp.safety.dtos.PlaceObject;
import io.braneren.safetyapp.safety.dtos.PlacesDto;
import io.braneren.safetyapp.safety.storage.Storage;

import braneren.safetyapp.safety.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerHelper implements AdapterView.OnItemSelectedListener {
    /**
     * Chosen position at each level; index i addresses both id_levelN[i] and data_levelN[i]. Level
     * 2 and 3 positions are relative to the children of the place chosen above, which is why a
     * change above resets them to 0.
     */
    public int selected_level1 = 0;
    public int selected_level2 = 0;
    public int selected_level3 = 0;

    /**
     * Start empty so the getLevelNId methods return null before the first updatePlaces.
     */
    public String[] id_level1 = new String[0];
    public String[] id_level2 = new String[0];
    public String[] id_level3 = new String[0];

    private Activity mActivity;
    private SpinnerAction sa;

    /**
     * Display names parallel to the id arrays; null until updatePlaces runs, and getListAdapter,
     * the click listeners and onItemSelected read them.
     */
    String[] data_level1;
    String[] data_level2;
    String[] data_level3;

    /**
     * sa may be null; every call to levelChange checks it first.
     */
    public SpinnerHelper(Activity mActivity, SpinnerAction sa, boolean addAll) {
        this.mActivity = mActivity;
        this.sa = sa;
    }

    public void updatePlaces() {
        // The stored places are read again on each call, so a rebuild reflects what Storage holds
        // at that moment.
        PlacesDto placesDto = new PlacesDto(new Storage(mActivity).getEnterprisePlaces());
        // Missing places (getPlaces returned null) or a place without children leave the levels
        // below it empty. This throws if an index is past the end.
        PlaceObject[] none = new PlaceObject[0];
        PlaceObject[] firstLevelPlaces = placesDto.getPlaces() != null ? placesDto.getPlaces() : none;
        // Example: with three top places and selected_level1 = 2, level 2 lists the children of
        // the third place, and level 3 lists the children of that child at position
        // selected_level2.
        PlaceObject[] secondLevelPlaces = firstLevelPlaces.length > 0 && firstLevelPlaces[selected_level1].getChildren() != null
                ? firstLevelPlaces[selected_level1].getChildren() : none;
        PlaceObject[] thirdLevelPlaces = secondLevelPlaces.length > 0 && secondLevelPlaces[selected_level2].getChildren() != null
                ? secondLevelPlaces[selected_level2].getChildren() : none;

        int[] levelSizes = {firstLevelPlaces.length, secondLevelPlaces.length, thirdLevelPlaces.length};

        // Each id array and its name array are sized from the same count, so they always have
        // equal length after this call.
        this.id_level1 = new String[levelSizes[0]];
        this.id_level2 = new String[levelSizes[1]];
        this.id_level3 = new String[levelSizes[2]];

        this.data_level1 = new String[levelSizes[0]];
        this.data_level2 = new String[levelSizes[1]];
        this.data_level3 = new String[levelSizes[2]];

        // Copying id and name at the same index keeps a spinner position usable as an index into
        // the id arrays.
        for (int i = 0; i < levelSizes[0]; i++) {
            this.id_level1[i] = firstLevelPlaces[i].getId();
            this.data_level1[i] = firstLevelPlaces[i].getName();
        }
        for (int i = 0; i < levelSizes[1]; i++) {
            this.id_level2[i] = secondLevelPlaces[i].getId();
            this.data_level2[i] = secondLevelPlaces[i].getName();
        }
        for (int i = 0; i < levelSizes[2]; i++) {
            this.id_level3[i] = thirdLevelPlaces[i].getId();
            this.data_level3[i] = thirdLevelPlaces[i].getName();
        }

        fillSpinnerData(data_level1, data_level2, data_level3);
    }

    private void fillSpinnerData(String[] data_level1, String[] data_level2, String[] data_level3) {
        // The spinners are looked up in the activity's current layout on each call.
        Spinner[] spinnerLevels = {(Spinner) mActivity.findViewById(R.id.spinner1),
                (Spinner) mActivity.findViewById(R.id.spinner2),
                (Spinner) mActivity.findViewById(R.id.spinner3)};

        String[][] data_levels = {data_level1, data_level2, data_level3};
        int[] selected_levels = {selected_level1, selected_level2, selected_level3};

        if (spinnerLevels.length == data_levels.length) {
            for (int i = 0; i < spinnerLevels.length; i++) {
                spinnerLevels[i].setOnItemSelectedListener(null);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.nuevo_reporte_spinner, data_levels[i]);
                spinnerLevels[i].setAdapter(adapter);
                // The tag is the level number 0 to 2 that onItemSelected reads to tell which
                // spinner fired.
                spinnerLevels[i].setTag(i);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Reselects the stored index in the new adapter so the rebuilt spinner keeps
                // showing the current choice.
                spinnerLevels[i].setSelection(selected_levels[i]);
                spinnerLevels[i].setOnItemSelectedListener(this);
                spinnerLevels[i].setPrompt("Nivel " + (i + 1));
            }
        }
    }

    /**
     * Builds a list adapter for a dialog showing level nivel (0, 1 or 2). The names array is
     * captured when the adapter is created, so a later updatePlaces does not change an adapter
     * already built; call this after updatePlaces.
     */
    public BaseAdapter getListAdapter(final int nivel) {
        class NivelAdapter extends BaseAdapter {
            String[] data;

            NivelAdapter() {
                switch (nivel) {
                    case 0:
                        data = data_level1;
                        break;
                    case 1:
                        data = data_level2;
                        break;
                    case 2:
                        data = data_level3;
                        break;
                }
            }

            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated for every position, convertView is not reused, and the row
                // view itself is the TextView.
                View v = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);

                TextView tv = (TextView) v;
                tv.setText(data[position]);

                return v;
            }

        }
        return new NivelAdapter();
    }

    /**
     * Returns the click handler for the dialog of level nivel, or null for any other value. Each
     * handler stores the clicked index, resets the lower levels, reports the new id, rebuilds
     * through updatePlaces, relabels the trigger buttons and closes the dialog.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener(int nivel, final Dialog dialog) {
        AdapterView.OnItemClickListener listener = null;
        switch (nivel) {
            case 0:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        selected_level1 = i;
                        selected_level2 = 0;
                        selected_level3 = 0;
                        // getLevel1Id reads id_level1, which does not change when only the index
                        // changes, so the reported id is that of the clicked place.
                        if (sa != null) {
                            sa.levelChange(0, getLevel1Id());
                        }
                        // Must follow the index change so the level 2 and 3 arrays are rebuilt
                        // from the newly chosen parent.
                        updatePlaces();

                        // Any exception while finding or labelling the buttons is swallowed so the
                        // dialog is still dismissed; the lower buttons fall back to their level
                        // captions.
                        try {
                            ((Button) mActivity.findViewById(R.id.trigger1)).setText(data_level1[i]);
                            ((Button) mActivity.findViewById(R.id.trigger2)).setText("Nivel 2");
                            ((Button) mActivity.findViewById(R.id.trigger3)).setText("Nivel 3");
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                };
                break;
            case 1:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        selected_level2 = i;
                        selected_level3 = 0;
                        if (sa != null) {
                            sa.levelChange(1, getLevel2Id());
                        }
                        updatePlaces();

                        try {
                            ((Button) mActivity.findViewById(R.id.trigger2)).setText(data_level2[i]);
                            ((Button) mActivity.findViewById(R.id.trigger3)).setText("Nivel / Level 3");
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                };
                break;
            case 2:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        selected_level3 = i;
                        if (sa != null) {
                            sa.levelChange(2, getLevel3Id());
                        }
                        updatePlaces();

                        try {
                            ((Button) mActivity.findViewById(R.id.trigger3)).setText(data_level3[i]);
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                };
                break;
        }
        return listener;
    }

    /**
     * Null if the level is empty; throws ArrayIndexOutOfBoundsException if the selection is past
     * its end.
     */
    public String getLevel1Id() {
        return id_level1.length > 0 ? id_level1[selected_level1] : null;
    }

    public String getLevel2Id() {
        return id_level2.length > 0 ? id_level2[selected_level2] : null;
    }

    public String getLevel3Id() {
        return id_level3.length > 0 ? id_level3[selected_level3] : null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Level number stored by setTag in fillSpinnerData, unboxed from Integer.
        int tag = (int) adapterView.getTag();
        String place_first = "";
        String place_second = "";
        String place_third = "";

        // While restoring, the saved names of the user's first, second and third places are read
        // on each callback; if any is missing the JSON read fails and restoring stops.
        if (firsttime) {
            try {
                JSONObject userInfo = new Storage(mActivity).getUserInfo();
                place_first = userInfo.getJSONObject("_placeFirst").getString("name");
                place_second = userInfo.getJSONObject("_placeSecond").getString("name");
                place_third = userInfo.getJSONObject("_placeThird").getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                firsttime = false;
            }
        }
        switch (tag) {
            case 0:
                if ((int) adapterView.getTag() == 0) {
                    // Restore step: if the spinner shows a name other than the saved one, i is
                    // replaced by the index of the saved name in data_level1; with no match i
                    // stays as reported. Example: saved name "B", data_level1 = ["A", "B"],
                    // reported i = 0 gives i = 1, so selected_level1 moves from 0 to 1 and levels
                    // 2 and 3 are rebuilt under "B".
                    if(firsttime && !adapterView.getSelectedItem().toString().equals(place_first)) {
                        for(int j = 0; j < data_level1.length; j++) {
                            if(data_level1[j].equals(place_first)) {
                                i = j;
                                break;
                            }
                        }
                    }
                    // Only a changed index triggers work, so a callback that reports the already
                    // stored index, as after fillSpinnerData reselects it, does nothing.
                    if (selected_level1 != i) {
                        selected_level1 = i;
                        selected_level2 = 0;
                        selected_level3 = 0;
                        if (sa != null) {
                            // Reported before updatePlaces; id_level1 is unchanged at this point,
                            // so the id is that of position i.
                            sa.levelChange(tag, getLevel1Id());
                        }
                        updatePlaces();

                        // Button labels are best-effort; any exception here is ignored.
                        try {
                            ((Button) mActivity.findViewById(R.id.trigger1)).setText(data_level1[i]);
                            ((Button) mActivity.findViewById(R.id.trigger2)).setText("Nivel / Level 2");
                            ((Button) mActivity.findViewById(R.id.trigger3)).setText("Nivel 3 / Level 3");
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            case 1:
                if ((int) adapterView.getTag() == 1) {
                    // Same restore step as level 1, matched against the saved second place in
                    // data_level2.
                    if(firsttime && !adapterView.getSelectedItem().toString().equals(place_second)) {
                        for(int j = 0; j < data_level2.length; j++) {
                            if(data_level2[j].equals(place_second)) {
                                i = j;
                                break;
                            }
                        }
                    }
                    if (selected_level2 != i) {
                        selected_level2 = i;
                        selected_level3 = 0;
                        if (sa != null) {
                            sa.levelChange(tag, getLevel2Id());
                        }
                        updatePlaces();
                    }
                    // An empty third level never reports a selection, so restoring ends here.
                    if (data_level3.length == 0) {
                        firsttime = false;
                    }
                }
                break;
            case 2:
                if ((int) adapterView.getTag() == 2) {
                    if(firsttime) {
                        if (!adapterView.getSelectedItem().toString().equals(place_third)) {
                            for (int j = 0; j < data_level3.length; j++) {
                                if (data_level3[j].equals(place_third)) {
                                    i = j;
                                    break;
                                }
                            }
                        }
                        // Level 3 is the last restore step, whether or not the saved name was
                        // found.
                        firsttime =false;
                    }
                    // Same changed-index check as level 1; there is no lower level to reset.
                    if (selected_level3 != i) {
                        selected_level3 = i;
                        if (sa != null) {
                            sa.levelChange(tag, getLevel3Id());
                        }
                        updatePlaces();
                    }
                }
                break;
        }
    }

    /**
     * Only set to false on a JSON failure or after the level-3 restore (level 2 when level 3 is
     * empty).
     */
    public boolean firsttime = true;

    /**
     * No action; the stored indices stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
