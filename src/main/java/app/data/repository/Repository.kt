package app.data.repository

/** The app's login repository type: bound in Koin to LoginRemoteDataSourceImpl (ServiceFactory). */
interface Repository
