/*
 * Sets a MainActivity's two setter-injected dependencies, a MySharedPreferences and a
 * RetrofitInterface, by pulling one value from each held Provider when injectMembers runs. The
 * static inject methods take values that are already resolved, so a component can call them
 * directly with objects it obtains itself, as DaggerMyComponent does, without going through these
 * providers.
 */
package com.pelmevex.emotionpadelstudent;

import com.pelmevex.emotionpadelstudent.network.RetrofitInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MySharedPreferences> mySharedPreferencesProvider;

  private final Provider<RetrofitInterface> retrofitInterfaceProvider;

  public MainActivity_MembersInjector(
      Provider<MySharedPreferences> mySharedPreferencesProvider,
      Provider<RetrofitInterface> retrofitInterfaceProvider) {
    this.mySharedPreferencesProvider = mySharedPreferencesProvider;
    this.retrofitInterfaceProvider = retrofitInterfaceProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MySharedPreferences> mySharedPreferencesProvider,
      Provider<RetrofitInterface> retrofitInterfaceProvider) {
    return new MainActivity_MembersInjector(mySharedPreferencesProvider, retrofitInterfaceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Nothing is cached here: each injectMembers call invokes get() on both providers again,
    // preferences first and then the Retrofit interface.
    injectSetMySharedPreferences(instance, mySharedPreferencesProvider.get());
    injectSetRetrofitInterface(instance, retrofitInterfaceProvider.get());
  }

  public static void injectSetMySharedPreferences(MainActivity instance,
      MySharedPreferences mySharedPreferences) {
    instance.setMySharedPreferences(mySharedPreferences);
  }

  public static void injectSetRetrofitInterface(MainActivity instance,
      RetrofitInterface retrofitInterface) {
    instance.setRetrofitInterface(retrofitInterface);
  }
}
