/*
 * Shows a hero image from the app assets with four hero names, one of which matches the image, and
 * reports the player's single tap to the hosting activity. The options come from the "answer" and
 * "correct" arguments as indices into json/hero.json, or are picked at random when no correct
 * index is set. onViewCreated fills listAnswer and correctIndex, loadAnswers binds them to the
 * views, and onClick hands the tapped option to highlightAnswer, which colours the result and
 * calls InterfaceAnswer.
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
import java.util.Random

class HeroQuizFragment : Fragment(), View.OnClickListener {

    /**
     * Four options in screen order, where entry i is shown in tv_ans(i+1); it must be filled
     * before loadAnswers reads it.
     */
    lateinit var listAnswer: MutableList<AnswerOption>
    /**
     * Position of the right option in listAnswer, -1 until set; loadAnswers draws a random set
     * only while it is still -1.
     */
    private var correctIndex = -1
    /**
     * Cleared by the first tap or by disableAnswers, so a question is answered only once.
     */
    private var answerable = true
    lateinit var listenAnswer: InterfaceAnswer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mainLayout = LayoutInflater.from(context)
            .inflate(R.layout.fragment_basic, container, false)
        return mainLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each of the first four "answer" entries is a decimal index into the hero array.
        if (arguments != null) {
            val answerArray = arguments?.getStringArray("answer")
            correctIndex = arguments?.getInt("correct")!!
            val passedAnswers = answerArray!!
            val jsonAssetLoader = JsonAssetLoader(context!!)
            val assetArray = jsonAssetLoader.loadJsonArray("json/hero.json")
            val answersList: MutableList<AnswerOption> = mutableListOf()
            for (i in 0..3) {
                val obj = assetArray.getJSONObject(passedAnswers[i].toInt())
                val key = obj.getString("key")
                val name = obj.getString("name")
                answersList.add(AnswerOption(key, name, "false"))
            }
            listAnswer = answersList
        }
        loadAnswers()
        val question = requireView().findViewById<TextView>(R.id.tv_question)
        question.text = "HERO"
        requireView().findViewById<TextView>(R.id.tv_ans1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans4).setOnClickListener(this)
        // The hosting activity must implement InterfaceAnswer, or this cast throws
        // ClassCastException.
        listenAnswer = this.activity as InterfaceAnswer
    }

    private fun loadAnswers() {
        // Define random answer set
        if (correctIndex == -1) {
            val jsonAssetLoader = JsonAssetLoader(context!!)
            val assetArray = jsonAssetLoader.loadJsonArray("json/hero.json")
            val answersList: MutableList<AnswerOption> = mutableListOf()
            var nextIndex: Int
            var prevIndexes = ""  // To avoid duplication of items
            // The loop ends only after four distinct indices are found, so the hero array needs at
            // least four entries.
            while (answersList.size < 4) {  // Pick 4 random heroes
                nextIndex = Random().nextInt(assetArray.length())
                // Commas on both sides match whole indices only, so with prevIndexes ",3,12" the
                // tested text is ",3,12,", which rejects 12 but accepts 1 because ",1," is absent.
                if (!"$prevIndexes,".contains(",$nextIndex,")) {
                    val obj = assetArray.getJSONObject(nextIndex)
                    val key = obj.getString("key")
                    val name = obj.getString("name")
                    answersList.add(AnswerOption(key, name, "false"))
                    prevIndexes += ",$nextIndex"
                }
            }
            listAnswer = answersList
            // The right answer goes to a random slot from 0 to 3 among the four heroes.
            correctIndex = Random().nextInt(4)
        }

        // Load the answers to the view
        val correctAnswer = listAnswer[correctIndex]
        // Every option is built with "false", so this is the only entry marked "true".
        correctAnswer.correct = "true"
        // Reinserting at the same index keeps correctIndex pointing at this entry and leaves the
        // screen order unchanged.
        listAnswer.removeAt(correctIndex)
        listAnswer.add(correctIndex, correctAnswer)
        val imgName = correctAnswer.key + ".webp"
        val ims = context?.assets?.open("hero/$imgName")
        val imgQuestion = Drawable.createFromStream(ims, null)
        ims?.close()
        requireView().findViewById<ImageView>(R.id.iv_question).setImageDrawable(imgQuestion)

        requireView().findViewById<TextView>(R.id.tv_ans1).text = listAnswer[0].label
        requireView().findViewById<TextView>(R.id.tv_ans2).text = listAnswer[1].label
        requireView().findViewById<TextView>(R.id.tv_ans3).text = listAnswer[2].label
        requireView().findViewById<TextView>(R.id.tv_ans4).text = listAnswer[3].label
    }

    override fun onClick(view: View?) {

        if (answerable) {
            answerable = false
            when (view?.id) {
                R.id.tv_ans1 -> {
                    highlightAnswer(listAnswer[0], view!!)
                }
                R.id.tv_ans2 -> {
                    highlightAnswer(listAnswer[1], view!!)
                }
                R.id.tv_ans3 -> {
                    highlightAnswer(listAnswer[2], view!!)
                }
                R.id.tv_ans4 -> {
                    highlightAnswer(listAnswer[3], view!!)
                }
            }
        }
    }

    /**
     * A right pick turns the tapped view green and reports one point, while a wrong pick turns it
     * red, reports a miss and greens the view at correctIndex.
     */
    private fun highlightAnswer(data: AnswerOption, v: View) {
        val green = ContextCompat.getColor(context!!, R.color.green)
        val red = ContextCompat.getColor(context!!, R.color.red)

        if (data.correct == "true") {
            listenAnswer.onCorrectAnswer(1)
            v.setBackgroundColor(green)
        } else {
            listenAnswer.onWrongAnswer()
            v.setBackgroundColor(red)
            when (correctIndex) {
                0 -> requireView().findViewById<TextView>(R.id.tv_ans1).setBackgroundColor(green)
                1 -> requireView().findViewById<TextView>(R.id.tv_ans2).setBackgroundColor(green)
                2 -> requireView().findViewById<TextView>(R.id.tv_ans3).setBackgroundColor(green)
                3 -> requireView().findViewById<TextView>(R.id.tv_ans4).setBackgroundColor(green)
            }
        }
    }

    /**
     * Locks the question and reports a miss; listenAnswer is set only in onViewCreated, so calling
     * this earlier throws UninitializedPropertyAccessException.
     */
    fun disableAnswers() {
        answerable = false
        listenAnswer.onWrongAnswer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
