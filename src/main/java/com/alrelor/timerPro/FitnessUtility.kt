/*
 * Static helpers, reached through the companion object, that check whether a string or a list is
 * empty.
 */
package com.alrelor.timerPro

class FitnessUtility {
    companion object {

        fun isEmpty(str: String): Boolean {
            return str.equals("")
        }

        fun isListEmpty(list: MutableList<out Any>) = list.size <= 0

    }
}
