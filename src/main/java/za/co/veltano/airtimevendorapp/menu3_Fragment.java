/*
 * Renders the vendor instructions page as HTML and inserts the logged-in user's "mobile" value
 * from the "LoggedDetails" shared preferences as the deposit reference number. onCreateView
 * inflates the layout, reads the preferences, builds the text and sets it on the TextView. It then
 * returns the root view for the fragment to display.
 */
package za.co.veltano.airtimevendorapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class menu3_Fragment extends Fragment{

    String htmlText;
    View rootview;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment framework attaches the returned view to the
       // container itself.
       rootview = inflater.inflate(R.layout.menu3_layout,container,false);
        TextView htmlTextView = (TextView) rootview.findViewById(R.id.etInstructions);
        // Get shared preferences
        SharedPreferences loggedDetails = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
        // The mobile value is read with a null default, and string concatenation then inserts the
        // text "null" as the reference when no mobile is stored.
        htmlText = "<b>Instructions</b>" +
                "<br><br><b>TO GET STARTED</b> " +
                "<br>To top up your airtime balance with TopUp Shop deposit your funds via EFT or ATM Deposit into the following account" +
                "<br><br><b>EXAMPLE HOLDINGS PTY LTD" +
                "<br>First National Bank" +
                "<br>Acc Number 00000000000" +
                "<br>Branch Code 254 005" +
                "<br><br>REFERENCE NUMBER  "+loggedDetails.getString("mobile", null)+"</b>" +
                "<br><br><b>Please Note : If you use an ATM to deposit your money, there will be a bank charge of R5 for every R500." +
                "We don't encourage our vendors to use over the counter bank deposit. We encourage only EFT and ATM deposits.</b>" +
                " <br><br>The amount deposited will be credited into your TopUp Shop Account to enable you to start selling  airtime." +
                "<br><br><b>SELLING INSTRUCTIONS</b><br/>After successful login you are presented with the Airtime till, where you will find " +
                "the different mobile network operators logos." +
                "<br/><br><b>TO SELL</b><br>Click on a Network Provider of your choice e.g VODACOM" +
                "<br><br>Thereafter you will be presented with the different airtime denominations on offer for that mobile network provider." +
                "<br><br>Choose the Airtime you would like to sell e.g VODACOM R2, tap on it and you are presented with the Sell Voucher Buttons" +
                "<br><br>Choose to get a PIN or Direct Topup. If you choose Direct Topup , you will be asked to enter the mobile number to topup" +
                "<br><br>RED BUTTON to decline and GREEN BUTTON to accept." +
                "<br><br>";
        // fromHtml renders the b, br and br/ tags as bold text and line breaks, so the
        // instructions show formatted rather than as raw markup.
        htmlTextView.setText(Html.fromHtml(htmlText,null,null));
        return rootview;

    }


}
