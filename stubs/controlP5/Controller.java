package controlP5;

import java.lang.reflect.Field;

import processing.core.PApplet;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. A control's name and place, and the sketch's field of that name.
 */
public abstract class Controller {

    ControlP5 controlP5;
    String name;
    int x, y, w, h;

    Controller(ControlP5 controlP5, String name, int x, int y, int w, int h) {
        this.controlP5 = controlP5;
        this.name = name;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    Field field() throws NoSuchFieldException {
        Field field = controlP5.parent.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Handles a press, or a drag over a slider, at the mouse's x. */
    abstract void press(int mouseX) throws Exception;

    abstract void draw(PApplet p);
}
