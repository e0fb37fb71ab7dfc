/*
 * Stand-in for the Parse SDK's ParseObject: an object that a pin can hold.
 */
package com.parse;

public class ParseObject {
}
