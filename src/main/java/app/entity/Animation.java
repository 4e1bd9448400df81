/*
 * Holds one animation's frame count, texture id and looping flag, with a per-frame duration of 1 /
 * frameCount, so 3 frames give about 0.333 each.
 */
package app.entity;

public class Animation {
    public int frameCount;
    public float frameDuration;
    public int drawableId;
    public boolean looping;

    public Animation(int frameCount, int drawableId) {
        this.frameCount = frameCount;
        frameDuration = 1f / frameCount;
        this.drawableId = drawableId;
    }

    public Animation(int frameCount, int drawableId, boolean looping) {
        this.frameCount = frameCount;
        frameDuration = 1f / frameCount;
        this.drawableId = drawableId;
        this.looping = looping;
    }
}
