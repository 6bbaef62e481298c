/*
 * Runs a full-screen game on a single thread started by start(). Each pass of the loop reads the
 * keys, acts on the numeric state (0 title, 1 play, 2 out of lives, 3 level intro, 10 to 12 the
 * ending) and paints. The pass is paced to roughly 25 ms. Level setup reads a text data file into
 * the player start, the exit, the camera limits, the enemies and the coins. The static images
 * backBuffer and mapForeground are swapped by the title, level and ending setup and drawn each
 * frame, shifted by the camera. stop() clears running, so the loop ends after its current pass.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Created and started by start(); stop() only clears running, so the thread ends after its
	 * current pass.
	 */
	private static Thread gameThread;
	/**
	 * The play area is capped at 256 x 220; on a larger screen it is centred using offsetX and
	 * offsetY.
	 */
	private final int viewWidth;
	private final int viewHeight;
	/**
	 * Chooses the branch run() takes each frame; set by startGame, startEnding, restart, the frame
	 * loop itself and the level-end check.
	 */
	public byte state = 0;
	private boolean paused = false;
	private boolean running = false;
	/**
	 * Latch shared by the FIRE and GAME_A handling: once a press has acted, the same held key is
	 * ignored until a frame where it is released clears the latch.
	 */
	private boolean fireHeld = false;
	/**
	 * Both limits are the foreground image size minus the view size, set in loadLevel;
	 * updateCamera clamps to them.
	 */
	int maxCameraX;
	int maxCameraY;
	/**
	 * Raised by one on each level load and passed to every spawned enemy; in the ending it is
	 * reused as a byte frame counter.
	 */
	byte phase;
	int cameraX;
	int cameraY;
	/**
	 * These three drive the bouncing text sprite: textY is its position, textVelocityY its speed
	 * and jumpCounter the negative rebound speed that grows toward 0.
	 */
	int jumpCounter;
	int textY;
	int textVelocityY;
	private static int offsetX;
	private static int offsetY;
	static Image numbersImage;
	static Image statusImage;
	static Image pointsImage;
	static Image boomImage;
	static Image coinImage;
	static Image angelImage;
	static Sprite textSprite;
	static Sprite evilSprite;
	/**
	 * Sprite sheet with 24 x 25 frames for every enemy type except 3; its folder comes from the
	 * level data.
	 */
	private Image techSprite;
	private ObjectList enemies;
	private ObjectList effects;
	private ObjectList pickups;
	private static Player player;
	/**
	 * During play it is the collision map passed to the player and the coins; the ending reuses it
	 * to hold the speech picture.
	 */
	public static Image mapForeground;
	/**
	 * During play it is the level background; on the title and ending screens it is a screen-sized
	 * picture drawn at 0,0.
	 */
	public static Image backBuffer;
	/**
	 * Level id read from the level data; the value "end" makes advanceLevel start the ending
	 * instead.
	 */
	private String nextLevel;

	public GameScreen() throws IOException {
		super(true);
		setFullScreenMode(true);
		offsetY = 0;
		offsetX = 0;
		if (getWidth() > 256) {
			// The subtraction binds before the shift, so a 320-wide screen gives (320 - 256) >> 1
			// = 32 px of margin on each side.
			offsetX = getWidth() - 256 >> 1;
			viewWidth = 256;
		} else {
			viewWidth = getWidth();
		}
		if (getHeight() > 220) {
			offsetY = getHeight() - 220 >> 1;
			viewHeight = 220;
		} else {
			viewHeight = getHeight();
		}
		state = 0;
		paused = false;
		enemies = new ObjectList();
		effects = new ObjectList();
		pickups = new ObjectList();

		player = new Player("/player/hero.png");
		pointsImage = Image.createImage("/fx/points.png");
		boomImage = Image.createImage("/fx/boom.png");
		coinImage = Image.createImage("/fx/coin.png");
		angelImage = Image.createImage("/fx/angel.png");
		numbersImage = Image.createImage("/status/numbers.png");
		statusImage = Image.createImage("/status/stbar.png");
		// Text frames are 73 x 12; frame 0 serves the title, 1 the out-of-lives screen, 2 pause, 3
		// the level intro and 4 the ending.
		textSprite = new Sprite(Image.createImage("/text.png"), 73, 12);
		showTitle();
	}

	public final void start() {
		// Set before the thread starts, because run() leaves its loop as soon as this is false.
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Builds the title picture once into backBuffer; state 0 then only copies it and draws the
	 * animated player and text on top.
	 */
	public final void showTitle() {
		backBuffer = Image.createImage(getWidth(), getHeight());
		Graphics g = backBuffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		short red = 150;
		short green = 40;
		short blue = 5;
		// Paints rows from the strip's top edge upward while red climbs by 4 per row; red clamps
		// at 255 after 27 rows (150 + 4 * 27 = 258), and only then does green start rising, then
		// blue.
		for (int y = viewHeight - 48; y > 0; --y) {
			// The arguments are in the order blue, green, red, so this gradient comes out in the
			// swapped channels of the one in startEnding.
			g.setColor(blue, green, red);
			g.drawLine(0, y, viewWidth, y);
			if ((red += 4) > 254) {
				red = 255;
				if ((green += 4) > 254) {
					green = 255;
					if ((blue += 4) > 254) {
						blue = 255;
					}
				}
			}
		}

		try {
			Image intro = Image.createImage("/intro.png");
			g.drawImage(Image.createImage("/title.png"), (viewWidth >> 1) - 60, 5, 0);
			textSprite.setFrame(0);
			// Steps 32 px at a time from x = (viewWidth >> 5) * 32 down to 0; a 176-wide view
			// draws at 160, 128, ..., 0.
			for (int x = viewWidth >> 5; x >= 0; --x) {
				g.drawImage(intro, x << 5, viewHeight - 48, 0);
			}
			player.setMode((byte) 99);
			player.sprite.setPosition((viewWidth >> 1) - 12, viewHeight - 72);
		} catch (IOException ex) {
		}
	}

	/**
	 * If any level file fails to load, the exception is swallowed and the state stays at the
	 * title.
	 */
	public final void startGame() {
		try {
			phase = 1;
			player.reset();
			paused = false;
			this.loadLevel("wl1");
			// The text starts 12 px above the top with no speed; state 3 bounces it until
			// jumpCounter reaches 0.
			jumpCounter = -6;
			textY = -12;
			textVelocityY = 0;
			// State 3 shows the intro text before play; it hands over to state 1 itself.
			state = 3;
		} catch (IOException ex) {
		}
	}

	/**
	 * Replaces the level with a scripted scene: the player walks in from the left, enemies cross
	 * the ground, a figure arrives and speaks, then leaves.
	 */
	public final void startEnding() {
		Random rnd = new Random(System.currentTimeMillis());
		backBuffer = Image.createImage(getWidth(), getHeight());
		Graphics g = backBuffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		short red = 150;
		short green = 40;
		short blue = 5;

		for (int y = viewHeight - 48; y > 0; --y) {
			g.setColor(red, green, blue);
			g.drawLine(0, y, viewWidth, y);
			if ((red += 4) > 254) {
				red = 255;
				if ((green += 4) > 254) {
					green = 255;
					if ((blue += 4) > 254) {
						blue = 255;
					}
				}
			}
		}

		state = 10;

		try {
			// Starts 64 px off the left edge so the walk-in of state 10 begins off screen.
			player.setMode(Player.GRAVITY);
			player.sprite.setPosition(-64, viewHeight - 72);
			player.sprite.setTransform(Sprite.TRANS_MIRROR);
			player.sprite.setFrameSequence(new int[]{0, 1, 2, 1, 0, 3, 4});
			player.frameIndex = 0;
			Image intro = Image.createImage("/intro.png");

			int x;
			for (x = viewWidth >> 5; x >= 0; --x) {
				g.drawImage(intro, x << 5, viewHeight - 48, 0);
			}

			// The speech picture goes into mapForeground, so the level map must already have been
			// released; advanceLevel calls clearLevel first.
			mapForeground = Image.createImage("/end/speech.png");
			evilSprite = new Sprite(Image.createImage("/end/evil.png"), 32, 49);
			techSprite = Image.createImage("/sprites/tech/sp.png");
			textSprite.setFrame(4);
			textVelocityY = 0;
			jumpCounter = -6;
			textY = -24;
			// Counted up one per frame in state 11; being a byte it returns to 0 after 256
			// increments, which ends the speech after about 6.4 s at 25 ms a frame.
			phase = 0;
			cameraX = 0;
			cameraY = 0;

			// Spawns seven enemies; each one is the last list entry right after spawnEnemy appends
			// it, and it gets a horizontal speed dx of 1 + (|random| mod 3), so 1 to 3.
			for (x = 6; x >= 0; --x) {
				try {
					this.spawnEnemy(0, viewHeight - 72, viewWidth + 48, viewHeight - 71, 100);
					((Enemy)this.enemies.get(this.enemies.size - 1)).dx = 1 + Math.abs(rnd.nextInt()) % 3;
				} catch (IOException ex) {
				}
			}
		} catch (IOException ex) {
		}
	}

	public final void run() {
        // Paints one splash logo, then enters the frame loop that runs until stop() clears
        // running.
        Graphics g = this.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.clipRect(offsetX, offsetY, this.viewWidth, this.viewHeight);
        g.setClip(offsetX, offsetY, this.viewWidth, this.viewHeight);

        try {
            g.drawImage(Image.createImage("/logo.png"), (this.getWidth() >> 1) - 23, this.getHeight() >> 1, 0);
        } catch (IOException ex) {
        }

        this.flushGraphics();

        // Compares whole seconds, so the splash lasts between just over 2 s and 3 s depending on
        // where the starting second began.
        long start = System.currentTimeMillis() / 1000L;
        while (System.currentTimeMillis() / 1000L - start < 3L) {
            this.flushGraphics();
        }

        while (this.running) {
            start = System.currentTimeMillis();
            int keyStates = this.getKeyStates();
            switch (this.state) {
                case 0:
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    ++player.frameTick;
                    // frameTick cycles 0 to 6: the prompt text shows only on ticks 4 to 6, so it
                    // blinks, and the player animation steps once per cycle.
                    if (player.frameTick > 3) {
                        textSprite.setPosition((this.viewWidth >> 1) - 36, this.viewHeight - 20);
                        textSprite.paint(g);
                    }

                    if (player.frameTick > 6) {
                        player.frameTick = 0;
                        player.sprite.nextFrame();
                    }

                    player.sprite.paint(g);
                    if ((keyStates & FIRE_PRESSED) != 0) {
                        // restart and the end of the ending set the latch, so the press that left
                        // those screens does not start a game at once.
                        if (!this.fireHeld) {
                            this.startGame();
                        }
                    } else {
                        this.fireHeld = false;
                    }
                    break;
                case 1:
                default:
                    // When the canvas is hidden and not already paused, the first frame only marks
                    // it paused; while paused only GAME_A, pressed afresh, resumes.
                    if (!this.isShown() || this.paused) {
                        if (this.paused) {
                            if ((keyStates & GAME_A_PRESSED) != 0) {
                                if (!this.fireHeld) {
                                    this.paused = false;
                                    this.fireHeld = true;
                                }
                            } else {
                                this.fireHeld = false;
                            }
                        } else {
                            this.paused = true;
                        }
                    } else {
                        g.clipRect(offsetX, offsetY, this.viewWidth, this.viewHeight);
                        g.setClip(offsetX, offsetY, this.viewWidth, this.viewHeight);
                        g.drawImage(backBuffer, offsetX - this.cameraX, offsetY - this.cameraY, 0);
                        if ((keyStates & DOWN_PRESSED) != 0) {
                            // In swim mode a vertical key sets the speed to 1 directly; on foot,
                            // UP starts a jump of -12 only when grounded, with no vertical speed
                            // and not hurt.
                            if (player.mode == Player.SWIM) {
                                player.velocityY = 1;
                            }
                        } else if ((keyStates & UP_PRESSED) != 0) {
                            if (player.mode == Player.SWIM) {
                                player.velocityY = -1;
                            } else if (player.verticalVelocity == 0 && player.onGround && player.state != Player.HURT) {
                                player.verticalVelocity = -12;
                            }
                        } else {
                            // With no vertical key held, velocityY steps one unit per frame back
                            // toward 0.
                            if (player.velocityY < 0) {
                                ++player.velocityY;
                            }

                            if (player.velocityY > 0) {
                                --player.velocityY;
                            }
                        }

                        // On foot, holding a side key accelerates by 1 per frame up to 2 in that
                        // direction; swimming sets 1 at once; with no side key held, speed decays
                        // by 1 per frame.
                        if ((keyStates & LEFT_PRESSED) != 0) {
                            if (player.mode == Player.SWIM) {
                                player.velocityX = -1;
                            } else if (player.velocityX > -2) {
                                --player.velocityX;
                            }
                        } else if ((keyStates & RIGHT_PRESSED) != 0) {
                            if (player.mode == Player.SWIM) {
                                player.velocityX = 1;
                            } else if (player.velocityX < 2) {
                                ++player.velocityX;
                            }
                        } else {
                            if (player.velocityX > 0) {
                                --player.velocityX;
                            }

                            if (player.velocityX < 0) {
                                ++player.velocityX;
                            }
                        }

                        // No latch here, so holding FIRE calls spin() on every frame.
                        if ((keyStates & FIRE_PRESSED) != 0) {
                            player.spin();
                        }

                        if ((keyStates & GAME_A_PRESSED) != 0) {
                            if (!this.fireHeld) {
                                this.pause();
                            }
                        } else {
                            this.fireHeld = false;
                        }

                        player.update(player.velocityX, player.velocityY, mapForeground);
                        // maxCameraX + viewWidth equals the foreground image width, so the player
                        // is kept within the map.
                        player.clampToWidth(this.maxCameraX + this.viewWidth);
                        // Folding the screen offset into the camera lets the paint calls below
                        // place world positions on screen; updateCamera then recomputes a clean
                        // camera from the player, so the shift lasts only for this frame's
                        // drawing.
                        this.cameraX -= offsetX;
                        this.cameraY -= offsetY;
                        player.paint(g, this.cameraX, this.cameraY);
                        this.collectPickups(g);
                        this.drawEnemies(g);
                        this.drawEffects(g);
                        this.updateCamera();
                        g.clipRect(0, 0, this.viewWidth, this.viewHeight);
                        g.setClip(0, 0, this.viewWidth, this.viewHeight);
                        g.drawImage(statusImage, offsetX + 5, 5, Graphics.TOP | Graphics.LEFT);
                        if (player.lives >= 0) {
                            // Digits are 8 px wide cells in numbersImage, so lives 3 reads the
                            // cell at x = 24; only a single digit is drawn.
                            g.drawRegion(numbersImage, player.lives << 3, 0, 8, 7, Sprite.TRANS_NONE, offsetX + 25, 5, 0);
                        }

                        // score is padded to six digits
                        String score = Integer.toString(player.displayScore);
                        while (score.length() < 6) {
                            score = "0" + score;
                        }

                        // Each character is parsed to its digit value d and read from x = d * 8;
                        // the six cells fill 48 px starting 64 px from the right edge.
                        for (int digit = 5; digit >= 0; --digit) {
                            g.drawRegion(numbersImage, Integer.parseInt(score.substring(digit, digit + 1)) << 3, 0, 8, 7, Sprite.TRANS_NONE, this.viewWidth - 64 + (digit << 3), 5, 0);
                        }

                        g.setColor(0);
                        g.drawRect(offsetX + 4, 24, 52, 6);
                        // Energy is capped at 25 by collectPickups, so the bar is at most 50 px
                        // inside its 52 px outline; at 25 the colour is (240, 200, 12).
                        g.setColor(40 + (player.energy << 3), player.energy << 3, player.energy >> 1);
                        g.fillRect(offsetX + 5, 25, player.energy << 1, 5);
                        if (player.isAtExit()) {
                            this.advanceLevel();
                        }

                        // The flag is cleared here so the angel effect (type 3) spawns once per
                        // life lost; lives below 0 switch to the out-of-lives text in state 2.
                        if (player.lifeLost) {
                            player.lifeLost = false;
                            spawnEffect(3, player.posX, player.posY);
                            if (player.lives < 0) {
                                textSprite.setFrame(1);
                                jumpCounter = -6;
                                textY = -12;
                                textVelocityY = 0;
                                state = 2;
                            }
                        }
                    }
                    break;
                case 2:
                    g.drawImage(backBuffer, offsetX - this.cameraX, offsetY - this.cameraY, Graphics.TOP | Graphics.LEFT);
                    // Gravity: speed grows by up to 2 per frame to a cap of 6. Falling past
                    // mid-screen makes the text rebound at jumpCounter, which rises by 1 per
                    // bounce (-5, -4, ...), so after six bounces the speed is 0 and the text
                    // rests.
                    if (this.textVelocityY < 6 && this.jumpCounter < 0) {
                        ++this.textVelocityY;
                    }

                    if (this.textVelocityY > 0 && this.textY > this.viewHeight >> 1) {
                        if (this.jumpCounter < 0) {
                            ++this.jumpCounter;
                        }

                        this.textVelocityY = this.jumpCounter;
                    } else if (this.textVelocityY < 6 && this.jumpCounter < 0) {
                        ++this.textVelocityY;
                    }

                    this.textY += this.textVelocityY;
                    textSprite.setPosition(offsetX + (this.viewWidth >> 1) - 36, this.textY);
                    textSprite.paint(g);
                    // Only once the text has come to rest does FIRE return to the title; the latch
                    // stops that same press from starting a game.
                    if (this.jumpCounter == 0 && (keyStates & FIRE_PRESSED) != 0) {
                        this.fireHeld = true;
                        this.restart();
                    }
                    break;
                case 3:
                    // Run first so that the level background is framed on the player while the
                    // intro text bounces.
                    this.updateCamera();
                    g.drawImage(backBuffer, offsetX - this.cameraX, offsetY - this.cameraY, Graphics.TOP | Graphics.LEFT);
                    if (this.textVelocityY < 6 && this.jumpCounter < 0) {
                        ++this.textVelocityY;
                    }

                    if (this.textVelocityY > 0 && this.textY > this.viewHeight >> 1) {
                        if (this.jumpCounter < 0) {
                            ++this.jumpCounter;
                        }

                        this.textVelocityY = this.jumpCounter;
                    } else if (this.textVelocityY < 6 && this.jumpCounter < 0) {
                        ++this.textVelocityY;
                    }

                    this.textY += this.textVelocityY;
                    textSprite.setFrame(3);
                    textSprite.setPosition(offsetX + (this.viewWidth >> 1) - 36, this.textY);
                    textSprite.paint(g);
                    // The bounce has settled, so play begins.
                    if (this.jumpCounter == 0) {
                        this.state = 1;
                    }
                    break;
                case 10:
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    ++player.frameTick;
                    if (player.frameTick > 2) {
                        player.frameTick = 0;
                        player.sprite.nextFrame();
                    }

                    // The player walks right 2 px per frame until it reaches centre; the figure is
                    // then placed just off the right edge.
                    if (player.sprite.getX() < (this.viewWidth >> 1) - 12) {
                        player.sprite.move(2, 0);
                    } else {
                        this.state = 11;
                        player.sprite.setFrame(1);
                        evilSprite.setPosition(this.viewWidth + 24, (this.viewHeight >> 1) - 40);
                        evilSprite.setFrameSequence(new int[]{0, 1, 2, 1});
                        evilSprite.setFrame(0);
                    }

                    this.drawEnemies(g);
                    player.sprite.paint(g);
                    break;
                case 11:
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    ++player.frameTick;
                    if (player.frameTick > 2) {
                        player.frameTick = 0;
                        evilSprite.nextFrame();
                    }

                    this.drawEnemies(g);
                    evilSprite.paint(g);
                    player.sprite.paint(g);
                    // The figure walks left 2 px per frame to just right of centre, after which
                    // the speech picture shows while phase counts its 256 frames.
                    if (evilSprite.getX() > (this.viewWidth >> 1) + 16) {
                        evilSprite.move(-2, 0);
                    } else {
                        g.drawImage(mapForeground, (this.viewWidth >> 1) - 59, 5, 0);
                        ++this.phase;
                        if (this.phase == 0) {
                            this.state = 12;

                            try {
                                player.setMode((byte) 100);
                                player.sprite.setPosition((this.viewWidth >> 1) - 12, this.viewHeight - 72);
                            } catch (IOException ex) {
                            }
                        }
                    }
                    break;
                case 12:
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    ++player.frameTick;
                    if (player.frameTick > 2) {
                        player.frameTick = 0;
                        player.sprite.nextFrame();
                        evilSprite.nextFrame();
                    }

                    // The figure flies up-left 2 px per axis each frame; FIRE works only once it
                    // is above y = -50, and it returns to the title with the key latched.
                    if (evilSprite.getY() < -50) {
                        if ((keyStates & FIRE_PRESSED) != 0) {
                            this.fireHeld = true;
                            this.state = 0;
                            this.showTitle();
                        }
                    } else {
                        evilSprite.move(-2, -2);
                    }

                    if (this.textVelocityY < 6 && this.jumpCounter < 0) {
                        ++this.textVelocityY;
                    }

                    // Same bounce as the other text screens, but the rebound line is y = 48 rather
                    // than mid-screen.
                    if (this.textVelocityY > 0 && this.textY > 48) {
                        if (this.jumpCounter < 0) {
                            ++this.jumpCounter;
                        }

                        this.textVelocityY = this.jumpCounter;
                    } else if (this.textVelocityY < 6 && this.jumpCounter < 0) {
                        ++this.textVelocityY;
                    }

                    this.textY += this.textVelocityY;
                    textSprite.setPosition(offsetX + (this.viewWidth >> 1) - 36, this.textY);
                    textSprite.paint(g);
                    this.drawEnemies(g);
                    evilSprite.paint(g);
                    player.sprite.paint(g);
            }

            this.flushGraphics();
            // aim for about 25 ms per frame
            long now = System.currentTimeMillis();
            int delay;
            // A frame that took 10 ms sleeps 15 ms; one that took 24 ms or more still sleeps 1 ms,
            // so the thread always yields.
            if (now - start < 24L) {
                delay = 25 - (int) (now - start);
            } else {
                delay = 1;
            }

            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
            }
        }

    }

	/**
	 * Centres the view on the player, then clamps it. If a map is smaller than the view, its
	 * maximum is negative: cameraY then ends at 0 because that check comes last, while cameraX
	 * ends at maxCameraX.
	 */
	protected final void updateCamera() {
		this.cameraX = player.posX - (this.viewWidth >> 1);
		this.cameraY = player.posY - (this.viewHeight >> 1);
		if (this.cameraY > this.maxCameraY) {
			this.cameraY = this.maxCameraY;
		}

		if (this.cameraX < 0) {
			this.cameraX = 0;
		}

		if (this.cameraX > this.maxCameraX) {
			this.cameraX = this.maxCameraX;
		}

		if (this.cameraY < 0) {
			this.cameraY = 0;
		}

	}

	protected final void hideNotify() {
		super.hideNotify();
		// Only pauses while the loop is running; pause() itself acts only during play (state 1).
		if (this.running) {
			this.pause();
		}

	}

	protected final void showNotify() {
		super.showNotify();
	}

	public final void restart() {
		this.state = 0;
		this.clearLevel();
		this.showTitle();
	}

	/**
	 * Paints the pause text straight to the screen and flushes, because the paused branch of run()
	 * draws nothing; the latch keeps the same GAME_A press from resuming at once.
	 */
	public final void pause() {
		Graphics g = this.getGraphics();
		if (this.state == 1) {
			this.fireHeld = true;
			this.paused = true;
			textSprite.setFrame(2);
			textSprite.setPosition(offsetX + (this.viewWidth >> 1) - 36, this.viewHeight >> 1);
			textSprite.paint(g);
			this.flushGraphics();
		}

	}

	public final void resume() {
		this.paused = false;
	}

	public final void stop() {
		this.clearLevel();
		this.running = false;
	}

	/**
	 * The fill is percent / 2 px wide, so 100 fills 50 px inside the 52 px outline.
	 */
	private final void drawLoadingBar(int percent) {
		Graphics g = this.getGraphics();
		g.setColor(255, 255, 255);
		g.drawRect((this.viewWidth >> 1) - 26, this.viewHeight - 20, 52, 5);
		g.setColor(255, 64, 0);
		g.fillRect((this.viewWidth >> 1) - 25, this.viewHeight - 19, percent >> 1, 4);
		this.flushGraphics();
	}

	/**
	 * Reads the level text in a fixed order: the player mode; a line "x,y,exitX,exitY"; the next
	 * level id; then optionally "MonsterData", a sprite folder, a count and that many
	 * "x,y,w,h,type" lines; then optionally "CoinData", a count and "x,y" lines. If a section
	 * header does not match, its line is consumed and the section skipped.
	 */
	private final void loadLevel(String levelID) throws IOException {
		Graphics g = this.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, this.viewWidth, this.viewHeight);
		g.drawImage(Image.createImage("/status/load.png"), (this.viewWidth >> 1) - 43, this.viewHeight >> 1, 0);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[128];
		InputStream is = null;

		try {
			is = this.getClass().getResourceAsStream("/map/" + levelID + ".data");

			int length;
			// Copies the whole resource into memory in 128-byte reads so TextReader can parse it
			// as one string.
			while ((length = is.read(buffer)) >= 0) {
				baos.write(buffer, 0, length);
			}
		} catch (IOException ex) {
		}

		is.close();
		TextReader data = new TextReader(baos.toString());
		TextReader lineReader = new TextReader("");
		this.drawLoadingBar(0);
		player.setMode((byte) data.readInt());
		lineReader.text = data.readLine();
		player.setPosition(lineReader.readCsvInt(), lineReader.readCsvInt(), true);
		player.setExit((short) lineReader.readCsvInt(), (short) lineReader.readCsvInt());
		this.updateCamera();
		this.nextLevel = data.readLine();
		this.drawLoadingBar(25);
		// The background must be loaded before the enemies, because type 3 enemies cut their
		// images out of backBuffer.
		mapForeground = Image.createImage("/map/" + levelID + "_a.png");
		backBuffer = Image.createImage("/map/" + levelID + "_b.png");
		this.maxCameraX = mapForeground.getWidth() - this.viewWidth;
		this.maxCameraY = mapForeground.getHeight() - this.viewHeight;
		this.drawLoadingBar(50);
		if (data.readLine().compareTo("MonsterData") == 0) {
			this.techSprite = Image.createImage("/sprites/" + data.readLine() + "/sp.png");

			short count = (short) data.readInt();
			for (int i = 0; i < count; i++) {
				lineReader.text = data.readLine();
				this.spawnEnemy(lineReader.readCsvInt(), lineReader.readCsvInt(), lineReader.readCsvInt(), lineReader.readCsvInt(), lineReader.readCsvInt());
			}
		}

		this.drawLoadingBar(75);
		if (data.readLine().compareTo("CoinData") == 0) {
			short count = (short) data.readInt();
			for (int i = 0; i < count; i++) {
				lineReader.text = data.readLine();
				this.spawnPickup(lineReader.readCsvInt(), lineReader.readCsvInt());
			}
		}

		this.drawLoadingBar(100);
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		++this.phase;
		// Asks for collection after loading so the buffers from the level just cleared can be
		// reclaimed.
		System.gc();
	}

	/**
	 * Effects are not emptied here, and the images are nulled so the next load or the title can
	 * replace them.
	 */
	private final void clearLevel() {
		this.enemies.clear();
		this.pickups.clear();
		mapForeground = null;
		backBuffer = null;
		System.gc();
	}

	/**
	 * Called from the play loop when the player reaches the exit; a load failure is swallowed,
	 * leaving the state as it was.
	 */
	public final void advanceLevel() {
		try {
			this.clearLevel();
			if (this.nextLevel.compareTo("end") == 0) {
				this.startEnding();
			} else {
				this.loadLevel(this.nextLevel);
			}
		} catch (IOException ex) {
		}
	}

	public final void drawEnemies(Graphics g) {
		// Enemies are updated only inside the view plus a 24 px margin on each side, passed as x1,
		// y1, x2, y2.
		int x1 = this.cameraX - 24;
		int y1 = this.cameraY - 24;
		int x2 = this.cameraX + this.viewWidth + 24;
		int y2 = this.cameraY + this.viewHeight + 24;

		// Walking backward lets removeAt delete the current entry without skipping the next one.
		for (int i = this.enemies.size - 1; i >= 0; --i) {
			Enemy e = (Enemy) this.enemies.get(i);
			e.updateAndPaint(x1, y1, x2, y2, player, g, this.cameraX, this.cameraY);
			// Enemy state 2 triggers a score popup (type 0, +100) and an explosion, then the enemy
			// is dropped.
			if (e.state == 2) {
				this.spawnEffect(0, e.x, e.y);
				this.spawnEffect(1, e.x, e.y);
				this.enemies.removeAt(i);
			}
		}

	}

	private final void spawnEnemy(int x, int y, int tileW, int tileH, int enemyType) throws IOException {
		Enemy enemy;
		// Type 3 enemies use a cut-out of the background at x, y, w, h as their only frame; the
		// other types share the 24 x 25 sheet.
		if (enemyType != 3) {
			enemy = new Enemy(this.techSprite, 24, 25);
		} else {
			enemy = new Enemy(Image.createImage(backBuffer, x, y, tileW, tileH, Sprite.TRANS_NONE), tileW, tileH);
		}

		switch (enemyType) {
			case 1:
				enemy.setAnimations((byte) enemyType, (short) 2, new int[]{5, 6, 7, 6}, new int[]{8, 9});
				break;
			case 2:
				enemy.setAnimations((byte) enemyType, (short) 6, new int[]{10, 10, 10, 10, 11, 12, 13, 12, 11}, new int[]{10});
				break;
			case 3:
				// For type 3 the width and height go to reset() replaced by the start position
				// itself.
				tileW = x;
				tileH = y;
				int[] frames = {0};
				enemy.setAnimations((byte) enemyType, (short) 1, frames, frames);
				break;
			default:
				enemy.setAnimations((byte) enemyType, (short) 2, new int[]{0, 1, 2, 1}, new int[]{3, 4});
		}

		enemy.reset(x, y, tileW, tileH, this.phase);
		this.enemies.add(enemy);
	}

	public final void drawEffects(Graphics g) {
		for (int i = this.effects.size - 1; i >= 0; --i) {
			if (!((Effect) this.effects.get(i)).drawAndUpdate(g, this.cameraX, this.cameraY)) {
				this.effects.removeAt(i);
			}
		}

	}

	/**
	 * Type 0 (default) adds 100 score and type 2 adds 25; types 2 and 3 then play as type 0, while
	 * type 1 keeps its own type. The angel lasts 40 frames.
	 */
	public final void spawnEffect(int type, int x, int y) {
		int[] fx;
		Effect effect;
		switch (type) {
			case 1:
				effect = new Effect(boomImage, 24, 25, x, y);
				fx = new int[]{0, 1, 2, 3, 4};
				break;
			case 2:
				effect = new Effect(pointsImage, 16, 16, x, y);
				fx = new int[]{1};
				player.addScore(25);
				type = 0;
				break;
			case 3:
				effect = new Effect(angelImage, 24, 25, x, y);
				effect.lifetime = 40;
				fx = new int[]{0};
				type = 0;
				break;
			default:
				effect = new Effect(pointsImage, 16, 16, x, y);
				fx = new int[]{0};
				player.addScore(100);
		}

		effect.play(type, fx);
		this.effects.add(effect);
	}

	public final void spawnPickup(int x, int y) {
		int[] anims = new int[]{0, 1, 2, 3};
		Pickup p = new Pickup(coinImage, x, y, anims);
		this.pickups.add(p);
	}

	/**
	 * Unlike enemies, coins are tested only within the exact view, with no margin.
	 */
	public final void collectPickups(Graphics g) {
		int maxX = this.cameraX + this.viewWidth;
		int maxY = this.cameraY + this.viewHeight;

		for (int i = this.pickups.size - 1; i >= 0; --i) {
			Pickup p = (Pickup) this.pickups.get(i);
			// A collected coin gives the +25 popup, adds one energy up to 25, and is removed;
			// walking backward keeps the removal safe.
			if (p.updateAndPaint(player, g, mapForeground, this.cameraX, this.cameraY, maxX, maxY)) {
				this.spawnEffect(2, p.x, p.y);
				if (player.energy < 25) {
					++player.energy;
				}

				this.pickups.removeAt(i);
			}
		}

	}
}
