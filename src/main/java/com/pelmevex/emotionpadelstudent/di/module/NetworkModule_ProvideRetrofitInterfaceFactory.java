/*
 * Turns a Retrofit instance into the app's RetrofitInterface API through
 * NetworkModule.provideRetrofitInterface. It sits at the end of the network chain: get() resolves
 * Retrofit, which in turn pulls the converter and the HTTP client, so the first call builds
 * whatever part of that chain does not exist yet.
 */
package com.pelmevex.emotionpadelstudent.di.module;

import com.pelmevex.emotionpadelstudent.network.RetrofitInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class NetworkModule_ProvideRetrofitInterfaceFactory implements Factory<RetrofitInterface> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideRetrofitInterfaceFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RetrofitInterface get() {
    return provideInstance(module, retrofitProvider);
  }

  public static RetrofitInterface provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    // The module is called on every get(); DaggerMyComponent wraps this factory in DoubleCheck, so
    // MainActivity receives one shared interface per component.
    return proxyProvideRetrofitInterface(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideRetrofitInterfaceFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideRetrofitInterfaceFactory(module, retrofitProvider);
  }

  public static RetrofitInterface proxyProvideRetrofitInterface(NetworkModule instance,
      Retrofit retrofit) {
    // A null interface from the module fails here with a NullPointerException, not later inside
    // MainActivity.
    return Preconditions.checkNotNull(instance.provideRetrofitInterface(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
