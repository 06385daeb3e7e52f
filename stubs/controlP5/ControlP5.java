package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. It holds the buttons, sliders and toggles, draws them in screen space over the scene after
 * each frame and hands the mouse to them. Each control is joined to the sketch by its name: a
 * button calls the sketch's method of that name, a slider sets its int field and a toggle flips
 * its boolean field.
 */
public class ControlP5 {

    PApplet parent;
    ArrayList<Controller> controllers = new ArrayList<Controller>();

    public ControlP5(PApplet parent) {
        this.parent = parent;
        parent.registerMethod("draw", this);
        parent.registerMethod("mouseEvent", this);
    }

    public Button addButton(String name, float value, int x, int y, int w, int h) {
        return add(new Button(this, name, value, x, y, w, h));
    }

    public Slider addSlider(String name, float min, float max, int x, int y, int w, int h) {
        return add(new Slider(this, name, min, max, x, y, w, h));
    }

    public Toggle addToggle(String name, boolean value, int x, int y, int w, int h) {
        Toggle toggle = add(new Toggle(this, name, x, y, w, h));
        toggle.set(value);
        return toggle;
    }

    <C extends Controller> C add(C controller) {
        controllers.add(controller);
        return controller;
    }

    public void draw() {
        parent.pushStyle();
        parent.camera();
        parent.noLights();
        parent.hint(PApplet.DISABLE_DEPTH_TEST);
        parent.noStroke();
        for (Controller controller : controllers) {
            controller.draw(parent);
        }
        parent.hint(PApplet.ENABLE_DEPTH_TEST);
        parent.popStyle();
    }

    public void mouseEvent(MouseEvent event) {
        for (Controller controller : controllers) {
            if (event.getX() >= controller.x && event.getX() < controller.x + controller.w
                    && event.getY() >= controller.y && event.getY() < controller.y + controller.h) {
                try {
                    if (event.getAction() == MouseEvent.PRESS) {
                        controller.press(event.getX());
                    } else if (event.getAction() == MouseEvent.DRAG && controller instanceof Slider) {
                        controller.press(event.getX());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
