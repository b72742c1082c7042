/*
 * Dagger module that hands out the context it was built with, under the name ApplicationContext,
 * to classes such as MySharedPreferences.
 */
package com.pelmevex.emotionpadelstudent.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Named

@Module
class ContextModule(private val context: Context) {

    /**
     * The application's context, for bindings that outlive any activity.
     */
    @Provides
    @Named("ApplicationContext")
    fun getAppContext(): Context {
        return context
    }
}
