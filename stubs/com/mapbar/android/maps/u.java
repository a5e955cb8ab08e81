/* Stand-in for the Mapbar map SDK (com.mapbar.android.maps, obfuscated names kept): a small renderer with only the members the app calls. */
package com.mapbar.android.maps;

/** Told of a tap on an item overlay: the item hit, or null when the tap hit none. */
public interface u {
	void a(t overlay, as item);
}
