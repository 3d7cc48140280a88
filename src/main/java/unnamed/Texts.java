package unnamed;

/**
 * Texts of the title menu: helpTexts[0] for 帮助 (entry 3) and [1] for 关于我们 (entry 4).
 * ScrollText wraps them to its width; \n starts a new line.
 */
public final class Texts {
    public static String[] helpTexts = {
            "操作说明\n"
                    + "方向键或数字键2、4、6、8：行走，在菜单中移动光标。\n"
                    + "5键或确认键：与面前的人物交谈、调查，在菜单中确认。\n"
                    + "左软键：在菜单和战斗中确认。\n"
                    + "右软键：在地图上打开游戏菜单，在菜单中返回，剧情中略过。\n"
                    + "\n"
                    + "游戏说明\n"
                    + "在各地行走、与人交谈来推进剧情。游戏菜单中可以查看人物、装备、物品和任务，并可存档。"
                    + "战斗中为每位同伴选择攻击、技能、防御、物品或逃跑，击败敌人可获得经验和金钱。",
            "关于我们\n"
                    + "一款武侠题材的角色扮演游戏，适用于240×320屏幕的手机。\n"
                    + "版本 1.0"
    };
}
