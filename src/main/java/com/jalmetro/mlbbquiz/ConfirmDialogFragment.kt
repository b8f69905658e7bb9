/*
 * Shows a title and a message from its arguments, with one OK button that reports to the host
 * activity and closes the dialog. The "cancel" argument decides whether back or an outside tap can
 * dismiss it.
 */
package com.jalmetro.mlbbquiz

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

class ConfirmDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be dropped before the view is inflated and shown.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        val title = arguments?.getString("title")
        val msg = arguments?.getString("msg")
        val cancel = arguments?.getBoolean("cancel")
        /*
         * Bind layout
         */
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_1, container, false)
        val titleText = view.findViewById<TextView>(R.id.tv_title)
        val msgText = view.findViewById<TextView>(R.id.tv_message)
        val okButton = view.findViewById<Button>(R.id.b_ok)
        // With no arguments Bundle this is null and !! throws; a Bundle missing the key gives
        // false.
        this.isCancelable = cancel!!

        titleText.text = title
        msgText.text = msg

        okButton.setOnClickListener {
            (activity as DialogListener).onDialogPositive()
            dismiss()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
