/*
 * Drives the non-player racers and the player marker on a pseudo-3D road, and also draws them.
 * load reads tagged property records and fills in per-kind defaults. Each frame, updateAll calls
 * update on the player and then on every racer in the list. update adjusts speed and lane, maps
 * the track column to a depth row and screen position, and appends each visible sprite to the
 * static sprites list. updateAll then sorts that list farthest first. drawAll must run after
 * updateAll in the same frame, because it draws only the first spriteCount entries and adds the
 * player's effects and the target's health bar.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

// Actor moving along the track: the player and the other racers.
public final class Sprite extends Entity {
    /**
     * The draw list for the current frame, rebuilt by update. The first constructor call creates
     * it with 16 slots, so at most 16 sprites can be listed in one frame.
     */
    public static Sprite[] sprites;
    /**
     * updateAll resets this to 0, and each update that lists its sprite increments it.
     */
    public static int spriteCount = 0;

    public int kind = 0;
    public byte speedBonus;
    /**
     * Shared by every sprite. A category 2 target rerolls its wobble only once GameWorld.tick
     * passes this value.
     */
    public static int reloadTimer;
    public byte defense = 0;
    public int range = 0;
    public int health = 0;
    public byte[] stepTable = null;
    /**
     * This is static, so a record 5 read for any sprite changes the depth frame count for all of
     * them.
     */
    public static byte depthFrames = 12;
    public static int[] actors;
    /**
     * All per-kind tables below are indexed by kind, so a loaded kind must be a valid index into
     * each of them.
     */
    public static byte[] baseSpeeds;
    public static byte[] defaultDefense;
    public static byte[] defaultHealth;
    public static byte[] defaultMaxHealth;
    public static byte[] defaultRange;

    public static int[] hitCounts;
    public int column;
    public int fixedX;
    /**
     * Sideways offset from the road centre. It steps toward targetLane by at most 10 per frame.
     */
    public int laneOffset;
    public int baseOffset;
    /**
     * Added to fixedX each frame. It moves toward targetSpeed by moveSpeed per frame.
     */
    public int velocity;
    public int energy;
    public int targetSpeed;
    /**
     * Random speed jitter from -7 to 8, added to step slot 0 while the sprite is near the player.
     */
    public short wobble;
    /**
     * Frames left before a category 2 sprite picks a new lane near the player.
     */
    public int fireTimer;
    public int targetLane;
    public int category;
    public int lifetime;
    public boolean flying;
    public boolean locked;
    public static int effectId;
    /**
     * Counts down in drawAll while effectId is nonzero. Reaching 0 clears the effect.
     */
    private static int effectTicks;

    /**
     * Horizontal offset for a one-shot flash beside the player. drawAll draws it once and then
     * clears it to 0.
     */
    public static byte knockback;
    public static int frameCounter;
    public byte curHealth;
    public byte maxHealth;
    public byte moveSpeed = 1;
    public static final Random random = new Random(System.currentTimeMillis());

    public Sprite() {
        ensureSpriteArray();
    }

    private void ensureSpriteArray() {
        if (sprites == null) sprites = new Sprite[16];
    }

    /**
     * Only racers read records. For the player, control goes straight to the base loader, which
     * reads the rest of the stream either way.
     */
    public final void load(DataInputStream dis) throws IOException {
        if (this != GameWorld.player) {
            // tagged property records: a count, then tag byte + value each
            short i = dis.readShort();
            while (--i >= 0) {
                switch (dis.readByte()) {
                    case 0:
                        this.defense = dis.readByte();
                        break;
                    case 1:
                        this.range = dis.readInt();
                        break;
                    case 2:
                        this.health = dis.readInt();
                        break;
                    case 3:
                        // update reads slots 0 to 2 whenever health is nonzero, so a stored table
                        // needs at least three entries.
                        this.stepTable = new byte[dis.readShort()];
                        dis.readFully(this.stepTable, 0, this.stepTable.length);
                        // This check sees health only if record 2 came before this record.
                        // Otherwise it sees 0 here.
                        if (this.health == 0) {
                            this.targetSpeed = this.stepTable[0];
                        }
                        break;
                    case 5:
                        depthFrames = dis.readByte();
                        break;
                    case 6:
                        this.column = dis.readInt();
                        // fixedX holds the position in 1/16 units, so column 5 gives 80.
                        this.fixedX = this.column << 4;
                        break;
                    case 7:
                        this.baseOffset = dis.readByte();
                        // A stored 3 becomes 48 / 6 = 8, and -3 becomes -8. This sets the current
                        // lane and the target lane together, so the sprite starts settled.
                        this.baseOffset = this.baseOffset * 16 / 6;
                        this.laneOffset = this.baseOffset;
                        this.targetLane = this.laneOffset;
                        break;
                    case 8:
                        this.kind = dis.readByte();
                        break;
                    case 9:
                        this.speedBonus = dis.readByte();
                        break;
                    case 10:
                        this.flying = dis.readBoolean();
                        break;
                    case 11:
                        this.locked = dis.readBoolean();
                }
            }
            // Zero counts as unset, so a stored 0 is replaced by the kind's default. This runs
            // after all records, so initStepTable sees the loaded speedBonus.
            if (this.stepTable == null) {
                initStepTable(baseSpeeds[this.kind]);
            }
            if (this.defense == 0) {
                this.defense = defaultDefense[this.kind];
            }
            if (this.range == 0) {
                this.range = defaultRange[this.kind];
            }
            if (this.health == 0) {
                this.health = defaultHealth[this.kind];
            }
            // maxHealth has no record and always comes from the kind table.
            this.maxHealth = defaultMaxHealth[this.kind];
            // For example, defense 9 becomes 6, and health 90 becomes 110, capped to 100. A
            // negative defense moves toward zero and is then clamped to 0.
            if (Settings.difficulty > 0 && !GameWorld.tutorial) {
                this.defense -= this.defense / 3;
                if (this.defense < 0) this.defense = 0;
                this.health += 20;
                if (this.health > 100) this.health = 100;
            }
        }
        super.load(dis);
    }

    /**
     * Moves the target lane away from the pusher: half of xDir, plus or minus intensity. With xDir
     * -20 and intensity 5, targetLane rises by 10 + 5 = 15. A pusher behind (yDir < 0) adds half
     * the intensity to velocity; otherwise the full intensity is taken off.
     */
    public final void pushBack(int xDir, int yDir, int intensity) {
        this.targetLane -= xDir >> 1;
        if (xDir < 0) {
            this.targetLane += intensity;
        } else {
            this.targetLane -= intensity;
        }
        if (yDir < 0) {
            this.velocity += intensity >> 1;
            return;
        }
        this.velocity -= intensity;
    }

    public final void update() {
        // An inactive sprite skips the base update too and is never listed for drawing.
        if (!super.active) {
            return;
        }
        super.update();
        Sprite player = GameWorld.player;
        int delta;

        if (this == player) {
            // The player is pinned one column past the scroll position, and its lane is derived
            // from its screen x rather than steered.
            this.column = GameWorld.world.scrollColumn + 1;
            this.laneOffset = this.x - GameWorld.centerX;
            this.y = GameWorld.world.groundLevels[1];
            if (GameWorld.bonusView) {
                this.y -= 120;
                if (GameWorld.world.charging) {
                    // While charging, boost climbs by 3 until it reaches at least 22, so from 0 it
                    // peaks at 24. Otherwise it drains by 1 per frame until victory.
                    if (GameWorld.boost < 22) {
                        GameWorld.boost += 3;
                    }
                    if (GameWorld.world.windSpeed < 0 && !GameWorld.world.victory) {
                        GameWorld.world.charging = false;
                    }
                } else if (GameWorld.boost > 0 && !GameWorld.world.victory) {
                    GameWorld.boost--;
                }
                this.y += GameWorld.boost;
            }
            // The player is always listed and returns here, so none of the racer logic below
            // applies to it.
            sprites[spriteCount] = this;
            spriteCount++;
            return;
        }

        this.lifetime--;
        if ((delta = this.targetSpeed - this.velocity) > 0) {
            this.velocity += this.moveSpeed;
        } else if (delta < 0) {
            this.velocity -= this.moveSpeed;
        }
        // position is kept in 1/16 units
        if (!GameWorld.frozen || super.visible) {
            this.fixedX += this.velocity;
            this.column = this.fixedX >> 4;
        }
        // Past the track end the sprite is neither listed nor repositioned, and its visible flag
        // keeps its old value.
        if (this.column > GameWorld.world.trackLength) return;

        if (this.health != 0) {
            int dx;

            // dx > 0 means the player is ahead, which gives slot 1. dx < 0 means the player is
            // behind, which gives slot 2.
            if ((delta = Math.abs(dx = player.column - this.column)) < this.range) {
                this.targetSpeed = this.stepTable[0] + this.wobble;
            } else if (dx < 0) {
                this.targetSpeed = this.stepTable[2];
            } else {
                this.targetSpeed = this.stepTable[1];
            }
            if (GameWorld.mode != 0 && this == GameWorld.target) {
                // In a nonzero mode the target runs a tenth slower, so 24 becomes 22.
                this.targetSpeed -= this.targetSpeed / 10;
            } else if (this.category == 2 && this == GameWorld.target && GameWorld.tick > reloadTimer) {
                int rand = random.nextInt();
                // The next reroll comes 12 to 27 ticks later, using the low four bits; the next
                // four bits give the wobble.
                reloadTimer = GameWorld.tick + 12 + (rand & 15);
                this.wobble = (short)(((rand & 0xF0) >> 4) - 7);
            }
        }
        // Kind 10 in mode 1 paces the target, or the player if there is none. With base 40: more
        // than 50 columns ahead it runs 36 to 40; 26 to 50 ahead it runs 32 and matches the
        // target's lane; level or behind it runs 64, easing by 3 per frame. From 1 to 25 ahead the
        // previous target speed is kept. A base below 8 has no spread, so far ahead it runs as is.
        if (this.kind == 10 && GameWorld.mode == 1) {
            int baseSpeed;
            if (GameWorld.target != null) {
                delta = GameWorld.target.column - this.column;
                baseSpeed = GameWorld.target.targetSpeed;
            } else {
                delta = player.column - this.column;
                baseSpeed = GameWorld.world.baseSpeed;
            }
            if (baseSpeed == 0) baseSpeed = 10;
            this.moveSpeed = 1;
            if (delta < -50) {
                this.targetSpeed = baseSpeed - (baseSpeed / 8 == 0 ? 0 : Math.abs(random.nextInt() % (baseSpeed / 8)));
            } else if (delta < -25) {
                this.targetSpeed = baseSpeed - (baseSpeed / 10 << 1);
                if (GameWorld.target != null) {
                    this.targetLane = GameWorld.target.laneOffset;
                }
            } else if (delta >= 0) {
                this.moveSpeed = 3;
                this.targetSpeed = baseSpeed + baseSpeed / 10 * 6;
            }
        }

        // Only columns from the scroll position up to half the view width ahead are placed on the
        // road.
        if (this.column >= GameWorld.world.scrollColumn && this.column <= GameWorld.world.scrollColumn + (GameWorld.viewWidth >> 1)) {
            super.visible = true;
            sprites[spriteCount] = this;
            spriteCount++;

            int col;

            if ((col = this.column - GameWorld.world.scrollColumn) < 0) {
                col += GameWorld.world.trackLength;
            }
            // Maps the column's distance ahead to a depth row. Higher rows lie farther away.
            byte groundIdx = GameWorld.columnTile[col];
            int laneDelta = this.targetLane - this.laneOffset;
            // The tile scan runs only for a sprite that is not changing lanes, and only while six
            // rows remain ahead.
            if (col < GameWorld.columnCount - 6 && laneDelta == 0) {
                for (int i = groundIdx; i < groundIdx + 6; i++) {
                    // Each word packs two tile references, in bits 0 to 14 and 16 to 30. Each is
                    // stored plus one, so 0 means empty.
                    int word = GameWorld.world.tileBits[i];
                    for (int j = 0; j < 17; j += 16) {
                        int tileRef;

                        if ((tileRef = (word >> j & 0x7FFF) - 1) < 0 || GameWorld.world.tileTypes[GameWorld.world.tileIds[tileRef]] != 3) continue;
                        short slope = GameWorld.world.tileSlopes[tileRef];
                        // A type 3 tile on the sprite's side sends it one laneLimit toward the
                        // other side. The anchor is exempt while the world is frozen.
                        if (!GameWorld.frozen || this != GameWorld.anchor) {
                            if (slope > 0 && this.laneOffset > 0) {
                                this.targetLane = this.laneOffset - GameWorld.laneLimit;
                            } else if (slope < 0 && this.laneOffset < 0) {
                                this.targetLane = this.laneOffset + GameWorld.laneLimit;
                            }
                        }
                        // Touching the player within 15 columns cancels any lane change and costs
                        // 10 velocity, unless health is 500 or more.
                        if (player.column - 15 < this.column && this.column < player.column + 15 && player.collidesWith(this)) {
                            delta = Math.abs(random.nextInt() % 100);
                            if (this.health < 500) {
                                this.targetLane = this.laneOffset;
                                this.velocity -= 10;
                            }
                        }
                        // This leaves only the two-slot loop, so each word yields at most one type
                        // 3 tile, but later rows are still scanned.
                        break;
                    }
                }
            }
            // Recomputed because the tile scan may have set a new target lane.
            laneDelta = this.targetLane - this.laneOffset;
            if (this.health > 0) {
                Sprite[] actorList = GameWorld.actors;
                for (int i = 0; i < actorList.length; i++) {
                    Sprite actor;
                    if ((actor = actorList[i]) != this && actor.column - 15 < this.column && this.column < actor.column + 15 && this.collidesWith(actor)) {
                        // A sprite holding its lane shoves the other actor; a sprite that is
                        // changing lanes takes the shove itself.
                        if (laneDelta == 0) {
                            // Intensity grows with speed: velocity 32 gives 3 + 2 = 5.
                            actor.pushBack(this.laneOffset - actor.laneOffset, this.column - actor.column, 3 + (this.velocity >> 4));
                        } else {
                            this.pushBack(actor.laneOffset - this.laneOffset, actor.column - this.column, 3 + (actor.velocity >> 4));
                        }
                    }
                }
            }
            int newFrame = 0;
            if (this.laneOffset <= GameWorld.laneLimit - 25 && this.laneOffset >= -GameWorld.laneLimit + 25) {
                // laneDelta is refreshed here only when the first two tests pass. A lane chosen
                // below is used from the next frame, because laneDelta stays 0 for the rest of
                // this one.
                if (this.health > 0 && this.category == 2 && (laneDelta = this.targetLane - this.laneOffset) == 0) {
                    this.fireTimer--;
                    if (this.fireTimer <= 0) {
                        int roll = Math.abs(random.nextInt() % 100);
                        // The delay is 4*defense + roll/4 + (100 - health)/2, so defense 5,
                        // roll 40 and health 60 give 50 frames. The new lane lands 0 to 3
                        // units from the player's.
                        this.fireTimer = (this.defense << 2) + (roll >> 2) + (100 - this.health >> 1);
                        this.targetLane = player.laneOffset + roll % 4;
                    }
                }
            } else {
                // Outside the safe band the sprite loses 10 velocity and aims 50 inside the edge.
                // The stepping below still uses the laneDelta from before this new target.
                this.velocity -= 10;
                if (this.laneOffset < 0) {
                    this.targetLane = -GameWorld.laneLimit + 50;
                } else {
                    this.targetLane = GameWorld.laneLimit - 50;
                }
            }
            // Lanes move by 10 per frame and snap on the last step, so offset 0 with target 25
            // goes 10, 20, 25.
            if (laneDelta > 0) {
                if (laneDelta > 10) {
                    this.laneOffset += 10;
                } else {
                    this.laneOffset = this.targetLane;
                }
            } else if (laneDelta < 0) {
                if (laneDelta < -10) {
                    this.laneOffset -= 10;
                } else {
                    this.laneOffset = this.targetLane;
                }
            }
            this.x = GameWorld.world.roadCenters[groundIdx] + GameWorld.world.slopeAt(this.laneOffset, groundIdx);
            // Past row 12, x is interpolated toward the previous row's road centre. centerDiff 8,
            // widths 20 and 24, and col 22 give 8 - 2*8/4 = 4.
            if (groundIdx > 12) {
                int centerDiff = GameWorld.world.roadCenters[groundIdx - 1] - GameWorld.world.roadCenters[groundIdx];
                int tileDiff = GameWorld.tileWidths[groundIdx] - GameWorld.tileWidths[groundIdx - 1];
                int slopeOffset = centerDiff - (col - GameWorld.tileWidths[groundIdx - 1]) * centerDiff / tileDiff;
                this.x += slopeOffset;
            }
            this.y = GameWorld.world.groundLevels[groundIdx];
            // Picks a depth frame from the row. With depthFrames 12 and depthRange 24, row 10
            // gives 119 / 24 = 4. Row 0 gives -1 / 24, which truncates to 0.
            newFrame = (groundIdx * depthFrames - 1) / GameWorld.depthRange;
            if (this.category == 4) {
                // Category 4 shows through the shared cursor sprite and uses only frames 0 to 2.
                if ((newFrame = groundIdx * 3 / GameWorld.depthRange) > 2) newFrame = 2;
                if (GameWorld.cursor.frame != newFrame) {
                    GameWorld.cursor.visible = true;
                    GameWorld.cursor.setFrame(newFrame, false);
                }
            } else if (this.frame != newFrame) {
                this.setAnimation(newFrame, 0);
                this.setFrame(newFrame, false);
            }
        } else {
            // A sprite 1 to 13 columns behind the scroll position is drawn below row 0 rather than
            // hidden.
            if ((delta = this.column - GameWorld.world.scrollColumn) < 0 && delta > -14) {
                super.visible = true;
                this.x = GameWorld.world.roadCenters[0] + GameWorld.world.slopeAt(this.laneOffset, delta);
                // delta is negative, so each column behind moves the sprite one rowHeight lower on
                // screen. Two columns behind gives groundLevels[0] + 2 * rowHeight.
                this.y = GameWorld.world.groundLevels[0] - delta * GameWorld.world.rowHeight;
                sprites[spriteCount] = this;
                spriteCount++;
                // Only the anchor keeps stepping its lane while behind, using the same
                // 10-per-frame rule.
                if (this == GameWorld.anchor) {
                    if ((delta = this.targetLane - this.laneOffset) > 0) {
                        if (delta > 10) {
                            this.laneOffset += 10;
                            return;
                        }
                        this.laneOffset = this.targetLane;
                        return;
                    } else if (delta < 0) {
                        if (delta < -10) {
                            this.laneOffset -= 10;
                            return;
                        }
                        this.laneOffset = this.targetLane;
                        return;
                    }
                }
            } else {
                // A hidden sprite is not listed, so drawAll skips it.
                super.visible = false;
            }
        }
    }

    public static final void updateAll(Sprite[] list) {
        spriteCount = 0;
        // The player updates first, so it takes slot 0 before the sort.
        GameWorld.player.update();
        for (int i = 0; i < list.length; i++) {
            list[i].update();
        }
        // cocktail sort of the visible sprites, farthest first
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 0; i < spriteCount - 1; i++) {
                Sprite current = sprites[i];
                Sprite next = sprites[i + 1];
                // Equal columns are never swapped. The list ends in descending column order, so
                // nearer sprites are drawn over farther ones.
                if (current.column < next.column) {
                    swapped = true;
                    sprites[i] = next;
                    sprites[i + 1] = current;
                }
            }
            if (swapped) {
                swapped = false;
                for (int i = spriteCount - 2; i >= 0; i--) {
                    Sprite current = sprites[i];
                    Sprite next = sprites[i + 1];
                    if (current.column < next.column) {
                        swapped = true;
                        sprites[i] = next;
                        sprites[i + 1] = current;
                    }
                }
            }
        }
    }

    /**
     * Draws the first spriteCount sprites in their sorted order. Overlays belong to the sprite
     * being drawn, so they layer with the depth order.
     */
    public static final void drawAll(Sprite[] list, int scrollX, int scrollY) {
        GameWorld world = GameWorld.world;

        for (int i = 0; i < spriteCount; i++) {
            Sprite actor = sprites[i];

            // Category 4 draws through the shared cursor and advances it, instead of drawing
            // itself.
            if (actor.category == 4) {
                GameWorld.cursor.draw(scrollX + actor.x, scrollY + actor.y);
                GameWorld.cursor.update();
            } else {
                actor.draw(scrollX, scrollY);
            }
            if (actor == GameWorld.player) {
                if (knockback != 0) {
                    if (GameWorld.flash.frame != 0) GameWorld.flash.setFrame(0, false);
                    GameWorld.flash.visible = true;
                    GameWorld.flash.update();
                    // Flip 1 or 3 is chosen by the sign of knockback, and the flash is drawn
                    // knockback pixels to the opposite side.
                    GameWorld.flash.flip = knockback < 0 ? 1 : 3;
                    GameWorld.flash.draw(actor.x + scrollX - knockback, actor.y + scrollY - 12);
                    knockback = 0;
                    GameWorld.flash.visible = false;
                }
                // Counts down once per frame, because the player is listed every frame.
                frameCounter--;
                if (world.sideIcon != null && world.sideIcon.visible) {
                    // One icon is drawn on each side of the player with opposite flips, and the
                    // flip is left at 1.
                    world.sideIcon.flip = 3;
                    world.sideIcon.draw(scrollX + actor.x - GameWorld.iconOffset, scrollY + actor.y);
                    world.sideIcon.flip = 1;
                    world.sideIcon.draw(scrollX + actor.x + GameWorld.iconOffset, scrollY + actor.y);
                    world.sideIcon.update();
                }
                if (world.subIcon != null && world.subIcon.visible) {
                    world.subIcon.draw(Settings.pointerX, Settings.pointerY);
                    world.subIcon.update();
                }
                if (effectId > 0) {
                    // Pre-decrementing means setEffect's 10 ticks draw the effect 9 times before
                    // the id is cleared.
                    if (--effectTicks == 0) {
                        effectId = 0;
                    } else {
                        // (10 - effectTicks) << 2 raises the effect as it ages: 4 pixels at tick 9
                        // and 36 pixels at tick 1.
                        GMIDlet.spawnEffect(11, effectId, 4, actor.x + scrollX + (GameWorld.shake << 1), actor.y + scrollY + actor.heightOffset() - (10 - effectTicks << 2), 0, true);
                    }
                }
            }
            if (actor.attached != null) {
                // The attached entity is placed on the actor after the actor is drawn, so it
                // appears on top.
                Entity rider = (Entity) actor.attached;
                rider.x = actor.x;
                rider.y = actor.y + actor.heightOffset();
                rider.update();
                rider.draw(scrollX, scrollY);
            }
            if (actor == GameWorld.target) {
                boolean flashCycle = (GameWorld.tick & 1) == 0;
                int heightOffset = actor.heightOffset();

                GMIDlet.screen.setColor(0x404040);
                // A dark 21 by 6 frame sits one pixel outside the 20 by 4 bar.
                GMIDlet.screen.fillRect(actor.x + scrollX - 10 - 1, actor.y + scrollY + heightOffset - 10 - 1, 21, 6);

                if (actor.category == 2) {
                    // Category 2 targets flash the bar white and red on alternate ticks.
                    GMIDlet.screen.setColor(flashCycle ? 0xFFFFFF : 0xFF0000);
                } else {
                    GMIDlet.screen.setColor(0xFFFFFF);
                }
                // Scales curHealth to a 20-pixel bar, and maxHealth must be nonzero. With
                // maxHealth 40 and curHealth 20: 1280 / 40 = 32, then 32 * 20 >> 6 = 10 pixels.
                // With maxHealth 100 the first division truncates to 12, so full health gives 18
                // pixels.
                int healthPx = 1280 / actor.maxHealth * actor.curHealth >> 6;
                GMIDlet.screen.fillRect(actor.x + scrollX - 10, actor.y + scrollY + heightOffset - 10, healthPx, 4);
                // Below a sixth of max health, targets outside category 2 get corner brackets 120
                // - 8*curHealth wide and 72 - 5*curHealth tall, with the bottom edge fixed at y +
                // heightOffset. curHealth 3 gives 96 by 57.
                if (actor.curHealth < actor.maxHealth / 6 && actor.category != 2) {
                    int shrinkX = actor.curHealth * 8;
                    int shrinkY = actor.curHealth * 5;
                    int left = actor.x + scrollX - (120 - shrinkX >> 1);
                    int top = actor.y + scrollY + heightOffset - 72 + shrinkY;
                    int right = left + 120 - shrinkX;
                    int bottom = top + 72 - shrinkY;

                    if (flashCycle) {
                        // On the other ticks the brackets keep the bar's colour.
                        GMIDlet.screen.setColor(0xFF0000);
                    }
                    GMIDlet.screen.drawLine(left, top, left + 8, top);
                    GMIDlet.screen.drawLine(left, top, left, top + 6);
                    GMIDlet.screen.drawLine(right - 8, top, right, top);
                    GMIDlet.screen.drawLine(right, top, right, top + 6);
                    GMIDlet.screen.drawLine(right - 8, bottom, right, bottom);
                    GMIDlet.screen.drawLine(right, bottom - 6, right, bottom);
                    GMIDlet.screen.drawLine(left, bottom, left + 8, bottom);
                    GMIDlet.screen.drawLine(left, bottom - 6, left, bottom);
                }
                if (GameWorld.world.comboTimer > 0) {
                    if (GameWorld.flash.frame != 1) GameWorld.flash.setFrame(1, false);
                    GameWorld.flash.visible = true;
                    GameWorld.flash.update();
                    GameWorld.flash.draw(actor.x + scrollX, actor.y + scrollY - 12);
                    GameWorld.flash.visible = false;
                    // While positive, this rises each frame the target is drawn, and the combo
                    // flash stays on.
                    GameWorld.world.comboTimer++;
                }
                int distToPlayer = actor.column - GameWorld.player.column;
                // A roll above 60 out of 0 to 99 passes on 39 of 100 frames. Any distance below
                // four fifths of spanWidth qualifies, including a target behind the player.
                if ((actor.kind == 1 || actor.kind == 3) && actor.category == 2 && distToPlayer < GameWorld.spanWidth / 5 * 4 && !GameWorld.menu.visible && Math.abs(random.nextInt() % 100) > 60) {
                    GameWorld.player.x += random.nextInt() % 5;
                    GameWorld.player.energy -= 160;
                    // Velocity follows energy / 16, so energy 400 drops to 240 and velocity
                    // becomes 15. A negative result zeroes both.
                    GameWorld.player.velocity = GameWorld.player.energy >> 4;
                    if (GameWorld.player.velocity < 0) {
                        GameWorld.player.energy = 0;
                        GameWorld.player.velocity = 0;
                    }
                }
            }
        }
    }

    /**
     * Builds three target speeds from base plus speedBonus, wrapped to a byte. Slot 0 is used near
     * the player, slot 1 when the player is ahead, and slot 2 when behind. Base 20 with speedBonus
     * 4 gives 24, 20 and 22.
     */
    public final void initStepTable(byte s) {
        // The sum wraps as a byte, so base 120 with bonus 10 gives -126.
        s = (byte)(s + this.speedBonus);
        if (this.stepTable == null) {
            this.stepTable = new byte[3];
        }
        this.stepTable[0] = s;
        // Division truncates toward zero, so s 23 gives 23 - 3 = 20 and 23 - 1 = 22.
        this.stepTable[1] = (byte)(s - s / 6);
        this.stepTable[2] = (byte)(s - s / 12);
    }

    /**
     * Starts a 10-tick effect with this id; an id of 0 leaves it off.
     */
    public static final void setEffect(int id) {
        effectTicks = 10;
        effectId = id;
    }
}
