/*
 * Runs one quiz round that shows a skill image and six hero portraits, one of which owns the
 * skill. onViewCreated either rebuilds the options from "heroIndex-skillIndex" keys and a correct
 * slot given in the arguments, or leaves correctIndex at -1. In that case bindRandomRound draws
 * the round from json/hero.json instead. bindRandomRound then flags the correct option and loads
 * all images from assets. The first tap ends the round, reports the outcome to the hosting
 * activity and colours the portraits.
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
import kotlinx.android.synthetic.main.fragment_skill.*
import java.util.Random

class SkillQuizFragment : Fragment(), View.OnClickListener {
    /**
     * Options in screen order: index i backs iv_ans(i+1). It is assigned before any read, either
     * from the arguments or in bindRandomRound.
     */
    lateinit var listAnswer: MutableList<AnswerOption>
    lateinit var listenAnswer: InterfaceAnswer

    // -1 means no round was passed in the arguments, so a random one is built
    private var correctIndex = -1
    /**
     * The first tap or disableAnswers clears this, so each round takes one answer.
     */
    private var answerEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        LayoutInflater.from(context).inflate(R.layout.fragment_skill, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { bundle ->
            val answerKeys = bundle.getStringArray("answer")!!
            correctIndex = bundle.getInt("correct")
            val heroArray = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val options = mutableListOf<AnswerOption>()

            for (i in 0 until 6) {
                // each key has the form "heroIndex-skillIndex"
                val key = answerKeys[i]
                // For key "12-3", heroIndex is 12 and skillIndex is 3; both are positions in the
                // JSON arrays.
                val heroIndex = key.substring(0, key.indexOf("-")).toInt()
                val skillIndex = key.substring(key.indexOf("-") + 1).toInt()
                val hero = heroArray.getJSONObject(heroIndex)
                val skillKey = hero.getJSONArray("skill").getJSONObject(skillIndex).getString("key")
                val heroKey = hero.getString("key")
                options.add(AnswerOption(skillKey, heroKey, "false"))
            }

            listAnswer = options
        }

        bindRandomRound()
        iv_ans1.setOnClickListener(this)
        iv_ans2.setOnClickListener(this)
        iv_ans3.setOnClickListener(this)
        iv_ans4.setOnClickListener(this)
        iv_ans5.setOnClickListener(this)
        iv_ans6.setOnClickListener(this)

        // The cast throws ClassCastException unless the hosting activity implements
        // InterfaceAnswer.
        listenAnswer = activity as InterfaceAnswer
    }

    private fun bindRandomRound() {
        if (correctIndex == -1) {
            val heroArray = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            var generatedOptions = mutableListOf<AnswerOption>()
            // Holds drawn indexes as ",3,17". Appending a comma gives ",3,17,", so a check for
            // ",17," matches the whole index while ",1," matches nothing.
            var usedHeroIndexes = ""

            // The loop redraws until six distinct heroes are found, so hero.json needs at least
            // six entries for it to end.
            while (generatedOptions.size < 6) {
                val heroIndex = Random().nextInt(heroArray.length())
                if (!(usedHeroIndexes + ",").contains("," + heroIndex + ",")) {
                    val hero = heroArray.getJSONObject(heroIndex)
                    val skillArray = hero.getJSONArray("skill")
                    // The draw covers only the first four skills, so each hero needs at least
                    // four.
                    val skillIndex = Random().nextInt(4)
                    val skillKey = skillArray.getJSONObject(skillIndex).getString("key")
                    val heroKey = hero.getString("key")
                    generatedOptions.add(AnswerOption(skillKey, heroKey, "false"))
                    usedHeroIndexes += ",$heroIndex"
                }
            }

            listAnswer = generatedOptions
            correctIndex = Random().nextInt(6)
        }

        val correctAnswer = listAnswer[correctIndex]
        // Only this option becomes "true"; the others keep "false" from construction, and
        // showAnswerResult compares against that string.
        correctAnswer.correct = "true"
        listAnswer.removeAt(correctIndex)
        listAnswer.add(correctIndex, correctAnswer)

        loadImage(iv_question, "skill/" + correctAnswer.key + ".webp")
        loadImage(iv_ans1, "hero/" + listAnswer[0].label + ".webp")
        loadImage(iv_ans2, "hero/" + listAnswer[1].label + ".webp")
        loadImage(iv_ans3, "hero/" + listAnswer[2].label + ".webp")
        loadImage(iv_ans4, "hero/" + listAnswer[3].label + ".webp")
        loadImage(iv_ans5, "hero/" + listAnswer[4].label + ".webp")
        loadImage(iv_ans6, "hero/" + listAnswer[5].label + ".webp")
    }

    private fun loadImage(iv: ImageView, path: String) {
        // use closes the asset stream once the drawable is decoded; a missing file makes open
        // throw.
        iv.setImageDrawable(context!!.assets.open(path).use { Drawable.createFromStream(it, null) })
    }

    override fun onClick(v: View?) {
        // Later taps are ignored, including any after disableAnswers.
        if (!answerEnabled) {
            return
        }
        answerEnabled = false
        if (v == null) {
            return
        }

        when (v.id) {
            R.id.iv_ans1 -> showAnswerResult(listAnswer[0], v)
            R.id.iv_ans2 -> showAnswerResult(listAnswer[1], v)
            R.id.iv_ans3 -> showAnswerResult(listAnswer[2], v)
            R.id.iv_ans4 -> showAnswerResult(listAnswer[3], v)
            R.id.iv_ans5 -> showAnswerResult(listAnswer[4], v)
            R.id.iv_ans6 -> showAnswerResult(listAnswer[5], v)
        }
    }

    private fun showAnswerResult(data: AnswerOption, v: View) {
        val correctColor = ContextCompat.getColor(context!!, R.color.green)
        val wrongColor = ContextCompat.getColor(context!!, R.color.red)

        if (data.correct == "true") {
            // A correct skill answer reports 2, while the skin quiz reports 1.
            listenAnswer.onCorrectAnswer(2)
            v.setBackgroundColor(correctColor)
        } else {
            listenAnswer.onWrongAnswer()
            v.setBackgroundColor(wrongColor)
            // On a wrong pick the correct portrait also turns green, so the answer is revealed.
            when (correctIndex) {
                0 -> iv_ans1.setBackgroundColor(correctColor)
                1 -> iv_ans2.setBackgroundColor(correctColor)
                2 -> iv_ans3.setBackgroundColor(correctColor)
                3 -> iv_ans4.setBackgroundColor(correctColor)
                4 -> iv_ans5.setBackgroundColor(correctColor)
                5 -> iv_ans6.setBackgroundColor(correctColor)
            }
        }
    }

    /**
     * Ends the round without a tap, counts it as wrong through the listener, and makes later taps
     * do nothing.
     */
    fun disableAnswers() {
        answerEnabled = false
        listenAnswer.onWrongAnswer()
    }
}
