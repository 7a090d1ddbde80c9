/*
 * Declares an empty class with no fields or methods, so its instances carry no state.
 */
package com.jalrolix.vas.data.obj;

public class SubscriberPre {
}
