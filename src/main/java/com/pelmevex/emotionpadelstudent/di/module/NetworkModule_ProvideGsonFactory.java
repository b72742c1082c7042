/*
 * Supplies the GsonConverterFactory by delegating to NetworkModule.provideGson on every get(); any
 * caching comes from the wrapper the component places around this factory.
 */
package com.pelmevex.emotionpadelstudent.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public final class NetworkModule_ProvideGsonFactory implements Factory<GsonConverterFactory> {
  private final NetworkModule module;

  public NetworkModule_ProvideGsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public GsonConverterFactory get() {
    return provideInstance(module);
  }

  public static GsonConverterFactory provideInstance(NetworkModule module) {
    return proxyProvideGson(module);
  }

  public static NetworkModule_ProvideGsonFactory create(NetworkModule module) {
    return new NetworkModule_ProvideGsonFactory(module);
  }

  /**
   * A null from provideGson throws a NullPointerException with this message instead of handing
   * null on to Retrofit.
   */
  public static GsonConverterFactory proxyProvideGson(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
