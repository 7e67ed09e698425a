/*
 * Plays a timed text sequence: tokens read from a resource appear one at a time, fading in and out
 * on black, with music started at setup. After the last token, an end caption stays until a
 * release is consumed, which opens a new MenuScreen. update advances the phase (0 setup, 1 tokens,
 * 2 caption) and computes fadeColor; paint draws by the same phase, using fadeColor for the text.
 */
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StoryScreen implements Screen {
    private final GameCanvas2 game;
    private byte phase;
    private TokenReader reader;
    private String text;
    private int timer;
    private int fadeColor;
    private MidiPlayer music;

    public StoryScreen() {
        super();
        this.game = GameMidlet.canvas;
        this.phase = 0;
        this.text = "";
    }

    @Override
    public final void update() {
        switch (this.phase) {
            case 0: {
                this.reader = TokenReader.open("/story9.txt");
                // Starting above 60 makes the first phase-1 update read a token straight away.
                this.timer = 99999;
                this.game.frameDelay = 100;
                this.music = MidiPlayer.load("/sound/story.mid");
                this.music.play(true);
                this.phase = 1;
                return;
            }
            case 1: {
                ++this.timer;
                // Each token is held for 61 updates, since the timer resets to 0 after a read and
                // the next read comes when it passes 60.
                if (this.timer > 60) {
                    try {
                        this.text = this.reader.nextToken();
                        this.timer = 0;
                    }
                    catch (NumberFormatException ex) {
                        System.out.println("AUTO PLAY :FILE EXCEPTION");
                        ex.printStackTrace();
                    }
                    catch (EOFException eofException) {
                        this.reader.close();
                        this.reader = null;
                        this.text = "\u5b8c\u7ed3";
                        this.phase = 2;
                        this.timer = 0;
                        return;
                    }
                    catch (IOException ex) {
                        System.out.println("AUTO PLAY :FILE EXCEPTION");
                        ex.printStackTrace();
                    }
                }
                // Fade: timer 0..15 brightens from black to 0xFFFFFF, the colour holds until 31,
                // timer 32..47 darkens back to black, and it stays black until the next read.
                if (this.timer < 16) {
                    this.fadeColor = 0x111111 * this.timer;
                }
                if (this.timer >= 32 && this.timer < 48) {
                    this.fadeColor = 0x111111 * (47 - this.timer);
                    return;
                }
                break;
            }
            case 2: {
                ++this.timer;
                if (this.timer < 16) {
                    this.fadeColor = 0x111111 * this.timer;
                }
                // Input is ignored for the first 20 updates of the caption.
                if (this.timer > 20 && this.game.consumeReleased(-1)) {
                    this.music.stop();
                    MenuScreen.showIntro = true;
                    this.game.setScreen(new MenuScreen());
                    return;
                }
                break;
            }
            case 3: {
                return;
            }
            default: {
                this.phase = 0;
                break;
            }
        }
    }

    @Override
    public final void paint(final Graphics g) {
        switch (this.phase) {
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                return;
            }
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.setFont(GameConfig.smallFont);
                g.setColor(this.fadeColor);
                // Token text is centred, with its baseline at the screen's middle; the caption
                // below sits in the bottom-right corner.
                g.drawString(this.text, 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                return;
            }
            case 2: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.setFont(GameConfig.largeFont);
                g.setColor(this.fadeColor);
                g.drawString(this.text, 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void keyPressed(final int key) {
    }

    @Override
    public final void keyReleased(final int key) {
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onLeave() {
    }

    @Override
    public final void showNotify() {
    }

    @Override
    public final void hideNotify() {
    }
}
