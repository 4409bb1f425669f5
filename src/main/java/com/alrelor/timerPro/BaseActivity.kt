/*
 * Supplies shared helpers for the app's screens: long toasts, an alert dialog that embeds a banner
 * ad, and a network check. checkForInternetConnection calls haveNetworkConnection and, when it
 * reports no connection, calls showNoInternetDialog, whose OK button calls launchWirelessSettings
 * to open the system wireless settings. baseHandler and ENV are exposed for subclasses.
 */
package com.alrelor.timerPro

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Base Activity for common functionality used across the application's Activity classes
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Created while the activity is constructed, so it is bound to the looper of that thread,
     * which for activities is the main thread.
     */
    val baseHandler: Handler = Handler()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun launchWirelessSettings() {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        startActivityForResult(intent, 0)
    }

    /**
     * A network that is still connecting counts as available. No active network gives false.
     */
    fun haveNetworkConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    fun showAlertDialog(title: String, message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // A blank title falls back to "Alert" and a blank message falls back to "Restricted", so
        // the dialog always shows both.
        if (!FitnessUtility.isEmpty(title)){
            alertDialogBuilder.setTitle(title)
        } else{
            alertDialogBuilder.setTitle("Alert")
        }

        if (!FitnessUtility.isEmpty(message)){
            alertDialogBuilder.setMessage(message)
        } else{
            alertDialogBuilder.setMessage("Restricted")
        }
        // Inflated with no parent because the builder hosts it. The layout provides the ad slot
        // and the OK control used below.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_with_ads, null)
        alertDialogBuilder.setView(dialogView)
        val adView = dialogView.findViewById<AdView>(R.id.adView)
        val okBtnDialog = dialogView.findViewById<AppCompatTextView>(R.id.okBtnDialog)
        // A new ad request is made each time this dialog is shown.
        adView.loadAd(AdRequest.Builder().build())
        val dialog = alertDialogBuilder.create()
        dialog.show()
        // The listener is set after show() and dismisses the dialog it captured, since the custom
        // view has no built-in button wiring.
        okBtnDialog.setOnClickListener { dialog.dismiss() }
    }

    fun showNoInternetDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("No Internet")
        builder.setMessage("Please turn on your Mobile data or wifi")
        builder.setPositiveButton("OK") { dialog, which ->
            launchWirelessSettings()
        }
        // Back presses and outside taps cannot close it, so the OK button is the only exit, and it
        // opens settings.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    fun checkForInternetConnection(context: Context){
        if (!haveNetworkConnection(context)){
            showNoInternetDialog()
        }
    }

    companion object {

        const val ENV = "TEST"
    }
}
