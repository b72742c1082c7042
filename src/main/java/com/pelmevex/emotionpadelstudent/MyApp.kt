/*
 * Builds the app-wide Dagger graph once at startup, with the Application as its context, and
 * publishes it in a static field that other classes read to get their dependencies.
 */
package com.pelmevex.emotionpadelstudent

import android.app.Application
import com.pelmevex.emotionpadelstudent.di.components.DaggerMyComponent
import com.pelmevex.emotionpadelstudent.di.components.MyComponent
import com.pelmevex.emotionpadelstudent.di.module.ContextModule

class MyApp : Application() {

    companion object {
        /**
         * Built once when the app starts and kept for its whole life, so scoped bindings are shared.
         */
        var component: MyComponent? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Runs in onCreate, so component stays null until the Application has been created.
        component = DaggerMyComponent.builder().contextModule(ContextModule(this)).build()
    }
}
