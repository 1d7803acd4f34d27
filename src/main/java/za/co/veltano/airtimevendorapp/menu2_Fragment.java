/*
 * Shows Bluetooth printer pairing instructions as HTML and lets the user save a printer MAC
 * address in the "LoggedDetails" shared preferences. onCreateView inflates the layout, renders the
 * help text, fills the address box from the stored "printerAddress" value, and wires the save
 * button. The click handler trims the input and checks it with validMAC against MAC_PATTERN. Only
 * if it passes is the address stored upper-cased and shown back in the box.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class menu2_Fragment extends Fragment{
    String htmlText;
    TextView htmlTextView;
    Button printerButton;
    EditText printerAddress;
    View rootview;

    /**
     * Anchored at both ends, so the whole string must be six two-digit hex groups joined by colons
     * or hyphens. For example, "00:1a:2B:3c:4D:5e" matches, but "001A2B3C4D5E" and a five-group
     * address fail. Each separator is matched on its own, so mixed forms such as
     * "00-1A:2B:3C:4D:5E" also pass.
     */
    private static final String MAC_PATTERN = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.menu2_layout,container,false);
        TextView htmlTextView = (TextView) rootview.findViewById(R.id.etPrinterSettings);
        htmlText = "<p><b>Connecting the Printer to your Android Device using Bluetooth</b></p>"+
                "1. Turn your printer ON. Your printer will print some text and at the bottom of that text , there is IDword which is your MAC Address" +
                "<br><br>2. Enter the MAC Address of your printer above and save " +
                "<br><br>3. Turn on your mobile device.<br>" +
                "<br>4. Go to Settings > Wireless & Network and turn on Bluetooth.<br>" +
                "<br>5. Wait while your device scans for the printer. The printer is displayed when your device finds it.<br>" +
                "<br>6. Tap the printer. Pairing is complete when the printer is listed in the paired devices list.<br>" +
                "<br>7. Note: The  Bluetooth icon in the status bar on your device does not change after pairing is complete, " +
                "nor does the connection status display on the Bluetooth settings screen." +
                "<br><br>You only have to pair the devices once and whenever you are ready to print make sure your Bluetooth " +
                "is turned on, on your mobile device and that the Printer is turned on also" +
                "<br><br>";
        // With a null image getter and tag handler, fromHtml turns the b, p and br tags into bold
        // text and line breaks in the TextView.
        htmlTextView.setText(Html.fromHtml(htmlText,null,null));

        printerButton = (Button) rootview.findViewById(R.id.btnAddress);
        printerAddress = (EditText) rootview.findViewById(R.id.etPrinterAddress);
        SharedPreferences loggedDetails = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
        // Show the address on the text box
        printerAddress.setText(loggedDetails.getString("printerAddress", ""));
        printerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming first stops leading or trailing spaces from failing the anchored
                // pattern.
                String Address = printerAddress.getText().toString().trim();
                boolean valid = validMAC(Address);
                if(Address.isEmpty() == false && valid == true) {
                    // Get shared preferences
                    SharedPreferences loggedDetails = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = loggedDetails.edit();
                    // Upper-casing gives one stored form, so "00:1a:2b:3c:4d:5e" is saved as
                    // "00:1A:2B:3C:4D:5E".
                    editor.putString("printerAddress", Address.toUpperCase());
                    // commit writes synchronously, so the read-back on the next line already sees
                    // the new value.
                    editor.commit();
                    // Shows the stored upper-cased form rather than what the user typed.
                    printerAddress.setText(loggedDetails.getString("printerAddress", ""));
                    Toast.makeText(rootview.getContext(), "The printer address has been successfully saved", Toast.LENGTH_LONG).show();
                }
                else {
                    // Nothing is written on this path, so any previously saved address stays in
                    // place.
                    Toast.makeText(rootview.getContext(), "Error! Please enter a valid  Printer MAC address", Toast.LENGTH_LONG).show();
                }

            }
        });

        return rootview;
    }

    private boolean validMAC(String mac){

        Pattern pattern = Pattern.compile(MAC_PATTERN);
        Matcher matcher = pattern.matcher(mac);
        // matches() needs the entire input to fit the pattern, not just a substring.
        return matcher.matches();
    }
}
