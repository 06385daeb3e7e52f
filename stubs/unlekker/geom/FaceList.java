package unlekker.geom;

import processing.core.PApplet;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. A list of triangles, each stored as 12 values: the normal's x y z, then the three
 * vertices' x y z.
 */
public class FaceList {

    public static class Face {

        public float[] v = new float[12];
    }

    public Face[] f;
    public int num;
    float[] min = new float[3];
    float[] max = new float[3];

    public FaceList(Face[] f) {
        this.f = f;
        num = f.length;
    }

    /** Scales the mesh about the origin so that its largest extent is size. */
    public void normalize(float size) {
        calcBounds();
        float extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        for (Face face : f) {
            for (int i = 3; i < 12; i++) {
                face.v[i] *= size / extent;
            }
        }
    }

    public void calcBounds() {
        for (int a = 0; a < 3; a++) {
            min[a] = Float.MAX_VALUE;
            max[a] = -Float.MAX_VALUE;
        }
        for (Face face : f) {
            for (int i = 3; i < 12; i++) {
                min[i % 3] = Math.min(min[i % 3], face.v[i]);
                max[i % 3] = Math.max(max[i % 3], face.v[i]);
            }
        }
    }

    /** Moves the centre of the bounds that calcBounds found to the origin. */
    public void center() {
        for (Face face : f) {
            for (int i = 3; i < 12; i++) {
                face.v[i] -= (min[i % 3] + max[i % 3]) / 2;
            }
        }
        calcBounds();
    }

    public void draw(PApplet p) {
        p.beginShape(PApplet.TRIANGLES);
        for (Face face : f) {
            p.normal(face.v[0], face.v[1], face.v[2]);
            for (int i = 3; i < 12; i += 3) {
                p.vertex(face.v[i], face.v[i + 1], face.v[i + 2]);
            }
        }
        p.endShape();
    }
}
