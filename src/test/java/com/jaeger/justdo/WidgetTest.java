/*
 * Tests the home-screen widget through Robolectric's app widget shadow. A widget is created for
 * the provider the manifest registers, and rows come from the list service's view factory. Taps
 * are replayed by sending the list's pending intent template with a row's fill-in intent, and the
 * theme button is clicked in turn. Images are checked by the drawable resource they were created
 * from.
 */
package com.jaeger.justdo;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.service.WidgetSetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.jaeger.justdo.StartAppTest.saveHabit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget (JustdoWidgetProvider + WidgetSetService). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit makes a new instance for each test, so every test gets these fields afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Adds a widget of the provider the manifest declares and returns its view. */
    private View addWidget() throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // The provider is the first receiver in the app package that handles widget updates.
        String provider = app.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name;
        // Creating the widget instantiates the provider with widget_layout, and getViewFor returns
        // the resulting view.
        int id = widgets.createWidget(Class.forName(provider).asSubclass(AppWidgetProvider.class), R.layout.widget_layout);
        return widgets.getViewFor(id);
    }

    /** Applies the first row as the host's list adapter does (as a collection child). */
    private View row(RemoteViewsFactory factory) {
        RemoteViews rv = factory.getViewAt(0);
        // The flag makes apply() keep the row's fill-in response on the view under the
        // fillInIntent tag, which the tap test reads back.
        rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return rv.apply(app, new FrameLayout(app));
    }

    private static int drawableRes(View view, int id) {
        // Compares by resource id, because the shadow records which drawable resource the image
        // was created from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs tasks queued on the main looper, such as the broadcast that a sent PendingIntent
        // delivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsHabitsAndTapTogglesTodaysRecord() throws Exception {
        Habit habit = saveHabit("跑步", "08:00");
        // The habit marked deleted is left out, so the factory counts 1.
        saveHabit("早起", "06:30").changeDeleted(true);
        View widget = addWidget();
        RemoteViewsFactory factory = Robolectric.buildService(WidgetSetService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetSetService.class));
        factory.onCreate();
        assertEquals(1, factory.getCount());
        View row = row(factory);
        assertEquals("跑步", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // A grey circle means today is not yet done.
        assertEquals(R.drawable.shape_circle_grey, drawableRes(row, R.id.iv_done));

        PendingIntent template = (PendingIntent) widget.findViewById(R.id.lv_habits).getTag();
        Intent fillIn = ((RemoteViews.RemoteResponse) row.getTag(com.android.internal.R.id.fillInIntent))
                .getLaunchOptions(row).first;
        // Sending the template with the row's fill-in intent imitates a tap on that row; after
        // idling, the reloaded factory shows the green round for done.
        template.send(app, 0, fillIn);
        idle();
        factory.onDataSetChanged();
        assertEquals(R.drawable.shape_round_green, drawableRes(row(factory), R.id.iv_done));

        // A second tap undoes it, so the stored habit no longer reports today as done.
        template.send(app, 0, fillIn);
        idle();
        assertFalse(DataSupport.find(Habit.class, habit.getId()).checkToday());
    }

    @Test
    public void backgroundButtonCyclesFourThemes() throws Exception {
        View widget = addWidget();
        int[] backs = {R.drawable.shape_widget_white_back, R.drawable.shape_widget_black_back,
                R.drawable.shape_widget_black_a120_back, R.drawable.shape_widget_transparence_back};
        // Each click moves to the next theme (1, 2, 3, then back to 0) and saves it under
        // background_theme in WidgetConfig; the background drawable is the one at that index.
        for (int theme : new int[]{1, 2, 3, 0}) {
            widget.findViewById(R.id.iv_change_background_theme).performClick();
            idle();
            assertEquals(theme, app.getSharedPreferences("WidgetConfig", 0).getInt("background_theme", -1));
            assertEquals(backs[theme], drawableRes(widget, R.id.iv_background));
        }
    }
}
