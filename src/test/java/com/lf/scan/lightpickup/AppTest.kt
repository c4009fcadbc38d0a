/*
 * Gives each test a running RemoteServicesServer, an empty FileProvider root cache and granted
 * camera and storage permissions. Afterwards it stops Koin and the server, so that the next test's
 * application can start Koin again. idle and idleFor are the two ways tests move the main looper
 * forward.
 */
package com.lf.scan.lightpickup

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.remote.RemoteServicesServer
import java.time.Duration

/** Base of the app's tests: the app started by Robolectric from its manifest, with the stand-in server running. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    lateinit var server: RemoteServicesServer
    val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        // Port 0 asks for any free port, so consecutive tests do not compete for a fixed one.
        server = RemoteServicesServer.start(0)
        // FileProvider caches its roots statically, while each test gets a new data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @After
    fun stopApp() {
        // The application starts Koin when it is created; without this, the next test's start
        // would find Koin already running and throw.
        stopKoin()
        server.stop()
    }

    /** Lets the main looper run what is due, waiting up to [millis] for background work (network, database) to post back. */
    fun idle(millis: Long = 0) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            // The 20 ms sleep gives background threads time to post back; with millis 0 the loop
            // runs once.
            if (millis > 0) Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)
}
