/*
 * Feeds a ListView from a fixed list of WorkoutDetails, reading the same entry by position for
 * count, item, id and row. Each row shows the title and minutes, and a tap on it opens
 * CountdownActivity with that workout's id under "workoutId".
 */
package com.alrelor.timerPro

import android.content.Context
import android.content.Intent
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class WorkoutListAdapter(
    private val context: Context,
    private val dataSource: List<WorkoutDetails>
) :
    BaseAdapter() {

    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        // Gives the workout's own id, widened to Long, rather than its position.
        return dataSource[position].id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get view for row item
        val rowView = inflater.inflate(R.layout.workout_row, parent, false)

        // Each call inflates a fresh row, so these lookups always find the layout's own views.
        val workoutTitle = rowView.findViewById<AppCompatTextView>(R.id.workoutTitle)
        val workoutMinutes = rowView.findViewById<AppCompatTextView>(R.id.workoutMinutes)
        workoutTitle.text = dataSource[position].title
        workoutMinutes.text = dataSource[position].minute.toString()
        // A tap on the row counts down that workout's exercises.
        rowView.setOnClickListener {
            val intent = Intent(context, CountdownActivity::class.java)
            // HomeTest reads this extra back with the same key.
            intent.putExtra("workoutId", dataSource[position].id)
            context.startActivity(intent)
        }

        return rowView
    }

}
