/*
 * Request body for a device registration; each property has @Expose so Gson serializes it, under
 * its own property name.
 */
package com.pelmevex.emotionpadelstudent.models

import com.google.gson.annotations.Expose

data class DeviceTokenPost(
    @Expose
    val registration_id: String,
    @Expose
    val name: String?,
    @Expose
    val user_id: String?,
    @Expose
    val token: String? = "YOUR_API_TOKEN"
)
