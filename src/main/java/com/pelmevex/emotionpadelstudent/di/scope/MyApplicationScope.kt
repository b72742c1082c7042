/*
 * Scope marking bindings created once per MyComponent instance.
 */
package com.pelmevex.emotionpadelstudent.di.scope

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.BINARY)
annotation class MyApplicationScope
