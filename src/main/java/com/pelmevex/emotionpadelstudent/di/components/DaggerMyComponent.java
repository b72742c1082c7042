/*
 * Wires the object graph for MainActivity. Builder collects a ContextModule, which is required,
 * and a NetworkModule, which gets a default. initialize chains the network factories into a single
 * RetrofitInterface provider, and inject hands MainActivity a fresh MySharedPreferences plus that
 * API. Every network provider is wrapped by DoubleCheck, so the interceptor, OkHttp client, Gson
 * converter, Retrofit and RetrofitInterface are each created at most once per component, on first
 * use, and then reused.
 */
package com.pelmevex.emotionpadelstudent.di.components;

import com.pelmevex.emotionpadelstudent.MainActivity;
import com.pelmevex.emotionpadelstudent.MainActivity_MembersInjector;
import com.pelmevex.emotionpadelstudent.MySharedPreferences;
import com.pelmevex.emotionpadelstudent.di.module.ContextModule;
import com.pelmevex.emotionpadelstudent.di.module.ContextModule_GetAppContextFactory;
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule;
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule_ProvideGsonFactory;
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule_ProvideInterceptorFactory;
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule_ProvideOkHttpClientFactory;
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule_ProvideRetrofitFactory;
import com.pelmevex.emotionpadelstudent.di.module.NetworkModule_ProvideRetrofitInterfaceFactory;
import com.pelmevex.emotionpadelstudent.network.RetrofitInterface;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public final class DaggerMyComponent implements MyComponent {
  private ContextModule contextModule;

  private Provider<Interceptor> provideInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<GsonConverterFactory> provideGsonProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<RetrofitInterface> provideRetrofitInterfaceProvider;

  private ContextModule_GetAppContextFactory getAppContextProvider;

  private DaggerMyComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not cached: each injection builds a new MySharedPreferences from the ContextModule's app
   * context directly, without using getAppContextProvider.
   */
  @SuppressWarnings("unchecked")
  private MySharedPreferences getMySharedPreferences() {return new MySharedPreferences(ContextModule_GetAppContextFactory.proxyGetAppContext(contextModule));
  }

  /**
   * Order matters here: each provider must exist before the factory that depends on it is created.
   * So the interceptor, which needs the app context, comes before the OkHttp client, and both Gson
   * and the client come before Retrofit. The factories only store their providers at this point;
   * nothing is built until the first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.contextModule = builder.contextModule;
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(builder.networkModule));
    // The app-context factory is left unwrapped, so each of its get() calls asks the module again;
    // its only consumer here is the interceptor factory, which is memoized.
    this.getAppContextProvider = ContextModule_GetAppContextFactory.create(builder.contextModule);
    this.provideInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideInterceptorFactory.create(builder.networkModule, getAppContextProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule, provideInterceptorProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(builder.networkModule, provideGsonProvider, provideOkHttpClientProvider));
    this.provideRetrofitInterfaceProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitInterfaceFactory.create(builder.networkModule, provideRetrofitProvider));
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @SuppressWarnings("unchecked")
  private MainActivity injectMainActivity(MainActivity instance) {
    // MySharedPreferences is set before the API interface, the same order
    // MainActivity_MembersInjector.injectMembers uses.
    MainActivity_MembersInjector.injectSetMySharedPreferences(instance, getMySharedPreferences());
    MainActivity_MembersInjector.injectSetRetrofitInterface(instance, provideRetrofitInterfaceProvider.get());
    return instance;
  }

  public static final class Builder {
    private ContextModule contextModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * Fails fast without a ContextModule, since the app context has no default; a missing
     * NetworkModule is simply replaced by a new no-argument instance.
     */
    public MyComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerMyComponent(this);
    }

    public Builder contextModule(ContextModule contextModule) {
      // A null argument is rejected at once by checkNotNull, not later when build runs.
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
