/*
 * Game screen whose work is driven by EventBus events that the engine side posts. onCreate stores
 * the game id, prepares the SDK's game data and the engine's video helpers, shows a status label,
 * then subscribes. Each handler maps one engine request to a dialog, an SDK call or closing the
 * screen. Share and ad results go back to the engine through callBackToNative with the request id.
 * Every way out ends in finish, so onDestroy's playFinish always ends the play once.
 */
package com.netease.avg.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.avg.sdk.bean.ShareResultBean;
import com.netease.avg.sdk.event.AdCreditEvent;
import com.netease.avg.sdk.event.AdShowResultEvent;
import com.netease.avg.sdk.event.AdStartEvent;
import com.netease.avg.sdk.event.CloseCocosEvent;
import com.netease.avg.sdk.event.ExitGameEvent;
import com.netease.avg.sdk.event.GameLoadedEvent;
import com.netease.avg.sdk.event.OpenAppStoreEvent;
import com.netease.avg.sdk.event.PayResultEvent;
import com.netease.avg.sdk.event.PlatformMenuEvent;
import com.netease.avg.sdk.event.ServiceStopEvent;
import com.netease.avg.sdk.event.ShareRequestEvent;
import com.netease.avg.sdk.event.ShareResultEvent;
import com.netease.avg.sdk.util.AdConfig;
import com.netease.avg.sdk.util.SessionUtil;

import org.cocos2dx.lib.AVGGameView;
import org.cocos2dx.lib.AVGVideoHelper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The game screen that OpenGameUtil.open starts with the int extra "gameId", where the engine plays
 * the game and sends its commands to AvgSdkUtils. No engine runs here: the screen says which game
 * plays and whether it has loaded, and does what the engine's UI commands ask. The game id is
 * stored where the crash handler reads it; closing the screen ends the play (NTAvg.playFinish).
 */
public class NativePlayGameActivity extends Activity {

    /**
     * The pay type of the engine's last charge request (avgStartCharge).
     */
    public static int sPayType;

    /**
     * This is 0 when the intent has no "gameId" extra.
     */
    private int mGameId;
    private TextView mGameView;
    /**
     * This is created on the first share and reused after that.
     */
    private LinearLayout mShareHolder;
    /**
     * Where a touch that began at the left edge went down, or -1.
     */
    private float mSlideStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameId = getIntent().getIntExtra("gameId", 0);
        // MainActivity.startCharge reads this id back when the engine asks to charge.
        SessionUtil.setGameId(mGameId);
        // The engine's file and scene requests need the pools (the last playFinish stopped them)
        // and the game's cache names. playGame names no version, so each game keeps version 0.
        AvgSdkUtils.initGameInfo(mGameId, 0);
        mGameView = new TextView(this);
        mGameView.setGravity(Gravity.CENTER);
        // The label reads "game <id> loading" until GameLoadedEvent changes it to "running".
        mGameView.setText("游戏 " + mGameId + " 加载中");
        // The engine's helpers play its videos in this screen's game view.
        Cocos2dxHelper.init(this);
        AVGVideoHelper.init();
        AVGGameView gameView = new AVGGameView(this);
        gameView.addView(mGameView);
        setContentView(gameView);
        // Subscribing comes last, so the handlers find mGameView already built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing comes first, so no event reaches the screen while the play is ending.
        EventBus.getDefault().unregister(this);
        NTAvg.playFinish(mGameId);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameLoaded(GameLoadedEvent event) {
        mGameView.setText("游戏 " + mGameId + " 运行中");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitGame(ExitGameEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseCocos(CloseCocosEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlatformMenu(PlatformMenuEvent event) {
        // The menu has one item, "exit game". Any choice closes the screen, so which is not used.
        new AlertDialog.Builder(this).setItems(new String[]{"退出游戏"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenAppStore(OpenAppStoreEvent event) {
        AvgSdkUtils.openNativeAppStore(this, event.url);
    }

    /**
     * The server says it is paused: shows its notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceStop(ServiceStopEvent event) {
        // A null button listener means the button only closes the dialog.
        new AlertDialog.Builder(this).setMessage(event.data.getNotice()).setPositiveButton("确定", null).show();
    }

    /**
     * The host's pay ended: a paid order is confirmed with the server (checkOrderStatus), whose
     * answer or poll limit tells the engine; an unpaid one tells it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        if (event.status) {
            // The engine is told later, when the server answers or the poll limit is reached.
            AvgSdkUtils.checkOrderStatus();
        } else {
            AvgSdkUtils.doPayFinish(false);
        }
    }

    /**
     * The engine shares a picture of the game: drawn off-screen in a holder added under the game.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRequest(ShareRequestEvent event) {
        // A single holder serves all shares, so repeated shares do not add more views.
        if (mShareHolder == null) {
            mShareHolder = new LinearLayout(this);
            addContentView(mShareHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Landscape passes 1. Portrait or an undefined orientation passes 2.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        AvgSdkUtils.shareGameImg(this, mShareHolder, landscape ? 1 : 2, "游戏 " + mGameId, event.img, event.requestId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResult(ShareResultEvent event) {
        // The request id lets the engine match this result to its share request.
        AvgSdkUtils.callBackToNative("avgStartShare", event.requestId, result(event.requestId, event.result));
    }

    /**
     * The engine asks for a reward video for this game; onAdShowResult gives it the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdStart(AdStartEvent event) {
        // The ad config gets this game's id before the video loads.
        AdConfig.sGameId = mGameId;
        AvgSdkUtils.loadRewardVideoAdA(this, event.requestId, true, event.type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdShowResult(AdShowResultEvent event) {
        AvgSdkUtils.callBackToNative("avgStartAD", event.requestId, result(event.requestId, event.result));
    }

    /**
     * The ad server's reward chances left and credit earned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdCredit(AdCreditEvent event) {
        Toast.makeText(this, "积分 " + event.credit + "，剩余 " + event.chance + " 次", Toast.LENGTH_SHORT).show();
    }

    /**
     * This builds the engine's reply: the result and request id as JSON, wrapped by
     * buildSimpleResponse. Share and ad results both use it.
     */
    private static String result(String requestId, int result) {
        ShareResultBean bean = new ShareResultBean();
        bean.setResult(result);
        bean.setId(requestId);
        return AvgSdkUtils.buildSimpleResponse(new Gson().toJson(bean));
    }

    /**
     * When the engine allows it (setLeftSlideExitGame), a swipe from the left edge across a fifth
     * of the screen leaves the game.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The edge strip is 20 dp wide, so at density 3 it is 60 px.
        float edge = 20 * getResources().getDisplayMetrics().density;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch that starts outside the strip stores -1, so its release cannot exit.
            mSlideStartX = ev.getX() < edge ? ev.getX() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mSlideStartX >= 0 && AvgSdkUtils.sCanLeftSlideBack
                && ev.getX() - mSlideStartX > getResources().getDisplayMetrics().widthPixels / 5) {
            finish();
            // The release is consumed so no view also treats it as a tap. The next ACTION_DOWN
            // resets mSlideStartX.
            return true;
        }
        // Every other event, including moves, goes to the views as usual.
        return super.dispatchTouchEvent(ev);
    }
}
