/*
 * Dagger component that builds its graph from ContextModule and NetworkModule and injects
 * MainActivity; bindings under MyApplicationScope are created once per component instance.
 */
package com.pelmevex.emotionpadelstudent.di.components

import com.pelmevex.emotionpadelstudent.MainActivity
import com.pelmevex.emotionpadelstudent.di.module.ContextModule
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule
import com.pelmevex.emotionpadelstudent.di.scope.MyApplicationScope
import dagger.Component

@MyApplicationScope
@Component(modules = arrayOf(ContextModule::class, NetworkModule::class))
interface MyComponent {

    fun inject(activityMain: MainActivity)

}
