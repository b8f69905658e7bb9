/*
 * Fixed request codes that match each activity result to the call that started it.
 */
package com.jalmetro.mlbbquiz

/**
 * The request codes of startActivityForResult, 1000 to 1003. They are instance properties, so
 * reading them needs an instance.
 */
class RequestCodes {
    val signIn = 1000
    val leaderboard = 1001
    val achievements = 1002
    val game = 1003
}
