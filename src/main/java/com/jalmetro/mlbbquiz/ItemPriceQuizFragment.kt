/*
 * Runs one item-price question with the same flow as the name quiz, but the four options show
 * price strings from json/item.json. The picture comes from the correct option's key. Arguments
 * supply item indices and the correct slot; without them showQuestion draws random items with
 * distinct prices. onViewCreated builds answers, showQuestion marks and shows them, and then
 * listeners and answerListener are attached, with the clickable flag letting only the first tap be
 * checked.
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
import java.io.InputStream
import java.util.ArrayList
import java.util.Random

class ItemPriceQuizFragment : Fragment(), View.OnClickListener {

    lateinit var answerListener: InterfaceAnswer
    /**
     * -1 means random mode in showQuestion; otherwise it is the 0..3 slot of the right price.
     */
    private var correctIndex = -1
    private var clickable = true
    lateinit var answers: MutableList<AnswerOption>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflaterNew = LayoutInflater.from(context)
        return inflaterNew.inflate(R.layout.fragment_basic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val args = arguments

        if (args != null) {
            val arrayNumber = args.getStringArray("answer")
            // Bundle.getInt gives 0 when "correct" is absent, so such arguments make the first
            // slot correct.
            val correctNumber = args.getInt("correct")
            correctIndex = correctNumber

            // Throws if "answer" is missing from the arguments.
            val arrayAns = arrayNumber!!

            val loader = JsonAssetLoader(context!!)
            val json = loader.loadJsonArray("json/item.json")
            val actived = ArrayList<AnswerOption>()
            // Uses the first four index strings, which must parse as ints within the array.
            // Duplicate indices give duplicate prices on screen.
            for (i in 0..3) {
                val jsonObject = json.getJSONObject(arrayAns[i].toInt())
                val icon = jsonObject.getString("icon")
                // The option's label field receives the price, so the buttons show prices, not
                // names.
                val name = jsonObject.getString("price")
                actived.add(AnswerOption(icon, name, "false"))
            }
            answers = actived
        }

        showQuestion()

        requireView().findViewById<TextView>(R.id.tv_question).text = "ITEM PRICE"

        requireView().findViewById<TextView>(R.id.tv_ans1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans4).setOnClickListener(this)
        // Throws ClassCastException if the activity does not implement InterfaceAnswer, and it
        // runs before any tap can arrive.
        answerListener = activity as InterfaceAnswer
    }

    private fun showQuestion() {

        // Without arguments, pick four random items with distinct prices and a random correct one
        if (correctIndex == -1) {
            val loader = JsonAssetLoader(context!!)
            val json = loader.loadJsonArray("json/item.json")
            val actived = ArrayList<AnswerOption>()
            var usedId = ""
            // Never exits unless the asset array holds at least four distinct price strings.
            while (actived.size < 4) {
                val rand = Random().nextInt(json.length())
                val jsonObject = json.getJSONObject(rand)
                val icon = jsonObject.getString("icon")
                val name = jsonObject.getString("price")
                // Deduplicates by price, not by item, so two items with the same price never both
                // appear. Example: ",500,1000" plus a trailing comma contains ",1000," but not
                // ",100,".
                if (!(usedId + ",").contains("," + name + ",")) {
                    actived.add(AnswerOption(icon, name, "false"))
                    usedId += "," + name
                }
            }
            answers = actived
            correctIndex = Random().nextInt(4)
        }

        val selectedItem = answers[correctIndex]
        // checkAnswer compares this string flag to "true", and the others stay "false".
        selectedItem.correct = "true"

        answers.removeAt(correctIndex)
        answers.add(correctIndex, selectedItem)

        // Loads the correct option's picture by key from assets, throwing IOException if the file
        // is absent.
        val inputStr: InputStream = context!!.assets.open("item/" + selectedItem.key + ".webp")
        val d = Drawable.createFromStream(inputStr, null)
        inputStr.close()
        requireView().findViewById<ImageView>(R.id.iv_question).setImageDrawable(d)

        requireView().findViewById<TextView>(R.id.tv_ans1).text = answers[0].label
        requireView().findViewById<TextView>(R.id.tv_ans2).text = answers[1].label
        requireView().findViewById<TextView>(R.id.tv_ans3).text = answers[2].label
        requireView().findViewById<TextView>(R.id.tv_ans4).text = answers[3].label


    }

    /**
     * Clearing the flag first means any tap, even on an unmatched view, uses up the one checked
     * tap.
     */
    override fun onClick(v: View?) {
        if (clickable) {
            clickable = false
            when (v?.id) {
                R.id.tv_ans1 -> checkAnswer(answers[0], v)
                R.id.tv_ans2 -> checkAnswer(answers[1], v)
                R.id.tv_ans3 -> checkAnswer(answers[2], v)
                R.id.tv_ans4 -> checkAnswer(answers[3], v)
            }
        }
    }

    /**
     * A correct pick reports 3 to onCorrectAnswer and goes green. A wrong pick reports
     * onWrongAnswer, goes red, and the slot at correctIndex is painted green.
     */
    private fun checkAnswer(data: AnswerOption, v: View) {

        val green = ContextCompat.getColor(context!!, R.color.green)
        val red = ContextCompat.getColor(context!!, R.color.red)

        if (data.correct == "true") {
            answerListener.onCorrectAnswer(3)
            v.setBackgroundColor(green)
        } else {
            answerListener.onWrongAnswer()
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
     * Locks the buttons and reports a wrong answer with no colouring, even if a tap was already
     * reported.
     */
    fun disableAnswers() {
        clickable = false
        answerListener.onWrongAnswer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
