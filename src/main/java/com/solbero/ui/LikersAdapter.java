/*
 * Adds nothing to MembersAdapter; a separate type for the likers list.
 */
package com.solbero.ui;

public class LikersAdapter extends MembersAdapter {}
