/*
 * Runs one quiz question that shows a hero portrait and six skill icons; the player taps the icon
 * belonging to the option flagged correct. The options are built in one of two ways: from the
 * "answer" and "correct" arguments, which onViewCreated decodes against json/hero.json, or from
 * random picks in loadQuestions when no arguments set correctIndex. loadQuestions flags the
 * correct option and draws all images from assets. onClick then maps the tapped view to its
 * option, and markAnswer colours the views and reports the result to the hosting activity through
 * InterfaceAnswer.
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
import java.util.HashMap
import java.util.Random

class SkillImageQuizFragment : Fragment(), View.OnClickListener {

    /**six answer options, each holding the hero key, the skill key and the status ("true" or "false")*/
    lateinit var listAnswer: MutableList<AnswerOption>
    /**
     * Index 0..5 of the correct option in listAnswer and of its answer view; -1 means no arguments
     * supplied one, which makes loadQuestions build a random question.
     */
    private var correctIndex = -1
    /**
     * Cleared by the first tap or by disableAnswers, so each question accepts at most one answer.
     */
    private var acceptingInput = true
    /**
     * Created on first use by cachedView, which fills it with views found by id in the current
     * layout.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Assigned from the hosting activity at the end of onViewCreated, so that activity must
     * implement InterfaceAnswer or the cast throws.
     */
    lateinit var listenAnswer: InterfaceAnswer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_skill,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //setup data
        arguments?.let {
            // Each of the six strings is "heroIndex-skillIndex"; if "correct" is absent, getInt
            // yields 0.
            val arg = it.getStringArray("answer")
            correctIndex = it.getInt("correct")
            arg!!//serialize array of string contain hero-skill as position
            val hero = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val nestedObjArray = mutableListOf<AnswerOption>()
            for (x: Int in 0..5) {
                val ids = arg[x]
                // Splits at the first dash: "12-3" gives index 2, hIndex 12 and sIndex 3, which
                // selects skill 3 of hero 12.
                val index = ids.indexOf("-")
                val hIndex = ids.substring(0, index).toInt()
                val sIndex = ids.substring(index + 1).toInt()
                val heroObject = hero.getJSONObject(hIndex)
                val skillObject = heroObject.getJSONArray("skill").getJSONObject(sIndex)
                val keyHero = heroObject.getString("key")
                val keySkill = skillObject.getString("key")
                val status = "false"
                nestedObjArray.add(AnswerOption(keyHero, keySkill, status))
            }
            listAnswer = nestedObjArray
        }//end setup data
        loadQuestions()

        (cachedView(R.id.iv_ans1) as ImageView).setOnClickListener(this)
        (cachedView(R.id.iv_ans2) as ImageView).setOnClickListener(this)
        (cachedView(R.id.iv_ans3) as ImageView).setOnClickListener(this)
        (cachedView(R.id.iv_ans4) as ImageView).setOnClickListener(this)
        (cachedView(R.id.iv_ans5) as ImageView).setOnClickListener(this)
        (cachedView(R.id.iv_ans6) as ImageView).setOnClickListener(this)
        listenAnswer = activity as InterfaceAnswer
    }

    private fun loadQuestions() {
        if (correctIndex == -1) {
            val hero = JsonAssetLoader(context!!).loadJsonArray("json/hero.json")
            val nestedObjArray = mutableListOf<AnswerOption>()
            var listInt = ""
            // Repeats until six distinct heroes are drawn, so hero.json must hold at least six
            // entries for the loop to finish.
            while (nestedObjArray.size < 6) {
                val rand = Random()
                val hIndex = rand.nextInt(hero.length())
                // Wrapping both sides in commas matches whole numbers only: with listInt ",3,17"
                // and hIndex 7, ",3,17," does not contain ",7,", so hero 7 is accepted, while
                // hIndex 17 is rejected.
                if (!"$listInt,".contains(",$hIndex,")) {
                    val heroObject = hero.getJSONObject(hIndex)
                    // Picks one of the first four skills, so each hero needs at least four entries
                    // in "skill" or getJSONObject throws.
                    val skillObject = heroObject.getJSONArray("skill").getJSONObject(Random().nextInt(4))
                    val keyHero = heroObject.getString("key")
                    val keySkill = skillObject.getString("key")
                    val status = "false"
                    nestedObjArray.add(AnswerOption(keyHero, keySkill, status))
                    listInt += ",$hIndex"
                }
            }
            listAnswer = nestedObjArray
            correctIndex = Random().nextInt(6)
        }
        //mark the answer at the correct index
        val chosenOne = listAnswer[correctIndex]
        chosenOne.correct = "true"

        //put the marked answer back in its place
        listAnswer.removeAt(correctIndex)
        // Reinserting at the same index leaves the order unchanged, so listAnswer[i] still matches
        // answer view i+1 and correctIndex still points at the flagged option.
        listAnswer.add(correctIndex, chosenOne)

        // set the question
        val iv = cachedView(R.id.iv_question) as ImageView
        // The portrait is the correct option's hero, so the right answer is the icon drawn from
        // that option's label.
        var urlImg = "hero/${chosenOne.key}.webp"
        loadImage(iv, urlImg)

        //set every single answer
        urlImg = "skill/${listAnswer[0].label}.webp"
        loadImage(cachedView(R.id.iv_ans1) as ImageView, urlImg)
        urlImg = "skill/${listAnswer[1].label}.webp"
        loadImage(cachedView(R.id.iv_ans2) as ImageView, urlImg)
        urlImg = "skill/${listAnswer[2].label}.webp"
        loadImage(cachedView(R.id.iv_ans3) as ImageView, urlImg)
        urlImg = "skill/${listAnswer[3].label}.webp"
        loadImage(cachedView(R.id.iv_ans4) as ImageView, urlImg)
        urlImg = "skill/${listAnswer[4].label}.webp"
        loadImage(cachedView(R.id.iv_ans5) as ImageView, urlImg)
        urlImg = "skill/${listAnswer[5].label}.webp"
        loadImage(cachedView(R.id.iv_ans6) as ImageView, urlImg)

    }//end function loadquestions

    /**
     * open throws if the path is missing from assets, so every key in hero.json needs matching
     * hero and skill .webp files.
     */
    private fun loadImage(iv: ImageView, path: String) {
        val manager = context!!.assets

        val inputStream = manager.open(path)
        val d = Drawable.createFromStream(inputStream, null)
        inputStream.close()
        iv.setImageDrawable(d)
    }

    override fun onClick(view: View?) {
        if (!acceptingInput) return
        // Cleared before the null check, so even a call with a null view ends input for this
        // question.
        acceptingInput = false
        val v = view ?: return
        when (v.id) {
            R.id.iv_ans1 -> {
                this.markAnswer(listAnswer[0], v)
            }
            R.id.iv_ans2 -> {
                this.markAnswer(listAnswer[1], v)
            }
            R.id.iv_ans3 -> {
                this.markAnswer(listAnswer[2], v)
            }
            R.id.iv_ans4 -> {
                this.markAnswer(listAnswer[3], v)
            }
            R.id.iv_ans5 -> {
                this.markAnswer(listAnswer[4], v)
            }
            R.id.iv_ans6 -> {
                this.markAnswer(listAnswer[5], v)
            }
        }
    }

    private fun markAnswer(data: AnswerOption, v: View) {
        val c1 = ContextCompat.getColor(context!!, R.color.green)
        val c2 = ContextCompat.getColor(context!!, R.color.red)
        when (data.correct) {
            "true" -> {
                listenAnswer.onCorrectAnswer(2)
                v.setBackgroundColor(c1)
            }
            else -> {
                // On a miss, the tapped view turns red and the view at correctIndex turns green,
                // so the player sees the right answer.
                listenAnswer.onWrongAnswer()
                v.setBackgroundColor(c2)
                //highlight correct answer
                when (correctIndex) {
                    0 -> (cachedView(R.id.iv_ans1) as ImageView).setBackgroundColor(c1)
                    1 -> (cachedView(R.id.iv_ans2) as ImageView).setBackgroundColor(c1)
                    2 -> (cachedView(R.id.iv_ans3) as ImageView).setBackgroundColor(c1)
                    3 -> (cachedView(R.id.iv_ans4) as ImageView).setBackgroundColor(c1)
                    4 -> (cachedView(R.id.iv_ans5) as ImageView).setBackgroundColor(c1)
                    5 -> (cachedView(R.id.iv_ans6) as ImageView).setBackgroundColor(c1)
                }
            }
        }
    }

    /**
     * Locks further taps and reports a wrong answer without colouring any view; it can be called
     * from outside the fragment.
     */
    fun disableAnswers() {
        acceptingInput = false
        listenAnswer.onWrongAnswer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing makes cachedView look them up
        // again in the next one.
        viewCache?.clear()
    }

    /**
     * Returns null when the fragment has no view or the id is absent; only non-null results are
     * cached, so a later call retries findViewById.
     */
    private fun cachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }
}//end class
