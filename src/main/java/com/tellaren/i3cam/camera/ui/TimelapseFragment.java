/*
 * Dialog for choosing the start time, interval and shot count of a timelapse through three
 * NumberPickers. Each picker's value is an index into a string array of labels, and the index last
 * chosen is restored from I3Preference. Pressing the start button turns the three indices into
 * real ints through parallel typed arrays, builds a TimeLabseVo and saves the indices back. It
 * then passes the VO to MainActivity.startShootingShot and dismisses the dialog, so the host
 * activity must be a MainActivity.
 */
package com.tellaren.i3cam.camera.ui;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.tellaren.i3cam.MainActivity;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.vo.TimeLabseVo;

/**
 * 타임랩스 촬영 설정 ui
 */
public class TimelapseFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Pickers are kept as fields so onClick can read the chosen indices after onCreateView has
     * built them.
     */
    private NumberPicker mNoPickerTime;
    private NumberPicker mNoPickerInterval;
    private NumberPicker mNoPickerCount;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static TimelapseFragment newInstance() {
        TimelapseFragment fragment = new TimelapseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TimelapseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, and the fragment's view is
        // not yet in the dialog at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = aInflater.inflate(R.layout.fragment_timelapse, aContainer, false);

        // 저장된 Preference 값으로 초기 선택값을 정함
        int oldTime = I3Preference.getSharedIntData("PREF_SHOOTING_TIME", 0);
        // Preferences hold picker indices, not real values, and a default of 0 selects the first
        // entry.
        int oldInterval = I3Preference.getSharedIntData("PREF_SHOOTING_INTERVAL", 0);
        int oldCount = I3Preference.getSharedIntData("PREF_SHOOTING_COUNT", 0);

        // -------------------------------------------------------------------------------
        // setting Number Picker
        String[] valuesTime = getResources().getStringArray(R.array.start_time_value);
        mNoPickerTime = (NumberPicker) view.findViewById(R.id.TIMELAPSE_numberpicker_time);
        // Because setDisplayedValues is also called, the picker shows the label strings; the
        // formatter, which renders 25 as "2.5", applies only when no displayed values are set.
        mNoPickerTime.setFormatter(new TenthsFormatter());
        mNoPickerTime.setMinValue(0);
        // A range of 0..length-1 makes each value an index into valuesTime; a 5-entry array gives
        // 0..4.
        mNoPickerTime.setMaxValue(valuesTime.length - 1);
        mNoPickerTime.setDisplayedValues(valuesTime);
        mNoPickerTime.setValue(oldTime);


        // The interval picker is set up the same way, with labels from interval_value.
        String[] valuesInterval = getResources().getStringArray(R.array.interval_value);
        mNoPickerInterval = (NumberPicker) view.findViewById(R.id.TIMELAPSE_numberpicker_interval);
        mNoPickerInterval.setFormatter(new TenthsFormatter());
        mNoPickerInterval.setMinValue(0);
        mNoPickerInterval.setMaxValue(valuesInterval.length - 1);
        mNoPickerInterval.setDisplayedValues(valuesInterval);
        mNoPickerInterval.setValue(oldInterval);

        // The count picker is set up the same way, with labels from count_value.
        String[] valuesCount = getResources().getStringArray(R.array.count_value);
        mNoPickerCount = (NumberPicker) view.findViewById(R.id.TIMELAPSE_numberpicker_count);
        mNoPickerCount.setFormatter(new TenthsFormatter());
        mNoPickerCount.setMinValue(0);
        mNoPickerCount.setMaxValue(valuesCount.length - 1);
        mNoPickerCount.setDisplayedValues(valuesCount);
        mNoPickerCount.setValue(oldCount);
        // end -------------------------------------------------------------------------------

        // setting button
        Button btn = (Button) view.findViewById(R.id.TIMELAPSE_btn_start);
        // Clicks go to this fragment's onClick, which checks the button id.
        btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.TIMELAPSE_btn_start){
            int valueTime = mNoPickerTime.getValue();
            // The start_time array must line up with start_time_value, so picker index i maps to
            // the i-th int here.
            TypedArray timeArray = getResources().obtainTypedArray(R.array.start_time);

            int valueInterval = mNoPickerInterval.getValue();
            TypedArray intervalArray = getResources().obtainTypedArray(R.array.interval);

            int valueCount = mNoPickerCount.getValue();
            TypedArray countArray = getResources().obtainTypedArray(R.array.count);

            // 선택된 인덱스를 실제 int 값으로 변환
            int realTime = timeArray.getInt(valueTime, 0);
            int realInterval = intervalArray.getInt(valueInterval, 0);
            int realCount = countArray.getInt(valueCount, 0);
            // The TypedArrays are released after their values are read and must not be used
            // afterwards.
            timeArray.recycle();
            intervalArray.recycle();
            countArray.recycle();

            TimeLabseVo vo = new TimeLabseVo(realTime, realInterval, realCount);

            // The indices are saved instead of the real values so onCreateView can restore the
            // same selections.
            I3Preference.putSharedIntData("PREF_SHOOTING_TIME", valueTime);
            I3Preference.putSharedIntData("PREF_SHOOTING_INTERVAL", valueInterval);
            I3Preference.putSharedIntData("PREF_SHOOTING_COUNT", valueCount);

            ((MainActivity) getActivity()).startShootingShot(vo);

            // The dialog closes only after shooting has been started.
            dismiss();
        }
    }

    private class TenthsFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            // One decimal place, using the default locale: 25 becomes "2.5", and in some locales
            // "2,5".
            return String.format("%.1f", value / 10.0f);
        }
    }
}
