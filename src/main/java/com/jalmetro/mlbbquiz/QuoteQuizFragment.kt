/*
 * Runs a four-choice quiz: one hero quote is shown and played, and the player picks which of four
 * hero names it belongs to. The options come either from the "answer" and "correct" arguments or,
 * when correctIndex is still -1, from four random distinct heroes with a random quote each.
 * showQuestion flags the correct option, plays its quote through the listener and fills the views.
 * onClick then passes the tapped option to checkAnswer, which colours the views and reports the
 * result.
 */
package com.jalmetro.mlbbquiz

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.HashMap
import java.util.Random

class QuoteQuizFragment : Fragment(), View.OnClickListener {
    lateinit var answerListener: InterfaceAnswer
    /**
     * Holds four options in display order; index i feeds tv_ans(i+1).
     */
    lateinit var options: MutableList<AnswerOption>

    private var canAnswer = true

    /**
     * -1 means no correct answer has been chosen yet, which makes showQuestion build random
     * options.
     */
    private var correctIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_quotes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned first because showQuestion calls playQuote on it.
        answerListener = activity as InterfaceAnswer

        if (arguments != null) {
            val answer: Array<String> = arguments!!.getStringArray("answer")!!
            correctIndex = arguments!!.getInt("correct")
            val data = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val options: MutableList<AnswerOption> = mutableListOf()

            for (index in 0 until 4) {
                val combo = answer[index]
                // Each entry is split at the first '-', e.g. "12-3" gives hero 12 and that hero's
                // quote 3.
                val heroId = combo.substring(0, combo.indexOf("-")).toInt()
                val quoteId = combo.substring(combo.indexOf("-") + 1).toInt()

                val dataJson = data.getJSONObject(heroId)
                val quotesJson = dataJson.getJSONArray("quotes").getJSONObject(quoteId)
                // The key and quote text are joined with '#' so showQuestion can split them again.
                val quoteKey = quotesJson.getString("key") + "#" + quotesJson.getString("quote")

                val heroName = dataJson.getString("name")
                options.add(AnswerOption(quoteKey, heroName, "false"))
            }
            this.options = options
        }

        showQuestion()
        (findViewById(R.id.tv_ans1) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_ans2) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_ans3) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_ans4) as TextView).setOnClickListener(this)
    }

    private fun showQuestion() {
        if (correctIndex == -1) {
            val data = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val options: MutableList<AnswerOption> = mutableListOf()
            var numberRepeat = ""
            while (options.size < 4) {
                val heroIndex = Random().nextInt(data.length())
                // numberRepeat holds ",a,b" for heroes already used; the trailing comma makes only
                // a whole index match, e.g. ",3,17," contains ",17," but not ",7,".
                if ("$numberRepeat,".contains(",$heroIndex,")) continue
                val dataJson = data.getJSONObject(heroIndex)
                val quotesJson = dataJson.getJSONArray("quotes")
                val quoteIndex = Random().nextInt(quotesJson.length())
                val quote = quotesJson.getJSONObject(quoteIndex)
                val quoteKey = quote.getString("key") + "#" + quote.getString("quote")

                val heroName = dataJson.getString("name")
                options.add(AnswerOption(quoteKey, heroName, "false"))

                numberRepeat += ",$heroIndex"
            }
            this.options = options
            // Every option starts as "false"; this random position becomes the right one.
            correctIndex = Random().nextInt(4)
        }
        // Set correct option
        val correctOption = options[correctIndex]
        // Only the option at correctIndex is flagged; it goes back in at the same index, so the
        // display order stays the same.
        correctOption.correct = "true"
        options.removeAt(correctIndex)
        options.add(correctIndex, correctOption)
        //Load data
        val quoteKey = correctOption.key
        // Split at the first '#': for "k#Hi #1" the key passed to playQuote is "k" and the shown
        // text is "Hi #1".
        val life = quoteKey.substring(0, quoteKey.indexOf("#"))
        val quote = quoteKey.substring(quoteKey.indexOf("#") + 1)
        answerListener.playQuote(life)
        (findViewById(R.id.tv_quotes) as TextView).text = quote
        (findViewById(R.id.tv_ans1) as TextView).text = options[0].label
        (findViewById(R.id.tv_ans2) as TextView).text = options[1].label
        (findViewById(R.id.tv_ans3) as TextView).text = options[2].label
        (findViewById(R.id.tv_ans4) as TextView).text = options[3].label
    }

    override fun onClick(v: View?) {
        if (canAnswer) {
            // Cleared on the first click, so only one answer counts per question.
            canAnswer = false
            v ?: return
            when (v.id) {
                R.id.tv_ans1 -> checkAnswer(options[0], v)
                R.id.tv_ans2 -> checkAnswer(options[1], v)
                R.id.tv_ans3 -> checkAnswer(options[2], v)
                R.id.tv_ans4 -> checkAnswer(options[3], v)
            }
        }
    }

    private fun checkAnswer(data: AnswerOption, v: View) {
        val green = ContextCompat.getColor(context!!, R.color.green)
        val red = ContextCompat.getColor(context!!, R.color.red)
        // The flag is a string, so only the exact value "true" counts as correct.
        if (data.correct == "true") {
            // Passes 1, where the item quiz passes 3 for a right answer.
            answerListener.onCorrectAnswer(1)
            v.setBackgroundColor(green)
        } else {
            answerListener.onWrongAnswer()
            v.setBackgroundColor(red)
            //Set correct answer
            when (correctIndex) {
                0 -> (findViewById(R.id.tv_ans1) as TextView).setBackgroundColor(green)
                1 -> (findViewById(R.id.tv_ans2) as TextView).setBackgroundColor(green)
                2 -> (findViewById(R.id.tv_ans3) as TextView).setBackgroundColor(green)
                3 -> (findViewById(R.id.tv_ans4) as TextView).setBackgroundColor(green)
            }
        }
    }

    fun disableAnswers() {
        canAnswer = false
        // Blocks further answers and reports a wrong answer, as a miss would.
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
