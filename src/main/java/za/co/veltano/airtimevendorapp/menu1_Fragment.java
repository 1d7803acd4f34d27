/*
 * Sells prepaid airtime from one screen: tapping a network logo reveals its denomination images, a
 * denomination tap records the chosen network and value, and a pin or pinless choice then leads to
 * a confirm row that sends the sale to a remote HTTP endpoint. Every step shares state through the
 * "LoggedDetails" SharedPreferences file, which holds the login mobile and pin, the chosen network
 * and value, and, after a pin sale, the returned voucher details that printVoucher later formats
 * for a Bluetooth printer. Sales go through AsyncHttpClient callbacks that update the balance,
 * voucher and status views and hide the progress dialog. The intended order is network,
 * denomination, sale type, confirm, then optionally print.
 */
package za.co.veltano.airtimevendorapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import bluetooth.sdk.BluetoothManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment whose views are hidden and shown by click handlers to walk the user through one
 * sale at a time.
 */
public class menu1_Fragment extends Fragment {

    /**
     * Inflated layout; every findViewById in onCreateView searches this tree.
     */
    View rootview;
    ImageView cellc, cellc_5, cellc_10, cellc_25, cellc_35, cellc_50, mtn, mtn_2, mtn_5, mtn_10, mtn_15, mtn_30, mtn_60;
    ImageView vodacom, vodacom_2, vodacom_5, vodacom_10, vodacom_12, vodacom_29, vodacom_55, pin, pinless, heita, heita_5, heita_10, heita_20, heita_30, heita_50, yebo, haibo, haiboPinless, yeboPinless;
    TableRow vodacom1, mtn1, vodacom2, mtn2, cellc1, cellc2, heita1, heita2, buttons, buttonsPinless, airtimetype, printer_row, pinlessInput, pinlessInputLabel;
    TextView mystatus, voucher, balance;
    /**
     * Shown when a sale or print starts and hidden in every success and failure callback. It is
     * not cancelable, so the user cannot dismiss it while a request is pending.
     */
    ProgressDialog prgDialog;
    ProgressDialog printerDialog;
    Button printthis;
    /**
     * Result of the last pin sale's "status" field, or false when that field could not be read as
     * a boolean.
     */
    Boolean checkBalance;
    /**
     * Recipient number for a pinless sale. Its length controls whether the pinless confirm row is
     * visible.
     */
    EditText PinlessMobile;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager, not inflate, adds the view to the
        // container.
        rootview = inflater.inflate(R.layout.menu1_layout, container, false);

        // Both dialogs need the activity as context, so they are built here rather than at field
        // initialisation, when no activity is attached yet.
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);
        printerDialog = new ProgressDialog(getActivity());
        printerDialog.setMessage("Printing , please wait...");
        printerDialog.setCancelable(false);

        // Same preferences file that clickButton, buyAirTime, printVoucher and BuyPinless read and
        // write; MODE_PRIVATE keeps it readable by this app alone.
        SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
        Intent intent = new Intent(getActivity(), Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no stored login flag or mobile, the login screen is started. The method does not
        // return here, so the view is still built and returned underneath it.
        if (savedValues.getString("logged", "").isEmpty() || savedValues.getString("mobile", "").isEmpty()) {
            startActivity(intent);
        }

        balance = (TextView) rootview.findViewById(R.id.balance);
        // Shows whatever was last stored under "balance". buyAirTime and invokePinless overwrite
        // that key after a successful sale.
        String savedbalance = savedValues.getString("balance", null);
        balance.setText("BALANCE :  R" + savedbalance);

        PinlessMobile = (EditText) rootview.findViewById(R.id.etPinlessMobile);

        pinlessInput = (TableRow) rootview.findViewById(R.id.pinlessInput);
        // Every step row starts hidden, and the click handlers below reveal them one stage at a
        // time.
        pinlessInput.setVisibility(View.GONE);

        pinlessInputLabel = (TableRow) rootview.findViewById(R.id.pinlessInputLabel);
        pinlessInputLabel.setVisibility(View.GONE);

        buttons = (TableRow) rootview.findViewById(R.id.buttons);
        buttons.setVisibility(View.GONE);

        buttonsPinless = (TableRow) rootview.findViewById(R.id.buttonsPinless);
        buttonsPinless.setVisibility(View.GONE);

        airtimetype = (TableRow) rootview.findViewById(R.id.airtimetype);
        airtimetype.setVisibility(View.GONE);

        vodacom1 = (TableRow) rootview.findViewById(R.id.vodacom_row1);
        vodacom1.setVisibility(View.GONE);

        vodacom2 = (TableRow) rootview.findViewById(R.id.vodacom_row2);
        vodacom2.setVisibility(View.GONE);

        mtn1 = (TableRow) rootview.findViewById(R.id.mtn_row1);
        mtn1.setVisibility(View.GONE);

        mtn2 = (TableRow) rootview.findViewById(R.id.mtn_row2);
        mtn2.setVisibility(View.GONE);

        cellc1 = (TableRow) rootview.findViewById(R.id.cellc_row1);
        cellc1.setVisibility(View.GONE);

        cellc2 = (TableRow) rootview.findViewById(R.id.cellc_row2);
        cellc2.setVisibility(View.GONE);

        heita1 = (TableRow) rootview.findViewById(R.id.heita_row1);
        heita1.setVisibility(View.GONE);

        heita2 = (TableRow) rootview.findViewById(R.id.heita_row2);
        heita2.setVisibility(View.GONE);

        voucher = (TextView) rootview.findViewById(R.id.voucher);
        voucher.setVisibility(View.GONE);

        mystatus = (TextView) rootview.findViewById(R.id.status);
        mystatus.setVisibility(View.GONE);

        printthis = (Button) rootview.findViewById(R.id.btnPrint);

        printer_row = (TableRow) rootview.findViewById(R.id.printer_row);
        printer_row.setVisibility(View.GONE);

        // Print hides its own row before printing. printVoucher shows the row again on success and
        // on each failure path, so the user can reprint.
        printthis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prgDialog.show();
                printer_row.setVisibility(View.GONE);
                printVoucher();
            }
        });

        // Each network logo shows its own two denomination rows and hides the other networks' rows
        // plus every later-stage row, which resets any half-finished sale.
        vodacom = (ImageView) rootview.findViewById(R.id.vodacom);
        vodacom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.GONE);
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
                voucher.setVisibility(View.GONE);
                vodacom1.setVisibility(View.VISIBLE);
                vodacom2.setVisibility(View.VISIBLE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
            }
        });

        mtn = (ImageView) rootview.findViewById(R.id.mtn);
        mtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.GONE);
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
                voucher.setVisibility(View.GONE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.VISIBLE);
                mtn2.setVisibility(View.VISIBLE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
            }
        });

        cellc = (ImageView) rootview.findViewById(R.id.cellc);
        cellc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.GONE);
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
                voucher.setVisibility(View.GONE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.VISIBLE);
                cellc2.setVisibility(View.VISIBLE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
            }
        });

        heita = (ImageView) rootview.findViewById(R.id.heita);
        heita.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.GONE);
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
                voucher.setVisibility(View.GONE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.VISIBLE);
                heita2.setVisibility(View.VISIBLE);
                mystatus.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
            }
        });

        // Pinless clears and focuses the number field and shows the input rows. The pinless
        // confirm row stays hidden until the TextWatcher below sees a full number.
        pinless = (ImageView) rootview.findViewById(R.id.pinless);
        pinless.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PinlessMobile.setText("");
                PinlessMobile.setFocusableInTouchMode(true);
                PinlessMobile.requestFocus();
                pinlessInput.setVisibility(View.VISIBLE);
                pinlessInputLabel.setVisibility(View.VISIBLE);
                voucher.setVisibility(View.VISIBLE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
            }
        });

        // Only onTextChanged is used; the other two callbacks are required by TextWatcher.
        PinlessMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current text rather than the count argument, so pastes and
                // deletions are handled alike. Exactly 10 characters shows the confirm row, and 9
                // or 11 hides it.
                int charsInField = PinlessMobile.getText().toString().length();
                if (charsInField == 10) {
                    buttonsPinless.setVisibility(View.VISIBLE);
                } else {
                    buttonsPinless.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Pin shows the pin confirm row (haibo and yebo) and hides the denomination rows, but
        // keeps the "Sell a ..." line visible.
        pin = (ImageView) rootview.findViewById(R.id.pin);
        pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.VISIBLE);
                buttonsPinless.setVisibility(View.GONE);
                voucher.setVisibility(View.VISIBLE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
            }
        });


        // Haibo hides every step row including the voucher line, leaving just the network logos to
        // start over.
        haibo = (ImageView) rootview.findViewById(R.id.haibo);
        haibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.GONE);
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                voucher.setVisibility(View.GONE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
            }
        });


        // Yebo starts a pin sale from the network and value that the last denomination tap stored,
        // and the login mobile and pin.
        yebo = (ImageView) rootview.findViewById(R.id.yebo);
        yebo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prgDialog.show();
                buttons.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                // Read fresh on each click, because clickButton writes these keys after
                // onCreateView has run.
                SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
                String network = savedValues.getString("network", null);
                String value = savedValues.getString("value", null);
                String mobile = savedValues.getString("mobile", null);
                String pin = savedValues.getString("pin", null);
                // The display name stored for the heita denominations is replaced by the short id
                // "heita". Both the server query and the prefix checks in buyAirTime use that id.
                if ("Telkom Mobile".equals(network)) network = "heita";
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
                // buyAirTime returns at once; its result arrives later in a callback, which hides
                // prgDialog and rewrites the voucher view.
                buyAirTime(network, value, mobile, pin);
                voucher.setVisibility(View.VISIBLE);
            }

        });


        haiboPinless = (ImageView) rootview.findViewById(R.id.haiboPinless);
        haiboPinless.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttons.setVisibility(View.GONE);
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                voucher.setVisibility(View.GONE);
                vodacom1.setVisibility(View.GONE);
                vodacom2.setVisibility(View.GONE);
                mtn1.setVisibility(View.GONE);
                mtn2.setVisibility(View.GONE);
                cellc1.setVisibility(View.GONE);
                cellc2.setVisibility(View.GONE);
                heita1.setVisibility(View.GONE);
                heita2.setVisibility(View.GONE);
                mystatus.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                printer_row.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
            }
        });


        // Yebo pinless hides the input rows and sends the pinless sale. BuyPinless takes the
        // recipient from PinlessMobile, so the number must still be in the field.
        yeboPinless = (ImageView) rootview.findViewById(R.id.yeboPinless);
        yeboPinless.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prgDialog.show();
                buttonsPinless.setVisibility(View.GONE);
                airtimetype.setVisibility(View.GONE);
                pinlessInput.setVisibility(View.GONE);
                pinlessInputLabel.setVisibility(View.GONE);
                voucher.setVisibility(View.VISIBLE);
                BuyPinless(v);
            }
        });


        // Each denomination image gets a click handler that stores its network name and value
        // string. The value strings are whole rand amounts, for example "29" gives "Sell a R29 ...
        // voucher."
        vodacom_2 = (ImageView) rootview.findViewById(R.id.vodacom2);
        clickButton(vodacom_2, "Vodacom", "2");
        vodacom_5 = (ImageView) rootview.findViewById(R.id.vodacom5);
        clickButton(vodacom_5, "Vodacom", "5");
        vodacom_10 = (ImageView) rootview.findViewById(R.id.vodacom10);
        clickButton(vodacom_10, "Vodacom", "10");
        vodacom_12 = (ImageView) rootview.findViewById(R.id.vodacom12);
        clickButton(vodacom_12, "Vodacom", "12");
        vodacom_29 = (ImageView) rootview.findViewById(R.id.vodacom29);
        clickButton(vodacom_29, "Vodacom", "29");
        vodacom_55 = (ImageView) rootview.findViewById(R.id.vodacom55);
        clickButton(vodacom_55, "Vodacom", "55");
        mtn_2 = (ImageView) rootview.findViewById(R.id.mtn2);
        clickButton(mtn_2, "MTN", "2");
        mtn_5 = (ImageView) rootview.findViewById(R.id.mtn5);
        clickButton(mtn_5, "MTN", "5");
        mtn_10 = (ImageView) rootview.findViewById(R.id.mtn10);
        clickButton(mtn_10, "MTN", "10");
        mtn_15 = (ImageView) rootview.findViewById(R.id.mtn15);
        clickButton(mtn_15, "MTN", "15");
        mtn_30 = (ImageView) rootview.findViewById(R.id.mtn30);
        clickButton(mtn_30, "MTN", "30");
        mtn_60 = (ImageView) rootview.findViewById(R.id.mtn60);
        clickButton(mtn_60, "MTN", "60");
        cellc_5 = (ImageView) rootview.findViewById(R.id.cellc5);
        clickButton(cellc_5, "CELLC", "5");
        cellc_10 = (ImageView) rootview.findViewById(R.id.cellc10);
        clickButton(cellc_10, "CELLC", "10");
        cellc_25 = (ImageView) rootview.findViewById(R.id.cellc25);
        clickButton(cellc_25, "CELLC", "25");
        cellc_35 = (ImageView) rootview.findViewById(R.id.cellc35);
        clickButton(cellc_35, "CELLC", "35");
        cellc_50 = (ImageView) rootview.findViewById(R.id.cellc50);
        clickButton(cellc_50, "CELLC", "50");
        heita_5 = (ImageView) rootview.findViewById(R.id.heita5);
        clickButton(heita_5, "Telkom Mobile", "5");
        heita_10 = (ImageView) rootview.findViewById(R.id.heita10);
        clickButton(heita_10, "Telkom Mobile", "10");
        heita_20 = (ImageView) rootview.findViewById(R.id.heita20);
        clickButton(heita_20, "Telkom Mobile", "20");
        heita_30 = (ImageView) rootview.findViewById(R.id.heita30);
        clickButton(heita_30, "Telkom Mobile", "30");
        heita_50 = (ImageView) rootview.findViewById(R.id.heita50);
        clickButton(heita_50, "Telkom Mobile", "50");

        return rootview;
    }


    /**
     * Binds one denomination image. Network and value are final so the anonymous listener can
     * capture them, and each image keeps its own pair.
     */
    public void clickButton(ImageView obj, final String Network, final String value){
            obj.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so yebo and BuyPinless read the new network and
                    // value even if tapped right after.
                    SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = savedValues.edit();
                    editor.putString("network", Network);
                    editor.putString("value", value);
                    editor.commit();
                    // fromHtml renders the bold tags, for example value "10" shows "Sell a R10
                    // <network> voucher." with the amount and network in bold.
                    voucher.setText(Html.fromHtml("Sell a <b>R" + value +  " " + Network + "</b> voucher."));
                    // Reveals the pin or pinless choice and hides any confirm row or status left
                    // from an earlier sale.
                    airtimetype.setVisibility(View.VISIBLE);
                    voucher.setVisibility(View.VISIBLE);
                    buttons.setVisibility(View.GONE);
                    buttonsPinless.setVisibility(View.GONE);
                    mystatus.setVisibility(View.GONE);
                }
            });
    }


    /**
     * Sends a pin sale as a GET with the fields in the query string. On success it stores the
     * returned voucher fields for printVoucher and renders the PIN with its dialing prefix.
     */
    public void buyAirTime(String network, String value, String Mobile, String PIN) {
        SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds: 180000 ms is 180 seconds, or three minutes.
        client.setTimeout(180000);
        // Fields are joined into the URL as given. network is the short id after the mapping done
        // by the yebo handler.
        String myUrl = "http://www.prepaidhub.example/api/samples/get_fetch_order_live.php?network=" + network + "&value=" + value + "&pin=" + PIN + "&mobile=" + Mobile;
        client.get(myUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                String mynetwork = network;
                String USSD = "";
                String Instructions = "";
                // Picks the dialing instructions and prefix from the network argument, not from
                // the server reply. An id matching none of the four checks leaves both strings
                // empty.
                if ("Vodacom".equals(network)){Instructions = "To topup DIAL *100*01*PIN#";USSD = "*100*01*";}
                if ("MTN".equals(network)){Instructions = "To topup DIAL *141*PIN#";USSD = "*141*";}
                if ("CELLC".equals(network)){Instructions = "To topup DIAL *102*PIN#";USSD = "*102*";}
                if ("heita".equals(network)){Instructions = "To topup DIAL *188*PIN#";USSD = "*188*";}

                // getBoolean throws when "status" is missing or not a boolean. Treating that as
                // false sends such a reply down the error branch.
                try {
                    checkBalance = obj.getBoolean("status");
                } catch (Exception e) {
                    checkBalance = false;
                }
                // A true status means a voucher was issued. Otherwise the server's "error" text is
                // shown in mystatus.
                if (checkBalance)

                {

                    // optString returns "" for a missing key, so absent fields are stored as empty
                    // strings rather than failing the sale.
                    SharedPreferences.Editor editor = savedValues.edit();
                    editor.putString("balance", obj.optString("balance")); // Storing Current balance
                    // "value" and "network" are overwritten with the server's sellvalue and
                    // network. printVoucher prints these stored values, while the on-screen
                    // voucher below uses the method's own arguments.
                    editor.putString("value", obj.optString("sellvalue")); // Storing user Current selling value
                    editor.putString("network", obj.optString("network")); // Storing user current selling Network
                    editor.putString("voucherpin", obj.optString("pin")); // Storing user current selling voucherPIN
                    editor.putString("date", obj.optString("date")); // Storing user current selling Date
                    editor.putString("serial", obj.optString("serial")); // Storing user current selling Serial No.
                    editor.putString("thismobile", obj.optString("mobile")); // Storing user current selling mobile number
                    editor.putString("instructions", Instructions);

                    editor.commit();

                    // Reads back the balance just committed, so the header matches what
                    // printVoucher and later launches see.
                    balance.setText("BALANCE :  R" + savedValues.getString("balance", null));

                    // Only the label shown on screen changes; mynetwork started as a copy of the
                    // network id.
                    if ("heita".equals(network)){mynetwork = "Telkom Mobile (8TA)"; }
                    // Builds the on-screen voucher. For example, value "5", prefix "*141*" and pin
                    // "1234567812345678" give "*141*1234 5678 1234 5678#", with the grouped PIN in
                    // bold.
                    String Voucher = "<br><strong>R" + value + " " + mynetwork +  "</strong><br><br>" + USSD +  "<strong>" + putSpaces(obj.optString("pin")) + "</strong>#";
                    String printerAddress = savedValues.getString("printerAddress","");

                    // A stored printer address reveals the print row. With no address, a notice
                    // about setting up a printer is appended to the voucher text instead.
                    if (!printerAddress.isEmpty())
                        {printer_row.setVisibility(View.VISIBLE);}
                            else
                        {Voucher += "<br /><br /><strong>NO PRINTER SETUP.<br /> CALL  Prepaid Hub if you need to buy a portable Bluetooth POS Printer.Please get the contact numbers from our website http://www.prepaidhub.example</strong>";}

                    voucher.setTextSize(15);
                    voucher.setText(Html.fromHtml(Voucher, null, null));
                    voucher.setVisibility(View.VISIBLE);
                    prgDialog.hide();
                } else {
                    prgDialog.hide();
                    mystatus.setVisibility(View.VISIBLE);
                    // The server's error text is rendered as HTML, so markup in it is shown
                    // formatted.
                    mystatus.setText(Html.fromHtml(obj.optString("error"), null, null));
                    return;
                }
            }

            // The three onFailure overloads cover an error body parsed as a JSON object, as a JSON
            // array, or left as raw text. Each hides the dialog and writes a numbered message into
            // the voucher view.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                prgDialog.hide();
                mystatus.setVisibility(View.GONE);
                mystatus.setVisibility(View.VISIBLE);
                voucher.setText("Error 01! Please please check if your mobile device is connected to the internet.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                prgDialog.hide();
                mystatus.setVisibility(View.GONE);
                mystatus.setVisibility(View.VISIBLE);
                voucher.setText("Error 02! Please please check if your mobile device is connected to the internet.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                prgDialog.hide();
                mystatus.setVisibility(View.GONE);
                mystatus.setVisibility(View.VISIBLE);
                voucher.setText("Error 03! Please please check if your mobile device is connected to the internet.");
            }
        });
    }

    /**
     * Prints the last pin voucher stored by buyAirTime to the printer whose address is saved under
     * "printerAddress". Open, ConnectServer and PrintData are called in that order, and shutdown
     * is attempted afterwards whatever the outcome.
     */
    public void printVoucher() {
        BluetoothManager m_BluetoothManager = new BluetoothManager();
        SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
        // The saved address is upper-cased before use, so "00:1a:2b:3c:4d:5e" is passed as
        // "00:1A:2B:3C:4D:5E".
        String printerAddress = savedValues.getString("printerAddress", "").toUpperCase();
        m_BluetoothManager.setServerAddress(printerAddress);
        printer_row.setVisibility(View.GONE);
        printthis.setVisibility(View.GONE);
        // Built entirely from stored keys, so it reflects the most recent successful pin sale. It
        // prints the login "mobile" as the reference and the stored "serial" as the sequence
        // number. The trailing dashes and blank lines feed paper past the tear line.
        String voucherText ="AIRTIME VOUCHER\nR" + savedValues.getString("value", "") + " " + savedValues.getString("network", "") + " Voucher \n\nPIN " + putSpaces(savedValues.getString("voucherpin", "")) + "\n\nInstructions \n\n" + savedValues.getString("instructions", "") + "\n\nDATE " + savedValues.getString("date", "") + "\nREF No. " + savedValues.getString("mobile", "") + "\nSEQUENCE No. " + savedValues.getString("serial", "") + "\nThank for buying airtime from us\nprepaidhub.example\n\n------------------------------\n\n\n";
        // The outer catch covers failures in Open or ConnectServer (ERROR 02). The inner catch
        // covers PrintData and the view updates after it (ERROR 01).
        try {
            m_BluetoothManager.Open();
            m_BluetoothManager.ConnectServer();
            try {
                m_BluetoothManager.PrintData(voucherText);
                mystatus.setVisibility(View.VISIBLE);
                mystatus.setText("VOUCHER PRINTED SUCCESSFULLY");
                printer_row.setVisibility(View.VISIBLE);
                printthis.setVisibility(View.VISIBLE);
                prgDialog.hide();
            } catch (Exception pd) {
                // Shows the text after the exception's class name. For example,
                // "java.io.IOException: read failed" splits into two parts and part 1 trimmed is
                // "read failed". A string with no colon yields one part, so index 0, the whole
                // string, is shown. Text after a second colon is dropped.
                String[] arrayError = pd.toString().split(":",-1);
                mystatus.setVisibility(View.VISIBLE);
                mystatus.setText("PRINTER ERROR 01: " + arrayError[arrayError.length > 1 ? 1 : 0].trim() + "\n\nTo troubleshoot check the following\n1. Check if the Printer's MAC address is correct under PRINTER SETTINGS.\n2. Check if the Printer is ON.\n4. Check if the Printer is PAIRED with your mobile device.\n3. Try restarting bluetooth on your mobile device and wait for about one minute\n");
                prgDialog.hide();
                printer_row.setVisibility(View.VISIBLE);
                printthis.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            String[] arrayError = e.toString().split(":",-1);
            mystatus.setVisibility(View.VISIBLE);
            mystatus.setText("PRINTER ERROR 02: " + arrayError[arrayError.length > 1 ? 1 : 0].trim() + "\n\nTo troubleshoot check the following\n1. Check if the Printer's MAC address is correct under PRINTER SETTINGS.\n2. Check if the Printer is ON.\n4. Check if the Printer is PAIRED with your mobile device.\n3. Try restarting bluetooth on your mobile device and wait for about one minute\n");
            prgDialog.hide();
            printer_row.setVisibility(View.VISIBLE);
            printthis.setVisibility(View.VISIBLE);
        }
        // Runs after both success and failure. Exceptions from shutdown are ignored so they cannot
        // replace the status message already shown.
        try {
            m_BluetoothManager.shutdownServer();
            m_BluetoothManager.shutdownClient();
        } catch (Exception ex) {
        }
    }


    // Splits the PIN into groups of four characters separated by spaces.
    public String putSpaces(String pin) {
        // Builds the result in one pass. The counter resets after every fourth character, and a
        // space is added just before the next one. For example, "123456789" becomes "1234 5678 9",
        // a 16-character PIN becomes four groups with no trailing space, and "" returns "". pin
        // must not be null, since pin.length() would throw.
        StringBuilder result = new StringBuilder();
        int myCounter = 0;
        for (int i = 0; i < pin.length(); i++) {
            if (myCounter == 4) {
                result.append(" ");
                myCounter = 0;
            }
            myCounter++;
            result.append(pin.charAt(i));
        }
        return result.toString();
    }

    /**
     * Accepts six two-digit hex pairs, each of the first five followed by a colon or hyphen. Each
     * separator is matched on its own, so "00:1A-2B:3C:4D:5E" passes, while "001A2B3C4D5E" and a
     * pair with a G both fail.
     */
    private boolean validMAC(String mac) {
        final String MAC_PATTERN =
                "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
        Pattern pattern = Pattern.compile(MAC_PATTERN);
        Matcher matcher = pattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * Collects the pinless sale fields from the number field and the stored choice, saves the
     * recipient and value for invokePinless's success message, and starts the request.
     */
    public void BuyPinless(View view){

        SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);

        String cellno = PinlessMobile.getText().toString();
        String network = savedValues.getString("network", null);
        String value = savedValues.getString("value", null);
        String mobile = savedValues.getString("mobile", null);
        String pin = savedValues.getString("pin", null);
        // Maps the stored display name to the short id "heita", as the yebo handler does. The
        // mapping applies to this local variable only, so the stored "network" keeps its display
        // name.
        if ("Telkom Mobile".equals(network)) network = "heita";

        RequestParams params = new RequestParams();
        // The request is sent when either the mobile or the pin is present.
        if (Utility.isNotNull(mobile) || Utility.isNotNull(pin)) {
            params.put("mobile",mobile);
            params.put("cellno",cellno);
            // network is sent lower-cased. For example, "MTN" becomes "mtn" and "CELLC" becomes
            // "cellc", while the request for a pin sale in buyAirTime keeps the original case.
            params.put("network", network.toLowerCase());
            params.put("value",value);
            params.put("pin", pin);
            SharedPreferences.Editor editor = savedValues.edit();
            // invokePinless reads these keys back to build the "Sent to" message once the server
            // answers.
            editor.putString("cellno", cellno); // Storing pinless recipient number
            editor.putString("value", value.toString()); // Storing pinless value
            editor.commit();
            invokePinless(params);
        }
    }


    /**
     * Sends a pinless sale with its fields as query parameters and parses the raw response body
     * itself. A true "status" shows the sent message and stores the new balance; a false one shows
     * "error" in mystatus.
     */
    public void invokePinless(RequestParams params) {
        prgDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(180000);
        client.get("http://www.prepaidhub.example/api/samples/fetch_pinless.php", params, new AsyncHttpResponseHandler() {
            // The handler captures the preferences when it is created, on the calling thread at
            // request time, so the callbacks do not need getActivity.
            SharedPreferences savedValues = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // new String(byte[]) decodes the body with the platform default charset before it
                // is parsed as JSON.
                String myStrResponse = new String(response);
                prgDialog.hide();
                try {
                    JSONObject obj = new JSONObject(myStrResponse);
                    Boolean success = obj.getBoolean("status");
                    if (success) {
                        // The amount, network and recipient come from the keys that clickButton
                        // and BuyPinless stored, not from the server reply.
                        String Voucher = "<br><strong>R" + savedValues.getString("value", null) +  " " + savedValues.getString("network", null) +  " Airtime </strong> Sent to <strong>" + savedValues.getString("cellno",null) + "</strong>. <br /><br />It takes about 2 Minutes. Please be patient... <br></strong>";
                        voucher.setTextSize(20);
                        voucher.setText(Html.fromHtml(Voucher, null, null));
                        voucher.setVisibility(View.VISIBLE);
                        SharedPreferences.Editor editor = savedValues.edit();
                        // getString throws if "balance" is absent. The catch below then replaces
                        // the sent message with the server-error text, even though the server
                        // reported success.
                        editor.putString("balance", obj.getString("balance")); // Storing current balance
                        editor.commit();
                        balance.setText("BALANCE :  R" + savedValues.getString("balance", null));
                        prgDialog.hide();
                    } else {
                        prgDialog.hide();
                        mystatus.setVisibility(View.GONE);
                        mystatus.setVisibility(View.VISIBLE);
                        mystatus.setText(Html.fromHtml(obj.getString("error"), null, null));
                    }

                } catch (JSONException e) {
                    // Reached when the body is not valid JSON, or when "status", "balance" or
                    // "error" is missing or of the wrong type.
                    prgDialog.hide();
                    mystatus.setVisibility(View.GONE);
                    mystatus.setVisibility(View.VISIBLE);
                    voucher.setText("Error encountered. Server Error. Please contact Prepaid Hub");
                }
            }

            // Covers non-2xx replies and network failures such as the 180-second timeout. The
            // message goes into the voucher view.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                prgDialog.hide();
                mystatus.setVisibility(View.GONE);
                mystatus.setVisibility(View.VISIBLE);
                voucher.setText("Error encountered. Server Error. Server could be down. Please contact Prepaid Hub");
            }

            // Empty override, so a retry by the client changes nothing on screen.
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

}
