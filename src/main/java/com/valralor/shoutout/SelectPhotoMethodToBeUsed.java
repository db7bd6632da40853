/*
 * Shows a dialog offering the camera, the photo library or cancel. Each button routes through
 * onClick, which starts the chosen action through the Utility or UtilImage helpers on the host
 * activity and then closes the dialog. dialogReference keeps the created Dialog so that
 * dismissDialog can close it from the click handler.
 */
package com.valralor.shoutout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valralor.library.R;
import com.valralor.utility.UtilImage;
import com.valralor.utility.Utility;

public class SelectPhotoMethodToBeUsed extends DialogFragment implements View.OnClickListener {

    /////////////////////////////// MEMBERS ////////////////////////////////////

    private Dialog dialogReference;

    /////////////////////////////// ANDROID LIFE-CYCLE METHODS ////////////////////////////////////

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the view is handed to the AlertDialog builder rather
        // than attached here.
        View rootViewOfDialogFragment = inflater.inflate(R.layout.dialog_photo_method_to_be_used, null);

        Button buttonCamera = (Button)rootViewOfDialogFragment.findViewById(R.id.buttonCamera);
        buttonCamera.setOnClickListener(this);

        Button buttonDevicesLibrary = (Button)rootViewOfDialogFragment.findViewById(R.id.buttonPhotoLibrary);
        buttonDevicesLibrary.setOnClickListener(this);

        Button buttonCancel = (Button)rootViewOfDialogFragment.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(rootViewOfDialogFragment);

        // Closes a dialog left over from an earlier onCreateDialog call before the reference is
        // replaced.
        dismissDialog();
        dialogReference = builder.create();
        return dialogReference;
    }

    /////////////////////////////// NON ANDROID LIFE-CYCLE METHODS /////////////////////////////////

    private void dismissDialog() {
        // Only a dialog that exists and is showing is dismissed, so calling this before creation
        // or after closing does nothing.
        if (dialogReference != null && dialogReference.isShowing()) {
            dialogReference.dismiss();
        }
    }

    private void takePhotoUsingDevicesCamera() {

        // Camera hardware is checked first, then whether any app handles the capture intent;
        // either failure shows an error dialog instead of launching.
        if (Utility.doesThisDeviceHaveACamera() == false) {
            Utility.showErrorDialogWithoutCallbacks(getActivity(), "ERROR", "Sorry, it seems your device does not have a camera.");
        }
        else if (Utility.isIntentAvailable(MediaStore.ACTION_IMAGE_CAPTURE) == false) {
            Utility.showErrorDialogWithoutCallbacks(getActivity(), "ERROR", "Sorry, it seems your device does not have a camera application installed.");
        }
        else {
            Utility.takePicture(getActivity());
        }
    }

    /////////////////////////////// LISTENER METHODS ///////////////////////////////////////////////

    @Override // Implements the OnClickListener callback
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.buttonCamera) {
            takePhotoUsingDevicesCamera();
            // The dialog is closed after the attempt whether it launched the camera or showed an
            // error.
            dismissDialog();
        }
        else if(viewID == R.id.buttonPhotoLibrary) {
            UtilImage.selectImageFromPhonesGallery(getActivity());
            dismissDialog();
        }
        else if(viewID == R.id.buttonCancel) {
            dismissDialog();
        }
    }

}
