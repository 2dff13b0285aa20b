/*
 * Animates the player's fighter as a sequence of sprite frames, each paired with an x and y
 * displacement. setAction loads a move's frame and offset tables and moves the fighter back to its
 * last saved position. update advances one step and applies that step's offsets. When a sequence
 * runs out, update falls back to the stand tables and refreshes the screen-space box inherited
 * from Sprite. draw clips to the current frame and draws the shared sheet shifted so only that
 * frame shows, while the action, camera and hit flags live on game.gameCanvas.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerFighter
extends Sprite {
    public template game;
    public byte frames[];
    public byte frameXOffsets[];
    public byte frameYOffsets[];
    /**
     * The stand tables hold a single entry, so update shows frame 0 for one step and then reloads
     * them, keeping the fighter still.
     */
    public byte standFrames[] = new byte[]{0};
    public byte standXOffsets[] = new byte[]{0};
    public byte standYOffsets[] = new byte[]{0};
    public byte frameIndex;
    public short x;
    public short y;
    public short prevX;
    public short prevY;
    public int width;
    public String facing = "right";
    public int spriteFrame;
    // stand, walk, punch, kick, jump, crouch, flying kick, kick 360
    public int drawOffsetX[] = new int[]{0, 33, 66, 111, 161, 194, 227, 282};
    /**
     * Widths and heights are indexed by sprite frame number; each drawOffsetX entry is the
     * previous offset plus the previous width (0+33=33, 66+45=111, 227+55=282), so the frames sit
     * side by side in one strip.
     */
    public int frameWidths[] = new int[]{33, 33, 45, 50, 33, 33, 55, 45};
    public int frameHeights[] = new int[]{64, 64, 64, 64, 50, 44, 40, 64};
    public byte hits;
    public byte power;
    public byte maxPower;
    public boolean attacking;
    public boolean moveLocked;

    public PlayerFighter(template gameMidletInstance) {
        this.game = gameMidletInstance;
        this.reset();
    }

    /**
     * Codes 5, 6 and 9 also spend power (50, 80, 70). Code 15 returns early, skipping the position
     * reset and flag clearing. A code not listed keeps the current tables.
     */
    public final void setAction(byte moveCode) {
        boolean attack = true;
        switch (moveCode) {
            case 8: {
                this.frames = new byte[]{0, 2, 2, 0};
                this.frameXOffsets = new byte[]{0, 6, 0, -6};
                this.frameYOffsets = new byte[]{0, 0, 0, 0};
                break;
            }
            case 13: {
                this.frames = new byte[]{0, 4, 4, 4, 4, 0};
                this.frameXOffsets = new byte[]{0, 0, 0, 0, 0, 0};
                this.frameYOffsets = new byte[]{0, -20, -10, 10, 20, 0};
                attack = false;
                break;
            }
            case 6: {
                this.power -= 80;
                this.frames = new byte[]{0, 4, 6, 6, 4, 0};
                this.frameXOffsets = new byte[]{0, 4, 12, 8, -12, -12};
                this.frameYOffsets = new byte[]{0, -15, 5, 0, 10, 0};
                break;
            }
            case 15: {
                this.frames = new byte[]{0, 1, 0};
                this.frameXOffsets = new byte[]{0, 4, 4};
                this.frameYOffsets = new byte[]{0, 0, 0};
                return;
            }
            case 5: {
                this.power -= 50;
                this.frames = new byte[]{0, 3, 3, 0};
                this.frameXOffsets = new byte[]{0, 6, 0, -6};
                this.frameYOffsets = new byte[]{0, 0, 0, 0};
                break;
            }
            case 4: {
                this.frames = new byte[]{0, 4, 3, 0};
                this.frameXOffsets = new byte[]{0, 4, 6, -10};
                this.frameYOffsets = new byte[]{0, -14, 0, 14};
                break;
            }
            case 12: {
                this.frames = new byte[]{0, 5, 5, 5, 0};
                this.frameXOffsets = new byte[]{0, 0, 0, 0, 0};
                this.frameYOffsets = new byte[]{0, 20, 0, 0, -20};
                attack = false;
                break;
            }
            case 9: {
                this.power -= 70;
                this.frames = new byte[]{0, 7, 3, 7, 0};
                this.frameXOffsets = new byte[]{0, 3, 5, -3, -5};
                this.frameYOffsets = new byte[]{0, 0, 0, 0, 0};
                break;
            }
            case 17: {
                this.frames = new byte[]{0, 0, 0, 0};
                this.frameXOffsets = new byte[]{0, 0, 0, 0};
                this.frameYOffsets = new byte[]{0, 0, 0, 0};
                attack = false;
                break;
            }
        }
        // Every move starts from prevX and prevY, which only walk and refacekick update when they
        // end, so other moves do not keep their horizontal drift.
        this.x = this.prevX;
        this.y = this.prevY;
        // Codes 12, 13 and 17 set attack to false, so hitLanded and refaceDone keep their values.
        if (attack) {
            this.game.gameCanvas.hitLanded = false;
            this.game.gameCanvas.refaceDone = false;
        }
    }

    public final void update() {
        if (this.frameIndex >= this.frames.length) {
            if (this.game.gameCanvas.playerAction == "walk" || this.game.gameCanvas.playerAction == "refacekick") {
                // Committing x here lets a walk keep its distance after the next setAction resets
                // the position.
                this.prevX = this.x;
            }
            this.frames = this.standFrames;
            this.frameXOffsets = this.standXOffsets;
            this.frameYOffsets = this.standYOffsets;
            this.frameIndex = 0;
            // Dropping back to prevY ends any vertical motion on the ground line.
            this.y = this.prevY;
            this.game.gameCanvas.playerAction = "stand";
        }
        this.spriteFrame = this.frames[this.frameIndex];
        this.width = this.frameWidths[this.spriteFrame];
        // Walking in direction 1 subtracts the offsets and refuses any step that would reach x of
        // 0 or less; e.g. x=4 with offset 6 gives -2, so x stays 4.
        if (this.game.gameCanvas.playerAction == "walk" && this.game.gameCanvas.walkDirection == 1) {
            if (this.x - this.frameXOffsets[this.frameIndex] > 0) {
                this.x -= this.frameXOffsets[this.frameIndex];
            }
        } else {
            this.x += this.frameXOffsets[this.frameIndex];
        }
        this.y += this.frameYOffsets[this.frameIndex];
        ++this.frameIndex;
        this.attacking = true;
        // The box is stored relative to the camera, so collidesWith compares sprites in screen
        // space.
        super.setBounds(this.x - this.game.gameCanvas.cameraX, this.y - this.game.gameCanvas.cameraY, this.width, this.frameHeights[this.spriteFrame]);
    }

    public final void reset() {
        this.frames = this.standFrames;
        this.frameXOffsets = this.standXOffsets;
        this.frameYOffsets = this.standYOffsets;
        this.frameIndex = 0;
        this.spriteFrame = 0;
        // Starts at 136,85 and saves that point as prevX/prevY, so the first setAction returns
        // here.
        this.width = this.frameWidths[0];
        this.x = 136;
        this.y = 85;
        this.prevX = this.x;
        this.prevY = this.y;
        this.facing = "right";
        this.hits = 0;
        this.power = this.maxPower;
    }

    public final void draw(Graphics gfx) {
        // frameIndex was already incremented by update, so during refacekick every other step is
        // left undrawn and the sprite flickers.
        if (this.game.gameCanvas.playerAction == "refacekick" && this.frameIndex % 2 == 1) {
            return;
        }
        // The clip is the current frame's size at the fighter's screen spot, 61 pixels down.
        // drawImage shifts the sheet left by that frame's offset; e.g. punch frame 2 shifts 66 and
        // shows 45 pixels.
        gfx.setClip(this.x - this.game.gameCanvas.cameraX, this.y - this.game.gameCanvas.cameraY + 1 + 60, this.frameWidths[this.spriteFrame], this.frameHeights[this.spriteFrame]);
        gfx.drawImage(this.game.gameCanvas.rangerImage, this.x - this.game.gameCanvas.cameraX - this.drawOffsetX[this.spriteFrame], this.y - this.game.gameCanvas.cameraY + 1 + 60, 0);
        // The full design-size clip is restored so later drawing is not cut to this frame.
        gfx.setClip(0, 0, this.game.gameCanvas.designWidth, this.game.gameCanvas.designHeight);
    }
}
