/*
 * Contract for what GameCanvas2 shows: update then paint each frame, raw key codes on press and
 * release, onLeave and onEnter on setScreen, and forwarded show and hide notices.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
	/**
	 * 每帧调用一次，包含屏幕的处理逻辑。
	 */
	public void update();

	/**
	 * 每帧调用一次，绘制屏幕。
	 */
	public void paint(Graphics g);

	/**
	 * 当这个屏幕是当前屏幕时，对应的按键按下时调用。
	 */
	public void keyPressed(int keyCode);

	/**
	 * 当这个屏幕是当前屏幕时，对应的按键松开时调用。
	 */
	public void keyReleased(int keyCode);

	/**
	 * 当这个屏幕成为当前屏幕时调用
	 */
	public void onEnter();

	/**
	 * 当这个屏幕不再是当前屏幕时调用
	 */
	public void onLeave();

	public void showNotify();

	public void hideNotify();
}
