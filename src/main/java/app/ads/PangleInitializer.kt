package app.ads

/**
 * Marker of an object that takes part in Pangle SDK start-up.
 */
interface PangleInitializer
