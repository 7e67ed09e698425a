/*
 * Full-screen canvas that drives the current Screen: run loops while running is true, calling
 * update, then repaint and serviceRepaints, then sleeping for what is left of frameDelay. paint
 * has the screen draw into a 176 by 208 off-screen image and copies that image to (72, 10) on a
 * black 320 by 240 area. Key events are folded into two bit masks, keyHeld and keyPushed, where
 * each mapped key code gets its own bit and direction and fire keys also set a shared bit. Screens
 * poll the masks through consumeReleased and consumePressed and also receive the raw key code.
 * setScreen switches screens and runs the old screen's onLeave and the new one's onEnter.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable{
	/**
	 * \brief 游戏帧周期（毫秒）
	 * 
	 * 游戏主循环每帧调用一次 Screen::update 和 paint。
	 */
	public int frameDelay = 50;
	
	/**
	 * \brief 当前屏幕
	 * 
	 * 屏幕接管游戏的绘制权和输入，提供高层次的 API 实现游戏逻辑。
	 */
	private Screen screen;
	
	/**
	 * \brief 工作开关
	 */
	private boolean running;
	
	/**
	 * \brief 绘图目标。
	 */
	private Image buffer;
	
	/**
	 * \brief 统一键盘实现
	 * 
	 * keyHeld   记录当前按住的按键。
	 * keyPushed 记录按下后尚未被读取的按键，松开或读取时清除。
	 * 方向键与数字键 2/8/4/6/5 还共用方向位：
	 * 0x100000 上，0x200000 下，0x400000 左，0x800000 右，0x1000000 确认。
	 */
	private  int keyHeld    = 0;
	private  int keyPushed  = 0;
	
	// 默认构造函数
	public GameCanvas2(){
		// 设置全屏
		this.setFullScreenMode(true);
		// 不运行
		running = false;
		// Screens draw in this 176 by 208 space; paint copies the result to (72, 10), so screen
		// coordinates never include that offset.
		buffer = Image.createImage(176, 208);
	}
	
	public final void paint(Graphics g) {
		// 初始化绘制环境
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);

		// 交给 Screen 处理后续
		Graphics buffer = this.buffer.getGraphics();
		if (screen != null) {
			screen.paint(buffer);
		}
		
		// 清除旧图像
		g.setColor(0, 0, 0);
		// The black fill right before the copy leaves everything outside the copied image black.
		g.fillRect(0, 0, 320, 240);

		// 将结果传递给屏幕
		g.drawImage(this.buffer, 72, 10, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Each pass is timed from loopStartTime, so both update and paint time count against
	 * frameDelay.
	 */
	public final void run() {
		long loopStartTime;
		long sleepTime;
		
		running = true;
		
		while (running) {
			// 游戏逻辑
			loopStartTime = System.currentTimeMillis();
			if (screen != null) {
				screen.update();
			} else {
				System.out.println("Current Screen is Null");
			}
			
			// serviceRepaints waits for the pending paint to finish, so this frame is drawn before
			// the next update starts.
			repaint();
			serviceRepaints();
			
			// 固定帧率
			if ( (sleepTime = (loopStartTime + frameDelay) - System.currentTimeMillis()) > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Every mapped key sets the same bit in both masks. The arrows and digits 2, 4, 6 and 8 also
	 * set their direction bit, and -5 and '5' set the confirm bit, so either key of a pair
	 * satisfies a check on the shared bit. The raw code is then passed to the screen.
	 */
	protected final void keyPressed(int keyCode) {
		switch (keyCode)
		{
		case -7: keyHeld |= 0x40000; keyPushed |= 0x40000; break;
		case -6: keyHeld |= 0x20000; keyPushed |= 0x20000; break;
		case -5: keyHeld |= 0x10000; keyPushed |= 0x10000;
		keyHeld   |= 0x1000000;
		keyPushed |= 0x1000000;
		break;
		case -4: keyHeld |= 0x8000; keyPushed |= 0x8000;
		keyHeld   |= 0x800000;
		keyPushed |= 0x800000;
		break;
		case -3: keyHeld |= 0x4000; keyPushed |= 0x4000;
		keyHeld   |= 0x400000;
		keyPushed |= 0x400000;
		break;
		case -2: keyHeld |= 0x2000; keyPushed |= 0x2000;
		keyHeld   |= 0x200000;
		keyPushed |= 0x200000;
		break;
		case -1: keyHeld |= 0x1000; keyPushed |= 0x1000;
		keyHeld   |= 0x100000;
		keyPushed |= 0x100000;
		break;
		case '#': keyHeld |= 0x800; keyPushed |= 0x800; break;
		case '*': keyHeld |= 0x400; keyPushed |= 0x400; break;
		case '0': keyHeld |= 1; keyPushed |= 1; break;
		case '1': keyHeld |= 2; keyPushed |= 2; break;
		case '2': keyHeld |= 4; keyPushed |= 4;
		keyHeld   |= 0x100000;
		keyPushed |= 0x100000;
		break;
		case '3': keyHeld |= 8; keyPushed |= 8; break;
		case '4': keyHeld |= 0x10; keyPushed |= 0x10;
		keyHeld   |= 0x400000;
		keyPushed |= 0x400000;
		break;
		case '5': keyHeld |= 0x20; keyPushed |= 0x20;
		keyHeld   |= 0x1000000;
		keyPushed |= 0x1000000;
		break;
		case '6': keyHeld |= 0x40; keyPushed |= 0x40;
		keyHeld   |= 0x800000;
		keyPushed |= 0x800000;
		break;
		case '7': keyHeld |= 0x80; keyPushed |= 0x80; break;
		case '8': keyHeld |= 0x100; keyPushed |= 0x100;
		keyHeld   |= 0x200000;
		keyPushed |= 0x200000;
		break;
		case '9': keyHeld |= 0x200; keyPushed |= 0x200; break;
		default: break;
		}
		if (screen != null) {
			screen.keyPressed(keyCode);
		}
	}
	
	protected final void keyReleased(int keyCode) {
		// 共用的方向位只在同方向的另一个键也未按住时清除
		switch (keyCode)
		{
		// For example, with '2' and key -1 both held, releasing -1 clears 0x1000 but keeps
		// 0x100000, because bit 4 for '2' is still in keyHeld.
		case -7: keyHeld &= ~0x40000; keyPushed &= ~0x40000; break;
		case -6: keyHeld &= ~0x20000; keyPushed &= ~0x20000; break;
		case -5: keyHeld &= ~0x10000; keyPushed &= ~0x10000;
			if ((keyHeld & 0x20) == 0) {
				keyHeld &= 0xfeffffff;
				keyPushed &= 0xfeffffff;
			}
			break;
		case -4: keyHeld &= ~0x8000; keyPushed &= ~0x8000;
			if ((keyHeld & 0x40) == 0) {
				keyHeld &= ~0x800000;
				keyPushed &= ~0x800000;
			}
			break;
		case -3: keyHeld &= ~0x4000; keyPushed &= ~0x4000;
			if ((keyHeld & 0x10) == 0) {
				keyHeld &= ~0x400000;
				keyPushed &= ~0x400000;
			}
			break;
		case -2: keyHeld &= ~0x2000; keyPushed &= ~0x2000;
			if ((keyHeld & 0x100) == 0) {
				keyHeld &= ~0x200000;
				keyPushed &= ~0x200000;
			}
			break;
		case -1: keyHeld &= ~0x1000; keyPushed &= ~0x1000;
			if ((keyHeld & 4) == 0) {
				keyHeld &= ~0x100000;
				keyPushed &= ~0x100000;
			}
			break;
		case '#': keyHeld &= ~0x800; keyPushed &= ~0x800; break;
		case '*': keyHeld &= ~0x400; keyPushed &= ~0x400; break;
		case '0': keyHeld &= ~1; keyPushed &= ~1; break;
		case '1': keyHeld &= ~2; keyPushed &= ~2; break;
		case '2': keyHeld &= ~4; keyPushed &= ~4;
			if ((keyHeld & 0x1000) == 0) {
				keyHeld &= ~0x100000;
				keyPushed &= ~0x100000;
			}
			break;
		case '3': keyHeld &= ~8; keyPushed &= ~8; break;
		case '4': keyHeld &= ~0x10; keyPushed &= ~0x10;
			if ((keyHeld & 0x4000) == 0) {
				keyHeld &= ~0x400000;
				keyPushed &= ~0x400000;
			}
			break;
		case '5': keyHeld &= ~0x20; keyPushed &= ~0x20;
			if ((keyHeld & 0x10000) == 0) {
				keyHeld &= 0xfeffffff;
				keyPushed &= 0xfeffffff;
			}
			break;
		case '6': keyHeld &= ~0x40; keyPushed &= ~0x40;
			if ((keyHeld & 0x8000) == 0) {
				keyHeld &= ~0x800000;
				keyPushed &= ~0x800000;
			}
			break;
		case '7': keyHeld &= ~0x80; keyPushed &= ~0x80; break;
		case '8': keyHeld &= ~0x100; keyPushed &= ~0x100;
			if ((keyHeld & 0x2000) == 0) {
				keyHeld &= ~0x200000;
				keyPushed &= ~0x200000;
			}
			break;
		case '9': keyHeld &= ~0x200; keyPushed &= ~0x200; break;
		default: break;
		}

		if (screen != null) {
			screen.keyReleased(keyCode);
		}
	}
	
	/**
	 * \brief 切换屏幕
	 */
	public final Screen setScreen(Screen s) {
		// The new screen is stored before the old one's onLeave runs. s must not be null, because
		// onEnter is called on it without a check. The return value is the replaced screen, or
		// null the first time.
		Screen prev = screen;
		screen = s;
		if (prev != null) {
			prev.onLeave();
		}
		s.onEnter();
		
		return prev;
	}
	
	/**
	 * \brief 检测某个按键是否正被按住，同时清除其未读取标记
	 */
	public final boolean consumePressed(int keyCode) {
		// The answer comes from keyHeld, so it stays true while the key is down; it also clears
		// the pending bit so that a later consumeReleased does not report the same press again.
		if ((keyHeld & keyCode) != 0) {
			keyPushed &= ~keyCode;
			return true;
		}
		
		return false;
	}
	
	/**
	 * \brief 检测某个按键是否被按下且尚未读取，读取后清除标记
	 */
	public final boolean consumeReleased(int keyCode) {
		// A mask with several bits matches if any of them is pending and then clears all of them;
		// for example, 0x1000 | 0x100000 consumes both key -1's bit and the up direction bit.
		if ((keyPushed & keyCode) != 0) {
			keyPushed &= ~keyCode;
			return true;
		}
		
		return false;
	}
	
	/**
	 * \brief 清除所有按键状态
	 */
	public final void clearKeys() {
		// Held bits are dropped too, so keys still physically down read as released until they are
		// pressed again.
		keyHeld = keyPushed = 0;
	}
	
	/**
	 * \brief 取按键码对应的游戏动作。
	 */
	public final int getGameAction(int keyCode) {
		// Unmapped keys return 0.
		switch (keyCode) {
		case -5: case '5': return FIRE;
		case -4: case '6': return RIGHT;
		case -3: case '4': return LEFT;
		case -2: case '8': return DOWN;
		case -1: case '2': return UP;
		default: return 0;
		}
	}
	
	protected final void showNotify() {
		if (screen != null) {
			screen.showNotify();
		}
	}
	
	protected final void hideNotify() {
		// Clearing keys on hide stops keys held during an interruption from staying set; the hero,
		// once there is one, is paused as well.
		clearKeys();
		if (GameCanvas.hero != null) {
			GameCanvas.hero.walking = false;
		}
		
		if (screen != null) {
			screen.hideNotify();
		}
	}
	
}
