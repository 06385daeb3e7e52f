package unlekker.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;
import unlekker.geom.FaceList;

/**
 * Replacement written for this sketch from its own calls: the library is served by no registry
 * here. STL(parent, path) reads a binary or ASCII STL file. As the raw recorder that
 * beginRaw("unlekker.data.STL", path) creates, it collects the triangles of the frame and writes
 * them to path as a binary STL file when the recording ends.
 */
public class STL extends PGraphics {

    FaceList poly;
    ArrayList<PVector> vertices = new ArrayList<PVector>();
    int shape;

    public STL() {
    }

    public STL(PApplet parent, String path) {
        byte[] bytes = parent.loadBytes(path);
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        ArrayList<FaceList.Face> faces = new ArrayList<FaceList.Face>();
        long count = bytes.length < 84 ? -1 : in.getInt(80) & 0xffffffffL;
        if (bytes.length == 84 + 50 * count) {
            for (int i = 0; i < count; i++) {
                FaceList.Face face = new FaceList.Face();
                for (int j = 0; j < 12; j++) {
                    face.v[j] = in.getFloat(84 + 50 * i + 4 * j);
                }
                faces.add(face);
            }
        } else {
            // ASCII: "facet normal nx ny nz" starts a face, and each "vertex x y z" fills the next
            // three values.
            String[] words = PApplet.splitTokens(new String(bytes));
            int next = 0;
            for (int i = 0; i < words.length; i++) {
                if (words[i].equals("normal") || words[i].equals("vertex")) {
                    if (words[i].equals("normal")) {
                        faces.add(new FaceList.Face());
                        next = 0;
                    }
                    for (int j = 1; j <= 3; j++) {
                        faces.get(faces.size() - 1).v[next++] = Float.parseFloat(words[i + j]);
                    }
                }
            }
        }
        poly = new FaceList(faces.toArray(new FaceList.Face[0]));
    }

    public FaceList getPolyData() {
        return poly;
    }

    public boolean is3D() {
        return true;
    }

    public void beginShape(int kind) {
        shape = kind;
    }

    public void vertex(float x, float y, float z) {
        if (shape == TRIANGLES) {
            vertices.add(new PVector(x, y, z));
        }
    }

    public void endDraw() {
        int count = vertices.size() / 3;
        ByteBuffer out = ByteBuffer.allocate(84 + 50 * count).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(80, count).position(84);
        for (int i = 0; i < count; i++) {
            PVector v0 = vertices.get(3 * i), v1 = vertices.get(3 * i + 1), v2 = vertices.get(3 * i + 2);
            PVector normal = PVector.sub(v1, v0).cross(PVector.sub(v2, v0));
            normal.normalize();
            for (PVector v : new PVector[]{normal, v0, v1, v2}) {
                out.putFloat(v.x).putFloat(v.y).putFloat(v.z);
            }
            out.putShort((short) 0);
        }
        parent.saveBytes(path, out.array());
    }
}
