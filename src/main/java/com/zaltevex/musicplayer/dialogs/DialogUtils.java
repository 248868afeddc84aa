/*
 * Builds and shows two kinds of AlertDialog from inflated layouts. One is a progress dialog with a
 * given title and a randomly picked loading message. The other is a centred icon dialog with a
 * title, a message, an optional action button and a dismiss button. Each method inflates its
 * layout, fills the views it finds by id, attaches the view with setView and calls show, so the
 * dialog is already visible when the method returns.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;

import java.util.Random;

public final class DialogUtils {
    /**
     * Returns the result of builder.show() so the caller keeps a handle on the dialog. loading_text
     * must not be empty, because nextInt(0) throws.
     */
    public static android.support.v7.app.AlertDialog showProgressDialog(Activity activity, String title) {

        // View
        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(activity);
        // A null root means the layout's own root layout params are not applied here; the dialog
        // becomes the parent once setView is called.
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_progress,
                null, false);

        final TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        final TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_message);
        // Title
        titleView.setText(title);

        // Get a random loading text
        final String[] loadingText = activity.getResources().getStringArray(R.array.loading_text);
        final Random random = new Random();
        // nextInt returns 0 to length-1, so with three strings the index is 0, 1 or 2.
        final int index = random.nextInt(loadingText.length);

        // Message
        messageView.setText(loadingText[index]);

        // Content View
        builder.setView(dialogView);

        return builder.show();
    }

    public static void showTextIconDialog(final Activity activity, int icon,
                                          String title, String message,
                                          String buttonTitle,
                                          DialogInterface.OnClickListener onClickListener) {
        // View
        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_text_icon_centered,
                null, false);

        final ImageView iconView = (ImageView) dialogView.findViewById(R.id.dialog_image);
        final TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        final TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_message);
        // Icon
        iconView.setImageResource(icon);
        // Title
        titleView.setText(title);
        // Message
        messageView.setText(message);

        // Content View
        builder.setView(dialogView);

        // Button Title
        if (buttonTitle != null) builder.setPositiveButton(buttonTitle, onClickListener);

        // Always add dismiss button
        builder.setNegativeButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // With a null buttonTitle the onClickListener is never attached, leaving only the dismiss
        // button; no dialog handle is returned, so the caller cannot dismiss it from code.
        builder.show();
    }
}
