package com.quaralia.frame.core.controls;

/**
 * Told when another segment of an {@link ActionBarSeg} is picked.
 */
public interface SegmentListener {
	/** @param id the index of the picked segment */
	void segAction(int id);
}
