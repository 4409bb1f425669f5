/*
 * Robolectric tests for the launch path and HomeActivity. The splash screen hands over to home
 * after 2 s, and home lists the workouts from DatabaseHelper, refreshing when it resumes. A row
 * tap opens the countdown, and a missing network brings up a dialog 4 s after opening. Rows are
 * built through the list's adapter, and activities that the screens start are read from their
 * shadows, because Robolectric records started intents without launching them.
 */
package com.alrelor.timerPro

import android.app.Activity
import android.net.ConnectivityManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the controller rather than the activity, so a test can pause and resume it.
     */
    private fun openHome() = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /** Title and minutes of each row that the list shows. */
    private fun rows(list: ListView) = (0 until list.adapter.count).map {
        val row = list.adapter.getView(it, null, list)
        row.findViewById<AppCompatTextView>(R.id.workoutTitle).text.toString() + ": " +
                row.findViewById<AppCompatTextView>(R.id.workoutMinutes).text
    }

    @Test
    fun launcherShowsSplashThenHomeListingTheSeededWorkouts() {
        // The launcher is found through the manifest's launch intent, so the test works whatever
        // the splash class is called.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // At 1.9 s the splash has started nothing yet; at 2 s it has started home.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Home is built from the intent the splash recorded, since Robolectric does not start it
        // by itself.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        val workouts = rows(home.findViewById(R.id.workoutListView))
        println("Home lists: $workouts")
        // Only the two seeded workouts, in the order they were seeded.
        assertEquals(listOf("Yoga: 6", "7 Minute workout: 7"), workouts)
    }

    @Test
    fun homeListsAWorkoutSavedWhileAwayOnResume() {
        val home = openHome()
        DatabaseHelper(app).addWorkout(WorkoutDetails(0, 12, "Run", null))
        // The workout is saved while home is open, and only the pause and resume make it show, as
        // the third row after the two seeded ones.
        home.pause().resume()
        assertEquals("Run: 12", rows(home.get().findViewById(R.id.workoutListView))[2])
    }

    @Test
    fun createNewWorkoutOpensCreateWorkout() {
        val home = openHome().get()
        home.findViewById<AppCompatTextView>(R.id.createNewWorkout).performClick()
        assertEquals(CreateWorkoutActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun tapOnAWorkoutCountsDownItsExercises() {
        val home = openHome().get()
        val list = home.findViewById<ListView>(R.id.workoutListView)
        // Row 0 is the first seeded workout, id 1, whose first exercise is Deep Breath.
        list.adapter.getView(0, null, list).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(1, intent.getIntExtra("workoutId", -1))
        val countdown = Robolectric.buildActivity(CountdownActivity::class.java, intent).setup().get()
        assertEquals("Deep Breath", countdown.findViewById<TextView>(R.id.exerciseName).text.toString())
    }

    @Test
    fun withoutNetworkTheNoInternetDialogOpensWirelessSettings() {
        // No active network info stands for having no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = openHome().get()
        // The dialog is due at exactly 4 s: not at 3.9 s, but by 4 s.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS)
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Please turn on your Mobile data or wifi",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // It cannot be cancelled, so Back does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the button posted before the started intent is read.
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun withNetworkNoDialogShows() {
        openHome()
        // 10 s is well past the 4 s at which the offline dialog would appear.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun databaseSeedsStoresAndLooksUpExercises() {
        val db = DatabaseHelper(app)
        // The seeded data is two workouts, with 3 exercises for id 1 and 7 for id 2.
        assertEquals(2, db.getWorkoutList("").size)
        assertEquals(3, db.getExerciseList(1).size)
        assertEquals(7, db.getExerciseList(2).size)
        val id = db.addWorkout(WorkoutDetails(0, 5, "Core", null))
        val plank = ExerciseDetails(5, "Plank")
        plank.restTime = 1
        db.addExercisesForLastWorkout(arrayListOf(plank))
        // single() also asserts that exactly one exercise was stored for the new workout.
        val stored = db.getExerciseList(id.toInt()).single()
        assertEquals(listOf("Plank", 5, 1), listOf(stored.exerciseName, stored.minute, stored.restTime))
        // An unknown workout id gives an empty list rather than an error.
        assertTrue(db.getExerciseList(99).isEmpty())
    }
}
