// Stand-in for com.library.loader.core.DisplayOptions, an image-loader library's display options.
// Only the type of an unused field (ListViewAdapter2, ListViewAdapter3): nothing is called on it.
package com.library.loader.core;

public class DisplayOptions {
}
