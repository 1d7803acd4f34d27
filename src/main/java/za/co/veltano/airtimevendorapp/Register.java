package za.co.veltano.airtimevendorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

    // Declare Variables
    TextView errorMsg;
    EditText regnameET, regemailET, regpinET, regmobileET;
    String regname, regemail, regpin, regmobile;
    ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Find Error Msg Text View control by ID
        errorMsg = (TextView) findViewById(R.id.register_error);
        // Find Name Edit View control by ID
        regnameET = (EditText) findViewById(R.id.etNamereg);
        // Find Mobile Edit View control by ID
        regmobileET = (EditText) findViewById(R.id.etMobilereg);

        // Find Email Edit View control by ID
        regemailET = (EditText) findViewById(R.id.etEmailreg);
        // Find Pin Edit View control by ID
        regpinET = (EditText) findViewById(R.id.etPinreg);
        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(this);
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
        prgDialog.setCancelable(false);
    }

    /**
     * Method gets triggered when Register button is clicked
     *
     * @param view
     */
    public void registerUser(View view) {
        // Get NAme ET control value
        regname = regnameET.getText().toString();

// Get Mobile ET control value
        regmobile = regmobileET.getText().toString();

        // Get Email ET control value
        regemail = regemailET.getText().toString();
        // Get Pin ET control value
        regpin = regpinET.getText().toString();

        // Instantiate Http Request Param Object
        RequestParams regparams = new RequestParams();


        // When Name Edit View, Email Edit View and Pin Edit View are not empty
        if (Utility.isNotNull(regname) && Utility.isNotNull(regemail) && Utility.isNotNull(regpin)) {
                // Put Http parameter name with value of Http Param Object
                regparams.put("name", regname);
                regparams.put("mobile", regmobile);
                regparams.put("email", regemail);
                regparams.put("pin", regpin);
                // Invoke RESTful Web Service with Http parameters
                invokeWS(regparams);
            }
            // When any of the Edit View control left blank
        else {
            Toast.makeText(getApplicationContext(), "Please fill the form, don't leave any field blank", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Method that performs RESTful webservice invocations
     *
     * @param regparams
     */
    public void invokeWS(RequestParams regparams) {
        // Show Progress Dialog
        prgDialog.show();
        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://www.topup-shop.example/api/samples/get_register_user.php", regparams, new AsyncHttpResponseHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hide Progress Dialog
                prgDialog.hide();
                String responseJson = new String(response);
                try {
                    // JSON Object
                    JSONObject obj = new JSONObject(responseJson);
                    // When the JSON response has status boolean value assigned with true
                    if (obj.getBoolean("status")) {

                        setDefaultValues();
                        // Navigate to Login screen
                        Toast.makeText(getApplicationContext(), "You are successfully registered!", Toast.LENGTH_LONG).show();
                        navigatetoSigninActivity();


                    }
                    // Else display error message
                    else {
                        errorMsg.setText(obj.getString("error"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Error Occured [Server's response might be invalid]! " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Hide Progress Dialog
                prgDialog.hide();
                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Method which navigates from Register Activity to Login Activity after a successful registration
     */
    public void navigatetoSigninActivity() {
        Intent homeIntent = new Intent(getApplicationContext(), Login.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }
    /**
     * Method which navigates from Register Activity to Login Activity
     */
    public void navigatetoLoginActivity(View view) {
        Intent loginIntent = new Intent(getApplicationContext(), Login.class);
        // Clears History of Activity
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    public void setDefaultValues(){
        regnameET.setText("");
        regemailET.setText("");
        regmobileET.setText("");
        regpinET.setText("");
    }
}
