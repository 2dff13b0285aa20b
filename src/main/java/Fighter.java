/*
 * Runs one opponent fighter: it loads the opponent's sprite sheet and frame tables, plays scripted
 * move sequences, moves the fighter across the floor, times a projectile, and paints all of it
 * with clipping. setAction picks per-opponent arrays of sprite frames and x/y step deltas and
 * writes an action name into game.gameCanvas.opponentAction. Each update call plays one entry of
 * those arrays, falls back to a one-entry idle sequence when a sequence ends, and passes the
 * result to the Sprite superclass; draw renders from the same fields. loadOpponent must run before
 * update or draw, because both index the frame tables it fills. State is shared through
 * game.gameCanvas (action name, camera, walk and hit flags) and game.player (position, attacking
 * flag).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animation state lives in public fields, so other code can read or overwrite them between
 * calls.
 */
public final class Fighter
extends Sprite {
    /**
     * Gives access to game.gameCanvas, which holds the action name, camera, walk direction and hit
     * flags, and to game.player, which holds the position and attacking flag.
     */
    public template game;
    /**
     * Projectile state is set on step 2 of "special" in update, moved and expired at the top of
     * update, and painted at the end of draw.
     */
    public boolean projectileActive;
    public int projectileX;
    public int projectileY;
    public int projectileWidth;
    public int projectileHeight;
    /**
     * Counts update calls while the projectile is active and is reset to 0 when it reaches 6, so
     * the next launch starts from zero.
     */
    public int projectileTimer;
    /**
     * There is one sheet per opponent id 1, 2 and 3; loadOpponent nulls the two it does not need.
     */
    public Image spriteMesogog;
    public Image spriteZurgane;
    public Image spriteZeltrax;
    /**
     * frames holds sprite frame numbers, and moveX/moveY hold per-step pixel deltas. All three are
     * read with the same frameIndex, and every sequence setAction assigns has three arrays of
     * equal length, which must stay true.
     */
    public byte frames[] = new byte[0];
    public byte moveY[] = new byte[0];
    public byte moveX[] = new byte[0];
    /**
     * These are the idle arrays. update tests frames == emptyFrames by reference, so a reset to
     * idle must assign these instances and not new {0} arrays.
     */
    public byte emptyFrames[] = new byte[]{0};
    public byte emptyMoveX[] = new byte[]{0};
    public byte emptyMoveY[] = new byte[]{0};
    /**
     * Points at the next step; update increments it after each played step and sets it back to 0
     * once it reaches frames.length.
     */
    public byte frameIndex;
    public byte opponentId = 0;
    /**
     * posX/posY is the current world position and baseX/baseY is the home spot that attack codes
     * jump back to; loadOpponent replaces the starting 248/85 with 188/85.
     */
    public short posX = 248;
    public short posY = 85;
    public short baseX = 248;
    public short baseY = 85;
    /**
     * update only plays steps while this equals "left".
     */
    public String facing = "left";
    /**
     * Index into the frame tables for the picture now shown; a value of -1 makes draw paint
     * nothing.
     */
    public int spriteFrame;
    public int frameWidth;
    /**
     * Indexed by sprite frame number: offsets give the frame's top-left corner inside the sheet,
     * and widths/heights give its size. loadOpponent fills these tables.
     */
    public int drawOffsetX[] = new int[0];
    public int drawOffsetY[] = new int[0];
    public int frameWidths[] = new int[0];
    public int frameHeights[] = new int[0];
    /**
     * posX shifted by how far the current frame's width differs from anchorX.
     */
    public short screenX;
    public byte anchorX;
    /**
     * Becomes drawX in update; it keeps its last value on calls that play no step, and
     * loadOpponent sets it to -1.
     */
    public int anchorPos;
    public int drawX;
    public int camX;
    public int camY;
    public byte hits;
    /**
     * Reset together with hits (to 0) by loadOpponent.
     */
    public byte power = 100;
    public int hitCount;
    public int comboCount;
    public int hitLimit;
    public int pendingHits;

    /**
     * Starts on the shared idle instances so that update recognises the idle state by reference.
     */
    public Fighter(template gameMidletInstance) {
        this.game = gameMidletInstance;
        this.frames = this.emptyFrames;
        this.moveX = this.emptyMoveX;
        this.moveY = this.emptyMoveY;
    }

    /**
     * Maps a move code to an action name and per-opponent sequence: 2 punch, 7 softkick, 8 punch1,
     * 9 kick360, 15 walk, 17 refacekick, 18 special, 24 block. Code 1 installs a still frame, and
     * any other code changes nothing. Only code 17 sets frameIndex; the other codes leave it as it
     * is.
     */
    public final void setAction(byte moveCode) {
        switch (moveCode) {
            // These are new one-entry arrays and not the emptyFrames instances, so update plays
            // them only while player.attacking is true or the action is "win". opponentAction is
            // left unchanged.
            case 1: {
                this.frames = new byte[]{0};
                this.moveX = new byte[]{0};
                this.moveY = new byte[]{0};
                return;
            }
            case 2: {
                // update and draw both branch on this string, so it has to match the names they
                // test for.
                this.game.gameCanvas.opponentAction = "punch";
                switch (this.opponentId) {
                    case 1: {
                        this.frames = new byte[]{0, 4, 7};
                        this.moveX = new byte[]{0, -3, 7};
                        this.moveY = new byte[]{0, 0, 0};
                        break;
                    }
                    case 2: {
                        this.frames = new byte[]{0, 2, 3, 3, 0};
                        this.moveX = new byte[]{0, -3, -10, 0, 13};
                        // The vertical deltas sum to zero (-12 + 24 - 12), so the fighter ends at
                        // the height where it started.
                        this.moveY = new byte[]{0, -12, 24, 0, -12};
                        break;
                    }
                    case 3: {
                        this.frames = new byte[]{0, 6, 7, 0};
                        this.moveX = new byte[]{0, 0, 13, -13};
                        this.moveY = new byte[]{0, 5, 0, -5};
                        break;
                    }
                }
                // Attack codes restart from home, which throws away any drift left by the previous
                // sequence. Both canvas flags are cleared for the new attack.
                this.posX = this.baseX;
                this.posY = this.baseY;
                this.game.gameCanvas.hitLanded = false;
                this.game.gameCanvas.refaceDone = false;
                return;
            }
            case 7: {
                this.game.gameCanvas.opponentAction = "softkick";
                switch (this.opponentId) {
                    case 2: {
                        this.frames = new byte[]{0, 9, 9, 10, 8, 0};
                        this.moveX = new byte[]{0, -2, 0, 8, -10, 4};
                        this.moveY = new byte[]{0, -11, 0, -1, 5, 7};
                        break;
                    }
                    case 3: {
                        this.frames = new byte[]{0, 2, 3, 0};
                        this.moveX = new byte[]{0, -1, 7, -6};
                        this.moveY = new byte[]{0, -2, 6, -4};
                        break;
                    }
                }
                this.posX = this.baseX;
                this.posY = this.baseY;
                this.game.gameCanvas.hitLanded = false;
                this.game.gameCanvas.refaceDone = false;
                return;
            }
            case 8: {
                this.game.gameCanvas.opponentAction = "punch1";
                switch (this.opponentId) {
                    case 1: {
                        this.frames = new byte[]{0, 4, 8, 0};
                        this.moveX = new byte[]{0, -3, 18, -15};
                        this.moveY = new byte[]{0, 0, 1, -1};
                        break;
                    }
                    case 2: {
                        this.frames = new byte[]{0, 2, 2, 3, 3, 4, 4, 5, 5, 0};
                        this.moveX = new byte[]{0, -3, 0, -10, 0, -2, 0, 10, 0, 5};
                        this.moveY = new byte[]{0, -12, 0, 24, 0, -21, 0, 19, 0, -10};
                        break;
                    }
                }
                this.posX = this.baseX;
                this.posY = this.baseY;
                this.game.gameCanvas.hitLanded = false;
                this.game.gameCanvas.refaceDone = false;
                return;
            }
            case 9: {
                this.game.gameCanvas.opponentAction = "kick360";
                switch (this.opponentId) {
                    case 1: {
                        this.frames = new byte[]{0, 6, 14, 9, 10, 0};
                        this.moveX = new byte[]{0, -2, 3, 13, -10, -4};
                        this.moveY = new byte[]{0, -1, 1, -3, 1, 2};
                        break;
                    }
                    case 2: {
                        this.frames = new byte[]{0, 6, 7, 8, 0};
                        this.moveX = new byte[]{0, -10, 23, -17, 4};
                        this.moveY = new byte[]{0, 2, -2, -7, 7};
                        break;
                    }
                    case 3: {
                        this.frames = new byte[]{0, 4, 3, 2, 0};
                        this.moveX = new byte[]{0, -5, 0, -1, 6};
                        this.moveY = new byte[]{0, 5, 0, -6, 1};
                        break;
                    }
                }
                this.posX = this.baseX;
                this.posY = this.baseY;
                this.game.gameCanvas.hitLanded = false;
                this.game.gameCanvas.refaceDone = false;
                return;
            }
            case 15: {
                // Walk does not reset position or flags, so its steps add up; update copies posX
                // into baseX when the walk ends. For example, opponent 1 covers 0+6+7+6+6 = 25 px
                // per cycle, and update picks the direction.
                this.game.gameCanvas.opponentAction = "walk";
                switch (this.opponentId) {
                    case 1: {
                        this.frames = new byte[]{0, 1, 13, 3, 0};
                        this.moveX = new byte[]{0, 6, 7, 6, 6};
                        this.moveY = new byte[]{0, -1, 1, -1, 0};
                        break;
                    }
                    case 2: {
                        this.frames = new byte[]{0, 11, 0};
                        this.moveX = new byte[]{0, 4, 4};
                        this.moveY = new byte[]{0, -7, 7};
                        break;
                    }
                    case 3: {
                        this.frames = new byte[]{0, 1, 0};
                        this.moveX = new byte[]{0, 4, 3};
                        this.moveY = new byte[]{0, 0, 0};
                        break;
                    }
                }
                return;
            }
            case 17: {
                this.game.gameCanvas.opponentAction = "refacekick";
                switch (this.opponentId) {
                    case 1: 
                    case 2: 
                    case 3: {
                        // Four zero-delta entries keep the fighter still while draw shows and
                        // hides it on alternate steps.
                        this.frames = new byte[]{0, 0, 0, 0};
                        this.moveX = new byte[]{0, 0, 0, 0};
                        this.moveY = new byte[]{0, 0, 0, 0};
                        break;
                    }
                }
                this.posX = this.baseX;
                this.posY = this.baseY;
                // Starting at 1 plays three steps. If draw follows each update, it sees frameIndex
                // 2, 3 and 4, so the fighter is shown, hidden, then shown, and then the sequence
                // ends and baseX takes posX.
                this.frameIndex = 1;
                return;
            }
            case 18: {
                this.game.gameCanvas.opponentAction = "special";
                switch (this.opponentId) {
                    case 1: {
                        this.frames = new byte[]{0, 2, 11, 11, 0};
                        this.moveX = new byte[]{0, -3, 17, 0, -14};
                        this.moveY = new byte[]{0, -2, 5, 0, -3};
                        break;
                    }
                    case 2: {
                        this.frames = new byte[]{0, 12, 13, 13, 13, 13, 13, 13, 0};
                        this.moveX = new byte[]{0, -4, 2, -2, 0, 0, 0, 0, 4};
                        this.moveY = new byte[]{0, -5, 17, 0, 0, 0, 0, 0, -12};
                        break;
                    }
                    case 3: {
                        // Sprite frame 8 is held from the launch step (index 2) through index 6.
                        this.frames = new byte[]{0, 9, 8, 8, 8, 8, 8, 0};
                        this.moveX = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
                        this.moveY = new byte[]{0, 13, -5, 0, 0, 0, 0, -8};
                        break;
                    }
                }
                this.posX = this.baseX;
                this.posY = this.baseY;
                this.game.gameCanvas.hitLanded = false;
                this.game.gameCanvas.refaceDone = false;
                return;
            }
            case 24: {
                // Block keeps the current position and clears only hitLanded; refaceDone is left
                // unchanged.
                this.game.gameCanvas.opponentAction = "block";
                switch (this.opponentId) {
                    case 1: {
                        this.frames = new byte[]{0, 7, 0};
                        this.moveX = new byte[]{0, 3, -3};
                        this.moveY = new byte[]{0, 0, 0};
                        break;
                    }
                    case 2: {
                        this.frames = new byte[]{0, 0, 1, 1, 0};
                        this.moveX = new byte[]{0, 0, 5, 0, -5};
                        this.moveY = new byte[]{0, 0, 0, 0, 0};
                        break;
                    }
                    case 3: {
                        this.frames = new byte[]{0, 5, 0};
                        this.moveX = new byte[]{0, 7, -7};
                        this.moveY = new byte[]{0, 4, -4};
                        break;
                    }
                }
                // Unlike the attack codes, position and refaceDone are not touched here.
                this.game.gameCanvas.hitLanded = false;
                return;
            }
        }
    }

    /**
     * Each call first ages the projectile, then ends a finished sequence, then plays at most one
     * step, and finally hands the drawn position to the superclass.
     */
    public final void update() {
        if (this.projectileActive) {
            ++this.projectileTimer;
            // Opponents 1 and 3 move their projectile 10 px left per call, while opponent 2's beam
            // stays in place. Starting from a timer of 0, the projectile stays active for five
            // calls after launch and is switched off on the sixth, once the timer reaches 6.
            if (this.opponentId != 2) {
                this.projectileX -= 10;
                if (this.projectileTimer >= 6) {
                    this.projectileActive = false;
                    this.projectileTimer = 0;
                }
            } else if (this.projectileTimer >= 6) {
                this.projectileActive = false;
                this.projectileTimer = 0;
            }
        }
        // For "flying", baseX takes the position before the last entry's delta is applied.
        if (this.frameIndex == this.frames.length - 1 && this.game.gameCanvas.opponentAction.equals("flying")) {
            this.baseX = this.posX;
        }
        if (this.frameIndex >= this.frames.length) {
            // These actions leave the fighter somewhere new, so that spot becomes home. Other
            // actions keep baseX, so the next attack code snaps back to it.
            if (this.game.gameCanvas.opponentAction == "walk" || this.game.gameCanvas.opponentAction.equals("fall") || this.game.gameCanvas.opponentAction.equals("refacekick") || this.game.gameCanvas.opponentAction.equals("restomach")) {
                this.baseX = this.posX;
            }
            // Back to idle: posY returns to baseY, but posX stays where the sequence left it.
            // Clearing player.attacking stops non-idle sequences from playing until it is set
            // again.
            this.frames = this.emptyFrames;
            this.moveX = this.emptyMoveX;
            this.moveY = this.emptyMoveY;
            this.frameIndex = 0;
            this.posY = this.baseY;
            this.game.gameCanvas.opponentAction = "stand";
            this.game.player.attacking = false;
        }
        // The step plays if the index is in range and either the player is attacking, the fighter
        // is idle, or the action is "win". While idle, every call resets and replays frame 0,
        // which keeps the action at "stand".
        if (this.facing.equals("left") && this.frameIndex < this.frames.length && (this.game.player.attacking || this.frames == this.emptyFrames || this.game.gameCanvas.opponentAction == "win")) {
            this.spriteFrame = this.frames[this.frameIndex];
            this.frameWidth = this.frameWidths[this.frames[this.frameIndex]];
            // Outside walking, a positive moveX moves the fighter left. Once posX reaches 335, it
            // is clamped there and the delta is skipped. For example, posX 330 with moveX -10
            // becomes 340, and the next step clamps it to 335.
            if (this.game.gameCanvas.opponentAction != "walk") {
                if (this.posX < 335) {
                    this.posX -= this.moveX[this.frameIndex];
                } else {
                    this.posX = 335;
                }
            } else if (this.game.gameCanvas.opponentAction == "walk" && this.game.gameCanvas.pendingWalkDirection == 3) {
                if (this.posX + this.moveX[this.frameIndex] + this.frameWidth < 335) {
                    this.posX += this.moveX[this.frameIndex];
                }
            } else if (this.game.gameCanvas.opponentAction == "walk" && this.game.gameCanvas.pendingWalkDirection == 1 && this.game.player.x + this.game.player.width < this.posX - 5) {
                this.posX -= this.moveX[this.frameIndex];
            }
            // The vertical delta is applied in every case, including steps where horizontal
            // movement was clamped or skipped.
            this.posY += this.moveY[this.frameIndex];
            // Lines the frame up on anchorX. With anchorX 24 and frameWidth 33, screenX = posX -
            // 9; with anchorX 43 and frameWidth 40, screenX = posX + 3.
            if (this.anchorX < this.frameWidth) {
                this.screenX = (short)(this.posX - (this.frameWidth - this.anchorX));
            } else if (this.anchorX > this.frameWidth) {
                this.screenX = (short)(this.posX + (this.anchorX - this.frameWidth));
            } else {
                this.screenX = this.posX;
            }
            // spriteFrame and frameWidth both come from frames[frameIndex], so the bracket is 0
            // and anchorPos equals screenX.
            this.anchorPos = this.screenX + (this.frameWidth - this.frameWidths[this.spriteFrame]);
            // The special move launches its projectile on the third frame
            switch (this.opponentId) {
                // With posX 188, opponent 1's 33-px projectile starts at x 155, so its right edge
                // touches posX. Opponent 2's 120-px beam starts at posX - 135, which leaves a
                // 15-px gap.
                case 1: {
                    if (this.game.gameCanvas.opponentAction != "special" || this.frameIndex != 2) break;
                    this.projectileActive = true;
                    this.projectileWidth = 33;
                    this.projectileHeight = 11;
                    this.projectileX = this.posX - this.projectileWidth;
                    this.projectileY = this.posY + 12;
                    break;
                }
                case 2: {
                    if (this.game.gameCanvas.opponentAction != "special" || this.frameIndex != 2) break;
                    this.projectileActive = true;
                    this.projectileWidth = 120;
                    this.projectileHeight = 4;
                    this.projectileX = this.posX - this.projectileWidth - 15;
                    this.projectileY = this.posY + 10;
                    break;
                }
                case 3: {
                    if (this.game.gameCanvas.opponentAction != "special" || this.frameIndex != 2) break;
                    this.projectileActive = true;
                    this.projectileWidth = 25;
                    this.projectileHeight = 10;
                    this.projectileX = this.posX - this.projectileWidth;
                    this.projectileY = this.posY + 5;
                }
            }
            // The increment comes after all reads of this step, so draw, called afterwards, sees
            // the index of the next entry.
            ++this.frameIndex;
        }
        // This runs even when no step was played, so it passes the last anchorPos on; that is -1
        // right after loadOpponent until the first step.
        this.drawX = this.anchorPos;
        super.setPosition(this.drawX, this.posY, this.camX, this.camY);
    }

    /**
     * Puts the fighter back to a fresh idle state at 188/85, then loads the chosen opponent's
     * sheet and frame tables and adjusts the floor height for that opponent. An unknown charId
     * leaves the old sheets and tables in place.
     */
    public final void loadOpponent(byte charId) {
        this.spriteFrame = 0;
        this.frames = this.emptyFrames;
        this.moveX = this.emptyMoveX;
        this.moveY = this.emptyMoveY;
        this.hits = 0;
        this.power = 100;
        this.posX = 188;
        this.posY = 85;
        this.baseX = 188;
        this.baseY = 85;
        this.facing = "left";
        this.anchorPos = -1;
        switch (charId) {
            case 1: {
                // The other two sheets are released and the garbage collector is asked to run
                // before decoding, so at most this one sheet stays referenced here.
                this.spriteZeltrax = null;
                this.spriteZurgane = null;
                System.gc();
                // A sheet that is already loaded is reused. If loading fails, the exception is
                // swallowed and the field stays null.
                if (this.spriteMesogog == null) {
                    try {
                        this.spriteMesogog = Image.createImage("/mesogogsprite.png");
                    }
                    catch (Exception e) {}
                }
                this.anchorX = 24;
                // The id is set only when roundPhase is "level"; otherwise opponentId keeps its
                // previous value.
                if (this.game.gameCanvas.roundPhase == "level") {
                    this.opponentId = 1;
                }
                // The four tables have 24 entries each. For example, frame 8 is the 51×62
                // rectangle at (72, 66) in the sheet. Every frame number used by opponent 1's
                // sequences (at most 14) is within range.
                this.drawOffsetX = new int[]{0, 33, 65, 98, 130, 167, 0, 33, 72, 123, 166, 0, 53, 99, 131, 156, 179, 165, 0, 78, 0, 46, 156, 139};
                this.drawOffsetY = new int[]{0, 0, 0, 0, 0, 0, 64, 65, 66, 64, 64, 129, 129, 130, 130, 30, 128, 185, 196, 192, 186, 189, 174, 192};
                this.frameWidths = new int[]{33, 32, 33, 32, 37, 33, 33, 39, 51, 43, 29, 53, 46, 32, 25, 23, 17, 28, 38, 61, 46, 32, 33, 26};
                this.frameHeights = new int[]{64, 64, 65, 64, 64, 64, 64, 64, 62, 66, 64, 57, 60, 62, 62, 44, 25, 18, 7, 10, 10, 10, 11, 10};
                // The floor becomes 92, and baseY copies it so that later resets return to this
                // height.
                this.posY += 7;
                this.baseY = this.posY;
                return;
            }
            case 2: {
                this.spriteZeltrax = null;
                this.spriteMesogog = null;
                System.gc();
                if (this.spriteZurgane == null) {
                    try {
                        this.spriteZurgane = Image.createImage("/Zurgane-Sprite.png");
                    }
                    catch (Exception e) {}
                }
                this.anchorX = 43;
                if (this.game.gameCanvas.roundPhase == "level") {
                    this.opponentId = 2;
                }
                // The four tables have 20 entries each, and opponent 2's sequences use frame
                // numbers up to 13. For example, frame 2 is 100×92 at (0, 134).
                this.drawOffsetX = new int[]{0, 149, 0, 133, 100, 128, 197, 65, 247, 189, 180, 222, 0, 0, 54, 60, 183, 247, 230, 247};
                this.drawOffsetY = new int[]{0, 0, 134, 79, 137, 226, 226, 226, 218, 0, 137, 0, 226, 75, 78, 0, 90, 146, 98, 89};
                this.frameWidths = new int[]{60, 40, 100, 50, 80, 69, 46, 63, 40, 33, 67, 56, 65, 54, 79, 89, 47, 38, 13, 16};
                this.frameHeights = new int[]{75, 79, 92, 58, 89, 61, 69, 72, 82, 87, 89, 86, 80, 58, 56, 78, 46, 72, 38, 57};
                // The floor becomes 82 for this opponent.
                this.posY -= 3;
                this.baseY = this.posY;
                return;
            }
            case 3: {
                this.spriteMesogog = null;
                this.spriteZurgane = null;
                System.gc();
                if (this.spriteZeltrax == null) {
                    try {
                        this.spriteZeltrax = Image.createImage("/Zeltrax--sprite.png");
                    }
                    catch (Exception e) {}
                }
                this.anchorX = 44;
                if (this.game.gameCanvas.roundPhase == "level") {
                    this.opponentId = 3;
                }
                // The four tables have 13 entries each, and opponent 3's sequences use frame
                // numbers up to 9.
                this.drawOffsetX = new int[]{0, 61, 120, 69, 233, 235, 166, 0, 129, 180, 181, 204, 214};
                this.drawOffsetY = new int[]{0, 0, 0, 73, 65, 0, 0, 73, 73, 65, 119, 119, 130};
                this.frameWidths = new int[]{61, 59, 46, 60, 48, 39, 69, 69, 51, 53, 22, 10, 25};
                this.frameHeights = new int[]{73, 73, 73, 68, 65, 62, 65, 68, 62, 54, 25, 25, 10};
                // The floor becomes 88 for this opponent.
                this.posY += 3;
                this.baseY = this.posY;
            }
        }
    }

    /**
     * Paints at world position minus camera, with a fixed 60 + 1 px vertical shift and a
     * per-opponent extra (+3 for opponent 2, -2 for opponent 3). The position used is posX, not
     * drawX.
     */
    public final void draw(Graphics gfx) {
        if (this.spriteFrame != -1) {
            // Resets the clip to the whole design area so that a clip left over from earlier
            // painting does not cut this frame off.
            gfx.setClip(0, 0, this.game.gameCanvas.designWidth, this.game.gameCanvas.designHeight);
            switch (this.opponentId) {
                case 1: {
                    // During refacekick, even indices draw the frame and odd indices return before
                    // anything else is painted, which makes the fighter blink.
                    if (this.game.gameCanvas.opponentAction == "refacekick" && this.frameIndex % 2 == 0) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX, this.posY - this.game.gameCanvas.cameraY + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
                        gfx.drawImage(this.spriteMesogog, this.posX - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.posY - this.game.gameCanvas.cameraY - this.drawOffsetY[this.spriteFrame] + 1 + 60, 0);
                        return;
                    }
                    if (this.game.gameCanvas.opponentAction == "refacekick" && this.frameIndex % 2 == 1) {
                        return;
                    }
                    // The clip is set to the frame's size at the target spot, and then the whole
                    // sheet is drawn shifted by the frame's offset, so only that rectangle shows.
                    // For example, frame 8 with posX 188, posY 92 and the camera at 0 clips (188,
                    // 153, 51, 62) and draws the sheet at (116, 87).
                    gfx.setClip(this.posX - this.game.gameCanvas.cameraX, this.posY - this.game.gameCanvas.cameraY + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
                    gfx.drawImage(this.spriteMesogog, this.posX - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.posY - this.game.gameCanvas.cameraY - this.drawOffsetY[this.spriteFrame] + 1 + 60, 0);
                    // On certain steps, extra pieces from fixed sheet spots are layered over the
                    // frame. At kick360 index 4, this is frame 17's 28×18 rectangle from (165,
                    // 185), placed 1 px right and 8 px down.
                    if (this.game.gameCanvas.opponentAction.endsWith("360") && this.frameIndex == 4) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX + 1, this.posY - this.game.gameCanvas.cameraY + 1 + 7 + 60, 28, 18);
                        gfx.drawImage(this.spriteMesogog, this.posX - this.game.gameCanvas.cameraX + 1 - 165, this.posY - this.game.gameCanvas.cameraY + 1 + 7 - 185 + 60, Graphics.TOP | Graphics.LEFT);
                    } else if (this.game.gameCanvas.opponentAction.endsWith("360") && this.frameIndex == 5) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 15, this.posY - this.game.gameCanvas.cameraY + 24 + 15 + 60, 17, 25);
                        gfx.drawImage(this.spriteMesogog, this.posX - this.game.gameCanvas.cameraX - 15 - 119, this.posY - this.game.gameCanvas.cameraY + 1 + 24 - 73 + 60, Graphics.TOP | Graphics.LEFT);
                    } else if (this.game.gameCanvas.opponentAction == "special" && this.frameIndex == 3) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 13, this.posY - this.game.gameCanvas.cameraY + 1 + 9 + 60, 24, 8);
                        gfx.drawImage(this.spriteMesogog, this.posX - this.game.gameCanvas.cameraX - 13 - 112, this.posY - this.game.gameCanvas.cameraY + 1 + 9 - 135 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    // Opponent 1's projectile is the 33×11 piece at sheet position (129, 123).
                    if (!this.projectileActive) break;
                    gfx.setClip(this.projectileX - this.game.gameCanvas.cameraX, this.projectileY - this.game.gameCanvas.cameraY + 1 + 60, this.projectileWidth, this.projectileHeight);
                    gfx.drawImage(this.spriteMesogog, this.projectileX - this.game.gameCanvas.cameraX - 129, this.projectileY - this.game.gameCanvas.cameraY + 1 - 123 + 60, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2: {
                    if (this.game.gameCanvas.opponentAction == "refacekick" && this.frameIndex % 2 == 0) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX, this.posY - this.game.gameCanvas.cameraY + 3 + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.posY - this.game.gameCanvas.cameraY + 3 - this.drawOffsetY[this.spriteFrame] + 1 + 60, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    if (this.game.gameCanvas.opponentAction == "refacekick" && this.frameIndex % 2 == 1) {
                        return;
                    }
                    gfx.setClip(this.posX - this.game.gameCanvas.cameraX, this.posY - this.game.gameCanvas.cameraY + 3 + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
                    gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.posY - this.game.gameCanvas.cameraY + 3 - this.drawOffsetY[this.spriteFrame] + 1 + 60, Graphics.TOP | Graphics.LEFT);
                    // At punch index 3, frame 14's 79×56 rectangle from (54, 78) is added, 46 px
                    // left of and 24 px above the body.
                    if (this.game.gameCanvas.opponentAction == "punch" && this.frameIndex == 3) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 46, this.posY - this.game.gameCanvas.cameraY + 3 + 1 - 24 + 60, 79, 56);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - 46 - 54, this.posY - this.game.gameCanvas.cameraY + 3 - 24 - 78 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.game.gameCanvas.opponentAction == "punch1" && this.frameIndex == 4) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 46, this.posY - this.game.gameCanvas.cameraY + 3 + 1 - 19 + 60, 79, 56);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - 46 - 54, this.posY - this.game.gameCanvas.cameraY + 3 - 19 - 78 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.game.gameCanvas.opponentAction == "punch1" && this.frameIndex == 8) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 25, this.posY - this.game.gameCanvas.cameraY + 3 + 1 - 28 + 60, 89, 78);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - 25 - 60, this.posY - this.game.gameCanvas.cameraY + 3 - 28 - 0 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.game.gameCanvas.opponentAction == "kick360" && this.frameIndex == 4) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 25, this.posY - this.game.gameCanvas.cameraY + 3 + 1 + 21 + 60, 47, 46);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - 25 - 183, this.posY - this.game.gameCanvas.cameraY + 3 + 21 - 90 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.game.gameCanvas.opponentAction == "special" && this.frameIndex == 3) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 1, this.posY - this.game.gameCanvas.cameraY + 3 + 1 - 30 + 60, 27, 52);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - 1 - 247, this.posY - this.game.gameCanvas.cameraY + 3 - 30 - 146 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.game.gameCanvas.opponentAction == "special" && this.frameIndex == 4) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 1, this.posY - this.game.gameCanvas.cameraY + 3 + 1 - 6 + 60, 54, 58);
                        gfx.drawImage(this.spriteZurgane, this.posX - this.game.gameCanvas.cameraX - 1 - 247, this.posY - this.game.gameCanvas.cameraY + 3 - 6 - 146 + 60, Graphics.TOP | Graphics.LEFT);
                    }
                    if (!this.projectileActive) break;
                    // The beam alternates between two head sprites; on even ticks the beam line is drawn as well
                    if (this.projectileTimer % 2 == 0) {
                        gfx.setClip(this.projectileX - this.game.gameCanvas.cameraX + this.projectileWidth - 12, this.projectileY - this.game.gameCanvas.cameraY - 16 + 60, 13, 38);
                        gfx.drawImage(this.spriteZurgane, this.projectileX - this.game.gameCanvas.cameraX + this.projectileWidth - 12 - 230, this.projectileY - this.game.gameCanvas.cameraY - 16 - 98 + 60, Graphics.TOP | Graphics.LEFT);
                        // The clip is opened again before filling, so the bar is not limited to
                        // the head piece just painted.
                        gfx.setClip(0, 0, this.game.gameCanvas.designWidth, this.game.gameCanvas.designHeight);
                        gfx.setColor(153, 0, 153);
                        gfx.fillRect(this.projectileX - this.game.gameCanvas.cameraX - 0, this.projectileY - this.game.gameCanvas.cameraY + 60, this.projectileWidth, 3);
                        gfx.setClip(0, 0, this.game.gameCanvas.designWidth, this.game.gameCanvas.designHeight);
                        gfx.setColor(255, 255, 255);
                        gfx.fillRect(this.projectileX - this.game.gameCanvas.cameraX - 0, this.projectileY - this.game.gameCanvas.cameraY + 1 + 60, this.projectileWidth, 1);
                        break;
                    }
                    // On odd ticks only frame 19's 16×57 head from (247, 89) is drawn; on even
                    // ticks it is frame 18's 13×38 head from (230, 98).
                    gfx.setClip(this.projectileX - this.game.gameCanvas.cameraX + this.projectileWidth - 14, this.projectileY - this.game.gameCanvas.cameraY - 26 + 60, 16, 57);
                    gfx.drawImage(this.spriteZurgane, this.projectileX - this.game.gameCanvas.cameraX + this.projectileWidth - 14 - 247, this.projectileY - this.game.gameCanvas.cameraY - 26 - 89 + 60, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    if (this.game.gameCanvas.opponentAction == "refacekick" && this.frameIndex % 2 == 0) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX, this.posY - this.game.gameCanvas.cameraY - 2 + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
                        gfx.drawImage(this.spriteZeltrax, this.posX - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.posY - this.game.gameCanvas.cameraY - 2 - this.drawOffsetY[this.spriteFrame] + 1 + 60, 0);
                        return;
                    }
                    if (this.game.gameCanvas.opponentAction == "refacekick" && this.frameIndex % 2 == 1) {
                        return;
                    }
                    gfx.setClip(this.posX - this.game.gameCanvas.cameraX, this.posY - this.game.gameCanvas.cameraY - 2 + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
                    gfx.drawImage(this.spriteZeltrax, this.posX - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.posY - this.game.gameCanvas.cameraY - 2 - this.drawOffsetY[this.spriteFrame] + 1 + 60, 0);
                    // At kick360 index 4, a 16×18 piece from sheet position (130, 86) is added, 12
                    // px left of and 21 px below the body.
                    if (this.game.gameCanvas.opponentAction == "kick360" && this.frameIndex == 4) {
                        gfx.setClip(this.posX - this.game.gameCanvas.cameraX - 12, this.posY - this.game.gameCanvas.cameraY - 2 + 1 + 21 + 60, 16, 18);
                        gfx.drawImage(this.spriteZeltrax, this.posX - this.game.gameCanvas.cameraX - 12 - 130, this.posY - this.game.gameCanvas.cameraY - 2 + 21 - 86 + 60, 0);
                    }
                    // Opponent 3's projectile is the 25×10 piece at sheet position (154, 95).
                    if (!this.projectileActive) break;
                    gfx.setClip(this.projectileX - this.game.gameCanvas.cameraX, this.projectileY - this.game.gameCanvas.cameraY + 1 + 60, this.projectileWidth, this.projectileHeight);
                    gfx.drawImage(this.spriteZeltrax, this.projectileX - this.game.gameCanvas.cameraX - 154, this.projectileY - this.game.gameCanvas.cameraY + 1 - 95 + 60, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
