/*
 * Draws an on-screen keypad strip below the game area and turns taps on it into key codes passed
 * to GameCanvas.keyPressed, so touch input goes through the canvas's keyboard handling.
 * handlePointerPressed shifts the tap into strip coordinates, picks a cell from one of two grids
 * by the current layout, records it in selectedKey, then forwards a key code or switches layout.
 * paint draws the current layout's image at the top of the strip, loading it first if none is
 * held. Both grids have two rows: layout 1 has four equal columns, layout 2 six eighth-width cells
 * and one quarter-width cell.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 触屏虚拟键盘。
 * <p>
 * 支持方向键和数字键两种布局，按下的键通过 GameCanvas.keyPressed 分发。
 * </p>
 */
public final class TouchKeypad {
    /**
     * Image for the current layout; null until the first paint, and replaced by setLayout.
     */
    private Image keypadImage;
    private int width;
    private int height;
    /**
     * 1 selects the direction and soft-key grid, 2 the number grid; any other value makes every
     * tap resolve to -1.
     */
    private int layout;
    /**
     * Cell chosen by the last tap, 0 to 20, or -1 when the tap hit no cell; it keeps its value
     * between taps.
     */
    public byte selectedKey;
    GameCanvas canvas;

    /**
     * Starts in layout 1 without loading an image; paint loads it on first use.
     */
    public TouchKeypad(int width, int height, GameCanvas gameCanvas) {
        this.layout = 1;
        this.selectedKey = 0;
        this.width = width;
        // fixed keypad height; the passed height is not used
        this.height = 50;
        this.canvas = gameCanvas;
    }

    /**
     * Prints the stack trace and returns null when the resource can't be read, so callers get null
     * rather than an exception.
     */
    private static Image loadKeyImage(int layout) {
        if (layout == 1) {
            try {
                return Image.createImage("/touchKB1.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            try {
                return Image.createImage("/touchKB2.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Clearing the reference first means the previous layout's image is not held while the new one
     * is created.
     */
    private void setLayout(int layout) {
        this.layout = layout;
        this.keypadImage = null;
        this.keypadImage = loadKeyImage(this.layout);
    }

    public final void handlePointerPressed(int x, int y) {
        // The strip is drawn from GameCanvas.screenHeight down, so subtracting it makes y relative
        // to the strip; taps on the game area above give negative y and resolve to -1.
        y -= GameCanvas.screenHeight;

        if (this.layout == 1) {
            // direction and soft keys
            if (y >= 0 && y < this.height >> 1) {
                // Example with width 240 and height 50: the top row is y 0 to 24, split into x
                // 0-59 (cell 12), 60-119 (14), 120-179 (19, switch to numbers) and 180-240 (13);
                // the last column includes x equal to width.
                if (x >= 0 && x < this.width / 4) {
                    this.selectedKey = 12;
                } else if (x >= this.width / 4 && x < this.width >> 1) {
                    this.selectedKey = 14;
                } else if (x >= this.width >> 1 && x < this.width * 3 / 4) {
                    this.selectedKey = 19;
                } else if (x >= this.width * 3 / 4 && x <= this.width) {
                    this.selectedKey = 13;
                } else {
                    this.selectedKey = -1;
                }
            } else if (y >= this.height >> 1 && y <= this.height) {
                if (x >= 0 && x < this.width / 4) {
                    this.selectedKey = 16;
                } else if (x >= this.width / 4 && x < this.width >> 1) {
                    this.selectedKey = 15;
                } else if (x >= this.width >> 1 && x < this.width * 3 / 4) {
                    this.selectedKey = 17;
                } else if (x >= this.width * 3 / 4 && x <= this.width) {
                    this.selectedKey = 18;
                } else {
                    this.selectedKey = -1;
                }
            } else {
                this.selectedKey = -1;
            }
        } else {
            // number keys
            if (this.layout == 2) {
                // With width 240 the first six cells are 30 pixels each (x 0-29, 30-59, 60-89,
                // 90-119, 120-149, 150-179) and the last spans 180-239; unlike layout 1, x equal
                // to width is a miss.
                if (y >= 0 && y < this.height >> 1) {
                    if (x >= 0 && x < this.width / 8) {
                        this.selectedKey = 1;
                    } else if (x >= this.width / 8 && x < this.width / 4) {
                        this.selectedKey = 2;
                    } else if (x >= this.width / 4 && x < this.width * 3 / 8) {
                        this.selectedKey = 3;
                    } else if (x >= this.width * 3 / 8 && x < this.width >> 1) {
                        this.selectedKey = 7;
                    } else if (x >= this.width >> 1 && x < this.width * 5 / 8) {
                        this.selectedKey = 5;
                    } else if (x >= this.width * 5 / 8 && x < this.width * 6 / 8) {
                        this.selectedKey = 9;
                    } else if (x >= this.width * 6 / 8 && x < this.width) {
                        this.selectedKey = 18;
                    } else {
                        this.selectedKey = -1;
                    }
                } else if (y >= this.height >> 1 && y <= this.height) {
                    if (x >= 0 && x < this.width / 8) {
                        this.selectedKey = 4;
                    } else if (x >= this.width / 8 && x < this.width / 4) {
                        this.selectedKey = 8;
                    } else if (x >= this.width / 4 && x < this.width * 3 / 8) {
                        this.selectedKey = 6;
                    } else if (x >= this.width * 3 / 8 && x < this.width >> 1) {
                        this.selectedKey = 10;
                    } else if (x >= this.width >> 1 && x < this.width * 5 / 8) {
                        this.selectedKey = 0;
                    } else if (x >= this.width * 5 / 8 && x < this.width * 6 / 8) {
                        this.selectedKey = 11;
                    } else if (x >= this.width * 6 / 8 && x < this.width) {
                        this.selectedKey = 20;
                    } else {
                        this.selectedKey = -1;
                    }
                } else {
                    this.selectedKey = -1;
                }
            } else {
                this.selectedKey = -1;
            }
        }

        // dispatch key
        if (selectedKey == -1) {
            // A miss sends no key and leaves the layout unchanged.
            return;
        }
        switch (this.selectedKey) {
            case 0:
                // Cells 0 to 9 send 48 to 57, the MIDP Canvas KEY_NUM0 to KEY_NUM9 codes; the cell
                // index decides the code, so the fourth top cell in layout 2 is cell 7 and sends
                // 55.
                this.canvas.keyPressed(48);
                return;
            case 1:
                this.canvas.keyPressed(49);
                return;
            case 2:
                this.canvas.keyPressed(50);
                return;
            case 3:
                this.canvas.keyPressed(51);
                return;
            case 4:
                this.canvas.keyPressed(52);
                return;
            case 5:
                this.canvas.keyPressed(53);
                return;
            case 6:
                this.canvas.keyPressed(54);
                return;
            case 7:
                this.canvas.keyPressed(55);
                return;
            case 8:
                this.canvas.keyPressed(56);
                return;
            case 9:
                this.canvas.keyPressed(57);
                return;
            case 10:
                // 42 and 35 are the Canvas KEY_STAR and KEY_POUND codes.
                this.canvas.keyPressed(42);
                return;
            case 11:
                this.canvas.keyPressed(35);
                return;
            case 12:
                // Cells 12 to 18 send the negative codes -6, -7, -1, -2, -3, -4 and -5 in that
                // order, passed to keyPressed unchanged.
                this.canvas.keyPressed(-6);
                return;
            case 13:
                this.canvas.keyPressed(-7);
                return;
            case 14:
                this.canvas.keyPressed(-1);
                return;
            case 15:
                this.canvas.keyPressed(-2);
                return;
            case 16:
                this.canvas.keyPressed(-3);
                return;
            case 17:
                this.canvas.keyPressed(-4);
                return;
            case 18:
                this.canvas.keyPressed(-5);
                return;
            case 19:
                // Cells 19 and 20 switch layout instead of sending a key; the new image is loaded
                // at once, so the next paint and the next tap both use the new grid.
                setLayout(2);
                return;
            case 20:
                setLayout(1);
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        // The clip runs from the top of the screen to the bottom of the strip, replacing any clip
        // the caller had set.
        graphics.setClip(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight + this.height);
        if (this.keypadImage == null) {
            this.keypadImage = loadKeyImage(this.layout);
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the image's top-left corner sits
        // at the strip's top-left.
        graphics.drawImage(this.keypadImage, 0, GameCanvas.screenHeight, 20);
    }
}
