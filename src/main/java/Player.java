/*
 * Models a MIDP game character: its position, score, lives, energy, and its animation and damage
 * states. setMode has to run first, because it is the only method here that creates the sprite and
 * its frame sequence. On each tick the caller passes input deltas and the level's collision image
 * to update. update probes the map with small collision rectangles, applies swimming or gravity,
 * advances the animation and then moves the position. paint draws relative to a camera offset,
 * while the sprite otherwise sits at world coordinates, which the pixel tests against the map
 * image at the origin depend on.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player {
    public Sprite sprite;
    /**
     * World pixel coordinates of the sprite's top-left corner, as set on the sprite outside of
     * paint.
     */
    public int posX,
            posY;
    public short velocityX = 0,
            velocityY = 0;
    /**
     * Top-left corner of the 48-pixel square that isAtExit tests against.
     */
    public short exitX,
            exitY;
    /**
     * displayScore trails score by 5 points per update, so a score change appears as a count-up.
     */
    public int displayScore = 0,
            score = 0;
    public int nextLifeScore;
    public byte lives;
    /**
     * Set by the first hit; a second hit while it is set costs a life, so each life absorbs two
     * hits.
     */
    public boolean wounded;
    /**
     * Set when a hit costs a life; only reset and setPosition clear it.
     */
    public boolean lifeLost;
    public int energy;
    public static final byte NORMAL = 0,
            SPIN = 1,
            HURT = 2;
    public byte state;
    /**
     * These values double as the mode; GRAVITY's 6 is also the jump impulse, the top falling speed
     * and the bound of the landing row scan.
     */
    public static final byte SWIM = 0,
            GRAVITY = 6;
    /**
     * Pixels moved vertically per update; negative means rising.
     */
    public short verticalVelocity = 0;
    public boolean onGround = true;
    /**
     * Index into frameSequence, not into the image frames directly.
     */
    public byte frameIndex;
    public byte frameTick;
    public int frameSequence[];
    /**
     * While non-zero, hurt is ignored and the sprite toggles hidden on each update.
     */
    public byte blinkTimer = 0;
    public boolean hidden = false;
    public byte mode = GRAVITY;

    public Player(String filename) throws IOException {
    }

    public final void reset() {
        velocityX = 0;
        velocityY = 0;
        nextLifeScore = 3000;
        verticalVelocity = 0;
        onGround = true;
        state = NORMAL;
        hidden = false;
        energy = 25;
        score = 0;
        displayScore = 0;
        lives = 3;
        wounded = false;
        lifeLost = false;
    }

    /**
     * Moves the sprite to screen coordinates only for drawing, then restores world coordinates so
     * update's map collisions stay correct.
     */
    public final void paint(Graphics g, int xShift, int yShift) {
        sprite.setPosition(posX - xShift, posY - yShift);
        if (!hidden) {
            sprite.paint(g);
        }
        sprite.setPosition(posX, posY);
    }

    /**
     * Replaces the sprite with a new 24x25-frame sheet, so any transform set earlier is lost. Any
     * unknown mode loads the walking sheet.
     */
    public final void setMode(byte mode) throws IOException {
        this.mode = mode;
        switch (mode) {
            case SWIM:
                // swimming
                sprite = null;
                sprite = new Sprite(Image.createImage("/player/swim.png"), 24, 25);
                frameSequence = new int[]{
                    0, 1, 2, 1, 3, 4, 5, 6, 7, 8
                };
                break;
            case 99:
                // intro
                sprite = null;
                sprite = new Sprite(Image.createImage("/player/intro.png"), 24, 25);
                frameSequence = new int[]{
                    0, 1, 2, 1
                };
                break;
            case 100:
                // dance
                sprite = null;
                sprite = new Sprite(Image.createImage("/player/dance.png"), 24, 25);
                frameSequence = new int[]{
                    0, 1, 2, 3, 2, 1
                };
                break;
            case GRAVITY:
            default:
                // walking
                sprite = null;
                sprite = new Sprite(Image.createImage("/player/hero.png"), 24, 25);
                frameSequence = new int[]{
                    0, 1, 2, 1, 3, 4, 5, 6, 7, 8
                };
                break;
        }
        frameTick = 0;
        frameIndex = 0;
        // The frame sequence must be set before setFrame, because setFrame indexes into the
        // current sequence.
        sprite.setFrameSequence(frameSequence);
        sprite.setFrame(frameIndex);
    }

    public final void setPosition(int x, int y, boolean invert) {
        posX = x;
        posY = y;
        if (invert) {
            // The sheet faces left by default; update uses TRANS_NONE for leftward and
            // TRANS_MIRROR for rightward motion.
            sprite.setTransform(Sprite.TRANS_MIRROR);
        }
        wounded = false;
        lifeLost = false;
    }

    public final void setExit(short x, short y) {
        exitX = x;
        exitY = y;
    }

    /**
     * Keeps a 16-pixel-wide span inside the width; with width 320, posX is held between 0 and 304.
     */
    public final void clampToWidth(int width) {
        if (posX < 0) {
            posX = 0;
        }
        if (posX + 16 > width) {
            posX = width - 16;
        }
    }

    public final boolean isAtExit() {
        boolean inside = false;
        // All bounds are strict: with exitX 100, posX 101 to 147 counts as inside, but 100 and 148
        // do not.
        if (posX > exitX && posX < exitX + 48
                && posY > exitY && posY < exitY + 48) {
            inside = true;
        }
        return inside;
    }

    /**
     * Only starts from NORMAL. Energy 1 pays the cost of 2 and clamps to 0. The jump is given even
     * when there is no energy to spin.
     */
    public final void spin() {
        if (state == NORMAL) {
            if (energy > 0) {
                state = SPIN;
                frameTick = 0;
                frameIndex = 5;
                energy -= 2;
                if (energy < 0) {
                    energy = 0;
                }
            }
            if (verticalVelocity == 0 && onGround) {
                // Rising decays by 1 per update, so -6 lifts the sprite 5+4+3+2+1 = 15 pixels.
                verticalVelocity = -GRAVITY;
            }
        }
    }

    public final void hurt() {
        // Ignored while blinking, which covers the 50 hurt updates plus the 50 further blinking
        // updates that update grants afterwards.
        if (blinkTimer != 0 || state == HURT) {
            return;
        }
        state = HURT;
        frameTick = 0;
        frameIndex = 8;
        blinkTimer = 50;
        if (verticalVelocity == 0 && onGround) {
            // A smaller hop of -4, which rises 3+2+1 = 6 pixels.
            verticalVelocity = -GRAVITY + 2;
        }
        if (wounded) {
            lives--;
            energy = 25;
            wounded = false;
            lifeLost = true;
        } else {
            wounded = true;
        }
    }

    public final void addScore(int pts) {
        int oldScore = score;
        score += pts;
        // Grants at most one life per call, and only when this call crosses the threshold: score
        // 2990 plus 20 gives 3010, one life, and a next threshold of 6000.
        if (score >= nextLifeScore && oldScore < nextLifeScore) {
            lives++;
            nextLifeScore += 3000;
        }
    }

    public final void update(int moveX, int moveY, Image levelMap) {
        sprite.setVisible(true);
        if (mode == SWIM) {
            if (state == HURT) {
                moveX = moveY = 0;
            } else {
                // This rectangle sits on the frame's left edge. Because Sprite mirrors collision
                // rectangles along with the transform, setting the transform first makes the same
                // rectangle probe whichever side the sprite faces.
                sprite.defineCollisionRectangle(0, 12, 6, 8);
                if (moveX < 0) {
                    sprite.setTransform(Sprite.TRANS_NONE);
                    // The test uses the current position, so motion toward a wall stops once the
                    // sprite touches it.
                    if (sprite.collidesWith(levelMap, 0, 0, true)) {
                        moveX = 0;
                    }
                }
                if (moveX > 0) {
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                    if (sprite.collidesWith(levelMap, 0, 0, true)) {
                        moveX = 0;
                    }
                }
                if (moveY < 0) {
                    sprite.defineCollisionRectangle(0, 4, 24, 4);
                    if (sprite.collidesWith(levelMap, 0, 0, true)) {
                        moveY = 0;
                    }
                }
                if (moveY > 0) {
                    sprite.defineCollisionRectangle(0, 21, 24, 4);
                    if (sprite.collidesWith(levelMap, 0, 0, true)) {
                        moveY = 0;
                    }
                }
            }
        } else { // every other mode falls under gravity
            if (verticalVelocity < 0) {
                verticalVelocity++;
                onGround = false;
                // The head strip; hitting a ceiling cancels the rest of the rise.
                sprite.defineCollisionRectangle(4, 4, 16, 4);
                if (sprite.collidesWith(levelMap, 0, 0, true)) {
                    verticalVelocity = 0;
                }
            }

            moveY = verticalVelocity;
            if (verticalVelocity >= 0) {
                // The foot strip. When velocity has just reached 0 it also runs in the same update
                // as the rise.
                sprite.defineCollisionRectangle(4, 21, 16, 4);
                if (sprite.collidesWith(levelMap, 0, 0, true)) {
                    verticalVelocity = 0;
                    moveY = 0;
                    if (!onGround) {
                        if (state == NORMAL) {
                            frameIndex = 1;
                        }
                        // Scans rows 24 up to 20 for mode 6. The last row that overlaps wins: if
                        // rows 24 and 23 overlap, moveY ends at -1, which lifts the sprite out of
                        // the ground.
                        for (int line = 1; line < mode; line++) {
                            sprite.defineCollisionRectangle(2, 25 - line, 20, 1);
                            if (sprite.collidesWith(levelMap, 0, 0, true)) {
                                moveY = 0 - (line - 1);
                            } else {
                                onGround = true;
                            }
                        }
                    }
                } else {
                    // Falling accelerates by 1 per update up to mode pixels per update.
                    if (verticalVelocity < mode) {
                        verticalVelocity++;
                        onGround = false;
                    }
                    moveY = verticalVelocity;
                }
            }

            // A hurt sprite keeps falling but cannot move sideways.
            if (state == HURT) {
                moveX = 0;
            }

            sprite.defineCollisionRectangle(0, 12, 6, 8);
            if (moveX < 0) {
                sprite.setTransform(Sprite.TRANS_NONE);
                if (sprite.collidesWith(levelMap, 0, 0, true)) {
                    moveX = 0;
                }
            }
            if (moveX > 0) {
                sprite.setTransform(Sprite.TRANS_MIRROR);
                if (sprite.collidesWith(levelMap, 0, 0, true)) {
                    moveX = 0;
                }
            }
        }

        switch (state) {
            case SPIN:
                // Spin shows frames 5, 6 and 7 for 4 updates each, then returns to NORMAL at frame
                // 0.
                frameTick++;
                if (frameTick > 3) {
                    frameTick = 0;
                    frameIndex++;
                    if (frameIndex > 7) {
                        frameIndex = 0;
                        state = NORMAL;
                    }
                }
                if (blinkTimer > 0) {
                    blinkTimer--;
                    hidden = !hidden;
                } else {
                    hidden = false;
                }
                break;
            case HURT:
                // Alternates frames 8 and 9 every 3 updates.
                frameTick++;
                if (frameTick > 2) {
                    frameTick = 0;
                    frameIndex++;
                    if (frameIndex > 9) {
                        frameIndex = 8;
                    }
                }
                if (blinkTimer > 0) {
                    blinkTimer--;
                    hidden = !hidden;
                } else {
                    hidden = false;
                    frameIndex = 0;
                    state = NORMAL;
                    // A fresh 50-update blink then runs in NORMAL, keeping hurt blocked for that
                    // time.
                    blinkTimer = 50;
                }
                break;
            default:
                if (blinkTimer > 0) {
                    blinkTimer--;
                    hidden = !hidden;
                } else {
                    hidden = false;
                }
                if (mode == SWIM) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frameIndex++;
                        if (frameIndex > 3) {
                            frameIndex = 0;
                        }
                    }
                } else if (verticalVelocity != 0) {
                    // 99 makes the walk cycle advance on the first update after landing.
                    frameTick = 99;
                    frameIndex = 4;
                    sprite.setFrame(4);
                } else if (moveX != 0) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frameIndex++;
                        if (frameIndex > 3) {
                            frameIndex = 0;
                        }
                    }
                }
                break;
        }
        sprite.setFrame(frameIndex);

        // The position changes only after every probe, so all tests use the pre-move position.
        posX += moveX;
        posY += moveY;
        // Leaves the body rectangle in place between updates for any other collision test against
        // this sprite.
        sprite.defineCollisionRectangle(4, 2, 16, 21);
        if (displayScore < score) {
            // Can overshoot: a score of 12 with displayScore 10 gives 15.
            displayScore += 5;
        }
    }
}
