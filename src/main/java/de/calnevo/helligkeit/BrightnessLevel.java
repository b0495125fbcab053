package de.calnevo.helligkeit;

/**
 * Enumeration of possible brightness levels.
 */
public enum BrightnessLevel {
	/**
	 * AUTO selects the system's automatic mode instead of a fixed level.
	 */
	LOW, HALF, HIGH, AUTO
}
