/*
 * Shows one hero image with six role buttons and checks the player's single tap against that
 * hero's "role" field in json/hero.json. The hero is the one at the index given in the first
 * "answer" argument, or a random one when there are no arguments. loadHero stores the expected
 * role and loads the picture, onClick maps the tapped view to a role name, and highlightRole
 * colours the buttons and reports the outcome to the activity through InterfaceAnswer.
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
import org.json.JSONObject
import java.util.Random

class RoleQuizFragment : Fragment(), View.OnClickListener {

    /**
     * Role of the shown hero, compared verbatim with the lowercase names onClick passes.
     */
    private var correctRole: String = ""
    /**
     * Set false by the first tap or by disableAnswers, so only one role can be chosen.
     */
    private var clickable = true
    lateinit var listenAnswer: InterfaceAnswer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mainLayout = LayoutInflater.from(context)
            .inflate(R.layout.fragment_role, container, false)
        return mainLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            // The first "answer" entry must be a decimal index into the hero array, because
            // loadHero parses it with toInt.
            val heroKey = arguments!!.getStringArray("answer")[0].toString()
            loadHero(heroKey)
        } else {
            loadHero("basic")
        }
        requireView().findViewById<TextView>(R.id.tv_tank).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_figh).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_assas).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mage).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_marks).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_supp).setOnClickListener(this)
        // The hosting activity must implement InterfaceAnswer, or this cast throws
        // ClassCastException.
        listenAnswer = this.activity as InterfaceAnswer
    }

    /**
     * "basic" picks a random index from 0 up to the array length; any other value must parse as an
     * index, or toInt throws NumberFormatException.
     */
    private fun loadHero(type: String) {

        val jsonAssetLoader = JsonAssetLoader(context!!)
        val assetArray = jsonAssetLoader.loadJsonArray("json/hero.json")
        val obj: JSONObject
        val heroIndex: Int
        if (type == "basic") {
            heroIndex = Random().nextInt(assetArray.length())
            obj = assetArray.getJSONObject(heroIndex)
        } else {
            heroIndex = type.toInt()
            obj = assetArray.getJSONObject(heroIndex)
        }

        correctRole = obj.getString("role")
        // Load image to screen
        val key = obj.getString("key")
        val imgName = key + ".webp"
        // The picture is read from assets at hero/<key>.webp, using the hero's "key" field.
        val ims = context?.assets?.open("hero/$imgName")
        val imgHero = Drawable.createFromStream(ims, null)
        ims?.close()
        requireView().findViewById<ImageView>(R.id.iv_hero).setImageDrawable(imgHero)
    }

    override fun onClick(view: View?) {
        if (clickable) {
            clickable = false
            // Each of the six role views maps to the role name that highlightRole compares with
            // correctRole.
            when (view?.id) {
                R.id.tv_tank -> {
                    highlightRole("tank", view!!)
                }
                R.id.tv_figh -> {
                    highlightRole("fighter", view!!)
                }
                R.id.tv_assas -> {
                    highlightRole("assassin", view!!)
                }
                R.id.tv_mage -> {
                    highlightRole("mage", view!!)
                }
                R.id.tv_marks -> {
                    highlightRole("marksman", view!!)
                }
                R.id.tv_supp -> {
                    highlightRole("support", view!!)
                }
            }
        }
    }

    /**
     * For a wrong pick, say correctRole "mage" and a tap on tv_tank, tv_tank turns red and tv_mage
     * green; a role outside the six names leaves no view green.
     */
    private fun highlightRole(role: String, v: View) {
        val green = ContextCompat.getColor(context!!, R.color.green)
        val red = ContextCompat.getColor(context!!, R.color.red)
        if (correctRole == role) {
            listenAnswer.onCorrectAnswer(1)
            v.setBackgroundColor(green)
        } else {
            listenAnswer.onWrongAnswer()
            v.setBackgroundColor(red)
            when (correctRole) {
                "support" -> requireView().findViewById<TextView>(R.id.tv_supp)
                    .setBackgroundColor(green)
                "fighter" -> requireView().findViewById<TextView>(R.id.tv_figh)
                    .setBackgroundColor(green)
                "assassin" -> requireView().findViewById<TextView>(R.id.tv_assas)
                    .setBackgroundColor(green)
                "mage" -> requireView().findViewById<TextView>(R.id.tv_mage)
                    .setBackgroundColor(green)
                "tank" -> requireView().findViewById<TextView>(R.id.tv_tank)
                    .setBackgroundColor(green)
                "marksman" -> requireView().findViewById<TextView>(R.id.tv_marks)
                    .setBackgroundColor(green)
            }
        }
    }

    /**
     * Locks the buttons and reports a miss; listenAnswer is set only in onViewCreated, so calling
     * this earlier throws UninitializedPropertyAccessException.
     */
    fun disableAnswers() {
        clickable = false
        listenAnswer.onWrongAnswer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
