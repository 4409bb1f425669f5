/*
 * Stores workouts and their exercises in two SQLite tables and reads them back as WorkoutDetails
 * and ExerciseDetails lists. Exercise rows point to their workout through a WORKOUT_ID column.
 * onCreate builds both tables and seeds two default workouts; onUpgrade drops and rebuilds both,
 * so raising the version discards user rows. Saving a workout takes two calls in this order:
 * addWorkout inserts the workout row, then addExercisesForLastWorkout attaches exercises to the
 * row with the highest id.
 */
package com.alrelor.timerPro

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database opens on the first readableDatabase or writableDatabase access, and the open runs
 * onCreate or onUpgrade as needed.
 */
class DatabaseHelper(private var context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {
    companion object {
        private val DATABASE_NAME = "WORKOUT_DATABASE"
        /**
         * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
         * wipes both tables.
         */
        private val VERSION = 25
        private val WORKOUT_TABLE_NAME = "WORKOUT_TABLE"
        private val EXERCISE_TABLE_NAME = "EXERCISE_TABLE"
        private val WORKOUT_ID = "WORKOUT_ID"
        private val WORKOUT_NAME = "NAME"
        private val WORKOUT_MINUTES = "MINUTES"
        private val WORKOUT_TYPE = "TYPE"
        private val EXERCISE_ID = "EXERCISE_ID"
        /**
         * Both tables use a column called NAME and one called MINUTES; they never clash because
         * each query names a single table.
         */
        private val EXERCISE_NAME = "NAME"
        private val EXERCISE_MINUTES = "MINUTES"
        private val REST_TIME = "REST_TIME"
    }

    /**
     * SQLite's foreign_keys setting is per connection and off by default, so it is turned on at
     * every open; read-only connections are skipped.
     */
    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        if (!db!!.isReadOnly) {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE $WORKOUT_TABLE_NAME ($WORKOUT_ID INTEGER PRIMARY KEY AUTOINCREMENT, $WORKOUT_NAME TEXT, $WORKOUT_MINUTES INTEGER, $WORKOUT_TYPE TEXT)"
        )
        db?.execSQL(
            "CREATE TABLE $EXERCISE_TABLE_NAME ($EXERCISE_ID INTEGER PRIMARY KEY AUTOINCREMENT, $EXERCISE_NAME TEXT, $EXERCISE_MINUTES INTEGER, $REST_TIME INTEGER, $WORKOUT_ID INTEGER)"
        )
        // Seeding runs inside onCreate, so it also runs after every onUpgrade.
        getDefaultWorkoutsInsertQuery(db)
    }

    /**
     * Ignores both version numbers: any change drops all data and recreates the tables with the
     * defaults only.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL("DROP TABLE IF EXISTS $WORKOUT_TABLE_NAME")
        db?.execSQL("DROP TABLE IF EXISTS $EXERCISE_TABLE_NAME")
        onCreate(db)
    }

    /**
     * Writes only name and minutes, so TYPE stays NULL; returns the new row id, or -1 if
     * SQLiteDatabase.insert fails.
     */
    fun addWorkout(workoutDetails: WorkoutDetails): Long {
        val db = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(WORKOUT_NAME, workoutDetails.title)
        contentValues.put(WORKOUT_MINUTES, workoutDetails.minute)
        val id = db.insert(WORKOUT_TABLE_NAME, null, contentValues)
        db.close()
        return id
    }

    fun getWorkoutList(type: String): MutableList<WorkoutDetails> {
        val workoutDetailsList = mutableListOf<WorkoutDetails>()
        val selectQuery = "SELECT  * FROM $WORKOUT_TABLE_NAME"
        val db = readableDatabase
        val cursor: Cursor?
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            db.execSQL(selectQuery)
            return ArrayList()
        }
        // moveToFirst is false on an empty table, so the empty list is returned as is.
        if (cursor.moveToFirst()) {
            do {
                val workoutDetails =
                    WorkoutDetails(
                        cursor.getInt(cursor.getColumnIndex(WORKOUT_ID)),
                        cursor.getInt(cursor.getColumnIndex(WORKOUT_MINUTES)),
                        cursor.getString(cursor.getColumnIndex(WORKOUT_NAME)),
                        null
                    )
                workoutDetailsList.add(workoutDetails)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return workoutDetailsList
    }

    fun getExerciseList(workoutId: Int): MutableList<ExerciseDetails> {
        val exerciseDetailsList = mutableListOf<ExerciseDetails>()
        // workoutId is an Int, so the interpolated value can only be a number.
        val selectQuery = "SELECT  * FROM $EXERCISE_TABLE_NAME WHERE $WORKOUT_ID = $workoutId"
        val db = readableDatabase

        val cursor: Cursor?

        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            db.execSQL(selectQuery)
            return ArrayList()
        }

        if (cursor.moveToFirst()) {
            do {
                val exerciseDetails =
                    ExerciseDetails(
                        cursor.getInt(cursor.getColumnIndex(EXERCISE_MINUTES)),
                        cursor.getString(cursor.getColumnIndex(EXERCISE_NAME))
                    )
                // REST_TIME is set after construction because the ExerciseDetails constructor
                // takes only minutes and name.
                exerciseDetails.restTime = cursor.getInt(cursor.getColumnIndex(REST_TIME))
                exerciseDetailsList.add(exerciseDetails)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return exerciseDetailsList

    }

    /**
     * Attaches the whole list to the workout with the largest WORKOUT_ID, so it relies on
     * addWorkout having just inserted that row. Example: addWorkout returns 5, then three
     * exercises are saved with WORKOUT_ID 5, and the id of the third exercise row is returned.
     * With no workouts the query finds no row and workoutId is 0.
     */
    fun addExercisesForLastWorkout(exerciseList: ArrayList<ExerciseDetails>): Long {
        val selectQuery =
            "SELECT  * FROM $WORKOUT_TABLE_NAME WHERE $WORKOUT_ID = (SELECT MAX($WORKOUT_ID) FROM $WORKOUT_TABLE_NAME)"
        val workoutId: Int
        val rDB = readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = rDB.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            rDB.execSQL(selectQuery)
        }
        if (cursor == null) {
            throw NullPointerException()
        } else if (cursor.moveToFirst()) {
            workoutId = cursor.getInt(cursor.getColumnIndex(WORKOUT_ID))
        } else workoutId = 0
        cursor.close()
        val db = writableDatabase
        // All inserts share one transaction and are committed together when endTransaction runs.
        db.beginTransaction()
        // One ContentValues is reused; each put replaces the value the last exercise stored under
        // the same key.
        val contentValues = ContentValues(1)
        var id: Long = 0
        for (i in 0 until exerciseList.size) {
            contentValues.put(EXERCISE_NAME, exerciseList[i].exerciseName)
            contentValues.put(EXERCISE_MINUTES, exerciseList[i].minute)
            contentValues.put(WORKOUT_ID, workoutId)
            contentValues.put(REST_TIME, exerciseList[i].restTime)
            id = db.insert(EXERCISE_TABLE_NAME, null, contentValues)
            // insert returns -1 on failure. The loop stops at the first failure, but the
            // transaction is still marked successful, so rows inserted before it stay. The result
            // is the last insert's id, or 0 for an empty list.
            if (id < 0)
                break
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        return id
    }

    /**
     * execSQL runs one statement per call, so the script is split on semicolons; names inside it
     * must not contain one. The final statement has no trailing semicolon, so the split yields
     * exactly 12 statements. Totals match their exercises: Yoga is 3 × 2 = 6 minutes, and the 7
     * Minute workout is 7 × 1 = 7.
     */
    fun getDefaultWorkoutsInsertQuery(db: SQLiteDatabase?) {

        ("INSERT INTO $WORKOUT_TABLE_NAME ($WORKOUT_ID, $WORKOUT_NAME, $WORKOUT_MINUTES) VALUES (1, \"Yoga\", 6);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (1, \"Deep Breath\", 2, 1);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (2, \"Alternate Nostril Breathing\", 2, 1);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (3, \"Bee Breath\", 2, 1);" +
                "INSERT INTO $WORKOUT_TABLE_NAME ($WORKOUT_ID, $WORKOUT_NAME, $WORKOUT_MINUTES) VALUES (2, \"7 Minute workout\", 7);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (4, \"Jumping jacks\", 1, 2);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (5, \"Wall sit\", 1, 2);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (6, \"Push-ups\", 1, 2);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (7, \"Squats\", 1, 2);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (8, \"Plank\", 1, 2);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (9, \"Push-ups with rotation\", 1, 2);" +
                "INSERT INTO $EXERCISE_TABLE_NAME ($EXERCISE_ID, $EXERCISE_NAME, $EXERCISE_MINUTES, $WORKOUT_ID) VALUES (10, \"Side plank, each side\", 1, 2)")
                .split(";").forEach { sqlStatement ->
                db?.execSQL(sqlStatement)
            }
    }
}
