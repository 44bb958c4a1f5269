/*
 * Empty data class with no fields or methods; both cache fragments fill their grids with instances
 * of it.
 */
package com.my.xcircle.data;

public class CacheInfo {
}
