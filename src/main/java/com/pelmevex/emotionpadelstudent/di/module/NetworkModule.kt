/*
 * Builds the HTTP stack as a chain: an interceptor holding the application context goes into an
 * OkHttp client with 25-second connect and read timeouts, Retrofit joins that client with a Gson
 * converter and Constants.API_URL, and RetrofitInterface is created from that Retrofit. Each
 * binding is scoped, so one component shares a single instance of each. Every request first checks
 * connectivity, then logs its body before proceeding.
 */
package com.pelmevex.emotionpadelstudent.di.module

import android.content.Context
import android.util.Log
import com.pelmevex.emotionpadelstudent.Constants
import com.pelmevex.emotionpadelstudent.di.scope.MyApplicationScope
import com.pelmevex.emotionpadelstudent.network.NetworkUtils
import com.pelmevex.emotionpadelstudent.network.NoConnectivityException
import com.pelmevex.emotionpadelstudent.network.RetrofitInterface
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Named
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {


    @Provides
    @MyApplicationScope
    fun provideRetrofitInterface(retrofit: Retrofit): RetrofitInterface {
        return retrofit.create(RetrofitInterface::class.java)
    }

    @Provides
    @MyApplicationScope
    fun provideRetrofit( gson: GsonConverterFactory, okHttpClient: OkHttpClient):Retrofit{
        return Retrofit.Builder()
            .baseUrl(Constants.API_URL)
            .addConverterFactory(gson)
            .client(okHttpClient)
            .build()

    }

    @Provides
    @MyApplicationScope
    fun provideGson(): GsonConverterFactory {
        // Add a GSON type adapter if needed
        val gsonBuilder = GsonBuilder()
        // Only fields annotated with @Expose are serialized or read, so model properties without
        // it are ignored in both directions.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation()


        return GsonConverterFactory.create(gsonBuilder.create())
    }

    @Provides
    @MyApplicationScope
    fun provideOkHttpClient(interceptor: Interceptor): OkHttpClient {
        return OkHttpClient()
            .newBuilder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()
    }

    @Provides
    @MyApplicationScope
    fun provideInterceptor(@Named("ApplicationContext") context: Context): Interceptor {
        return object : Interceptor {

            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {

                // The check runs on every request, so with no connection the call fails with
                // NoConnectivityException before chain.proceed sends anything.
                if (!NetworkUtils.isOnline(context)) {
                    throw NoConnectivityException()
                }

                // get raw json request
                val original = chain.request()
                val request = original.newBuilder().build()

                // A request without a body, such as a GET, logs an empty string instead of calling
                // bodyToString, whose !! would throw on a null body.
                Log.i(NetworkModule::class.java.simpleName, String.format("\nraw JSON request is:\n%s", if (request.body != null) bodyToString(request) else ""))

                return chain.proceed(request)
            }


        }
    }


    fun bodyToString(request: Request): String {

        try {
            // Writes the body into an in-memory buffer and decodes it as UTF-8; an IOException
            // while writing returns a fixed text rather than failing the request.
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body!!.writeTo(buffer)
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "did not work"
        }

    }

}
