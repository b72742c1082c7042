/*
 * Builds MySharedPreferences from a Context supplied by a Provider. get() and provideInstance
 * fetch the Context again and construct a new object on every call, while newMySharedPreferences
 * skips the provider for callers that already hold a Context.
 */
package com.pelmevex.emotionpadelstudent;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class MySharedPreferences_Factory implements Factory<MySharedPreferences> {
  private final Provider<Context> contextProvider;

  public MySharedPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MySharedPreferences get() {
    // No caching: two get() calls yield two distinct instances.
    return provideInstance(contextProvider);
  }

  public static MySharedPreferences provideInstance(Provider<Context> contextProvider) {
    return new MySharedPreferences(contextProvider.get());
  }

  public static MySharedPreferences_Factory create(Provider<Context> contextProvider) {
    return new MySharedPreferences_Factory(contextProvider);
  }

  public static MySharedPreferences newMySharedPreferences(Context context) {
    return new MySharedPreferences(context);
  }
}
