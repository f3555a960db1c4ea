/*
 * Declares an empty class with no fields or methods.
 */
package com.gallalia.gk.logic;

public class MoreModule {
}
