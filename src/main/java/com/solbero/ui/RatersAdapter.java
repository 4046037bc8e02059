/*
 * Reuses MembersAdapter under its own name, adding and overriding nothing.
 */
package com.solbero.ui;

public class RatersAdapter extends MembersAdapter {}
