package com.jalmetro.mlbbquiz

/**
 * Four consecutive codes, 1000 to 1003. They are instance properties, so reading them needs an
 * instance.
 */
class ResultCodes {
    val codeOne = 1000
    val codeTwo = 1001
    val codeThree = 1002
    val codeFour = 1003
}
