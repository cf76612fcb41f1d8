package com.norrizo.client;

/**
 * Zone-move callback; HomeFragment treats the second argument as an offset.
 */
public interface OnMoveZoneClickListener {
    void moveZone(int fromPosition, int toPosition);
}
