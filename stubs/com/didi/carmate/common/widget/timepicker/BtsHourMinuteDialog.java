// Stand-in for the host's hour-and-minute picker: a time picker dialog that hands the chosen time,
// with the type it was opened for, to its activity's OnTimeSelectListener.
package com.didi.carmate.common.widget.timepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class BtsHourMinuteDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSelectListener {
        void onTimeSelected(int type, int hour, int minute);
    }

    /**
     * Hours outside [minHour, maxHour) are moved to the nearest one inside.
     */
    public static BtsHourMinuteDialog newInstance(int type, int minHour, int maxHour, int hour, int minute) {
        Bundle args = new Bundle();
        args.putIntArray("time", new int[]{type, minHour, maxHour, hour, minute});
        BtsHourMinuteDialog dialog = new BtsHourMinuteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] time = getArguments().getIntArray("time");
        return new TimePickerDialog(getActivity(), this, time[3], time[4], true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int[] time = getArguments().getIntArray("time");
        int hour = Math.max(time[1], Math.min(hourOfDay, time[2] - 1));
        if (getActivity() instanceof OnTimeSelectListener) {
            ((OnTimeSelectListener) getActivity()).onTimeSelected(time[0], hour, minute);
        }
    }
}
