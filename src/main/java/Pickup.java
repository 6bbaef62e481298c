/*
 * A coin sprite placed in world coordinates. It is updated and drawn only while inside the camera
 * rectangle, and touching the player makes it report collection. It falls under gravity and
 * rebounds off opaque map pixels, each rebound weaker as minVelocity rises from -6 toward 0; at 0
 * gravity stops.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Pickup extends Sprite {
	public int x;
	public int y;
	public int animTimer;
	public int velocityY;
	public int minVelocity;

	public Pickup(Image img, int x, int y, int[] anims) {
		super(img, 8, 8);
		this.setFrameSequence(anims);
		this.setFrame(0);
		this.animTimer = 0;
		this.velocityY = 0;
		this.minVelocity = -6;
		this.x = x;
		this.y = y;
		this.setPosition(this.x, this.y);
	}

	public final boolean updateAndPaint(Player player, Graphics g, Image map, int camX, int camY, int camMaxX, int camMaxY) {
		if (this.x >= camX && this.x <= camMaxX && this.y >= camY && this.y <= camMaxY) {
			if (this.collidesWith(player.sprite, false)) {
				return true;
			} else {
				--this.animTimer;
				if (this.animTimer < 0) {
					this.animTimer = 2;
					this.nextFrame();
				}

				// Gravity may add up to 2 per frame, capped at 6, and only while rebounds remain.
				if (this.velocityY < 6 && this.minVelocity < 0) {
					++this.velocityY;
				}

				if (this.velocityY >= 0 && this.collidesWith(map, 0, 0, true)) {
					if (this.minVelocity < 0) {
						++this.minVelocity;
					}

					this.velocityY = this.minVelocity;
				} else if (this.velocityY < 6 && this.minVelocity < 0) {
					++this.velocityY;
				}

				this.y += this.velocityY;
				// Set to screen coordinates just for painting, then restored, so the next frame's
				// collision tests use world coordinates.
				this.setPosition(this.x - camX, this.y - camY);
				super.paint(g);
				this.setPosition(this.x, this.y);
				return false;
			}
		} else {
			return false;
		}
	}
}
