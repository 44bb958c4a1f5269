/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.my.xcircle.data;

public class CircleInfo {
}
