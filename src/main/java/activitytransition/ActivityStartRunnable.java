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
    public final BaseMediaType options;
    public final View view;
    public final Intent intent;
    public final Activity activity;

    public ActivityStartRunnable(View view, Activity activity,
                                 BaseMediaType options, Intent intent) {
        this.view = view;
        this.activity = activity;
        this.options = options;
        this.intent = intent;
    }

    @Override
    public final void run() {
        View view = this.view;
        Activity act = this.activity;
        BaseMediaType uri = this.options;
        Intent i = this.intent;
        // A scene transition needs a source view and API 22 or higher; otherwise the activity
        // starts with no transition options.
        if (view != null && Build.VERSION.SDK_INT >= 22) {
            // The options field must be non-null on this path because its transitionName is read.
            Bundle options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(act, view, uri.transitionName).toBundle();
            // Both paths use request code 3, so the result comes back under the same code.
            ActivityCompat.startActivityForResult(act, i, 3, options);
        }
        else {
            act.startActivityForResult(i, 3);
        }
    }
}
