/*
 * Shows a title and a message from its "title", "msg" and "cancel" arguments using the same layout
 * as ConfirmDialogFragment. Its OK button only dismisses, with no callback, so any activity can
 * host it.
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

class MessageDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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
        // A missing arguments Bundle makes cancel null, and !! then throws; a missing key gives
        // false.
        this.isCancelable = cancel!!

        titleText.text = title
        msgText.text = msg

        okButton.setOnClickListener { dismiss() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
