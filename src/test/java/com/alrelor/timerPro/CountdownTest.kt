/*
 * Robolectric tests that drive CountdownActivity through a workout seeded by open(). Time passes
 * only when idle advances the main looper, so each timer tick and delayed cue fires at a known
 * virtual moment. The tests check what shows through the exercise name, the start and pause
 * buttons' visibility, the spoken cues, toasts and whether the screen is finishing. Every test
 * calls open() first, because open() sets controller and writes the workout that the screen loads.
 */
package com.alrelor.timerPro

import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CountdownTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set by open(). The close test uses it to carry the activity on to destroy.
     */
    private lateinit var controller: ActivityController<CountdownActivity>

    /** Opens a workout of Jog (1 minute, 1 minute's rest) and Skip (1 minute, 2 minutes' rest). */
    private fun open(workoutId: Int? = null): CountdownActivity {
        val database = DatabaseHelper(app)
        // addWorkout returns the new row's id as a Long, narrowed here for the extra. The 2
        // minutes are Jog's 1 plus Skip's 1; rests are not counted.
        val id = database.addWorkout(WorkoutDetails(0, 2, "Mix", null)).toInt()
        // The first argument is the exercise's minutes. restTime is also in minutes, as the "Take
        // rest for 1 minutes" cue shows.
        val jog = ExerciseDetails(1, "Jog")
        jog.restTime = 1
        val skip = ExerciseDetails(1, "Skip")
        skip.restTime = 2
        // Must come after addWorkout: the exercises are attached to the workout added last, so
        // getExerciseList on that id finds them.
        database.addExercisesForLastWorkout(arrayListOf(jog, skip))
        // A given workoutId replaces the seeded one, so a test can open an id with no exercises
        // while still seeding.
        val intent = Intent(app, CountdownActivity::class.java).putExtra("workoutId", workoutId ?: id)
        controller = Robolectric.buildActivity(CountdownActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * This reads the engine the opened activity created. In the close test, each pass opens a new
     * activity, so it hears only that pass's cues.
     */
    private fun speech() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() as TextToSpeech)

    private fun spoken(): List<String> = speech().spokenTextList

    private fun name(activity: CountdownActivity) = activity.findViewById<TextView>(R.id.exerciseName).text.toString()

    /**
     * Moves the looper's clock on by millis and runs every task due by then, including the 1 s
     * countdown ticks.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun click(activity: CountdownActivity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Gives [start, pause]. [VISIBLE, GONE] means waiting for start, and [GONE, VISIBLE] means
     * running.
     */
    private fun visibility(activity: CountdownActivity) =
        listOf(R.id.startTimer, R.id.pauseTimer).map { activity.findViewById<View>(it).visibility }

    /** Starts the timer and checks that Jog gives way to its rest [seconds] after the 5 s notice. */
    private fun assertStartRunsJogFor(activity: CountdownActivity, seconds: Long) {
        click(activity, R.id.startTimer)
        // For example, seconds = 50 idles 54900 ms with Jog still showing; the next 100 ms brings
        // the rest.
        idle(5000 + seconds * 1000 - 100)
        assertEquals("Jog", name(activity))
        idle(100)
        assertEquals("Rest Time", name(activity))
    }

    @Test
    fun openShowsTheFirstExerciseWaitingForStart() {
        val activity = open()
        assertEquals("Jog", name(activity))
        assertEquals(listOf(View.VISIBLE, View.GONE), visibility(activity))
    }

    @Test
    fun runGoesThroughExercisesAndRestsWithSpokenCues() {
        val activity = open()
        click(activity, R.id.startTimer)
        assertEquals(listOf(View.GONE, View.VISIBLE), visibility(activity))
        assertEquals("Get Ready", name(activity))
        idle(5000)
        assertEquals("Jog", name(activity))
        // 5 s of notice plus 59.9 s still shows Jog, so Jog lasts exactly 60 s, its 1 minute.
        idle(59900)
        assertEquals("Jog", name(activity))
        idle(100)
        assertEquals("Rest Time", name(activity))
        // 120 s is Jog's 1-minute rest plus Skip's 1 minute, and the run must be over by then.
        idle(120000)
        // No "get ready" cue before a rest, and no rest after the last exercise.
        assertEquals(listOf("Your Activity starts in 5 seconds", "Start doing Jog", "Take rest for 1 minutes",
            "Get ready for your next exercise.", "Start doing Skip", "You have successfully completed your workout"),
            spoken())
        // This must match the activity's toast text exactly, spelling included.
        assertEquals("Sucessfully completed", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertTrue(speech().isShutdown)
    }

    @Test
    fun pauseHoldsTheTimeLeftUntilStartedAgain() {
        val activity = open()
        click(activity, R.id.startTimer)
        // 5 s of notice plus 10 s of Jog leaves the 50 s that the last line checks.
        idle(15000)
        click(activity, R.id.pauseTimer)
        assertEquals(listOf(View.VISIBLE, View.GONE), visibility(activity))
        // Five idle minutes with no new cue show that nothing counts while paused.
        idle(300000)
        assertEquals(listOf("Your Activity starts in 5 seconds", "Start doing Jog"), spoken())
        assertStartRunsJogFor(activity, 50)
    }

    @Test
    fun restartGoesBackToTheFirstExerciseAndItsTime() {
        val activity = open()
        click(activity, R.id.startTimer)
        // 66 s is 5 s of notice, 60 s of Jog and 1 s into its rest.
        idle(5000 + 61000)
        click(activity, R.id.restartTimer)
        assertEquals("Jog", name(activity))
        assertEquals(listOf(View.VISIBLE, View.GONE), visibility(activity))
        idle(300000)
        // Only the notice, Jog and rest cues from before the restart; nothing after it.
        assertEquals(3, spoken().size)
        assertStartRunsJogFor(activity, 60)
    }

    @Test
    fun workoutWithoutExercisesClosesTheScreen() {
        // The workout is still seeded, but id 99 has no exercises.
        val activity = open(workoutId = 99)
        assertEquals("No Exercises Found", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOrUpArrowClosesTheScreenAndNothingFiresAfter() {
        // Both ways of closing go through the same checks, and each pass opens its own activity
        // and controller.
        for (close in listOf<(CountdownActivity) -> Unit>({ it.onBackPressed() },
                { shadowOf(it).clickMenuItem(android.R.id.home) })) {
            val activity = open()
            click(activity, R.id.startTimer)
            idle(5000)
            close(activity)
            assertTrue(activity.isFinishing)
            // No rest cue after five idle minutes shows that the countdown stopped when the screen
            // closed.
            idle(300000)
            assertEquals(listOf("Your Activity starts in 5 seconds", "Start doing Jog"), spoken())
            // finish() alone runs no lifecycle under Robolectric, so the test drives it to destroy
            // and then checks that speech is shut down.
            controller.pause().stop().destroy()
            assertTrue(speech().isShutdown)
        }
    }
}
