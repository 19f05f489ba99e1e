/*
 * Declares an empty model class with no fields or methods.
 */
package com.welvetra.shiamedia.Models;

public class LikeOffline {
}
