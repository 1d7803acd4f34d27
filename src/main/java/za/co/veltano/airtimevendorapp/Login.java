package za.co.veltano.airtimevendorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Login extends Activity {

    // Declare Variables
    TextView errorMsg;
    EditText mobileET, pinET;
    String mobile, pin;
    ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Find Error Msg Text View control by ID
        errorMsg = (TextView) findViewById(R.id.login_error);
        // Find Mobile Edit View control by ID
        mobileET = (EditText) findViewById(R.id.etMobile);
        // Find Pin Edit View control by ID
        pinET = (EditText) findViewById(R.id.etPin);
        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(this);
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
        prgDialog.setCancelable(false);
    }

    /**
     * Method gets triggered when Login button is clicked
     *
     * @param view
     */
    public void loginUser(View view) {
        mobile = mobileET.getText().toString();
        pin = pinET.getText().toString();
        // Instantiate Http Request Param Object
        RequestParams params = new RequestParams();
        // When Mobile Edit View and Pin Edit View are not empty
        if (Utility.isNotNull(mobile) && Utility.isNotNull(pin)) {
            params.put("mobile", mobile);
            params.put("pin", pin);
            // Invoke RESTful Web Service with Http parameters
            invokeWS(params);
        }
        // When any of the Edit View control left blank
        else {
            Toast.makeText(getApplicationContext(), "Please fill the form, don't leave any field blank", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method that performs RESTful webservice invocations
     *
     * @param params
     */
    public void invokeWS(RequestParams params) {
        // Show Progress Dialog
        prgDialog.show();
        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://www.topup-shop.example/api/samples/get_login_user.php", params, new AsyncHttpResponseHandler() {
            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hide Progress Dialog
                prgDialog.hide();
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    // When the JSON response has status boolean value assigned with true
                    if (obj.getBoolean("status")) {
                        // Save the session for the till, the instructions and logout
                        SharedPreferences loggedDetails = getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = loggedDetails.edit();
                        editor.putString("logged", "logged");
                        editor.putString("mobile", mobile);
                        editor.putString("pin", pin);
                        editor.putString("balance", obj.getString("balance"));
                        editor.commit();
                        errorMsg.setText("");
                        navigatetoHomeActivity();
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
                Toast.makeText(getApplicationContext(),
                        "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Method which navigates from Login Activity to the main screen
     */
    public void navigatetoHomeActivity() {
        Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(homeIntent);
    }

    /**
     * Method which navigates from Login Activity to Register Activity
     */
    public void navigatetoRegisterActivity(View view) {
        Intent registerIntent = new Intent(getApplicationContext(), Register.class);
        startActivity(registerIntent);
    }
}
