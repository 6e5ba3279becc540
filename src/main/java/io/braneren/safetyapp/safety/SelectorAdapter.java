/*
 * Applies a number returned by the selection screen to one of two score fields on the calling
 * activity, colors it, and recomputes their product as an evaluation. onActivityResultForSelector
 * is meant to be called from an activity's onActivityResult. It picks the field by request code,
 * then updateEvaluacion reads both fields back and writes the product. getColor maps a single 1..5
 * score to a color resource, while getColor25 and iGetColor25 map a product of two scores in
 * opposite directions.
 */
package io.braneren.safetyapp.safety;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import braneren.safetyapp.safety.R;

public class SelectorAdapter {
    /**
     * Request codes the caller passes when starting the selector; the switch below routes the
     * result to a field by this code.
     */
    public static final int PROBABILIDAD = 1;
    public static final int CONSECUENCIA = 2;
    public static final int CALIDAD = 3;
    public static final int TIEMPO = 4;

    public static void onActivityResultForSelector(int requestCode, int resultCode, Intent data, Activity context) {
        // only handle an OK result
        if (resultCode == Activity.RESULT_OK) {
            // Both views are looked up on every call; CALIDAD reuses the probability view and
            // TIEMPO reuses the consequence view.
            TextView tProbabilidad   = (TextView)context.findViewById(R.id.probabilidad);
            TextView tConsecuencia   = (TextView)context.findViewById(R.id.consecuencia);


            switch(requestCode)
            {
                case PROBABILIDAD:
                    // A missing "number" extra counts as 1.
                    tProbabilidad.setText(Integer.toString(data.getIntExtra("number",1)));
                    tProbabilidad.setTextColor(
                            context.getResources().getColor(getColor(data.getIntExtra("number",1)))
                    );
                    break;
                case CONSECUENCIA:
                    tConsecuencia.setText(Integer.toString(data.getIntExtra("number",1)));
                    tConsecuencia.setTextColor(
                            context.getResources().getColor(getColor(data.getIntExtra("number",1)))
                    );
                    break;
                case CALIDAD:
                    tProbabilidad.setText(Integer.toString(data.getIntExtra("number",1)));
                    // For quality and time the color is inverted with 6 - n, so 5 maps to green
                    // and 1 to red; for example 2 becomes 4, sel_orange_dark.
                    tProbabilidad.setTextColor(
                            context.getResources().getColor(getColor(6 - data.getIntExtra("number",1)))
                    );
                    break;
                case TIEMPO:
                    tConsecuencia.setText(Integer.toString(data.getIntExtra("number",1)));
                    tConsecuencia.setTextColor(
                            context.getResources().getColor(getColor(6 - data.getIntExtra("number",1)))
                    );
                    break;
            }

            TextView tEvaluacion = (TextView)context.findViewById(R.id.evaluacion);
            updateEvaluacion(tProbabilidad, tConsecuencia, tEvaluacion, context);
        }
    }

    /**
     * Returns 0 for any value outside 1..5.
     */
    public static int getColor(int value)
    {
        int color = 0;
        switch (value)
        {
            case 1:
                color = R.color.sel_green;
                break;
            case 2:
                color = R.color.sel_yellow;
                break;
            case 3:
                color = R.color.sel_orange;
                break;
            case 4:
                color = R.color.sel_orange_dark;
                break;
            case 5:
                color = R.color.sel_red;
                break;
        }
        return color;
    }

    public static int getColor25(int value)
    {
        int color = 0;

        // Thresholds on the product: 1..2 green, 3..6 yellow, 7..11 orange, 12..17 dark orange, 18
        // and up red; for example 3 × 4 = 12 is dark orange.
        if (value < 3)
            color =  R.color.sel_green;
        else if (value < 7)
            color =  R.color.sel_yellow;
        else if (value < 12)
            color =  R.color.sel_orange;
        else if (value < 18)
            color =  R.color.sel_orange_dark;
        else
            color =  R.color.sel_red;
        return color;
    }

    // inverso para cierre
    public static int iGetColor25(int value)
    {
        int color = 0;

        // Mirror scale where high products are good: above 18 green, 13..18 yellow, 8..12 orange,
        // 4..7 dark orange, 3 and below red; for example 12 gives orange here.
        if (value > 18)
            color =  R.color.sel_green;
        else if (value > 12)
            color =  R.color.sel_yellow;
        else if (value > 7)
            color =  R.color.sel_orange;
        else if (value > 3)
            color =  R.color.sel_orange_dark;
        else
            color =  R.color.sel_red;
        return color;
    }

    private static void updateEvaluacion(TextView tProb, TextView tConsec, TextView tEval, Activity activity) {
        try {
            // Only recomputes when both fields parse to positive numbers; if either holds
            // non-numeric text the parse throws, the exception is logged, and the evaluation keeps
            // its old text.
            if (Integer.parseInt(tProb.getText().toString()) > 0 && Integer.parseInt(tConsec.getText().toString()) > 0) {
                int prob = Integer.parseInt(tProb.getText().toString());
                int cons = Integer.parseInt(tConsec.getText().toString());
                tEval.setText("" + prob * cons);

                // Exact class comparison, so only DetailReportCierreActivity itself, and not a
                // subclass, gets the inverted scale.
                if (activity.getClass() == DetailReportCierreActivity.class) {
                    tEval.setTextColor(
                            activity.getResources().getColor(iGetColor25(cons * prob))
                    );
                } else {
                    tEval.setTextColor(
                            activity.getResources().getColor(getColor25(cons * prob))
                    );
                }
            }
        }catch(Exception e)
        {
            Log.v("Safe Error: ", e.toString());
        }
    }
}
