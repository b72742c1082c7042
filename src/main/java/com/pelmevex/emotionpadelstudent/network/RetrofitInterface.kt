/*
 * Declares two Retrofit POST calls that each send a DeviceTokenPost body and read an ApiModelBase
 * wrapping Empty.
 */
package com.pelmevex.emotionpadelstudent.network

import com.pelmevex.emotionpadelstudent.models.ApiModelBase
import com.pelmevex.emotionpadelstudent.models.DeviceTokenPost
import com.pelmevex.emotionpadelstudent.models.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitInterface {

    /**
     * Paths lack a leading slash, so Retrofit resolves them against the base URL.
     */
    @POST("update-device-token/")
    fun sendTokenDevice(@Body item: DeviceTokenPost): Call<ApiModelBase<Empty>>

    /**
     * Returns an unsent Call that the caller must execute or enqueue.
     */
    @POST("logout-device-token/")
    fun logoutDeviceToken(@Body item: DeviceTokenPost): Call<ApiModelBase<Empty>>

}
