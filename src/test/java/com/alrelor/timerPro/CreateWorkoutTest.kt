/*
 * Robolectric tests for CreateWorkoutActivity that fill its fields, tap the add button and
 * complete the slider as a user would. They check the rows and suggestions that each add leaves,
 * the Alert dialog that refuses bad input, and what the database holds after a save. Each test
 * reads results back through a DatabaseHelper on the same application.
 */
package com.alrelor.timerPro

import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.widget.ListView
import android.widget.TextView
import com.ncorti.slidetoact.SlideToActView
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import com.rengwuxian.materialedittext.MaterialEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateWorkoutTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with a freshly set-up screen.
     */
    private val activity = Robolectric.buildActivity(CreateWorkoutActivity::class.java).setup().get()
    private val database = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * Fills name, minutes and rest, then taps add. An empty rest string is the blank case, which
     * is saved as 0.
     */
    private fun add(name: String, minutes: String, rest: String) {
        activity.findViewById<MaterialAutoCompleteTextView>(R.id.exerciseName).setText(name)
        activity.findViewById<MaterialEditText>(R.id.exerciseMinutes).setText(minutes)
        activity.findViewById<MaterialEditText>(R.id.restTime).setText(rest)
        activity.findViewById<AppCompatImageView>(R.id.addToListBtn).performClick()
    }

    private fun slide() {
        // Completing the slider fires the screen's slide handling, and idling runs whatever that
        // handling posted.
        activity.findViewById<SlideToActView>(R.id.createWorkoutBtn).completeSlider()
        ShadowLooper.idleMainLooper()
    }

    private fun assertAlert(message: String) {
        // Only the most recent dialog is checked, so each refusal is closed before the next one is
        // made.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The title is looked up by appcompat's own id because the dialog is the support
        // AlertDialog.
        assertEquals("Alert", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog's custom OK view must close it, and the next line checks that.
        dialog.findViewById<AppCompatTextView>(R.id.okBtnDialog)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun addedExerciseShowsAsARowAndIsSuggestedOnce() {
        add("Squats", "5", "2")
        // The same name added twice gives two rows but only one suggestion, as the last line
        // checks.
        add("Squats", "3", "")
        val list = activity.findViewById<ListView>(R.id.exerciseListLv)
        assertEquals(2, list.count)
        // The adapter builds row 1, the second exercise, directly, so no layout pass is needed.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Squats", row.findViewById<AppCompatTextView>(R.id.exerciseName).text.toString())
        assertEquals("3", row.findViewById<AppCompatTextView>(R.id.exerciseMinutes).text.toString())
        val name = activity.findViewById<MaterialAutoCompleteTextView>(R.id.exerciseName)
        // A successful add clears all three fields.
        assertEquals(listOf("", "", ""), listOf(R.id.exerciseName, R.id.exerciseMinutes, R.id.restTime)
            .map { activity.findViewById<TextView>(it).text.toString() })
        assertEquals(1, name.adapter.count)
    }

    @Test
    fun exerciseWithoutNameOrMinutesOrWithTooLongANumberIsRefused() {
        // Each case is refused with the same message: an empty name, or minutes or rest given as
        // an 11-digit number, which is more than an Int holds (2147483647).
        for ((name, minutes, rest) in listOf(Triple("", "5", ""), Triple("Squats", "99999999999", ""),
                Triple("Squats", "5", "99999999999"))) {
            add(name, minutes, rest)
            assertAlert("Please Enter Exercise name and Exercise time")
        }
        // None of the refused inputs added a row.
        assertEquals(0, activity.findViewById<ListView>(R.id.exerciseListLv).count)
    }

    @Test
    fun slidingToTheEndSavesTheWorkoutWithItsExercises() {
        activity.findViewById<MaterialEditText>(R.id.workoutTitleEt).setText("Legs")
        add("Squats", "5", "")
        add("Lunges", "3", "2")
        slide()
        assertEquals("Created Successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // The empty filter lists every workout, and the newest is last, after the two seeded ones.
        val saved = database.getWorkoutList("").last()
        // 8 is Squats' 5 plus Lunges' 3; rest minutes are not added in.
        assertEquals(listOf("Legs", 8), listOf(saved.title, saved.minute))
        // The blank rest for Squats is stored as 0.
        assertEquals(listOf("Squats 5 0", "Lunges 3 2"),
            database.getExerciseList(saved.id).map { "${it.exerciseName} ${it.minute} ${it.restTime}" })
    }

    @Test
    fun workoutWithoutTitleOrExerciseIsRefusedAndTheSliderReset() {
        val slider = activity.findViewById<SlideToActView>(R.id.createWorkoutBtn)
        activity.findViewById<MaterialEditText>(R.id.workoutTitleEt).setText("Legs")
        slide()
        assertAlert("Please Enter Title and Atleast 1 Exercise Details")
        // After a refusal the slider goes back to its start, so the user can slide again.
        assertFalse(slider.isCompleted())
        activity.findViewById<MaterialEditText>(R.id.workoutTitleEt).setText("")
        add("Squats", "5", "")
        slide()
        assertAlert("Please Enter Title and Atleast 1 Exercise Details")
        assertFalse(slider.isCompleted())
        // Only the two seeded workouts remain, so neither refused slide saved anything.
        assertEquals(2, database.getWorkoutList("").size)
    }

    @Test
    fun upArrowClosesTheScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
