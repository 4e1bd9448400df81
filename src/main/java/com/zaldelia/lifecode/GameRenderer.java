/*
 * Draws every frame of the game with OpenGL ES 2.0. When the surface is created it links four
 * shader programs of its own, looks up their attribute and uniform locations, and loads drawable
 * resources into a texture cache keyed by resource id. Each frame then clears the screen and draws
 * the scene picked by the engine's current screen: the tiled world, a menu, or the focused
 * creature's tile puzzle. Shared overlays follow: sprites, achievement rows, result stars, a
 * dragged background sprite, pause text and a message panel. Matrices, GL locations and the
 * current tint (colorR..colorA) are static fields, so the static draw helpers use whatever program
 * and vertex attributes their caller bound last.
 */
package com.zaldelia.lifecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Bubble;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Sprite;
import app.engine.Actor;
import app.engine.SpriteManager;
import app.engine.Tile;
import app.engine.TileMap;
import app.engine.TraceSprite;

import app.items.AshesItem;
import app.items.AxItem;
import app.items.EggItem;
import app.items.FeatherItem;
import app.items.FlowerItem;
import app.items.KeyItem;
import app.items.KeyItem1;
import app.items.KeyItem2;
import app.items.KeyItem3;
import app.items.LockDoorItem;
import app.items.LockDoorItem1;
import app.items.LockDoorItem2;
import app.items.LockDoorItem3;
import app.items.MeatItem;
import app.items.MilkItem;
import app.items.MushroomItem;
import app.items.PotatoesItem;
import app.items.RifleItem;
import app.items.ShovelItem;
import app.items.TreeBarkItem;
import app.items.TreeWoodItem;
import app.items.WoolItem;

import app.level.MenuLevel;
import app.level.objects.LabeledSprite;
import app.level.objects.TalkingHelper;

import app.entity.Animation;
import app.entity.Blowfly;
import app.entity.Bonfire;
import app.entity.Chicken;
import app.entity.Cloud;
import app.entity.ConstructionSite;
import app.entity.Cow;
import app.entity.Creature;
import app.entity.Dog;
import app.entity.Egg;
import app.entity.Flower;
import app.entity.GardenBed;
import app.entity.Grass;
import app.entity.Hedgehog;
import app.entity.House;
import app.entity.Hunter;
import app.entity.Meat;
import app.entity.Mushroom;
import app.entity.PoorMeat;
import app.entity.Sheep;
import app.entity.Sociable;
import app.entity.Tree;
import app.entity.Water;
import app.entity.Wolf;
import app.entity.Zombie;

// This class implements our custom renderer. Note that the GL10 parameter passed in is unused for OpenGL ES 2.0
// renderers -- the static class GLES20 is used instead.
public class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Written as the ambient color of the full and ambient programs and as the light color of the
     * light program. All ones leaves a multiplied texture unchanged.
     */
    public static float[] whiteColor = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Location of u_MVPMatrix in the no-light program. drawQuad compares a location against this
     * to decide whether afade can be uploaded.
     */
    public static int mvpLocation;
    /**
     * Perspective frustum rebuilt in onSurfaceChanged: x spans -aspect..aspect and y spans -1..1
     * at the near plane z = -1, with the far plane at 10.
     */
    public static float[] projectionMatrix = new float[16];
    /**
     * Scratch model matrix shared by every draw helper. Each helper resets it to identity first,
     * so nothing carries over between calls.
     */
    public static float[] modelMatrix = new float[16];
    public static float[] viewMatrix = new float[16];
    /**
     * Scratch result matrix. Most helpers store projection * (view *) model here just before
     * uploading it.
     */
    public static float[] mvpMatrix = new float[16];
    public static int starTexture;
    /**
     * Integer halves of the surface size in pixels, set in onSurfaceChanged. An odd width of 1081
     * gives 540.
     */
    public static int halfWidth;
    public static int halfHeight;
    public static int pzlTexture;
    /**
     * Current scale of the first result star. While pulse1Active is set it drops by 0.1 per frame,
     * and the pulse ends once it falls below 1.3.
     */
    public static float pulse1Scale;
    public static float pulse2Scale;
    public static float pulse3Scale;
    public static int buttonMinusTexture;
    public static int buttonUpTexture;
    public static int buttonDownTexture;
    /**
     * True when the surface's width/height ratio is under 1.76. 1920x1080 gives 1.777 and is not
     * narrow; 1280x800 gives 1.6 and is narrow. Narrow screens wrap panel text at viewWidth / 1.7
     * instead of viewWidth / 2.5.
     */
    public static boolean narrowScreen;
    /**
     * Last program passed to useProgram. It starts at 0, so the first useProgram call always
     * reaches glUseProgram.
     */
    public static int currentProgram;
    private static final float[] defaultColor = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Unit square from (0,0) to (1,1), interleaved as X, Y, Z, U, V (stride 20 bytes). V is
     * flipped so the bitmap's top row lands at y = 1.
     */
    public static FloatBuffer cardVertexBuffer;
    public static FloatBuffer iconVertexBuffer;
    private static FloatBuffer backgroundVertexBuffer;
    private static FloatBuffer bannerVertexBuffer;
    private static FloatBuffer modelVertexBuffer;
    public static int buttonDeleteTexture;
    public static int authorTexture;
    public static int lockTexture;
    /**
     * Owned by this renderer. Its shaders are set up in onSurfaceCreated through initShaders,
     * after the first textures are loaded.
     */
    public final TextRenderer textRenderer;
    /**
     * Current tint. drawSprite, drawScaledSprite, drawSpriteXY, drawQuad and drawWithMatrix upload
     * these four values to afade, so callers set them before a draw and restore them afterwards.
     * The no-light shader multiplies each texel channel by them.
     */
    public static float colorR = 1.0f;
    public static float colorG = 1.0f;
    public static float colorB = 1.0f;
    public static float colorA = 1.0f;
    public static boolean pulse1Active;
    public static boolean pulse2Active;
    public static boolean pulse3Active;
    public static boolean soundEnabled;
    /**
     * Set by prepareBackground. While it is non-null, onDrawFrame draws it each frame at the
     * engine's pick position on top of the scene.
     */
    public static Animation backgroundSprite;
    public static int unitColorLocation;
    private static FloatBuffer handVertexBuffer;
    public static FloatBuffer squareVertexBuffer;
    private static int fullProgram;
    public static int ambientProgram;
    public static int nolightProgram;
    /**
     * Next texture name handed out by loadTextureWithOptions. It is reset to 0 on each surface
     * creation, together with textureCache.
     */
    static int textureCounter;
    /**
     * Maps a drawable resource id to the GL texture name it was uploaded as. It is replaced in
     * onSurfaceCreated, so after a new surface every loadTexture call uploads again instead of
     * returning an old name.
     */
    public static SparseArray<Integer> textureCache;
    private static int ambientColorLocation;
    public static int positionAttrib;
    public static int texCoordAttrib;
    public static int ambientTexCoordAttrib;
    public static int ambientMvpLocation;
    public static int ambientPositionAttrib;
    public static int fadeLocation;
    /**
     * Animation arrays keyed by a string resource id. It is cleared on surface creation;
     * drawCloudAnimation and prepareBackground read element 0 of an entry and fail if the entry is
     * absent.
     */
    public static SparseArray<Animation[]> spriteCache = new SparseArray<Animation[]>();
    public static int buttonEnterTexture;
    /**
     * Fixed matrix translated to z = -2.5, used as the model matrix of the puzzle background
     * panel.
     */
    private static float[] overlayMatrix = new float[16];
    public static boolean isVisible = true;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Interleaved X, Y, Z, U, V square with the same layout as the card quad. prepareBackground
     * rewrites the U values at index 3 + 5k.
     */
    private static float[] backgroundVertices = {0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 0f,
            1f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f,};
    /**
     * Same layout as backgroundVertices. drawCloudLayer and drawCloudAnimation rewrite its U
     * values in place each time they run.
     */
    private static float[] cloudVertices = {0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 0f,
            1f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f,};
    private int windowTexture;
    private int parentLeftTexture;
    private int parentRightTexture;
    private int parentDownTexture;
    private int parentUpTexture;
    private int logoTexture;
    private int gameOverTexture;
    private int allCompleteTexture;
    /**
     * Open size of the message panel. It moves by 0.35 per frame between 0.2 (closed) and 4 (fully
     * open).
     */
    private float panelScale;
    private int lightProgram;
    private int lightPositionAttrib;
    private int lightVpLocation;
    private int lightMvLocation;
    private int lightTexCoordAttrib;
    private int lightPosLocation;
    private int lightColorLocation;
    private int colorLocation;
    private int ambientColorUniform;
    private int fullMvpLocation;
    private int fullTexCoordAttrib;
    private int fullPositionAttrib;
    private int cameraMatrixLocation;
    public int shadowTexture;
    /**
     * Brightness added to the hovered puzzle tile. It bounces between about 0.2 and 1.6 in steps
     * of pulseStep.
     */
    private float pulseValue = 1.0f;
    private float pulseStep = 0.12f;
    /**
     * Index of the cloud animation frame shown now. It advances every cloudFrameDelay frames and
     * wraps at the animation's frameCount.
     */
    private int cloudFrame = 0;
    private int cloudFrameDelay = 5;
    private int cloudFrameCounter = 5;
    private float heightRatio = 1.7f;
    private float widthRatio = 1.6f;
    private float dragSpeedX = 0.0017f;
    private float dragSpeedY = 0.0015f;
    /**
     * Cleared after the first onSurfaceCreated, so gameState.initWorld() runs once even when the
     * surface is recreated.
     */
    private boolean initPending = true;
    private FloatBuffer panelVertexBuffer;
    private int starPuzzleTexture;
    private int mainMenuTexture;
    private int cloudTexture;
    private int doneTextTexture;
    public int audioOffTexture;
    public int audioOnTexture;
    public int volumeOffTexture;
    public int volumeOnTexture;
    private int brainBackgroundTexture;
    private int noClipTexture;
    private int mapTexture;
    GameEngine gameState;
    /**
     * World units per pixel, computed as 100 / surface size. A 1080-pixel width gives about
     * 0.0926.
     */
    public float pixelToWorldX;
    public float pixelToWorldY;
    private int sunSizeLocation;
    private int normalAttrib;

    /**
     * Builds the direct, native-ordered float buffers that GL reads vertex data from, then creates
     * the text renderer. No GL calls are made here, so it can run before a surface exists.
     */
    public GameRenderer(MyActivity activity) {

        // The overlay sits 2.5 units in front of the camera, the same depth the sprite helpers
        // use.
        Matrix.setIdentityM(overlayMatrix, 0);
        Matrix.translateM(overlayMatrix, 0, 0, 0, -2.5f);
        // Six vertices forming two triangles, (0,0)-(1,0)-(1,1) and (0,0)-(1,1)-(0,1).
        float[] cardData = {
                // X, Y, Z, U, V
                0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 0.0f,};
        // Four bytes per float. Native order is needed because GL reads the raw bytes.
        cardVertexBuffer = ByteBuffer.allocateDirect(cardData.length * 4).order(ByteOrder
                .nativeOrder()).asFloatBuffer();
        // position(0) rewinds after put so a later attribute pointer starts at the first vertex.
        cardVertexBuffer.put(cardData).position(0);

        // Same unit square as the card quad, but with U mirrored: the vertex at x = 0 samples U =
        // 1. Textures drawn with it appear flipped left to right.
        float[] iconData = {
                // X, Y, Z, U, V
                0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                1.0f, 0.0f,};
        iconVertexBuffer = ByteBuffer.allocateDirect(iconData.length * 4).order(ByteOrder
                .nativeOrder()).asFloatBuffer();
        iconVertexBuffer.put(iconData).position(0);

        // A quad whose bottom edge runs from x 0 to 1 at y = 0 and whose top edge runs from x -0.5
        // to 0.5 at y = 0.4. It is flattened and sheared to the left. drawGameScene binds only its
        // positions, to the ambient program, before gameState.prepareFrame().
        float[] bannerData = {
                // X, Y, Z, U, V
                0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.5f, 0.4f, 0.0f,
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.5f, 0.4f, 0.0f, 1.0f, 0.0f, -0.5f,
                0.4f, 0.0f, 0.0f, 0.0f,};
        bannerVertexBuffer = ByteBuffer.allocateDirect(bannerData.length * 4).order
                (ByteOrder.nativeOrder()).asFloatBuffer();
        bannerVertexBuffer.put(bannerData).position(0);

        // Another flattened, sheared quad. Its bottom edge spans x -0.5..0.5 at y = -0.5 and its
        // top edge spans x -1..0.3 at y = -0.3. drawMenuScene binds it as positions before
        // gameState.prepareFrame().
        float[] handData = {
                // X, Y, Z, U, V,
                -0.5f, -0.5f, 0.0f,  0.0f, 1.0f,
                0.5f, -0.5f, 0.0f,  1.0f, 1.0f,
                0.3f, -0.3f, 0.0f,  1.0f, 0.0f,
                -0.5f, -0.5f, 0.0f,  0.0f, 1.0f,
                0.3f,  -0.3f, 0.0f,  1.0f, 0.0f,
                -1.0f, -0.3f, 0.0f,  0.0f, 0.0f,};
        handVertexBuffer = ByteBuffer.allocateDirect(handData.length * 4).order(ByteOrder
                .nativeOrder()).asFloatBuffer();
        handVertexBuffer.put(handData).position(0);

        // Unit square centred on the origin, from -0.5 to 0.5, with V flipped.
        // bindPositionAndTexCoord binds it, so most sprite draws are centred on their x, y.
        float[] squareData = {
                // X, Y, Z, U, V,
                -0.5f, -0.5f, 0.0f,  0.0f, 1.0f,
                0.5f, -0.5f, 0.0f,  1.0f, 1.0f,
                0.5f,  0.5f, 0.0f,  1.0f, 0.0f,
                -0.5f, -0.5f, 0.0f,  0.0f, 1.0f,
                0.5f,  0.5f, 0.0f,  1.0f, 0.0f,
                -0.5f,  0.5f, 0.0f,  0.0f, 0.0f,};
        squareVertexBuffer = ByteBuffer.allocateDirect(squareData.length * 4).order(ByteOrder
                .nativeOrder()).asFloatBuffer();
        squareVertexBuffer.put(squareData).position(0);

        // A 0.3-unit square anchored at the origin with the same interleaved layout.
        float[] minusCellData = {
                // X, Y, Z, U, V,
                0f, 0.0f, 0.0f,  0.0f, 1.0f,
                0.3f, 0.0f, 0.0f,  1.0f, 1.0f,
                0.3f,  0.3f, 0.0f,  1.0f, 0.0f,
                0f, 0.0f,  0.0f,  0.0f, 1.0f,
                0.3f, 0.3f, 0.0f,  1.0f, 0.0f,
                0.0f, 0.3f, 0.0f,  0.0f, 0.0f,};
        ByteBuffer minusCellBuffer = ByteBuffer.allocateDirect(minusCellData.length * 4);
        minusCellBuffer.order(ByteOrder.nativeOrder());
        minusCellBuffer.asFloatBuffer().put(minusCellData).position(0);

        // A 3-by-1 strip anchored at the origin, with UV spanning the whole texture once.
        float[] starCellData = {
                // X, Y, Z, U, V,
                0f, 0.0f, 0.0f,  0.0f, 1.0f,
                3f, 0.0f, 0.0f,  1.0f, 1.0f,
                3f,  1f, 0.0f,  1.0f, 0.0f,
                0f, 0.0f,  0.0f,  0.0f, 1.0f,
                3f, 1f, 0.0f,  1.0f, 0.0f,
                0f, 1f, 0.0f,  0.0f, 0.0f,};
        ByteBuffer starCellBuffer = ByteBuffer.allocateDirect(starCellData.length * 4);
        starCellBuffer.order(ByteOrder.nativeOrder());
        starCellBuffer.asFloatBuffer().put(starCellData).position(0);

        // 120 bytes hold exactly 30 floats, that is six vertices of five floats each. A larger
        // data array would overflow with a BufferOverflowException.
        panelVertexBuffer = ByteBuffer.allocateDirect(120).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // An 11-by-5 quad centred on the origin, used as the puzzle background and as the sun
        // backdrop.
        float[] panelCellData = {
                // X, Y, Z, U, V,
                -5.5f, -2.5f, 0.0f,  0.0f, 1.0f,
                5.5f, -2.5f, 0.0f,  1.0f, 1.0f,
                5.5f,  2.5f, 0.0f,  1.0f, 0.0f,
                -5.5f, -2.5f, 0.0f,  0.0f, 1.0f,
                5.5f,  2.5f, 0.0f,  1.0f, 0.0f,
                -5.5f, 2.5f, 0.0f,  0.0f, 0.0f,};
        panelVertexBuffer.put(panelCellData).position(0);

        // 72 bytes hold 18 floats: six normals of three floats, one per panel vertex.
        sunVertexBuffer = ByteBuffer.allocateDirect(72).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Every normal points along +z. The light shader therefore sees a flat surface facing the
        // camera, and diffuse depends only on the direction to the light.
        float[] sunNormalData = {
                // X, Y, Z,
                0f, 0.0f, 1f,
                0.0f, 0.0f, 1f,
                0.0f, 0.0f, 1f,
                0.0f, 0.0f, 1f,
                0.0f, 0.0f, 1f,
                0.0f, 0.0f, 1f,};
        sunVertexBuffer.put(sunNormalData).position(0);
        textRenderer = new TextRenderer(activity);
    }

    /**
     * Puts U = 0 on left-side vertices and U = uScale on right-side vertices, so the texture spans
     * uScale widths across the quad. It binds only the texture-coordinate attribute; positions
     * must already be bound by the caller. A new direct buffer is allocated on every call.
     */
    public static void drawCloudLayer(float uScale, int iOffset) {
        // The offset of 3 skips X, Y, Z to reach U in each five-float vertex, so indices 3, 8, 13,
        // 18, 23 and 28 are rewritten.
        cloudVertices[0 + 3] = 0.0f;
        cloudVertices[5 + 3] = uScale;
        cloudVertices[10 + 3] = uScale;
        cloudVertices[15 + 3] = 0.0f;
        cloudVertices[20 + 3] = uScale;
        cloudVertices[25 + 3] = 0.0f;
        ByteBuffer cloudBytes = ByteBuffer.allocateDirect(cloudVertices.length * 4);
        cloudBytes.order(ByteOrder.nativeOrder());
        FloatBuffer cloudVertexBuffer = cloudBytes.asFloatBuffer();
        // Starting the buffer at float 3 makes the stride-20 pointer read U, V pairs.
        cloudVertexBuffer.put(cloudVertices).position(0 + 3);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,
                cloudVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
    }

    /**
     * Skips glUseProgram when the id is already current. Any code that calls GLES20.glUseProgram
     * directly would leave currentProgram stale, and a later useProgram for the cached id would
     * then do nothing.
     */
    public static void useProgram(int programId) {
        if (GameRenderer.currentProgram != programId) {
            GLES20.glUseProgram(programId);
            GameRenderer.currentProgram = programId;
        }
    }

    /**
     * A uniform write lands on the program in use, so this affects the ambient program only when
     * that program is current.
     */
    public static void setAmbientColor() {
        GLES20.glUniform4f(ambientColorLocation, whiteColor[0], whiteColor[1], whiteColor[2], whiteColor[3]);
    }

    /**
     * Animates and draws the modal message panel, then its title and wrapped body once it is fully
     * open. It is called last in onDrawFrame, so the panel covers everything drawn before it.
     */
    private void drawPanel() {
        // The panel opens only for a pending message with a non-empty body. A title alone does not
        // open it.
        if (gameState.messagePending && gameState.messageBody.length() != 0) {
            if (panelScale < 4) {
                panelScale += 0.35f;
                if (panelScale > 4) {
                    panelScale = 4f;
                }
            }
        } else {
            // Closing from 4 at 0.35 per frame takes 12 frames to clamp at 0.2 (4 - 11 * 0.35 =
            // 0.15, which is clamped). Opening from 0.2 takes 11 frames (0.2 + 11 * 0.35 = 4.05,
            // clamped to 4).
            if (panelScale > 0.2f) {
                panelScale -= 0.35f;
                if (panelScale < 0.2f) {
                    panelScale = 0.2f;
                }
            }
        }

        // At the closed size of 0.2 nothing is drawn. The 0.21 threshold allows for float error in
        // the repeated subtraction.
        if (panelScale < 0.21f) {
            return;
        }

        // Binds the centred square and its texture coordinates, with an opaque white tint so the
        // window texture shows unchanged.
        GameRenderer.useProgram(nolightProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, windowTexture);
        GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
        GLES20.glUniform4f(fadeLocation, 1.0f, 1.0f, 1.0f, 1.0f);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, -2.5f);
        // At panelScale 4 the window is 4.4 by 4 units, its width stretched by 1.1.
        Matrix.scaleM(modelMatrix, 0, 1.1f * panelScale, panelScale, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // Text color is black. The text renderer keeps its color in a static array that later
        // callers overwrite.
        TextRenderer.color[0] = 0;
        TextRenderer.color[1] = 0;
        TextRenderer.color[2] = 0;
        TextRenderer.color[3] = 1;
        // Text waits until the panel is above 3.9, so it appears only on the last opening frame or
        // once the panel is fully open.
        if (gameState.messageTitle.length() > 0 && panelScale > 3.9f) {
            textRenderer.drawText(0f, 1.72f, 1.8f, gameState.messageTitle);
        }
        if (gameState.messageBody.length() > 0 && panelScale > 3.9f) {
            // The first argument is the wrap width in world units: viewWidth / 1.7 on narrow
            // screens and viewWidth / 2.5 otherwise.
            textRenderer.drawWrappedText(gameState.viewWidth /
                    (narrowScreen ? 1.7f : 2.5f), 1f, 1.3f, gameState.messageBody);
        }
    }

    /**
     * Draws six vertices from whatever position and texture-coordinate attributes are enabled,
     * translated to (x, y) at z = -2.5. No view matrix is applied, so the sprite stays fixed on
     * screen. drawHandle must be the MVP location of the program in use; the static tint goes to
     * fadeLocation, which belongs to the no-light program.
     */
    public static void drawSprite(int drawHandle, float x, float y, int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
        Matrix.translateM(GameRenderer.modelMatrix, 0, x, y, -2.5f);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0,
                GameRenderer.modelMatrix, 0);
        GLES20.glUniformMatrix4fv(drawHandle, 1, false, GameRenderer.mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG,
                GameRenderer.colorB, GameRenderer.colorA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Same as drawSprite, with a uniform scale applied after the translation, so the sprite grows
     * around its own origin: the centre for the square quad, the lower-left corner for the card
     * quad.
     */
    public static void drawScaledSprite(int drawHandle, float x, float y, int textureId, float scale) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
        Matrix.translateM(GameRenderer.modelMatrix, 0, x, y, -2.5f);
        Matrix.scaleM(GameRenderer.modelMatrix, 0, scale, scale, 1.0f);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0,
                GameRenderer.modelMatrix, 0);
        GLES20.glUniformMatrix4fv(drawHandle, 1, false, GameRenderer.mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG,
                GameRenderer.colorB, GameRenderer.colorA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Like drawScaledSprite, but with separate x and y scales, for example 5 by 2.5 for the menu
     * logo.
     */
    public static void drawSpriteXY(int drawHandle, float x, float y, int textureId, float scaleX,
                             float scaleY) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
        Matrix.translateM(GameRenderer.modelMatrix, 0, x, y, -2.5f);
        Matrix.scaleM(GameRenderer.modelMatrix, 0, scaleX, scaleY, 1.0f);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0,
                GameRenderer.modelMatrix, 0);
        GLES20.glUniformMatrix4fv(drawHandle, 1, false, GameRenderer.mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG,
                GameRenderer.colorB, GameRenderer.colorA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Uses the given color for afade instead of the static tint, and leaves colorR..colorA
     * untouched.
     */
    public static void drawTintedSprite(int drawHandle, float x, float y, int textureId,
                                        float scale, float colR, float colG, float colB, float colA) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
        Matrix.translateM(GameRenderer.modelMatrix, 0, x, y, -2.5f);
        Matrix.scaleM(GameRenderer.modelMatrix, 0, scale, scale, 1.0f);
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, GameRenderer.projectionMatrix, 0,
                GameRenderer.modelMatrix, 0);
        GLES20.glUniformMatrix4fv(drawHandle, 1, false, GameRenderer.mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.fadeLocation, colR, colG, colB, colA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Draws the focused creature's current zone as a tile puzzle: a background panel, the pointer,
     * and for each tile a tinted backdrop with its image, icon, exit star and connector pieces
     * layered on top. Last comes a zone title marking which neighbouring zones exist.
     */
    private void drawBrainScene() {
        // The cast needs focusedSprite to be a Creature or null. Any other type throws
        // ClassCastException.
        final Creature focused = ((Creature) gameState.focusedSprite);
        // Switching program before the null check means the no-light program is current even when
        // nothing is drawn.
        GameRenderer.useProgram(nolightProgram);
        if (focused == null) {
            return;
        }

        // Outside the root zone the blue channel is multiplied by 1.5, which gives the background
        // a bluer cast. The value is reset to 1 once the panel is drawn.
        GameRenderer.colorB = (focused.currentZone == focused.getRootZone()) ? 1.0f : 1.5f;
        // The background uses the fixed overlay matrix, so it sits at z = -2.5 regardless of the
        // pointer or the camera.
        Matrix.multiplyMM(GameRenderer.mvpMatrix, 0, projectionMatrix, 0, overlayMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, GameRenderer.mvpMatrix, 0);

        // The panel buffer is bound separately from the square because its vertices span 11 by 5
        // units rather than 1 by 1.
        panelVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, panelVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        // Moving to float 3 makes the second pointer read U, V from the same interleaved buffer.
        panelVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, panelVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        GLES20.glUniform4f(fadeLocation, GameRenderer.colorR, GameRenderer.colorG, GameRenderer.colorB, GameRenderer.colorA);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, brainBackgroundTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        GameRenderer.colorB = 1.0f;

        // The pointer sprite draws itself first. The square is then rebound, because the pointer's
        // draw may leave other attributes enabled.
        Sprite pointer = gameState.pointerSprite;
        pointer.draw();
        final Herd zone = focused.currentZone;
        GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
        GameRenderer.colorR = 1.0f;
        GameRenderer.colorG = 1.0f;
        GameRenderer.colorB = 1.0f;
        // A faint puzzle piece at 20% alpha under the pointer shows where the pointer is.
        GameRenderer.colorA = 0.2f;
        GameRenderer.drawScaledSprite(mvpLocation, pointer.posX, pointer.posY, Animal.puzzleTexture, 0.8f);
        GameRenderer.colorA = 1.0f;
        // Each tile starts white and then gets one tint. Exit tiles are orange (1.1, 0.6, 0). A
        // child of a condition is green-tinted on its true branch and red-tinted otherwise. A
        // condition tile is blue, and a tile with a kind is cyan.
        for (final Tile item : zone.getItems()) {
            GameRenderer.colorR = 1.0f;
            GameRenderer.colorG = 1.0f;
            GameRenderer.colorB = 1.0f;
            // Exit takes precedence, so an exit tile that is also a condition's child is still
            // orange.
            if (item.isExit) {
                GameRenderer.colorR = 1.1f;
                GameRenderer.colorG = 0.6f;
                GameRenderer.colorB = 0.0f;
            } else {
                // The parent check comes before the tile's own type, so a condition nested under
                // another condition gets its branch color, not blue.
                Tile parent = item.parent;
                if (parent instanceof ConditionNode) {
                    if (item == ((ConditionNode) parent).trueNext) {
                        GameRenderer.colorR = 0.2f;
                        GameRenderer.colorG = 0.7f;
                    } else {
                        GameRenderer.colorR = 0.7f;
                        GameRenderer.colorG = 0.2f;
                    }
                    GameRenderer.colorB = 0.2f;
                } else if (item instanceof ConditionNode) {
                    GameRenderer.colorR = 0.2f;
                    GameRenderer.colorG = 0.5f;
                    GameRenderer.colorB = 1.0f;
                } else if (item.kind != null) {
                    GameRenderer.colorR = 0.2f;
                    GameRenderer.colorG = 0.9f;
                    GameRenderer.colorB = 0.9f;
                }
            }

            // Only the hovered tile pulses, and only while the hover sprite is inactive.
            if (gameState.hoveredTile == item && !gameState.hoverSprite.active) {
                // The step reverses when the value leaves 0.2..1.6. Starting at 1.0 with step
                // 0.12, the value climbs 1.12, 1.24 and on until it passes 1.6, then falls back
                // below 0.2 and turns again.
                if (pulseValue >= 1.6f || pulseValue < 0.2f) {
                    pulseStep = -pulseStep;
                }
                // Adding the same amount to every channel brightens toward white. Channels above 1
                // still scale the texel up before the output is clamped.
                pulseValue += pulseStep;
                GameRenderer.colorR += pulseValue;
                GameRenderer.colorG += pulseValue;
                GameRenderer.colorB += pulseValue;
            }

            // Draws the puzzle backdrop scaled to 0.8 and uploads the tile's transform and tint.
            // The image, icon, star and connector draws below add no transform of their own, so
            // they reuse this transform and stack on the same spot.
            GameRenderer.drawScaledSprite(mvpLocation, item.posX, item.posY, Animal.puzzleTexture, 0.8f);

            // These assignments change only the static fields. afade on the GPU keeps the value
            // drawScaledSprite uploaded until the next helper uploads it again.
            GameRenderer.colorR = 1.0f;
            GameRenderer.colorG = 1.0f;
            GameRenderer.colorB = 1.0f;

            // Draws the tile type's image over the backdrop with the same six vertices.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, item.typeInfo.imageId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            // An icon resource id that has no entry in textureCache is skipped rather than drawn.
            final Integer itemIcon = item.icon;
            if (itemIcon != null) {
                final Integer iconTexture = getTexture(itemIcon);
                if (iconTexture != null) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iconTexture);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                }
            }

            // Exit tiles get a star overlay on top of their image.
            if (item.isExit) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.starPuzzleTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }

            // A connector piece is drawn toward the right or lower neighbour. Which of the two
            // pieces is used depends on whether that neighbour is this tile's child or its parent.
            int texture;
            // When the right neighbour's parent is this tile, the piece points right. Otherwise
            // the link runs the other way and the left-pointing piece is used.
            if (item.rightNeighbor != null) {
                texture = this.parentRightTexture;
                // For a condition's child, the static tint is set to green on the true branch and
                // red otherwise; for a plain parent it is set to black.
                if (item.rightNeighbor.parent == item) { // right neighbor is child
                    if ((item instanceof ConditionNode))
                        if (((ConditionNode) item).trueNext != item.rightNeighbor) {
                            GameRenderer.colorR = 1f;
                            GameRenderer.colorG = 0f;
                        } else {
                            GameRenderer.colorR = 0f;
                            GameRenderer.colorG = 1f;
                        }
                    else {
                        GameRenderer.colorR = 0f;
                        GameRenderer.colorG = 0f;
                    }
                } else {
                    // Here this tile is treated as the child, so the color follows whether this
                    // tile is the neighbouring condition's trueNext.
                    texture = this.parentLeftTexture;
                    if (item.rightNeighbor instanceof ConditionNode)
                        if (((ConditionNode) item.rightNeighbor).trueNext != item) {
                            GameRenderer.colorR = 1f;
                            GameRenderer.colorG = 0f;
                        } else {
                            GameRenderer.colorR = 0f;
                            GameRenderer.colorG = 1f;
                        }
                    else {
                        GameRenderer.colorR = 0f;
                        GameRenderer.colorG = 0f;
                    }
                }
                // Blue is cleared for every connector color choice, then all three channels return
                // to white after the draw.
                GameRenderer.colorB = 0.0f;

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                GameRenderer.colorR = 1.0f;
                GameRenderer.colorG = 1.0f;
                GameRenderer.colorB = 1.0f;
            }

            // Same rule as the right neighbour, on the vertical axis: the down piece when the
            // lower neighbour is a child, the up piece otherwise.
            if (item.downNeighbor != null) {

                if (item.downNeighbor.parent == item) {
                    texture = this.parentDownTexture;
                    if ((item instanceof ConditionNode))
                        if (((ConditionNode) item).trueNext != item.downNeighbor) {
                            GameRenderer.colorR = 1f;
                            GameRenderer.colorG = 0f;
                        } else {
                            GameRenderer.colorR = 0f;
                            GameRenderer.colorG = 1f;
                        }
                    else {
                        GameRenderer.colorR = 0f;
                        GameRenderer.colorG = 0f;
                    }
                } else {
                    texture = this.parentUpTexture;
                    if (item.downNeighbor instanceof ConditionNode)
                        if (((ConditionNode) item.downNeighbor).trueNext != item) {
                            GameRenderer.colorR = 1f;
                            GameRenderer.colorG = 0f;
                        } else {
                            GameRenderer.colorR = 0f;
                            GameRenderer.colorG = 1f;
                        }
                    else {
                        GameRenderer.colorR = 0f;
                        GameRenderer.colorG = 0f;
                    }
                }
                GameRenderer.colorB = 0.0f;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                GameRenderer.colorR = 1.0f;
                GameRenderer.colorG = 1.0f;
                GameRenderer.colorB = 1.0f;
            }
            // When the engine's indicator flag is set, the no-clip icon is drawn at (2.1, -0.7),
            // brightened by the current pulse value.
            if (gameState.showIndicator) {
                GameRenderer.colorR += pulseValue;
                GameRenderer.colorG += pulseValue;
                GameRenderer.colorB += pulseValue;
                GameRenderer.drawScaledSprite(mvpLocation, 2.1f, -0.7f, this.noClipTexture, 0.7f);
                GameRenderer.colorR = 1.0f;
                GameRenderer.colorG = 1.0f;
                GameRenderer.colorB = 1.0f;
            }
        }

        // The title arrows show which neighbouring zones exist. With three zones, index 1 shows
        // "<< name >>", index 0 shows "name >>" and index 2 shows "<< name". A single zone gets no
        // title.
        CopyOnWriteArrayList<Herd> zones = focused.getZones();
        int index = zones.indexOf(zone);
        int count = zones.size();
        TextRenderer.color[0] = 1.0f;
        TextRenderer.color[1] = 1.0f;
        TextRenderer.color[2] = 0.0f; // yellow
        TextRenderer.color[3] = 1.0f;
        // Both conditions hold only for a middle zone, so the outer zones fall through to the
        // one-sided forms.
        if (index > 0 && index < count - 1) {
            textRenderer.drawText(0.0f, 2.3f, 1.5f, "<< " + zone.name + " >>");
        } else if (index < count - 1)
            textRenderer.drawText(0.0f, 2.3f, 1.5f, zone.name + " >>");
        else if (index > 0)
            textRenderer.drawText(0.0f, 2.3f, 1.5f, "<< " + zone.name);
    }

    /**
     * Advances the engine one tick and draws the world: the textured tile mesh through the full
     * program, then every visible non-grass object through the ambient program, then the result
     * stars and finish time while a level is shown. It returns at once when no TileMap has been
     * set.
     */
    private void drawGameScene() {
        // Read once into a local so a setModel call from another thread cannot swap the map
        // halfway through the checks.
        final TileMap tileMap = currentModel;
        if (tileMap == null)
            return;

        // The tick runs before anything is drawn, so objects are drawn in their updated state.
        gameState.tickFrame();

        useProgram(fullProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The vertex buffer is rebuilt only when the engine marks the map dirty. Otherwise the
        // buffer from the last rebuild is reused every frame.
        if (gameState.modelDirty) {
            gameState.modelDirty = false;
            modelVertexBuffer = ByteBuffer.allocateDirect(tileMap.vertices.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            modelVertexBuffer.put(tileMap.vertices).position(0);
        }
        // White ambient leaves the map texture's colors unchanged in the full program's fragment
        // shader.
        GLES20.glUniform4f(this.ambientColorUniform, GameRenderer.whiteColor[0],
                GameRenderer.whiteColor[1], GameRenderer.whiteColor[2], GameRenderer.whiteColor[3]);

        // The map uses the same stride-20 X, Y, Z, U, V layout as the sprite quads.
        modelVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.fullPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4,
                modelVertexBuffer);
        // Moving the buffer to U before binding texture coordinates gives a pointer offset of 12
        // bytes. Moving it before the enable call does not change the position pointer already
        // set.
        modelVertexBuffer.position(3);
        GLES20.glEnableVertexAttribArray(this.fullPositionAttrib);

        GLES20.glVertexAttribPointer(this.fullTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,
                modelVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.fullTexCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mapTexture);

        // The mesh sits 1.47 units along -z, then goes through the view matrix.
        Matrix.setIdentityM(modelMatrix, 0);
        final float distance = 1.47f;
        Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, -distance);
        // u_CameraMatrix gets view * model, which the vertex shader uses for v_Position. mvpMatrix
        // is then reused in place to hold projection * view * model.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(this.cameraMatrixLocation, 1, false, mvpMatrix, 0);

        // multiplyMM reads mvpMatrix as its right operand while writing it. The order of the two
        // uploads matters, because the camera matrix must be sent before mvpMatrix is overwritten.
        Matrix.multiplyMM(mvpMatrix, 0, GameRenderer.projectionMatrix, 0, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(this.fullMvpLocation, 1, false, mvpMatrix, 0);

        if (currentModel == null)
            return;

        // indexCount is used as the vertex count of a non-indexed triangle draw, so it must be a
        // multiple of 3 and at most vertices.length / 5.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, currentModel.indexCount);

        GameRenderer.useProgram(ambientProgram);
        // The unit color multiplies texels down to 10% brightness. Alpha 0.4 when dimmed or 1.0
        // otherwise controls how solid those dark draws appear.
        if (gameState.dimmed) {
            GLES20.glUniform4f(unitColorLocation, 0.1F, 0.1f, 0.1f, .4f);
        } else {
            GLES20.glUniform4f(unitColorLocation, 0.1F, 0.1f, 0.1f, 1.0f);
        }

        // Only positions are bound here. Texture coordinates come from whatever array was bound to
        // the ambient program's texture attribute earlier.
        bannerVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(ambientPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, bannerVertexBuffer);
        GLES20.glEnableVertexAttribArray(ambientPositionAttrib);
        // Runs with the sheared banner quad as the bound positions. The card quad is bound right
        // after, for the object draws.
        gameState.prepareFrame();

        GameRenderer.setAmbientColor();
        // The ambient color is reset to white after prepareFrame, so object draws start untinted.
        cardVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(ambientPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, cardVertexBuffer);
        GLES20.glEnableVertexAttribArray(ambientPositionAttrib);

        // Grass entries and null slots in the object list are skipped.
        for (Actor sprite : gameState.world.getObjects()) {
            if (sprite == null || sprite instanceof Grass)
                continue;
            // Every non-grass object steps its fade whether or not it is in view. Only objects in
            // view are drawn.
            sprite.fadeOut();
            if (gameState.isInView(sprite.getPosX(), sprite.getPosY()))
                sprite.draw();
        }
        // Pairs with prepareFrame above, after all objects are drawn.
        gameState.finishFrame();

        // The intro sprite's active flag suppresses the score row and finish time. The menu level
        // is excluded as well.
        if (gameState.inLevel) {
            if (!gameState.introSprite.active) {
                Level level = gameState.level;
                if (level != null && !(level instanceof MenuLevel)) {
                    // Each earned star is drawn on the card quad at z = -2.0, 0.5 units apart from
                    // x = -1.0. A score of 3 puts stars at x -1.0, -0.5 and 0.0, with their
                    // lower-left corners at y = 0.
                    if (level.tempScore > 0) {
                        GameRenderer.useProgram(nolightProgram);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, starTexture);
                        cardVertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, cardVertexBuffer);
                        GLES20.glEnableVertexAttribArray(positionAttrib);
                        cardVertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4, cardVertexBuffer);
                        GLES20.glEnableVertexAttribArray(texCoordAttrib);
                        // The loop reads gameState.level again rather than the local level, so
                        // both must refer to the same Level.
                        for (int s = 0; s < gameState.level.tempScore; s++) {
                            Matrix.setIdentityM(modelMatrix, 0);
                            Matrix.setIdentityM(mvpMatrix, 0);
                            // mvpMatrix is reset to identity before the multiply, but multiplyMM
                            // overwrites all 16 values anyway.
                            Matrix.translateM(modelMatrix, 0, -1.0f + s * 0.5f, 0.0f, -2.0f);
                            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
                            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                        }
                    }
                    TextRenderer.color[0] = 0;
                    TextRenderer.color[1] = 0;
                    TextRenderer.color[2] = 0;
                    TextRenderer.color[3] = 1;
                    // The finish label comes from a string resource, followed by the level's move
                    // count.
                    textRenderer.drawText(-0.2f, -1.4f, 1.5f, gameState.getString
                            (com.zaldelia.lifecode.R.string.finishtime) + " " + gameState.level.tempMoves);
                }
            }
            // onStop is called on every frame drawn while inLevel is true, not once per level.
            final Level currentLevel = gameState.level;
            if (currentLevel != null)
                currentLevel.onStop();
        }
    }

    /**
     * Draws menu-style screens (main menu, settings and the scPole screen): a sun-lit backdrop,
     * the sun, the HUD, the level tracker, the logo on level 0, the world objects, then speech
     * bubbles and clouds.
     */
    private void drawMenuScene() {
        // Places the camera at (0, 0, -4) looking along +z. drawQuad and drawOrbit depend on this
        // view matrix for world-space sprites.
        GameRenderer.setViewLookAt(0f, 0f);
        // The backdrop goes through the light program, so its brightness depends on where the sun
        // sprite is.
        drawSun(mainMenuTexture);

        // drawSun leaves the panel quad bound, so the square is rebound before the sun sprite
        // draws.
        GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
        gameState.sunSprite.draw();

        // The HUD and level tracker draw with the ambient program's attributes bound to the
        // square.
        GameRenderer.bindPositionAndTexCoord(ambientPositionAttrib, ambientTexCoordAttrib);
        gameState.hudTop.update();
        gameState.hudBottom.update();
        gameState.levelTracker.draw();
        gameState.hud.draw();

        // Binding the square to the no-light program prepares for the logo draw.
        GameRenderer.useProgram(nolightProgram);
        GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);

        final Level level = gameState.level;
        if (level == null)
            return;

        // Level 0 shows the logo, stretched 5 by 2.5 at y = 1.4.
        if (level.number == 0) {
            GameRenderer.drawSpriteXY(mvpLocation, 0, 1.4f, this.logoTexture, 5, 2.5f);
        }

        // Alpha 0.7 on a 10% gray unit color makes the hand-quad draws dark and partly
        // transparent.
        GameRenderer.useProgram(ambientProgram);
        GLES20.glUniform4f(unitColorLocation, 0.1F, 0.1f, 0.1f, .7f);
        // The sheared hand quad is bound as positions only, for prepareFrame.
        handVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(ambientPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, handVertexBuffer);
        GLES20.glEnableVertexAttribArray(ambientPositionAttrib);
        // The square replaces the hand quad right after prepareFrame, so objects draw as centred
        // squares.
        gameState.prepareFrame();

        GameRenderer.setAmbientColor();
        squareVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(ambientPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4, squareVertexBuffer);
        GLES20.glEnableVertexAttribArray(ambientPositionAttrib);

        // Unlike drawGameScene, this loop draws every object without a view test or a Grass skip.
        // Null entries are not checked here.
        for (Actor sprite : gameState.world.getObjects()) {
            sprite.fadeOut();
            sprite.draw();
        }

        // Secondary objects are drawn only while the engine's debug overlay flag is set.
        if (GameEngine.debugOverlay) {
            if (ObjectManager.secondaryObjects != null) {
                for (Actor sprite : ObjectManager.secondaryObjects) {
                    sprite.draw();
                }
            }
        }
        // The square is rebound before finishFrame, because object draws may have left another
        // buffer bound to the position attribute.
        squareVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(ambientPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4,
                squareVertexBuffer);
        GLES20.glEnableVertexAttribArray(ambientPositionAttrib);
        gameState.finishFrame();

        // Bubbles and clouds come after the objects, so they sit on top of them.
        drawBubbles();
        drawCloudAnimation();
    }

    /**
     * Logs and throws on the first pending GL error, so the loop body runs at most once.
     */
    private void checkGlError(String glOperation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("ERROR", glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    /**
     * Compiles both shaders and links them into a program. It returns 0 when compiling or linking
     * fails, and a failed program is deleted. Callers treat 0 as failure.
     */
    private int linkProgram(String vertexShader, String fragmentShader) {
        int vertexShaderId = this.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertexShaderId == 0) {
            this.checkGlError("loadShader GL_VERTEX_SHADER");
            return 0;
        }
        int fragmentShaderId = this.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragmentShaderId == 0) {
            this.checkGlError("loadShader GL_FRAGMENT_SHADER");
            return 0;
        }
        // glCreateProgram returns 0 on failure. In that case 0 is returned without attaching
        // anything.
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShaderId);
            this.checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShaderId);
            this.checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On a link failure the info log is written to logcat before the program is deleted.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("ERROR", "Could not link program: ");
                Log.e("ERROR", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * drawQuad at depth -1.5, one unit nearer the camera than the screen-fixed sprites at -2.5.
     */
    public static void drawTexturedQuad(int textureId, int matrixLocation, float x, float y,
                                        float scaleX, float scaleY, int vertexCount) {
        GameRenderer.drawQuad(textureId, matrixLocation, x, y, scaleX, scaleY,
                vertexCount, -1.5f);
    }

    /**
     * Draws a world-space quad: unlike drawSprite it includes viewMatrix, so it moves with the
     * camera. The fade uniform is uploaded only when the matrix location is the no-light
     * program's, since the ambient program has no afade.
     */
    public static void drawQuad(int textureId, int matrixLocation, float x, float y, float scaleX,
                         float scaleY, int vertexCount, float z) {
        // vertexCount lets callers draw a buffer longer than one quad, as long as it is a multiple
        // of 3.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
        Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
        Matrix.translateM(GameRenderer.modelMatrix, 0, x, y, z);
        // Skipping the scale when both factors are 1 leaves an identity scale out of the matrix
        // work.
        if (scaleX != 1f || scaleY != 1f) {
            Matrix.scaleM(GameRenderer.modelMatrix, 0, scaleX, scaleY, 1.0f);
        }
        // mvp = projection * view * model. The second multiply reads mvpMatrix while writing it.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, GameRenderer.projectionMatrix, 0, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, GameRenderer.mvpMatrix, 0);
        if (matrixLocation == mvpLocation)
            GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG,
                    GameRenderer.colorB, GameRenderer.colorA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    /**
     * Draws the 11-by-5 panel quad through the light program. Each fragment's brightness falls off
     * with its distance from the sun sprite's screen position, scaled by the sun size. textureId
     * is the backdrop image.
     */
    private void drawSun(int textureId) {
        GameRenderer.useProgram(lightProgram);
        // The sun sprite's screen position is used as the light position in the same space as
        // v_Position, which here is model-space only.
        final float lightPosition[] = gameState.sunSprite.screenPosition;
        GLES20.glUniform3f(lightPosLocation, lightPosition[0], lightPosition[1], lightPosition[2]);
        GLES20.glUniform4f(lightColorLocation, GameRenderer.whiteColor[0],
                GameRenderer.whiteColor[1], GameRenderer.whiteColor[2], GameRenderer.whiteColor[3]);

        // Normals are tightly packed (stride 0) in their own buffer, three floats per vertex, one
        // per panel vertex.
        sunVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 0,
                sunVertexBuffer);
        GLES20.glEnableVertexAttribArray(normalAttrib);

        // sunSize = pixelHeight / min(pixelWidth, pixelHeight) * 3.4 * sunScale. In landscape
        // 1920x1080 the ratio is 1, giving 3.4 * sunScale. In portrait 1080x1920 the ratio is
        // 1.78, giving about 6.04 * sunScale.
        float minPixels = Math.min(gameState.pixelWidth, gameState.pixelHeight);
        sunSize = gameState.pixelHeight / minPixels * 3.4f * gameState.sunScale;

        GLES20.glUniform1f(sunSizeLocation, sunSize);

        // uMVmatr gets the model matrix alone, with the quad at z = -2.0, so lighting is computed
        // without the view matrix.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 0f, 0.0f, -2.0f);
        GLES20.glUniformMatrix4fv(this.lightMvLocation, 1, false, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        // The uniform named u_VPMatrix gets projection * model, and the shader applies it directly
        // to positions.
        GLES20.glUniformMatrix4fv(this.lightVpLocation, 1, false, mvpMatrix, 0);

        GLES20.glUniform4f(this.colorLocation, defaultColor[0], defaultColor[1], defaultColor[2], defaultColor[3]);

        // Texture coordinates come from float 3 of the panel buffer, positions from float 0, both
        // with a 20-byte stride. The order of the two bindings does not matter.
        panelVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(this.lightTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,
                panelVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.lightTexCoordAttrib);

        panelVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.lightPositionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4,
                panelVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.lightPositionAttrib);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Draws eight cloud quads in mirrored pairs below groundY. Each pair is offset from the centre
     * by cloudOffset divided by 1, 2, 3, 3.3 or 4. It only draws while the engine's debug overlay
     * flag is set.
     */
    private void drawClouds() {
        if (!GameEngine.debugOverlay) {
            return;
        }
        // The square is rebound because the caller may have left another buffer on the position
        // attribute.
        GameRenderer.useProgram(nolightProgram);
        GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cloudTexture);
        Matrix.setIdentityM(modelMatrix, 0);
        // The first pair moves outward at the full cloudOffset. Later pairs divide it by larger
        // numbers and therefore move less.
        Matrix.translateM(modelMatrix, 0, this.cloudOffset, gameState.groundY - 0.5f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        // One fade upload, dark gray at 80% alpha, serves all eight draws, since none of the calls
        // below upload afade again.
        GLES20.glUniform4f(fadeLocation, 0.3f, 0.3f, 0.3f, 0.8f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, -this.cloudOffset, gameState.groundY - 0.5f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // The second pair starts 0.5 units from the centre and moves at half the rate.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 0.5f + this.cloudOffset / 2.0f,
                gameState.groundY - 0.4f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, -0.5f - this.cloudOffset / 2.0f,
                gameState.groundY - 0.4f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // The outer pairs sit lower (groundY - 0.7 and - 0.9) and move at one third and 1 / 3.3 of
        // the rate.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 1.5f + this.cloudOffset / 3.0f,
                gameState.groundY - 0.7f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, -1.5f - this.cloudOffset / 3.0f,
                gameState.groundY - 0.7f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 2.0f + this.cloudOffset / 3.3f,
                gameState.groundY - 0.9f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, -2.0f - this.cloudOffset / 3.3f,
                gameState.groundY - 0.9f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 2.0f + this.cloudOffset / 4.0f,
                gameState.groundY - 0.4f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, -2.0f - this.cloudOffset / 4.0f,
                gameState.groundY - 0.4f, -2.5f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Places a quad on a circle of radius 8.5 centred 9 units below y, then rotates it by the same
     * angle so its top faces away from the centre. The MVP goes to the ambient program's location,
     * so the ambient program must be current. The uniform scale comes from scaleY.
     */
    public static void drawOrbit(int texId, float scaleX, float y, float scaleY, float z, float angle) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        Matrix.setIdentityM(GameRenderer.mvpMatrix, 0);
        Matrix.setIdentityM(GameRenderer.modelMatrix, 0);
        final float r = 8.5f;
        // position on a circle of radius r centred 9 units below, the angle counted from the top
        final double angleR = (90 + angle) * 0.017453292f;
        // angle 0 gives x = 0 and y = y - 0.5, the top of the circle. angle 90 gives x = -8.5 and
        // y = y - 9, a quarter turn to the left.
        final float x = (float) Math.cos(angleR) * r;
        y = -9f + y + (float) Math.sin(angleR) * r;
        Matrix.translateM(GameRenderer.modelMatrix, 0, x, y, z);
        // The rotation comes after the translation, so the quad turns around its own position, not
        // around the circle's centre.
        Matrix.rotateM(GameRenderer.modelMatrix, 0, angle, 0f, 0f, 1f);
        if (scaleY != 1f)
            Matrix.scaleM(GameRenderer.modelMatrix, 0, scaleY, scaleY, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, GameRenderer.projectionMatrix, 0, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GameRenderer.ambientMvpLocation, 1, false, GameRenderer.mvpMatrix,
                0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Moves cloudOffset toward its target depending on whether any cloud units exist, draws the
     * cloud pairs while it moves, and once clouds are settled draws one large, faint, animated
     * cloud overlay across the view.
     */
    private void drawCloudAnimation() {
        boolean draw = false;
        // While a cloud unit exists the offset climbs by 0.1 per frame. From -5.0 it takes about
        // 53 frames to reach 0.3, and only then is draw set.
        if (gameState.countUnits(com.zaldelia.lifecode.R.string.cloud) > 0) {
            if (cloudOffset < 0.3f) {
                cloudOffset += 0.1f;
            } else {
                draw = true;
            }
            drawClouds();
        } else {
            // Without cloud units the offset falls only while it is above viewWidth - 1. Otherwise
            // it stays where it is and no clouds are drawn.
            if (cloudOffset > gameState.viewWidth - 1f) {
                cloudOffset -= 0.1f;
                drawClouds();
            }
        }
        // The animated overlay is drawn only on frames where the offset has settled at 0.3 or
        // above.
        if (!draw)
            return;
        GameRenderer.useProgram(nolightProgram);

        squareVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4,
                squareVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        // Needs an entry for the cloud string id in spriteCache. get returns null otherwise, and
        // indexing it throws.
        Animation cloudAnimation = spriteCache.get(com.zaldelia.lifecode.R.string
                .cloud)[0];
        // shift the U coordinates to the current animation frame
        float uOffset = cloudFrame * cloudAnimation.frameDuration;
        // Left vertices get uOffset and right vertices get uOffset + frameDuration, so exactly one
        // frame of the strip shows.
        cloudVertices[3 + 0] = uOffset;
        cloudVertices[3 + 5] = uOffset + cloudAnimation.frameDuration;
        cloudVertices[3 + 10] = uOffset + cloudAnimation.frameDuration;
        cloudVertices[3 + 15] = uOffset;
        cloudVertices[3 + 20] = cloudAnimation.frameDuration + uOffset;
        cloudVertices[3 + 25] = uOffset;

        // A fresh direct buffer is allocated on every frame the overlay is drawn.
        ByteBuffer cloudBytes = ByteBuffer.allocateDirect(cloudVertices.length * 4);
        cloudBytes.order(ByteOrder.nativeOrder());
        FloatBuffer cloudVertexBuffer = cloudBytes.asFloatBuffer();
        cloudVertexBuffer.put(cloudVertices).position(3);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,
                cloudVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        // The counter starts at 5 and counts down each drawn frame, so the frame advances every
        // cloudFrameDelay (5) frames and wraps to 0 after frameCount - 1.
        if (--cloudFrameCounter <= 0) {
            cloudFrameCounter = cloudFrameDelay;
            if (cloudFrame + 1 >= cloudAnimation.frameCount)
                cloudFrame = 0;
            else
                cloudFrame++;
        }
        // A strong blue bias with 10% alpha keeps the overlay faint.
        GLES20.glUniform4f(fadeLocation, 0.1f, 0.1f, 0.6f, 0.1f);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cloudAnimation.drawableId);
        // Scaled 6.5 by 9 at z = -1.5, the square covers most of the view.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, -1.5f);
        Matrix.scaleM(modelMatrix, 0, 6.5f, 9.0f, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Draws the focused creature's recent tasks as a row of small tiles. The oldest fades out and
     * is removed, and the next one then fades.
     */
    private void drawBubbles() {
        // Only Sociable sprites show bubbles. The later cast to Creature needs a Sociable focus to
        // also be a Creature.
        if (gameState.focusedSprite == null
                || !(gameState.focusedSprite instanceof Sociable))
            return;

        GameRenderer.useProgram(nolightProgram);
        final Creature focused = (Creature) gameState.focusedSprite;
        GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
        // When the leading bubble has faded below 0.05, the oldest task is dropped and the fade
        // restarts at 0.4. From 0.4 at 0.002 per frame that takes 175 frames.
        if (this.bubbleAlpha < 0.05f && !focused.recentTasks.isEmpty()) {
            focused.recentTasks.remove(0);
            this.bubbleAlpha = 0.4f;
        }
        float bubbleX;
        int index = 0;

        // The list is changed only before this loop starts, not during it.
        for (Tile item : focused.recentTasks) {
            // x = (index - size) * 0.64 / 1.5. With three tasks the bubbles sit at about -1.28,
            // -0.85 and -0.43, so the row ends just left of centre.
            bubbleX = (-focused.recentTasks.size() + index) * 0.64f / 1.5f;

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, bubbleX, 0.5f, -2.5f);

            Matrix.scaleM(modelMatrix, 0, 0.6f, 0.6f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
            // Only the first bubble uses the fading alpha. The others stay at 0.4.
            if (index == 0) {
                GLES20.glUniform4f(fadeLocation, 1.0f, 1.0f, 1.0f, bubbleAlpha);
                bubbleAlpha -= 0.002f;
            } else
                GLES20.glUniform4f(fadeLocation, 1.0f, 1.0f, 1.0f, 0.4f);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, item.typeInfo.imageId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            Integer itemIcon = item.icon;
            if (itemIcon != null) {
                final Integer iconTexture = getTexture(itemIcon);
                if (iconTexture != null) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iconTexture);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                }
            }
            if (item.isExit) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.starPuzzleTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }
            index++;
        }
    }

    /**
     * Projects a model matrix built by the caller and draws six vertices with the static tint. No
     * view matrix is applied.
     */
    public static void drawWithMatrix(float[] tempMatrix) {
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniform4f(GameRenderer.fadeLocation, GameRenderer.colorR, GameRenderer.colorG,
                GameRenderer.colorB, GameRenderer.colorA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Scales the caller's matrix in place by scale + 1, so 0.2 enlarges by 1.2 and 0 leaves the
     * size unchanged. The caller's array keeps the scale after this returns.
     */
    public static void drawTintedScaled(float[] tempMatrix, float colR, float colG, float colB,
                                        float colA, float scale) {
        Matrix.scaleM(tempMatrix, 0, scale + 1, scale + 1, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniform4f(fadeLocation, colR, colG, colB, colA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        // The static tint is uploaded again after the draw, so later draws without their own
        // upload use the normal color.
        GLES20.glUniform4f(fadeLocation, GameRenderer.colorR, GameRenderer.colorG,
                GameRenderer.colorB, GameRenderer.colorA);
    }

    /**
     * Returns the GL name for a loaded resource, or null if it was never loaded. textureCache is
     * null until onSurfaceCreated has run.
     */
    public static Integer getTexture(int textureResourceId) {
        return textureCache.get(textureResourceId);
    }

    /**
     * Static counterpart of linkProgram that compiles through compileShaderLogged. After a
     * successful link it deletes both shader objects; they stay in use while attached to the
     * program.
     */
    public static int loadProgram(final String vertexShaderCode, final String fragmentShaderCode) {
        int compileStatus[] = new int[1];
        int vertexShaderId = compileShaderLogged(vertexShaderCode, GLES20.GL_VERTEX_SHADER);
        // A failed shader returns 0 before any program is created.
        if (vertexShaderId == 0) {
            Log.d("Load Program", "Vertex Shader Failed");
            return 0;
        }
        int fragmentShaderId = compileShaderLogged(fragmentShaderCode, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShaderId == 0) {
            Log.d("Load Program", "Fragment Shader Failed");
            return 0;
        }
        int programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShaderId);
        GLES20.glAttachShader(programHandle, fragmentShaderId);
        GLES20.glLinkProgram(programHandle);
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, compileStatus, 0);
        // The link status is GL_TRUE (1) on success, so any value of 0 or below is treated as
        // failure.
        if (compileStatus[0] <= 0) {
            Log.d("Load Program", "Linking Failed");
            return 0;
        }
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);
        return programHandle;
    }

    /**
     * Returns 0 when glCreateShader fails or compiling fails. A failed shader is deleted after its
     * info log is written.
     */
    private int compileShader(final int shaderType, final String shaderSource) {
        int shaderHandle = GLES20.glCreateShader(shaderType);
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderSource);
            GLES20.glCompileShader(shaderHandle);
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e(this.toString(), "Could not compile shader " + shaderType + ":");
                Log.e(this.toString(), GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }
        return shaderHandle;
    }

    /**
     * Compiles without checking glCreateShader's result and returns 0 on a compile error, after
     * logging the compiler output.
     */
    private static int compileShaderLogged(final String shader, int shaderType) {
        int[] compileStatus = new int[1];
        int shaderId = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderId, shader);
        GLES20.glCompileShader(shaderId);
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shaderId));
            return 0;
        }
        return shaderId;
    }

    /**
     * Sets the static RGB tint from a type index: 0 is white, 1 to 8 are eight fixed colors, and
     * anything else is black. Alpha keeps colorA. All four values are uploaded to colorLocation,
     * which must belong to the program in use.
     */
    public static void setColorForType(int type, int colorLocation) {
        switch (type) {
            case 0:
                GameRenderer.colorR = 1.0f;
                GameRenderer.colorG = 1.0f;
                GameRenderer.colorB = 1.0f;
                break;
            case 1:
                GameRenderer.colorR = 0.6f;
                GameRenderer.colorG = 0.0f;
                GameRenderer.colorB = 0.0f;
                break;
            case 2:
                GameRenderer.colorR = 1.0f;
                GameRenderer.colorG = 0.45f;
                GameRenderer.colorB = 0.0f;
                break;
            case 3:
                GameRenderer.colorR = 0.9f;
                GameRenderer.colorG = 0.9f;
                GameRenderer.colorB = 0.0f;
                break;
            case 4:
                GameRenderer.colorR = 0.0f;
                GameRenderer.colorG = 0.7f;
                GameRenderer.colorB = 0.0f;
                break;
            case 5:
                GameRenderer.colorR = 0.0f;
                GameRenderer.colorG = 0.7f;
                GameRenderer.colorB = 1.0f;
                break;
            case 6:
                GameRenderer.colorR = 0.0f;
                GameRenderer.colorG = 0.0f;
                GameRenderer.colorB = 0.7f;
                break;
            case 7:
                GameRenderer.colorR = 0.5f;
                GameRenderer.colorG = 0.0f;
                GameRenderer.colorB = 0.7f;
                break;
            case 8:
                GameRenderer.colorR = 1.0f;
                GameRenderer.colorG = 0.6f;
                GameRenderer.colorB = 0.8f;
                break;
            // Negative numbers and numbers above 8 land here as black.
            default:
                GameRenderer.colorR = 0.0f;
                GameRenderer.colorG = 0.0f;
                GameRenderer.colorB = 0.0f;
                break;
        }
        GLES20.glUniform4f(colorLocation, GameRenderer.colorR, GameRenderer.colorG,
                GameRenderer.colorB, GameRenderer.colorA);
    }

    /**
     * The eye sits at (width, height, -4) and looks straight along +z at (width, height, 0) with
     * +y up, so the arguments pan the camera without tilting it.
     */
    public static void setViewLookAt(float width, float height) {
        Matrix.setLookAtM(viewMatrix, 0, width, height, -4, width, height, 0f, 0f, 1f, 0.0f);
    }

    /**
     * Binds the centred square's positions and texture coordinates to the given attribute
     * locations of the program about to draw.
     */
    public static void bindPositionAndTexCoord(int positionAttrib, int textCoordAttrib) {
        squareVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 5 * 4,
                squareVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        // Leaves the buffer's position at 3. Other code that reads the square rewinds it with
        // position(0) first.
        squareVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(textCoordAttrib, 2, GLES20.GL_FLOAT, false, 5 * 4,
                squareVertexBuffer);
        GLES20.glEnableVertexAttribArray(textCoordAttrib);
    }

    /**
     * Stores the flag and shows or hides the menu sprite with it: visible and active when on,
     * hidden and inactive when off.
     */
    public void setSoundEnabled(boolean value) {
        soundEnabled = value;
        if (soundEnabled) {
            gameState.menuSprite.visible = true;
            gameState.menuSprite.activate();
        } else {
            gameState.menuSprite.visible = false;
            gameState.menuSprite.deactivate();
        }
    }

    public int loadTexture(int resource) {
        return loadTextureWithOptions(resource, true);
    }

    /**
     * Uploads a drawable once and returns its GL name, returning the cached name on later calls.
     * useMipmap picks trilinear-style filtering with generated mipmaps; otherwise nearest
     * filtering is used, which the map texture requests.
     */
    public int loadTextureWithOptions(int resource, boolean useMipmap) {
        // A cache hit returns before anything is decoded or bound.
        Integer textureId = getTexture(resource);
        if (textureId != null) {
            return textureId;
        }
        final int[] textureHandle = new int[1];
        // The name comes from the counter and is bound before the filter and image calls, so they
        // apply to it.
        textureHandle[0] = GameRenderer.textureCounter++;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inScaled = false;
        // inScaled = false keeps the bitmap at its stored pixel size instead of scaling it for
        // screen density.
        Bitmap bitmap = BitmapFactory.decodeResource(gameState.activity
                .getResources(), resource, bo);
        // If decoding returns null, the decode is retried at half size (inSampleSize 2) and then
        // at a quarter (4). A 2048x2048 image would come back 1024x1024 and then 512x512.
        if (bitmap == null) {
            bo.inSampleSize = 2;
            Log.d("texture", "try inSampleSize=2");
            bitmap = BitmapFactory.decodeResource(gameState.activity.getResources(),
                    resource, bo);
            if (bitmap == null) {
                bo.inSampleSize = 4;
                Log.d("texture", "try inSampleSize=4");
                bitmap = BitmapFactory.decodeResource(gameState.activity
                        .getResources(), resource, bo);
                if (bitmap == null)
                    Log.e("texture", "texture null inSampleSize=4");
            }
        }
        // GL_LINEAR_MIPMAP_NEAREST needs a complete mipmap chain, which glGenerateMipmap below
        // builds after the upload.
        if (useMipmap) {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR_MIPMAP_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
        } else {
            // Nearest filtering in both directions keeps texel edges sharp.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);
        }
        // Uploads level 0 of the bound texture. With mipmaps on, the smaller levels are generated
        // from it next.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (useMipmap)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // The pixels are in GL after the upload, so the Java bitmap's memory is freed here.
        bitmap.recycle();
        textureCache.put(resource, textureHandle[0]);
        return textureHandle[0];
    }

    /**
     * Use the OpenGL GLSurfaceView.Renderer interface methods to use OpenGL commands
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        // The clear color depends on the screen: dark green behind the game, black behind the
        // menu-style and puzzle screens. A screen not listed draws no scene, but the overlays
        // below still run.
        switch (gameState.getCurrentScreen()) {
            case scGame:
                GLES20.glClearColor(0.1f, 0.2f, 0.1f, 1.0f);
                // Clear the rendering surface.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                drawGameScene();
                break;
            // Settings, scPole and the main menu share one scene and differ only in what the
            // engine puts in it.
            case scSettings:
            case scPole:
            case scMainMenu:
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                drawMenuScene();
                break;
            case scBrain:
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                drawBrainScene();
                break;
            default:
                break;
        }

        // The square is rebound to the no-light attributes before the sprite manager draws every
        // registered sprite on top of the scene.
        GameRenderer.bindPositionAndTexCoord(positionAttrib, GameRenderer.texCoordAttrib);
        SpriteManager.drawAll();
        // The overlays below draw with the no-light program's uniforms, whatever program the
        // sprites left current.
        GameRenderer.useProgram(nolightProgram);
        // Draws the author image, then one row per pending achievement. Rows start at y = -1.1 and
        // go down 0.55 each (-1.1, -1.65, -2.2 ...), with the icon at x 1.7 and the title and
        // progress text at x 3.
        if (gameState.screen == GameEngine.Screen.scSettings) {
            drawScaledSprite(GameRenderer.mvpLocation, 0, -1.2f, authorTexture, 2.5f);
            // Under the achievements button, each tier not yet earned: its icon, title and progress.
            float y = -1.1f;
            // Each id serves three lookups: the icon texture, the title string and the progress
            // text.
            for (Integer id : gameState.activity.pendingAchievements) {
                drawScaledSprite(GameRenderer.mvpLocation, 1.7f, y, gameState.activity.achievementIcons.get(id), 0.45f);
                TextRenderer.color[0] = TextRenderer.color[1] = TextRenderer.color[2] = 0.0f;
                TextRenderer.color[3] = 1.0f;
                textRenderer.drawText(3f, y + 0.1f, 0.8f, gameState.activity.getString(id));
                textRenderer.drawText(3f, y - 0.15f, 1f, gameState.activity.achievementProgress.get(id));
                // The no-light program and the square are restored after the text draws, before
                // the next row's icon.
                GameRenderer.useProgram(nolightProgram);
                GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
                y -= 0.55f;
            }
        }

        // Outside a level, the game-over banner needs the menu sprite both active and visible and
        // the game not paused.
        if (!gameState.paused && !gameState.inLevel && gameState.menuSprite.active
                && gameState.menuSprite.visible) {
            drawScaledSprite(GameRenderer.mvpLocation, 0, 1.5f, gameOverTexture, 2.5f);
        }

        // Inside a level, once the intro is done and the screen is scPole or scGame, a result
        // banner and pulsing stars are drawn.
        if (!gameState.introSprite.active && gameState.inLevel) {
            if (gameState.screen == GameEngine.Screen.scPole ||
                    gameState.screen == GameEngine.Screen.scGame) {
                GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
                if (!gameState.paused) {
                    if (gameState.playSprite.active && gameState.playSprite.visible) {
                        GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, 0, 1.5f,
                                doneTextTexture, 2.5f);
                    } else {
                        // The all-complete image shows when the current level's number equals the
                        // number of levels. With 20 levels that is level 20.
                        if (Level.levels.size() == gameState.level.number) {
                            GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, 0, 0,
                                    this.allCompleteTexture, 3f);
                        }
                    }
                }
                // Only one pulse shrinks per frame, in order 1, 2, 3, and each stops below 1.3. A
                // scale starting at 2.0 takes about eight frames, after which the next one begins.
                if (gameState.level.tempScore > 0) {
                    if (pulse1Active) {
                        pulse1Scale -= 0.1;
                        if (pulse1Scale < 1.3f)
                            pulse1Active = false;
                    } else if (pulse2Active) {
                        pulse2Scale -= 0.1;
                        if (pulse2Scale < 1.3f)
                            pulse2Active = false;
                    } else if (pulse3Active) {
                        pulse3Scale -= 0.1;
                        if (pulse3Scale < 1.3f)
                            pulse3Active = false;
                    }
                    // The three stars sit at x -1.5, 0 and 1.5 on y = -1.5, each at its own pulse
                    // scale.
                    GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, -1.5f, -1.5f,
                            starTexture, pulse1Scale);
                    // Star 2 appears only after pulse 1 ends, and star 3 only after pulses 1 and 2
                    // end, so the stars pop in one after another.
                    if (gameState.level.tempScore > 1 && !pulse1Active)
                        GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, 0, -1.5f,
                                starTexture, pulse2Scale);
                    if (gameState.level.tempScore > 2 && !pulse1Active && !pulse2Active) {
                        GameRenderer.drawScaledSprite(GameRenderer.mvpLocation, 1.5f, -1.5f,
                                starTexture, pulse3Scale);
                    }
                }
            }
        }

        // The background sprite follows the pick position, using the card quad, so its lower-left
        // corner sits at (pickX, pickY).
        if (backgroundSprite != null) {
            GameRenderer.useProgram(nolightProgram);
            GLES20.glUniform4f(fadeLocation, 1.0f, 1.0f, 1.0f, 1.0f);
            cardVertexBuffer.position(0);

            GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false,
                    5 * 4, cardVertexBuffer);
            GLES20.glEnableVertexAttribArray(positionAttrib);

            // A multi-frame animation samples U 0..frameDuration from the buffer prepared by
            // prepareBackground. A single frame uses the card's full 0..1 UVs.
            if (backgroundSprite.frameCount > 1) {
                backgroundVertexBuffer.position(3);
                GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT,
                        false,
                        5 * 4, backgroundVertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);
            } else {
                cardVertexBuffer.position(3);
                GLES20.glVertexAttribPointer(GameRenderer.texCoordAttrib, 2, GLES20.GL_FLOAT,
                        false,
                        5 * 4, cardVertexBuffer);
                GLES20.glEnableVertexAttribArray(GameRenderer.texCoordAttrib);
            }
            // The fade uniform was set to opaque white above, so the sprite draws with its own
            // colors.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundSprite.drawableId);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, gameState.pickX, gameState.pickY, -2.5f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }

        // PAUSE is written large in black across the upper middle while the game is paused.
        if (gameState.paused) {
            TextRenderer.color[0] = 0;
            TextRenderer.color[1] = 0;
            TextRenderer.color[2] = 0;
            TextRenderer.color[3] = 1;
            textRenderer.drawText(0f, 1.4f, 3.8f, "PAUSE");
        }
        // The panel is drawn last, over everything else.
        drawPanel();
    }

    /**
     * Use the OpenGL GLSurfaceView.Renderer interface methods to use OpenGL commands
     */
    @Override
    public void onSurfaceChanged(GL10 glStub, int width, int height) {
        // The viewport always covers the whole surface. The derived sizes below come from the same
        // width and height.
        GLES20.glViewport(0, 0, width, height);
        screenWidth = width;
        screenHeight = height;
        halfWidth = width / 2;
        halfHeight = height / 2;
        // 100 / size, so 1920 pixels give about 0.052 world units per pixel.
        pixelToWorldX = 100f / width;
        pixelToWorldY = 100f / height;

        // Create a new perspective projection matrix. The height will stay the same
        // while the width will vary as per aspect ratio.
        final float ratio = (float) width / height;
        // The frustum keeps y from -1 to 1 at the near plane and stretches x by the aspect ratio.
        // For 1920x1080, x spans about ±1.78.
        final float left = -ratio;
        final float right = ratio;
        final float bottom = -1.0f;
        final float top = 1.0f;
        final float near = 1.0f;
        final float far = 10.0f;
        // Computed from the same ratio as the frustum, so text wrapping and projection agree on
        // the screen's shape.
        narrowScreen = ratio < 1.76f;
        // Near 1 and far 10 with the sprites at z -1.5 to -2.5, so they fall inside the depth
        // range.
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * Use the OpenGL GLSurfaceView.Renderer interface methods to use OpenGL commands
     */
    @Override
    public void onSurfaceCreated(GL10 glStub, EGLConfig config) {
        // Standard alpha blending, which the fade uniforms rely on for their transparency.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // We set the background color to black
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // A new surface starts with an empty texture cache and a texture counter of 0, so every
        // texture below is uploaded again.
        textureCache = new SparseArray<Integer>();
        GameRenderer.textureCounter = 0;
        // Full program: passes the ambient uniform and texture coordinates through, and its
        // fragment shader multiplies the texel by that ambient color. Used for the tile map mesh.
        final String vertexShader =
                "uniform mat4 u_MVPMatrix; \n" + "uniform mat4 u_CameraMatrix; \n"
                        + "attribute vec4 a_Position; \n"
                        + "attribute vec2 aTextureCoord; \n"
                        + "uniform vec4 a_ambient_Color; \n"
                        + "varying vec4 v_ambient_Color; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "varying vec3 v_Position; \n"
                        + "void main() \n"
                        + "{ \n" + "v_Position = vec3(u_CameraMatrix * a_Position); \n"
                        // (Model * View * Projection)
                        + "gl_Position = u_MVPMatrix * a_Position; \n" + "vTextureCoord = aTextureCoord; \n"
                        + "v_ambient_Color = a_ambient_Color; \n" + "} \n";

        // Each fragment is texel * ambient color.
        final String fragmentShader =
                "precision mediump float; \n"
                        + "uniform sampler2D sTexture; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "varying vec3 v_Position; \n"
                        + "varying vec4 v_ambient_Color; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "gl_FragColor = (v_ambient_Color  * texture2D(sTexture, vTextureCoord)); \n"
                        + "} \n";

        // If this program fails, the method returns early: the other programs, locations and
        // textures are left unset and surfaceReady stays false.
        fullProgram = linkProgram(vertexShader, fragmentShader);
        if (fullProgram == 0) {
            this.checkGlError("err createProgram fullProgram");
            return;
        }

        // No-light program: the fragment color is the texel with each channel multiplied by the
        // afade uniform. Most sprites, the panel and text-free overlays use it.
        final String nolightVertexShader =
                "uniform mat4 u_MVPMatrix; \n"
                        + "attribute vec4 a_Position; \n"
                        + "attribute vec2 aTextureCoord; \n"
                        + "uniform vec4 afade; \n"
                        + "varying vec4 vFade; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "void main() \n" + "{ \n"
                        + "gl_Position = u_MVPMatrix * a_Position; \n"
                        + "vFade = afade; \n"
                        + "vTextureCoord = aTextureCoord; \n" + "} \n";
        // afade works as a per-channel multiplier, so (1, 1, 1, 0.5) halves the alpha and (0.2,
        // 0.7, 0.2, 1) tints the texel toward green.
        final String nolightFragmentShader =
                "precision mediump float; \n"
                        + "uniform sampler2D sTexture; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "varying vec4 vFade; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "gl_FragColor = texture2D(sTexture, vTextureCoord); \n"
                        + "gl_FragColor.a *= vFade[3]; \n"
                        + "gl_FragColor.r *= vFade[0]; \n"
                        + "gl_FragColor.g *= vFade[1]; \n"
                        + "gl_FragColor.b *= vFade[2]; \n"
                        + "} \n";
        nolightProgram = this.linkProgram(nolightVertexShader, nolightFragmentShader);
        if (nolightProgram == 0) {
            this.checkGlError("err createProgram nolightProgram");
            return;
        }

        // Ambient program: the fragment color is texel * ambient color * unit color. drawGameScene
        // and drawMenuScene use it to draw objects darkened by a gray unit color.
        final String ambientVertexShader =
                "uniform mat4 u_MVPMatrix; \n"
                        + "attribute vec4 a_Position; \n"
                        + "attribute vec2 aTextureCoord; \n"
                        + "uniform vec4 a_ambient_Color; \n"
                        + "varying vec4 v_ambient_Color; \n"
                        + "uniform vec4 a_unit_Color; \n"
                        + "varying vec4 v_unit_Color; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "gl_Position = u_MVPMatrix * a_Position; \n"
                        + "v_ambient_Color = a_ambient_Color; \n"
                        + "v_unit_Color = a_unit_Color; \n"
                        + "vTextureCoord = aTextureCoord; \n"
                        + "} \n";
        // With the unit color at (0.1, 0.1, 0.1, a), a white texel comes out 10% gray with alpha
        // a.
        final String ambientFragmentShader =
                "precision mediump float; \n"
                        + "uniform sampler2D sTexture; \n"
                        + "varying vec4 v_ambient_Color; \n"
                        + "varying vec4 v_unit_Color; \n"
                        + "varying vec2 vTextureCoord; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "gl_FragColor = texture2D(sTexture, vTextureCoord) * v_ambient_Color * v_unit_Color; \n"
                        + "} \n";
        ambientProgram = this.linkProgram(ambientVertexShader, ambientFragmentShader);
        if (ambientProgram == 0) {
            this.checkGlError("err createProgram ambientProgram");
            return;
        }

        // Locations are read once per surface. The static ones are shared with other classes that
        // draw through these programs.
        ambientColorUniform = GLES20.glGetUniformLocation(fullProgram, "a_ambient_Color");
        fullPositionAttrib = GLES20.glGetAttribLocation(fullProgram, "a_Position");
        fullTexCoordAttrib = GLES20.glGetAttribLocation(fullProgram, "aTextureCoord");
        cameraMatrixLocation = GLES20.glGetUniformLocation(fullProgram, "u_CameraMatrix");
        fullMvpLocation = GLES20.glGetUniformLocation(fullProgram, "u_MVPMatrix");

        // These no-light locations are the ones the static helpers use, such as mvpLocation and
        // fadeLocation.
        positionAttrib = GLES20.glGetAttribLocation(nolightProgram, "a_Position");
        texCoordAttrib = GLES20.glGetAttribLocation(nolightProgram, "aTextureCoord");
        mvpLocation = GLES20.glGetUniformLocation(nolightProgram, "u_MVPMatrix");
        fadeLocation = GLES20.glGetUniformLocation(nolightProgram, "afade");

        // Ambient-program locations, used by setAmbientColor, drawOrbit and the object draws.
        ambientColorLocation = GLES20.glGetUniformLocation(ambientProgram, "a_ambient_Color");
        ambientPositionAttrib = GLES20.glGetAttribLocation(ambientProgram, "a_Position");
        ambientTexCoordAttrib = GLES20.glGetAttribLocation(ambientProgram, "aTextureCoord");
        ambientMvpLocation = GLES20.glGetUniformLocation(ambientProgram, "u_MVPMatrix");
        unitColorLocation = GLES20.glGetUniformLocation(ambientProgram, "a_unit_Color");

        // Light program: passes the sun size and colors to the fragment shader and transforms
        // normals by uMVmatr with w = 0, so translation does not affect them.
        final String lightVertexShader =
                "uniform mat4 u_VPMatrix; \n" + "uniform mat4 uMVmatr; \n"
                        + "uniform float asunsize;"
                        + "attribute vec4 a_Position; \n"
                        + "attribute vec3 a_Normal; \n"
                        + "uniform vec4 a_LightColor; \n"
                        + "uniform vec4 a_Color; \n"
                        + "attribute vec2 a_texCoords; \n"
                        + "varying vec2 v_texCoords; \n"
                        + "varying vec4 v_LightColor; \n"
                        + "varying vec4 v_Color; \n"
                        + "varying vec3 v_Normal; \n"
                        + "varying vec3 v_Position; \n"
                        + "varying float vsunsize; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "v_Position = vec3(uMVmatr * a_Position); \n"
                        + "v_LightColor = a_LightColor; \n"
                        + "v_Color = a_Color; \n"
                        + "v_Normal = vec3(uMVmatr * vec4(a_Normal, 0.0)); \n"
                        + "gl_Position = u_VPMatrix * a_Position; \n"
                        + "v_texCoords = a_texCoords; \n"
                        + "vsunsize = asunsize; \n"
                        + "} \n";
        // diffuse = max(N·L, 0.6) * size / (0.01 + 0.5 * distance). With size 3.4 at distance 2
        // that is at least 0.6 * 3.4 / 1.01, about 2.02, so the backdrop brightens well above its
        // texture near the light.
        final String lightFragmentShader =
                "precision mediump float; \n"
                        + "uniform vec3 u_LightPos; \n"
                        + "uniform sampler2D sTexture;\t\n"
                        + "varying vec2 v_texCoords;\t\n"
                        + "varying vec3 v_Position; \n"
                        + "varying vec4 v_LightColor; \n"
                        + "varying vec4 v_Color; \n"
                        + "varying float vsunsize; \n"
                        + "varying vec3 v_Normal; \n"
                        + "void main() \n"
                        + "{ \n"
                        + "vec4 texcolor = texture2D(sTexture, v_texCoords); \n"
                        + "float distance = length(u_LightPos - v_Position); \n"
                        + "vec3 lightVector = normalize(u_LightPos - v_Position); \n"
                        + "float diffuse = max(dot(v_Normal, lightVector), 0.6); \n"
                        + "diffuse = diffuse * (vsunsize / (0.01+ (0.5 * distance))); \n"
                        + "vec4 color = v_Color * v_LightColor * diffuse * texcolor; \n"
                        + "color.a = texcolor.a * v_Color.a; \n" + "gl_FragColor = color; \n" + "} \n";

        // This program is loaded through loadProgram, and a failure is not checked here. A 0
        // result would make the location lookups below return -1.
        lightProgram = loadProgram(lightVertexShader, lightFragmentShader);
        lightPositionAttrib = GLES20.glGetAttribLocation(lightProgram, "a_Position");
        lightVpLocation = GLES20.glGetUniformLocation(lightProgram, "u_VPMatrix");
        lightMvLocation = GLES20.glGetUniformLocation(lightProgram, "uMVmatr");
        lightTexCoordAttrib = GLES20.glGetAttribLocation(lightProgram, "a_texCoords");
        lightPosLocation = GLES20.glGetUniformLocation(lightProgram, "u_LightPos");
        lightColorLocation = GLES20.glGetUniformLocation(lightProgram, "a_LightColor");
        normalAttrib = GLES20.glGetAttribLocation(lightProgram, "a_Normal");
        colorLocation = GLES20.glGetUniformLocation(lightProgram, "a_Color");
        sunSizeLocation = GLES20.glGetUniformLocation(lightProgram, "asunsize");
        // spriteCache is cleared before the register calls below run.
        GameRenderer.spriteCache.clear();

        // The "none" texture is loaded first, so it takes counter value 0.
        loadTexture(com.zaldelia.lifecode.R.drawable.none);
        starTexture = loadTexture(com.zaldelia.lifecode.R.drawable.star);
        textRenderer.initShaders();
        mapTexture = loadTextureWithOptions(com.zaldelia.lifecode.R.drawable.maptex, false);
        doneTextTexture = loadTexture(com.zaldelia.lifecode.R.drawable.donetext);
        windowTexture = loadTexture(com.zaldelia.lifecode.R.drawable.window);
        pzlTexture = loadTexture(com.zaldelia.lifecode.R.drawable.pzlnew);
        buttonMinusTexture = loadTexture(com.zaldelia.lifecode.R.drawable.button_minus);
        buttonUpTexture = loadTexture(com.zaldelia.lifecode.R.drawable.button_up);
        buttonDownTexture = loadTexture(com.zaldelia.lifecode.R.drawable.button_down);
        buttonDeleteTexture = loadTexture(com.zaldelia.lifecode.R.drawable.button_delete);
        buttonEnterTexture = loadTexture(com.zaldelia.lifecode.R.drawable.button_enter);
        authorTexture = loadTexture(com.zaldelia.lifecode.R.drawable.author);
        LabeledSprite.fillTexture = loadTexture(com.zaldelia.lifecode.R.drawable.fillinfobar);
        LabeledSprite.borderTexture = loadTexture(com.zaldelia.lifecode.R.drawable.infobarwhite);

        mainMenuTexture = loadTexture(com.zaldelia.lifecode.R.drawable.screenmainmenu);
        cloudTexture = loadTexture(com.zaldelia.lifecode.R.drawable.cloud);

        audioOnTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .ic_audiotrack_white_48dp);
        audioOffTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .ic_audiotrack_white_off_48dp);
        volumeOnTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .ic_volume_up_white_48dp);
        volumeOffTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .ic_volume_off_white_48dp);

        parentLeftTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .puzzle_parentleft);
        parentRightTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .puzzle_parentright);
        parentDownTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .puzzle_parentdown);
        parentUpTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .puzzle_parentup);

        loadTexture(com.zaldelia.lifecode.R.drawable.imgneedsleep);
        loadTexture(com.zaldelia.lifecode.R.drawable.needeat);
        loadTexture(com.zaldelia.lifecode.R.drawable.imgneedwater);
        loadTexture(com.zaldelia.lifecode.R.drawable.sleep);
        Bubble.texture = loadTexture(com.zaldelia.lifecode.R.drawable.cloudtalk);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloudok);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloudanytalk);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloudtimer);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloudno);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloudprey);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloudq);
        loadTexture(com.zaldelia.lifecode.R.drawable.barter_arrow);
        loadTexture(com.zaldelia.lifecode.R.drawable.barter);
        loadTexture(com.zaldelia.lifecode.R.drawable.bagfullmass);

        // The register calls run after the shared textures above are loaded, so anything they look
        // up in textureCache is already there.
        SpriteManager.loadTextures();
        Cow.registerAssets();
        Wolf.registerWolf();
        Mushroom.registerMushroom();
        Hunter.registerHunter();
        Meat.registerMeat();
        PoorMeat.registerAssets();
        Blowfly.registerAssets();
        Flower.registerFlower();
        Sheep.registerResources();
        Hedgehog.register();
        Dog.registerType();
        Tree.registerAssets();
        House.registerHouse();
        Cloud.register();
        Bonfire.registerAssets();
        Chicken.registerChicken();
        Egg.registerEgg();
        TraceSprite.loadTraceTextures();
        ConstructionSite.registerAssets();
        Zombie.register();
        Water.registerAssets();
        GardenBed.registerPlant();
        Grass.registerGrass();
        MilkItem.register();
        AxItem.register();
        MushroomItem.register();
        TreeBarkItem.register();
        TreeWoodItem.register();
        AshesItem.register();
        EggItem.register();
        FeatherItem.register();
        FlowerItem.register();
        MeatItem.register();
        WoolItem.register();
        LockDoorItem.register();
        LockDoorItem1.register();
        LockDoorItem2.register();
        LockDoorItem3.register();
        KeyItem.register();
        KeyItem1.register();
        KeyItem2.register();
        KeyItem3.register();
        RifleItem.register();
        PotatoesItem.register();
        ShovelItem.register();

        // These textures are stored in other classes' static fields and read there when drawing.
        Level.buttonTexture = loadTexture(com.zaldelia.lifecode.R.drawable.btnlvl);
        lockTexture = loadTexture(com.zaldelia.lifecode.R.drawable.ic_lock_white_48dp);
        noClipTexture = loadTexture(com.zaldelia.lifecode.R.drawable.noclip);
        starPuzzleTexture = loadTexture(com.zaldelia.lifecode.R.drawable.puzzle_star);
        Animal.loadResources();
        brainBackgroundTexture = loadTexture(com.zaldelia.lifecode.R.drawable.bgbrain);
        loadTexture(com.zaldelia.lifecode.R.drawable.grass);
        loadTexture(com.zaldelia.lifecode.R.drawable.water_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.up);
        loadTexture(com.zaldelia.lifecode.R.drawable.down);
        loadTexture(com.zaldelia.lifecode.R.drawable.left);
        loadTexture(com.zaldelia.lifecode.R.drawable.right);
        loadTexture(com.zaldelia.lifecode.R.drawable.eat_can);
        loadTexture(com.zaldelia.lifecode.R.drawable.dirt_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.mountains_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.noknown_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.allknown_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.lowknown_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.cloud_head);
        loadTexture(com.zaldelia.lifecode.R.drawable.lock_open);
        loadTexture(com.zaldelia.lifecode.R.drawable.lock_close);
        loadTexture(com.zaldelia.lifecode.R.drawable.learn);
        loadTexture(com.zaldelia.lifecode.R.drawable.parappuzzlethis);
        loadTexture(com.zaldelia.lifecode.R.drawable.barter);
        loadTexture(com.zaldelia.lifecode.R.drawable.fortalk);
        shadowTexture = loadTexture(com.zaldelia.lifecode.R.drawable.shadowcircle);
        gameOverTexture = loadTexture(com.zaldelia.lifecode.R.drawable.gameover);
        logoTexture = loadTexture(com.zaldelia.lifecode.R.drawable.logo);
        TalkingHelper.loadFrames();
        allCompleteTexture = loadTexture(com.zaldelia.lifecode.R.drawable
                .allcomplete);
        // The achievement list takes its icons from textureCache, filled above.
        gameState.activity.initAchievementList();
        // World setup runs only on the first surface. Later surfaces reload GL resources but keep
        // the world as it is.
        if (initPending) {
            initPending = false;
            gameState.initWorld();
        }
        // surfaceReady is set last, after programs, textures and the world are ready.
        gameState.surfaceReady = true;
    }

    /**
     * Advances the HUD by deltaT. No GL calls are made here.
     */
    public void advanceAnimation(float deltaT) {
        gameState.hud.update(deltaT);
    }

    /**
     * A null map makes drawGameScene return before any GL work.
     */
    public void setModel(final TileMap value) {
        currentModel = value;
    }

    /**
     * Needs an entry for backgroundKey in spriteCache. Texture coordinates cover U from 0 to
     * frameDuration, one frame wide, so only the first frame of a strip shows. Rewrites the shared
     * backgroundVertices.
     */
    public void prepareBackground() {
        // Throws if pickedUnitId has no spriteCache entry. Element 0 of the array is the animation
        // used.
        final Animation background = spriteCache.get(gameState.pickedUnitId)[0];
        backgroundSprite = background;
        // Same U indices as in drawCloudLayer: 3, 8, 13, 18, 23 and 28, each set to 0 or
        // frameDuration.
        backgroundVertices[0 + 3] = 0.0f;
        backgroundVertices[5 + 3] = background.frameDuration;
        backgroundVertices[10 + 3] = background.frameDuration;
        backgroundVertices[15 + 3] = 0.0f;
        backgroundVertices[20 + 3] = background.frameDuration;
        backgroundVertices[25 + 3] = 0.0f;
        // The buffer is left at float 3, ready for the stride-20 texture-coordinate pointer in
        // onDrawFrame.
        backgroundVertexBuffer = ByteBuffer.allocateDirect(backgroundVertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        backgroundVertexBuffer.put(GameRenderer.backgroundVertices).position(3);
    }

    /**
     * Per-vertex normals for drawSun, filled once in the constructor.
     */
    private FloatBuffer sunVertexBuffer = null;
    /**
     * Alpha of the leading task bubble, starting at 0.3. Once it drops below 0.05 the oldest task
     * is removed and it resets to 0.4.
     */
    float bubbleAlpha = 0.3f;
    /**
     * Starts at -5.0, so clouds need about 53 frames of cloud presence before the animated overlay
     * appears.
     */
    float cloudOffset = -5.0f;
    /**
     * Recomputed on each drawSun call from the pixel size and sunScale. 4.5 holds only until the
     * first call.
     */
    float sunSize = 4.5f;
    /**
     * Map drawn by drawGameScene, set through setModel. Its vertex buffer is rebuilt only when the
     * engine flags the model as dirty.
     */
    public TileMap currentModel;
    /**
     * Pivot coordinates stored on the renderer for other classes.
     */
    public float groundPivotX;
    public float groundPivotY;

}
