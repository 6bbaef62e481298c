/*
 * Sprite-based visual effect drawn relative to a camera that reports each frame whether it should
 * stay alive. play picks the mode and frame sequence, then drawAndUpdate is called once per frame:
 * mode 1 advances the animation every third call until it wraps, while modes 0 and 2 move the
 * sprite up one pixel per call until its lifetime runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Effect
        extends Sprite {

    public int mode;
    public int[] frames;
    public int frameTick = 3;
    public int lifetime;
    public int posX;
    public int posY;

    public Effect(Image frameSprite, int frameWidth, int frameHeight, int x, int y) {
        super(frameSprite, frameWidth, frameHeight);
        posX = x;
        posY = y;
        lifetime = 25;
    }

    public final void play(int mode, int[] frames) {
        this.mode = mode;
        this.frames = frames;

        setFrameSequence(this.frames);
        setFrame(0);
    }

    public final boolean drawAndUpdate(Graphics g, int cameraX, int cameraY) {

        if (mode == 1) {
            // play the animation once, ends when it wraps back to the first frame

            frameTick--;

            if (frameTick == 0) {
                frameTick = 3;

                nextFrame();

                // With frameTick reset to 3, a new frame comes every third call, and getting back
                // to frame 0 means the last frame has been shown, so the effect ends without
                // painting.
                if (getFrame() == 0) {
                    return false;
                }
            }

            setPosition(posX - cameraX, posY - cameraY);
            super.paint(g);
        } else if (mode == 0 || mode == 2) {
            // drift upwards until the lifetime runs out

            posY--;
            lifetime--;
            // Lifetime starts at 25, so the effect is drawn on 24 calls and ends on the 25th.
            if (lifetime == 0) {
                return false;
            }


            setPosition(posX - cameraX, posY - cameraY);
            super.paint(g);
        }

        return true;
    }
}
