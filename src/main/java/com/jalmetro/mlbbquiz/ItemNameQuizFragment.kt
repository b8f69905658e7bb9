/*
 * Runs one item-name question. It loads four item entries from the json/item.json asset array,
 * either by the indices and correct slot passed in the arguments or at random. It shows the
 * correct item's picture and the four names, and reports the player's tap to the hosting activity
 * through InterfaceAnswer. onViewCreated fills answers and correctIndex, showQuestion marks and
 * displays them, and only then are the click listeners and answerListener attached. The clickable
 * flag, shared by onClick and disableAnswers, makes only the first tap get checked.
 */
package com.jalmetro.mlbbquiz

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.io.InputStream
import java.util.ArrayList
import java.util.Random

class ItemNameQuizFragment : Fragment(), View.OnClickListener {

    lateinit var answerListener: InterfaceAnswer
    /**
     * -1 means no slot is chosen yet, and showQuestion takes it as the signal to build a random
     * question; otherwise it is the 0..3 slot of the right answer in answers.
     */
    private var correctIndex = -1
    /**
     * Cleared by the first tap or by disableAnswers, and nothing sets it back to true, so later
     * taps are ignored for the rest of this fragment's life.
     */
    private var clickable = true
    /**
     * Four options in on-screen order: index 0..3 maps to tv_ans1..tv_ans4.
     */
    lateinit var answers: MutableList<AnswerOption>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflaterNew = LayoutInflater.from(context)
        return inflaterNew.inflate(R.layout.fragment_basic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val args = arguments
        var arrayNumber: Array<String>? = null
        var correctNumber: Int? = null

        if (args != null) {
            arrayNumber = args.getStringArray("answer")
            // Bundle.getInt returns 0 when "correct" is absent, so arguments without it select the
            // first slot and skip the random path.
            correctNumber = args.getInt("correct")
            Log.d("argumen", "array : $arrayNumber - true : $correctNumber")
            correctIndex = correctNumber
            // Throws if "answer" is missing, and each entry must be a numeric index into the item
            // array.
            answers = buildAnswers(arrayNumber!!)
        }

        showQuestion()

        requireView().findViewById<TextView>(R.id.tv_question).text = "ITEM NAME"

        requireView().findViewById<TextView>(R.id.tv_ans1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ans4).setOnClickListener(this)
        // Throws ClassCastException if the hosting activity does not implement InterfaceAnswer. No
        // tap can be handled before this runs, because it is in the same main-thread call that
        // attaches the listeners.
        answerListener = activity as InterfaceAnswer

    }

    private fun showQuestion() {

        // Without arguments, pick four distinct random items and a random correct one
        if (correctIndex == -1) {
            val loader = JsonAssetLoader(context!!)
            val json = loader.loadJsonArray("json/item.json")
            val actived = ArrayList<AnswerOption>()
            var usedId = ""
            // The asset array needs at least four entries, otherwise this loop never exits.
            while (actived.size < 4) {
                val rand = Random().nextInt(json.length())
                // usedId holds ",a,b", and the extra comma makes the test match whole numbers:
                // ",3,17" becomes ",3,17,", which contains ",17," but not ",1,".
                if (!(usedId + ",").contains("," + rand + ",")) {
                    val jsonObject = json.getJSONObject(rand)
                    val icon = jsonObject.getString("icon")
                    val name = jsonObject.getString("name")
                    actived.add(AnswerOption(icon, name, "false"))
                    usedId += "," + rand
                }
            }
            answers = actived
            correctIndex = Random().nextInt(4)
        }

        val selectedItem = answers[correctIndex]
        // The flag is a string that checkAnswer compares to "true", and the other options keep the
        // "false" they were built with.
        selectedItem.correct = "true"

        answers.removeAt(correctIndex)
        answers.add(correctIndex, selectedItem)

        // The picture is the asset named after the correct option's key, and opening fails with an
        // IOException if no such .webp exists.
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
     * Maps the first four index strings to name options. Extra entries are ignored, fewer than
     * four throws, and duplicate indices give duplicate options.
     */
    private fun buildAnswers(arrayAns: Array<String>): ArrayList<AnswerOption> {

        val loader = JsonAssetLoader(context!!)
        val json = loader.loadJsonArray("json/item.json")
        val actived = ArrayList<AnswerOption>()
        for (i in 0..3) {
            val jsonObject = json.getJSONObject(arrayAns[i].toInt())
            val icon = jsonObject.getString("icon")
            val name = jsonObject.getString("name")
            actived.add(AnswerOption(icon, name, "false"))
        }

        return actived

    }

    /**
     * The flag is cleared before dispatch, so even a tap whose view id matches no answer uses up
     * the single checked tap.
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
     * A correct tap reports a fixed 3 to onCorrectAnswer and turns the tapped view green. A wrong
     * tap reports onWrongAnswer, turns it red and paints the correct slot green using
     * correctIndex.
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
     * Locks the answers and reports a wrong answer without colouring anything, and it reports even
     * if a tap was already handled.
     */
    fun disableAnswers() {
        clickable = false
        answerListener.onWrongAnswer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
