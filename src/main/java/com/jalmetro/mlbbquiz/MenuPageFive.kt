/*
 * Shows a one-shot network latency check. Clicking b_ping runs the system ping command once, reads
 * its whole output and takes the round-trip time from the second output line. The time is shown in
 * tv_ping, and it also picks a colour band for tv_ping, tv_ms and the cv_bg card. If a second line
 * exists but has no reply time, a short toast reports a timeout. If there is no second line at
 * all, a message dialog is shown, replacing any fragment already tagged "dialog".
 */
package com.jalmetro.mlbbquiz

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class MenuPageFive:Fragment() {
    private val tag = "FragmentAwalPing"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's context rather than the passed inflater; attachToRoot is
        // false because the framework attaches the returned view itself.
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_awal_ping, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //---- btn ping---
        val b_ping =  view.findViewById<Button>(R.id.b_ping)
        b_ping.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val command = "ping -c 1 google.com"
                    // Runs the command as a separate process; -c 1 sends a single probe, so the
                    // output stays short.
                    val p = Runtime.getRuntime().exec(command)
                    val inputStream = p.inputStream
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    val temp = CharArray(4096)
                    val buff = StringBuffer()
                    // Reads up to 4096 chars per call and appends each chunk; read returns -1 at
                    // end of stream, which ends the loop.
                    var count = bufferedReader.read(temp)
                    while (count > 0) {
                        buff.append(temp, 0, count)
                        count = bufferedReader.read(temp)
                    }
                    bufferedReader.close()
                    val op = buff.toString()
                    // Splits on newlines and drops trailing empty lines; the code expects the
                    // reply, if any, at index 1, after ping's header line.
                    val opsplit = op.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (i in opsplit.indices) {
                        Log.d(tag, "op = " + opsplit[i])
                    }
                    if (opsplit.size > 1) {
                        if (opsplit[1].contains("time=")) {
                            // Takes the text after "time="; e.g. "... time=23.4 ms" gives "23.4
                            // ms", and the substring up to the first space then gives "23.4".
                            val time = opsplit[1].split("time=".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[1]
                            val time1 = time.substring(0, time.indexOf(" ", 0))

                            val tvPing = view.findViewById<TextView>(R.id.tv_ping)
                            tvPing.text = time1

                            Log.d(tag, "+" + time1 + "+")


                            // Bands: below 100 is green, 100 up to below 200 is yellow, and above
                            // 200 is red.
                            when {
                                time1.toDouble() < 100 -> {
                                    view.findViewById<TextView>(R.id.tv_ping).setTextColor(
                                        resources.getColor(R.color.green))
                                    view.findViewById<TextView>(R.id.tv_ms).setTextColor(
                                        resources.getColor(R.color.green))
                                    view.findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(
                                        resources.getColor(R.color.green))
                                }
                                time1.toDouble() < 200 -> {
                                    view.findViewById<TextView>(R.id.tv_ping).setTextColor(
                                        resources.getColor(R.color.yellow))
                                    view.findViewById<TextView>(
                                        R.id.tv_ms).setTextColor(
                                        resources.getColor(R.color.yellow))
                                    view.findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(
                                        resources.getColor(R.color.yellow))
                                }
                                time1.toDouble() > 200 -> {
                                    view.findViewById<TextView>(R.id.tv_ping).setTextColor(
                                        resources.getColor(R.color.red))
                                    view.findViewById<TextView>(R.id.tv_ms).setTextColor(
                                        resources.getColor(R.color.red))
                                    view.findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(
                                        resources.getColor(R.color.red))
                                }
                            }


                        } else {
                            Toast.makeText(context, "Request time out", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else { //tampilkan dialog pesan tidak ada jaringan

                        // Builds one transaction that removes any previous "dialog" fragment and
                        // then shows the new dialog under the same tag, so only one stays.
                        val t2 = activity?.supportFragmentManager?.beginTransaction()
                        val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
                        if (prev != null && t2 != null) {
                            t2.remove(prev)
                        }

                        val args = Bundle()
                        val title = "Masalah Jaringan"
                        val msg = "Periksa jaringan dan coba lagi!"
                        args.putString("title", title)
                        args.putString("msg", msg)
                        args.putBoolean("cancel", true)

                        val dialog = MessageDialogFragment()
                        dialog.arguments = args
                        dialog.show(t2, "dialog")
                    }
                } catch (e: IOException) {
                    // An IOException from starting the process or reading its output only prints
                    // the stack trace and leaves the UI unchanged.
                    e.printStackTrace()
                }
            }

        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
