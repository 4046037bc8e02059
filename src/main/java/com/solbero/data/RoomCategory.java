package com.solbero.data;

import android.content.Context;

import com.solbero.R;

/**
 * Categories of a room.
 */

public enum RoomCategory
{

	Local_Business, Social, Bar, Restaurant, Hotel, Custom;
	/*
	 * IMPORTANT: categories are matched by their text (that can be sent
	 * to/received from the server) and not by the ordinal. Addition of room
	 * types must be done exactly like the current types.
	 */

	/**
	 * @param category
	 *            the category name
	 * @return the matching category, or Custom if none matches
	 */
	public static RoomCategory getByName(String category)
	{
		// Matches the constant name exactly and is case-sensitive. "Bar" gives Bar, while "bar",
		// null or "Cafe" give Custom.
		for (RoomCategory roomCategory : values())
		{
			if (roomCategory.toString().equals(category))
			{
				return roomCategory;
			}
		}

		return RoomCategory.Custom;
	}

	/**
	 * Returns the localized display name. Use the plain toString for server matching.
	 */
	public String toString(Context ctx)
	{
		String name = null;
		switch (this)
		{
		case Local_Business:
			name = ctx.getString(R.string.local_business);
			break;
		case Social:
			name = ctx.getString(R.string.social);
			break;
		case Bar:
			name = ctx.getString(R.string.bar);
			break;
		case Restaurant:
			name = ctx.getString(R.string.restaurant);
			break;
		case Hotel:
			name = ctx.getString(R.string.hotel);
			break;
		case Custom:
			name = ctx.getString(R.string.custom);
			break;
		}
		return name;
	}
}
