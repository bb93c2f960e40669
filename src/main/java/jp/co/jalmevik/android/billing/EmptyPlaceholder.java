/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.jalmevik.android.billing;

public class EmptyPlaceholder {
}
