/*
 * Reports whether the device currently has a connected active network, as a plain true or false
 * check.
 */
package com.pelmevex.emotionpadelstudent.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkUtils {
    companion object {
        fun isOnline(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // A missing service or one of another type counts as offline, as does a null active
            // network.
            if (connectivityManager is ConnectivityManager) {
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                return networkInfo?.isConnected ?: false
            }
            return false
        }
    }
}
