/*
 * Shows the splash layout and initializes the Mobile Ads SDK before handing off to HomeActivity.
 */
package com.alrelor.timerPro

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds

class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        supportActionBar?.hide()
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        // Both callbacks run on this main-thread Handler and are never removed, so HomeActivity
        // still starts if the splash is closed before two seconds pass.
        var handler = Handler()
        // HomeActivity opens after 2 s; the splash finishes one second later.
        handler.postDelayed({
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
        }, 2000)
        handler.postDelayed({
            finish()
        }, 3000)
    }
}
