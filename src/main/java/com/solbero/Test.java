/*
 * Empty class with no fields or methods.
 */
package com.solbero;

public class Test {

}
