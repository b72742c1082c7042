/*
 * Builds the Retrofit instance from two upstream providers, a GsonConverterFactory and an
 * OkHttpClient, and hands both to NetworkModule.provideRetrofit. In DaggerMyComponent those
 * providers are memoized, so the first Retrofit request also triggers the one-time creation of the
 * converter, interceptor and client, and later requests reuse them. Calling get() on this factory
 * itself still calls the module each time.
 */
package com.pelmevex.emotionpadelstudent.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<GsonConverterFactory> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module,
      Provider<GsonConverterFactory> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideInstance(NetworkModule module,
      Provider<GsonConverterFactory> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    // Gson is resolved before the client, so with the component's wiring the converter is created
    // first, followed by the interceptor and then the OkHttp client.
    return proxyProvideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module,
      Provider<GsonConverterFactory> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit proxyProvideRetrofit(NetworkModule instance,
      GsonConverterFactory gson, OkHttpClient okHttpClient) {
    // Rejects a null Retrofit from the module with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
