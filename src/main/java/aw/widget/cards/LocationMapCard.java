/*
 * Builds the card that shows a widget's saved location on a map, with its place name below.
 * Coordinates and name come from default shared preferences, first under widget-specific keys and
 * then under the global keys that the location lookup writes. The "l4" flag decides where a tap on
 * the map leads and whether the name row is enabled.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.ItemViewAdder;
import aw.awesomewidgets.utils.jointbuddy.WidgetUtils;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class LocationMapCard extends com.fima.cardsui.objects.Card {
	GeoPoint location;
	int widgetId;
	public LocationMapCard(String title, int widgetId, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible, Boolean hasOverflow) {
		super(title, "none", color, titleColor, dividerVisible, footerVisible, hasOverflow);
		this.widgetId = widgetId;
		
		
	}
	@Override
	public View getCardContent(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back from the per-widget key (for widget 5, "w5lat") to the shared "lat" value,
        // then to 0.0, so an unconfigured widget centres on 0,0.
        location = new GeoPoint(prefs.getFloat("w"+widgetId+"lat", prefs.getFloat("lat", 0.0f)), prefs.getFloat("w"+widgetId+"lon", prefs.getFloat("lon", 0.0f)));
		View mainView = LayoutInflater.from(context).inflate(R.layout.card_locationmap, null);
		((TextView) mainView.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
		((TextView) mainView.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));
		MapView map_view = ((MapView) mainView.findViewById(R.id.map_view));
		map_view.setTileSource(TileSourceFactory.MAPNIK);
		map_view.setClickable(true);
		map_view.setFocusable(true);
		WidgetUtils.showLocationOnMap(context, map_view, location);
		map_view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// "l4" is read at click time, not when the card is built, so a change to the flag
				// takes effect without rebuilding the view.
				if(prefs.getBoolean("l4", false))
					ActivityHelper.handleAction("location",String.valueOf(widgetId)); 
				else
					ActivityHelper.handleAction("upgrade",null); 
			}});
		
		// The name falls back from the widget's own "locName" key to the device-wide "myLocName"
		// value, then to "Unknown".
		ItemViewAdder.addTextLayoutView(context, mainView,"none", "Weather Forecast Location","Current Location: "+prefs.getString("w"+widgetId+"locName", prefs.getString("myLocName", "Unknown")), prefs.getBoolean("l4", false));
		return mainView;
	}
}
