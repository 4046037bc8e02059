/*
 * Immutable pair of a user name and id. The no-argument constructor sets both to "a".
 */
package com.solbero;

public class UserFb {

	private String name;
	private String id;
	
	public UserFb () {
		name = "a";
		id = "a";
	}
	
	public String getName() {
		return name;
	}
	
	public String getId() {
		return id;
	}
	
	public UserFb (String name, String id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		String placStr = "name: " + name + " id: " + id;
		return placStr;
	}
	
}
