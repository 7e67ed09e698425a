/**
 * Two fixed arrays of Chinese interface strings: action-key prompts and in-game menu labels.
 */
public final class MenuText {
    
    public static final String[] keyHelp = {
        "按5键拾取", "按5键调查", "按5键保存",
    };
    
    public static final String[] menuItems = {
        "返回游戏", "打开背包", "查看地图", "选项设置", "帮助说明", "回主菜单",
    };
}
