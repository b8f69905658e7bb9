/*
 * Callbacks a hosting activity receives when one of its dialogs is confirmed or dismissed.
 */
package com.jalmetro.mlbbquiz

/**
 * Implemented by the activities that host RateDialogFragment, ConfirmDialogFragment and
 * SignOutDialogFragment.
 */
interface DialogListener {
    fun onDialogPositive()

    fun onDialogDismissed()
}
