/*
 * Reads a whole asset file as UTF-8 text and parses it as one JSON array.
 */
package com.jalmetro.mlbbquiz

import android.content.Context
import org.json.JSONArray

class JsonAssetLoader(private val context: Context) {

    /**
     * The JSON array held in assets/<path>.
     */
    fun loadJsonArray(path: String): JSONArray {
        // use closes the reader even if reading throws; open throws IOException when no asset has
        // that path.
        val text = context.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
        // JSONArray throws JSONException if the text is not a JSON array.
        return JSONArray(text)
    }
}
