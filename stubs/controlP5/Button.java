package controlP5;

import processing.core.PApplet;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. A press calls the sketch's public method of the button's name with the button's value.
 */
public class Button extends Controller {

    float value;

    Button(ControlP5 controlP5, String name, float value, int x, int y, int w, int h) {
        super(controlP5, name, x, y, w, h);
        this.value = value;
    }

    void press(int mouseX) throws Exception {
        controlP5.parent.getClass().getMethod(name, int.class).invoke(controlP5.parent, (int) value);
    }

    void draw(PApplet p) {
        p.fill(0, 45, 90);
        p.rect(x, y, w, h);
        p.fill(255);
        p.text(name, x + 4, y + h - 5);
    }
}
