/*
 * Adds nothing to MembersAdapter; a separate type for the followers list.
 */
package com.solbero.ui;

public class FollowersAdapter extends MembersAdapter {}
