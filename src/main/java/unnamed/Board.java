/*
 * Keeps either a ten-column scoring grid for one participant or a pair of Scene units, each with
 * its own board, depending on the type code given to the constructor. On grid boards, play, place
 * and apply write a per-throw code into the grid at (step, turn). resolve then turns each settled
 * column into a running total that addScore stores in that column's third slot. On unit boards,
 * setup builds two Scene units and advanceTurn rotates current among them by comparing their
 * boards. For the grid types, save and load handle the same fields in the same order and widths,
 * so the two must change together.
 */
package unnamed;

final public class Board {
    public byte type;    // type code
    public int level;
    public int kind;
    public int count;
    /**
     * Two slots, filled by setup, by the type 5 constructor or by load, and emptied by
     * releaseUnits; getOpponent and save assume both slots are present.
     */
    public Scene[] units;
    /**
     * Serves two roles: on unit boards it is the index of the active unit, and on grid boards
     * addScore uses it as the running total that loadGrid and saveGrid persist.
     */
    public int current;
    public boolean pending;
    /**
     * Holds the turn value from just before turn last changed.
     */
    public int lastIndex;
    /**
     * Sub-slot (0, 1 or 2) within the current column that the next setValue writes.
     */
    public int turn;
    /**
     * Next column that resolve will try to score; it only moves forward once a total is stored.
     */
    public int position;
    public boolean ready;
    public boolean finished;
    /**
     * Consecutive ten-valued throws; bumpCombo counts up and the other paths reset it to zero.
     */
    public int comboCount;
    /**
     * Event code for the latest throw, set to one of 1 and 3 to 11 by the play methods and reset
     * to 0 by clearGrid.
     */
    public int action;
    /**
     * Thirteen columns of three ints: slots 0 and 1 hold throw codes and slot 2 holds the running
     * total, with -1 meaning empty; on type 4 boards grid[31] is reused as a bit field (see
     * hasBit).
     */
    public int[] grid;
    public short delay;
    public int step;                 // column
    public int previous;                 // prev column
    public Scene template;
    /**
     * Three counters, created and persisted only for type 1.
     */
    public int[] counts;

    
    /**
     * Any type except 2 builds its units at level 1 and then seeds each unit's shownValue and mask
     * from the startingPins of that unit's own board; type 2 builds at level 2 with no seeding.
     */
    public Board(int kind, int count, int[] displayed, int[] colors, int[] opacities, int type) {
        this.type = (byte) type;
        if (type != 2) {
            setup(1, kind, count, displayed, colors, opacities);
            for(int i = 0; i < this.count; ++i) {
                Scene unit = this.units[i];
                short value = unit.board.startingPins();
                unit.shownValue = value;
                unit.mask = value;
            }
            return;
        }
        setup(2, kind, count, displayed, colors, opacities);
    }

    /**
     * Both branches call setup with the caller's level, so type only affects the stored type code.
     */
    public Board(int level, int kind, int count, int[] displayed, int[] colors, int[] opacities, int type) {
        this.type = (byte) type;
        if (type != 8) {
            setup(level, kind, count, displayed, colors, opacities);
            return;
        }
        setup(level, kind, count, displayed, colors, opacities);
    }

    /**
     * Returns a fixed value for each level from 0 to 12, and 0 for any other level, negatives
     * included.
     */
    public final short startingPins() {
       switch(level) {
			case 0:
				return 959;
			case 1:
				return 1006;
			case 2:
				return 951;
			case 3:
				return 997;
			case 4:
				return 1000;
			case 5:
				return 475;
			case 6:
				return 948;
			case 7:
				return 957;
			case 8:
				return 500;
			case 9:
				return 495;
			case 10:
				return 443;
			case 11:
				return 383;
			case 12:
				return 447;
			default:
				return 0;
        }
    }

    /**
     * Types 0, 6 and 7 only get an empty grid. Type 1 also gets counters and a template fetched
     * from the screen registry, and type 4 also clears the bit field in grid[31]. Type 5 replaces
     * the units that setup created with two fresh Scenes, releasing the old ones first. Every
     * other type gets units built at level 3.
     */
    public Board(int type) {
        this.type = (byte) type;
        switch (type) {
            case 0:
            case 7:
                clearGrid();
                return;
            case 1:
                clearGrid();
                this.counts = new int[3];
                this.level = 0;
                this.lastIndex = 1;
                this.turn = 1;
                this.template = (Scene) Scene.instance.screen.registry.res(25, true).nextValue(29);
                return;
            case 4:
                clearGrid();
                this.grid[31] = 0;
                return;
            case 5:
                setup(4, 0, 1, null, null, null);
                releaseUnits();
                for(int i = 0; i < 2; ++i) {
                    Scene[] target = this.units;
                    Scene unit = new Scene(0, 49);
                    unit.setCount(4);
                    unit.index = 0 + i;
                    unit.controller = 1;
                    target[i] = unit;
                }
                this.current = 0;
                this.pending = true;
                return;
            case 6:
                clearGrid();
                return;
            default:
                setup(3, 0, 1, null, null, null);
                this.delay = 0;
                return;
        }
    }

    /**
     * Allocates a fresh unit array and builds two units from per-slot values and state codes. Each
     * of the three values defaults from Scene.instance.screen.settings unless its override array
     * is given. Example: a header of 0 gives stateCode0 4, while any other header gives 0.
     */
    private void setup(int levelParam, int kindParam, int countParam, int[] unit0, int[] unit1, int[] unit2) {
        this.units = new Scene[2];
        this.ready = true;
        this.level = levelParam;
        this.kind = kindParam;
        this.count = countParam;
        releaseUnits();

        // each override array holds the value for the first and for the second unit
        int unitIndex0 = Scene.instance.screen.settings.header;
        int stateCode0;
        if(unitIndex0 == 0) {
            stateCode0 = 4;
        } else {
            stateCode0 = 0;
        }
        if(unit0 != null) {
            unitIndex0 = unit0[0];
            stateCode0 = unit0[1];
        }
		
		int unitIndex1 = Scene.instance.screen.settings.unitCount;
		int stateCode1 = 9;
        if(unit1 != null) {
            unitIndex1 = unit1[0];
            stateCode1 = unit1[1];
        }

        int unitIndex2 = (Scene.instance.screen.settings.hardMode) ? 0 : 1;
        
        int stateCode2 = 2;
        if(unit2 != null) {
            unitIndex2 = unit2[0];
            stateCode2 = unit2[1];
        }

        // Kind 0 builds the second unit with a shorter Scene constructor that takes only the first
        // two state codes; any other kind gives it all three codes, like the first unit.
        if(this.kind == 0) {
            this.units[0] = new Scene(0, 0, unitIndex0, unitIndex1, unitIndex2, this.level, 49);
            this.units[1] = new Scene(1, stateCode0, stateCode1, this.level, 3);
            return;
        }
        this.units[0] = new Scene(0, 0, unitIndex0, unitIndex1, unitIndex2, this.level, 49);
        this.units[1] = new Scene(1, 0, stateCode0, stateCode1, stateCode2, this.level, 49);
    }

    /**
     * Maps a column and sub-slot to a grid offset of three ints per column. Type 0 wraps columns
     * modulo 13, so column 14, sub 1 lands on 3 * 1 + 1 = 4.
     */
    private int index(int column, int sub) {
        if(this.type != 0) {
            return 3 * column + sub;
        } else {
            return 3 * (column % 13) + sub;
        }
    }

    /**
     * Only type 4 boards keep these bits, which place sets; bit number is column * 2 + sub, so
     * column 3, sub 1 tests bit 7 of grid[31].
     */
    final public boolean hasBit(int column, int sub) {
        if(this.type != 4) {
            return false;
        } else {
            if((this.grid[31] & 1 << column * 2 + sub) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    final public int valueAt(int column, int sub) {
        return this.grid[this.index(column, sub)];
    }

    /**
     * Converts a stored code to its numeric worth: 12 counts 0, 10 counts 10, and 11 counts
     * whatever completes ten with the previous sub-slot, found by recursion. Any other value,
     * including -1 for empty, passes through, which is why callers test for -1. Example: sub 0
     * holds 7 and sub 1 holds 11, so sub 1 is worth 10 - 7 = 3.
     */
    final public int sumAt(int column, int sub) {
        int value = this.valueAt(column, sub);
        return 12 != value?(10 == value?10:(11 == value?10 - this.sumAt(column, sub - 1):value)):0;
    }

    /**
     * Every slot starts at -1 so that resolve and sumAt treat it as not yet thrown.
     */
    private void clearGrid() {
        this.grid = new int[39];
        this.action = 0;
        for(int i = 0; i < 39; ++i) {
            this.grid[i] = -1;
        }
    }

    /**
     * Decides whether play passes to another unit. Type 9 never rotates. A type 10 board with kind
     * other than 1 hands play to whichever unit is behind: a finished board yields to the other,
     * then fewer steps, then lower kind wins. Every other case rotates when the current unit's
     * board has finished or has just opened a new column past the first. count must exceed 1 and
     * some unit must be unfinished, which also keeps the skip loop below from spinning forever.
     */
    final public void advanceTurn() {
        boolean doAdvance_;
        byte mode = this.type;
        if(mode != 9) {
            if(mode != 10) {
                if(this.count > 1 && !this.allDone()) {
                    Board shared = this.units[this.current].board;
                    if(shared.finished || shared.step > 0 && shared.turn == 0) {
                        doAdvance_ = true;
                    } else {
                        doAdvance_ = false;
                    }
                } else {
                    doAdvance_ = false;
                }
            } else if(this.count > 1 && !this.allDone()) {
                if(this.kind != 1) {
                    Board first = this.units[0].board;
                    Board second = this.units[1].board;
                    // True when the second unit is the active one, so each branch below rotates
                    // away from a unit that is ahead. Example: second.step 4 and first.step 3 with
                    // the second active rotates to the first.
                    boolean isCurrent = this.units[1] == this.units[this.current];
                    if(first.finished) {
                        doAdvance_ = !isCurrent;
                    } else if(second.finished) {
                        doAdvance_ = isCurrent;
                    } else {
                        int firstStep = first.step;
                        int secondStep = second.step;
                        if(secondStep > firstStep) {
                            doAdvance_ = isCurrent;
                        } else if(firstStep > secondStep) {
                            doAdvance_ = !isCurrent;
                        } else {
                            int firstKind = first.kind;
                            int secondKind = second.kind;
                            if(secondKind > firstKind) {
                                doAdvance_ = isCurrent;
                            } else if(firstKind > secondKind) {
                                doAdvance_ = !isCurrent;
                            } else if(firstStep == 0 && secondStep == 0 && firstKind == 0 && secondKind == 0) {
                                doAdvance_ = false;
                            } else if(firstKind == 0 && secondKind == 0) {
                                doAdvance_ = isCurrent;
                            } else {
                                doAdvance_ = true;
                            }
                        }
                    }
                } else {
                    Board shared = this.units[this.current].board;
                    if(shared.finished || shared.step > 0 && shared.kind == 0) {
                        doAdvance_ = true;
                    } else {
                        doAdvance_ = false;
                    }
                }
            } else {
                doAdvance_ = false;
            }
        } else {
            doAdvance_ = false;
        }

        boolean doSwitch;
        if(doAdvance_) {
            int start = this.current;

            // skip units that have already finished
            do {
                this.current = (short)((this.current + 1) % this.count);
            } while(this.units[this.current].board.finished);

            if(start != this.current) {
                doSwitch = true;
            } else {
                doSwitch = false;
            }
        } else {
            doSwitch = false;
        }

        // Records whether play actually moved to a different unit; shownValue of the now-active
        // unit is then reset from its mask.
        this.finished = doSwitch;
        Scene unit = this.units[this.current];
        unit.shownValue = unit.mask;
    }

    /**
     * Moves to the next column, starting at sub-slot 0, and keeps the old step and turn in
     * previous and lastIndex. The following resolve can then score columns whose bonuses the last
     * throw completed.
     */
    private void advanceColumn() {
        this.previous = this.step;
        ++this.step;
        this.lastIndex = this.turn;
        this.turn = 0;
        this.resolve();
    }

    final public short getCurrentValue() {
        return this.units[this.current].shownValue;
    }

    /**
     * sub is treated as 1-based here, and template is only set by the type 1 constructor.
     */
    final public int templateValue(int column, int sub) {
        return this.template.table[column * 3 + (sub - 1)];
    }

    // scores the column at position once its value can be determined
    private void resolve() {
        // lastIndex here is a local holding the column being scored, not the field.
        int lastIndex = this.position;
        int current = this.valueAt(lastIndex, 0);
        int lastValue = this.valueAt(lastIndex, 1);

        int leftSum = this.sumAt(lastIndex, 0);
        int rightSum = this.sumAt(lastIndex, 1);
        boolean doMulti = false;
        int result = -1;

        boolean hasDigit = false;
        // A mark is a ten in slot 0 (code 10) or a completed ten in slot 1 (code 11).
        if (current == 10 || lastValue == 11) {
            hasDigit = true;
        }

        // The last column carries its own bonus throws, so it is scored from its own slots: it
        // needs slot 1 when there is no mark, or slot 2 when there is one.
        if (lastIndex == 9 && (!hasDigit && lastValue != -1 || hasDigit && this.sumAt(lastIndex, 2) != -1)) {
            result = leftSum + rightSum;
            if (hasDigit) {
                result += this.sumAt(lastIndex, 2);
            }
        } else if (hasDigit) {
            int bonus;
            if (current == 10) {
                int digit1 = this.sumAt(lastIndex + 1, 0); // first ball of the next frame
                int next;
                // Two tens in a row take the second bonus throw from the column after next. Column
                // 8 is excluded because the last column holds the extra throw itself in its slot
                // 1. Example: column 3 = 10, column 4 = 10, column 5 first = 7 gives a bonus of 17
                // and a column total of 27.
                if (digit1 == 10 && lastIndex < 8) {
                    next = this.sumAt(lastIndex + 2, 0); // first ball of the frame after it
                } else {
                    next = this.sumAt(lastIndex + 1, 1);
                }

                if (digit1 != -1 && next != -1) {
                    bonus = digit1 + next;
                } else {
                    bonus = -1;
                }
            } else {
                bonus = this.sumAt(lastIndex + 1, 0);
            }

            // A bonus of -1 means a needed later throw is still missing, so the column stays
            // unscored until a later call.
            if (bonus >= 0) {
                result = 10 + bonus;
                doMulti = true;
            }
        } else if (lastValue != -1) {
            result = leftSum + rightSum;
        }

        if (result >= 0) {
            this.addScore(this.position, result);
            ++this.position;
            // After a mark is scored, the next column may already be settled too, so scoring
            // continues recursively; it stops at the first column that cannot be scored.
            if (doMulti) {
                this.resolve();
            }
        }
    }

    /**
     * Returns true when count is 0, since no board is checked.
     */
    final public boolean allDone() {
        for(int i = 0; i < this.count; ++i) {
            if(!this.units[i].board.finished) {
                return false;
            }
        }

        return true;
    }

    /**
     * This predicate and the four below each test the type code against one fixed value: 10, 9, 2,
     * 5 and 8.
     */
    final public boolean isCup() {
		if(this.type != 10) {
			return false;
		} else {
			return true;
		}
    }

    final public boolean isPlayoff() {
        if(this.type != 9) {
            return false;
        } else {
            return true;
        }
    }

    final public boolean isSeries() {
        if(this.type != 2) {
            return false;
        } else {
            return true;
        }
    }

    final public boolean isTournament() {
        if(this.type != 5) {
            return false;
        } else {
            return true;
        }
    }

    final public boolean isMuted() {
        if(this.type != 8) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts from action 5 and only refines it to 6 to 9 when Scene.isSplit accepts the value,
     * with four specific values mapped to their own codes.
     */
    final public void classify(short value) {
        this.action = 5;
        if(Scene.isSplit(value)) {
            if(value == 447) {
                this.action = 9;
            } else if(value != 443 && value != 445) {
                if(value != 383 && value != 703) {
                    this.action = 6;
                } else {
                    this.action = 8;
                }
            } else {
                this.action = 7;
            }
        }
    }

    /**
     * Every third consecutive ten gets action 4 instead of 3; for example, comboCount going from 2
     * to 3 gives 3 % 3 == 0.
     */
    final public void bumpCombo() {
        ++this.comboCount;
        this.action = 3;
        if(this.comboCount % 3 == 0) {
            this.action = 4;
        }
    }

    /**
     * Writes the final throw of the current column at the current turn and always marks the board
     * finished before scoring. flag stores code 12. A ten after a marked slot 1 stores 10, and a
     * throw completing ten with a plain slot 1 stores 11. Any other throw stores its raw count.
     */
    final public void apply(short value, int delta, boolean flag) {
        int column = this.step;
        int sub = this.valueAt(column, 1);
        if(flag) {
            this.comboCount = 0;
            this.action = 1;
            delta = 12;
        } else if((sub == 10 || sub == 11) && delta == 10) {
            this.bumpCombo();
            delta = 10;
        } else if(sub != 11 && sub != 10 && this.sumAt(column, 1) + delta == 10) {
            this.classify(value);
            delta = 11;
        } else if(delta == 0) {
            this.action = 10;
        }

        this.setValue(delta);
        this.finished = true;
        this.resolve();
    }

    /**
     * Handles the second throw of a column; completesTen compares against the first throw's worth.
     * Outside the last column it stores 12, 11 or the raw count and moves to the next column. In
     * the last column, a mark or a ten after a slot-0 ten opens a further turn instead of
     * finishing.
     */
    final public void play(short code, int value, boolean isMultiple, boolean isTen) {
        boolean completesTen;
        if(this.sumAt(this.step, 0) + value == 10) {
            completesTen = true;
        } else {
            completesTen = false;
        }

        int placed = value;
        if(this.step == 9) {
            if(isMultiple) {
                this.comboCount = 0;
                this.action = 1;
                this.setValue(12);
                if(this.valueAt(this.step, 0) != 10) {
                    this.finished = true;
                    this.resolve();
                    return;
                }
                this.lastIndex = this.turn;
                ++this.turn;
                // When column 8 opened with a ten, its bonus is now complete, so it is scored
                // straight away.
                if(this.valueAt(this.step - 1, 0) == 10) {
                    this.resolve();
                    return;
                }
            } else if(this.valueAt(this.step, 0) == 10) {
                if(value == 10) {
                    this.bumpCombo();
                    placed = 10;
                } else {
                    this.comboCount = 0;
                }

                this.setValue(placed);
                this.lastIndex = this.turn;
                ++this.turn;
                if(this.valueAt(this.step - 1, 0) == 10) {
                    this.resolve();
                    return;
                }
            } else if(completesTen) {
                this.classify(code);
                this.setValue(11);
                this.lastIndex = this.turn;
                ++this.turn;
                if(this.valueAt(this.step - 1, 0) == 10) {
                    this.resolve();
                    return;
                }
            } else {
                // Without a mark in the last column the throw ends the board; action 11 is
                // reserved for an isTen throw after a slot-0 ten.
                if(isTen && this.valueAt(this.step, 0) == 10) {
                    this.action = 11;
                } else if(value == 0) {
                    this.action = 10;
                }

                this.comboCount = 0;
                this.setValue(value);
                this.finished = true;
                this.resolve();
            }
            return;
        }

        if(isMultiple) {
            this.action = 1;
            placed = 12;
        } else if(completesTen) {
            this.classify(code);
            placed = 11;
        } else if(value == 0) {
            this.action = 10;
        }

        this.setValue(placed);
        this.advanceColumn();
    }

    /**
     * Goes through index, so on type 0 boards the write wraps modulo 13 columns.
     */
    final public void setValue(int value) {
        this.grid[this.index(this.step, this.turn)] = value;
    }

    /**
     * Adds delta to the running total in current and stores it in the column's total slot; the
     * clamp keeps it at most 99999, so 99990 + 30 stores 99999.
     */
    final public void addScore(int index, int delta) {
        this.current += delta;
        if(this.current > 99999) {
            this.current = 99999;
        }

        this.grid[this.slotOf(index)] = this.current;
    }

    /**
     * Total slot for a column, normally its third slot. Type 0 wraps columns modulo 13, and type 4
     * puts column 9's total at 9 * 3 + 2 + 1 = 30 instead of 29.
     */
    final public int slotOf(int index) {
        switch(this.type) {
            case 0:
                return index % 13 * 3 + 2;
            case 4:
                if(index == 9) {
                    index = index * 3 + 2 + 1;
                } else {
                    index = index * 3 + 2;
                }

                return index;
            default:
                return index * 3 + 2;
        }
    }

    /**
     * Handles a first throw. isThrower stores 12, and a ten stores 10 and counts toward the combo.
     * Any other value stores its raw count; when isLast is set it also records action 11 and sets
     * the hasBit bit for this column and turn.
     */
    final public void place(int value, boolean isThrower, boolean isLast) {
        int placed = value;
        if(isThrower) {
            this.comboCount = 0;
            this.action = 1;
            placed = 12;
        } else if(value == 10) {
            this.bumpCombo();
            placed = 10;
        } else {
            if(isLast) {
                this.action = 11;
                this.grid[31] |= 1 << this.step * 2 + this.turn;
            } else if(value == 0) {
                this.action = 10;
            }

            this.comboCount = 0;
        }

        this.setValue(placed);
        // A ten outside the last column takes the whole column, so the board moves straight to the
        // next one.
        if(value == 10) {
            boolean lastColumn;
            if(this.step == 9) {
                lastColumn = true;
            } else {
                lastColumn = false;
            }

            if(!lastColumn) {
                this.advanceColumn();
                return;
            }
        }

        this.lastIndex = this.turn;
        ++this.turn;
        // This throw may finish a pending bonus: the previous column's completed ten needs one
        // throw, and two tens before it need this one as their second.
        if(this.step > 0 && this.valueAt(this.step - 1, 1) == 11) {
            this.resolve();
        } else if(this.step > 1 && this.valueAt(this.step - 1, 0) == 10 && this.valueAt(this.step - 2, 0) == 10) {
            this.resolve();
        }
    }

    // Reads back each width that saveGrid writes.
    private void loadGrid(Scene unit) {
        for(int i = 0; i < 13; ++i) {
            int d = i * 3;
            if(10 == i) {
                this.grid[d + 0] = unit.readInt();
            } else {
                this.grid[d + 0] = unit.readByte();
            }
            this.grid[d + 1] = unit.readByte();
            this.grid[d + 2] = unit.readInt();
        }
        this.current = unit.readInt();
        this.step = unit.readShort();
        this.previous = unit.readShort();
        this.turn = unit.readByte();
        this.lastIndex = unit.readByte();
        this.position = unit.readShort();
        this.finished = unit.readByte() != 0;
        this.comboCount = unit.readByte();
    }

    private void saveGrid(Scene unit) {
        for(int i = 0; i < 13; ++i) {
            int base = i * 3;
            if (10 == i) {
                unit.writeInt(this.grid[base]);
            } else {
                unit.writeByte((byte) this.grid[base]);
            }
            unit.writeByte((byte) this.grid[base + 1]);
            unit.writeInt(this.grid[base + 2]);
        }

        unit.writeInt(this.current);
        unit.writeShort((short) this.step);
        unit.writeShort((short) this.previous);
        unit.writeByte((byte) this.turn);
        unit.writeByte((byte) this.lastIndex);
        unit.writeShort((short) this.position);
        int done;
        if(this.finished) {
            done = 1;
        } else {
            done = 0;
        }

        unit.writeByte((byte) done);
        unit.writeByte((byte) this.comboCount);
    }

    /**
     * Reads the fields save writes for the same type. Types 0 and 4 read filler values to keep the
     * stream aligned, and type 4 discards them. The default case releases the current units and
     * rebuilds both from the stream.
     */
    final public void load(Scene reader) {
        switch(this.type) {
            case 0:
                this.loadGrid(reader);
                this.kind = reader.readShort();
                this.level = reader.readShort();
                this.count = reader.readShort();
                reader.readByte();
                return;
            case 1:
                this.loadGrid(reader);
                this.level = reader.readShort();
                this.kind = reader.readShort();

                for(int i = 0; i < 3; ++i) {
                    this.counts[i] = reader.readByte();
                }
                return;
            case 4:
                this.loadGrid(reader);
                reader.readShort();
                reader.readShort();
                reader.readShort();
                reader.readByte();
                return;
            case 6:
            case 7:
                this.loadGrid(reader);
                return;
            default:
                this.releaseUnits();

                for(int i = 0; i < 2; ++i) {
                    Scene[] target = this.units;
                    int savedLevel = this.level;
                    byte val = reader.readByte();
					Scene unit;
                    // A stored value of 1 builds a Scene(3) that is fixed up after reading; any
                    // other value builds a Scene with that code.
                    if(1 == val) {
                        unit = new Scene(3);
                    } else {
                        unit = new Scene(val, 49);
                    }

                    if(unit.type != 3) {
                        unit.readFrom(reader, savedLevel);
                    } else {
                        unit.readFrom(reader, savedLevel);
                        unit.fixup();
                    }

                    target[i] = unit;
                }

                this.current = reader.readByte();
                this.pending = reader.readByte() != 0;
                this.ready = reader.readByte() != 0;
                return;
        }
    }

    /**
     * Type 0 writes -1 as a filler byte and type 4 writes -1 fillers in place of kind, level and
     * count. Types 6 and 7 write only the grid block.
     */
    final public void save(Scene writer) {
        switch(this.type) {
            case 0:
                this.saveGrid(writer);
                writer.writeShort((short) this.kind);
                writer.writeShort((short) this.level);
                writer.writeShort((short) this.count);
                writer.writeByte((byte) -1);
                return;
            case 1:
                this.saveGrid(writer);
                writer.writeShort((short) this.level);
                writer.writeShort((short) this.kind);

                for(int i = 0; i < 3; ++i) {
                    writer.writeByte((byte) this.counts[i]);
                }

                return;
            case 4:
                this.saveGrid(writer);
                writer.writeShort((short) -1);
                writer.writeShort((short) -1);
                writer.writeShort((short) -1);
                writer.writeByte((byte) -1);
                return;
            case 6:
            case 7:
                this.saveGrid(writer);
                return;
            default:
                writer.writeByte((byte) this.level);
                writer.writeByte((byte) this.kind);
                writer.writeByte((byte) this.count);

                for(int i = 0; i < 2; ++i) {
                    this.units[i].writeTo(writer);
                }

                writer.writeByte((byte) this.current);
                int pendingFlag;
                if(this.pending) {
                    pendingFlag = 1;
                } else {
                    pendingFlag = 0;
                }

                writer.writeByte((byte) pendingFlag);
                int readyFlag;
                if(this.ready) {
                    readyFlag = 1;
                } else {
                    readyFlag = 0;
                }

                writer.writeByte((byte) readyFlag);
                return;
        }
    }

    /**
     * Both slots are checked, so partly filled or empty arrays are handled; each released slot is
     * set to null.
     */
    final public void releaseUnits() {
        for(int i = 0; i < 2; ++i) {
            if(this.units[i] != null) {
                this.units[i].release();
                this.units[i] = null;
            }
        }
    }

    /**
     * A completed round scores 10 + 20 * count and extends the streak; for example, count 2 adds
     * 50. A failed round keeps the best streak in level and resets count to 0. It still adds 0 so
     * that the column records the unchanged running total. position advances either way.
     */
    final public void finishRound(boolean finished) {
        int delta;
        if(finished) {
            delta = 10 + 20 * this.count;
            ++this.kind;
            ++this.count;
            this.addScore(this.position, delta);
        } else {
            if(this.count > this.level) {
                this.level = this.count;
            }

            this.count = 0;
            this.addScore(this.position, 0);
        }

        ++this.position;
    }

    /**
     * True only while kind is still 0 and the streak count is above 1.
     */
    final public boolean finishRoundCheck() {
        if(this.kind == 0 && 1 < this.count) {
            return true;
        }
        return false;
    }

    /**
     * Returns unit 1 when unit 0 is active and unit 0 otherwise, so it relies on there being
     * exactly two units.
     */
    final public Scene getOpponent() {
        Scene[] scenes = this.units;
        boolean first;
        if(this.current == 0) {
            first = true;
        } else {
            first = false;
        }

        return scenes[first?1:0];
    }

    /**
     * Flips bit kind of the active unit's mask; for example, kind 3 on a mask with bit 3 set
     * clears it, and on a mask without it sets it.
     */
    final public void toggleFlag(int kind) {
        Scene unit = this.units[this.current];
        short mask = unit.mask;
        short updated;
        if(Scene.hasFlag(mask, kind)) {
            updated = (short)(mask & (short)(~(1 << kind)));
        } else {
            updated = (short)(mask | (short)(1 << kind));
        }

        unit.mask = updated;
    }
}
