/*
 * Factory that the graph calls for ContextModule's named context; get, provideInstance and create
 * all lead to proxyGetAppContext, which asks the module and refuses to pass on a null context.
 */
package com.pelmevex.emotionpadelstudent.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class ContextModule_GetAppContextFactory implements Factory<Context> {
  private final ContextModule module;

  public ContextModule_GetAppContextFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(ContextModule module) {
    return proxyGetAppContext(module);
  }

  public static ContextModule_GetAppContextFactory create(ContextModule module) {
    return new ContextModule_GetAppContextFactory(module);
  }

  public static Context proxyGetAppContext(ContextModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when
    // getAppContext returns null.
    return Preconditions.checkNotNull(instance.getAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
