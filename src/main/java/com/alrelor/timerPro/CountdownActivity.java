/*
 * Runs a saved workout as a chain of timed intervals on a circular timer, with spoken cues for
 * each one. onCreate loads the exercises for the intent's workoutId, inserts rest entries between
 * them and wires the buttons. Start waits five seconds and then starts the timer. Each timer start
 * posts a runnable that advances currentWorkoutIndex and starts the next entry through
 * startNextActivity, so the index and the handler's pending runnables are shared state. Pause,
 * restart, back and up cancel those runnables. After the last entry the activity finishes, speaks
 * a closing cue, releases the speech engine once that cue completes and shows an interstitial ad
 * if one has loaded.
 */
package com.alrelor.timerPro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.crosp.libs.android.circletimeview.CircleTimeView;

public class CountdownActivity extends BaseActivity {
	/**
	 * Holds every delayed step of the sequence: the five-second start delay, the advance to the
	 * next entry and the get-ready cue.
	 */
	private Handler handler = new Handler();
	/**
	 * Index into exerciseList of the current entry; it reaches exerciseList.size() only when the
	 * workout completes, which onDestroy checks.
	 */
	private int currentWorkoutIndex = 0;
	private List<ExerciseDetails> exerciseList = new ArrayList<>();
	/**
	 * Name given to inserted rest entries; the code compares names against it with equals to
	 * choose the spoken cue and to skip get-ready cues before rests.
	 */
	private static final String REST_TEXT = "Rest Time";
	/**
	 * Seconds per minute; getMinute() times this gives the timer length, e.g. 2 minutes gives 120
	 * seconds.
	 */
	private final int oneMinute = 60;
	private TextView exerciseName;
	private CircleTimeView circleTimeView;
	AppCompatImageView startTimer;
	AppCompatImageView pauseTimer;
	AppCompatImageView restartTimer;
	private DatabaseHelper databaseHelper;
	Animation textViewBlinkAnimation = null;
	private TextToSpeech textToSpeech;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countdown);
		// Keeps the display awake while a workout runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The ad starts loading here so it has time to be ready; startNextActivity shows it only
		// if isLoaded() is true by then.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		startTimer = findViewById(R.id.startTimer);

		pauseTimer = findViewById(R.id.pauseTimer);
		restartTimer = findViewById(R.id.restartTimer);
		Intent intent = getIntent();
		// -1 is used when the extra is missing and is passed to getExerciseList unchanged.
		int workoutId = intent.getIntExtra("workoutId", -1);
		databaseHelper = new DatabaseHelper(this);
		List<ExerciseDetails> entireList = databaseHelper.getExerciseList(workoutId);
		// A null or empty result returns before any view or listener is set up, so later code can
		// assume at least one entry.
		if (entireList != null && entireList.size() > 0) {
			constructExerciseList(entireList);
		} else {
			Toast.makeText(this, "No Exercises Found", Toast.LENGTH_SHORT).show();
			// Nothing to count down without exercises
			finish();
			return;
		}
		exerciseName = findViewById(R.id.exerciseName);
		// Prepares a 250 ms fade with a 20 ms start offset; onTimerStart starts it and onTimerStop
		// clears it.
		initializeBlinkAnimation(exerciseName,250, 20);
		circleTimeView = findViewById(R.id.circle_timer_view);
		// Initialisation completes asynchronously; on success the language is set to US English,
		// and any failure only shows a toast.
		textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if(status == TextToSpeech.SUCCESS){
					int result = textToSpeech.setLanguage(Locale.US);
					if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
						Toast.makeText(getApplicationContext(), "Language not supported", Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(getApplicationContext(), "Init failed", Toast.LENGTH_SHORT).show();
				}
			}
		});
		circleTimeView.setCircleTimeListener(new CircleTimeView.CircleTimeListener() {

			@Override
			public void onTimeManuallySet(long l) {
				Log.d("TIME LISTENER", "onTimeManuallySet "+l);
			}

			@Override
			public void onTimeManuallyChanged(long l) {
				Log.d("TIME LISTENER", "onTimeManuallyChanged "+l);

			}

			@Override
			public void onTimeUpdated(long l) {
				Log.d("TIME LISTENER", "onTimeUpdated "+l);

			}

		});
		circleTimeView.setCircleTimerListener(new CircleTimeView.CircleTimerListener() {
			@Override
			public void onTimerStop() {
				exerciseName.clearAnimation();
				exerciseName.setTextColor(getResources().getColor(R.color.exerciseName_timer_stop_color));
				Log.d("TIMER LISTENER", "onTimerStop ");
			}

			@Override
			public void onTimerStart(long timeInSeconds) {
				exerciseName.setText(exerciseList.get(currentWorkoutIndex).getExerciseName());
				exerciseName.startAnimation(textViewBlinkAnimation);
				exerciseName.setTextColor(getResources().getColor(R.color.exerciseName_blink_color));
				// Rest entries announce their length in minutes, and every other entry announces
				// its name.
				if(!exerciseList.get(currentWorkoutIndex).getExerciseName().equals(REST_TEXT)) {
					textToSpeech.speak("Start doing "+exerciseList.get(currentWorkoutIndex).getExerciseName(), TextToSpeech.QUEUE_FLUSH, null);
				}else{
					textToSpeech.speak("Take rest for "+exerciseList.get(currentWorkoutIndex).getMinute()+" minutes", TextToSpeech.QUEUE_FLUSH, null);
				}
				// Schedules the advance 50 ms before the interval's nominal end, e.g. 60 seconds
				// gives 59950 ms.
				handler.postDelayed(countDownActivityRunner, timeInSeconds*1000 - 50);
				// The cue plays only if a next entry exists and is not a rest. For the list A,
				// Rest, B it plays during Rest but not during A. It fires 15 s before the end,
				// e.g. 60 seconds gives 45000 ms; an interval under 15 s gives a negative delay,
				// so the cue runs at once.
				if(currentWorkoutIndex+1 < exerciseList.size() && !exerciseList.get(currentWorkoutIndex+1).getExerciseName().equals(REST_TEXT)){
					handler.postDelayed(getReadyActivity,timeInSeconds*1000 - 15000);
				}
				Log.d("TIMER LISTENER", "onTimerStart "+timeInSeconds);
			}

			@Override
			public void onTimerTimeValueChanged(long l) {
				Log.d("TIMER LISTENER", "onTimerTimeValueChanged "+l);

			}
		});
		// Shows the first entry and its length without starting the timer.
		exerciseName.setText(exerciseList.get(currentWorkoutIndex).getExerciseName());
		circleTimeView.setCurrentTime(exerciseList.get(currentWorkoutIndex).getMinute()*oneMinute);
		startTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimer.setVisibility(View.GONE);
				pauseTimer.setVisibility(View.VISIBLE);
				exerciseName.setText("Get Ready");
				textToSpeech.speak("Your Activity starts in 5 seconds", TextToSpeech.QUEUE_FLUSH, null);
				// The timer starts only after this delay, and its onTimerStart callback schedules
				// everything else.
				handler.postDelayed(preCountDownActivity, 5000);
			}
		});

		pauseTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the pending runnables stops the advance and the cue from firing while
				// the timer is stopped.
				pauseTimer.setVisibility(View.GONE);
				startTimer.setVisibility(View.VISIBLE);
				circleTimeView.stopTimer();
				handler.removeCallbacks(countDownActivityRunner);
				handler.removeCallbacks(preCountDownActivity);
				handler.removeCallbacks(getReadyActivity);
			}
		});

		restartTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rewinds to the first entry and cancels pending steps so no stale advance moves
				// the index afterwards.
				circleTimeView.stopTimer();
				circleTimeView.resetTime();
				handler.removeCallbacks(countDownActivityRunner);
				handler.removeCallbacks(preCountDownActivity);
				handler.removeCallbacks(getReadyActivity);
				currentWorkoutIndex = 0;
				pauseTimer.setVisibility(View.GONE);
				startTimer.setVisibility(View.VISIBLE);
				exerciseName.setText(exerciseList.get(currentWorkoutIndex).getExerciseName());
				circleTimeView.setCurrentTime(exerciseList.get(currentWorkoutIndex).getMinute()*oneMinute);

			}
		});


	}
	/**
	 * Copies each exercise and, when its rest time is above zero, adds a rest entry built from
	 * that rest time after it. No rest is added after the last exercise. E.g. A(rest 1), B(rest
	 * 0), C(rest 2) becomes A, Rest, B, C.
	 */
	private void constructExerciseList(List<ExerciseDetails> entireList) {
		for(int i=0; i< entireList.size(); i++){
			exerciseList.add(entireList.get(i));
			if(entireList.get(i).getRestTime()>0 && (i<entireList.size()-1)){
				ExerciseDetails restEntry = new ExerciseDetails(entireList.get(i).getRestTime(), REST_TEXT);
				exerciseList.add(restEntry);
			}
		}

	}

	/**
	 * Posted by onTimerStart; moves to the next entry, which in turn starts the timer and posts
	 * this runnable again.
	 */
	private Runnable countDownActivityRunner = new Runnable() {

		@Override
		public void run() {
			currentWorkoutIndex = currentWorkoutIndex + 1;
			startNextActivity();
		}
	};

	/**
	 * Posted by the start button; starting the timer triggers onTimerStart.
	 */
	private Runnable preCountDownActivity= new Runnable() {

		@Override
		public void run() {
			circleTimeView.startTimer();
		}
	};

	private Runnable getReadyActivity = new Runnable() {

		@Override
		public void run() {
			// Flushes any speech in progress and announces the next exercise.
			textToSpeech.speak("Get ready for your next exercise.", TextToSpeech.QUEUE_FLUSH, null);
			}
	};

	/**
	 * While the index is in range, sets the timer to the entry's length and restarts it, which
	 * fires onTimerStart again. Past the end, it finishes the workout.
	 */
	public void startNextActivity(){
		if(currentWorkoutIndex <= exerciseList.size()-1) {
			circleTimeView.stopTimer();
			circleTimeView.resetTime();
			circleTimeView.setCurrentTime(exerciseList.get(currentWorkoutIndex).getMinute()*oneMinute);
			circleTimeView.startTimer();
		}else{
			finish();
			// The engine is released once this last cue has been spoken, not cut off at destroy.
			textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					textToSpeech.shutdown();
				}
			});
			HashMap<String, String> params = new HashMap<>();
			// The utterance ID is needed for the completion listener above to be called for this
			// cue.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "completed");
			textToSpeech.speak("You have successfully completed your workout", TextToSpeech.QUEUE_FLUSH, params);
			showToast("Sucessfully completed");
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				Log.d("TAG", "The interstitial wasn't loaded yet.");
			}
		}
	}

	/**
	 * Builds a new endlessly repeating fade from transparent to opaque, starts it on the given
	 * view and returns that view.
	 */
	public static View makeMeBlink(View view, int duration, int offset) {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(duration); //You can manage the time of the blink with this parameter
		anim.setStartOffset(offset);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		view.startAnimation(anim);
		return view;
	}

	/**
	 * Stores the fade in textViewBlinkAnimation instead of starting it, so each timer start reuses
	 * one instance.
	 */
	public void initializeBlinkAnimation(View view, int duration, int offset) {
		textViewBlinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		textViewBlinkAnimation.setDuration(duration); //You can manage the time of the blink with this parameter
		textViewBlinkAnimation.setStartOffset(offset);
		textViewBlinkAnimation.setRepeatMode(Animation.REVERSE);
		textViewBlinkAnimation.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * On early exit the index is still inside the list, so the engine is shut down here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished workout releases the engine after its last cue, in startNextActivity.
		if (textToSpeech != null && currentWorkoutIndex < exerciseList.size()) {
			textToSpeech.shutdown();
		}
	}

	/**
	 * Removes the pending runnables so none runs against the finished activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		handler.removeCallbacks(countDownActivityRunner);
		handler.removeCallbacks(preCountDownActivity);
		handler.removeCallbacks(getReadyActivity);
		finish();
	}

	/**
	 * The up button cancels the same pending steps as back before finishing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			handler.removeCallbacks(countDownActivityRunner);
			handler.removeCallbacks(preCountDownActivity);
			handler.removeCallbacks(getReadyActivity);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
