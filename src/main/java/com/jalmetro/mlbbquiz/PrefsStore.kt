/*
 * Reads and writes single ints and strings in the private "data" SharedPreferences file, opening
 * it again on each call.
 */
package com.jalmetro.mlbbquiz

import android.content.Context

class PrefsStore(val context: Context) {

    fun setInt(key: String, value: Int) {
        val sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(key, value)
        // apply saves in the background, so a read right after it still sees the new value in
        // memory.
        editor.apply()
    }

    fun getInt(key: String): Int {
        val sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
        // A missing key reads as 0.
        return sp.getInt(key, 0)
    }

    fun setString(key: String, data: String) {
        val sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, data)
        editor.apply()
    }

    fun getString(key: String): String {
        val sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
        // A missing key returns the text "NULL", not a null reference.
        return sp.getString(key, "NULL")
    }
}
