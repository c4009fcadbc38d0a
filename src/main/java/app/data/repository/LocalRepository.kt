package app.data.repository

import app.data.repository.source.DataSource

/** Local data: the data source and the settings. */
class LocalRepository(val dataSource: DataSource, val settings: Settings)
