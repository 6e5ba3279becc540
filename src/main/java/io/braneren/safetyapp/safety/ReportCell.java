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

    static void updateQualify(View cell, JSONObject dd) {

        try {
            SimpleDateFormat format = null;
            format= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date date = format.parse(dd.getString("createdAt"));

            TextView date2 = (TextView)cell.findViewById(R.id.date3);

            Date date222 = null;
            SimpleDateFormat format2= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            date222 = format2.parse(dd.getString("solvedAt"));

            Long diff = date222.getTime() - date.getTime();
            diff = diff/(1000*60*60*24);

            date2.setText(" " + diff);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView text = (TextView)cell.findViewById(R.id.reportCode);
            int x = Integer.parseInt(dd.getString("correlativeId"));
            text.setText(String.format("%04d", x));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView text = (TextView)cell.findViewById(R.id.reportTitle);
            text.setText(dd.getString("name"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ImageView imageView = (ImageView)cell.findViewById(R.id.imageViewReport);
            imageView.setImageDrawable(null);
            String url =  dd.getJSONObject("images").getString("thumbnail");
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
            String url =  dd.getJSONObject("solved").getJSONObject("images").getString("thumbnail");
            ImageLoader.getInstance().displayImage(url,imageView);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    static void update(View cell,JSONObject dd,boolean viewing_closed) {

        try
        {
            TextView place_1 = (TextView)cell.findViewById(R.id.reportPlace1);
            TextView place_2 = (TextView)cell.findViewById(R.id.reportPlace2);
            TextView place_3 = (TextView)cell.findViewById(R.id.reportPlace3);

            place_1.setText(dd.getJSONObject("_placeFirst").getString("name"));
            place_2.setText(dd.getJSONObject("_placeSecond").getString("name"));
            place_3.setText(dd.getJSONObject("_placeThird").getString("name"));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView probText = (TextView)cell.findViewById(R.id.probability);
            TextView proba = (TextView)cell.findViewById(R.id.proba);
            int x = dd.getInt("probability");
            probText.setText("" + x);

            probText.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));
            proba.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));

            probText = (TextView)cell.findViewById(R.id.consecuence);
            proba = (TextView)cell.findViewById(R.id.conse);
            x = dd.getInt("consequence");
            probText.setText("" + x);

            probText.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));
            proba.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor(x)));

            probText = (TextView)cell.findViewById(R.id.evaulation);
            proba = (TextView)cell.findViewById(R.id.eva);
            x = dd.getInt("consequence") * dd.getInt("probability");
            probText.setText("" + x);

            probText.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor25(x)));
            proba.setTextColor(cell.getResources().getColor(SelectorAdapter.getColor25(x)));

            TextView textViewComments = (TextView)cell.findViewById(R.id.comments);
            textViewComments.setText(dd.getJSONArray("comments").length()+" ");

            TextView textViewLikes = (TextView)cell.findViewById(R.id.likes);
            textViewLikes.setText(dd.getJSONArray("likes").length()+" ");

            TextView date = (TextView)cell.findViewById(R.id.date3);

            View hacedias = (View) cell.findViewById(R.id.hacedias);
            View respuestarel = (View) cell.findViewById(R.id.repuestarel);

            if (viewing_closed) {

                date.setVisibility(View.VISIBLE);
                try {
                    SimpleDateFormat format = null;
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    Date date1 = format.parse(dd.getString("createdAt"));

                    Date date2 = null;
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    date2 = format2.parse(dd.getString("closedAt"));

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
                SimpleDateFormat format = null;
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = format.parse(dd.getString("createdAt"));

                Long diff = now.getTime() - date1.getTime();
                diff = diff / (1000 * 60 * 60 * 24);

                respuestarel.setVisibility(View.GONE);
                hacedias.setVisibility(View.VISIBLE);
                date.setText(" " + diff);
            }

            TextView txt = (TextView)cell.findViewById(R.id.name);
            txt.setText(dd.getJSONObject("user").getString("name"));

            txt = (TextView)cell.findViewById(R.id.reportCode);
            int x1 = Integer.parseInt(dd.getString("correlativeId"));
            txt.setText(String.format("%04d", x1));

            txt = (TextView)cell.findViewById(R.id.reportTitle);
            txt.setText(dd.getString("name"));

            ImageView img = (ImageView)cell.findViewById(R.id.imageViewReport);

            ImageView imgA;
            ImageView imgB;
            if (viewing_closed)
            {
                img.setVisibility(View.GONE);
                imgA = (ImageView)cell.findViewById(R.id.imageViewReport2A);
                imgB = (ImageView)cell.findViewById(R.id.imageViewReport2B);
                imgA.setVisibility(View.VISIBLE);
                imgB.setVisibility(View.VISIBLE);

                try {
                    imgA.setImageDrawable(null);
                    String url =  dd.getJSONObject("images").getString("thumbnail");
                    ImageLoader.getInstance().displayImage(url,imgA);
                }catch(Exception e3){e3.printStackTrace();}

                try {
                    imgB.setImageDrawable(null);
                    String url =  dd.getJSONObject("solved").getJSONObject("images").getString("thumbnail");
                    ImageLoader.getInstance().displayImage(url,imgB);
                }catch(Exception e3){e3.printStackTrace();}

                return;
            }

            img.setImageDrawable(null);
            String url = dd.getJSONObject("images").getString("thumbnail");
            ImageLoader.getInstance().displayImage(url,img);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

}
