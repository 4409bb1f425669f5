/*
 * Feeds a ListView one row per ExerciseDetails, showing each exercise's name and minutes in the
 * exercise_row layout. The adapter reads the caller's list directly, so changes to that list
 * appear once the ListView redraws. Item ids are just positions.
 */
package com.alrelor.timerPro

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.util.ArrayList

class ExerciseListAdapter(
    private val context: Context,
    private val dataSource: ArrayList<ExerciseDetails>
) :
    BaseAdapter() {

    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var totalMinutes = 0

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates with attachToRoot false so the row takes its layout params from parent, while the
     * ListView adds the returned view itself.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get view for row item
        val rowView = inflater.inflate(R.layout.exercise_row, parent, false)

        val exerciseName = rowView.findViewById<AppCompatTextView>(R.id.exerciseName)
        val exerciseMinutes = rowView.findViewById<AppCompatTextView>(R.id.exerciseMinutes)
        exerciseName.text = dataSource[position].exerciseName
        // Minutes appear as a bare number, with no unit.
        exerciseMinutes.text = dataSource[position].minute.toString()

        return rowView
    }

}
