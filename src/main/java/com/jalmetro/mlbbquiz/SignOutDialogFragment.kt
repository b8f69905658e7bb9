/*
 * Shows a title-less confirm dialog whose title, message and cancelable flag come from the
 * "title", "msg" and "cancel" arguments. OK calls onDialogPositive on the host activity and then
 * dismisses the dialog; cancel only dismisses.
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

class SignOutDialogFragment : DialogFragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs first in onCreateView because window features must be requested before content is
        // set; dialog is null when the fragment is not shown as a dialog.
        dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        val title = arguments?.getString("title")
        val msg = arguments?.getString("msg")
        val cancel = arguments?.getBoolean("cancel")


        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_custom_2, container, false)
        val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
        val tvMessage = rootView.findViewById<TextView>(R.id.tv_message)
        val b_ok = rootView.findViewById<Button>(R.id.b_ok)
        val b_cancel = rootView.findViewById<Button>(R.id.b_cancel)


        // The "cancel" argument is required; without any arguments the !! throws.
        isCancelable = cancel!!

        tvTitle.text = title
        tvMessage.text = msg

        b_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //tutup fragment
                (activity as DialogListener).onDialogPositive()
                dismiss()
            }
        })

        b_cancel.setOnClickListener( object : View.OnClickListener{
            override fun onClick(view: View?) {
                //tutup fragment

                dismiss()
            }

        })

        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
