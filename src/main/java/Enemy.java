import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Patrolling enemy. Hurt enemies pause and turn around; dead enemies are left in state 2.
 */
public final class Enemy
        extends Sprite {

    public final int width;
    public final int height;
    public byte state;
    public int x;
    public int y;
    public int dx = 0;
    public int dy = 0;
    public byte stateTimer;
    public int[] hurtFrames;
    public int[] frames;
    public int rangeLeft;
    public int rangeRight;
    public int rangeTop;
    public int rangeBottom;
    public int hitPoints;
    public byte kind;
    public short frameTimer;
    public short frameDelay;

    public Enemy(Image frameSprite, int frameWidth, int frameHeight) {
        super(frameSprite, frameWidth, frameHeight);

        width = getWidth();
        height = getHeight();

        state = 0; //normal

        // The collision rectangle covers the whole frame, so collidesWith tests the full frame
        // area.
        defineReferencePixel(width >> 1, height >> 1);
        defineCollisionRectangle(0, 0, width, height);
    }

    public final void setAnimations(byte kind, short frameDelay, int[] frames, int[] hurtFrames) {
        this.kind = kind;
        this.frameDelay = frameDelay;
        this.frames = frames;
        this.hurtFrames = hurtFrames;

        setFrameSequence(this.frames);
        setFrame(0);
    }

    /**
     * The ranges are world coordinates bounding the patrol. x and y take the unswapped left and
     * top values.
     */
    public final void reset(int leftRange, int topRange, int rightRange, int bottomRange, byte hp) {
        this.rangeLeft = leftRange;
        this.rangeTop = topRange;
        this.rangeRight = rightRange;
        this.rangeBottom = bottomRange;

        //initial enemy position
        x = rangeLeft;
        y = rangeTop;

        switch (kind) {

            case 2: { /*worm*/

                if (rangeBottom > rangeTop) {
                    setTransform(TRANS_ROT180);
                }

                // A worm never moves vertically. A bottom below the top only flips its image.
                rangeBottom = rangeTop;
                y = rangeTop;

                break;

            } //case
            case 3:  /*fixo*/
                break;
            default:  /*normal, kamikase and others*/
            {
                // onHit removes one point per call and runs on every visible frame of overlap with
                // a spinning player. An hp of 2 therefore survives 15 such calls.
                hitPoints = hp << 3; //multiplica por 8

                // x keeps the original left value, so an enemy given right to left starts at its
                // right end and turns on the next step.
                if (rangeRight < rangeLeft) {
                    rangeRight = leftRange;
                    rangeLeft = rightRange;
                }
                if (rangeBottom < rangeTop) {
                    rangeBottom = topRange;
                    rangeTop = bottomRange;
                }

                break;

            } //case

        } //switch

        // frameTimer starts at 0, so the first visible update drops it below zero and advances the
        // frame at once.
        frameTimer = 0;

        if (rangeLeft < rangeRight) {
            //moving right
            dx = 2;
            setTransform(TRANS_MIRROR);
        } //if

        if (rangeLeft > rangeRight) {
            //moving left

            dx = -2;
            setTransform(TRANS_NONE);
        } //if

        if (rangeTop < rangeBottom) {
            //moving down
            dy = 2;
        } //if

        if (rangeTop > rangeBottom) {
            //moving up
            dy = -2;
        } //if

        // Kind 3 stays still whatever its ranges are.
        if (kind == 3) { /*fixo */

            dy = 0;
            dx = 0;

        } //if

        setPosition(rangeLeft, rangeTop);
    } //method reset()

    public final void updateAndPaint(int scrollLeft, int scrollTop, int scrollRight, int scrollBottom, Player player, Graphics g, int scrollX, int scrollY) {
        boolean isVisible = false;

        // For kind 3, rangeRight and rangeBottom are offsets from x and y. The enemy also counts
        // as visible when that offset point is on screen.
        if (kind == 3) { /*fixo*/

            //if the enemy is inside screen
            if ((x > scrollLeft && x < scrollRight) && (y > scrollTop && y < scrollBottom)) {

                isVisible = true;
            }

            //if the range of enemy is inside screen
            if (((x + rangeRight) > scrollLeft && (x + rangeRight) < scrollRight) && ((y + rangeBottom) > scrollTop && (y + rangeBottom) < scrollBottom)) {

                isVisible = true;
            }

        } //if
        else {
            //normal and others

            //if the enemy is inside screen
            if ((x > scrollLeft && x < scrollRight) && (y > scrollTop && y < scrollBottom)) {

                isVisible = true;
            }

        } //else


        //if the enemy is inside screen
        if (isVisible) {

            // While hurt it does not move. stateTimer counts down only on visible frames.
            if (state == 1) {
                //is hurting!

                if (stateTimer > 0) {
                    stateTimer--;
                } else {
                    //timer has ended, return to normal mode
                    state = 0; //back to normal mode
                    stateTimer = 0; //end hurt sequence

                    setFrameSequence(frames);
                    setFrame(0);
                } //else

            } //if
            else {
                //normal mode

                x += dx;
                y += dy;

                // Movement can overshoot a range end by up to 2 pixels before the direction flips.
                if (x < rangeLeft) {
                    dx = 2;

                    setTransform(TRANS_MIRROR);
                } //if
                if (x > rangeRight) {
                    dx = -2;

                    setTransform(TRANS_NONE);
                } //if

                if (y < rangeTop) {
                    dy = 2;
                } //if
                if (y > rangeBottom) {
                    dy = -2;
                } //if

            } //else

            // The sprite still holds its world position here. Painting below moves it to screen
            // coordinates and then restores it.
            if (collidesWith(player.sprite, true)) {
                //collision with player!

                if (player.state == Player.SPIN && kind < 2) {
                    //player is attacking

                    //put enemy on hurt mode and reduce hitPoints
                    onHit(player);

                } //if
                else {
                    //player is not attacking and is not hurting, so he will be hurt by the enemy

                    if (player.state == Player.NORMAL && state != 1 && kind != 3) {
                        player.hurt();

                        // Kinds 0 and 1 die when they touch the player: hitPoints 0 becomes -1 in
                        // onHit.
                        if (kind < 2) {
                            hitPoints = 0;
                            onHit(player); //kill enemy
                        }
                    } //if

                } //else

            } //if

            // The frame advances once every frameDelay + 1 visible updates.
            frameTimer--;
            if (frameTimer < 0) {

                frameTimer = frameDelay;

                nextFrame();
            } //if

            setPosition(x - scrollX, y - scrollY);
            super.paint(g);

            //reset pos
            setPosition(x, y);

        } //if
        else {
            //the enemy is outside the screen (range)

            if (kind == 100) {
                // Kind 100 is removed as soon as it leaves the screen.
                hitPoints = 0;
                state = 2; //die!
            }

        } //else

    } //method updateAndPaint

    public final void onHit(Player player) {

        hitPoints--;

        if (hitPoints <= 0) {
            //the enemy will die
            state = 2;
        } //if
        else {

            // A hit during the hurt state only removes points. It does not restart the timer or
            // reverse direction again.
            if (state != 1) {
                //state is not already hurting
                //the enemy will be in the hurt mode now
                state = 1;

                //hurt animation
                setFrameSequence(hurtFrames);
                setFrame(0);

                //go on opposite direction
                dx = -dx;
                if (dx > 0) {
                    setTransform(TRANS_MIRROR);
                }
                if (dx < 0) {
                    setTransform(TRANS_NONE);
                }

                dy = -dy;

                stateTimer = 35;
            } //state

        } //else
    }
} //class Enemy
