/*
 * Factory through which the graph builds NetworkModule's OkHttp interceptor. get hands the held
 * module and context provider to provideInstance, which resolves the context and calls
 * proxyProvideInterceptor, and create is the static way to build the factory. Nothing is cached
 * here, so every get calls provideInterceptor again.
 */
package com.pelmevex.emotionpadelstudent.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

@SuppressWarnings("unchecked")
public final class NetworkModule_ProvideInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  /**
   * A Provider rather than a Context, so the context is resolved only at the moment an interceptor
   * is built.
   */
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideInterceptorFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Interceptor get() {
    return provideInstance(module, contextProvider);
  }

  public static Interceptor provideInstance(NetworkModule module,
      Provider<Context> contextProvider) {
    // The context is fetched from its provider on each build and handed to the module. A null
    // result from provideInterceptor throws instead of being returned.
    return proxyProvideInterceptor(module, contextProvider.get());
  }

  public static NetworkModule_ProvideInterceptorFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideInterceptorFactory(module, contextProvider);
  }

  public static Interceptor proxyProvideInterceptor(NetworkModule instance, Context context) {
    // The message states the contract: provideInterceptor is not marked @Nullable, so a null
    // result counts as an error.
    return Preconditions.checkNotNull(instance.provideInterceptor(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
