/*
 * Injectable holder that, when it is constructed, points the shared MySharedPreferencesObject
 * singleton at this app's preferences file.
 */
package com.pelmevex.emotionpadelstudent

import android.content.Context
import javax.inject.Inject
import javax.inject.Named

class MySharedPreferences @Inject constructor(@Named("ApplicationContext") context: Context) {

    /**
     * The object reads and writes the app's default SharedPreferences of the context given here.
     */
    val mySharedPreferencesObject: MySharedPreferencesObject = MySharedPreferencesObject.also {
        // Every new instance reassigns the singleton's field, so all instances read and write the
        // preferences set by the last one built.
        it.preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
