package com.netease.avg.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.netease.avg.sdk.util.SessionUtil;

/**
 * The game screen that OpenGameUtil.open starts with the int extra "gameId". No engine runs here:
 * the screen says which game plays. The game id is stored where the crash handler reads it.
 */
public class NativePlayGameActivity extends Activity {

    /**
     * The pay type of the engine's last charge request (avgStartCharge).
     */
    public static int sPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int gameId = getIntent().getIntExtra("gameId", 0);
        SessionUtil.setGameId(gameId);
        TextView gameView = new TextView(this);
        gameView.setGravity(Gravity.CENTER);
        gameView.setText("游戏 " + gameId + " 运行中");
        setContentView(gameView);
    }
}
