/*
 * Checks SystemSounds against Robolectric's audio and notification shadows. Disabling sounds
 * silences the ringer, and enabling them restores the mode that was set before. Control is allowed
 * only when Do Not Disturb policy access is granted.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSoundsTest {

    @Test
    public void mutesTheRingerWhileRecordingAndRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is used rather than the normal mode, so the restore shows the earlier mode was
        // remembered and not reset to a fixed one.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        SystemSounds.setEnabled(app, false);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        SystemSounds.setEnabled(app, true);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void controlNeedsDoNotDisturbAccess() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Newer Android versions need notification policy access to switch the ringer to silent,
        // and canControl is expected to follow that grant.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        assertFalse(SystemSounds.canControl(app));
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        assertTrue(SystemSounds.canControl(app));
    }
}
