package app.network.api

/** The backend's reply envelope: [code] (200 ok; 0 for translation), [message] and the payload [data]. */
class ApiResponse<T>(val code: Int, val message: String, val data: T)
