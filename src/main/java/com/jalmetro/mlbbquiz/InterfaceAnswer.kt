/*
 * Callbacks a quiz fragment uses to report right and wrong answers and to ask for a voice clip.
 */
package com.jalmetro.mlbbquiz

/**
 * What a quiz fragment reports to the play activity that hosts it.
 */
interface InterfaceAnswer {
    /** category: 1 hero, 2 skill, 3 item/build */
    fun onCorrectAnswer(category: Int)

    fun onWrongAnswer()

    /** Plays assets/quotes/<keyQuotes>.mp3. */
    fun playQuote(keyQuotes: String)
}
