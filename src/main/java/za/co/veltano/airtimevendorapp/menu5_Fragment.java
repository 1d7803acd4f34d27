/*
 * Works as a logout action: simply creating this fragment's view clears the session keys from the
 * "LoggedDetails" shared preferences and starts the Login activity. The layout is still inflated
 * and returned.
 */
package za.co.veltano.airtimevendorapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class menu5_Fragment extends Fragment {
    View rootview;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.menu5_layout,container,false);
        // Go back to login if the user logs out
        Intent loginIntent = new Intent(getActivity(), Login.class);
        // With CLEAR_TOP, if Login is already in the task stack, the activities above it are
        // removed instead of a new copy being stacked on top.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Get shared preferences
        SharedPreferences loggedDetails = getActivity().getSharedPreferences("LoggedDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loggedDetails.edit();
        // Remove the shared preferences
        editor.remove("pin");
        editor.remove("logged");
        editor.remove("mobile");
        editor.remove("network");
        editor.remove("value");
        editor.remove("balance");
        // commit writes synchronously before the Login activity starts, so Login sees the cleared
        // keys. Keys not listed here, such as "printerAddress", are kept.
        editor.commit();
        startActivity(loginIntent);
        return rootview;
    }
}
