/*
 * Holds one exercise's name and length in minutes, plus a rest time that starts at 0.
 */
package com.alrelor.timerPro

class ExerciseDetails(var minute: Int,var exerciseName: String) {

    var restTime = 0
}
