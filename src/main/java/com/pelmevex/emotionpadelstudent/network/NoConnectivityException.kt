/*
 * IOException subtype whose message defaults to fixed text unless one is passed.
 */
package com.pelmevex.emotionpadelstudent.network

import java.io.IOException

class NoConnectivityException(message: String? = "No connectivity exception") : IOException(message)
