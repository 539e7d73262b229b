package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.zenlero.sdk.ZenleroCategory;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.onZenleroListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game's activity, as a game uses the SDK: it starts the SDK with its media id ("game1"), its
 * slot (the "slot" extra, "main" by default) and extras, and between levels shows an ad when one is
 * ready.
 */
public class GameActivity extends Activity implements onZenleroListener {
    final List<ZenleroResult> heard = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String slot = getIntent().hasExtra("slot") ? getIntent().getStringExtra("slot") : "main";
        ZenleroSDK.setZenleroListener(this);
        ZenleroSDK.init(this, "game1", slot, new String[] {ZenleroCategory.CASUAL, "kr"});
    }

    void betweenLevels() {
        ZenleroSDK.checkAdStatus(this);
    }

    @Override
    public void adcallbackmessage(ZenleroResult result) {
        System.out.println("the game hears " + result);
        heard.add(result);
        if (result == ZenleroResult.ADREADY) {
            ZenleroSDK.zenleroStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZenleroSDK.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenleroSDK.onResume(this);
    }
}
