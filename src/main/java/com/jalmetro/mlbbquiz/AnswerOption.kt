package com.jalmetro.mlbbquiz

/**
 * One answer option: its key, its label, and correct as "true" or "false".
 */
class AnswerOption(var key: String, var label: String, var correct: String)
