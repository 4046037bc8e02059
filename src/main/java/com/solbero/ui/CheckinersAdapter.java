/*
 * Adds nothing to MembersAdapter; a separate type for the checkiners list.
 */
package com.solbero.ui;

public class CheckinersAdapter extends MembersAdapter {}
