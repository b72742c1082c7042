package com.pelmevex.emotionpadelstudent.network

/**
 * Implemented by callers that want a failed request retried on demand.
 */
interface RetrofitOnFailureInterface {

    /**
     * Provides a mechanism for the calling class to attempt a repeat call to the method that
     * previously failed.
     */
    fun onRetry()
}
