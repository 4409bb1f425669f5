/*
 * Builds a workout from exercises the user enters and saves it. The add button checks the name,
 * minutes and optional rest time. It appends an ExerciseDetails to the list shown through
 * ExerciseListAdapter, adds the minutes to the adapter's totalMinutes, and records each new
 * exercise name once as an autocomplete suggestion. Sliding the create control saves a
 * WorkoutDetails carrying the title and that running total, then saves the listed exercises, and
 * closes the screen only when both inserts return non-negative results. The list and the total
 * exist only in this activity instance.
 */
package com.alrelor.timerPro

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ncorti.slidetoact.SlideToActView
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import com.rengwuxian.materialedittext.MaterialEditText

class CreateWorkoutActivity : BaseActivity() {

    /**
     * The adapter holds this same list, so adding to it and calling notifyDataSetChanged updates
     * the view.
     */
    private val exerciseDetailsList = ArrayList<ExerciseDetails>()
    private lateinit var exerciseListAdapter: ExerciseListAdapter
    private lateinit var addToListBtn: AppCompatImageView
    private lateinit var createWorkoutBtn: SlideToActView
    private lateinit var listView: ListView
    private lateinit var exerciseName: MaterialAutoCompleteTextView
    private lateinit var exerciseMinutes: MaterialEditText
    private lateinit var restTime: MaterialEditText
    /**
     * Tracks names already given to the autocomplete adapter, so each name is offered only once.
     */
    private lateinit var exerciseNameSuggestions: ArrayList<String>
    private lateinit var workoutTitleEt: MaterialEditText
    private lateinit var databaseHelper: DatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_workout)
        // The `!!` means a theme without an action bar would throw here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this,R.color.create_workout_toolbar)))
        addToListBtn = findViewById(R.id.addToListBtn)
        createWorkoutBtn = findViewById(R.id.createWorkoutBtn)
        listView = findViewById(R.id.exerciseListLv)
        exerciseName = findViewById(R.id.exerciseName)
        exerciseMinutes = findViewById(R.id.exerciseMinutes)
        restTime = findViewById(R.id.restTime)
        workoutTitleEt = findViewById(R.id.workoutTitleEt)
        exerciseNameSuggestions = ArrayList<String>()
        // Starts empty. Suggestions come only from exercise names added on this screen.
        val  autoCompleteExerciseAdapter = ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line)
        exerciseName.setAdapter(autoCompleteExerciseAdapter)
        exerciseListAdapter = ExerciseListAdapter(this, exerciseDetailsList)
        listView.adapter = exerciseListAdapter

        databaseHelper = DatabaseHelper(this)
        databaseHelper.getWorkoutList("")

        addToListBtn.setOnClickListener {
            val exerName: String = exerciseName.text.toString()
            val exerMinutes: String = exerciseMinutes.text.toString()
            // Name and minutes are required. Rest time is optional. Numbers must fit an Int.
            if(!FitnessUtility.isEmpty(exerName) && !FitnessUtility.isEmpty(exerMinutes) && exerMinutes.toIntOrNull() != null
                    && restTime.text.toString().let { FitnessUtility.isEmpty(it) || it.toIntOrNull() != null }){
                // The placeholder values are overwritten below. When the rest field is blank,
                // restTime keeps whatever value the constructor gave it.
                val exerciseDetails = ExerciseDetails(0,"")
                exerciseDetails.exerciseName = exerName
                // The check above lets only text that fits an Int reach toInt.
                val minutes = exerMinutes.toInt()
                exerciseDetails.minute = minutes
                val restTimeStr: String = restTime.text.toString()

                // The check above allows a blank rest time, so only non-empty text is parsed.
                if (!FitnessUtility.isEmpty(restTimeStr)){
                    exerciseDetails.restTime = restTimeStr.toInt()
                }
                // The inputs are cleared only after validation passes, so a rejected entry stays
                // editable.
                exerciseName.setText("")
                exerciseMinutes.setText("")
                restTime.setText("")
                exerciseDetailsList.add(exerciseDetails)
                exerciseListAdapter.notifyDataSetChanged()
                // This is a running sum. For example, exercises of 10 and 15 minutes give 25, and
                // that total is the one saved with the workout.
                exerciseListAdapter.totalMinutes = exerciseListAdapter.totalMinutes + minutes

                // The match is exact and case-sensitive, so "Squats" and "squats" would both
                // become suggestions.
                if (!exerciseNameSuggestions.contains(exerName)){
                    exerciseNameSuggestions.add(exerName)
                    autoCompleteExerciseAdapter.add(exerName)
                }

            } else{
                showAlertDialog("Alert","Please Enter Exercise name and Exercise time")
            }
        }

        createWorkoutBtn.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener{
            override fun onSlideComplete(view: SlideToActView) {
                // A non-empty title and at least one listed exercise are both required before
                // anything is written.
                if (!FitnessUtility.isEmpty(workoutTitleEt.text.toString()) && !FitnessUtility.isListEmpty(exerciseDetailsList)){
                    val workoutDetails = WorkoutDetails(0, exerciseListAdapter.totalMinutes, workoutTitleEt.text.toString(), null)
                    val workoutId = databaseHelper.addWorkout(workoutDetails)
                    // A negative id is treated as a failed insert, and in that case no exercises
                    // are saved.
                    if (workoutId >= 0){
                        // This runs only after the workout insert succeeds, because the call
                        // attaches the exercises to the most recently added workout.
                        val exerciseInserted = databaseHelper.addExercisesForLastWorkout(exerciseDetailsList)
                        if (exerciseInserted >= 0){
                            showToast("Created Successfully")
                            finish()
                        }
                    }
                } else{
                    showAlertDialog("","Please Enter Title and Atleast 1 Exercise Details")
                    // The slider is reset so the user can try again after fixing the input.
                    createWorkoutBtn.resetSlider()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The action bar's up arrow closes the screen, and any exercises not yet saved are
            // discarded.
            item.itemId == android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
