package me.jessyan.autosize.unit;

/**
 * Stands in for AndroidAutoSize's Subunits (me.jessyan.autosize:autosize): the unit that follows
 * the design width besides dp. PT: 1pt is 1/1920 of the screen width.
 */
public enum Subunits {
    NONE, PT
}
