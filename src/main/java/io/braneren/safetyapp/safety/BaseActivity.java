/*
 * Base for the screens in this package. Subclasses must handle the two action-bar button clicks.
 * customActionBar inflates one of two custom layouts into the platform action bar and turns off
 * its title and home icon.
 */
package io.braneren.safetyapp.safety;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import braneren.safetyapp.safety.R;

public abstract class BaseActivity extends Activity{

    abstract public void leftButtonClick(View v);
    abstract public void rightButtonClick(View v);

    public View customActionBar( String title, int type ){
        View customView = null;

        final ActionBar ab = getActionBar();
        if (ab != null) {

            LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A type of 0 picks actionbar_main, and every other value picks
            // actionbar_filter_custom.
            customView = inflator.inflate((0==type)?R.layout.actionbar_main : R.layout.actionbar_filter_custom, null);

            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME );
            ab.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

            // Only type 1 fills the title view; with type 0 the title argument is ignored.
            if (1==type){
                TextView title_view = (TextView) customView.findViewById(R.id.title) ;
                title_view.setText(title);

            }

        }

        // Returns null when the activity has no action bar.
        return customView;
    }

}
