/*
 * Generic wrapper for API responses: Gson fills status, message, results and paging fields from
 * the JSON keys named in @SerializedName. Each property carries @Expose, which the converter
 * requires before it reads a field.
 */
package com.pelmevex.emotionpadelstudent.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiModelBase<T> {

    /**
     * The no-argument constructor leaves status at 0, so isResponseStatusOk stays false until a
     * status of 1 arrives.
     */
    constructor() {

        this.message = ""
    }

    constructor(status: Int, message: String, results: T) {
        this.status = status
        this.message = message
        this.results = results
    }


    /**
     * For example, JSON with "status": 0 or 2 gives false; only 1 gives true.
     */
    val isResponseStatusOk: Boolean
        get() = this.status == 1

    @SerializedName("status")
    @Expose
    var status: Int = 0
        internal set
    @SerializedName("msg")
    @Expose
    var message: String? = null

    @SerializedName("results")
    @Expose
    var results: T? = null


    @SerializedName("count")
    @Expose
    var elementsCount: Int = 0
        internal set

    @SerializedName("current")
    @Expose
    var currentPage: Int = 0
        internal set

    @SerializedName("prev")
    @Expose
    var prevPage: String? = null
        internal set

    @SerializedName("next")
    @Expose
    var nextPage: String? = null
        internal set

    @SerializedName("pages")
    @Expose
    var pagesCount: Int = 0
        internal set

}
