/*
 * Runnable that starts the stored intent for a result with request code 3. When a view is given
 * and the API level is 22 or later, it passes scene-transition options that link the view to the
 * media's transitionName; otherwise it starts the activity without options.
 */
package activitytransition;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import ui.album.BaseMediaType;

public final class ActivityStartRunnable implements Runnable {
    public final BaseMediaType media;
    public final View view;
    public final Intent intent;
    public final Activity activity;

    public ActivityStartRunnable(View view, Activity activity,
                                 BaseMediaType media, Intent intent) {
        this.view = view;
        this.activity = activity;
        this.media = media;
        this.intent = intent;
    }

    @Override
    public final void run() {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The media field must be non-null on this path because its transitionName is read.
            Bundle options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity, view, media.transitionName).toBundle();
            // Both paths use request code 3, so the result comes back under the same code
            // whichever way the activity was started.
            ActivityCompat.startActivityForResult(activity, intent, 3, options);
        }
        else {
            activity.startActivityForResult(intent, 3);
        }
    }
}
