package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.torrobex.sdk.util.Logger;
import com.unity3d.player.UnityPlayerProxyActivity;

public class Unity3DStartActivity extends Activity {

    public final static String KEY_FROM_MAIN = "KEY_FROM_MAIN";
    
    private boolean closed = false;
    private boolean fromMain = false;
    private SplashAD splashAd = null;
    Handler handler = null;
    private Class<UnityPlayerProxyActivity> mainActivityClass = UnityPlayerProxyActivity.class;
    private String placement = "OPEN_SPLASH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        
        if (getIntent() == null) {
            final Bundle default_record = savedInstanceState;

            if (default_record != null) {
                final String key = default_record.getString(KEY_FROM_MAIN);

                if (key != null) {
                    fromMain = key.equals("Y");
                }

                default_record.clear();
            }
        } else {
            final Bundle default_record = getIntent().getExtras();

            if (default_record != null) {
                final String key = default_record.getString(KEY_FROM_MAIN);

                if (key != null) {
                    fromMain = key.equals("Y");
                }

                default_record.clear();
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        I2WAPI.init(this);
        I2WAPI.onActivityResume(this);

        if (splashAd == null) {
            splashAd = I2WAPI.requesSingleOfferAD(this, placement);
            Logger.debug("mAd!=null " + (splashAd != null));
            if (splashAd != null) {

                splashAd.setListener(new SplashAD.SplashAdListener() {

                    @Override
                    public void onLoaded() {

                        splashAd.show();
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.debug("mAd onLoadFailed ");
                        if (handler != null) {
                            if (fromMain) {
                                finish();
                                return;
                            }
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    startGameMainActivity();
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onClosed() {
                        if (fromMain) {
                            finish();
                            return;
                        }
                        closed = true;
                        startGameMainActivity();
                        finish();
                    }
                });
            } else {
                if (fromMain) {
                    finish();
                    return;
                }
                startGameMainActivity();
                finish();
            }
        }
    }

    @Override

    protected void onResume() {
        super.onResume();
        if (closed) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    startGameMainActivity();
                    finish();
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_FROM_MAIN, fromMain ? "Y" : "N");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {

        super.onStop();
        closed = false;
        I2WAPI.onActivityPause(this);
    }

    private void startGameMainActivity() {

        Logger.debug("mAd startGameMainActivity ");
        Intent intent = new Intent();
        intent.setClass(this, mainActivityClass);
        startActivity(intent);

    }

}
