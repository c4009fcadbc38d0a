/*
 * ApiFactory instances are cheap: built services live in the shared companion map, keyed by the
 * resolved URL. Each distinct base URL is built once per process and reused by every factory.
 * System properties are read on each create, so changing them later switches new calls to another
 * cached service.
 */
package app.network.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds the [ApiService] for base URL number [baseUrlNumber] (1: backend and recognition, 4: joke list). The URL is
 * the system property `app.net.baseUrl.<n>`, else `app.net.baseUrl`, else the local server's default.
 */
class ApiFactory(private val baseUrlNumber: Int) {

    fun create(): ApiService {
        // Example: for number 4, app.net.baseUrl.4 wins, then app.net.baseUrl, then the default.
        // Retrofit rejects a base URL whose path lacks a trailing slash.
        val baseUrl = System.getProperty("app.net.baseUrl.$baseUrlNumber") ?: System.getProperty("app.net.baseUrl") ?: DEFAULT_BASE_URL
        // Two numbers that resolve to the same URL share one service.
        return services.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }

    companion object {
        const val DEFAULT_BASE_URL = "http://127.0.0.1:18080/"
        private val services = ConcurrentHashMap<String, ApiService>()
    }
}
