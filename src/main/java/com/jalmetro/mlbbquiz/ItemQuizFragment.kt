/*
 * Shows an item icon from the app assets and asks the player to tap one of five category views
 * naming its type. onViewCreated picks the item, stores its "type" and draws its icon. Clicks go
 * through onClick to showResult, which compares the tapped category with the stored type, colours
 * the views and reports to the activity. The canAnswer flag, shared by onClick and disableAnswers,
 * lets only the first answer count.
 */
package com.jalmetro.mlbbquiz

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.util.HashMap
import java.util.Random

class ItemQuizFragment : Fragment(), View.OnClickListener {
    lateinit var answerListener: InterfaceAnswer

    private var itemType = ""
    private var canAnswer = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_role_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            // The first entry of the "answer" array is the item index as text, parsed in loadItem.
            loadItem(arguments!!.getStringArray("answer")!![0].toString())
        } else {
            loadItem("basic")
        }
        (findViewById(R.id.tv_attack) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_magic) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_defense) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_movement) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_jungle) as TextView).setOnClickListener(this)
        // The host activity must implement InterfaceAnswer or this cast throws ClassCastException;
        // it is set here, before any click can reach showResult.
        answerListener = activity as InterfaceAnswer
    }

    private fun loadItem(type: String) {
        val data = JsonAssetLoader(context!!).loadJsonArray("json/item.json")
        // "basic" picks any item, e.g. nextInt(40) gives 0 to 39 for a 40-entry array; any other
        // string must be a decimal index, otherwise toInt throws NumberFormatException.
        val index = when (type) {
            "basic" -> Random().nextInt(data.length())
            else -> type.toInt()
        }
        val dataJson = data.getJSONObject(index)
        // Kept for showResult, which matches it against the tapped category name.
        itemType = dataJson.getString("type")
        val fileName = "item/" + dataJson.getString("icon") + ".webp"
        // use closes the asset stream once the drawable has been decoded.
        val drawable = context!!.assets.open(fileName).use { Drawable.createFromStream(it, null) }
        val iv = findViewById(R.id.iv_hero) as ImageView
        iv.setImageDrawable(drawable)
    }

    override fun onClick(v: View?) {
        if (canAnswer) {
            // Cleared on the first click, so later taps on any option are ignored for this
            // question.
            canAnswer = false
            v ?: return
            when (v.id) {
                R.id.tv_attack -> showResult("attack", v)
                R.id.tv_magic -> showResult("magic", v)
                R.id.tv_defense -> showResult("defense", v)
                R.id.tv_movement -> showResult("movement", v)
                R.id.tv_jungle -> showResult("jungle", v)
            }
        }
    }

    private fun showResult(role: String, v: View) {
        val green = ContextCompat.getColor(context!!, R.color.green)
        val red = ContextCompat.getColor(context!!, R.color.red)
        if (itemType == role) {
            answerListener.onCorrectAnswer(3)
            v.setBackgroundColor(green)
        } else {
            answerListener.onWrongAnswer()
            v.setBackgroundColor(red)
            // Highlights the right category in green; a type outside these five names leaves no
            // green hint.
            when (itemType) {
                "attack" -> (findViewById(R.id.tv_attack) as TextView).setBackgroundColor(green)
                "magic" -> (findViewById(R.id.tv_magic) as TextView).setBackgroundColor(green)
                "defense" -> (findViewById(R.id.tv_defense) as TextView).setBackgroundColor(green)
                "movement" -> (findViewById(R.id.tv_movement) as TextView).setBackgroundColor(green)
                "jungle" -> (findViewById(R.id.tv_jungle) as TextView).setBackgroundColor(green)
            }
        }
    }

    /**
     * Locks out answers and reports a wrong answer to the listener, the same as a miss.
     */
    fun disableAnswers() {
        canAnswer = false
        answerListener.onWrongAnswer()
    }

    //View caching
    private var vh: HashMap<Int, View>? = null
    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed layout; clearing them keeps a new view from
        // getting stale ones.
        vh?.clear()
    }

    private fun findViewById(id: Int): View? {
        if (vh == null) vh = hashMapOf()
        if (vh!![id] == null) {
            // Looks each id up once and caches it; before the view exists it returns null without
            // caching.
            vh!![id] = view?.findViewById(id) ?: return null
        }
        return vh!![id]
    }
}
