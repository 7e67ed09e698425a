/*
 * A light mask that tracks a target. follow places it 29 pixels (margin - 12) ahead of the target
 * in its facing direction, clamps it to the map, and stores x and y shifted left by 10. When
 * GameConfig.lightMode is on, paint blacks out everything but an 82-pixel square around that point
 * and draws the light image centred there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends MapObject{
	private Image image;
	private int margin = 41;        // 光照区域的半径
	private int screenWidth  = 176; // 屏幕宽
	private int screenHeight = 208; // 屏幕高
	
	public Player2(){
		// 加载资源
		image = ImageCache.getImage(10);
		// 设置边界
		bounds = new Sprite((short)0,(short)0,(short)0,(short)0);
		layer = 60;
	}

	/**
	 * 随目标对象移动
	 */
	public final void follow(Pickup target) {
		// For example, a target at pixel (100, 80) facing 2097152 gives dstY = 80 - 10 + 29 = 99
		// and dstX = 100; the four facing values are the up, down, left and right bits used in
		// GameCanvas2.
		int dstX = target.x >> 10;
		int dstY = (target.y >>10) - 6 -4;
		// 根据目标方向调整位置
		switch(target.facing){
		case 1048576:	dstY -=  margin - 12; break;
		case 2097152:	dstY +=  margin - 12; break;
		case 4194304:	dstX -=  margin - 12; break;
		case 8388608:	dstX +=  margin - 12; break;
		}
		// 防越界
		if (dstX < 0) dstX = 0;
		if (dstX > map.pixelWidth()) dstX = map.pixelWidth();
		if (dstY < 0) dstY = 0;
		if (dstY > map.pixelHeight()) dstY = map.pixelHeight();
		// 记录位置
		x = dstX << 10;
		y = dstY << 10;
	}

	public final void paint(Graphics g, int cameraLeft, int cameraTop) {
		if (GameConfig.lightMode){
			// 设置裁剪区域
			g.setClip(0, 0, 176, 208);
			// 实际显示位置
			int dstX = (x >> 10) + cameraLeft;
			int dstY = (y >> 10) + cameraTop;
			// 遮住光照区域以外的部分
			g.setColor(0);
			// The four rectangles form a pinwheel around the lit square; for example, at (88, 104)
			// everything outside x 47..129 and y 63..145 is covered.
			try{g.fillRect( 0, 0, dstX + margin, dstY - margin);} catch (Exception e) {};
			try{g.fillRect( dstX + margin, 0, screenWidth - margin - dstX, dstY + margin);} catch (Exception e) {};
			try{g.fillRect( 0, dstY - margin, dstX - margin, screenHeight - dstY + margin);} catch (Exception e) {};
			try{g.fillRect( dstX - margin, dstY + margin, screenWidth - dstX + margin, screenHeight - dstY - margin);} catch (Exception e) {};
			// 绘制光照图像
			g.drawImage(image, dstX, dstY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

}
