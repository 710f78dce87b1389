/*
 * Opens the settings popup over a Robolectric activity with one shadow camera, checks that the
 * stabilization row is hidden, taps the grid row, then checks the stored grid preference and the
 * order of slide events. The listener appends each onSlideStart and onSlideStop call to one shared
 * StringBuilder. The exact final string therefore shows that each event fired once, and in which
 * order.
 */
package com.evbeto.android.cinema.dialogs

import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import app.camera.CameraHelper
import com.evbeto.android.cinema.pro.R
import com.evbeto.android.corecamera.CameraOverlay
import com.evbeto.android.corecamera.CameraSettings
import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {

    @Test
    fun gridToggleIsStoredAndTheMenuReportsOpenAndClose() {
        // Camera id 0 gets its info here, before CameraHelper.openCamera opens that id below.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = View(activity)
        activity.setContentView(anchor)
        val settings = CameraSettings(activity, CameraHelper.openCamera(activity, 0))
        val events = StringBuilder()

        // As Main opens it from cShootingMode
        val dialog = SettingsMenu(activity, settings, CameraOverlay(activity, null))
        dialog.anchor = anchor
        dialog.alignToAnchor = true
        dialog.listener = object : OnSlideEvent {
            override fun onSlideStart() { events.append("opened ") }
            override fun onSlideStop() { events.append("closed") }
        }
        dialog.show()
        // Idling the main looper runs the posted work, so the popup's views exist and are laid out
        // before they are queried.
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow camera has no stabilization
        assertEquals(View.GONE, dialog.contentView.findViewById<View>(R.id.cImageStabilization)!!.visibility)
        dialog.contentView.findViewById<View>(R.id.cShowGrid)!!.performClick()
        // The click's posted work runs here. The expected "opened closed" and the final isShowing
        // check both show that the grid tap also dismisses the popup.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("grid", "0"))
        assertEquals("opened closed", events.toString())
        assertFalse(dialog.popup.isShowing)
    }
}
