/*
 * Runs one quiz question that shows a skill icon and four skill names as text; the player taps the
 * name of the option flagged correct. The options come from "answer" and "correct" arguments
 * decoded against json/hero.json, or from random picks in loadQuestions while correctIndex stays
 * -1. onClick maps the tapped text view to its option, and markAnswer colours the views and
 * reports the result through InterfaceAnswer. acceptingInput lets each question take only one
 * answer.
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

class SkillTextQuizFragment : Fragment(), View.OnClickListener {

    /**four answer options, each holding the skill key, the skill name and the status ("true" or "false")*/
    lateinit var listAnswer: MutableList<AnswerOption>
    /**
     * Set to 0..3 from arguments; it stays -1 only when there are no arguments, which triggers
     * random generation.
     */
    private var correctIndex = -1
    /**
     * Checked and cleared by onClick, and also cleared by disableAnswers; once it is false, taps
     * are ignored.
     */
    private var acceptingInput = true
    private var viewCache: HashMap<Int, View>? = null
    lateinit var listenAnswer: InterfaceAnswer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_basic,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //setup data
        arguments?.let {
            val arg = it.getStringArray("answer")
            correctIndex = it.getInt("correct")
            // Throws if arguments exist without an "answer" array; each of the four strings is
            // "heroIndex-skillIndex".
            arg!!//serialize array of string contain hero-skill as position
            val hero = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val nestedObjArray = mutableListOf<AnswerOption>()
            for (x: Int in 0..3) {
                val ids = arg[x]
                // For example, "5-2" gives index 1, hIndex 5 and sIndex 2, which is the third
                // skill of hero 5.
                val index = ids.indexOf("-")
                val hIndex = ids.substring(0, index).toInt()
                val sIndex = ids.substring(index + 1).toInt()
                val heroObject = hero.getJSONObject(hIndex)
                val skillObject = heroObject.getJSONArray("skill").getJSONObject(sIndex)
                val status = "false"
                val keySkill = skillObject.getString("key")
                val nameSkill = skillObject.getString("name")
                // Here key holds the skill key used for the question icon, and label holds the
                // skill name shown as answer text.
                nestedObjArray.add(AnswerOption(keySkill, nameSkill, status))
            }
            listAnswer = nestedObjArray
        }//end setup data
        loadQuestions()

        //set static question text
        val t = cachedView(R.id.tv_question) as TextView
        t.text= "SKILL"
        (cachedView(R.id.tv_ans1) as TextView).setOnClickListener(this)
        (cachedView(R.id.tv_ans2) as TextView).setOnClickListener(this)
        (cachedView(R.id.tv_ans3) as TextView).setOnClickListener(this)
        (cachedView(R.id.tv_ans4) as TextView).setOnClickListener(this)
        // The hosting activity must implement InterfaceAnswer or this cast throws.
        listenAnswer = activity as InterfaceAnswer
    }

    private fun loadQuestions() {
        if (correctIndex == -1) {
            val hero = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val nestedObjArray = mutableListOf<AnswerOption>()
            var stringTakenSkill = ""
            // Heroes may repeat and only skills are kept apart, so two options can be different
            // skills of the same hero.
            while (nestedObjArray.size < 4) {
                val rand = Random()
                val hIndex = rand.nextInt(hero.length())//select one of the hero
                val heroObject = hero.getJSONObject(hIndex)
                // Assumes each hero lists at least four skills, or getJSONObject throws.
                val skillObject = heroObject.getJSONArray("skill").getJSONObject(Random().nextInt(4))
                val keySkill = skillObject.getString("key")
                val nameSkill = skillObject.getString("name")
                // A skill whose key is already in stringTakenSkill is skipped and the loop draws
                // again, so the data must offer at least four distinct skill keys.
                if (!stringTakenSkill.contains(",$keySkill")) {
                    val status = "false"
                    nestedObjArray.add(AnswerOption(keySkill, nameSkill, status))
                    stringTakenSkill += ",$keySkill"
                }
            }
            listAnswer = nestedObjArray
            correctIndex = Random().nextInt(4)
        }
        //mark the answer at the correct index
        val chosenOne = listAnswer[correctIndex]
        chosenOne.correct = "true"

        //put the marked answer back in its place
        listAnswer.removeAt(correctIndex)
        // Reinserting at the same index keeps the order, so listAnswer[i] still lines up with text
        // view i+1.
        listAnswer.add(correctIndex, chosenOne)

        // set the question
        val address = "skill/${chosenOne.key}.webp"
        // The question icon comes from the correct option's skill key, so the right answer is the
        // name stored with it as label; open throws if that .webp is missing.
        val assets = context!!.assets

        val inputStream = assets.open(address)
        val d = Drawable.createFromStream(inputStream, null)
        // The Drawable is already decoded, so the stream can be closed before the image is set.
        inputStream.close()
        (cachedView(R.id.iv_question) as ImageView).setImageDrawable(d)

        //set every single answer
        (cachedView(R.id.tv_ans1) as TextView).text = listAnswer[0].label
        (cachedView(R.id.tv_ans2) as TextView).text = listAnswer[1].label
        (cachedView(R.id.tv_ans3) as TextView).text = listAnswer[2].label
        (cachedView(R.id.tv_ans4) as TextView).text = listAnswer[3].label

    }//end function loadquestions


    override fun onClick(view: View?) {
        if (!acceptingInput) return
        // Set before the null check, so any call, even one with a null view, locks input.
        acceptingInput = false
        val v = view ?: return
        when (v.id) {
            R.id.tv_ans1 -> {
                this.markAnswer(listAnswer[0], v)
            }
            R.id.tv_ans2 -> {
                this.markAnswer(listAnswer[1], v)
            }
            R.id.tv_ans3 -> {
                this.markAnswer(listAnswer[2], v)
            }
            R.id.tv_ans4 -> {
                this.markAnswer(listAnswer[3], v)
            }
        }
    }

    private fun markAnswer(data: AnswerOption, v: View) {
        val c1 = ContextCompat.getColor(context!!, R.color.green)
        val c2 = ContextCompat.getColor(context!!, R.color.red)
        // Only the option at correctIndex carries "true"; on a miss, its text view is also painted
        // green.
        when (data.correct) {
            "true" -> {
                listenAnswer.onCorrectAnswer(2)
                v.setBackgroundColor(c1)
            }
            else -> {
                listenAnswer.onWrongAnswer()
                v.setBackgroundColor(c2)
                //highlight correct answer
                when (correctIndex) {
                    0 -> (cachedView(R.id.tv_ans1) as TextView).setBackgroundColor(c1)
                    1 -> (cachedView(R.id.tv_ans2) as TextView).setBackgroundColor(c1)
                    2 -> (cachedView(R.id.tv_ans3) as TextView).setBackgroundColor(c1)
                    3 -> (cachedView(R.id.tv_ans4) as TextView).setBackgroundColor(c1)
                }
            }
        }
    }

    /**
     * Locks input and reports a wrong answer without colouring any view.
     */
    fun disableAnswers() {
        acceptingInput = false
        listenAnswer.onWrongAnswer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears views from the destroyed hierarchy so that cachedView finds fresh ones.
        viewCache?.clear()
    }

    private fun cachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // Only non-null lookups are cached; the result is null when the fragment has no view or no
        // view with that id.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }
}//end class
