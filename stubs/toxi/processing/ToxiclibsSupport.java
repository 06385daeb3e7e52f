package toxi.processing;

import processing.core.PApplet;

/**
 * Stand-in written for this sketch: the library is served by no registry here. The sketch only
 * creates this helper and never calls it.
 */
public class ToxiclibsSupport {

    /**
     * This stub keeps nothing of parent, unlike toxiclibs, which holds the applet and its graphics
     * to draw with.
     */
    public ToxiclibsSupport(PApplet parent) {
    }
}
