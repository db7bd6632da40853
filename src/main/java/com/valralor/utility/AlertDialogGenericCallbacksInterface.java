/*
 * Single-method callback that implementers supply for a dialog's positive-button click.
 */
package com.valralor.utility;

public interface AlertDialogGenericCallbacksInterface {

	void onPositiveButtonClick();

}
