package controlP5;

import processing.core.PApplet;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. A press or drag maps the mouse's x over the slider's width onto min..max and sets the
 * sketch's int field of the slider's name; the slider shows that field's value.
 */
public class Slider extends Controller {

    float min, max;

    Slider(ControlP5 controlP5, String name, float min, float max, int x, int y, int w, int h) {
        super(controlP5, name, x, y, w, h);
        this.min = min;
        this.max = max;
    }

    void press(int mouseX) throws Exception {
        field().setInt(controlP5.parent, Math.round(PApplet.map(mouseX, x, x + w - 1, min, max)));
    }

    void draw(PApplet p) {
        try {
            int value = field().getInt(p);
            p.fill(0, 45, 90);
            p.rect(x, y, w, h);
            p.fill(0, 116, 217);
            p.rect(x, y, PApplet.map(value, min, max, 0, w), h);
            p.fill(255);
            p.text(value, x + 4, y + h - 5);
            p.text(name, x + w + 4, y + h - 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
