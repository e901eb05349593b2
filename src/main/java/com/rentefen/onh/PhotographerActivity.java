/*
 * Reuses the about screen's onCreate and back button and swaps in only the photographer layout.
 */
package com.rentefen.onh;

/**
 * Explains the photographer's position, as the about screen shows its text.
 */
public class PhotographerActivity extends AboutActivity {

	@Override
	protected int getLayout() {
		return R.layout.photographer;
	}
}
