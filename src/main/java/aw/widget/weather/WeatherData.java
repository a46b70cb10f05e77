/*
 * Holds one parsed weather report as a set of inner-class groups, all created eagerly, so a group
 * is never null even when the feed lacks the matching element. WeatherClient fills the condition,
 * temperature, wind, location and forecasts groups while parsing. The inner classes are
 * non-static, which lets Forecasts reuse the outer condition's code-to-icon mapping.
 */
package aw.widget.weather;

import java.util.ArrayList;

import aw.weather.LocationInfo;

public class WeatherData {


	public class Condition {

		public void setCode(int code) {

			this.code = code;
		}

		/** Provider condition text */
		private String text = null;

		public String getText() {
			return text;
		}

		/** Provider code for condition */
		private int code;

		public void setText(String text) {
			this.text = text;
		}

		/*
		 * Maps a provider condition code to an icon name.
		 */
		public String describeCode (int code){
			String description;
			// Several codes share a name and the groups are not contiguous. For example, 35 joins
			// 5–7 and 17–18 as "snow-rain", 44 gives "cloudy", and any unlisted code such as 48 or
			// a negative value gives "nd".
			switch(code){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				description = "storm";
				break;
			case 5:
			case 6:
			case 7:
				description = "snow-rain";
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				description = "rain";
				break;
			case 13:
            case 14:
            case 15:
            case 16:
			case 41:
			case 42:
            case 43:
			case 46:
				description = "snow";
				break;
			case 17:
			case 18:
			case 35:
				description = "snow-rain";
				break;
			case 19:
			case 20:
			case 21:
			case 22:
				description = "mist";
				break;
			case 23:
			case 24:
			case 25:
			case 26:
				description = "cloudy";
				break;
			case 27:
				description = "cloudy-night";
				break;
			case 28:
				description = "cloudy-day";
				break;
			case 29:
				description = "partly-cloudy-night";
				break;
			case 30:
				description = "partly-cloudy-day";
				break;
			case 31:
			case 33:
				description = "clear-night";
				break;
			case 32:
			case 34:
			case 36:
				description = "clear-day";
				break;
			case 37:
			case 38:
			case 39:
			case 40:
			case 45:
			case 47:
				description = "storm";
				break;
			case 44:
				description = "cloudy";
				break;
			default:
				description = "nd";
			}
			return description;
		}

		/**
		 * Before any setCode, the int default 0 yields "storm".
		 */
		public String getDescription() {
			return describeCode(code);
		}
	}

	/**
	 * All three values stay 0 until set, so a feed without forecast elements reports a low and
	 * high of 0.
	 */
	public class Temperature {

		/** Current temperature */
		private int current;

		/** Minimum temperature */
		private int low;

		/** Maximum temperature */
		private int high;

		public int getCurrent() {
			return current;
		}

		public void setCurrent(int current) {
			this.current = current;
		}

		public int getLow() {
			return low;
		}

		public void setLow(int low) {
			this.low = low;
		}

		public int getHigh() {
			return high;
		}

		public void setHigh(int high) {
			this.high = high;

		}
	}

	public class Atmosphere {

		private float pressure;

		public float getPressure() {
			return pressure;
		};
	}

	public class Astronomy {
	}

	public class Wind {

		/** Wind speed in km/h, as the feed is requested in metric units */
		private float speed;

		public float getSpeed() {
			return speed;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}
	}

	public class ErrorInfo {
	}

	public class Forecasts {

		/**
		 * These are parallel lists indexed by forecast day; WeatherClient uses the same index for
		 * each day's code, low, high, text and day name.
		 */
		private ArrayList<String> days = new ArrayList<String>();
		private ArrayList<Integer> temps = new ArrayList<Integer>();
		private ArrayList<String> texts = new ArrayList<String>();
		private ArrayList<Integer> codes = new ArrayList<Integer>();
		private ArrayList<Integer> highs = new ArrayList<Integer>();
		private ArrayList<Integer> lows = new ArrayList<Integer>();

		public void addCode(int index, int code){
			// List.add(index, value) inserts at that position, so indexes must arrive in order
			// from 0. Adding index n to a list shorter than n throws IndexOutOfBoundsException.
			codes.add(index, code);
		}

		public void addDay(int index, String day){
			days.add(index, day);
		}

		/**
		 * True when a day name exists at that index, that is when index < size. With three days
		 * stored, hasIndex(2) is true and hasIndex(3) is false.
		 */
		public boolean hasIndex(int index){
			return days.size() >= index + 1;
		}

		public String getDay(int index){
			return days.get(index);
		}

		public void addLow(int index, int low) {
			lows.add(index, low);
		}

		public void addText(int index, String text) {
			texts.add(index, text);
		}

		public String getDescription(int index){
			// Uses the outer instance's condition only for its code-to-icon mapping, so forecast
			// icons and the current icon follow the same table.
			return condition.describeCode(codes.get(index));
		}

		public void addHigh(int index, int high) {
			highs.add(index, high);
		}

		public int getLow(int index){
			// Unboxes the stored Integer; an index with no low throws instead of returning a
			// default.
			return lows.get(index);
		}

		public int getHigh(int index){
			return highs.get(index);
		}
	}

	/** Information about the location for which the weather was retrieved */
	public LocationInfo location = new LocationInfo();

	/** Information about the current weather condition */
	public Condition condition = new Condition();

	/** Information about the temperature */
	public Temperature temperature = new Temperature();

	/** Information about the atmosphere */
	public Atmosphere atmosphere = new Atmosphere();

	/** Information about daylight */
	public Astronomy astronomy = new Astronomy();

	/** Information about wind */
	public Wind wind = new Wind();

	/** Information about error */
	public ErrorInfo error = new ErrorInfo();

	/** Information about forecasts */
	public Forecasts forecasts = new Forecasts();



}
