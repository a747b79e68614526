package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the engine's game view: the view the game draws in, which holds the video players
 * at their places. The one made last is the current one.
 */
public class AVGGameView extends FrameLayout {

    private static AVGGameView sInstance;

    public AVGGameView(Activity activity) {
        super(activity);
        sInstance = this;
    }

    public static AVGGameView getInstance() {
        return sInstance;
    }

    public static Activity getActivity() {
        return (Activity) sInstance.getContext();
    }
}
