/*
 * Holds one workout's id, total minutes, title and optional type.
 */
package com.alrelor.timerPro

class WorkoutDetails(var id: Int, var minute: Int, var title: String, var type: String?)
