/*
 * Shows a dialog offering to record a video, pick one from the library, or cancel, mirroring the
 * photo chooser. createInstance stores the maximum duration in the fragment's arguments; onCreate
 * reads it back and the camera path passes it on to Utility.takeVideo. The library button appears
 * only on API 10 and above. Each click starts its action on the host activity and then closes the
 * dialog held in dialogReference.
 */
package com.valralor.shoutout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valralor.library.R;
import com.valralor.utility.BundleKeys;
import com.valralor.utility.UtilImage;
import com.valralor.utility.Utility;

public class SelectVideoMethodToBeUsed extends DialogFragment implements View.OnClickListener {

    /////////////////////////////// MEMBERS ////////////////////////////////////

    private Dialog dialogReference;
    /**
     * Holds -1 only until onCreate copies the value from the arguments bundle.
     */
    private int maximumVideoDuration = -1;

    /////////////////////////////// ANDROID LIFE-CYCLE METHODS ////////////////////////////////////

    static public SelectVideoMethodToBeUsed createInstance(int maximumVideoDuration) {

        // Instances should come from here; onCreate reads getArguments, which is null for a
        // fragment built with the bare constructor.
        SelectVideoMethodToBeUsed selectVideoMethodToBeUsed = new SelectVideoMethodToBeUsed();
        Bundle args = new Bundle();
        args.putInt(BundleKeys.MAXIMUM_VIDEO_DURATION, maximumVideoDuration);
        selectVideoMethodToBeUsed.setArguments(args);
        return selectVideoMethodToBeUsed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt yields 0 if the key is absent.
        maximumVideoDuration = getArguments().getInt(BundleKeys.MAXIMUM_VIDEO_DURATION);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootViewOfDialogFragment = inflater.inflate(R.layout.dialog_video_method_to_be_used, null);

        Button buttonCamera = (Button)rootViewOfDialogFragment.findViewById(R.id.buttonCamera);
        buttonCamera.setOnClickListener(this);

        // This is only implemented in Android API-10 and above. (Gingerbread)
        Button buttonDevicesLibrary = (Button)rootViewOfDialogFragment.findViewById(R.id.buttonDevicesLibrary);
        // Hidden first so that below API 10 the button stays gone and gets no listener; it is
        // shown and wired only on GINGERBREAD_MR1 or later.
        buttonDevicesLibrary.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            buttonDevicesLibrary.setVisibility(View.VISIBLE);
            buttonDevicesLibrary.setOnClickListener(this);
        }

        Button buttonCancel = (Button)rootViewOfDialogFragment.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(rootViewOfDialogFragment);

        // Closes any earlier dialog still held before the reference is replaced.
        dismissDialog();
        dialogReference = builder.create();
        return dialogReference;
    }

    /////////////////////////////// NON ANDROID LIFE-CYCLE METHODS /////////////////////////////////

    private void dismissDialog() {
        // Skips the call when no dialog exists yet or it is already hidden.
        if (dialogReference != null && dialogReference.isShowing()) {
            dialogReference.dismiss();
        }
    }

    private void takeVideoUsingDevicesCamera() {

        // Hardware is checked before the capture intent; either failure shows an error instead of
        // recording.
        if (Utility.doesThisDeviceHaveACamera() == false) {
            Utility.showErrorDialogWithoutCallbacks(getActivity(), "ERROR", "Sorry, it seems your device does not have a camera.");
        }
        else if (Utility.isIntentAvailable(MediaStore.ACTION_VIDEO_CAPTURE) == false) {
            Utility.showErrorDialogWithoutCallbacks(getActivity(), "ERROR", "Sorry, it seems your device does not have a camera application installed.");
        }
        else {
            // The limit is the value read in onCreate, or -1 if onCreate has not run.
            Utility.takeVideo(getActivity(), 0, maximumVideoDuration);
        }
    }

    /////////////////////////////// LISTENER METHODS ///////////////////////////////////////////////

    @Override // Implements the OnClickListener callback
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.buttonCamera) {
            takeVideoUsingDevicesCamera();
            dismissDialog();
        }
        else if(viewID == R.id.buttonDevicesLibrary) {
            // Reachable only where the button was made visible and given a listener.
            UtilImage.selectVideoFromPhonesGallery(getActivity());
            dismissDialog();
        }
        else if(viewID == R.id.buttonCancel) {
            dismissDialog();
        }
    }
}
