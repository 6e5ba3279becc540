package io.braneren.safetyapp.safety;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import braneren.safetyapp.safety.R;

public class SelectActivity extends Activity {
    /**
     * Index into messages and colors, so the order must match their rows: probability,
     * consequence, response time, quality.
     */
    public static final Integer EVALTYPE_PROBABILIDAD = 0;
    public static final Integer EVALTYPE_CONSECUENCIA = 1;
    public static final Integer EVALTYPE_TIEMPO = 2;
    public static final Integer EVALTYPE_CALIDAD = 3;

    /**
     * Extra key under which the caller passes one of the EVALTYPE_* indices; each page reads it to
     * pick its row of text and colors.
     */
    public static final String EVALTYPE = "intent.evalType";

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 5;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * One row per evaluation type and one entry per page, so each row needs NUM_PAGES (5) entries
     * and the row order must follow the EVALTYPE_* values.
     */
    private static final String[][] messages = {
            { "BAJA / LOW", "MEDIA BAJA / MID LOW", "MEDIA / MID", "MEDIA ALTA / MID HIGH", "ALTA / HIGH" },
            { "LEVE / SLIGHT", "MEDIA LEVE / MEDIUM SLIGHT", "MEDIA / MID", "MEDIA SEVERA / MEDIUM SEVERE", "SEVERA / SEVERE" },
            { "MUY LENTO / SLOWER","LENTO / SLOW","ADECUADO / CORRECT","R\u00c1PIDO / FAST","MUY R\u00c1PIDO /FASTER"},
            { "BAJA / LOW", "MEDIA BAJA / MID LOW", "MEDIA / MID", "MEDIA ALTA /MID HIGH", "ALTA / HIGH" },
    };


    /**
     * Color resource per type and page. The first two rows run green to red as the value rises;
     * the last two run red to green, because for time and quality a higher value is better.
     */
    private static final Integer [][] colors = {
            { R.color.sel_green, R.color.sel_yellow, R.color.sel_orange, R.color.sel_orange_dark, R.color.sel_red },
            { R.color.sel_green, R.color.sel_yellow, R.color.sel_orange, R.color.sel_orange_dark, R.color.sel_red },
            { R.color.sel_red, R.color.sel_orange_dark, R.color.sel_orange, R.color.sel_yellow,R.color.sel_green},
            { R.color.sel_red, R.color.sel_orange_dark, R.color.sel_orange, R.color.sel_yellow,R.color.sel_green},
    };

    /**
     * Ids of the five small number buttons, indexed by page; a click on entry i returns the value
     * i + 1.
     */
    private static final Integer [] button = {
            R.id.smallNumber1,
            R.id.smallNumber2,
            R.id.smallNumber3,
            R.id.smallNumber4,
            R.id.smallNumber5,
    };

    /**
     * Title per evaluation type, indexed by the EVALTYPE_* value.
     */
    private static final String [] title = {
            "PROBABILIDAD / PROBABILITY",
            "CONSECUENCIA / CONSEQUENCE",
            "TIEMPO DE RESPUESTA / RESPONSE TIME",
            "CALIDAD / QUALITY"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        getActionBar().hide();

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // The first argument draws pages in reverse order, so the page sliding in from the right
        // sits under the current one, as DepthPageTransformer expects.
        mPager.setPageTransformer(true, new DepthPageTransformer());
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // The back button moves back one page; on the first page it returns RESULT_CANCELED, so
        // the caller gets no number.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, cancel the selection and close.

            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * A fragment representing a single step in a wizard.
     */
    public static class ScreenSlidePageFragment extends Fragment {
        //The position of the parent view in the flow
        public int position;

        @Override
        public void onStart()
        {
            // Captured as final so the click listeners below can call back into the activity.
            final SelectActivity   activity = (SelectActivity)getActivity();
            Bundle bundle = getActivity().getIntent().getExtras();
            super.onStart();
            // The arguments outlive a recreation of the screen, which makes the fragment anew.
            position = getArguments().getInt("position");

            // Process the view
            //-----------------------------------------------------------------------------------------------------
            // - Set the number show at the move corner
            ((TextView) getView().findViewById(R.id.number)).setText("" + (position + 1));
            // The tag stores the page value offset by 10000, e.g. page index 2 gives 10003;
            // onSelectNumber accepts only 10001..10005 and subtracts the offset.
            getView().findViewById(R.id.evaluar).setTag(position + 1 + 10000);

            // * In case we are selecting "quality" we modify the button text
            int type = bundle.getInt(EVALTYPE);
            // Compares a boxed Integer with an int, so the Integer is unboxed and the values are
            // compared.
            if( SelectActivity.EVALTYPE_CALIDAD == type )
            {
                // Modified the text
                ((Button)getView().findViewById(R.id.evaluar)).setText("CALIFICAR");
            }

            // - Set the background color of the parent view
            getView().findViewById(R.id.content).setBackgroundColor(getResources().getColor(colors[type][position]));

            // - Set the selected background for the current position
            getView().findViewById(button[position]).setBackgroundResource(R.drawable.button_circle_seleccionado);

            //-----------------------------------------------------------------------------------------------------

            // Claro esta parte de darle el evento a los botones se puede hacer solo una vez al cargar el primer view
            //-----------------------------------------------------------------------------------------------------
            // Set on item selected to trigger the expected behavior
            for(int i = 0; i < button.length ; i++ )
            {
                // Listeners are set again on every onStart, which replaces the previous ones; a
                // click ends the activity with that button's number.
                getView().findViewById(button[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Any exception from the selection is printed and not passed on, so a
                            // failed click leaves the activity open.
                            activity.onNumberSelected(view);
                            Log.d("TAG", "OVERRIDE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            ((TextView)getView().findViewById(R.id.selectSubtitle)).setText(messages[type][position]);
            ((TextView)getView().findViewById(R.id.selectTitle)).setText(title[type]);
            //----------------------------------------------------------------------------------------------------
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout resource that'll be returned

            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_select, container, false);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            ((LinearLayout)getView().findViewById(R.id.linearLayout2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing
                }
            });
        }


    }

    /**
     * Creates one fragment per page and passes its position as an argument before it is shown;
     * the fragment reads that position in onStart as the index into the tables above.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ScreenSlidePageFragment f = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            f.setArguments(args);
            return f;
        }

        @Override
        public int getCount() {

            return NUM_PAGES;
        }
    }

    /**
     * Not used by onCreate, which installs DepthPageTransformer; kept as an alternative page
     * animation.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Margins are half the space lost by scaling. For example, at position 0.5 the
                // scale is 0.85, so on a 1000 px wide page horzMargin is 75.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Pages leaving to the left slide as usual. The page coming from the right stays in place,
     * fades in and grows from MIN_SCALE up to 1.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets every property, because the pager reuses views that an earlier call may
                // have left scaled or moved.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For example, at position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Returns the number stored in the tag of the pressed view (10001..10005) as the result.
     */
    public void onSelectNumber(View view) {
        // Casting the tag to int throws if the tag is null or not an Integer; ints outside
        // 10001..10005 are ignored.
        int j = (int)view.getTag();

        if( j < 10001 || j > 10005 )
            return;

        j = j - 10000;
        // Par pasar el valor seleccionado

        Intent returnIntent = new Intent();
        returnIntent.putExtra("number",j);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * This method is executed when an item is selected.
     */
    public void onNumberSelected(View v) {
        // Defaults to 1, so a view whose id matches no case returns 1.
        int selection = 1;
        switch(v.getId())
        {
            case R.id.smallNumber1:
                selection =1;
                break;
            case R.id.smallNumber2:
                selection =2;
                break;
            case R.id.smallNumber3:
                selection =3;
                break;
            case R.id.smallNumber4:
                selection =4;
                break;
            case R.id.smallNumber5:
                selection =5;
                break;
        }

        // Par pasar el valor seleccionado
        Intent returnIntent = new Intent();
        returnIntent.putExtra("number",selection);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
