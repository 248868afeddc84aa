/*
 * Non-cancelable dialog fragment that asks for an email address. Once the address matches the
 * platform email pattern, it logs a sign_up analytics event with it, stores a flag so the dialog
 * counts as shown, thanks the user and closes. Invalid input only shows a toast and keeps the
 * dialog open. Since back presses and outside taps are disabled, a valid address is needed to
 * close it.
 */
package com.zaltevex.musicplayer.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.Settings;

public final class BetaSignupDialog extends DialogFragment {
    EditText emailInput;
    Button confirmButton;

    public static final boolean isValidEmail(CharSequence email) {
        if (email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beta_email, container, false);
        emailInput = (EditText) view.findViewById(R.id.email_et);
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);

        confirmButton.setOnClickListener(v -> {
            if (isValidEmail(emailInput.getText().toString())) {
                final FirebaseAnalytics logger = MeasurementService.getInstance(getActivity()).firebaseAnalytics;
                Bundle signUpParams = new Bundle();
                signUpParams.putString("item_name", emailInput.getText().toString());
                signUpParams.putString("email", emailInput.getText().toString());
                // The address goes into both the item_name and email parameters of the event.
                logger.logEvent("sign_up", signUpParams);

                Settings settings = new Settings(getActivity());
                // The flag is written only on a valid submission.
                settings.preferences.edit().putBoolean("KEY_HAVE_SHOWN_BETA_DIALOG", true).apply();
                Toast.makeText(getActivity(), "You will be notified when we launch. Thanks!", Toast.LENGTH_LONG).show();
                getDialog().dismiss();
            } else {
                Toast.makeText(getActivity(), "Please enter a valid email address", Toast.LENGTH_LONG).show();
            }
        });

        if (getDialog().getWindow() != null) {
            // requestFeature must run before the dialog's content is added, which is why it
            // happens here in onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Sets both the fragment's cancelable flag and the dialog's own, so back presses and
        // outside taps cannot dismiss the dialog.
        setCancelable(false);

        if (getDialog() != null) {
            getDialog().setCancelable(false);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (getDialog() != null && dialog.getWindow() != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. They are applied after
            // super.onStart().
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
