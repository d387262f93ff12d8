/*
 * Contract for positioning and transforming an overlay through paired float setters, plus a
 * no-argument reset.
 */
package app.map.overlay;

public interface OverlayTransform {
    void reset();

    void setAnchor(float anchorU, float anchorV);

    void setOffset(float offsetX, float offsetY);

    void setSize(float width, float height);

    void setPivot(float pivotX, float pivotY);

    void setScale(float scaleX, float scaleY);

    void setSkew(float skewX, float skewY);

    void setTranslation(float translateX, float translateY);
}
