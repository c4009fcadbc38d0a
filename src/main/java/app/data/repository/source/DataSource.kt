package app.data.repository.source

import android.content.Context

/** The app's local data source: the application context its files, databases and preferences live in. */
class DataSource(val context: Context)
