/*
 * Binds one report's JSON onto a list-row view, with static methods for the evaluation-style row
 * and the general report row. Fields come from the report's nested objects: place names, user,
 * images, solved images, and comments and likes arrays. Dates are parsed with
 * ReportsViewerActivity.DATE_FORMAT and shown as whole days. Image views are cleared before
 * loading because rows may be reused and would otherwise briefly show an earlier report's picture.
 * Failures are caught and printed, so a missing field leaves its view unchanged rather than
 * crashing the list.
 */
package io.braneren.safetyapp.safety;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import braneren.safetyapp.safety.R;

import org.json.JSONObject;

public class ReportCell {

    /**
     * Fills the row used for rating a closed report: days from creation to solving, the padded
     * code, the title, and the before and after thumbnails. Each field has its own try, so one
     * missing key does not stop the others.
     */
    static void updateQualify(View cell, JSONObject report) {

        try {
            SimpleDateFormat format = new SimpleDateFormat(ReportsViewerActivity.DATE_FORMAT);
            // No time zone is set on this formatter, so both dates are read in the device zone;
            // since both use the same zone, the offset cancels in the difference.
            Date createdAt = format.parse(report.getString("createdAt"));

            TextView date = (TextView)cell.findViewById(R.id.date3);

            Date solvedAt = format.parse(report.getString("solvedAt"));

            Long diff = solvedAt.getTime() - createdAt.getTime();
            // Integer division by 86,400,000 ms gives whole days rounded down, so 36 hours shows
            // as 1.
            diff = diff/(1000*60*60*24);

            date.setText(" " + diff);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView text = (TextView)cell.findViewById(R.id.reportCode);
            int x = Integer.parseInt(report.getString("correlativeId"));
            // The correlative id is zero-padded to four digits, for example 42 becomes "0042";
            // longer numbers are shown in full.
            text.setText(String.format("%04d", x));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView text = (TextView)cell.findViewById(R.id.reportTitle);
            text.setText(report.getString("name"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ImageView imageView = (ImageView)cell.findViewById(R.id.imageViewReport);
            // Clears the old picture first so a reused row never shows the previous report's image
            // while the new one loads.
            imageView.setImageDrawable(null);
            String url =  report.getJSONObject("images").getString("thumbnail");
            ImageLoader.getInstance().displayImage(url,imageView);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try //solved image
        {
            ImageView imageView = (ImageView)cell.findViewById(R.id.imageViewReport_new);
            imageView.setImageDrawable(null);
            // The after image comes from report.solved.images.thumbnail, a separate object from
            // the report's own images.
            String url =  report.getJSONObject("solved").getJSONObject("images").getString("thumbnail");
            ImageLoader.getInstance().displayImage(url,imageView);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fills a report-list row. With viewing_closed it shows days from creation to closing and both
     * before and after thumbnails; otherwise it shows days since creation and one thumbnail. The
     * place names are in their own try. Everything after that shares one try, so the first missing
     * field, such as an absent comments array, skips every view after it.
     */
    static void update(View cell,JSONObject report,boolean viewing_closed) {

        try
        {
            TextView place_1 = (TextView)cell.findViewById(R.id.reportPlace1);
            TextView place_2 = (TextView)cell.findViewById(R.id.reportPlace2);
            TextView place_3 = (TextView)cell.findViewById(R.id.reportPlace3);

            place_1.setText(report.getJSONObject("_placeFirst").getString("name"));
            place_2.setText(report.getJSONObject("_placeSecond").getString("name"));
            place_3.setText(report.getJSONObject("_placeThird").getString("name"));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView value = (TextView)cell.findViewById(R.id.probability);
            TextView label = (TextView)cell.findViewById(R.id.proba);
            int x = report.getInt("probability");
            value.setText("" + x);

            // Probability and consequence are each coloured through SelectorAdapter.getColor, and
            // the label is given the same colour as its number.
            value.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));
            label.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));

            value = (TextView)cell.findViewById(R.id.consecuence);
            label = (TextView)cell.findViewById(R.id.conse);
            x = report.getInt("consequence");
            value.setText("" + x);

            value.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));
            label.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));

            value = (TextView)cell.findViewById(R.id.evaulation);
            label = (TextView)cell.findViewById(R.id.eva);
            // The evaluation is consequence times probability, for example 3 x 4 = 12, and it uses
            // getColor25 instead of getColor for its colour.
            x = report.getInt("consequence") * report.getInt("probability");
            value.setText("" + x);

            value.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor25(x)));
            label.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor25(x)));

            TextView textViewComments = (TextView)cell.findViewById(R.id.comments);
            // Shows counts only: the lengths of the comments and likes arrays, each followed by a
            // space.
            textViewComments.setText(report.getJSONArray("comments").length()+" ");

            TextView textViewLikes = (TextView)cell.findViewById(R.id.likes);
            textViewLikes.setText(report.getJSONArray("likes").length()+" ");

            TextView date = (TextView)cell.findViewById(R.id.date3);

            View hacedias = cell.findViewById(R.id.hacedias);
            View respuestarel = cell.findViewById(R.id.repuestarel);

            // Closed reports measure creation to closedAt. If either date is missing or
            // unparseable, the day count is hidden instead of stopping the rest of the row.
            if (viewing_closed) {

                date.setVisibility(View.VISIBLE);
                try {
                    SimpleDateFormat format = new SimpleDateFormat(ReportsViewerActivity.DATE_FORMAT);
                    Date date1 = format.parse(report.getString("createdAt"));

                    Date date2 = format.parse(report.getString("closedAt"));

                    Long diff = date2.getTime() - date1.getTime();
                    diff = diff / (1000 * 60 * 60 * 24);

                    date.setText(" " + diff);
                } catch (Exception ex) {
                    date.setVisibility(View.GONE);
                }
            }
            else
            {
                date.setVisibility(View.VISIBLE);
                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat(ReportsViewerActivity.DATE_FORMAT);
                // Open reports parse createdAt as UTC before comparing with the current time. A
                // parse failure here is not caught locally, so it falls to the outer catch and
                // skips the rest of the row.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = format.parse(report.getString("createdAt"));

                // Example: created 50 hours ago gives 180,000,000 ms, which divides to 2 days.
                Long diff = now.getTime() - date1.getTime();
                diff = diff / (1000 * 60 * 60 * 24);

                // In open mode the "days ago" view is shown and the response-time view is hidden.
                respuestarel.setVisibility(View.GONE);
                hacedias.setVisibility(View.VISIBLE);
                date.setText(" " + diff);
            }

            TextView txt = (TextView)cell.findViewById(R.id.name);
            txt.setText(report.getJSONObject("user").getString("name"));

            txt = (TextView)cell.findViewById(R.id.reportCode);
            int x1 = Integer.parseInt(report.getString("correlativeId"));
            txt.setText(String.format("%04d", x1));

            txt = (TextView)cell.findViewById(R.id.reportTitle);
            txt.setText(report.getString("name"));

            ImageView img = (ImageView)cell.findViewById(R.id.imageViewReport);

            ImageView imgA;
            ImageView imgB;
            // Closed rows hide the single image and show two: imgA gets the report thumbnail and
            // imgB the solved thumbnail. Each has its own try, so a report with no solved image
            // still shows the first one.
            if (viewing_closed)
            {
                img.setVisibility(View.GONE);
                imgA = (ImageView)cell.findViewById(R.id.imageViewReport2A);
                imgB = (ImageView)cell.findViewById(R.id.imageViewReport2B);
                imgA.setVisibility(View.VISIBLE);
                imgB.setVisibility(View.VISIBLE);

                try {
                    imgA.setImageDrawable(null);
                    String url =  report.getJSONObject("images").getString("thumbnail");
                    ImageLoader.getInstance().displayImage(url,imgA);
                }catch(Exception e3){e3.printStackTrace();}

                try {
                    imgB.setImageDrawable(null);
                    String url =  report.getJSONObject("solved").getJSONObject("images").getString("thumbnail");
                    ImageLoader.getInstance().displayImage(url,imgB);
                }catch(Exception e3){e3.printStackTrace();}

                // Returns early so the single-image load below, which applies only to open rows,
                // is skipped.
                return;
            }

            // Open rows load only the report's own thumbnail; imageViewReport2A and 2B are not
            // touched on this path.
            img.setImageDrawable(null);
            String url = report.getJSONObject("images").getString("thumbnail");
            ImageLoader.getInstance().displayImage(url,img);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

}
