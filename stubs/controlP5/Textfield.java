package controlP5;

/**
 * Stand-in written for this sketch: the library is served by no registry here. The sketch only
 * declares a field of this type.
 */
public class Textfield {
}
