package testutil

import android.os.Looper
import app.casemanager.CaseManager
import fakecamera.FakeCamera
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path

/** Starts the stand-in camera on this machine, at the address and ports the app uses (surefire sets camera.ip). */
fun startCamera(kind: String, media: Path = Files.createTempDirectory("sd")): FakeCamera =
    FakeCamera(kind, media, 80, 6311, System.getProperty("camera.ip")).start()

/** Stops the camera and puts the app back on no camera, since CaseManager outlives a test. */
fun FakeCamera.stopAndReset() {
    stop()
    CaseManager.resetCase()
}

/** Runs the main looper until [done] holds (background requests finish on other threads), or fails after [ms]. */
fun waitFor(ms: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
