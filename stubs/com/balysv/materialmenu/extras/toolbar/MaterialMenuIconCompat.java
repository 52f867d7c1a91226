/*
 * animatePressedState switches the icon at once with no animation, unlike the library, which
 * morphs it to the new state.
 */
package com.balysv.materialmenu.extras.toolbar;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Stand-in for the material menu library's action bar icon: shows a MaterialMenuDrawable as the
 * action bar's home indicator and keeps its state across restarts.
 */
public class MaterialMenuIconCompat {
    private static final String STATE_KEY = "material_menu_icon_state";
    private final MaterialMenuDrawable drawable;

    public MaterialMenuIconCompat(AppCompatActivity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity.getResources().getDisplayMetrics().density, color, stroke);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            drawable.setIconState(MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(STATE_KEY)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }
}
