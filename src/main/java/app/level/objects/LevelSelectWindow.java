/*
 * A paged grid of level buttons, twelve per page in rows of four, with prev and next page buttons
 * and a title. draw renders the base window and then the buttons through drawLevels.
 * updateCollision handles the close zones and page buttons, and records which unlocked level a
 * press lands on. clearCollision starts that level on release near the same point and closes the
 * window. selectedLevel links press and release: updateCollision sets it, drawLevels draws that
 * button shifted as pressed, and clearCollision resets it to -1.
 */
package app.level.objects;

import static com.zaldelia.lifecode.GameRenderer.fadeLocation;
import static com.zaldelia.lifecode.GameRenderer.lockTexture;
import static com.zaldelia.lifecode.GameRenderer.mvpLocation;
import static com.zaldelia.lifecode.GameRenderer.mvpMatrix;
import static com.zaldelia.lifecode.GameRenderer.nolightProgram;
import static com.zaldelia.lifecode.GameRenderer.positionAttrib;
import static com.zaldelia.lifecode.GameRenderer.projectionMatrix;
import static com.zaldelia.lifecode.GameRenderer.starTexture;
import static com.zaldelia.lifecode.GameRenderer.texCoordAttrib;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.TextRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Sprite;

public class LevelSelectWindow extends Sprite {

    /**
     * Page number, starting at 1. Page p shows level numbers 12p-11 through 12p.
     */
    private int page = 1;
    /**
     * Scratch matrix reused for every button, star and shadow quad.
     */
    float[] transform = new float[16];
    private Sprite prevButton;
    private Sprite nextButton;
    /**
     * Pointer position at the press. clearCollision compares it with the release position.
     */
    private float touchX, touchY;
    /**
     * Number of the pressed level. It is 0 before any press and -1 after a release, and only
     * values above 0 lead to a start.
     */
    int selectedLevel;

    /**
     * Draws the grid in two passes so that every shadow lies beneath every button. The first pass
     * draws a dark translucent copy, offset by (0.02, -0.025), of each unselected button. The
     * second pass draws the buttons themselves. The selected button gets no shadow and is drawn at
     * the shadow offset, so it looks pressed in.
     */
    private void drawLevels() {
        if (!visible || !active) {return;}

        int endLevel = page * 12;
        // Page 2, for example, gives startLevel 13 and endLevel 24.
        int startLevel = page * 12 - 11;
        float startPosX = posX - 1.26f;
        float px = startPosX;
        float py = posY + 0.86f;
        int levelsInRow = 0;
        // Levels are filtered by number but placed in list order, so grid slots follow the order
        // of Level.levels among those in range.
        for (Level level : Level.levels) {
            if (level.number > endLevel  || level.number < startLevel) {continue;}
            if (level.number != selectedLevel) {
                Matrix.setIdentityM(transform, 0);
                Matrix.translateM(transform, 0, px + 0.02f, py -0.025f, -2.5f);
                Matrix.scaleM(transform, 0, 0.6f, 0.6f, 1.0f);
                Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, transform, 0);
                GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Level.buttonTexture);

                GLES20.glUniform4f(fadeLocation, 0.1f, 0.1f, 0.1f, 0.6f);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }

            // Each slot moves x by 0.80. After the fourth button x resets and y drops 0.80, giving
            // a 4 by 3 grid for a full page.
            levelsInRow++;
            if (levelsInRow == 4) {
                levelsInRow = 0;
                px = startPosX;
                py -= 0.80f;
            } else {
                px += 0.80f;
            }
        }

        px = startPosX;
        py = posY + 0.86f;
        levelsInRow = 0;
        for (Level level : Level.levels) {
            if (level.number > endLevel  || level.number < startLevel) {continue;}
            Matrix.setIdentityM(transform, 0);
            if (level.number == selectedLevel) {
                Matrix.translateM(transform, 0, px + 0.02f, py -0.025f, -2.5f);
            } else {
                Matrix.translateM(transform, 0, px, py, -2.5f);
            }
            Matrix.scaleM(transform, 0, 0.6f, 0.6f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, transform, 0);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Level.buttonTexture);
            // Completed and locked buttons are tinted light grey; all others use the window's
            // color.
            if (level.state == Level.LockState.sComplete || level.state == Level.LockState.sLock) {
                GLES20.glUniform4f(fadeLocation, 0.8f, 0.8f, 0.8f, opacity);
            } else {
                GLES20.glUniform4f(fadeLocation, red, green, blue, opacity);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            // A locked level shows only a black lock icon, with no stars or number.
            if (level.state == Level.LockState.sLock) {
                GLES20.glUniform4f(fadeLocation, 0, 0, 0, opacity);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lockTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            } else {
                if (level.starCount > 0) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, starTexture);
                    GLES20.glUniform4f(fadeLocation, 1f, 1f, 1f, opacity);
                    // Stars are 0.15 apart, starting 0.15 left of the button and 0.15 below it.
                    // Three stars land at px-0.15, px and px+0.15, each at scale 0.3.
                    for (int i = 0; i < level.starCount; i++) {
                        Matrix.setIdentityM(transform, 0);
                        if (level.number == selectedLevel) {
                            Matrix.translateM(transform, 0, px + -0.15f + i* 0.15f + 0.02f, py -0.15f -0.025f, -2.5f);
                        } else {
                            Matrix.translateM(transform, 0, px + -0.15f + i* 0.15f, py -0.15f, -2.5f);
                        }
                        Matrix.scaleM(transform, 0, 0.3f, 0.3f, 1.0f);
                        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, transform, 0);
                        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                    }
                }

                String str = String.valueOf(level.number);
                TextRenderer.color[0] = 0.0f;
                TextRenderer.color[1] = 0.0f;
                TextRenderer.color[2] = 0.0f;
                TextRenderer.color[3] = 1.0f;
                if (level.number == selectedLevel) {
                    renderer.textRenderer.drawText(px+0.06f, py-0.025f, 1.4f, str);
                } else {
                    renderer.textRenderer.drawText(px+0.04f, py, 1.4f, str);
                }

                // After the number text, the unlit program and vertex attributes are selected
                // again so the next button quad draws with them.
                GameRenderer.useProgram(nolightProgram);
                GameRenderer.bindPositionAndTexCoord(positionAttrib, texCoordAttrib);
            }

            levelsInRow++;
            if (levelsInRow == 4) {
                levelsInRow = 0;
                px = startPosX;
                py -= 0.80f;
            } else {
                px += 0.80f;
            }
        }
    }

    @Override
    public void onStart() {
    }

    public LevelSelectWindow() {
        super(R.drawable.window, R.string.windowlvls);
        visible = true;
        boxCollision = false;
        scaleX = 4.0f;
        scaleY = 4.0f;
        opacity = 0;
        hasShadow = true;
        setPosition(0, 0);

        // Both page buttons start inactive; activate and the page handling decide which of them is
        // shown.
        prevButton = new Sprite(R.drawable.ic_left_white_48dp, R.string.btn_prevlvlsheet, 0,0,0,1);
        prevButton.parent = this;
        prevButton.setTransform(posX - 1.2f, posY - 1.55f, 0, 0.7f, 0.7f);
        prevButton.visible = true;
        prevButton.active = false;
        prevButton.updateShadow();

        nextButton = new Sprite(R.drawable.ic_right_white_48dp, R.string.btn_nextlvlsheet,0,0,0,1);
        nextButton.setTransform(posX + 1.3f, posY - 1.55f, 0, 0.7f, 0.7f);
        nextButton.parent = this;
        nextButton.visible = true;
        nextButton.active = false;
        nextButton.updateShadow();
    }

    @Override
    public void draw() {
        super.draw();
        drawLevels();
        if (active && visible) {
            TextRenderer.color[0] = 0.0f;
            TextRenderer.color[1] = 0.0f;
            TextRenderer.color[2] = 0.0f;
            TextRenderer.color[3] = 1.0f;
            renderer.textRenderer.drawText(posX, posY + 1.72f, 2.0f, game.getString(typeId));
            // Attributes are rebound after the title text so that later sprite draws use the
            // quad's position and texture-coordinate data.
            GameRenderer.bindPositionAndTexCoord(GameRenderer.positionAttrib, GameRenderer.texCoordAttrib);
        }
    }

    @Override
    public void deactivate() {
        // The page buttons are turned off before the window itself.
        prevButton.deactivate();
        nextButton.deactivate();
        super.deactivate();
    }

    @Override
    public boolean updateCollision() {
        if (super.updateCollision()) {
            // The close zones are a box around (70, 8) and a strip at x 40 to 58 with y 75 to 90.
            // Otherwise the prev button, the next button and the level slots are tried in that
            // order.
            if ((Math.abs(game.pointerX - 70.0f) < 20.0f) && (Math.abs(game.pointerY - 8.0f) < 10.0f)
                    || game.pointerX > 42.0f && game.pointerX < 58.0f && game.pointerY > 75.0f && game.pointerY < 90.0f) {
                deactivate();

            } else if (prevButton.updateCollision()) {
                // From page 2 the page becomes 1, so prev is switched off and next is switched on.
                page--;
                nextButton.activate();
                if (page > 1) {
                    prevButton.activate();
                } else {
                    prevButton.deactivate();
                }
            } else if (nextButton.updateCollision()) {
                // Advances only if levels remain past this page: with 20 levels on page 1, 20 > 12
                // moves to page 2, and 20 > 24 is false, so next is switched off.
                if (Level.levels.size() > page*12) {
                    page++;
                    prevButton.activate();
                    if (Level.levels.size() > page*12) {
                        nextButton.activate();
                    } else {
                        nextButton.deactivate();
                    }
                }
            } else {
                // Hit-testing lays out its own slot centers in scene units. Rows start at x -1.5,
                // or at -1.26 on a 1280x720 screen, and each next row sits 0.95 lower. Each center
                // is converted with toScreenX and toScreenY and matched within 5 in x and 8.3 in
                // y. Locked levels and levels off this page are skipped and cannot be selected.
                int endLevel = page * 12;
                int startLevel = page * 12 - 11;
                float startX = -1.5f;
                if (game.screenWidth == 1280 && game.screenHeight == 720) {
                    startX = -1.26f;
                }
                float px = 0.0f;
                float py = 0.0f;
                float fx, fy;
                for (Level level : Level.levels) {
                    if (level.state == Level.LockState.sLock || level.number > endLevel  || level.number < startLevel) {continue;}
                    fx = game.toScreenX(startX + px);
                    fy = game.toScreenY(1-py);
                    if (Math.abs(game.pointerX - fx) < 5.0f && Math.abs(game.pointerY - fy) < 8.3f) {
                        touchX = game.pointerX;
                        touchY = game.pointerY;
                        selectedLevel = level.number;
                        break;
                    }

                    // The step is 0.90, or 0.88 on narrow screens. Either way four slots fit
                    // before px passes 3.0: 0, 0.9, 1.8, 2.7, then 3.6 wraps; or 0, 0.88, 1.76,
                    // 2.64, then 3.52 wraps.
                    px += (!GameRenderer.narrowScreen) ? 0.90f : 0.88f;
                    // wrap to the next row once past the row width
                    if (px > 3.0f) {
                        py += 0.95f;
                        px = 0.0f;
                    }
                }
            }

            // Any tap inside the window returns true. A tap outside while the window is shown
            // closes it and also returns true.
            return true;
        } else if (visible && collidable && active) {
            deactivate();
            return true;
        }

        return false;
    }

    @Override
    public void clearCollision() {
        super.clearCollision();
        // The release must land within 6 in x and 8 in y of the press point, so dragging away
        // cancels the start. Either way selectedLevel becomes -1 afterwards.
        if (selectedLevel > 0) {
            if (Math.abs(game.pointerX - touchX) < 6 && Math.abs(game.pointerY - touchY) < 8) {
                for (Level level : Level.levels) {
                    if (level.number == selectedLevel) {
                        // An enabled level is started in place on the secondary object list, which
                        // is created here on first use. Any other level goes through
                        // game.startLevel.
                        if (level.isEnabled) {
                            if (ObjectManager.secondaryObjects == null) {
                                ObjectManager.secondaryObjects = new CopyOnWriteArrayList<>();
                            }
                            level.onStart(ObjectManager.secondaryObjects);
                            game.levelTracker.activate(level);
                        } else {
                            game.startLevel(level);
                        }
                        // The window closes once a level has been started, and the search stops.
                        deactivate();
                        break;
                    }
                }
            }

            selectedLevel = -1;
        }
    }

    /**
     * Next is shown only when levels remain past the current page; prev is shown only after
     * page 1.
     */
    @Override
    public void activate() {
        super.activate();
        if (Level.levels.size() > page*12) {
            nextButton.activate();
        }
        if (page > 1) {
            prevButton.activate();
        }
    }
}
