/*
 * Implements a screen component whose role is fixed by the mode byte given to the constructor.
 * Mode 8 is the root, which loads saves, preferences and language; mode 2 is a perspective board;
 * mode 9 is a multi-tap text field; mode 0 is a slider; modes 12 and 14 are result views run by
 * timed selectors. Most public methods switch on mode and hand off to a private helper or the
 * TileSet base. Shared state sits on the root, reached through Scene.instance.screen: focus, key
 * remapping, three panel lists, the resource registry and the board from getNested. attach, enter
 * and unload use parts that bindLayout looks up, so bindLayout must run first.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends TileSet {
    /**
     * In the text field this switches to digit-only input. On the board it makes currentState
     * report savedMode instead of state. On result screens it marks a dialog run whose end must
     * also tear down the cursors.
     */
    public boolean active;
    public short[][] offsets;
    /**
     * On the root this is the code of the one key held down, 0 when none. In the text field it
     * doubles as the cursor blink countdown in milliseconds, which advance resets to 800.
     */
    public int pendingTarget;
    public TileSet overlay;
    public Layer detailText3;
    public Bundle menu;
    public Scene settings;
    public Selector dialog;
    public byte language;
    public GameScreen nestedScreen;
    public Layer label;
    public short[][] shadowOffsets;
    public Material overlayLayer2;
    /**
     * Reused per mode: the slider step, the index of the current multi-tap character in
     * textBuffer, the board lean fraction read by rowShift (0 to 65536), the playback time of the
     * nested board in state 4, and the value mode 13 reports on select.
     */
    public int step1;
    /**
     * Shift for the text field, toggled by key 17 and read by currentChar; on the root it is set
     * through setMuted.
     */
    public boolean muted;
    public Scene[] tiles;
    public Scene spriteData;
    public Layer[] cells;
    public TileSet panel;
    public Scene boardData;
    public Layer progressBar;
    public byte region;
    public Vec3 cameraPos;
    public byte mode;
    /**
     * Maximum text length that typeKey allows.
     */
    public short screenWidth;
    /**
     * State reported by currentState while active is set; checkFlatView flips it between 8 and 9
     * in that case.
     */
    public byte savedMode;
    public boolean paused;
    public Selector[] selectors;
    public Scene boardKit;
    public TileSet hintPanel;
    /**
     * Holds the slider value, the key code being typed in the text field, and the option choice on
     * result screens (1 selects layer 10, other values layer 9). On the root it is a queued action
     * code that runAction uses once in place of its argument.
     */
    public int index;
    public Layer detailText2;
    public Layer[] icons;
    /**
     * Caret position in the text field, slider maximum, and on the root the start-up stage that
     * update walks from 0 to 2.
     */
    public int limit;
    public Selector cursorA;
    public boolean loaded;
    /**
     * The root's three panel lists: attachPanel adds to list 1, attach adds boards to list 2, and
     * detachPanel removes from all three.
     */
    public Bundle[] menus;
    public Layer detailText1;
    public Layer subLabel;
    public Scene gameKit;
    public Component focus;
    public boolean ready;
    public byte state;
    public Layer[] slotWidgets;
    /**
     * Nine palette data arrays from resources 205 to 213, indexed by gameKit.paletteIndex in
     * applyPalette.
     */
    public byte[][] saveSlots;
    public Scene recordKit;
    public GameScreen subScreen;
    public short[][] gridPos;
    public Layer[] cellIcons;
    /**
     * On the root, a 27-entry key remap table filled by mapKey, where 0 means no remap. On the
     * board, the overlay's original left and top, used to place it in setProgress and restore it
     * in unload.
     */
    public short[] lastPos;
    public short[][] gridOffsets;
    public Layer[] rowLayers;
    public Actor registry;
    public TextBuffer textBuffer;
    /**
     * In the text field, milliseconds left before a multi-tap character is committed: 800 when
     * started, -1 or 0 when none. For the slider, the minimum value. On the root it is set to
     * Integer.MAX_VALUE on each key press.
     */
    public int timer;
    /**
     * In the text field, 18 entries where slotTable[k] and slotTable[k + 1] bound key k's
     * characters in textBuffer. On the board, 55 perspective values, five per band row, read by
     * toScreen.
     */
    public int[] slotTable;
    public Selector cursorB;
    public Material statusBar;
    public Selector cursorC;
    public Layer[] keyIcons;
    public Scene resultKit;
    public Scene saves;
    public TextBuffer textStore;
    public Vec3 fromPoint;
    /**
     * Enable flag: it shows and blinks the text cursor, lets sendEvent forward events, runs state
     * 4 playback in update, and blocks flat-view switching in checkFlatView while set.
     */
    public boolean active2;
    public Selector idleMenu;
    public Component[] anims;
    public TileSet helper;
    public Task currentDialog;
    public TileSet header;

    /**
     * Marks the screen active and removes it from the root's panel lists. When a dialog selector
     * exists, it is stopped and reset and the method returns early, so only screens without one
     * send event 18. sendEvent delivers that event only while the root's active2 is set.
     */
    public final void closeScreen() {
        this.active = true;
        Scene.instance.screen.detachPanel(this);
        if (this.dialog != null) {
            Selector current = this.dialog;
            current.stop();
            current.reset();
            return;
        }
        Scene.instance.screen.sendEvent(18, 0);
    }

    // ── Defaults ──────────────────────────────────────────────────────
    private void initBoard() {
        // bindLayout fills the two selectors from resources 184 and 185, and the mode 2
        // constructor fills the ten tile scenes; mode 11 only gets the empty arrays.
        this.selectors = new Selector[2];
        this.tiles = new Scene[10];
        // State 7 with savedMode 8 means currentState reports 7 normally and 8 while active is
        // set.
        this.state = 7;
        this.savedMode = 8;
        this.fromPoint = new Vec3();
        this.cameraPos = new Vec3();
    }

    // ── Init ──────────────────────────────────────────────────────────
    private void initRoot() {
        // Has 27 entries so that mapKey and dispatchKey can index key codes 0 to 26; a zero entry
        // means the code is reported unchanged.
        this.lastPos = new short[27];
        this.language = 0;
        this.region = 0;
        this.pendingTarget = 0;
        this.ready = true;
        this.savedMode = 0;
        this.menu = new Bundle(3);
        // Registering as the root must come before anything reads Scene.instance.screen, which
        // most other methods do for focus, panels and events.
        Scene.instance.screen = this;
        // setFocus walks the old focus's parent chain without a null test, so the root starts out
        // focused on itself.
        this.focus = this;
        short[] COORDS = Scene.screenInfo.bounds;
        setArea(COORDS[0], COORDS[1], COORDS[2], COORDS[3]);
        // dispatchKey reports key codes 1 and 24 as 22, and 25 and 26 as 23.
        this.mapKey(1, 22);
        this.mapKey(24, 22);
        this.mapKey(26, 23);
        this.mapKey(25, 23);
    }

    // ── Text input ────────────────────────────────────────────────────
    /**
     * Starts typing the characters of the given key, as long as the text
     * is shorter than the allowed length.
     */
    private void typeKey(int targetIndex) {
        // With the table from initTable the limit is 255 characters. At the limit the press is
        // ignored entirely, including any pending multi-tap.
        if (Scene.strlen(textStore.chars) < screenWidth) {
            // A multi-tap still pending from another key is committed first: the timer is
            // cancelled and the caret moves past that character.
            if (timer > 0) {
                timer = -1;
                advance(1);
            }
            this.index = targetIndex;
            // step1 starts at the first character of the key's range. An empty range, where start
            // equals end, inserts nothing.
            this.step1 = slotTable[this.index];
            if (step1 == slotTable[this.index + 1]) {
                return;
            }
            byte newChar = this.currentChar();
            // The character is inserted at the caret, limit. The caret moves past it below only
            // when no timeout starts, so a repeat press within the timeout can replace it.
            textStore.insert(limit, newChar);
            this.moveCursor();
            // The timeout starts only outside digit mode and only when the key has more than one
            // character. Example: key 6 covers [0,1), a single character, so the caret advances at
            // once. Key 8 covers [3,7), so the caret stays and an 800 ms timer runs.
            boolean startTimer = active
                    ? false
                    : slotTable[this.index] != (slotTable[this.index + 1] - 1);
            if (startTimer) {
                timer = 800;
                advance(0);
            } else {
                advance(1);
            }
            // Event -112 with 1 reports an insert; handleTextKey sends 0 for a delete and 2 for a
            // replace.
            postEvent(this, -112, 1);
        }
    }

    // ── Release ──────────────────────────────────────────────────
    private void releaseMenu() {
        // Requires header and subScreen to be set. It detaches both from their parents and drops
        // the overlay reference without detaching the overlay.
        this.header.setParent(null);
        this.header = null;
        this.overlay = null;
        if (subScreen.active2) {
            subScreen.active2 = false;
        }
        subScreen.setParent(null);
    }

    // ── Show ─────────────────────────────────────────────────────────
    private void playResultClip() {
        // prepareMenu runs first, so the idle menu level is set and the screen leaves the root
        // panels before the clip starts.
        prepareMenu();
        GameScreen ROOT = Scene.instance.screen;
        Actor BUNDLE = ROOT.registry.res(50, true);
        int SLOT = -1;
        int DURATION = 0;
        // The state picks the clip bundle from resource group 50 and its length in milliseconds.
        // Example: state 2 gives slot 21 for 4250 ms, and state 5 gives slot 16 for 2000 ms.
        switch (this.state) {
            case 0:
                SLOT = 19;
                DURATION = 4250;
                break;
            case 1:
                SLOT = 20;
                DURATION = 4250;
                break;
            case 2:
                SLOT = 21;
                DURATION = 4250;
                break;
            case 3:
                SLOT = 22;
                DURATION = 4250;
                break;
            case 4: {
                GameScreen p4 = ROOT.getNested();
                // Mask 1023 has bits 0 to 9 set, so updateVisibility hides all ten icons on the
                // nested board before it switches to state 9.
                p4.updateVisibility((short) 1023);
                p4.setMode((byte) 9, true);
                p4.active = false;
                SLOT = 18;
                DURATION = 4250;
                break;
            }
            case 5:
                SLOT = 16;
                DURATION = 2000;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                SLOT = 16;
                DURATION = 4250;
                break;
            default:
                break;
        }
        this.dialog = new Selector(
                (Bundle) BUNDLE.nextValue(SLOT),
                DURATION,
                8
        );
        // Listener id 1 makes handleDialog release every selector and send event 18 when the clip
        // ends.
        this.dialog.setListener(this, 1);
        this.dialog.start();
    }

    private void prepareMenu() {
        // The idle menu level follows the result state unless the board is muted; states outside 0
        // to 16 keep level 16. Example: state 3 sets 9, and state 13 sets 6.
        if (!Scene.instance.screen
                .gameKit.board.isMuted()) {
            int level = 16;
            switch (this.state) {
                case 0:
                case 5:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    level = 7;
                    break;
                case 1:
                case 16:
                    level = 8;
                    break;
                case 2:
                    level = 8;
                    break;
                case 3:
                    level = 9;
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 11:
                case 13:
                    level = 6;
                    break;
                default:
                    break;
            }
            Scene.instance.screen.idleMenu
                    .setLevel((byte) level);
        }
        // Leaves the root panels. Then showLoading on the sub screen sets its active2 and, in
        // sub-screen modes 4 and 5, prepares a LanguageTask.
        Scene.instance.screen.detachPanel(this);
        subScreen.showLoading();
    }

    private void attachSubScreen() {
        // The root's single nested board moves under subScreen, and both are sized to the overlay
        // at origin 0,0, so the overlay must already be bound.
        GameScreen nested = Scene.instance.screen.getNested();
        nested.setParent(subScreen);
        Component sub = subScreen;
        short width = this.overlay.width;
        short height = this.overlay.height;
        sub.setArea((short) 0, (short) 0, width, height);
        nested.setBounds((short) 0, (short) 0, width, height);
        Scene.instance.screen.setFocus(this);
        this.setVisible(true);
    }

    private void showResult() {
        this.attachSubScreen();
        GameScreen ROOT = Scene.instance.screen;
        Scene KIT = ROOT.gameKit;
        // Kind 12 goes straight to state 5. Kind 15 compares the two units' scores. Any other kind
        // takes state and option index from the player team's action.
        if (12 == KIT.kind) {
            this.state = 5;
        } else if (15 == KIT.kind) {
            this.index = 0;
            Board GAME = KIT.board;
            int A_SCORE = GAME.units[0].board.current;
            int B_SCORE = GAME.units[1].board.current;
            // Starts at 9, then refines. Each later test runs only while the state is still 9, so
            // the first match wins. Example: board kind 1 with scores 2 and 3 gives state 15 and
            // skips the series and result-flag tests.
            this.state = 9;
            if (GAME.kind == 1 && 9 == this.state) {
                if (A_SCORE < B_SCORE) {
                    this.state = 15;
                } else if (A_SCORE == B_SCORE) {
                    this.state = 16;
                } else {
                    this.state = 14;
                }
            }
            // Series result: a loss also sets index 1, which selects option layer 10 further down.
            if (GAME.isSeries() && 9 == this.state) {
                if (A_SCORE < B_SCORE) {
                    this.state = 13;
                    this.index = 1;
                } else if (A_SCORE == B_SCORE) {
                    this.state = 16;
                } else {
                    this.state = 12;
                }
            }
            // enabled takes precedence over registered, and both apply only when no kind or series
            // result was set.
            if (ROOT.resultKit.result.enabled && 9 == this.state) {
                this.state = 10;
            } else if (ROOT.resultKit.result.registered && 9 == this.state) {
                this.state = 11;
            }
        } else {
            // Action values outside 1 to 11 leave state and index as they were.
            switch (KIT.playerTeam().board.action) {
                case 1:
                    this.state = 4;
                    this.index = 1;
                    break;
                case 2:
                    this.state = 6;
                    this.index = 1;
                    break;
                case 3:
                    this.state = 0;
                    this.index = 0;
                    break;
                case 4:
                    this.state = 3;
                    this.index = 2;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    this.state = 1;
                    this.index = 0;
                    break;
                case 9:
                    this.state = 2;
                    this.index = 0;
                    break;
                case 10:
                    this.state = 8;
                    this.index = 1;
                    break;
                case 11:
                    this.state = 7;
                    this.index = 1;
                    break;
                default:
                    break;
            }
        }
        Actor BUNDLE = Scene.instance.screen
                .registry.res(50, true);
        // Builds three five-second selectors from slots 5, 6 and 7. Exactly one is started below,
        // chosen by the same tests that pick the result bundle.
        this.cursorA = new Selector(
                (Bundle) BUNDLE.nextValue(5),
                5000, 8
        );
        this.cursorB = new Selector(
                (Bundle) BUNDLE.nextValue(6),
                5000, 8
        );
        this.cursorC = new Selector(
                (Bundle) BUNDLE.nextValue(7),
                5000, 8
        );
        Layer OPTION;
        // Index 1 hides layer 9 and uses layer 10 as the option; any other index does the reverse.
        if (this.index == 1) {
            ((Layer) BUNDLE.nextValue(9))
                    .setVisible(false);
            OPTION = (Layer) BUNDLE.nextValue(10);
        } else {
            ((Layer) BUNDLE.nextValue(10)).setVisible(false);
            OPTION = (Layer) BUNDLE.nextValue(9);
        }
        // The option goes into bundle 13 for state 5, bundle 12 for menu states and bundle 11
        // otherwise, inserted at the bundle's current layout.
        if (5 == this.state) {
            Bundle RESULT = (Bundle) BUNDLE.nextValue(13);
            RESULT.insert(OPTION, RESULT.layout);
        } else if (this.isMenuState()) {
            Bundle RESULT = (Bundle) BUNDLE.nextValue(12);
            RESULT.insert(OPTION, RESULT.layout);
        } else {
            Bundle RESULT = (Bundle) BUNDLE.nextValue(11);
            RESULT.insert(OPTION, RESULT.layout);
        }
        // The text resource follows the state, so state 3 reads text 228. Two states override
        // this. State 0 in a playoff picks 242 or 243 at random. State 1 uses 244 in a playoff, or
        // 242 plus the current unit's lastIndex in a cup.
        int TEXT_ID = 225 + this.state;
        Board GAME = Scene.instance.screen
                .gameKit.board;
        if (this.state == 0 && GAME.isPlayoff()) {
            TEXT_ID = Scene.randomBetween((short) 242, (short) 243);
        } else if (1 == this.state) {
            if (GAME.isPlayoff()) {
                TEXT_ID = 244;
            } else if (GAME.isCup()) {
                TEXT_ID = 242 + GAME
                        .units[GAME.current]
                        .board.lastIndex;
            }
        }
        ((Layer) BUNDLE.nextValue(8))
                .setText((TextBuffer)
                        BUNDLE.nextValue(TEXT_ID)
                );
        if (5 == this.state) {
            this.cursorC.start();
        } else if (this.isMenuState()) {
            this.cursorB.start();
        } else {
            this.cursorA.start();
        }
        // Outside mode 14, menu states only rejoin the root panel. In mode 14, isMenuState passes
        // only states 4 and 5, so SLOT and DURATION are always set before the dialog is built.
        if (this.isMenuState()) {
            if (this.mode != 14) {
                this.returnToPanel();
                return;
            }
            this.returnToPanel();
            Transform TRANSFORM = KIT.transform;
            int SLOT = -1;
            int DURATION = -1;
            if (4 == this.state) {
                // Playback time restarts at 0 and active2 is cleared before the nested board
                // starts selector 0. update then advances step1 while the transform plays.
                this.step1 = 0;
                this.active2 = false;
                TRANSFORM.placeAt(KIT.ball(), KIT.spot());
                TRANSFORM.aimAt(KIT.ball(), KIT.target(), KIT.angle(), Scene.direction(KIT.heading()));
                ROOT.getNested().startSelector((byte) 0);
                SLOT = 16;
                DURATION = 1800;
            } else if (5 == this.state) {
                SLOT = 17;
                DURATION = 3000;
            }
            this.dialog = new Selector(
                    (Bundle) BUNDLE.nextValue(SLOT),
                    DURATION, 8
            );
            // Listener ids 0 and 1 are the codes handleDialog tests with event 14. Id 0 goes on to
            // prepareMenu or playResultClip.
            this.dialog.setListener(this, 0);
            this.dialog.start();
            return;
        }
        // For non-menu states, mode 14 plays the result clip, which itself calls prepareMenu;
        // other modes only prepare the menu.
        if (this.mode != 14) {
            this.prepareMenu();
            return;
        }
        this.playResultClip();
    }

    public final void setFocus(Component target) {
        // The new focus is whatever focusTarget returns for the target, not necessarily the target
        // itself.
        final Component newFocus = target.focusTarget();
        final Component oldFocus = this.focus;
        this.focus = newFocus;
        Component cur = newFocus;
        int depth = 0;
        // Depth counts the component and every ancestor, so a top-level component has depth 1.
        // Example: a new focus two levels below a top-level parent gives 3, an old top-level focus
        // gives 1, and changeFocus gets 2.
        do {
            depth++;
            cur = cur.parent;
        } while (cur != null);
        int newDepth = depth;
        Component old = oldFocus;
        depth = 0;
        do {
            depth++;
            old = old.parent;
        } while (old != null);
        Scene.changeFocus(oldFocus, newFocus, newDepth - depth);
    }

    private void refresh(boolean force) {
        // Without force it does nothing when the state is already 7. active is cleared first so
        // currentState reports state; checkFlatView then acts only on states 8 and 9.
        if (force || this.state != 7) {
            this.active = false;
            this.setState((byte) 7);
            this.checkFlatView();
        }
    }

    // ── Remove a character from the buffer ───────────────────────────
    /**
     * Removes the first occurrence of character {@code ch} from the character set
     * and shifts the key table entries behind it down by one.
     */
    public final void removeChar(byte ch) {
        // textBuffer holds the key character set from initTable, not the typed text, which lives
        // in textStore.
        TextBuffer NUMERIC_BUFFER = this.textBuffer;
        int LEN = Scene.strlen(NUMERIC_BUFFER.chars);
        int REMOVED = -1;
        int i = 0;
        while (i < LEN) {
            if (NUMERIC_BUFFER.chars[i] == ch) {
                REMOVED = i;
                break;
            }
            i++;
        }
        // Table entries above the removed index shift down by one; an entry equal to it stays.
        // Example with the initTable set: removing '@' at index 1 keeps key 7's start at 1 and
        // moves key 8's start from 3 to 2, so key 7 now covers [1,2). A character that is not
        // found changes nothing.
        if (REMOVED >= 0) {
            this.textBuffer.remove(REMOVED);
            i = 0;
            while (i < 18) {
                if (slotTable[i] > REMOVED) {
                    slotTable[i]--;
                }
                i++;
            }
        }
    }

    // ── Convert world position to screen ──────────────────────────────
    public final short[] toScreen(Vec3 POSITION) {
        // Returns column and row in screen pixels. Every state except the flat state 9 uses the
        // perspective table in slotTable; state 9 uses a fixed linear map.
        final short[] POINT = new short[2];
        final short GRID_ROW;
        final short GRID_COL;
        if (this.currentState() != 9) {
            final short[] TOP_LEFT = new short[2];
            final short[] TOP_RIGHT = new short[2];
            final short[] BOTTOM_LEFT = new short[2];
            final short[] BOTTOM_RIGHT = new short[2];
            int Z = POSITION.y;
            if (Z < 0) {
                Z = -Z;
            }
            // Splits |y| into bands of 131072 units: the long division halves Z and the shifts
            // keep its integer part. Example: Z 300000 gives 150000, which is band 2. The lower
            // edge reads five entries further on, so with 55 entries the band must be at most 9
            // and |y| below 1310720.
            final int SEGMENT = (int) (((long) Z << 16) / 131072) >> 16 << 16 >> 16;
            // Each band row holds five values: the row's screen y first, then four x positions.
            // The next row, five entries on, gives the band's lower edge.
            final int BASE_INDEX = SEGMENT * 5;
            final int T;
            // z picks which pair of x positions to blend, and T is the 16.16 fraction across that
            // pair. Below 0 it uses the span from x1 to x2, above 69075 the span from x3 to x4,
            // and otherwise x2 to x3 with T equal to z over 69075.
            if (POSITION.z < 0) {
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 1], (short) slotTable[BASE_INDEX]), TOP_LEFT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 2], (short) slotTable[BASE_INDEX]), TOP_RIGHT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 5 + 1], (short) slotTable[BASE_INDEX + 5]), BOTTOM_LEFT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 5 + 2], (short) slotTable[BASE_INDEX + 5]), BOTTOM_RIGHT);
                T = (int) (((long) (14811 + POSITION.z) << 16) / 14811);
            } else if (POSITION.z > 69075) {
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 3], (short) slotTable[BASE_INDEX]), TOP_LEFT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 4], (short) slotTable[BASE_INDEX]), TOP_RIGHT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 5 + 3], (short) slotTable[BASE_INDEX + 5]), BOTTOM_LEFT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 5 + 4], (short) slotTable[BASE_INDEX + 5]), BOTTOM_RIGHT);
                T = (int) (((long) (POSITION.z - 69075) << 16) / 14811);
            } else {
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 2], (short) slotTable[BASE_INDEX]), TOP_LEFT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 3], (short) slotTable[BASE_INDEX]), TOP_RIGHT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 5 + 2], (short) slotTable[BASE_INDEX + 5]), BOTTOM_LEFT);
                Scene.copyPair(Scene.makePair((short) slotTable[BASE_INDEX + 5 + 3], (short) slotTable[BASE_INDEX + 5]), BOTTOM_RIGHT);
                T = (int) (((long) POSITION.z << 16) / 69075);
            }
            final int SPAN = 2 * SEGMENT;
            int Z2 = POSITION.y;
            if (Z2 < 0) {
                Z2 = -Z2;
            }
            // Fraction of the way through the band, in 16.16. Example continued: Z 300000 minus
            // 262144 leaves 37856, which gives 18928, about 0.29 of the band.
            final int BAND_FRACTION = (int) (((long) (Z2 - (SPAN << 16)) << 16) / 131072);
            final int RIGHT_X = TOP_RIGHT[0] - (BAND_FRACTION * (TOP_RIGHT[0] - BOTTOM_RIGHT[0]) >> 16);
            // The row blends the top and bottom y by the band fraction, then adds 77, the row at
            // which rowShift starts to lean.
            GRID_ROW = (short) (BAND_FRACTION * (BOTTOM_LEFT[1] - TOP_LEFT[1]) + (TOP_LEFT[1] + 77 << 16) >> 16);
            final int LEFT_X = TOP_LEFT[0] - (BAND_FRACTION * (TOP_LEFT[0] - BOTTOM_LEFT[0]) >> 16);
            // The column blends the left and right x by T, then adds the lean rowShift gives for
            // that row and subtracts 78.
            GRID_COL = (short) (T * (RIGHT_X - LEFT_X) + (LEFT_X + rowShift(GRID_ROW) - 78 << 16) >> 16);
        } else {
            // Flat view: z scales linearly into columns from 27, and the negated y less 1182526
            // scales into rows counted upward from row 169. Each 16.16 quotient is truncated by >>
            // 16.
            final int OFFSET = -POSITION.y - 1182526;
            GRID_COL = (short) (27 + ((int) (((long) (POSITION.z * 149) << 16) / 83886) >> 16));
            GRID_ROW = (short) (169 - ((int) (((long) (OFFSET * 130) << 16) / 72901) >> 16));
        }
        Scene.copyPair(Scene.makePair(GRID_COL, GRID_ROW), POINT);
        return POINT;
    }

    public final void showPanel(int KIND, boolean ENABLED) {
        // Only kinds 3, 7, 8, 9 and 10 act. Each call sets all three parts, so at most one is
        // visible: kind 3 shows panel, 7 header and 9 helper. Kinds 8 and 10, or ENABLED false,
        // hide all three.
        switch (KIND) {
            case 3:
            case 7:
            case 8:
            case 9:
            case 10: {
                Component PARENT = this.panel;
                PARENT.setVisible(ENABLED && 3 == KIND);
                PARENT = this.header;
                PARENT.setVisible(ENABLED && 7 == KIND);
                PARENT = this.helper;
                PARENT.setVisible(ENABLED && 9 == KIND);
                break;
            }
            default:
                break;
        }
    }

    public final void dispatchKey(int CODE, boolean RELEASED) {
        // Codes that have an entry in lastPos are reported under the mapped code: 1 and 24 as 22,
        // 25 and 26 as 23. CODE must be a valid lastPos index, which is 0 to 26 on the root
        // screen.
        int REPORTED = CODE;
        if (this.lastPos[CODE] != 0) {
            REPORTED = this.lastPos[CODE];
        }
        final int PENDING = this.pendingTarget;
        final Component ACTIVE_BUTTON = this.focus;
        // RELEASED true marks the release and false the press. Only one key is tracked at a time,
        // in pendingTarget.
        if (RELEASED) {
            // Releasing the held key clears it and posts release event -122 to the focus, carrying
            // the remapped code.
            if (PENDING == CODE) {
                this.pendingTarget = 0;
                ACTIVE_BUTTON.postEvent(ACTIVE_BUTTON, -122, REPORTED);
            } else if (PENDING != 0 && this.ready) {
                this.dispatchKey(PENDING, true);
            }
        } else if (PENDING != 0) {
            // A second press first releases the held key. When not ready, the new press is
            // dispatched again and, with pendingTarget now 0, becomes the held key.
            this.dispatchKey(PENDING, true);
            if (!this.ready) this.dispatchKey(CODE, false);
        } else {
            this.pendingTarget = CODE;
            // The multi-tap and slider helpers read timer, so each press overwrites it here on the
            // root.
            this.timer = Integer.MAX_VALUE;
            // A press sends -121 and then -120, the second only if handling the first did not move
            // the focus, so a press that changes focus reaches only the old focus once.
            ACTIVE_BUTTON.postEvent(ACTIVE_BUTTON, -121, REPORTED);
            if (this.focus == ACTIVE_BUTTON) {
                ACTIVE_BUTTON.postEvent(ACTIVE_BUTTON, -120, REPORTED);
            }
        }
    }

    // ── Return to status panel ────────────────────────────────────────
    private void returnToPanel() {
        // Adds this screen to root panel list 1 and reapplies the palette on the nested board.
        Scene.instance.screen.attachPanel(this);
        Scene.instance.screen
                .getNested().applyPalette();
    }

    /**
     * With bit i of FILTER_FLAGS set, key icon i, slot widget i and tile icon i are hidden; with
     * it clear they are shown. bindLayout fills slotWidgets in reverse, so bit i also covers
     * cellIcons[9 - i]. This needs the mode 2 arrays from bindLayout. It returns true in every
     * case, which handleSpecial uses as its consumed result.
     */
    public final boolean updateVisibility(short FILTER_FLAGS) {
        int i = 0;
        while (i < 10) {
            boolean VISIBLE = !Scene.isBitSet(FILTER_FLAGS, i);
            keyIcons[i].setVisible(VISIBLE);
            slotWidgets[i].setVisible(VISIBLE);
            this.tiles[i].icon.setVisible(VISIBLE);
            i++;
        }
        return true;
    }

    private boolean handleTextKey(Component COMPONENT, int KIND, int CODE) {
        // Event -128 turns editing on (CODE 1) or off, and nothing changes unless the value
        // differs. On a change the multi-tap timer is cleared, the caret moves to the end of the
        // text and the blink restarts.
        if (KIND == -128) {
            final boolean RESULT = CODE == 1;
            if (RESULT != this.active2) {
                this.active2 = RESULT;
                this.timer = 0;
                this.limit = Scene.strlen(this.textStore.chars);
                this.advance(0);
                if (this.focus != null) {
                    this.pendingTarget = 800;
                    this.focus.setVisible(RESULT);
                }
                if (this.active2) {
                    Scene.instance.screen.setFocus(this);
                    this.show();
                } else {
                    this.hide();
                }
            }
            return true;
        } else if (KIND >= -122 && KIND <= -120) {
            boolean KEY_VALID;
            // Accepted codes are 6 to 17, 23, 25 and 26. Everything else, including 18 to 22 and
            // 24, passes to TileSet.handleInput.
            if (CODE >= 6 && CODE != 18 && CODE != 19 && CODE != 22) {
                if (CODE == 24) {
                    KEY_VALID = false;
                } else if (CODE != 20 && CODE != 21) {
                    KEY_VALID = !(CODE > 21 && CODE != 23 && CODE != 26 && CODE != 25);
                } else {
                    KEY_VALID = false;
                }
            } else {
                KEY_VALID = false;
            }
            if (!KEY_VALID) {
                return super.handleInput(COMPONENT, KIND, CODE);
            }
            // Delete on an empty text cancels any pending multi-tap and returns false, so the key
            // stays unhandled for the parent.
            if (CODE == 23 &&
                    Scene.strlen(this.textStore.chars) == 0) {
                if (this.timer > 0) {
                    this.timer = -1;
                    this.advance(1);
                }
                return false;
            }
            // Accepted keys act only on release event -122. Press events -121 and -120 are
            // consumed without effect.
            if (KIND == -122) {
                switch (CODE) {
                    case 17: {
                        if (this.timer > 0) {
                            this.timer = -1;
                            this.advance(1);
                        }
                        if (!this.paused) {
                            // Key 17 toggles shift, which currentChar reads, unless paused is set.
                            this.muted = !this.muted;
                        }
                        break;
                    }
                    case 23: {
                        if (this.timer > 0) {
                            this.timer = -1;
                            this.advance(1);
                        }
                        // Deletes the character before the caret and moves the caret back one; at
                        // caret 0 nothing happens.
                        if (this.limit > 0) {
                            this.textStore.remove(this.limit - 1);
                            this.moveCursor();
                            this.advance(-1);
                            postEvent(this, -112, 0);
                        }
                        break;
                    }
                    default:
                        // Digit mode consumes and ignores any key outside 6 to 15.
                        if (this.active && (CODE < 6 || CODE > 15)) {
                            return true;
                        }
                        if (this.timer > 0) {
                            // A different key while a multi-tap is pending goes to typeKey, which
                            // commits the pending character first.
                            if (CODE != this.index) {
                                this.typeKey(CODE);
                                break;
                            }
                            // the same key again cycles through its characters
                            this.step1++;
                            this.timer = 800;
                            // Wraps to the start of the range. Example: key 8, covering [3,7),
                            // gives characters 3, 4, 5 and 6, then 3 again.
                            if (this.step1 == slotTable[this.index + 1]) {
                                this.step1 = slotTable[this.index];
                            }
                            this.textStore.remove(this.limit);
                            this.textStore.insert(this.limit, this.currentChar());
                            this.moveCursor();
                            this.advance(0);
                            postEvent(this, -112, 2);
                            break;
                        }
                        this.typeKey(CODE);
                        break;
                }
            }
            return true;
        } else {
            return super.handleInput(COMPONENT, KIND, CODE);
        }
    }

    private boolean handleSliderKey(Component COMPONENT, int KIND, int CODE) {
        // Only the after-press event -120 moves the value: code 20 moves it down and 21 up. Other
        // codes and events go to TileSet.handleInput.
        if (KIND == -120) {
            int DIRECTION = 0;
            if (CODE == 20) {
                DIRECTION = -1;
            } else if (CODE == 21) {
                DIRECTION = 1;
            }
            boolean EVENT_CONSUMED = DIRECTION != 0;
            if (EVENT_CONSUMED) {
                final boolean UP = DIRECTION > 0;
                // Steps by step1 and clamps to [timer, limit]. Example: with limit 255 and step
                // 10, value 250 goes up to 255 and posts -114 with 255. At a limit nothing is
                // posted, but the key is still consumed.
                if (UP && this.index < this.limit) {
                    this.index += this.step1;
                    if (this.index > this.limit) {
                        this.index = this.limit;
                    }
                    postEvent(this, -114, this.index);
                } else if (!UP && this.index > this.timer) {
                    this.index -= this.step1;
                    if (this.index < this.timer) {
                        this.index = this.timer;
                    }
                    postEvent(this, -114, this.index);
                }
                return true;
            }
        }
        return super.handleInput(COMPONENT, KIND, CODE);
    }

    private void checkFlatView() {
        final byte CUR = this.currentState();
        // Switches between perspective state 8 and flat state 9 as the board camera y crosses
        // -1114112: below it goes flat, at or above it goes back. Nothing happens while active2 is
        // set. When active is set, savedMode changes instead of state, since that is what
        // currentState reports.
        if (8 == CUR && !this.active2 && boardKit.location.y < -1114112) {
            if (this.active) {
                this.savedMode = 9;
            } else {
                this.state = 9;
            }
            this.refreshButtons();
            return;
        }
        if (9 == CUR && !this.active2 && boardKit.location.y >= -1114112) {
            if (this.active) {
                this.savedMode = 8;
            } else {
                this.state = 8;
            }
            this.refreshButtons();
        }
    }

    public final byte currentState() {
        if (this.active) {
            return this.savedMode;
        } else {
            return this.state;
        }
    }

    /**
     * Horizontal shift of a screen row in the perspective views (states 2, 7 and 8);
     * 0 for all other states.
     */
    private int rowShift(int row) {
        int y = 0;
        if (7 == this.currentState() ||
                2 == this.currentState() ||
                8 == this.currentState()) {
            // step1 is a 16.16 fraction from 0 to 65536 that sweeps the lean. At 32768 the shift
            // is almost none. Example at step1 0: BOTTOM_SHIFT -78 and TOP_SHIFT -14, so
            // LEAN is -64.
            final int BOTTOM_SHIFT = (this.step1 * 155 >> 16) - 78;
            final int TOP_SHIFT = (this.step1 * 28 >> 16) - 14;
            final int LEAN = BOTTOM_SHIFT - TOP_SHIFT;
            // Rows above 77 all get the same shift, -TOP_SHIFT. Below that the lean grows
            // linearly and reaches the full LEAN at row 169 (6029312 is 92 << 16). At
            // step1 0, row 77 shifts by 14 and row 169 by 78.
            int DEPTH = row - 77;
            if (DEPTH < 0) {
                DEPTH = 0;
            }
            y = ((int) (((long) (DEPTH << 16) << 16) / 6029312) * -LEAN >> 16) - TOP_SHIFT;
        }
        return y;
    }

    private boolean forwardEvent(Component COMPONENT, int KIND, int CODE) {
        // Passes the base handler's result through unchanged.
        return !super.handleAction(COMPONENT, KIND, CODE) ? false : true;
    }

    private boolean handleSpecial(Component COMPONENT, int KIND, int CODE) {
        // The base handler runs first for every event. Key events are then reported as unconsumed
        // so they keep travelling.
        boolean CONSUMED = super.handleAction(COMPONENT, KIND, CODE);
        switch (KIND) {
            case -122:
                CONSUMED = false;
                break;
            case -121:
                CONSUMED = false;
                break;
            case -120:
                CONSUMED = false;
                break;
            case 1:
                CONSUMED = this.updateVisibility((short) CODE);
                break;
            case 14: {
                // Selector completion: listener ids 0 and 1 come from startSelector on that slot,
                // and 2 from the dialog. The listener is detached so the selector reports only
                // once, then the root gets event 11, 16 or 25. Every event 14 is consumed,
                // whatever its code.
                if (0 == CODE) {
                    Selector selector = this.selectors[CODE];
                    selector.listener = null;
                    selector.listenerId = -1;
                    Scene.instance.screen
                            .sendEvent(11, 0);
                } else if (1 == CODE) {
                    Selector selector = this.selectors[CODE];
                    selector.listener = null;
                    selector.listenerId = -1;
                    Scene.instance.screen
                            .sendEvent(16, 0);
                } else if (2 == CODE) {
                    Selector selector = this.dialog;
                    selector.listener = null;
                    selector.listenerId = -1;
                    Scene.instance.screen
                            .sendEvent(25, 0);
                }
                CONSUMED = true;
                break;
            }
            default:
                break;
        }
        return CONSUMED;
    }

    private boolean handleEvent(Component COMPONENT, int KIND, int CODE) {
        boolean CONSUMED = super.handleAction(COMPONENT, KIND, CODE);
        // On event -111, the saves are first marked pending under low memory, then finishLoad
        // flushes them. Only the first time, the root's current dialog gets event -116 and loaded
        // is set. The midlet is notified every time.
        if (-111 == KIND) {
            if (Scene.isLowMemory()) {
                this.saves.pending = true;
            }
            this.finishLoad();
            GameScreen SCREEN = Scene.instance.screen;
            if (!SCREEN.loaded) {
                final Component DIALOG = SCREEN.currentDialog;
                if (DIALOG != null) {
                    DIALOG.postEvent(DIALOG, -116, -1);
                }
                SCREEN.loaded = true;
            }
            Scene.midlet.notifyReady();
        }
        return CONSUMED;
    }

    private boolean handleDialog(Component COMPONENT, int KIND, int CODE) {
        boolean CONSUMED = false;
        if (14 == KIND) {
            // Code 0 ends the dialog, which is detached and released before the next step. If
            // active is set, cleanup runs through handleAction with code 1, which finds the dialog
            // already null and releases the cursors. Otherwise the next step is the same as at the
            // end of showResult.
            if (0 == CODE) {
                CONSUMED = true;
                this.dialog.listener = null;
                this.dialog.listenerId = -1;
                this.dialog.release();
                this.dialog = null;
                if (this.active) {
                    this.handleAction(this.dialog, 14, 1);
                    this.active = false;
                } else if (this.mode != 14) {
                    this.prepareMenu();
                } else {
                    this.playResultClip();
                }
            } else if (1 == CODE) {
                // Code 1 releases the dialog and all three cursor selectors, skipping any that are
                // null, then sends event 18 to the root.
                CONSUMED = true;
                this.active = false;
                if (this.dialog != null) {
                    this.dialog.listener = null;
                    this.dialog.listenerId = -1;
                    this.dialog.release();
                    this.dialog = null;
                }

                if (this.cursorA != null) {
                    this.cursorA.listener = null;
                    this.cursorA.listenerId = -1;
                    this.cursorA.release();
                    this.cursorA = null;
                }

                if (this.cursorB != null) {
                    this.cursorB.listener = null;
                    this.cursorB.listenerId = -1;
                    this.cursorB.release();
                    this.cursorB = null;
                }

                if (this.cursorC != null) {
                    this.cursorC.listener = null;
                    this.cursorC.listenerId = -1;
                    this.cursorC.release();
                    this.cursorC = null;
                }
                Scene.instance.screen
                        .sendEvent(18, 0);
            }
        }

        // Events this method does not claim go to the base handler.
        if (!CONSUMED) CONSUMED = super.handleAction(COMPONENT, KIND, CODE);

        return CONSUMED;
    }

    public final void resetMenus() {
        // Detaches both selectors' listeners and stops them without a reset, unlike stopSelector.
        for (int i = 0; i < 2; i++) {
            this.selectors[i].listener = null;
            this.selectors[i].listenerId = -1;
            this.selectors[i].stop();
        }
    }

    // ── Key table of the text input ───────────────────────────────────
    private void initTable() {
        // Maximum text length, checked by typeKey.
        this.screenWidth = 255;
        this.textBuffer.set(Scene.text("0@1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9 "));
        // slotTable[k] is where key k's characters start and slotTable[k + 1] is where they end.
        // Example: key 8 covers [3,7), four characters; key 15 covers [32,37); key 16 covers
        // [37,38), a single character.
        this.slotTable[6] = 0;
        this.slotTable[7] = 1;
        this.slotTable[8] = 3;
        this.slotTable[9] = 7;
        this.slotTable[10] = 11;
        this.slotTable[11] = 15;
        this.slotTable[12] = 19;
        this.slotTable[13] = 23;
        this.slotTable[14] = 28;
        this.slotTable[15] = 32;
        this.slotTable[17] = 37;
        this.slotTable[16] = 37;
        this.slotTable[17] = 38;
    }

    private void loadKits() {
        // Registry resources are requested up front with false as the second argument; later
        // lookups use res(n, true).
        this.registry.res(1, false);
        this.registry.res(17, false);
        this.registry.res(21, false);
        this.registry.res(18, false);
        this.registry.res(22, false);
        this.registry.res(19, false);
        this.registry.res(23, false);
        this.registry.res(20, false);
        this.registry.res(24, false);
        this.registry.res(25, false);
        this.gameKit = new Scene(2);
        this.resultKit = new Scene(19);
        this.boardData = new Scene(1);
        this.boardData.prepare();
        this.idleMenu = new Selector(12);
        this.recordKit = new Scene(17);
        // The current time, truncated to int, is stored in Scene.instance.startMode.
        int seed = (int) System.currentTimeMillis();
        Scene.instance.startMode = seed;
        Scene profile = Scene.defaultProfile();
        if (!profile.enabled) {
            profile.enabled = true;
        }
    }

    public final void moveCursor() {
        // The field shows a copy of textStore, so each later edit needs another call.
        TextBuffer copy = new TextBuffer(this.textStore);
        this.progressBar.setText(copy);
        if (!this.progressBar.multiLine) {
            this.progressBar.reflow(false);
            // The space left for the field is the screen width minus the cursor width.
            short dy = (short) (this.width - this.focus.width);
            // When the single line reaches that space, the field is resized to the larger of the
            // space and the line width, then scrolled so the cursor stays in view. A multi-line
            // field instead resizes this screen to the field width plus the cursor width.
            if (this.progressBar.lineWidths[0] >= dy || this.progressBar.width > dy) {
                Component field = this.progressBar;
                short lineWidth = this.progressBar.lineWidths[0];
                short newWidth = dy;
                if (lineWidth > dy) {
                    newWidth = lineWidth;
                }
                field.resize(newWidth, this.progressBar.height);
                scrollTo(this.progressBar, true);
                return;
            }
        } else {
            resize((short) (this.progressBar.width + this.focus.width), this.progressBar.height);
        }
    }

    public final void runAction(int ACTION) {
        Task DATA = null;
        Scene.instance.screen.setFocus(this);
        // A nonzero index is a queued action. It replaces ACTION once and is cleared, so the
        // nested runAction calls below see their own argument.
        if (this.index != 0) {
            ACTION = this.index;
            this.index = 0;
        }

        // Each case either builds a Task, which is shown at the end with this screen as owner, or
        // runs other actions. Example: 85, when its name test fails, with no registration and
        // offline, goes to 86, then 87, which commits, then 75, 58 and 34.
        switch (ACTION) {
            case 1:
                Scene.command(ACTION);
                break;
            case 26:
                DATA = new Task(2);
                break;
            case 27:
                DATA = new Task(false, 15);
                break;
            case 28:
                DATA = new Task(13);
                break;
            case 29:
                DATA = new Task(true, 15);
                break;
            case 30:
                DATA = new Task(15, 16, 26, 0, 25, 1, false, 0, 0, 0, 20);
                break;
            case 31:
                DATA = new Task(11, 12, 28, 5, 25, 1, true, 1, 25, 0, 20);
                break;
            case 33:
                DATA = new Task(4);
                break;
            case 34: {
                // scale -1 and the loop run before the task is built. The loop ends only when
                // command 7 leaves currentDialog null.
                this.registry.scale = -1;
                while (this.currentDialog != null) {
                    Scene.command(7);
                }
                Selector selector = this.idleMenu;
                // Clears only idle menu slot 0; releaseChild(3) on the root registry follows.
                for (int i = 0; i < 1; i++) {
                    selector.clearSlot((byte) i);
                }
                Scene.instance.screen.registry.releaseChild(3);
                if (!this.gameKit.board.pending) {
                    this.idleMenu.silent = true;
                }
                DATA = new Task(50, 19);
                break;
            }
            case 35:
                // Sets active, then runs the same steps as 34.
                this.active = true;
                this.runAction(34);
                break;
            case 36:
                DATA = new Task(25);
                break;
            case 37:
                // Runs 40 and then 46, closing the dialog each leaves before moving on, and ends
                // with task 38.
                this.runAction(40);
                this.detachPanel(this.currentDialog);
                this.currentDialog.close();
                this.runAction(46);
                this.detachPanel(this.currentDialog);
                this.currentDialog.close();
                this.runAction(38);
                break;
            case 38:
                DATA = new Task(9);
                break;
            case 39:
                DATA = new LanguageTask();
                break;
            case 40:
                this.registry.scale = -1;
                while (this.currentDialog != null) {
                    Scene.command(7);
                }
                DATA = new Task(21);
                break;
            case 42:
                DATA = new Task(22, 23, 28, 5, 25, 1, true, 1, 69, 0, 20);
                break;
            case 43:
                DATA = new Task(22, 24, 26, 0, 25, 1, false, 0, 0, 0, 20);
                break;
            case 44:
                this.paused = false;
                this.registry.scale = -1;
                while (this.currentDialog != null) {
                    Scene.command(7);
                }
                DATA = new Task(8);
                break;
            case 46:
                DATA = new Task(27);
                break;
            case 47:
                DATA = new Task(6);
                break;
            case 48:
                Scene.clearInput();
                DATA = new Task(7);
                break;
            case 49:
                DATA = new Task(22);
                break;
            case 50:
                this.settings.startMode = 1;
                DATA = new Task(1);
                break;
            case 51:
                DATA = new Task((byte) 1, 23);
                break;
            case 52:
                DATA = new Task((byte) 3, 23);
                break;
            case 53:
                DATA = new Task((byte) 0, 23);
                break;
            case 54:
                DATA = new Task((byte) 2, 23);
                break;
            case 56:
                DATA = new Task(17, 18, 28, 5, 25, 1, true, 1, 6, 0, 20);
                break;
            case 58:
                this.runAction(34);
                break;
            case 62:
            case 63: {
                // 62 passes true and 63 false. The task id is 17 in a cup or playoff and 14
                // otherwise.
                boolean VAL = ACTION == 62;
                if (!this.gameKit.board.isCup() && !this.gameKit.board.isPlayoff()) {
                    DATA = new Task(VAL, 14);
                    break;
                }
                DATA = new Task(VAL, 17);
                break;
            }
            case 64: {
                // The played flag is 1 when settings.counter is nonzero.
                int played = this.settings.counter != 0 ? 1 : 0;
                DATA = new Task(26, 21, 28, 5, 27, 25, true, 101, 100, played, 20);
                break;
            }
            case 65:
                DATA = new Task(18);
                break;
            case 66:
                DATA = new Task(24);
                break;
            case 67: {
                Board GAME = this.gameKit.board;
                int special;
                // special is 1 for tournament, cup or playoff boards and 0 otherwise.
                if (!GAME.isTournament() && !GAME.isCup() && !GAME.isPlayoff()) {
                    special = 0;
                } else {
                    special = 1;
                }
                DATA = new Task(special, 5);
                break;
            }
            case 75:
                // Registered profiles go on to 67; others go to 58, which runs 34.
                if (this.settings.registered) {
                    this.runAction(67);
                    break;
                }
                this.runAction(58);
                break;
            case 78:
                this.settings.startMode = 0;
                this.settings.kind = 0;
                DATA = new Task(16);
                break;
            case 79:
                this.settings.startMode = 0;
                this.settings.kind = 2;
                DATA = new Task(16);
                break;
            case 80:
                this.settings.startMode = 0;
                this.settings.kind = 1;
                DATA = new Task(16);
                break;
            case 82:
                Scene.clearInput();
                // Stage 3 and round 0 are committed before carrying on as 75.
                this.gameKit.stage = 3;
                this.gameKit.round = 0;
                this.gameKit.commit();
                this.runAction(75);
                break;
            case 83:
                Scene.clearInput();
                this.runAction(1);
                break;
            case 84:
                if (Scene.isConnected()) {
                    DATA = new Task(13, 14, 28, 5, 25, 1, true, 1, 72, 0, 20);
                    break;
                }
                this.runAction(40);
                break;
            case 85:
                // The name test comes first, then registration. 86 goes to 75 when connected and
                // otherwise commits through 87 before 75.
                if (this.settings.playerName.matches(Scene.text(""))) {
                    this.settings.resetProfile(0);
                    this.runAction(29);
                    break;
                }
                if (this.settings.registered) {
                    this.runAction(54);
                    break;
                }
                this.runAction(86);
                break;
            case 86:
                if (Scene.isConnected()) {
                    this.runAction(75);
                    break;
                }
                this.runAction(87);
                break;
            case 87:
                this.gameKit.commit();
                this.runAction(75);
                break;
            default:
                break;
        }

        // Cases that only ran other actions leave DATA null, so just the task built at this level
        // is shown.
        if (DATA != null) {
            DATA.setOwner(this);
            Scene.showTask((byte) 2, DATA, -2);
        }
    }

    public final void stopSelector(byte SLOT) {
        // Stops and resets, unlike resetMenus.
        final Selector SELECTOR = this.selectors[SLOT];
        SELECTOR.stop();
        SELECTOR.reset();
    }

    public final void applyPalette() {
        // paletteIndex must fall in 0 to 8, the saveSlots entries bindLayout loads; both frames
        // take the same data.
        final int PALETTE = Scene.instance.screen
                .gameKit.paletteIndex();
        ((Frame) this.statusBar).applyData(this.saveSlots[PALETTE]);
        ((Frame) this.overlayLayer2).applyData(this.saveSlots[PALETTE]);
    }

    public final void sendEvent(int setting, int value) {
        // Events are dropped while active2 is clear, for example during finishLoad; otherwise they
        // go to the root's current focus.
        if (this.active2) {
            Component cell = Scene.instance.screen
                    .focus;
            cell.postEvent(cell, setting, value);
        }
    }

    private byte currentChar() {
        if (this.active) {
            // Digit mode maps key codes 6 to 15 to the characters '0' to '9'. Example: key 9 gives
            // 48 + 3, the code of '3'.
            return (byte) (48 + (this.index - 6));
        }
        final byte CHARACTER = this.textBuffer.chars[this.step1];
        byte result = CHARACTER;
        if (this.muted) {
            // shifted: lower case letters become upper case
            final int A_LOWER = CHARACTER - 97;
            // Example: 'c' (99) gives A_LOWER 2 and so 'C' (67). Characters outside the range pass
            // unchanged.
            if (A_LOWER >= 0 && A_LOWER <= 26) {
                result = (byte) (65 + A_LOWER);
            }
        }
        return result;
    }

    public final void showFrame(final int FRAME) {
        final Scene TRACK = Scene.instance.screen
                .gameKit.transform.track;
        // Frames outside (round, stage] of the track are ignored. Channel 0 sets the board camera
        // and channels 1 to 10 the ten tiles, all passed through the same two vectors.
        if (FRAME > TRACK.round && FRAME <= TRACK.stage) {
            final Vec3 FROM_STATE = this.fromPoint;
            final Vec3 TO_STATE = this.cameraPos;
            TRACK.interpolate((byte) 0, FRAME, FROM_STATE, TO_STATE);
            this.boardKit.setFrom(FROM_STATE);
            this.boardKit.setTo(TO_STATE);
            int i = 0;
            while (i < 10) {
                TRACK.interpolate((byte) (i + 1),
                        FRAME, FROM_STATE, TO_STATE);
                final Scene TILE = this.tiles[i];
                TILE.setFrom(FROM_STATE);
                TILE.setTo(TO_STATE);
                i++;
            }
        }
    }

    /**
     * Maps a key code to the code that is reported in its place.
     */
    private void mapKey(final int CODE, final int REPORTED) {
        // CODE must be a valid lastPos index (0 to 26 on the root screen). pendingTarget is cleared
        // as well.
        this.pendingTarget = 0;
        this.lastPos[CODE] = (short) REPORTED;
    }

    public final void startGame() {
        // Starts the game through action 64.
        this.runAction(64);
    }

    public final void applyResult(final int FIELD, final int TEXT_ID) {
        final GameScreen ROOT = Scene.instance.screen;
        final Actor GROUP = ROOT.registry.res(50, true);
        // PLAYER is the player's team and ACTIVE_TEAM the side now acting. Text 252 uses whichever
        // of the two is not active, taking the opponent when the player is active.
        final Scene PLAYER = ROOT.gameKit.playerTeam();
        final Scene ACTIVE_TEAM = Scene.activeTeam();
        Board GAME = ROOT.gameKit.board;
        TextBuffer TEXT = new TextBuffer(Scene.text(""));
        TextBuffer BUFFER =
                (TextBuffer) GROUP.nextValue(TEXT_ID);
        // TEXT_ID picks both the text and how values are merged into it. 250 and 253 format in
        // the active team's number, and 252 the other side's. 255 and 258 put a name before the
        // text, and 260 puts a name between this text and text 261.
        switch (TEXT_ID) {
            case 250:
            case 253:
                Scene.format(TEXT, BUFFER, new TextBuffer(ACTIVE_TEAM.board.current));
                break;
            case 252: {
                Scene OTHER;
                if (ACTIVE_TEAM == PLAYER) {
                    OTHER = GAME.getOpponent();
                } else {
                    OTHER = PLAYER;
                }
                Scene.format(TEXT, BUFFER, new TextBuffer(OTHER.board.current));
                break;
            }
            case 255:
                TEXT.append(GAME.units[1].displayName());
                TEXT.append(BUFFER);
                break;
            case 258:
                TEXT.append(ACTIVE_TEAM.displayName());
                TEXT.append(BUFFER);
                break;
            case 260:
                TEXT.append(BUFFER);
                TEXT.append(GAME.units[1].displayName());
                TEXT.append((TextBuffer)
                        GROUP.nextValue(261));
                break;
            default:
                TEXT.append(BUFFER);
                break;
        }
        Layer WIDGET = null;
        // FIELD must be 0, 1, 2, 4, 5 or 6. Any other value leaves WIDGET null.
        switch (FIELD) {
            case 0:
                WIDGET = this.label;
                break;
            case 1:
                WIDGET = this.subLabel;
                break;
            case 2:
                WIDGET = this.progressBar;
                break;
            case 4:
                WIDGET = this.detailText1;
                break;
            case 5:
                WIDGET = this.detailText2;
                break;
            case 6:
                WIDGET = this.detailText3;
                break;
            default:
                break;
        }
        WIDGET.setText(new TextBuffer(TEXT));
    }

    public final void advance(final int OFFSET) {
        // Moves the caret by OFFSET, which is -1, 0 or 1 in this file, and restarts the blink,
        // with the cursor visible whenever active2 is set.
        this.limit += OFFSET;
        if (this.focus != null) {
            this.pendingTarget = 800;
            this.focus.setVisible(this.active2);
        }
        Layer BLOCK = this.progressBar;
        int CARET_INDEX = this.limit;
        short[] cell;
        // Single-line: the column is the caret index and the row is 0.
        if (!BLOCK.multiLine) {
            cell = Scene.makePair((short) CARET_INDEX, (short) 0);
        } else {
            short line;
            // The row is the last line that starts at or before the caret, so a caret past the
            // last line start stays on the last line.
            for (line = 0; line < BLOCK.lineCount && CARET_INDEX > BLOCK.lineStarts[line]; line++) {
            }
            if (line == BLOCK.lineCount || CARET_INDEX < BLOCK.lineStarts[line]) {
                line--;
            }
            cell = Scene.makePair((short) (CARET_INDEX - BLOCK.lineStarts[line]), line);
        }
        // caret position as column and row
        final short[] CARET = Scene.normalizePair(cell);
        Layer LINE_BLOCK = this.progressBar;
        short row = CARET[1];
        TextBuffer lineText;
        if (!LINE_BLOCK.multiLine) {
            lineText = LINE_BLOCK.text;
        } else {
            // The row's text runs to the next line start, so lineStarts needs an entry at row + 1.
            lineText = new TextBuffer(LINE_BLOCK.text, LINE_BLOCK.lineStarts[row],
                    LINE_BLOCK.lineStarts[row + 1] - LINE_BLOCK.lineStarts[row]);
        }
        final TextBuffer FIRST_BLOCK = new TextBuffer(lineText);
        short lineWidth = (short) this.progressBar.font.measure(FIRST_BLOCK, 0, Scene.strlen(FIRST_BLOCK.chars), false);
        int caretX = this.progressBar.font.measure(FIRST_BLOCK, 0, CARET[0], false);
        // The cursor x is the caret's measured offset plus the alignment shift, capped at the
        // field width. Its y is the row times the line height.
        short alignShift = Scene.alignOffset(this.progressBar.align, this.progressBar.width, lineWidth);
        Component cursor = this.focus;
        int x = caretX + alignShift;
        int maxX = this.progressBar.width;
        if (x < maxX) {
            maxX = x;
        }
        cursor.moveTo((short) maxX, (short) (CARET[1] * this.progressBar.font.lineHeight()));
        scrollTo(this.focus, true);
    }

    private boolean setSoftkeys(boolean show, boolean hintVisible) {
        Actor group = this.registry.res(0, true);
        // The softkeys group counts as found only when its extent is 6; the bar is value 0 and the
        // hint value 1.
        boolean found = group.extent == 6;
        if (found) {
            Component softkeys = (TileSet) group.nextValue(0);
            Component hint = (Layer) group.nextValue(1);
            if (show) {
                // If the bar is already attached nothing changes, hint visibility included.
                if (softkeys.parent != this) {
                    softkeys.setParent(this);
                    hint.setVisible(hintVisible);
                }
            } else {
                softkeys.setParent(null);
                hint.setVisible(false);
            }
        }
        // True only when showing and the group was found. update in mode 8 retries stage 0 until
        // this returns true.
        return show && found;
    }

    public final void setMuted(boolean muted) {
        // Only a change does anything. Becoming muted releases any held key. Then, in mode 8 with
        // a current task of screen 19 and savedMode 0, a pending board is saved and the task
        // finished; otherwise the task opens 44.
        if (this.muted != muted) {
            this.muted = muted;
            if (muted) {
                if (this.pendingTarget != 0) {
                    this.dispatchKey(this.pendingTarget, true);
                }
                if (this.mode != 8) {
                    return;
                }
                Task task = (Task) this.currentDialog;
                if (task != null) {
                    if (task.screenId != 19) {
                        return;
                    }
                    GameScreen SCREEN = Scene.instance.screen;
                    if (SCREEN.savedMode == 0) {
                        if (SCREEN.gameKit.board.pending) {
                            SCREEN.saves.save(false);
                            task.finish();
                            return;
                        }
                        task.open(44);
                    }
                }
            }
        }
    }

    public final void startSelector(byte slot) {
        // The listener id equals the slot, so completion reaches handleSpecial as event 14 with
        // that slot as code.
        this.selectors[slot].setListener(this, slot);
        this.selectors[slot].rewind();
        this.selectors[slot].start();
    }

    public final void restoreFocus() {
        // With active2 set, the helper takes focus at selection 0; otherwise this screen takes it.
        if (this.active2) {
            this.helper.setSelection(0);
            Scene.instance.screen.setFocus(this.helper);
            return;
        }
        Scene.instance.screen.setFocus(this);
    }

    public final boolean selectLanguage(byte lang) {
        switch (lang) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 8: {
                // offsetZ starts at -2 and is raised once per step: language 7 ends at -1, 3 at 0,
                // 4 at 1, 5 at 2 and 8 at 3. Other languages return false and change nothing.
                Actor group = this.registry;
                group.offsetZ = -2;
                group.offsetZ++;
                if (lang != 7) {
                    group.offsetZ++;
                    if (lang != 3) {
                        group.offsetZ++;
                        if (lang != 4) {
                            group.offsetZ++;
                            if (lang != 5) {
                                group.offsetZ++;
                            }
                        }
                    }
                }
                this.state = lang;
                return true;
            }
            default:
                return false;
        }
    }

    private void showLoading() {
        // Every mode sets active2. Mode 4 also prepares a LanguageTask from the transform's
        // current value, and mode 5 from the kit's spot.
        byte current = this.mode;
        if (current != 4) {
            if (current != 5) {
                this.active2 = true;
                return;
            }
            this.active2 = true;
            LanguageTask.prepare(Scene.instance.screen.gameKit.spot());
            return;
        }
        this.active2 = true;
        LanguageTask.prepare(Scene.instance.screen.gameKit.transform.current());
    }

    public final boolean handleInput(Component COMPONENT, int KIND, int CODE) {
        // Mode 9 is the text field and mode 0 the slider; other modes use the base input handling.
        byte current = this.mode;
        if (current != 9) {
            if (current != 0) {
                return super.handleInput(COMPONENT, KIND, CODE);
            }
            return this.handleSliderKey(COMPONENT, KIND, CODE);
        }
        return this.handleTextKey(COMPONENT, KIND, CODE);
    }

    public final void finishLoad() {
        // Only the root in mode 8 acts. active2 is cleared during the flush, so sendEvent forwards
        // nothing meanwhile.
        if (this.mode != 8) {
            return;
        }
        this.active2 = false;
        Scene kit = this.saves;
        // Low memory forces a flush. Afterwards pending is cleared only in that case; otherwise it
        // is left as flush leaves it.
        if (Scene.isLowMemory()) {
            kit.pending = true;
        }
        if (this.saves.pending) {
            this.saves.flush();
            Scene kit1 = this.saves;
            if (Scene.isLowMemory()) {
                kit1.pending = false;
            }
        }
        this.active2 = true;
    }

    public final boolean handleAction(Component COMPONENT, int KIND, int CODE) {
        // Events go to a handler chosen by mode: 2 and 11 to the board handler, 3 and 10 to a
        // plain forward, 8 to the root handler, 12 to the dialog handler, 13 to the inline code
        // below, and any mode not listed to the block at the end.
        switch (this.mode) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                return super.handleAction(COMPONENT, KIND, CODE);
            case 2:
            case 11:
                return this.handleSpecial(COMPONENT, KIND, CODE);
            case 3:
            case 10:
                return this.forwardEvent(COMPONENT, KIND, CODE);
            case 8:
                return this.handleEvent(COMPONENT, KIND, CODE);
            case 12:
                return this.handleDialog(COMPONENT, KIND, CODE);
            case 13:
                switch (KIND) {
                    case -125:
                        // A -125 event with code 0 from a child tagged 22 or 23 sends event 22
                        // with value 5 or 6 to the root.
                        if (CODE == 0) {
                            byte tag = ((TileSet) COMPONENT).tag;
                            if (22 == tag) {
                                Scene.instance.screen.sendEvent(22, 5);
                                break;
                            }
                            if (23 == tag) {
                                Scene.instance.screen.sendEvent(22, 6);
                            }
                        }
                        break;
                    case -121:
                        // The select key, 22, which dispatchKey also reports for 1 and 24, sends
                        // step1 as the value unless it is 3. Mode 13's constructor, leave and
                        // unload set step1 to 4.
                        if (CODE == 22 && 3 != this.step1) {
                            Scene.instance.screen.sendEvent(22, this.step1);
                            return true;
                        }
                        return false;
                    default:
                        break;
                }
                return false;
            default: {
                boolean handled = false;
                GameScreen nested = Scene.instance.screen.getNested();
                // Event 11 shows the nested board's header and is consumed here. Event 14 with
                // code 0 hides it and still goes on to handleDialog.
                if (11 == KIND) {
                    this.active2 = true;
                    nested.header.setVisible(true);
                    handled = true;
                } else if (14 == KIND && CODE == 0) {
                    this.active2 = false;
                    nested.header.setVisible(false);
                }
                if (!handled && !this.handleDialog(COMPONENT, KIND, CODE)) {
                    return false;
                }
                return true;
            }
        }
    }

    public final void update(int phase, int elapsed) {
        switch (this.mode) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 10:
            case 12:
            case 13:
                super.update(phase, elapsed);
                return;
            case 2:
                this.checkFlatView();
                return;
            case 6:
                return;
            case 8:
                // Root start-up runs over several updates, with the stage held in limit: 0 waits
                // for the softkeys, 1 loads everything, and 2 or above does nothing.
                switch (this.limit) {
                    case 0:
                        this.limit = this.setSoftkeys(true, true) ? 1 : 0;
                        return;
                    case 1: {
                        this.loadKits();
                        // check that the save records exist and are valid
                        Scene kit = this.saves;
                        boolean allPresent = true;
                        // missing[i][j] ends true for each record that is absent or whose record
                        // scene is not enabled.
                        for (int i = 0; i < kit.missing.length; i++) {
                            for (int j = 0; j < kit.missing[i].length; j++) {
                                kit.missing[i][j] = false;
                            }
                        }
                        for (int i = 0; i < 1; i++) {
                            for (int j = 0; j < 3; j++) {
                                TextBuffer name = Scene.recordName(j, (byte) i);
                                boolean exists;
                                try {
                                    // Opening with false creates nothing, so an absent store
                                    // raises RecordStoreException and is marked missing.
                                    RecordStore.openRecordStore(Scene.toJavaString(name), false).closeRecordStore();
                                    exists = true;
                                } catch (RecordStoreException e1) {
                                    exists = false;
                                }
                                if (!exists) {
                                    allPresent = false;
                                    kit.missing[i][j] = true;
                                }
                            }
                        }
                        // When all three exist, they are opened and the first must start with
                        // short 78 and int 1048565. A wrong header repairs the saves; otherwise
                        // any record that could not be read resets them all. If any store was
                        // absent, they are reset without being read.
                        if (allPresent) {
                            Scene kit1 = this.saves;
                            boolean valid = true;
                            for (int i = 0; i < 1; i++) {
                                for (int j = 0; j < 3; j++) {
                                    if (!kit1.missing[i][j]) {
                                        Scene record = new Scene(Scene.recordName(j, (byte) i), (byte) 0, 34);
                                        if (record.enabled) {
                                            if (j == 0) {
                                                short version = record.readShort();
                                                int magic = record.readInt();
                                                if (78 != version || 1048565 != magic) {
                                                    valid = false;
                                                }
                                            }
                                        } else {
                                            kit1.missing[i][j] = true;
                                        }
                                        record.close();
                                    }
                                }
                            }
                            boolean anyMissing = false;
                            for (int i = 0; i < 1; i++) {
                                for (int j = 0; j < 3; j++) {
                                    if (kit1.missing[i][j]) {
                                        anyMissing = true;
                                    }
                                }
                            }
                            if (!valid) {
                                kit1.repair();
                            } else if (anyMissing) {
                                kit1.resetAll();
                            }
                        } else {
                            this.saves.resetAll();
                        }
                        Scene kit2 = this.saves;
                        GameScreen SCREEN = Scene.instance.screen;
                        // Preferences come from record 1 at offset 0, in this fixed field order;
                        // any change here must match whatever writes that record.
                        Scene record = new Scene(Scene.recordName(1, kit2.data[1]), (byte) 0, 34);
                        record.seek(0);
                        Scene prefs = SCREEN.settings;
                        Scene game = Scene.instance.screen.gameKit;
                        prefs.counter = record.readShort();
                        prefs.registered = record.readByte() == 1;
                        prefs.pending = record.readByte() == 1;
                        prefs.startMode = record.readByte();
                        prefs.kind = record.readByte();
                        prefs.soundOn = record.readByte();
                        prefs.offset = record.readByte();
                        prefs.vibrate = record.readByte();
                        prefs.speed = record.readByte();
                        for (int i = 0; i < 2; i++) {
                            prefs.kits[i] = record.readByte();
                            prefs.controls[i] = record.readByte();
                            prefs.handicaps[i] = record.readByte();
                        }
                        prefs.savedStage = record.readByte();
                        prefs.savedRound = record.readByte();
                        for (int i = 0; i < 2; i++) {
                            prefs.savedTeams[i] = record.readByte();
                            prefs.teams[i] = record.readByte();
                            prefs.sides[i] = record.readByte();
                        }
                        prefs.stage = (short) record.readByte();
                        // The saved stage, round, teams, kits and sides go straight into the game
                        // kit, and prefs.stage becomes its difficulty.
                        game.stage = prefs.savedStage;
                        game.round = prefs.savedRound;
                        for (int i = 0; i < 2; i++) {
                            game.teams[i] = prefs.savedTeams[i];
                            game.kits[i] = prefs.teams[i];
                            game.sides[i] = prefs.sides[i];
                        }
                        game.difficulty = prefs.stage;
                        prefs.round = record.readByte();
                        prefs.profile.read(record);
                        prefs.difficulty = record.readByte();
                        prefs.enabled = record.readByte() == 1;
                        // With saved round 0, side 0 of the game takes the separately stored team
                        // and kit; enabled true gives side value 0, false gives 1.
                        if (prefs.savedRound == 0) {
                            game.teams[0] = prefs.round;
                            game.kits[0] = prefs.difficulty;
                            game.sides[0] = prefs.enabled ? 0 : 1;
                        }
                        TextBuffer playerName = prefs.playerName;
                        // The name is stored as an int length and a short byte count. The bytes
                        // are copied, a 0 is appended, and the text is cut to the length.
                        int nameLength = record.readInt();
                        short size = record.readShort();
                        byte[] bytes = new byte[size + 1];
                        if (size != 0) {
                            byte[] data = record.data;
                            int offset = record.offset;
                            int count = size * 1;
                            System.arraycopy(data, offset, bytes, 0, count);
                            record.offset += count;
                        }
                        bytes[size] = 0;
                        playerName.set(new TextBuffer(new TextBuffer(bytes)).substring(0, nameLength));
                        record.close();
                        Scene kit3 = this.saves;
                        // Team record 0 is read from offset 6: the game kit first, then the result
                        // kit.
                        Scene teamRecord = new Scene(Scene.recordName(0, kit3.data[0]), (byte) 0, 34);
                        teamRecord.seek(6);
                        GameScreen SCREEN_1 = Scene.instance.screen;
                        SCREEN_1.gameKit.read(teamRecord);
                        SCREEN_1.resultKit.read(teamRecord);
                        teamRecord.close();
                        Scene kit4 = this.saves;
                        Scene unlockRecord = new Scene(Scene.recordName(2, kit4.data[2]), (byte) 0, 34);
                        // Unlock record 2 holds ten one-byte flags from offset 80, where 1 means
                        // unlocked.
                        unlockRecord.seek(80);
                        Scene records = Scene.instance.screen.recordKit;
                        for (int i = 0; i < 10; i++) {
                            records.unlocked[i] = unlockRecord.readByte() == 1;
                        }
                        records.apply();
                        unlockRecord.close();
                        // Language 0 means not chosen yet, so the app property decides: absent or
                        // "auto" means detect (1), "menu" means 2, and anything else goes through
                        // languageCode.
                        if (this.language == 0) {
                            String appProperty = ((MIDlet) Scene.midlet).getAppProperty("Flight-Language");
                            if (appProperty == null || appProperty.equals("auto")) {
                                appProperty = "detect";
                            }
                            String setting = new String(appProperty);
                            byte lang;
                            if (setting.equals("detect")) {
                                lang = 1;
                            } else if (setting.equals("menu")) {
                                lang = 2;
                            } else {
                                lang = Scene.languageCode(setting);
                            }
                            this.language = lang;
                        }
                        byte lang;
                        // Detect uses the first two letters of the microedition.locale system
                        // property, or 1 when it is absent; the result is kept in region so it is
                        // looked up once.
                        if ((lang = this.language) == 1) {
                            if (this.region == 0) {
                                String property = System.getProperty("microedition.locale");
                                String prefix;
                                if (property == null) {
                                    prefix = "fail";
                                } else {
                                    prefix = property.substring(0, 2);
                                }
                                String locale = new String(prefix);
                                byte code;
                                if (locale.equals("fail")) {
                                    code = 1;
                                } else {
                                    code = Scene.languageCode(locale);
                                }
                                this.region = code;
                            }
                            lang = this.region;
                        }
                        // A language that selectLanguage accepts starts the game; any other, such
                        // as 2 or an undetected 1, runs action 39. Setting limit to 2 stops this
                        // block from running again.
                        if (this.selectLanguage(lang)) {
                            this.startGame();
                        } else {
                            this.runAction(39);
                        }
                        this.hide();
                        this.limit = 2;
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 9:
                if (this.active2) {
                    // cursor blink
                    this.pendingTarget -= elapsed;
                    // The blink restarts at 800 ms each time it toggles.
                    if (this.pendingTarget <= 0) {
                        boolean visible = !this.focus.visible;
                        if (this.focus != null) {
                            this.pendingTarget = 800;
                            this.focus.setVisible(visible);
                        }
                    }
                    // When the multi-tap timer runs out, the character is committed by moving the
                    // caret past it.
                    if (this.timer > 0) {
                        this.timer -= elapsed;
                        if (this.timer <= 0) {
                            this.advance(1);
                        }
                    }
                }
                return;
            case 11:
                this.checkFlatView();
                return;
            default:
                // Result screens in state 4 with active2 set tick the game. While the transform
                // plays, they feed the accumulated time to the nested board's showFrame.
                if (4 == this.state && this.active2) {
                    GameScreen SCREEN = Scene.instance.screen;
                    Scene game = SCREEN.gameKit;
                    game.tick(elapsed);
                    if (game.transform.playing) {
                        this.step1 += elapsed;
                        SCREEN.getNested().showFrame(game.transform.track.frameAt(this.step1));
                    }
                }
                return;
        }
    }

    public final void attachNested() {
        byte current = this.mode;
        // Modes 1, 4 and 5 take the root's nested board. Other modes pass the call on to
        // subScreen, so a mode without a subScreen must not receive it.
        if (current != 1 && current != 4 && current != 5) {
            this.subScreen.attachNested();
            return;
        }
        this.nestedScreen = Scene.instance.screen.getNested();
    }

    public final void enter() {
        byte current = this.mode;
        // Modes 14 and 12 build the result, mode 7 only attaches the sub screen, and other modes
        // also start its loading.
        if (current != 14) {
            if (current != 7) {
                if (current != 12) {
                    this.attachSubScreen();
                    this.subScreen.showLoading();
                    return;
                }
                this.showResult();
                return;
            }
            this.attachSubScreen();
            return;
        }
        this.showResult();
        // For states not in this list, the nested board goes to flat state 9 and shows the frame
        // at time 8000.
        if (4 != this.state && 10 != this.state && 11 != this.state && 9 != this.state && 12 != this.state
                && 13 != this.state && 14 != this.state && 15 != this.state && 16 != this.state && 5 != this.state) {
            GameScreen nested = Scene.instance.screen.getNested();
            nested.setMode((byte) 9, true);
            nested.active = false;
            nested.showFrame(Scene.instance.screen.gameKit.transform.track.frameAt(8000));
        }
    }

    private boolean isMenuState() {
        // Mode 14 treats only states 4 and 5 as menu states; other modes treat 0 to 4.
        if (this.mode != 14) {
            return this.state >= 0 && this.state <= 4;
        }
        return 4 == this.state || 5 == this.state;
    }

    public final void leave() {
        byte current = this.mode;
        // Mode 13 hides itself and resets step1 to 4. Mode 14 also returns the nested board to
        // state 8. Other modes clear subScreen's active2, so they need a subScreen.
        if (current != 14) {
            if (current != 13) {
                this.subScreen.active2 = false;
                this.setVisible(false);
                return;
            }
            this.setVisible(false);
            this.step1 = 4;
            return;
        }
        Scene.instance.screen.getNested().setState((byte) 8);
        this.subScreen.active2 = false;
        this.setVisible(false);
    }

    public final GameScreen getNested() {
        // One board per screen, created on first use; every call on the root shares it.
        if (this.nestedScreen == null) {
            this.nestedScreen = new GameScreen(2);
        }
        return this.nestedScreen;
    }

    public final void read(Actor input) {
        byte current = this.mode;
        // Mode 9 reads text field data, mode 0 reads slider data, and other modes read only the
        // base data.
        if (current != 9) {
            if (current != 0) {
                super.read(input);
                return;
            }
            this.loadSlider(input);
            return;
        }
        this.loadTextField(input);
    }

    private void loadSlider(Actor input) {
        super.read(input);
        // The order is minimum, maximum, value and step, as handleSliderKey uses them.
        this.timer = input.readInt();
        this.limit = input.readInt();
        this.index = input.readInt();
        this.step1 = input.readInt();
    }

    private void loadTextField(Actor input) {
        super.read(input);
        // The cursor and the text field come from the stream, and the typed text is taken from the
        // field.
        this.focus = (Component) input.readObject((short) -56, true, false);
        this.progressBar = (Layer) input.readObject((short) 21, true, false);
        this.textStore.set(this.progressBar.text);
        this.progressBar.setParent(this);
        this.screenWidth = input.readShort();
        this.muted = input.readBoolean();
        this.paused = input.readBoolean();
        this.active = input.readBoolean();
        // The cursor is detached and then reattached to this screen, shown according to active2
        // and placed at the caret.
        Component cursor = this.focus;
        if (this.focus != null) {
            this.focus.setParent(null);
            this.focus = null;
        }
        this.focus = cursor;
        if (this.focus != null) {
            this.focus.setParent(this);
            this.focus.setVisible(this.active2);
            this.advance(0);
        }
        this.dirty = true;
    }

    public final void attachPanel(Bundle MENU_DATA) {
        // Only list 1 takes panels here, while detachPanel removes a panel from all three lists.
        this.menus[1].add(MENU_DATA);
    }

    public final void detachPanel(Bundle MENU_DATA) {
        for (int i = 0; i < 3; i++) {
            this.menus[i].remove(MENU_DATA);
        }
    }

    /**
     * Frees all screen-local resources.
     */
    public final void unload() {
        byte current = this.mode;
        // Mode 2 releases board resources, 13 drops its widgets, 12 and 14 release their selectors
        // before releaseMenu, and every other mode runs only releaseMenu.
        if (current != 2) {
            if (current != 13) {
                if (current != 12 && current != 14) {
                    this.releaseMenu();
                    return;
                }
                if (this.cursorA != null) {
                    this.cursorA.release();
                    this.cursorA = null;
                }
                if (this.cursorB != null) {
                    this.cursorB.release();
                    this.cursorB = null;
                }
                if (this.cursorC != null) {
                    this.cursorC.release();
                    this.cursorC = null;
                }
                if (this.dialog != null) {
                    this.dialog.release();
                    this.dialog = null;
                }
                Scene.instance.screen.detachPanel(this);
                this.releaseMenu();
                return;
            }
            this.label = null;
            this.subLabel = null;
            this.progressBar = null;
            this.panel = null;
            this.header = null;
            this.detailText1 = null;
            this.detailText2 = null;
            this.detailText3 = null;
            this.helper = null;
            this.step1 = 4;
            this.overlay.setParent(null);
            this.overlay = null;
            return;
        }
        // A bound board (panel set) releases its selectors, puts the overlay back at the origin
        // setProgress moved it from, and clears its arrays. Tiles and boardKit are disposed either
        // way.
        if (this.panel != null) {
            this.dialog.release();
            this.dialog = null;
            for (int i = 0; i < 2; i++) {
                this.selectors[i].release();
                this.selectors[i] = null;
            }
            this.header.setParent(null);
            this.header = null;
            this.hintPanel = null;
            this.overlay.setPosition(this.lastPos);
            this.overlay = null;
            for (int i = 0; i < this.rowLayers.length; i++) {
                this.rowLayers[i] = null;
            }
            for (int i = 0; i < this.anims.length; i++) {
                this.anims[i] = null;
            }
            for (int i = 0; i < this.cells.length; i++) {
                this.cells[i] = null;
            }
            for (int i = 0; i < this.cellIcons.length; i++) {
                this.cellIcons[i] = null;
            }
            for (int i = 0; i < this.icons.length; i++) {
                this.icons[i] = null;
            }
            for (int i = 0; i < this.slotWidgets.length; i++) {
                this.slotWidgets[i] = null;
            }
            for (int i = 0; i < this.keyIcons.length; i++) {
                this.keyIcons[i] = null;
            }
            for (int i = 0; i < this.slotTable.length; i++) {
                this.slotTable[i] = 0;
            }
            this.statusBar = null;
            this.overlayLayer2 = null;
            for (int i = 0; i < this.saveSlots.length; i++) {
                this.saveSlots[i] = null;
            }
            this.panel.setParent(null);
            this.panel = null;
        }
        for (int i = 0; i < 10; i++) {
            this.tiles[i].dispose();
            this.tiles[i] = null;
        }
        this.boardKit.dispose();
        this.boardKit = null;
    }

    public final boolean showSoftkeys(boolean ACTIVE) {
        return this.setSoftkeys(ACTIVE, false);
    }

    public final void paint(Material GRAPHICS) {
        // Only board mode 2 paints its own content before the children.
        if (this.mode != 2) {
            super.paint(GRAPHICS);
            return;
        }
        this.paintBoard(GRAPHICS);
    }

    private void paintBoard(Material GRAPHICS) {
        // The flat view, state 9, draws no rows, cells or icons, only the children.
        if (9 != this.currentState()) {
            for (int i = 0; i < 1; i++) {
                // Row j of the strip is drawn at y equal to the origin plus j, only when it lies
                // within the vertical extent of anims[i]. Each row is shifted by rowShift for its
                // own row.
                for (int j = 0; j < 92; j++) {
                    int y = this.gridPos[i][1] + j * 1;
                    short top = this.anims[i].top;
                    if (top <= y && y <= top + this.anims[i].height) {
                        this.drawCell(this.rowLayers[i].frames, j, GRAPHICS, y, y, this.gridPos[i][0]);
                    }
                }
            }
            for (int i = 0; i < 1; i++) {
                final Layer CELLS = this.cells[i];
                if (CELLS.visible) {
                    final short OFFSET_Y = this.offsets[i][1];
                    this.drawLayer(CELLS.image, GRAPHICS, OFFSET_Y + this.offsets[i][3],
                            this.offsets[i][0],
                            OFFSET_Y
                    );
                }
            }
            // Each visible cell icon is drawn, followed by its shadow from icons[i] at the
            // shadow's own offset.
            for (int i = 0; i < 10; i++) {
                final Layer CELL_ICONS = this.cellIcons[i];
                if (CELL_ICONS.visible) {
                    final short OFFSET_Y = this.gridOffsets[i][1];
                    this.drawLayer(CELL_ICONS.image, GRAPHICS, OFFSET_Y + this.gridOffsets[i][3],
                            this.gridOffsets[i][0],
                            OFFSET_Y
                    );
                    final short SHADOW_Y = this.shadowOffsets[i][1];
                    this.drawLayer(this.icons[i].image, GRAPHICS,
                            SHADOW_Y,
                            this.shadowOffsets[i][0],
                            SHADOW_Y
                    );
                }
            }
        }

        super.paint(GRAPHICS);
    }

    private void drawCell(Material FRAMES, int FRAME, Material TARGET, int row, int y, int x) {
        // Shifts x by the lean of the given row.
        FRAMES.drawFrame(FRAME, TARGET, (short) (this.rowShift(row) + x), (short) y);
    }

    /**
     * row is separate from y so the lean can be taken at another row than the one drawn;
     * paintBoard passes the y offset plus offsets[i][3].
     */
    private void drawLayer(Material IMAGE, Material GRAPHICS, int row, int x, int y) {
        GRAPHICS.reset();
        GRAPHICS.draw(IMAGE, (short) (this.rowShift(row) + x), y);
    }

    public final void attach() {
        byte current = this.mode;
        // Board modes 2 and 11 join root list 2, and mode 2 also attaches its header. Other modes
        // take the header's area and place subScreen inside the overlay at full size.
        if (current != 2) {
            if (current != 11) {
                this.header.setParent(this);
                setArea(this.header.left, this.header.top, this.header.width, this.header.height);
                this.subScreen.setParent(this.overlay);
                this.subScreen.dirty = true;
                this.subScreen.setArea((short) 0, (short) 0, this.overlay.width, this.overlay.height);
                return;
            }
            Scene.instance.screen.menus[2].add(this);
            return;
        }
        Scene.instance.screen.menus[2].add(this);
        this.header.setParent(this);
    }

    public final void bindLayout() {
        byte current = this.mode;
        // Each mode takes different slots from resource group 50.
        if (current != 2) {
            if (current != 10 && current != 3) {
                if (current != 13) {
                    Actor group = Scene.instance.screen.registry.res(50, true);
                    this.header = (TileSet) group.nextValue(4);
                    this.overlay = (TileSet) group.nextValue(14);
                    this.panel = (TileSet) group.nextValue(15);
                    return;
                }
                Actor group = Scene.instance.screen.registry.res(50, true);
                this.overlay = (TileSet) group.nextValue(215);
                this.label = (Layer) group.nextValue(216);
                this.subLabel = (Layer) group.nextValue(217);
                TileSet box = (TileSet) group.nextValue(218);
                this.panel = (TileSet) box.childAt(0);
                this.progressBar = (Layer) this.panel.childAt(0);
                this.header = (TileSet) box.childAt(1);
                this.detailText1 = (Layer) this.header.childAt(1);
                this.detailText2 = (Layer) this.header.childAt(2);
                this.detailText3 = (Layer) this.header.childAt(3);
                this.helper = (TileSet) group.nextValue(219);
                this.overlay.setParent(this);
                return;
            }
            Actor group = Scene.instance.screen.registry.res(50, true);
            this.header = (TileSet) group.nextValue(23);
            this.overlay = (TileSet) group.nextValue(24);
            return;
        }
        Actor group = Scene.instance.screen.registry.res(50, true);
        this.panel = (TileSet) group.nextValue(137);
        this.panel.setParent(this);
        this.header = (TileSet) group.nextValue(139);
        this.header.setVisible(false);
        this.overlay = (TileSet) group.nextValue(136);
        // The overlay's original left and top are kept for setProgress and unload.
        short[] origin = this.lastPos;
        Component board = this.overlay;
        Scene.copyPair(Scene.makePair(board.left, board.top), origin);
        for (int i = 0; i < 1; i++) {
            this.rowLayers[i] = (Layer) group.nextValue(142 + i);
            this.anims[i] = (Component) group.nextValue(188 + i);
            Scene.storePair(this.rowLayers[i].origin(), this.gridPos[i]);
        }
        for (int i = 0; i < 1; i++) {
            this.cells[i] = (Layer) group.nextValue(153 + i);
            Scene.storePair(this.cells[i].origin(), this.offsets[i]);
        }
        for (int i = 0; i < 10; i++) {
            this.cellIcons[i] = (Layer) group.nextValue(154 + i);
            Scene.storePair(this.cellIcons[i].origin(), this.gridOffsets[i]);
        }
        for (int i = 0; i < 10; i++) {
            this.icons[i] = (Layer) group.nextValue(164 + i);
            Scene.storePair(this.icons[i].origin(), this.shadowOffsets[i]);
        }
        for (int i = 0; i < 10; i++) {
            // Fills slotWidgets with the same layers as cellIcons in reverse order, so
            // slotWidgets[9] is cellIcons[0].
            this.slotWidgets[9 - i] = (Layer) group.nextValue(154 + i);
            this.keyIcons[i] = (Layer) group.nextValue(174 + i);
        }
        for (int i = 0; i < 9; i++) {
            this.saveSlots[i] = (byte[]) group.nextValue(205 + i);
        }
        this.statusBar = (Material) group.nextValue(134);
        this.overlayLayer2 = (Material) group.nextValue(214);
        this.hintPanel = (TileSet) group.nextValue(141);
        this.dialog = new Selector((Bundle) group.nextValue(186), 1500, 8);
        Bundle first = (Bundle) group.nextValue(184);
        this.selectors[0] = new Selector(first, 1000, 8);
        Bundle second = (Bundle) group.nextValue(185);
        this.selectors[1] = new Selector(second, 0, 8);
        Scene table = (Scene) group.nextValue(187);
        // All 55 perspective values that toScreen reads come from the teams array of resource 187.
        for (int i = 0; i < 55; i++) {
            this.slotTable[i] = table.teams[i];
        }
        for (int i = 0; i < 10; i++) {
            // Tile i gets icon layer 152 - i, counting down from 152 to 143.
            this.tiles[i].icon = (Layer) Scene.instance.screen.registry.res(50, true).nextValue(152 - i);
        }
        this.boardKit.prepare();
    }

    public final void setProgress(int step, boolean force) {
        if (this.mode != 2) {
            this.refresh(force);
            return;
        }
        this.refresh(force);
        // Maps step 0 to 255 to a 16.16 fraction by dividing by 255 << 16. Example: 128 gives
        // 32896, about half, where rowShift is nearly zero. The overlay then moves by the lean at
        // its bottom row.
        int ratio = (int) (((long) (step << 16) << 16) / 16711680);
        this.invalidate();
        this.step1 = ratio;
        short[] pos = Scene.makePair((short) (this.lastPos[0] + this.rowShift(this.lastPos[1] + this.overlay.height + 0)), this.lastPos[1]);
        short[] target = new short[2];
        Scene.copyPair(pos, target);
        this.overlay.setPosition(target);
    }

    public final void setMode(byte newState, boolean active2) {
        if (this.mode != 2) {
            this.active2 = active2;
            this.state = newState;
            return;
        }
        byte value = newState;
        // The board maps state 12 to 8 and refreshes its buttons; other modes store the state as
        // given.
        if (12 == newState) {
            value = 8;
        }
        this.active2 = active2;
        this.state = value;
        this.refreshButtons();
    }

    public final void setBounds(short LEFT, short TOP, short WIDTH, short HEIGHT) {
        setArea(LEFT, TOP, WIDTH, HEIGHT);
    }

    public GameScreen(int TYPE) {
        super(0);
        this.mode = (byte) TYPE;
        // Setup per mode. Mode 0 is the slider, with maximum 255, step 1 and minimum 0. Modes 3
        // and 10 own a mode 5 sub screen; mode 12 and unlisted modes own a mode 4 one and start in
        // state 18.
        switch (TYPE) {
            case 0:
                this.limit = 255;
                this.step1 = 1;
                return;
            case 1:
            case 7:
                return;
            case 2:
                this.initBoard();
                this.rowLayers = new Layer[1];
                this.gridPos = Scene.newPairs(1);
                this.anims = new Component[1];
                this.cells = new Layer[1];
                this.offsets = Scene.newPairs(1);
                this.cellIcons = new Layer[10];
                this.gridOffsets = Scene.newPairs(10);
                this.icons = new Layer[10];
                this.shadowOffsets = Scene.newPairs(10);
                this.slotWidgets = new Layer[10];
                this.keyIcons = new Layer[10];
                this.saveSlots = new byte[9][];
                this.slotTable = new int[55];
                // The lean fraction starts at half, 32768, where rowShift is near zero.
                this.step1 = 32768;
                this.lastPos = new short[2];
                for (int i = 0; i < 10; i++) {
                    this.tiles[i] = new Scene(36);
                }
                this.boardKit = new Scene(52);
                return;
            case 3:
                this.subScreen = new GameScreen(5);
                return;
            case 4:
            case 5:
                return;
            case 6:
                this.initRoot();
                return;
            case 8:
                this.initRoot();
                // Mode 8 is the root: initRoot makes it Scene.instance.screen, and start-up
                // then runs in update from limit 0.
                this.menus = new Bundle[3];
                this.limit = 0;
                // paused starts set on the root, which blocks the text field's shift toggle;
                // action 44 clears it.
                this.paused = true;
                this.state = 0;
                this.index = 0;
                this.active2 = true;
                for (int i = 0; i < 3; i++) {
                    this.menus[i] = new Bundle(3);
                    this.menus[i].show();
                }
                this.spriteData = new Scene(46);
                this.saves = new Scene(11);
                this.registry = new Actor(5);
                this.settings = new Scene(12);
                this.step1 = Scene.midlet.ticks();
                this.show();
                return;
            case 9:
                this.slotTable = new int[18];
                this.textStore = new TextBuffer();
                this.textBuffer = new TextBuffer();
                this.initTable();
                return;
            case 10:
                this.subScreen = new GameScreen(5);
                return;
            case 11:
                this.initBoard();
                return;
            case 12:
                this.state = 18;
                this.subScreen = new GameScreen(4);
                return;
            case 13:
                this.step1 = 4;
                this.setVisible(false);
                return;
            default:
                this.state = 18;
                this.subScreen = new GameScreen(4);
                return;
        }
    }

    private void refreshButtons() {
        if (this.mode != 2) {
            return;
        }
        // Flat state 9 shows the hint panel and hides the overlay; other states do the reverse.
        this.hintPanel.setVisible(9 == this.currentState());
        this.overlay.setVisible(9 != this.currentState());
        for (int i = 0; i < 10; i++) {
            this.tiles[i].refresh();
        }
        this.boardKit.refresh();
    }

    public final void setState(byte state) {
        // Both branches call setMode with active2 false.
        if (this.mode != 2) {
            this.setMode(state, false);
            return;
        }
        this.setMode(state, false);
    }

    public final void setIndex(int step) {
        // Both branches forward to setProgress without force.
        if (this.mode != 2) {
            this.setProgress(step, false);
            return;
        }
        this.setProgress(step, false);
    }
}
