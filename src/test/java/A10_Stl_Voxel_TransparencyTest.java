import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PVector;
import processing.event.KeyEvent;
import processing.event.MouseEvent;
import unlekker.data.STL;

/**
 * Starts the sketch on an X display and drives it as a user does: mouse and key events at its
 * controls, and the file names that its dialogs would set.
 */
public class A10_Stl_Voxel_TransparencyTest {

    static A10_Stl_Voxel_Transparency sketch;
    /**
     * Written by the test thread and cleared by the animation thread once the task has run. It is
     * volatile so that each thread sees the other's write.
     */
    static volatile Runnable pending;

    @BeforeClass
    public static void start() throws Exception {
        sketch = new A10_Stl_Voxel_Transparency();
        PApplet.runSketch(new String[]{"A10_Stl_Voxel_Transparency"}, sketch);
        frames(3);
        // This is registered only after frames have been drawn, so it follows the draw methods
        // registered during setup. Processing calls them in registration order.
        sketch.registerMethod("draw", new A10_Stl_Voxel_TransparencyTest());
    }

    /** Runs after the controls are drawn in each frame: the pending task, if any. */
    public void draw() {
        if (pending != null) {
            pending.run();
            // Cleared only after run, so onFrame returns only once the task's effects are in
            // place.
            pending = null;
        }
    }

    /**
     * Runs the task inside the next frame on the animation thread, where the sketch's state and
     * pixels may be read or changed, and blocks until it has run.
     */
    static void onFrame(Runnable task) throws InterruptedException {
        pending = task;
        while (pending != null) {
            Thread.sleep(10);
        }
    }

    /** Waits until n more frames are drawn, so that the events posted before are handled. */
    static void frames(int n) throws InterruptedException {
        int end = sketch.frameCount + n;
        // 30 seconds, so a sketch that stalls fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 30000;
        while (sketch.frameCount < end) {
            assertTrue("the sketch stopped drawing", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    static void mouse(int action, int x, int y, int count) {
        // postEvent queues the event for the animation thread. count is the click count, or the
        // number of notches for WHEEL.
        sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, count));
    }

    static void click(int x, int y) throws InterruptedException {
        mouse(MouseEvent.PRESS, x, y, 1);
        mouse(MouseEvent.RELEASE, x, y, 1);
        // Two frames, because the frame running now may already have taken its events.
        frames(2);
    }

    /** Events are handled after a frame's draw, and the fill that Enter starts runs in the next draw. */
    static void key(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, (char) keyCode, keyCode));
        }
        frames(3);
    }

    /** Clicks the resolution slider where it gives the value r. */
    static void resolution(int r) throws InterruptedException {
        // The slider spans x 10 to 209 for values 1 to 48. For r = 25: 10 + 24 * 199 / 47 = 111.6
        // rounds to 112, which maps back to 25.09 and rounds to 25.
        click(Math.round(10 + (r - 1) * 199f / 47), 80);
        assertEquals(r, sketch.resolution);
    }

    /** Writes the triangles (9 values each) as an ASCII STL file and sets it as the open dialog does. */
    static void load(String name, float[]... triangles) throws Exception {
        StringBuilder text = new StringBuilder("solid test\n");
        for (float[] t : triangles) {
            text.append("facet normal 0 0 1\nouter loop\n");
            for (int i = 0; i < 9; i += 3) {
                text.append("vertex " + t[i] + " " + t[i + 1] + " " + t[i + 2] + "\n");
            }
            text.append("endloop\nendfacet\n");
        }
        // A new temporary folder on each call, so files of the same name never meet.
        File file = new File(Files.createTempDirectory("stl").toFile(), name);
        Files.write(file.toPath(), text.append("endsolid test\n").toString().getBytes());
        // The sketch takes getFile up in a frame and empties it.
        sketch.getFile = file.getPath();
        frames(2);
    }

    /** The flat unit square at z = 0, which the sketch scales to -50..50. */
    static final float[][] SQUARE = {{0, 0, 0, 1, 0, 0, 1, 1, 0}, {0, 0, 0, 1, 1, 0, 0, 1, 0}};

    /** The unit cube, two triangles a face. */
    static float[][] cube() {
        float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        float[][] triangles = new float[12][9];
        // f / 4 is the face's axis, and f / 2 % 2 puts the face at 0 or 1 on it. f % 2 picks
        // corners 0 1 2 or 0 2 3, the two halves of the square split along its diagonal. For f = 5
        // this gives y = 0 with (z, x) corners (0,0), (1,1), (0,1).
        for (int f = 0; f < 12; f++) {
            int axis = f / 4;
            for (int k = 0; k < 3; k++) {
                float[] corner = corners[k == 0 ? 0 : k + f % 2];
                triangles[f][3 * k + axis] = f / 2 % 2;
                triangles[f][3 * k + (axis + 1) % 3] = corner[0];
                triangles[f][3 * k + (axis + 2) % 3] = corner[1];
            }
        }
        return triangles;
    }

    static int cellsMarked() {
        int marked = 0;
        for (int[][] plane : sketch.xyzarrays) {
            for (int[] row : plane) {
                for (int cell : row) {
                    marked += cell != 0 ? 1 : 0;
                }
            }
        }
        return marked;
    }

    @Test
    public void startsAndDrawsFramesWithItsControls() throws Exception {
        int[] button = new int[1];
        // Read inside a frame after the controls are drawn over the scene; the point (86, 47) lies
        // on a button.
        onFrame(() -> button[0] = sketch.get(86, 47));
        assertEquals(sketch.color(0, 45, 90), button[0]);
    }

    @Test
    public void loadsAnStlFileScaledAndCentredAndIgnoresOtherNames() throws Exception {
        Object before = sketch.poly;
        load("mesh.txt", new float[]{2, 2, 2, 6, 2, 2, 2, 4, 3});
        // A name that does not end in .stl is ignored, but getFile is still emptied.
        assertSame(before, sketch.poly);
        assertEquals("", sketch.getFile);

        load("mesh.STL", new float[]{2, 2, 2, 6, 2, 2, 2, 4, 3});
        assertEquals(1, sketch.faces);
        // Offset 3 skips the normal. Extents of 4, 2 and 1 scale by 100 / 4 = 25, so x spans 100
        // units, y spans 50 and z spans 25, each centred on 0.
        float[] vertices = Arrays.copyOfRange(sketch.poly.f[0].v, 3, 12);
        assertArrayEquals(new float[]{-50, -25, -12.5f, 50, -25, -12.5f, -50, 25, 12.5f}, vertices, 1e-4f);
    }

    @Test
    public void voxelizeMarksTheCellsTheMeshTouchesAndNoOthers() throws Exception {
        resolution(25);
        // Scaled and centred, this is the triangle x >= -50, y >= -25, x + 2y <= 0 at z = 0, in
        // the middle of layer 12 of cells 4 units wide.
        load("triangle.stl", new float[]{0, 0, 0, 2, 0, 0, 0, 1, 0});
        // The button at (230, 55) voxelizes the mesh.
        click(230, 55);
        for (int x = 0; x < 25; x++) {
            for (int y = 0; y < 25; y++) {
                for (int z = 0; z < 25; z++) {
                    float x0 = -50 + 4 * x, y0 = -50 + 4 * y;
                    // A cell starts at x0, y0. It touches the triangle when it reaches y = -25 and
                    // its corner (x0, max(y0, -25)) is on the near side of x + 2y = 0. Touching
                    // only an edge counts.
                    boolean touched = z == 12 && y0 + 4 >= -25 && x0 + 2 * Math.max(y0, -25) <= 0;
                    assertEquals("cell " + x + " " + y + " " + z, touched ? 1 : 0, sketch.xyzarrays[x][y][z]);
                }
            }
        }
    }

    @Test
    public void voxelizeClosesACubesShellOnEverySide() throws Exception {
        // At 40 cells each cell is 2.5 wide. The faces at -50 and 50 lie on the outer sides of
        // cells 0 and 39, and index 20 is the middle.
        resolution(40);
        load("cube.stl", cube());
        click(230, 55);
        int[][] grid = sketch.xyzarrays[20];
        for (int edge : new int[]{0, 39}) {
            assertEquals(1, sketch.xyzarrays[edge][20][20]);
            assertEquals(1, grid[edge][20]);
            assertEquals(1, grid[20][edge]);
        }
        assertEquals(0, grid[20][20]);
    }

    @Test
    public void enterFillsFromTheCursorUpToTheWalls() throws Exception {
        resolution(25);
        // The scan slider at its left end. The square fills all of layer 12, so the fill from the
        // cursor stops there and layers 0 to 12 end up marked.
        click(10, 435);
        load("square.stl", SQUARE);
        click(230, 55);
        key(PApplet.ENTER, 1);
        for (int x = 0; x < 25; x++) {
            for (int y = 0; y < 25; y++) {
                for (int z = 0; z < 25; z++) {
                    assertEquals("cell " + x + " " + y + " " + z, z <= 12, sketch.xyzarrays[x][y][z] != 0);
                }
            }
        }
    }

    @Test
    public void enterFillsAnEmptyGridOfTheLargestSize() throws Exception {
        resolution(48);
        click(10, 435);
        // Cleared on the animation thread, so the sketch never uses the grid at the same time.
        onFrame(() -> {
            for (int[][] plane : sketch.xyzarrays) {
                for (int[] row : plane) {
                    Arrays.fill(row, 0);
                }
            }
        });
        key(PApplet.ENTER, 1);
        // With no walls the fill reaches all 110592 cells.
        assertEquals(48 * 48 * 48, cellsMarked());
    }

    @Test
    public void arrowKeysMoveTheCursorAndStopAtTheGridsEdge() throws Exception {
        resolution(25);
        // 30 presses overshoot the 25 cells, and the cursor stays within 1..25.
        key(PApplet.LEFT, 30);
        key(PApplet.UP, 30);
        assertEquals(1, sketch.mx);
        assertEquals(1, sketch.my);
        key(PApplet.RIGHT, 30);
        key(PApplet.DOWN, 30);
        assertEquals(25, sketch.mx);
        assertEquals(25, sketch.my);
    }

    @Test
    public void slidersSetResolutionScanAndTransparency() throws Exception {
        click(10, 80);
        assertEquals(1, sketch.resolution);
        mouse(MouseEvent.PRESS, 209, 80, 1);
        frames(2);
        assertEquals(48, sketch.resolution);
        // A drag over the slider sets it too: x 112 gives 25, as in resolution().
        mouse(MouseEvent.DRAG, 112, 80, 1);
        mouse(MouseEvent.RELEASE, 112, 80, 1);
        frames(2);
        assertEquals(25, sketch.resolution);
        click(209, 435);
        assertEquals(100, sketch.scan);
        click(10, 410);
        assertEquals(0, sketch.transparency);
        click(209, 410);
        assertEquals(100, sketch.transparency);
    }

    @Test
    public void togglesFlipTheThreeDisplays() throws Exception {
        for (int i = 0; i < 2; i++) {
            // The three toggles start on, so the first round turns them off and the second turns
            // them back on.
            click(310, 50);
            click(410, 50);
            click(510, 50);
            boolean on = i == 1;
            assertEquals(on, sketch.mesh_display);
            assertEquals(on, sketch.voxel_display);
            assertEquals(on, sketch.wire_display);
        }
    }

    @Test
    public void dragRotatesAndWheelZooms() throws Exception {
        float rotx = sketch.rotx, roty = sketch.roty, expo = sketch.expo;
        // The move sets the previous mouse position, so the drag is 20 pixels right and 30 pixels
        // down.
        mouse(MouseEvent.MOVE, 400, 300, 1);
        mouse(MouseEvent.PRESS, 400, 300, 1);
        mouse(MouseEvent.DRAG, 420, 330, 1);
        mouse(MouseEvent.RELEASE, 420, 330, 1);
        mouse(MouseEvent.WHEEL, 420, 330, 2);
        frames(2);
        // At 0.01 per pixel, rotx follows the 30 pixels down and roty the 20 across. Each wheel
        // notch adds 0.1 to expo.
        assertEquals(rotx + 0.3f, sketch.rotx, 1e-4f);
        assertEquals(roty + 0.2f, sketch.roty, 1e-4f);
        assertEquals(expo + 0.2f, sketch.expo, 1e-4f);
        // A wheel notch on the applet itself goes through the one listener that setup adds.
        onFrame(() -> sketch.dispatchEvent(new MouseWheelEvent(sketch, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 420, 330, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        assertEquals(expo + 0.3f, sketch.expo, 1e-4f);
    }

    @Test
    public void saveWritesAnStlThatReadsBack() throws Exception {
        resolution(25);
        click(10, 435);
        click(209, 410);
        load("square.stl", SQUARE);
        click(230, 55);
        // The fill below the square makes 13 layers of solid cells, many more vertices than 32767.
        key(PApplet.ENTER, 1);
        // 13 layers of 25 * 25 cells make 8125 cells, so the file holds at least 97500 triangles.
        String path = new File(Files.createTempDirectory("save").toFile(), "scene").getPath();
        // The sketch saves to path + ".stl" and empties setFile.
        onFrame(() -> sketch.setFile = path);
        frames(2);
        assertEquals("", sketch.setFile);
        // Each solid cell is drawn as a box of 12 triangles.
        assertTrue(new STL(sketch, path + ".stl").getPolyData().num >= 12 * cellsMarked());
    }

    @Test
    public void triangleBoxRules() {
        PVector min = new PVector(0, 0, 0), max = new PVector(1, 1, 1);
        // A hit: the triangle cuts through the box at z = 0.5.
        assertTrue(sketch.SPETestTriangleAABB(new PVector(-1, -1, 0.5f), new PVector(2, -1, 0.5f), new PVector(0.5f, 2, 0.5f), min, max));
        // A miss that only the axis across an edge and z finds: in z = 0.5, past the corner (1, 1).
        assertFalse(sketch.SPETestTriangleAABB(new PVector(1.8f, 0.4f, 0.5f), new PVector(0.4f, 1.8f, 0.5f), new PVector(3, 3, 0.5f), min, max));
        // A miss by the triangle's plane x + y + z = 3.2, beyond the corner (1, 1, 1).
        assertFalse(sketch.SPETestTriangleAABB(new PVector(3.2f, 0, 0), new PVector(0, 3.2f, 0), new PVector(0, 0, 3.2f), min, max));
    }

    @Test
    public void boundingBoxRules() {
        // preAABB: overlapping boxes, a flat box on a face, and boxes apart.
        assertTrue(sketch.preAABB(0, 0, 0, 1, 1, 1, 0.5f, 0.5f, 0.5f, 2, 2, 2));
        assertTrue(sketch.preAABB(0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1));
        assertFalse(sketch.preAABB(0, 0, 0, 1, 1, 1, 1.5f, 0, 0, 2, 1, 1));
        // AABB: the second box inside the first, or only overlapping it.
        assertTrue(sketch.AABB(0, 0, 0, 1, 1, 1, 0.2f, 0.2f, 0.2f, 0.8f, 0.8f, 0.8f));
        assertFalse(sketch.AABB(0, 0, 0, 1, 1, 1, 0.2f, 0.2f, 0.2f, 1.5f, 0.8f, 0.8f));
    }

    @Test
    public void segmentIntersectionRules() {
        assertTrue(sketch.intersection(0, 0, 2, 2, 0, 2, 2, 0));
        // A shared end point counts as a crossing.
        assertTrue(sketch.intersection(0, 0, 2, 2, 2, 2, 3, 0));
        // Parallel segments one unit apart do not cross.
        assertFalse(sketch.intersection(0, 0, 2, 2, 1, 0, 3, 2));
        // The lines meet at (1.5, 1.5), past the end of the first segment.
        assertFalse(sketch.intersection(0, 0, 1, 1, 3, 0, 0, 3));
    }
}
