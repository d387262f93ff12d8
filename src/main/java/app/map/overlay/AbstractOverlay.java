/*
 * Abstract OverlayRoot subtype that adds no members, so only its subclasses can be instantiated.
 */
package app.map.overlay;

public abstract class AbstractOverlay extends OverlayRoot {
}
