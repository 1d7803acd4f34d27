/*
 * Shows a static contact page by inflating its layout and setting fixed HTML-formatted text on a
 * TextView. It reads no stored state.
 */
package za.co.veltano.airtimevendorapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class menu4_Fragment extends Fragment{

    String htmlText;
    View rootview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.menu4_layout,container,false);

       TextView htmlTextView = (TextView) rootview.findViewById(R.id.etContactUS);
        htmlText = "<b>CONTACT US</b>" +
                "<br><br>Email : info@topup-shop.example" +
                "<br><br><b>Phone : 000 000 0000 " +
                "<br>Website : http://www.topup-shop.example" +
                "<br><br><b>NB Live help support is also available on our website";
        // fromHtml converts the br and b tags into line breaks and bold, so the TextView shows
        // formatted text rather than the raw tags.
        htmlTextView.setText(Html.fromHtml(htmlText,null,null));
        return rootview;


    }


}
