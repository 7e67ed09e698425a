/**
 * Plain record of an entry's kind, label and text; the public constructor delegates to the private
 * one, which stores only those three.
 */
public final class TextEntry{
	
	public byte kind;             // 项目类型
	public String label;           // 菜单项按钮标签
	public String text;            // 项目或标题文本
	
	private TextEntry(byte kind, byte index, String label, String text) {
		this.kind  = kind;
		this.label = label;
		this.text  = text;
	}
	
	public TextEntry(byte kind, byte index, String label, String text, int unused) {
		this(kind, index, label, text);
	}
	
}
