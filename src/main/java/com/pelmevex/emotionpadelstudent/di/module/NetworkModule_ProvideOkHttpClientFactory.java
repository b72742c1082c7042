/*
 * Produces the OkHttpClient by resolving an Interceptor from its provider and passing it to
 * NetworkModule.provideOkHttpClient. The module and the interceptor provider are fixed at
 * construction. Each get() resolves the interceptor again and calls the module again, so whether a
 * client is reused depends on the providers the component supplies.
 */
package com.pelmevex.emotionpadelstudent.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> interceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, interceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module,
      Provider<Interceptor> interceptorProvider) {
    // The interceptor is fetched before the module method runs, so any failure while building it
    // surfaces here.
    return proxyProvideOkHttpClient(module, interceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<Interceptor> interceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, interceptorProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(NetworkModule instance,
      Interceptor interceptor) {
    // A null client from the module is turned into an immediate NullPointerException.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
