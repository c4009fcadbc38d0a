package app.ui.factory.app

import app.data.repository.LocalRepository
import app.data.repository.RemoteRepository

/** What a screen reads from: the local and the remote repositories. */
class PageScreen(val localRepository: LocalRepository, val remoteRepository: RemoteRepository)
