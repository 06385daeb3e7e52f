/*
 * Loads an STL mesh, voxelizes it into a cubic grid of up to 48 cells per side, flood-fills empty
 * cells from a keyboard cursor, and draws the grid, mesh and solid cells in an OpenGL window. It
 * can also record one frame to an STL file. ControlP5 buttons call loadfile, savefile and voxelize
 * by name, and its sliders and toggles write the same-named fields that draw reads each frame. The
 * array xyzarrays is shared state: voxelize writes 0 or 1 per cell, filling3d marks cells -1, and
 * draw turns -1 into 1 as it renders. The file dialogs run on the Swing event thread and set
 * getFile or setFile, and draw acts on a non-empty name in its next frame.
 */
import SpringGUI.SpringGUI_2;

import controlP5.ControlP5;
import controlP5.Textfield;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;

import javax.media.opengl.GL;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PVector;
import processing.event.MouseEvent;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;

import toxi.geom.mesh.WETriangleMesh;
import toxi.processing.ToxiclibsSupport;

import unlekker.data.STL;
import unlekker.geom.FaceList;

/*
3D Filling Algorithm
 6 Neibors Algorithm
 **/

public class A10_Stl_Voxel_Transparency extends PApplet {

    ToxiclibsSupport gfx;
    WETriangleMesh mesh;
    boolean mesh_display = true;
    boolean voxel_display = true;
    boolean wire_display = true;
    SpringGUI_2 gui;
    String getFile, setFile, ssetFile;
    String[] txtarray = null;
    String txt = null;
    /**
     * Half the edge of the working cube, so cells span -50..50 on each axis.
     */
    int FIELD_SIZE = 50;
    /**
     * Cell edge length, recomputed from resolution in draw and voxelize before each use.
     */
    float FIELD_STEP = 10;

    /**
     * Cursor cell, 1-based. The arrow keys move mx and my, and while voxels are shown draw sets mz
     * to the first displayed layer.
     */
    int mx = 1, my = 1, mz = 1;
    /**
     * Scale factor changed by the mouse wheel, 0.1 per notch.
     */
    float expo = 1;
    float rotx, roty;
    float rate = 0.01f;
    /**
     * Cells per axis. It is bound to a slider whose range 1..48 keeps every index inside the
     * 48-cell arrays.
     */
    int resolution = 16;
    /**
     * Percentage choosing the first layer, along the third index, that is drawn as voxels; see
     * draw.
     */
    int scan = 1;
    /**
     * Percent of solid cells actually drawn, through the alpha accumulator in draw.
     */
    int transparency = 100;
    ControlP5 controlP5;
    Textfield tfUserName;
    String txts = "";
    PFont font;
    long time;
    STL stl;
    /**
     * Faces of the last loaded STL. It is null until a file loads, so draw skips the mesh and
     * voxelize returns at once.
     */
    FaceList poly;
    int faces;

    int xyarrays[][] = new int[48][48];
    int yzarrays[][] = new int[48][48];
    int zxarrays[][] = new int[48][48];
    /**
     * Cell states indexed [x][y][z] from 0: 0 is empty, 1 is solid from voxelize or from a drawn
     * fill, and -1 is reached by filling3d but not yet drawn.
     */
    int xyzarrays[][][] = new int[48][48][48];
    /**
     * Parallel arrays used as a stack of cells waiting for filling3d, with 48 * 48 * 48 = 110592
     * slots, one per cell. A cell is pushed only while it is 0 and is marked -1 at once, so it
     * enters at most once. Slot 0 stays unused because a push increments pixelQueueSize before
     * writing.
     */
    int pixelQueuex[] = new int[110592];
    int pixelQueuey[] = new int[110592];
    int pixelQueuez[] = new int[110592];
    int pixelQueueSize = 0;

    public void setup() {

        // The OpenGL renderer serves the depth, the lights and the GL calls made at the end of
        // draw.
        size(640, 480, PGraphicsOpenGL.OPENGL);
        // Swing wheel events are routed to mouseWheel(float), and Processing's own wheel event
        // reaches the MouseEvent overload.
        addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent evt) {
                mouseWheel(evt.getWheelRotation());
            }
        });
        setFile = "";
        getFile = "";
        for (int i = 0; i < 48; i++) {
            for (int j = 0; j < 48; j++) {
                for (int k = 0; k < 48; k++) {
                    xyzarrays[i][j][k] = 0;
                }
            }
        }
        gfx = new ToxiclibsSupport(this);

        controlP5 = new ControlP5(this);
        // ControlP5 calls the public method named after a button when it is pressed, so these
        // three invoke loadfile, savefile and voxelize.
        controlP5.addButton("loadfile", 1, 10, 45, 80, 19);
        controlP5.addButton("savefile", 1, 100, 45, 80, 19);
        controlP5.addButton("voxelize", 1, 190, 45, 80, 19);
        // Sliders and toggles write the field of the same name, so draw sees a new value in its
        // next frame.
        controlP5.addSlider("resolution", 1, 48, 10, 70, 200, 20);
        controlP5.addSlider("scan", 1, 100, 10, 425, 200, 20);
        controlP5.addSlider("transparency", 0, 100, 10, 400, 200, 20);
        // toggle mode 100: switch
        controlP5.addToggle("mesh_display", true, 300, 45, 20, 10).setMode(100);
        controlP5.addToggle("voxel_display", true, 400, 45, 20, 10).setMode(100);
        controlP5.addToggle("wire_display", true, 500, 45, 20, 10).setMode(100);
    }

    public void draw() {

        background(0);

//Show some light!
        ambientLight(150, 150, 150);                    // Soft white light
        directionalLight(255, 255, 255, -1, 0, 0);   // Shining from the right
        pointLight(160, 160, 160, 0, 0, 200);       // 光源の位置
        spotLight(100, 100, 100, 0, 0, 200,            // 光源の位置
                0, 0, -1,      // 光源の向いている方向
                PI, 2);        // Spotlight
        // getFile is non-empty only after the open dialog has set it, and fileLoader clears it, so
        // each chosen file loads once.
        if (getFile != "") {
            fileLoader();
        }//ファイルの読み込み

        font = createFont("Meiryo", 12);
        textFont(font);
        fill(255, 255, 255);
        text("17 3D Filling - 6 Neibors - Transparency ", 10, 25);
//Show some form!
        pushMatrix();
        // Moves the origin to the window centre and 200 toward the viewer. The drag rotation and
        // wheel scale then apply to everything drawn up to the matching popMatrix.
        translate(width / 2, height / 2, 200);
        rotateX(rotx);
        rotateY(roty);
        scale(expo);
//Initialize for "STL exporting"
        if (setFile != "") {
            // Processing 2.2.1 reads a batch's vertex indices as signed 16-bit values when it hands
            // the batch to a recorder, and fails past 32767 vertices: while recording, each shape
            // is flushed on its own.
            hint(DISABLE_OPTIMIZED_STROKE);
            // Everything drawn until endRaw in this same frame is written to the chosen path with
            // .stl added. setFile is cleared afterwards, so a single frame is exported.
            beginRaw("unlekker.data.STL", setFile + ".stl");
            println("start :" + setFile);
        }
//let's drawing!下準備wire
        pushStyle();
        if (wire_display) {
            // Resolution 16 gives a step of 100 / 16 = 6.25, so the drawn grid spans the 100 units
            // of -50..50.
            FIELD_STEP = FIELD_SIZE * 2 / (float) resolution;
            // i runs along z, j along y and k along x, each from 1.
            for (int i = 1; i <= resolution; i++) {
                for (int j = 1; j <= resolution; j++) {
                    for (int k = 1; k <= resolution; k++) {
                        // Each cell is drawn at its centre, the mean of its lower edge (k - 1) and
                        // upper edge (k); with step 6.25 and k = 1 that is (-50 + -43.75) / 2
                        // = -46.875.
                        float tx = ((-FIELD_SIZE + FIELD_STEP * (k - 1)) + (-FIELD_SIZE + FIELD_STEP * k)) / 2;
                        float ty = ((-FIELD_SIZE + FIELD_STEP * (j - 1)) + (-FIELD_SIZE + FIELD_STEP * j)) / 2;
                        float tz = ((-FIELD_SIZE + FIELD_STEP * (i - 1)) + (-FIELD_SIZE + FIELD_STEP * i)) / 2;
                        pushMatrix();
                        translate(tx, ty, tz);
                        noFill();
                        // Layers before the scan layer get a blue stroke. For example, resolution
                        // 16 with scan 50 gives 15 * 50 / 100 = 7 in integer arithmetic, so layers
                        // 1..7 are blue and layers 8 onward are grey.
                        if (i < ((resolution - 1) * scan / 100 + 1)) {
                            stroke(0, 0, 50);
                        } else {
                            stroke(50, 50, 50);
                        }
                        box(FIELD_STEP, FIELD_STEP, FIELD_STEP);  // パラメトリックな立方体の生成　引数は幅　高さ　奥行き
                        popMatrix();
                    }
                }
            }
        }
        popStyle();
//drawing geom

        if (poly != null && mesh_display) {
            fill(255, 255, 255);
            noStroke();
            poly.draw(this);
        }
//drawing voxel 
        if (voxel_display) {
            noStroke();
            noFill();
            // Running sum of transparency percent. Each solid cell adds transparency, and a cube
            // is drawn each time the sum reaches 100. With 25, every fourth solid cell is drawn;
            // with 100, every one; with 0, none. The sum carries across cells within one frame.
            int alpha = 0;
            FIELD_STEP = FIELD_SIZE * 2 / (float) resolution;
            // Only layers from the scan layer up are drawn, so raising scan slices the model open.
            for (int i = ((resolution - 1) * scan / 100 + 1); i <= resolution; i++) {
                for (int j = 1; j <= resolution; j++) {
                    for (int k = 1; k <= resolution; k++) {
                        float tx = ((-FIELD_SIZE + FIELD_STEP * (k - 1)) + (-FIELD_SIZE + FIELD_STEP * k)) / 2;
                        float ty = ((-FIELD_SIZE + FIELD_STEP * (j - 1)) + (-FIELD_SIZE + FIELD_STEP * j)) / 2;
                        float tz = ((-FIELD_SIZE + FIELD_STEP * (i - 1)) + (-FIELD_SIZE + FIELD_STEP * i)) / 2;
                        pushMatrix();
                        translate(tx, ty, tz);
                        // A cell marked by filling3d becomes 1 when it is visited here, so it
                        // stays solid in later frames and blocks further fills.
                        if (xyzarrays[k - 1][j - 1][i - 1] == -1) {
                            xyzarrays[k - 1][j - 1][i - 1] = 1;
                        }

                        if (xyzarrays[k - 1][j - 1][i - 1] == 1) {
                            alpha += transparency;
                            if (alpha >= 100) {
                                fill(255, 0, 0);
                                box(FIELD_STEP, FIELD_STEP, FIELD_STEP);  // パラメトリックな立方体の生成　引数は幅　高さ　奥行き
                                alpha -= 100;
                            }
                        }
//move cube
                        mz = (resolution - 1) * scan / 100 + 1;
                        // The cursor cube is drawn in yellow over whatever the cell holds.
                        if ((mx == k) && (my == j) && (mz == i)) {
                            fill(255, 255, 0);
                            box(FIELD_STEP, FIELD_STEP, FIELD_STEP);
                        }
                        popMatrix();
                    }

                }
            }
        }
        popMatrix();
//Process for "STL exporting"
        if (setFile != "") {
            endRaw();
            hint(ENABLE_OPTIMIZED_STROKE);
            setFile = "";
            println("end");
        }

        // Switches the GL context to standard alpha blending with depth testing off, then resets
        // the camera, and applies the same settings again after camera().
        GL gl = ((PJOGL) g.beginPGL()).gl;                  // always start GL
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDisable(GL.GL_DEPTH_TEST);
        g.endPGL();                                         // always end GL
        camera();                                           // reset to the default camera
        GL gl2 = ((PJOGL) g.beginPGL()).gl;                 // always start GL
        gl2.glDisable(GL.GL_DEPTH_TEST);
        gl2.glEnable(GL.GL_BLEND);
        gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        g.endPGL();
        // Pops until the stack is empty. Each filling3d call may push up to six neighbours, so the
        // whole region reachable from the start cell is marked within this one frame. After the
        // decrement, index pixelQueueSize + 1 is the slot pushed last.
        while (pixelQueueSize > 0) {
            pixelQueueSize--;
            filling3d(pixelQueuex[pixelQueueSize + 1], pixelQueuey[pixelQueueSize + 1], pixelQueuez[pixelQueueSize + 1]);
        }
    }//ここまでdraw
// text 

    public synchronized void textfield(String txts) {
        this.txts = txts;
    }

    public void loadfile(int theValue) {
        // Returns getFile as it is at call time. The chosen path arrives later, when the dialog on
        // the Swing thread writes getFile itself.
        getFile = getFileName();
    }

    public void savefile(int theValue) {
        setFile = setFileName();
    }

    /**
     * With no mesh loaded this does nothing. Every cell is tested against every face, so the cost
     * is resolution cubed times the face count.
     */
    public void voxelize(int theValue) {

        if (poly == null) {
            return;
        }
        FIELD_STEP = FIELD_SIZE * 2 / (float) resolution;

        // Cell bounds: k gives x, j gives y and i gives z, matching the centres that draw
        // computes.
        for (int i = 1; i <= resolution; i++) {
            for (int j = 1; j <= resolution; j++) {
                for (int k = 1; k <= resolution; k++) {
                    float kmin = -FIELD_SIZE + FIELD_STEP * (k - 1);
                    float kmax = -FIELD_SIZE + FIELD_STEP * k;
                    float jmin = -FIELD_SIZE + FIELD_STEP * (j - 1);
                    float jmax = -FIELD_SIZE + FIELD_STEP * j;
                    float imin = -FIELD_SIZE + FIELD_STEP * (i - 1);
                    float imax = -FIELD_SIZE + FIELD_STEP * i;

                    // Each face's vertices are read from v[3..11] as three consecutive x, y, z
                    // triples.
                    for (int l = 0; l < poly.f.length; l++) {
                        PVector v0 = new PVector(poly.f[l].v[3], poly.f[l].v[4], poly.f[l].v[5]);
                        PVector v1 = new PVector(poly.f[l].v[6], poly.f[l].v[7], poly.f[l].v[8]);
                        PVector v2 = new PVector(poly.f[l].v[9], poly.f[l].v[10], poly.f[l].v[11]);
                        PVector boxMin = new PVector(kmin, jmin, imin);
                        PVector boxMax = new PVector(kmax, jmax, imax);
                        boolean spV = false;
                        // The cheap box-overlap check runs first, so the separating-axis test is
                        // reached only when the triangle's bounding box touches the cell.
                        if (preAABB(kmin, jmin, imin, kmax, jmax, imax, min(poly.f[l].v[3], poly.f[l].v[6], poly.f[l].v[9]), min(poly.f[l].v[4], poly.f[l].v[7], poly.f[l].v[10]), min(poly.f[l].v[5], poly.f[l].v[8], poly.f[l].v[11]), max(poly.f[l].v[3], poly.f[l].v[6], poly.f[l].v[9]), max(poly.f[l].v[4], poly.f[l].v[7], poly.f[l].v[10]), max(poly.f[l].v[5], poly.f[l].v[8], poly.f[l].v[11]))) {
                            spV = SPETestTriangleAABB(v0, v1, v2, boxMin, boxMax); // triangle - AABB intersection Test
                        }
//AABBcheck
                        boolean inC = AABB(kmin, jmin, imin, kmax, jmax, imax, min(poly.f[l].v[3], poly.f[l].v[6], poly.f[l].v[9]), min(poly.f[l].v[4], poly.f[l].v[7], poly.f[l].v[10]), min(poly.f[l].v[5], poly.f[l].v[8], poly.f[l].v[11]), max(poly.f[l].v[3], poly.f[l].v[6], poly.f[l].v[9]), max(poly.f[l].v[4], poly.f[l].v[7], poly.f[l].v[10]), max(poly.f[l].v[5], poly.f[l].v[8], poly.f[l].v[11]));
                        // The first face that hits marks the cell and breaks. A miss writes 0, so
                        // a cell ends at 0 only when no face hit, and any earlier value for the
                        // cell, fill marks included, is overwritten.
                        if (spV || inC) {
                            xyzarrays[k - 1][j - 1][i - 1] = 1;
                            break;
                        } else {
                            xyzarrays[k - 1][j - 1][i - 1] = 0;
                        }
                    }
                }
            }
        }
    }

//Pre Check test
    public boolean preAABB(float aMinX, float aMinY, float aMinZ, float aMaxX, float aMaxY, float aMaxZ, float bMinX, float bMinY, float bMinZ, float bMaxX, float bMaxY, float bMaxZ) {
        // True when box a (the cell) and box b (the triangle's bounds) overlap on all three axes,
        // touching faces included. For example, a spanning x -50..-43.75 and b spanning -43.75..0
        // overlap. The strict second block is reached only when this one fails.
        if (aMinX <= bMaxX && aMaxX >= bMinX) // X軸においての判定
        {
            if (aMinY <= bMaxY && aMaxY >= bMinY) // Y軸においての判定
            {
                if (aMinZ <= bMaxZ && aMaxZ >= bMinZ) // Z軸においての判定 ( X、Y、Zの3軸すべてで重なった場合衝突 )
                {
                    return true;
                }
            }
        }

        if (bMinX < aMaxX && bMaxX > aMinX) // X軸においての判定
        {
            if (bMinY < aMaxY && bMaxY > aMinY) // Y軸においての判定
            {
                if (bMinZ < aMaxZ && bMaxZ > aMinZ) // Z軸においての判 ( X、Y、Zの3軸すべてで重なった場合衝突 )
                {
                    return true;
                }
            }
        }
        return false;
    }

//AABB Check test
    public boolean AABB(float aMinX, float aMinY, float aMinZ, float aMaxX, float aMaxY, float aMaxZ, float bMinX, float bMinY, float bMinZ, float bMaxX, float bMaxY, float bMaxZ) {
        // True only when box b lies strictly inside box a on every axis; equal coordinates fail. A
        // triangle reaching the cell's wall therefore depends on the separating-axis test.
        if (aMinX < bMinX) // X軸においての判定
        {
            if (bMaxX < aMaxX) // X軸においての判定
            {
                if (aMinY < bMinY) // Y軸においての判定
                {
                    if (bMaxY < aMaxY) // Y軸においての判定
                    {
                        if (aMinZ < bMinZ) // Z軸においての判定
                        {
                            if (bMaxZ < aMaxZ) // Z軸においての判定 
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public float distance(float x1, float y1, float x2, float y2) {
        return sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public boolean intersection(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y) {
        // Two-dimensional segment test. Each product multiplies the sides on which one segment's
        // ends lie relative to the other's line, and both must be non-positive. Crossing and
        // touching segments return true, and collinear ones give zero products and also return
        // true.
        if ((((p1x - p2x) * (p3y - p1y) + (p1y - p2y) * (p1x - p3x)) * ((p1x - p2x) * (p4y - p1y) + (p1y - p2y) * (p1x - p4x))) <= 0
                && (((p3x - p4x) * (p1y - p3y) + (p3y - p4y) * (p3x - p1x)) * ((p3x - p4x) * (p2y - p3y) + (p3y - p4y) * (p3x - p2x))) <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public void mouseDragged() {
        // Rotation is frozen while a file name is pending, between a dialog choice and the frame
        // that consumes it.
        if (getFile == "" && setFile == "") {
            rotx += (mouseY - pmouseY) * rate;
            roty += (mouseX - pmouseX) * rate;
        }
    }  // mouseDragged

    public void mouseWheel(float amount) {
        // Each notch adds 0.1 times its signed count, so three notches one way take the scale from
        // 1 to 1.3.
        expo += amount * 0.1f;
    }

    public void mouseWheel(MouseEvent event) {
        mouseWheel(event.getCount());
    }
// キーボードイベント　KEYCODEで判定 40で下
    public void keyPressed() {
        // The arrow keys keep the cursor within 1..resolution on x and y; its z comes from scan.
        if (keyCode == DOWN) {
            if (my < resolution) {
                my++;
            }
        }
        if (keyCode == UP) {
            if (my > 1) {
                my--;
            }
        }
        if (keyCode == RIGHT) {
            if (mx < resolution) {
                mx++;
            }
        }
        if (keyCode == LEFT) {
            if (mx > 1) {
                mx--;
            }
        }
        // Enter starts a fill at the cursor, and the stack it builds is drained at the end of the
        // next draw.
        if (keyCode == ENTER) {
            // cursor position is 1-based, the voxel array is 0-based
            filling3d(mx - 1, my - 1, mz - 1);
        }
    }

    /**
     * This marks the cell -1 and pushes each 6-connected neighbour that is still 0 and inside the
     * grid, marking it -1 as it is pushed, so that no cell is pushed twice. Wall cells (1) and
     * cells already marked (-1) stop the spread.
     */
    private void filling3d(int x, int y, int z) {

        xyzarrays[x][y][z] = -1;
        if (y > 0 && xyzarrays[x][y - 1][z] == 0) {
            pixelQueueSize++;
            pixelQueuex[pixelQueueSize] = x;
            pixelQueuey[pixelQueueSize] = y - 1;
            pixelQueuez[pixelQueueSize] = z;
            xyzarrays[x][y - 1][z] = -1;
        }
        // Bounds use resolution - 1, so a fill never leaves the active grid even though the array
        // holds 48 cells per side.
        if (x < resolution - 1 && xyzarrays[x + 1][y][z] == 0) {
            pixelQueueSize++;
            pixelQueuex[pixelQueueSize] = x + 1;
            pixelQueuey[pixelQueueSize] = y;
            pixelQueuez[pixelQueueSize] = z;
            xyzarrays[x + 1][y][z] = -1;
        }
        if (y < resolution - 1 && xyzarrays[x][y + 1][z] == 0) {
            pixelQueueSize++;
            pixelQueuex[pixelQueueSize] = x;
            pixelQueuey[pixelQueueSize] = y + 1;
            pixelQueuez[pixelQueueSize] = z;
            xyzarrays[x][y + 1][z] = -1;
        }
        if (x > 0 && xyzarrays[x - 1][y][z] == 0) {
            pixelQueueSize++;
            pixelQueuex[pixelQueueSize] = x - 1;
            pixelQueuey[pixelQueueSize] = y;
            pixelQueuez[pixelQueueSize] = z;
            xyzarrays[x - 1][y][z] = -1;
        }
        if (z < resolution - 1 && xyzarrays[x][y][z + 1] == 0) {
            pixelQueueSize++;
            pixelQueuex[pixelQueueSize] = x;
            pixelQueuey[pixelQueueSize] = y;
            pixelQueuez[pixelQueueSize] = z + 1;
            xyzarrays[x][y][z + 1] = -1;
        }
        if (z > 0 && xyzarrays[x][y][z - 1] == 0) {
            pixelQueueSize++;
            pixelQueuex[pixelQueueSize] = x;
            pixelQueuey[pixelQueueSize] = y;
            pixelQueuez[pixelQueueSize] = z - 1;
            xyzarrays[x][y][z - 1] = -1;
        }
    }

// triangle - AABB intersection Test
// 引数 1 ～ ３三角形の３頂点 boxMin ～ boxMax四角形の最小点と最大点
    public boolean SPETestTriangleAABB(PVector v0, PVector v1, PVector v2, PVector boxMin, PVector boxMax) {
        // Separating-axis test between a triangle and a box. The box is moved to the origin, then
        // thirteen axes are tried, and any axis on which the projections do not overlap proves the
        // two do not touch.
        PVector center = PVector.add(boxMin, boxMax);	//AABBの中心位置を決める
        center.mult(0.5f);
        float half_x = (boxMax.x - boxMin.x) * 0.5f;	//AABBの各辺の長さを半分にしたもの
        float half_y = (boxMax.y - boxMin.y) * 0.5f;
        float half_z = (boxMax.z - boxMin.z) * 0.5f;

        PVector p0 = PVector.sub(v0, center);	//三角形の頂点位置をAABBが原点中心となるように調整
        PVector p1 = PVector.sub(v1, center);
        PVector p2 = PVector.sub(v2, center);

        PVector e0 = PVector.sub(p1, p0);	//三角形の３辺
        PVector e1 = PVector.sub(p2, p1);
        PVector e2 = PVector.sub(p0, p2);

//X軸方向の法線で試す
        float s1a = -(p0.y * (p1.z - p0.z)) + (p0.z * (p1.y - p0.y));
        float s1b = -(p1.y * (p1.z - p0.z)) + (p1.z * (p1.y - p0.y));
        float s1c = -(p2.y * (p1.z - p0.z)) + (p2.z * (p1.y - p0.y));

        // r1 is the box's projection radius on the axis x cross e0, and s1a..s1c project the
        // vertices onto it. The triangle is separated when all three exceed r or all fall below
        // -r. For example, s = 5, 6, 7 with r = 3 gives max(-7, 5) = 5 > 3, so there is no
        // contact.
        float r1 = half_y * abs(e0.z) + half_z * abs(e0.y);

        if (max(-max(max(s1a, s1b), s1c), min(min(s1a, s1b), s1c)) > r1) {
            return false;
        }

//X軸方向の法線で試す
        float s2a = -(p0.y * (p2.z - p1.z)) + (p0.z * (p2.y - p1.y));
        float s2b = -(p1.y * (p2.z - p1.z)) + (p1.z * (p2.y - p1.y));
        float s2c = -(p2.y * (p2.z - p1.z)) + (p2.z * (p2.y - p1.y));

        // The same test on x cross e1 and then x cross e2; the y and z cases follow for each edge.
        float r2 = half_y * abs(e1.z) + half_z * abs(e1.y);

        if (max(-max(max(s2a, s2b), s2c), min(min(s2a, s2b), s2c)) > r2) {
            return false;
        }

//X軸方向の法線で試す
        float s3a = -(p0.y * (p0.z - p2.z)) + (p0.z * (p0.y - p2.y));
        float s3b = -(p1.y * (p0.z - p2.z)) + (p1.z * (p0.y - p2.y));
        float s3c = -(p2.y * (p0.z - p2.z)) + (p2.z * (p0.y - p2.y));

        float r3 = half_y * abs(e2.z) + half_z * abs(e2.y);

        if (max(-max(max(s3a, s3b), s3c), min(min(s3a, s3b), s3c)) > r3) {
            return false;
        }

//Y軸方向の法線で試す
        float s4a = (p0.x * (p1.z - p0.z)) + (-p0.z * (p1.x - p0.x));
        float s4b = (p1.x * (p1.z - p0.z)) + (-p1.z * (p1.x - p0.x));
        float s4c = (p2.x * (p1.z - p0.z)) + (-p2.z * (p1.x - p0.x));

        float r4 = half_x * abs(e0.z) + half_z * abs(e0.x);

        if (max(-max(max(s4a, s4b), s4c), min(min(s4a, s4b), s4c)) > r4) {
            return false;
        }

//Y軸方向の法線で試す
        float s5a = (p0.x * (p2.z - p1.z)) + (-p0.z * (p2.x - p1.x));
        float s5b = (p1.x * (p2.z - p1.z)) + (-p1.z * (p2.x - p1.x));
        float s5c = (p2.x * (p2.z - p1.z)) + (-p2.z * (p2.x - p1.x));

        float r5 = half_x * abs(e1.z) + half_z * abs(e1.x);

        if (max(-max(max(s5a, s5b), s5c), min(min(s5a, s5b), s5c)) > r5) {
            return false;
        }

//Y軸方向の法線で試す
        float s6a = (p0.x * (p0.z - p2.z)) + (-p0.z * (p0.x - p2.x));
        float s6b = (p1.x * (p0.z - p2.z)) + (-p1.z * (p0.x - p2.x));
        float s6c = (p2.x * (p0.z - p2.z)) + (-p2.z * (p0.x - p2.x));

        float r6 = half_x * abs(e2.z) + half_z * abs(e2.x);

        if (max(-max(max(s6a, s6b), s6c), min(min(s6a, s6b), s6c)) > r6) {
            return false;
        }

//Z軸方向の法線で試す
        float s7a = (-p0.x * (p1.y - p0.y)) + (p0.y * (p1.x - p0.x));
        float s7b = (-p1.x * (p1.y - p0.y)) + (p1.y * (p1.x - p0.x));
        float s7c = (-p2.x * (p1.y - p0.y)) + (p2.y * (p1.x - p0.x));

        float r7 = half_x * abs(e0.y) + half_y * abs(e0.x);

        if (max(-max(max(s7a, s7b), s7c), min(min(s7a, s7b), s7c)) > r7) {
            return false;
        }

//Z軸方向の法線で試す
        float s8a = (-p0.x * (p2.y - p1.y)) + (p0.y * (p2.x - p1.x));
        float s8b = (-p1.x * (p2.y - p1.y)) + (p1.y * (p2.x - p1.x));
        float s8c = (-p2.x * (p2.y - p1.y)) + (p2.y * (p2.x - p1.x));

        float r8 = half_x * abs(e1.y) + half_y * abs(e1.x);

        if (max(-max(max(s8a, s8b), s8c), min(min(s8a, s8b), s8c)) > r8) {
            return false;
        }

//Z軸方向の法線で試す
        float s9a = (-p0.x * (p0.y - p2.y)) + (p0.y * (p0.x - p2.x));
        float s9b = (-p1.x * (p0.y - p2.y)) + (p1.y * (p0.x - p2.x));
        float s9c = (-p2.x * (p0.y - p2.y)) + (p2.y * (p0.x - p2.x));

        float r9 = half_x * abs(e2.y) + half_y * abs(e2.x);

        if (max(-max(max(s9a, s9b), s9c), min(min(s9a, s9b), s9c)) > r9) {
            return false;
        }

//X軸方向で試す
        if (max(max(p0.x, p1.x), p2.x) < -half_x || min(min(p0.x, p1.x), p2.x) > half_x) {
            return false;
        }
// Y軸方向で試す
        if (max(max(p0.y, p1.y), p2.y) < -half_y || min(min(p0.y, p1.y), p2.y) > half_y) {
            return false;
        }
// Z軸方向で試す
        if (max(max(p0.z, p1.z), p2.z) < -half_z || min(min(p0.z, p1.z), p2.z) > half_z) {
            return false;
        }

//三角形の法線で試す
        PVector normal = e0.cross(e1);
        float d = normal.dot(p0);

        boolean yn = SPETestAABBPlane(PVector.sub(boxMin, center), PVector.sub(boxMax, center), normal, d);
        if (!yn) {
            return false;
        }
        return true;
    }

// AABB - plane intersection test
    public boolean SPETestAABBPlane(PVector minRel, PVector maxRel, PVector normal, float d) {
        // The corners come in relative to the box centre, so this centre is the zero vector and
        // the test reduces to |d| > r. For example, half extents 3.125 and normal (0, 0, 1) give r
        // = 3.125: d = 4 lies outside, and d = 3 touches.
        PVector center = PVector.add(maxRel, minRel);
        center.mult(0.5f);

        PVector half = PVector.sub(maxRel, center);
        float r = half.x * abs(normal.x) + half.y * abs(normal.y) + half.z * abs(normal.z);

        if (abs(normal.dot(center) - d) > r) {
            return false;
        }
        return true;
    }

    public void fileLoader() {//ファイルの読み込み
        // The extension is the text after the last dot, lowercased. A path without a dot yields
        // the whole path and is ignored.
        String ext = getFile.substring(getFile.lastIndexOf(".") + 1);
        ext = ext.toLowerCase();
        if (ext.equals("stl")) {
            println(ext);
            stl = new STL(this, getFile);
            poly = stl.getPolyData();
            faces = poly.num;
            // The mesh is passed 100, twice FIELD_SIZE, to normalize and is then centred, placing
            // it on the -50..50 grid that voxelize tests.
            poly.normalize(FIELD_SIZE * 2);
            poly.calcBounds();
            poly.center();
        }//ここまでSTL Loader
        // Cleared for every extension, so draw does not retry the same file each frame.
        getFile = "";
    }//ここまでファイル読み込み

    public String getFileName() {
        // The chooser runs later on the Swing event thread and writes getFile itself only when the
        // user approves; a cancelled dialog leaves the field unchanged.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    JFileChooser chooser = new JFileChooser();
                    int returnVal = chooser.showOpenDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = chooser.getSelectedFile();
                        getFile = selectedFile.getPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });//ここまで
        return getFile;
    }

    public String setFileName() {
        // Same pattern for saving: an approved choice writes setFile, and draw exports its next
        // frame to that path.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    JFileChooser chooser = new JFileChooser();
                    int returnVal = chooser.showSaveDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = chooser.getSelectedFile();
                        setFile = selectedFile.getPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return setFile;
    }
//---------------------------------

    public static void main(String args[]) {
        // Starts the sketch in present mode with the given background and stop-button colours.
        PApplet.main(new String[]{"--present", "--bgcolor=#666666", "--stop-color=#cccccc", "A10_Stl_Voxel_Transparency"});
    }
}
