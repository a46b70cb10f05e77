package aw.ring.layer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;

import org.json.JSONObject;

/**
 * Invisible clickable area placed over the widget through RemoteViews.
 */
public class TouchWidget extends BaseWidget {

    RemoteViews views;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TouchWidget(Context ctx, JSONObject config, int widgetId, int slot) {
        super(ctx, widgetId);
        readConfig(config);
        views = new RemoteViews(ctx.getPackageName(), R.layout.touchzone);

        Intent intent = new Intent(ctx, AwesomeService.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Type 1000 keeps the configured id; other types take the toggle saved for this slot
        // (slot 1 defaults to toggle 0, like LevelIconWidget).
        if (type != 1000) {
            id = prefs.getInt("w" + widgetId + "t" + slot, slot - 1);
        }

        // Offset the touch zone so that it is centred on (x, y).
        views.setInt(R.id.offset, "setHeight", (int) y - height / 2);
        views.setInt(R.id.offset, "setWidth", (int) x - width / 2);

        // Size the touch zone to the configured width and height.
        views.setInt(R.id.touch, "setHeight", height);
        views.setInt(R.id.touch, "setWidth", width);

        // The action has to differ between touch zones, otherwise they would share one
        // PendingIntent. It carries the toggle id and the widget id.
        intent.setAction(id + ":" + widgetId);

        // Request code is always 0, so only a distinct action keeps each zone's intent separate.
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.touch, pendingIntent);
    }

    public RemoteViews getRemoteViews() {
        return views;
    }

    @Override
    public void draw(Canvas canvas) {
        // Touch zones draw nothing.
    }
}
