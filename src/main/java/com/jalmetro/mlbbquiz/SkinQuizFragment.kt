/*
 * Runs one quiz round that shows a skin image and four text answers naming a hero and skin. If
 * arguments are present, onViewCreated rebuilds the options from "heroIndex-skinIndex" keys and a
 * given correct slot. Otherwise correctIndex stays -1 and bindRandomRound draws four distinct
 * heroes with random skins from json/hero.json. bindRandomRound flags the correct option, shows
 * its image and fills the four labels. One tap ends the round, reports to the activity through
 * InterfaceAnswer and colours the chosen and correct answers.
 */
package com.jalmetro.mlbbquiz

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_basic.*
import java.util.Random

class SkinQuizFragment : Fragment(), View.OnClickListener {
    /**
     * Options in display order backing tv_ans1 to tv_ans4. Each label reads "HeroName - SkinName",
     * and each key names a file under skin/.
     */
    lateinit var listAnswer: MutableList<AnswerOption>

    lateinit var listenAnswer: InterfaceAnswer

    // -1 means no round was passed in the arguments, so a random one is built
    private var correctIndex = -1
    private var answerEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        LayoutInflater.from(context).inflate(R.layout.fragment_basic, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { bundle ->
            val answerKeys = bundle.getStringArray("answer")!!
            correctIndex = bundle.getInt("correct")
            val heroArray = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val options = mutableListOf<AnswerOption>()

            for (i in 0 until 4) {
                // each key has the form "heroIndex-skinIndex"
                val key = answerKeys[i]
                // Key "5-2" selects hero 5 and that hero's skin 2.
                val heroIndex = key.substring(0, key.indexOf("-")).toInt()
                val skinIndex = key.substring(key.indexOf("-") + 1).toInt()
                val hero = heroArray.getJSONObject(heroIndex)
                val skin = hero.getJSONArray("skin").getJSONObject(skinIndex)
                val skinKey = skin.getString("key")
                val skinName = skin.getString("name")
                val heroName = hero.getString("name")
                options.add(AnswerOption(skinKey, "$heroName - $skinName", "false"))
            }

            listAnswer = options
        }

        bindRandomRound()

        tv_question.text = "HERO SKIN"

        tv_ans1.setOnClickListener(this)
        tv_ans2.setOnClickListener(this)
        tv_ans3.setOnClickListener(this)
        tv_ans4.setOnClickListener(this)

        // The cast throws ClassCastException if the hosting activity does not implement
        // InterfaceAnswer.
        listenAnswer = activity as InterfaceAnswer
    }

    private fun bindRandomRound() {
        if (correctIndex == -1) {
            val heroArray = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            var generatedOptions = mutableListOf<AnswerOption>()
            // Comma-delimited record of drawn heroes; the trailing comma added in the check keeps
            // 1 from matching 17.
            var usedHeroIndexes = ""

            // The loop ends only once four distinct heroes are found, so hero.json needs at least
            // four.
            while (generatedOptions.size < 4) {
                val heroIndex = Random().nextInt(heroArray.length())
                if (!(usedHeroIndexes + ",").contains("," + heroIndex + ",")) {
                    val hero = heroArray.getJSONObject(heroIndex)
                    val skinArray = hero.getJSONArray("skin")
                    // The draw spans the hero's whole skin array, which must be non-empty because
                    // nextInt needs a positive bound.
                    val skinIndex = Random().nextInt(skinArray.length())
                    val skin = skinArray.getJSONObject(skinIndex)
                    val skinKey = skin.getString("key")
                    val skinName = skin.getString("name")
                    val heroName = hero.getString("name")
                    generatedOptions.add(AnswerOption(skinKey, "$heroName - $skinName", "false"))
                    usedHeroIndexes += ",$heroIndex"
                }
            }

            listAnswer = generatedOptions
            // The correct slot, 0 to 3, is chosen independently of the draw order.
            correctIndex = Random().nextInt(4)
        }

        val correctAnswer = listAnswer[correctIndex]
        // The flag is set on this option alone; the rest stay "false" from construction.
        correctAnswer.correct = "true"
        listAnswer.removeAt(correctIndex)
        listAnswer.add(correctIndex, correctAnswer)

        // Only the correct option's image is shown, and the distractors appear only as text.
        iv_question.setImageDrawable(
            context!!.assets.open("skin/" + correctAnswer.key + ".webp").use {
                Drawable.createFromStream(it, null)
            }
        )
        tv_ans1.text = listAnswer[0].label
        tv_ans2.text = listAnswer[1].label
        tv_ans3.text = listAnswer[2].label
        tv_ans4.text = listAnswer[3].label
    }

    override fun onClick(v: View?) {
        if (!answerEnabled) {
            return
        }
        // The flag is cleared before the null check, so even a null view uses up the round's
        // single answer.
        answerEnabled = false
        if (v == null) {
            return
        }
        when(v.id){
            R.id.tv_ans1-> showAnswerResult(listAnswer[0],v)
            R.id.tv_ans2-> showAnswerResult(listAnswer[1],v)
            R.id.tv_ans3-> showAnswerResult(listAnswer[2],v)
            R.id.tv_ans4-> showAnswerResult(listAnswer[3],v)
        }
    }

    private fun showAnswerResult(data: AnswerOption, v: View) {
        val correctColor = ContextCompat.getColor(context!!,R.color.green)
        val wrongColor = ContextCompat.getColor(context!!,R.color.red)

        if(data.correct == "true"){
            // A correct skin answer reports 1, while the skill quiz reports 2.
            listenAnswer.onCorrectAnswer(1)
            v.setBackgroundColor(correctColor)
        } else {
            listenAnswer.onWrongAnswer()
            v.setBackgroundColor(wrongColor)
            // After a wrong choice, the correct label is also turned green.
            when(correctIndex) {
                0-> tv_ans1.setBackgroundColor(correctColor)
                1-> tv_ans2.setBackgroundColor(correctColor)
                2-> tv_ans3.setBackgroundColor(correctColor)
                3-> tv_ans4.setBackgroundColor(correctColor)
            }
        }
    }

    /**
     * Closes the round as a wrong answer without a tap, and further taps are ignored.
     */
    fun disableAnswers() {
        answerEnabled = false
        listenAnswer.onWrongAnswer()
    }
}
