package com.pelmevex.emotionpadelstudent.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.pelmevex.emotionpadelstudent.R

class NoConnectionDialog(val context: Context) {

    interface OnDialogNoConnectionClick {
        fun onOkClick()
    }

    /**
     * Builds and shows a new dialog on every call and returns nothing.
     */
    public fun getInstance(listener: OnDialogNoConnectionClick) {
        // Initialize a new instance of AlertDialog builder
        val builder = AlertDialog.Builder(context)
        // Set the alert dialog title
        builder.setTitle("Sin conexión")
        // Display a message on alert dialog
        builder.setMessage("Por favor conéctate a una Red WiFi o datos móviles")
        // Set a non-cancelable alert dialog
        builder.setCancelable(false)
        // Set the positive button to retry
        builder.setPositiveButton("Reintentar") { dialogInterface, which ->
            // Notify the listener and close the dialog
            listener.onOkClick()
            // The listener runs before the dialog closes.
            dialogInterface.dismiss()
        }
        // Set the alert dialog icon
        builder.setIcon(R.mipmap.ic_launcher)
        // Initialize the AlertDialog using builder object
        val dialog = builder.create()
        // Finally, display the alert dialog
        dialog.show()
    }

}
