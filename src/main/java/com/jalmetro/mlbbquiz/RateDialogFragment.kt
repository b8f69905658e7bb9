/*
 * Shows a fixed rate prompt that cannot be cancelled by back or an outside tap. Its two buttons
 * call onDialogPositive or onDialogDismissed on the host activity, then close the dialog.
 */
package com.jalmetro.mlbbquiz

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

class RateDialogFragment : DialogFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)

        /*
         * Bind layout
         */
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, container, false)
        val buttonSure = view.findViewById<Button>(R.id.b_ok)
        val buttonNot = view.findViewById<Button>(R.id.b_latter)
        this.isCancelable = false

        buttonSure.setOnClickListener {
            (activity as DialogListener).onDialogPositive()
            dismiss()
        }

        buttonNot.setOnClickListener {
            (activity as DialogListener).onDialogDismissed()
            dismiss() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
