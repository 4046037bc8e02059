/*
 * Plain holder for one place: name, id, coordinates and category, set once and read through
 * getters.
 */
package com.solbero;

/**
 * A Facebook place. Coordinates stay strings as the Graph answer gives them.
 */
public class PlaceFb
{
	/**
	 * Package-private, so code in this package can read the fields without the getters.
	 */
	String name;
	String placeID;
	String longitude;
	String latitude;
	String category;

	/**
	 * Longitude comes before latitude here, so callers must pass the coordinates in that order.
	 */
	public PlaceFb(String name, String placeID, String longitude, String latitude, String category)
	{
		this.name = name;
		this.placeID = placeID;
		this.longitude = longitude;
		this.latitude = latitude;
		this.category = category;
	}

	public String getName()
	{
		return name;
	}

	public String getPlaceId()
	{
		return placeID;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public String getCategory()
	{
		return category;
	}
}
