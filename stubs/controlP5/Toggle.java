package controlP5;

import processing.core.PApplet;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. A click flips the sketch's boolean field of the toggle's name. In mode 100 the toggle is
 * drawn as a switch, its knob on the right when on.
 */
public class Toggle extends Controller {

    int mode;

    Toggle(ControlP5 controlP5, String name, int x, int y, int w, int h) {
        super(controlP5, name, x, y, w, h);
    }

    public Toggle setMode(int mode) {
        this.mode = mode;
        return this;
    }

    void set(boolean value) {
        try {
            field().setBoolean(controlP5.parent, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void press(int mouseX) throws Exception {
        set(!field().getBoolean(controlP5.parent));
    }

    void draw(PApplet p) {
        try {
            boolean on = field().getBoolean(p);
            p.fill(0, 45, 90);
            p.rect(x, y, w, h);
            p.fill(on ? 0xff00b4ff : 0xff506070);
            if (mode == 100) {
                p.rect(on ? x + w / 2 : x, y, w / 2, h);
            } else if (on) {
                p.rect(x, y, w, h);
            }
            p.fill(255);
            p.text(name, x, y + h + 14);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
