/*
 * Home screen listing saved workouts, with a button that opens CreateWorkoutActivity. The list is
 * read from DatabaseHelper in onResume, not onCreate, so a workout saved in another activity
 * appears when the user comes back here.
 */
package com.alrelor.timerPro

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.widget.ListView

class HomeActivity : BaseActivity() {
    private lateinit var workoutListView: ListView
    private lateinit var createNewWorkout: AppCompatTextView
    private lateinit var workoutListAdapter: WorkoutListAdapter
    private lateinit var databaseHelper: DatabaseHelper
    private lateinit var workoutDetailsList: List<WorkoutDetails>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        supportActionBar?.hide()

        workoutListView = findViewById(R.id.workoutListView)
        createNewWorkout = findViewById(R.id.createNewWorkout)
        databaseHelper = DatabaseHelper(this)

        createNewWorkout.setOnClickListener {
            val intent = Intent(this@HomeActivity, CreateWorkoutActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs the connection check four seconds after every resume; each resume posts its own
        // callback.
        baseHandler.postDelayed(Runnable {
            checkForInternetConnection(this@HomeActivity)
        }, 4000)

        // Each resume runs a fresh query and attaches a new adapter, replacing the previous one.
        workoutDetailsList = databaseHelper.getWorkoutList("")
        workoutListAdapter = WorkoutListAdapter(this, workoutDetailsList)
        workoutListView.adapter = workoutListAdapter

    }

}
