/*
 * Serializable holder for a city id and name, of which only the name can be read back.
 */
package aw.weather;

import java.io.Serializable;

public class LocationInfo implements Serializable{

	private String cityId;
	private String cityName;
	
	public String getCityName() {
		return cityName;
	}
	
	public void setCityId(String id) {
		this.cityId = id;
	}
	public void setCityName(String name) {
		this.cityName = name;
	}
}
