package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for the TimeDurationPicker library's dialog fragment (served by no registry): shows
 * hours, minutes and seconds pickers set to getInitialDuration(), and passes the chosen duration
 * in milliseconds to onDurationSet(long) when the user confirms.
 */
public abstract class TimeDurationPickerDialogFragment extends DialogFragment {

    /** The duration in milliseconds that the pickers show first. */
    protected abstract long getInitialDuration();

    /** Called with the chosen duration in milliseconds. */
    public abstract void onDurationSet(long duration);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long seconds = Math.max(0, getInitialDuration()) / 1000;
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker hours = addPicker(pickers, 99, seconds / 3600);
        final NumberPicker minutes = addPicker(pickers, 59, seconds / 60 % 60);
        final NumberPicker secs = addPicker(pickers, 59, seconds % 60);
        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDurationSet(((hours.getValue() * 60L + minutes.getValue()) * 60L + secs.getValue()) * 1000L);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker addPicker(LinearLayout parent, int max, long value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue((int) Math.min(max, value));
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }
}
