/*
 * Declares an empty class with no fields or methods.
 */
package com.jaldalio.db;

public class MyContentProvider {
}
