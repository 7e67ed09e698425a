/**
 * \brief 雪碧图帧数据
 */
final class FrameData {
	public byte  type;
	public byte  layer;
	public short srcX;
	public short srcY;
	public short width;
	public short height;
	
	/**
	 * Each int argument is narrowed by a cast: type and layer keep the low 8 bits and the rest the
	 * low 16, so out-of-range values wrap.
	 */
	public FrameData(int type, int srcX, int srcY, int layer, int width, int height) {
		this.type   = (byte)type;
		this.srcX   = (short)srcX;
		this.srcY   = (short)srcY;
		this.layer  = (byte)layer;
		this.width  = (short)width;
		this.height = (short)height;
	}
	
}
