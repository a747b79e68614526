/*
 * Host activity that connects the account SDK (AVG) to the game SDK (NTAvg). Login goes through
 * AVG.showLoginView first, then the account's id and session sign in to the portal with
 * NTAvg.loginIn. For pay, the engine's charge makes an order through NTAvg.createOrder, which
 * comes back to onPayResult and is paid with AVG.createOrder. NTAvg then hears the result through
 * setPayStatus. The game SDK reaches this activity through the listener interfaces it implements,
 * for login, token refresh, recharge and pay.
 */
package com.netease.avg.qv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.a14.AVG;
import com.netease.a14.bean.CreateOrderParam;
import com.netease.a14.bean.LoginCallbackBean;
import com.netease.a14.callback.DoCallBack;
import com.netease.a14.callback.LoginCallback;
import com.netease.a14.util.TextInfoUtil;
import com.netease.avg.sdk.NTAvg;
import com.netease.avg.sdk.bean.GameBean;
import com.netease.avg.sdk.bean.OrderParam;
import com.netease.avg.sdk.bean.RestartServiceEvent;
import com.netease.avg.sdk.callback.LoginCallback2;
import com.netease.avg.sdk.callback.TokenCallback;
import com.netease.avg.sdk.download.DownLoadService;
import com.netease.avg.sdk.listener.OnA13PayListener;
import com.netease.avg.sdk.listener.OnGameListResultListener;
import com.netease.avg.sdk.listener.OnImageLoadListener;
import com.netease.avg.sdk.listener.OnPayListener;
import com.netease.avg.sdk.listener.OnShowLoginListener;
import com.netease.avg.sdk.util.SessionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;

/**
 * The launcher: sets the game SDK going as its host; its buttons log in and out, open the user centre,
 * the terms and the privacy page, and a tap on a game in its list plays it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnPayListener,
        OnA13PayListener, OnShowLoginListener, OnImageLoadListener {

    private LinearLayout gameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.user_center).setOnClickListener(this);
        findViewById(R.id.terms).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        gameList = (LinearLayout) findViewById(R.id.game_list);
        // The account SDK is set up before NTAvg.init and before any button can open its screens.
        AVG.init(this);
        // The account SDK's game id is set to 3852.
        TextInfoUtil.setGAME_ID(3852);
        // this is passed for four listener parameters, and the class implements each of those
        // listener interfaces.
        NTAvg.init(this, "manhua", "", 0, null, this, this, this, this, 1);
        showGames();
        // The activity subscribes after the SDKs are set up, so onRestartService can run.
        // onDestroy unsubscribes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // It unsubscribes before super.onDestroy, so no event reaches an activity that has been
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The game SDK found no download manager (DownLoadService.getDownloadManager): starts its
     * service, which makes one.
     */
    @Subscribe
    public void onRestartService(RestartServiceEvent event) {
        startService(new Intent(this, DownLoadService.class));
    }

    private void showGames() {
        // The list is built inside the callback, and runOnUiThread moves the view work to the main
        // thread; it runs at once if it is already there.
        NTAvg.getGameList(1, 20, new OnGameListResultListener() {
            @Override
            public void onResult(final List<GameBean> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Old rows are cleared first, so a repeated call replaces the list rather
                        // than adding to it. An empty list leaves the list blank.
                        gameList.removeAllViews();
                        // game is final so each row's click plays its own game.
                        for (final GameBean game : list) {
                            TextView name = new TextView(MainActivity.this);
                            name.setText(game.getGameName());
                            name.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This passes the game's id and name, with null for the last
                                    // argument.
                                    NTAvg.playGame(MainActivity.this, game.getId(), game.getGameName(), null);
                                }
                            });
                            gameList.addView(name);
                        }
                    }
                });
            }
        }, false);
    }

    /**
     * The account SDK's login; its account and session then sign in to the game SDK's portal, and
     * the callback, if any, hears how that ended.
     */
    private void login(final LoginCallback2 callback) {
        AVG.showLoginView(this, NTAvg.sDeviceId, new LoginCallback() {
            @Override
            public void onSuccess(LoginCallbackBean bean) {
                // The login is finished only after the portal signin answers. The account SDK
                // succeeding alone does not report success.
                NTAvg.loginIn(String.valueOf(bean.getData().getId()), bean.getData().getSessionId(),
                        new com.netease.avg.sdk.listener.LoginCallback2() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                // callback is null when the login button started this, so only the
                                // game SDK's login requests get an answer.
                                if (callback != null) {
                                    callback.onLoginResult(isSuccess);
                                }
                            }
                        });
            }

            @Override
            public void onError(String error) {
                // An account SDK error reports false without trying the portal.
                if (callback != null) {
                    callback.onLoginResult(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login(null);
                break;
            case R.id.logout:
                // The user is logged out of both SDKs, so neither keeps the other's session.
                AVG.loginOut();
                NTAvg.loginOut(null);
                break;
            case R.id.user_center:
                AVG.showUserCenter(this);
                break;
            case R.id.terms:
                // PROTOCOL_TYPE is 1 for the terms and 2 for the privacy page.
                startActivity(new Intent(this, H5Activity.class).putExtra("PROTOCOL_TYPE", 1));
                break;
            case R.id.privacy:
                startActivity(new Intent(this, H5Activity.class).putExtra("PROTOCOL_TYPE", 2));
                break;
        }
    }

    /**
     * The pay server's order for the engine's charge (null when it made none) is paid through the
     * account SDK's pay; the game SDK hears how that ended and checks the order with its server.
     */
    @Override
    public void onPayResult(OrderParam orderParam) {
        // With no order nothing is paid, and the game SDK hears false right away.
        if (orderParam == null) {
            NTAvg.setPayStatus(false);
            return;
        }
        // The order id is stored before paying, so the check after a paid order can use it.
        SessionUtil.setOrderId(orderParam.getCporderId());
        CreateOrderParam.ProductListBean product = new CreateOrderParam.ProductListBean();
        product.setProductId(orderParam.getGoodsId());
        // getPayMoney is divided by 100f for createOrder's amount, so 600 becomes 6.0. The single
        // product carries only the goods id.
        AVG.createOrder(orderParam.getCporderId(), orderParam.getGoodsInfo(), orderParam.getPayMoney() / 100f,
                Collections.singletonList(product), new CreateOrderParam.ClientInfo(), new DoCallBack() {
                    @Override
                    public void onSuccess(String cause) {
                        // The game SDK gets the pay outcome. NativePlayGameActivity.onPayResult
                        // confirms a paid order with the server and tells the engine.
                        NTAvg.setPayStatus(true);
                    }

                    @Override
                    public void onError(String error) {
                        NTAvg.setPayStatus(false);
                    }
                });
    }

    /**
     * The player asks for the host's recharge page; this host sells only what a game charges for.
     */
    @Override
    public void showRecharge(String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message asks the player to pick a product inside the game to pay.
                Toast.makeText(MainActivity.this, "请在游戏内选择商品充值", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The engine's charge for the playing game: the pay server makes the order, then onPayResult
     * pays it. The engine names no price.
     */
    @Override
    public void startCharge(int payType, String productId, int buy) {
        // SessionUtil.getGameId is the id NativePlayGameActivity stored when the game opened.
        // productId fills three of the arguments.
        NTAvg.createOrder(1, SessionUtil.getGameId(), productId, 0, "CNY", payType, productId, productId, buy, 0,
                "CNY", "");
    }

    @Override
    public void onShowLogin(String requestId, LoginCallback2 callback) {
        // onShowLogin and showLogin both use the same login path. requestId is not used.
        login(callback);
    }

    @Override
    public void showLogin(String requestId, LoginCallback2 callback) {
        login(callback);
    }

    @Override
    public void updateToken(final TokenCallback callback) {
        // The portal token is refreshed with the account SDK's stored id and session. Unlike
        // login, callback is called without a null check.
        NTAvg.updateToken(TextInfoUtil.getID(), TextInfoUtil.getSessionId(),
                new com.netease.avg.sdk.listener.LoginCallback2() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        callback.onTokenResult(isSuccess);
                    }
                });
    }
}
