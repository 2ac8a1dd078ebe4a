/*
 * Lists the property keys that the property binder recognises. Each constant carries its dotted or
 * hyphenated key string. Lookup matches the constant name, not this string, after the key is
 * normalised. So "transform.translateX" resolves to translateX, and "background-color" resolves to
 * backgroundcolor.
 */
package com.dianping.ppbind.internal;

/**
 * 可绑定的属性集合
 */
public enum BindingProperty {
    translate("transform.translate"),
    translateX("transform.translateX"),
    translateY("transform.translateY"),
    rotate("transform.rotate"),
    rotateZ("transform.rotateZ"),
    rotateX("transform.rotateX"),
    rotateY("transform.rotateY"),
    scale("transform.scale"),
    scaleX("transform.scaleX"),
    scaleY("transform.scaleY"),
    width("width"),
    height("height"),
    x("x"),
    y("y"),
    backgroundColor("backgroundColor"),
    /**
     * This constant is separate from backgroundColor because valueOf is case-sensitive, and the
     * hyphen-stripped key is all lower case.
     */
    backgroundcolor("background-color"),
    color("color"),
    contentOffset("scroll.contentOffset"),
    contentOffsetX("scroll.contentOffsetX"),
    contentOffsetY("scroll.contentOffsetY"),
    text("text"),
    hidden("hidden"),
    borderColor("borderColor"),
    borderWidth("borderWidth"),
    alpha("alpha"),
    opacity("opacity"),
    top("top"),
    showkeyboard("showkeyboard"),
    left("left"),
    cornerRadius("cornerRadius"),
    corner4Radius("corner4Radius");


    public String value;

    BindingProperty(String value) {
        this.value = value;
    }


}
