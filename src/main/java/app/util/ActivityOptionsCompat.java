/*
 * Wraps the platform ActivityOptions for scene transitions behind a type that callers turn into a
 * Bundle. The static factories build the platform options through ActivityOptionsImpl, then wrap
 * the result in ActivityOptionsImplBase, whose toBundle passes straight through to the wrapped
 * options.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

public class ActivityOptionsCompat {

    /**
     * Holds an already built ActivityOptions and returns its bundle; both factories below return
     * this subtype.
     */
    public static class ActivityOptionsImplBase extends ActivityOptionsCompat {
        public final ActivityOptions mImpl;

        public ActivityOptionsImplBase(ActivityOptions activityOptions) {
            this.mImpl = activityOptions;
        }

        @Override
        public Bundle toBundle() {
            return this.mImpl.toBundle();
        }
    }

    public static class ActivityOptionsImpl {
        public static ActivityOptions makeSceneTransition(Activity activity, View view, String sharedElementName) {
            return ActivityOptions.makeSceneTransitionAnimation(activity, view, sharedElementName);
        }

        @SafeVarargs
        public static ActivityOptions makeSceneTransitionPairs(Activity activity, Pair<View, String>... sharedElements) {
            return ActivityOptions.makeSceneTransitionAnimation(activity, sharedElements);
        }

        public static ActivityOptions makeTaskLaunchBehind() {
            return ActivityOptions.makeTaskLaunchBehind();
        }
    }

    public static ActivityOptionsCompat makeSceneTransition(Activity activity, View view, String sharedElementName) {
        return new ActivityOptionsImplBase(ActivityOptionsImpl.makeSceneTransition(activity, view, sharedElementName));
    }

    /**
     * Each androidx Pair is copied into a platform Pair at the same index, because the platform
     * call takes only android.util.Pair; an empty argument list yields an empty array and a
     * transition with no shared elements.
     */
    public static ActivityOptionsCompat makeSceneTransitionPairs(Activity activity, androidx.core.util.Pair<View, String>... pairs) {
        Pair[] pairArr = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            pairArr[i] = Pair.create((View) pairs[i].first, (String) pairs[i].second);
        }
        return new ActivityOptionsImplBase(ActivityOptionsImpl.makeSceneTransitionPairs(activity, pairArr));
    }

    public Bundle toBundle() {
        throw null;
    }
}
