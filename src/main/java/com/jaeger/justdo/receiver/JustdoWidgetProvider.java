/*
 * Drives the home-screen widget: a list of habits backed by WidgetSetService, and a button that
 * cycles the background. Both the row clicks and the button send the JUSTDO_APPWIDGET_UPDATE
 * broadcast back here. onReceive then either toggles today's Record for the clicked habit and
 * refreshes the list, or advances the stored background theme and redraws every widget instance.
 * The theme index is shared through the "WidgetConfig" preferences.
 */
package com.jaeger.justdo.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.jaeger.justdo.R;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.service.WidgetSetService;

import org.litepal.crud.DataSupport;

public class JustdoWidgetProvider extends AppWidgetProvider {

    /**
     * Custom action handled in onReceive, used by both the list-row template and the background
     * button.
     */
    public static final String JUSTDO_APPWIDGET_UPDATE = "com.jaeger.justdo.APPWIDGET_UPDATE";
    public static final String CHANGE_BACKGROUND = "change_background";
    /**
     * Built lazily and indexed by the stored theme value 0..3.
     */
    int[] backgroundDrawable;

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Called first so that standard widget broadcasts still reach onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);
        if(JUSTDO_APPWIDGET_UPDATE.equals(intent.getAction())){
            int habitId = intent.getIntExtra("habit_id", -1);
            // List-row clicks merge their fill-in extras into the template intent, which has no
            // habit_id of its own. A missing id therefore means the click came from the background
            // button or was a plain refresh.
            if(habitId != -1){
                Habit habit = DataSupport.find(Habit.class, habitId);
                if(habit == null || habit.isDeleted())
                    return;
                // Tapping a row toggles today's state: it marks the habit done if it isn't yet,
                // and undoes it otherwise.
                if(!habit.checkToday())
                    habit.setTodayRecord();
                else
                    habit.cancelTodayRecord();
                updateWidgetList(context);
            }else {
                boolean isChangeBackground = intent.getBooleanExtra(CHANGE_BACKGROUND, false);
                if (isChangeBackground) {
                    changeBackground(context);
                } else {
                    updateWidgetList(context);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // isCreate=true reads the stored theme without advancing it, and the same RemoteViews is
        // applied to every id.
        RemoteViews remoteViews = updateWidgetView(context, true);
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // These overrides only delegate to the superclass.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Asks each widget instance to reload its lv_habits list through the remote adapter, without
     * rebuilding the rest of the layout.
     */
    public static void updateWidgetList(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName me = new ComponentName(context, JustdoWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(me);
        if(appWidgetIds != null) {
            for (int id : appWidgetIds) {
                appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.lv_habits);
            }
        }
    }

    private void changeBackground(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName me = new ComponentName(context, JustdoWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(me);
        // isCreate=false advances and saves the theme before building the views.
        RemoteViews remoteViews = updateWidgetView(context, false);
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, remoteViews);
        }
    }

    private RemoteViews updateWidgetView(Context context, boolean isCreate){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Intent intentListAdapter = new Intent(context, WidgetSetService.class);
        // Building the view for a new widget only reads the theme, while a redraw advances it.
        int backgroundTheme = isCreate ? getBackgroundConfig(context) : changeBackgroundTheme(context);

        remoteViews.setImageViewResource(R.id.iv_background, getBackgroundTheme(backgroundTheme));
        remoteViews.setRemoteAdapter(R.id.lv_habits, intentListAdapter);

        Intent intentUpdateList = new Intent();
        intentUpdateList.setAction(JUSTDO_APPWIDGET_UPDATE);
        // Request codes 1 and 2 keep the two PendingIntents apart. Their intents differ only in
        // extras, which do not make PendingIntents distinct, so sharing a code would let
        // FLAG_UPDATE_CURRENT overwrite one with the other.
        PendingIntent piTemplate = PendingIntent.
                getBroadcast(context, 1, intentUpdateList, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.lv_habits, piTemplate);

        Intent intentChangeBg = new Intent();
        intentChangeBg.setAction(JUSTDO_APPWIDGET_UPDATE);
        intentChangeBg.putExtra(CHANGE_BACKGROUND, true);
        PendingIntent pi = PendingIntent.
                getBroadcast(context, 2, intentChangeBg, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_change_background_theme, pi);

        return remoteViews;
    }

    private int getBackgroundTheme(int backgroundTheme){
        if(backgroundDrawable == null){
            backgroundDrawable = new int[]{
                    R.drawable.shape_widget_white_back,
                    R.drawable.shape_widget_black_back,
                    R.drawable.shape_widget_black_a120_back,
                    R.drawable.shape_widget_transparence_back};
        }
        // Expects a theme value in 0..3, matching the four drawables.
        return backgroundDrawable[backgroundTheme];
    }

    private int getBackgroundConfig(Context context){
        SharedPreferences widgetConfig = context.getSharedPreferences("WidgetConfig", Context.MODE_PRIVATE);
       // Theme 0 is used until the background has been changed once.
       return widgetConfig.getInt("background_theme", 0);
    }

    // Cycles to the next background theme and stores it
    private int changeBackgroundTheme(Context context){
        SharedPreferences widgetConfig = context.getSharedPreferences("WidgetConfig", Context.MODE_PRIVATE);
        int backgroundTheme = widgetConfig.getInt("background_theme", 0);
        // Cycles 0→1→2→3→0. Any other stored value also resets to 0.
        switch (backgroundTheme) {
            case 0:
            case 1:
            case 2:
                ++backgroundTheme;
                break;
            default:
                backgroundTheme = 0;
                break;
        }
        SharedPreferences.Editor editor = widgetConfig.edit();
        editor.putInt("background_theme", backgroundTheme);
        editor.apply();
        return backgroundTheme;
    }

}
