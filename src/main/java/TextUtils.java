/*
 * Builds item text for a game client: name tables for stat slots, a digit-grouping formatter, a
 * color chosen from marker substrings in an item's name, and a text for each item type.
 * showItemInfo and compareItems write multi-line descriptions to GameScreen.chatPanel by reading a
 * Card's char stats array at fixed slots: 0 is the required level, 1–4 combat stats, 5–10 skill
 * bonuses, 11–21 gem bonuses, 22 the socket count, and the last three slots a packed upgrade/bind
 * value followed by a two-number pair. Values are read unsigned through 0xFFFF masks. useItem
 * checks level and class before sending a use action to the server.
 */
import javax.microedition.lcdui.Graphics;

public final class TextUtils {

    /**
     * Eleven labels indexed by gem slot i (stats[i + 11]). The first six match baseSkillNames in
     * order and the last five match martialSkillNames.
     */
    public static final String[] skillNames = {
        "T\u0103ng ma\u0301u", "Dame", "\u0110a\u0301nh nhanh", "Ne\u0301 tra\u0301nh", "T\u00e2\u0301n c\u00f4ng", "Thu\u0309",
        "Force", "Sa\u0301ng ta\u0323o", "Tri\u0301 tu\u00ea\u0323", "Th\u00ea\u0309 l\u01b0\u0323c", "Ne\u0301 tra\u0301nh (NT)"
    };

    /**
     * Labels stats[1..5] of type-4 items in showItemInfo.
     */
    public static final String[] martialSkillNames = {
        "Force", "Sa\u0301ng ta\u0323o", "Tri\u0301 tu\u00ea\u0323", "Th\u00ea\u0309 l\u01b0\u0323c", "Ne\u0301 tra\u0301nh (NT)"
    };

    /**
     * Labels skill slots stats[5..10] for equipment of type 60 or below.
     */
    public static final String[] baseSkillNames = {
        "T\u0103ng ma\u0301u", "Dame", "\u0110a\u0301nh nhanh", "Ne\u0301 tra\u0301nh", "T\u00e2\u0301n c\u00f4ng", "Thu\u0309"
    };

    /**
     * Labels skill slots stats[5..10] for type above 60. Index 0 matches baseSkillNames[0], but
     * indexes 1–5 name different skills, so slot i means a different skill in the two tables.
     */
    public static final String[] classSkillNames = {
        "T\u0103ng ma\u0301u", "Force", "Sa\u0301ng ta\u0323o", "Tri\u0301 tu\u00ea\u0323", "Th\u00ea\u0309 l\u01b0\u0323c", "Ne\u0301 tra\u0301nh (NT)"
    };

    /**
     * Labels combat slots stats[1..4] in both display methods.
     */
    public static final String[] combatStatNames = {
        "T\u00e2\u0301n c\u00f4ng", "Thu\u0309", "Dame", "Ne\u0301 tra\u0301nh"
    };
    /**
     * Indexed by the low byte of the third-to-last stat, so that byte must be 0–3.
     */
    public static final String[] bindStatusNames = {
        "不绑定", "H.hoa\u0301 R.bu\u00f4\u0323c", "T.bi\u0323 ch\u01b0a du\u0300ng", "\u0110a\u0303 R.bu\u00f4\u0323c (KHO\u0301A)"
    };
    /**
     * Indexed by statGroupOf, which returns 0–4. Unlike the other tables, this field is not final.
     */
    public static String[] colorNames = {
        "红", "黄", "蓝", "绿", "?"
    };

    public static String formatNumber(int amount) {
        StringBuffer buf = new StringBuffer();
        // The sign is written first and the rest works on the magnitude, so -1234 becomes "-1
        // 234".
        if (amount < 0) {
            buf.append("-");
            amount = -amount;
        }
        String digits = Integer.toString(amount);
        int len = digits.length();
        // When the length is a multiple of three, offset is 0. For example, 123456 gets one space
        // before i = 3, giving "123 456".
        int offset = len % 3;
        for (int i = 0; i < len; i++) {
            // A space goes before every third digit counted from the end, never before the first.
            // For example, 1234567 has len 7 and offset 1, so spaces fall before i = 1 and i = 4,
            // giving "1 234 567".
            if (i > 0 && (i - offset) % 3 == 0) {
                buf.append(" ");
            }
            buf.append(digits.substring(i, i + 1));
        }
        return buf.toString();
    }

    public static void drawItemIcon(Graphics g, int x, int y, Card card) {
        // Only the low eight bits are kept, so a value of -1 is drawn as icon 255.
        int icon = card.iconIndex & 0xFF;
        ImageRenderer.drawIcon(g, icon, x, y, null);
    }

    public static boolean isSpecialItem(Card card) {
        byte type = card.type;
        // Types 41–92 are the equipment band that compareItems, showItemInfo and useItem also
        // test.
        if (type < 41 || type > 92) {
            return false;
        }
        char[] stats = card.stats;
        if (stats != null) {
            int last = stats.length;
            // Returns true only when the bind index equals 2. For example, a packed 0x0302 (level
            // 3, index 2) passes, while 0x0300 or 0x0201 fails.
            if (last > 0) {
                // third-to-last stat: high byte is the upgrade level, low byte the binding status
                return stats[last - 3] != 0 && (stats[last - 3] & 0xFF) == 2;
            }
        }
        return false;
    }

    public static String colorForQuality(String name) {
        // Marker groups are tested in a fixed order, so a name containing markers from several
        // groups takes the color of the first matching group. A name with no marker keeps ffffff.
        String color = "ffffff";
        if (name.indexOf("好汉的") != -1) {
            color = "40f651";
        } else if (name.indexOf("义士的") == -1
                && name.indexOf("破碎的") == -1
                && name.indexOf("崩坏的") == -1
                && name.indexOf("陈旧的") == -1
                && name.indexOf("一等") == -1
                && name.indexOf("一级") == -1) {
            // If any of these three markers is present, the else branch gives 00a0e9. Otherwise
            // the later groups are tried in order, and a name that reaches none of them stays
            // ffffff.
            if (name.indexOf("侠客的") == -1 && name.indexOf("二等") == -1 && name.indexOf("二级") == -1) {
                if (name.indexOf("高手的") != -1 || name.indexOf("完整的") != -1 || name.indexOf("精致的") != -1
                        || name.indexOf("完美的") != -1 || name.indexOf("不凡的") != -1 || name.indexOf("三等") != -1
                        || name.indexOf("三级") != -1) {
                    color = "eb40f6";
                } else if (name.indexOf("宗师的") != -1 || name.indexOf("四等") != -1 || name.indexOf("四级") != -1) {
                    color = "f69140";
                } else if (name.indexOf("神秘的") != -1 || name.indexOf("五等") != -1 || name.indexOf("五级") != -1
                        || name.indexOf("六级") != -1 || name.indexOf("七级") != -1 || name.indexOf("八级") != -1) {
                    color = "f7ec34";
                }
            } else {
                color = "00a0e9";
            }
        } else {
            color = "00ffff";
        }
        return color;
    }

    /**
     * Uses the same name markers as the eb40f6, f69140 and f7ec34 groups of colorForQuality, but
     * not their numeric-rank markers. It returns 2, 3, 4 or 0 and never 1.
     */
    public static byte levelTierOf(String name) {
        byte tier = 0;
        if (name.indexOf("高手的") != -1 || name.indexOf("完整的") != -1 || name.indexOf("精致的") != -1
                || name.indexOf("完美的") != -1 || name.indexOf("不凡的") != -1) {
            tier = 2;
        } else if (name.indexOf("宗师的") != -1) {
            tier = 3;
        } else if (name.indexOf("神秘的") != -1) {
            tier = 4;
        }
        return tier;
    }

    /**
     * Exact type pairs are tested before the ranges, so 43–46 and 51–56 get their own text ahead
     * of the 41–56 catch-all, which is left with 41, 42 and 47–50. Types 57–60, 5–15, 23 and
     * anything above 92 fall through to "".
     */
    private static String describeType(Card card) {
        String desc = "";
        byte type = card.type;
        if (type == 1) {
            desc = "Nguy\u00ean li\u00ea\u0323u e\u0301p \u0111\u00f4\u0300";
        } else if (type == 2) {
            desc = "Sinh l\u00f4\u0323(MA\u0301U)";
        } else if (type == 3) {
            desc = "N\u0103ng l\u00f4\u0323(MANA)";
        } else if (type == 4) {
            desc = "Th\u01b0\u0323c ph\u00e2\u0309m";
        } else if (type == 16) {
            desc = "Ha\u0300ng hoa\u0301 huy\u00ea\u0300n bi\u0301";
        } else if (type == 17) {
            desc = "H.hoa\u0301 \u0111\u0103\u0323c bi\u00ea\u0323t.";
        } else if (type == 18) {
            desc = "Ti\u0301n v\u00e2\u0323t nhi\u00ea\u0323m vu\u0323.";
        } else if (type == 19) {
            desc = "Ha\u0300ng hoa\u0301 nhi\u00ea\u0323m vu\u0323.";
        } else if (type == 20) {
            desc = "\u0110a\u0303 R.bu\u00f4\u0323c (KHO\u0301A)";
        } else if (type == 21) {
            desc = "H.hoa\u0301 ng\u01b0\u0323 ca\u0301c";
        } else if (type == 22) {
            desc = "请帖";
        } else if (type == 24) {
            desc = "兽魂";
        } else if ((type == 51) || (type == 43)) {
            desc = "\u0110\u00f4\u0300 Thi\u00ea\u0301u l\u00e2m";
        } else if ((type == 52) || (type == 44)) {
            desc = "\u0110\u00f4\u0300 T\u01b0\u01a1ng D\u01b0\u01a1ng";
        } else if ((type == 53) || (type == 45)) {
            desc = "\u0110\u00f4\u0300 Ca\u0301i Bang";
        } else if ((type == 54) || (type == 46)) {
            desc = "\u0110\u00f4\u0300 M\u00f4\u0323 dung";
        } else if ((type == 55) || (type == 56)) {
            desc = "新手专用";
        } else if ((type >= 41) && (type <= 56)) {
            desc = "\u0110\u00f4\u0300 du\u0300ng chung";
        } else if ((type >= 61) && (type <= 68)) {
            desc = "南少林套装";
        } else if ((type >= 69) && (type <= 76)) {
            desc = "襄阳卫套装";
        } else if ((type >= 77) && (type <= 84)) {
            desc = "清风寨套装";
        } else if ((type >= 85) && (type <= 92)) {
            desc = "慕容府套装";
        }
        return desc;
    }

    public static void compareItems(Card card1, Card card2) {
        String typeDesc1 = describeType(card1);
        String color1 = colorForQuality(card1.name);
        // addMessage opens the output and every later line uses appendMessage, so both items'
        // headers appear before any check that can stop the method.
        GameScreen.chatPanel.addMessage("<颜色ff00ff>T.bi\u0323 hi\u00ea\u0323n \u0111ang du\u0300ng");
        GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色").append(color1).append(">").append(card1.name).toString());
        GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>").append(typeDesc1).toString());
        String typeDesc2 = describeType(card2);
        String color2 = colorForQuality(card2.name);
        GameScreen.chatPanel.appendMessage("<颜色ff00ff>T.bi\u0323 mu\u00f4\u0301ng so sa\u0301nh");
        GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色").append(color2).append(">").append(card2.name).toString());
        GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>").append(typeDesc2).toString());
        // Both cards must be equipment. Otherwise one red line is added and no stats are compared.
        if (card1.type < 41 || card1.type > 92 || card2.type < 41 || card2.type > 92) {
            GameScreen.chatPanel.addMessage("<颜色ff0000> Kh\u00f4ng pha\u0309i la\u0300 t.bi\u0323 kh\u00f4ng so sa\u0301nh \u0111\u01b0\u01a1\u0323c.");
            return;
        }
        char[] stats1 = card1.stats;
        char[] stats2 = card2.stats;
        // Both stats arrays must be non-empty. If either is empty, only the names and type texts
        // are printed.
        if (stats1 != null && stats1.length != 0 && stats2 != null && stats2.length != 0) {
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>C\u00e2\u0301p \u0111\u00f4\u0323  ").append(0xFFFF & stats1[0]).append(" >> ").append(0xFFFF & stats2[0]).toString());
            // Each combat line appears when either side has a nonzero value, so a stat present on
            // only one item still shows as "x >> 0" or "0 >> y".
            for (int i = 0; i < 4; i++) {
                if ((stats1[i + 1] != 0) || (stats2[i + 1] != 0)) {
                    GameScreen.chatPanel.appendMessage(new StringBuffer().append(combatStatNames[i]).append(" ").append(0xFFFF & stats1[i + 1]).append(" >> ").append(0xFFFF & stats2[i + 1]).toString());
                }
            }
            // When both cards are on the same side of 60, slot i has one label for both and is
            // printed as a single pair. Otherwise each side is printed separately against 0, using
            // its own table. For example, with card1 of type 50 and card2 of type 65, stats1[5] is
            // labeled baseSkillNames[0] while stats2[6] is labeled classSkillNames[1].
            if (((card1.type > 60) && (card2.type > 60)) || ((card1.type <= 60) && (card2.type <= 60))) {
                for (int i = 0; i < 6; i++) {
                    if ((stats1[i + 5] != 0) || (stats2[i + 5] != 0)) {
                        if (card1.type > 60) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(classSkillNames[i]).append(" ").append(0xFFFF & stats1[i + 5]).append(" >> ").append(0xFFFF & stats2[i + 5]).toString());
                        } else {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(baseSkillNames[i]).append(" ").append(0xFFFF & stats1[i + 5]).append(" >> ").append(0xFFFF & stats2[i + 5]).toString());
                        }
                    }
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    if (stats1[i + 5] != 0) {
                        if (card1.type > 60) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(classSkillNames[i]).append(" ").append(0xFFFF & stats1[i + 5]).append(" >> 0").toString());
                        } else {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(baseSkillNames[i]).append(" ").append(0xFFFF & stats1[i + 5]).append(" >> 0").toString());
                        }
                    }
                    if (stats2[i + 5] != 0) {
                        if (card2.type > 60) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(classSkillNames[i]).append(" 0").append(" >> ").append(0xFFFF & stats2[i + 5]).toString());
                        } else {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(baseSkillNames[i]).append(" 0").append(" >> ").append(0xFFFF & stats2[i + 5]).toString());
                        }
                    }
                }
            }
            // Gem slots 11–21 are compared pairwise with skillNames labels.
            for (int i = 0; i < 11; i++) {
                if (stats1[i + 11] != 0 || stats2[i + 11] != 0) {
                    GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>\u0110a\u0301 qu\u0301y ").append(skillNames[i]).append(" ").append(0xFFFF & stats1[i + 11]).append(" >> ").append(0xFFFF & stats2[i + 11]).toString());
                }
            }
            int last1 = stats1.length;
            int last2 = stats2.length;
            // This line shows only if either packed upgrade/bind value is nonzero. The high byte
            // is shown as the level, and the low byte picks the bindStatusNames entry.
            if (stats1[last1 - 3] != 0 || stats2[last2 - 3] != 0) {
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>N.C\u00e2\u0301p tri\u0300nh \u0111\u00f4\u0323  ").append(stats1[last1 - 3] >> 8).append(" >> ").append(stats2[last2 - 3] >> 8).toString());
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>").append(bindStatusNames[stats1[last1 - 3] & 255]).append(" >> ").append(bindStatusNames[stats2[last2 - 3] & 255]).toString());
            }
            // The last two slots are printed for both cards with no condition, as "a/b >> c/d".
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>M.\u0111\u00f4\u0323 h\u01b0 ").append(0xFFFF & stats1[last1 - 2]).append("/").append(0xFFFF & stats1[last1 - 1]).append(" >> ").append(0xFFFF & stats2[last2 - 2]).append("/").append(0xFFFF & stats2[last2 - 1]).toString());
        }
    }

    public static void showItemInfo(int mode, Card card) {
        byte type;
        char[] stats;
        String typeDesc = describeType(card);
        String color = colorForQuality(card.name);
        // Modes -1, 0 and 1 each print a header before the name. Mode 1 uses appendMessage for
        // every line. Any other mode prints no header or name.
        if (mode == -1) {
            GameScreen.chatPanel.addMessage(new StringBuffer().append("<颜色").append(color).append(">").append(card.name).toString());
        } else if (mode == 0) {
            GameScreen.chatPanel.addMessage("<颜色ff00ff>T.bi\u0323 hi\u00ea\u0323n \u0111ang du\u0300ng");
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色").append(color).append(">").append(card.name).toString());
        } else if (mode == 1) {
            GameScreen.chatPanel.appendMessage("<颜色ff00ff>Kh\u00f4ng co\u0301 t.bi\u0323");
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色").append(color).append(">").append(card.name).toString());
        }
        // Type 24 skips the type text here and, below, the value line. Type 21 skips only the
        // value line.
        if ((type = card.type) != 24) {
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>").append(typeDesc).toString());
        }
        stats = card.stats;
        if ((type != 21) && (type != 24)) {
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("Tri\u0323 gia\u0301  ").append(card.value).toString());
        }
        // Type 24 is described from the Card's own fields instead of stats. Only positive
        // attributes are listed, exp and upgradePoints are always shown, and the early return
        // skips all stats handling.
        if (type == 24) {
            if (card.force > 0) {
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>S\u01b0\u0301c ma\u0323nh (SM) <颜色00ff00>").append(card.force).toString());
            }
            if (card.creativity > 0) {
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>Sa\u0301ng ta\u0323o (ST)  <颜色00ff00>").append(card.creativity).toString());
            }
            if (card.stamina > 0) {
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>Th\u00ea\u0309 l\u01b0\u0323c (TL) <颜色00ff00>").append(card.stamina).toString());
            }
            if (card.wisdom > 0) {
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>Tri\u0301 tu\u00ea\u0323 (TT) <颜色00ff00>").append(card.wisdom).toString());
            }
            if (card.evasion > 0) {
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>Ne\u0301 tra\u0301nh + Dame (NT)  <颜色00ff00>").append(card.evasion).toString());
            }
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>Kinh nghi\u00ea\u0323m  <颜色ffff00>").append(card.exp).toString());
            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>\u0110i\u00ea\u0309m T\u0103ng c\u00e2\u0301p  <颜色ffff00>").append(card.upgradePoints).toString());
            return;
        }
        if (stats != null && stats.length != 0) {
            // Consumables 2–4 and equipment 41–92 have structured stats. Any other type with stats
            // prints the raw char array as text at the final else.
            if (((type >= 2) && (type <= 4)) || ((type >= 41) && (type <= 92))) {
                String levelColor = "ffffff";
                int requiredLevel = 0xFFFF & stats[0];
                // The required level is colored ff0000 when it exceeds GameContext.player.level,
                // the same test useItem uses to refuse use.
                if (requiredLevel > GameContext.player.level) {
                    levelColor = "ff0000";
                }
                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色").append(levelColor).append(">Y\u00eau c\u00e2\u0300u C\u00e2\u0301p  ").append(0xFFFF & stats[0]).append("<颜色ffffff>").toString());
                // Types 2 and 3 show only stats[1]. Type 4 shows slots 1–5 with martial names,
                // omitting zeros, and always shows stats[6].
                if ((type == 2) || (type == 3)) {
                    GameScreen.chatPanel.appendMessage(new StringBuffer().append("T\u0103ng ta\u0301c du\u0323ng +").append(0xFFFF & stats[1]).toString());
                } else if (type == 4) {
                    for (int i = 0; i < 5; i++) {
                        if (stats[i + 1] != 0) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色55e947>").append(martialSkillNames[i]).append(" ").append(0xFFFF & stats[i + 1]).toString());
                        }
                    }
                    GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色fdf656>H\u00f4\u0303 tr\u01a1\u0323 c.n\u0103ng  ").append(0xFFFF & stats[6]).toString());
                } else {
                    for (int i = 0; i < 4; i++) {
                        if (stats[i + 1] != 0) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append(combatStatNames[i]).append(" ").append(0xFFFF & stats[i + 1]).toString());
                        }
                    }
                    for (int i = 0; i < 6; i++) {
                        if (stats[i + 5] != 0) {
                            // This is the same type > 60 split that
                            // compareItems uses to choose classSkillNames over baseSkillNames.
                            if (type > 60) {
                                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(classSkillNames[i]).append(" ").append(0xFFFF & stats[i + 5]).toString());
                            } else {
                                GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(baseSkillNames[i]).append(" ").append(0xFFFF & stats[i + 5]).toString());
                            }
                        }
                    }
                    int socketCount;
                    // The socket count is the high byte of stats[22]. One marker is added per
                    // nonzero gem slot, grouped the same way statGroupOf groups indexes, and then
                    // blank markers fill up to the count. For example, a count of 3 with gems in
                    // slots 0 and 7 gives "<增效20><增效14><增效0>". When filled is not below the count,
                    // no blank markers are added.
                    if (stats[22] != 0 && (socketCount = stats[22] >> 8) > 0) {
                        String text = "<颜色45f7f3>Ngo\u0323c/l\u00f4\u0303  ";
                        int filled = 0;
                        for (int i = 0; i < 11; i++) {
                            if (stats[i + 11] != 0) {
                                if ((i >= 6) && (i <= 10)) {
                                    text = new StringBuffer().append(text).append("<增效14>").toString();
                                } else if ((i == 4) || (i == 5)) {
                                    text = new StringBuffer().append(text).append("<增效16>").toString();
                                } else if ((i == 1) || (i == 3)) {
                                    text = new StringBuffer().append(text).append("<增效18>").toString();
                                } else if ((i == 2) || (i == 0)) {
                                    text = new StringBuffer().append(text).append("<增效20>").toString();
                                }
                                filled++;
                            }
                        }
                        for (int i = filled; i < socketCount; i++) {
                            text = new StringBuffer().append(text).append("<增效0>").toString();
                        }
                        if (text != "") {
                            GameScreen.chatPanel.appendMessage(text);
                        }
                    }
                    // Each gem line is prefixed with the colorNames entry for its statGroupOf
                    // group.
                    for (int i = 0; i < 11; i++) {
                        if (stats[i + 11] != 0) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色40f651>").append(colorNames[statGroupOf(i)]).append("\u0110a\u0301 qu\u0301y ").append(skillNames[i]).append(" +").append(0xFFFF & stats[i + 11]).toString());
                        }
                    }
                    int last = stats.length;
                    // The upgrade level line is shown only when the high byte is above 0, while
                    // the bind text is shown whenever the packed value is nonzero.
                    if (stats[last - 3] != 0) {
                        int upgradeLevel = stats[last - 3] >> 8;
                        int bindStatus = stats[last - 3] & 255;
                        if (upgradeLevel > 0) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>N.C\u00e2\u0301p tri\u0300nh \u0111\u00f4\u0323  ").append(upgradeLevel).toString());
                        }
                        if (bindStatus >= 0) {
                            GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>").append(bindStatusNames[bindStatus]).toString());
                        }
                    }
                    // The pair is labeled in white when the first value is above 10 and with a red
                    // label otherwise. For example, 10/50 gets the red form and 11/50 the white
                    // one.
                    if ((0xFFFF & stats[last - 2]) > 10) {
                        GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ffffff>M.\u0111\u00f4\u0323 h\u01b0 ").append(0xFFFF & stats[last - 2]).append("/").append(0xFFFF & stats[last - 1]).toString());
                    } else {
                        GameScreen.chatPanel.appendMessage(new StringBuffer().append("<颜色ff0000>\u0110\u00f4\u0300 h\u01b0 n\u0103\u0323ng  ").append(0xFFFF & stats[last - 2]).append("/").append(0xFFFF & stats[last - 1]).toString());
                    }
                }
            } else {
                GameScreen.chatPanel.appendMessage(new String(stats));
            }
        }
    }

    public static boolean useItem(Card card) {
        byte type = card.type;
        // These checks read stats[0], so items of these types must carry a stats array. A failed
        // check shows a message and returns false before any request is sent.
        if (((type >= 2) && (type <= 4)) || ((type >= 41) && (type <= 92))) {
            int requiredLevel = 0xFFFF & card.stats[0];
            if (requiredLevel > GameContext.player.level) {
                GameContext.messages.show("Kh\u00f4ng \u0111u\u0309 c\u00e2\u0301p\uff01", 16711680);
                return false;
            }
            if (type >= 61) {
                // Types 61–92 form four sets of eight, and (type - 61) / 8 gives 0–3, which must
                // equal classIndex - 2. For example, type 70 gives 1, so it needs classIndex 3.
                // That is the same class that type 52 (52 - 49) and type 44 (44 - 41) need, and
                // describeType gives 44 and 52 the same text.
                if (GameContext.player.getClassInfo().classIndex - 2 != (type - 61) / 8) {
                    GameContext.messages.show("\u0110\u00f4\u0300 kh\u00f4ng phu\u0300 h\u01a1\u0323p\uff01", 16711680);
                    return false;
                }
            } else if (type >= 51 && type <= 54) {
                if (GameContext.player.getClassInfo().classIndex != type - 49) {
                    GameContext.messages.show("\u0110\u00f4\u0300 kh\u00f4ng phu\u0300 h\u01a1\u0323p\uff01", 16711680);
                    return false;
                }
            } else if (type >= 43 && type <= 46 && GameContext.player.getClassInfo().classIndex != type - 41) {
                GameContext.messages.show("\u0110\u00f4\u0300 kh\u00f4ng phu\u0300 h\u01a1\u0323p\uff01", 16711680);
                return false;
            }
        }
        switch (type) {
            case 2:
                // Types 2 and 3 are refused unless both counters in their array are equal. A
                // successful use decrements the first counter before sending action 78, so a
                // second use is blocked until the counters match again.
                if (GameContext.medicineCounts[0] != GameContext.medicineCounts[1]) {
                    GameContext.messages.show("Thu\u00f4\u0301c \uff01", 16711680);
                    return false;
                }
                GameContext.medicineCounts[0]--;
                GameContext.cardController.sendAction(card, 78);
                return true;
            case 3:
                if (GameContext.pillCounts[0] != GameContext.pillCounts[1]) {
                    GameContext.messages.show("Thu\u00f4\u0301c \uff01", 16711680);
                    return false;
                }
                GameContext.pillCounts[0]--;
                GameContext.cardController.sendAction(card, 78);
                return true;
            case 4:
            case 15:
            case 16:
            case 17:
                GameContext.cardController.sendAction(card, 78);
                return true;
            // Type 21 is sent as request 117 with parameters {1, itemId} instead of action 78.
            case 21:
                int[] params = new int[2];
                params[1] = card.itemId;
                params[0] = 1;
                GameContext.sendRequest(params, 117);
                return true;
            // Equipment and every other unlisted type return true without sending anything.
            default:
                return true;
        }
    }

    /**
     * Each queue is checked on its own, so both the request 47 and the action 94 can be sent in
     * one call. Neither carries parameters.
     */
    public static void notifyPendingActions() {
        if (PendingQueue.pendingItems.size() > 0) {
            GameContext.sendRequest(null, 47);
        }
        if (PendingQueue.pendingSkills.size() > 0) {
            GameContext.sendAction(null, 94);
        }
    }

    /**
     * Maps gem slot indexes to colorNames groups: 6–10 give 0, 4–5 give 1, 1 and 3 give 2, and 0
     * and 2 give 3. Any index outside 0–10 gives 4, the last colorNames entry.
     */
    private static byte statGroupOf(int index) {
        if ((index >= 6) && (index <= 10)) {
            return 0;
        }
        if ((index == 4) || (index == 5)) {
            return 1;
        }
        if ((index == 1) || (index == 3)) {
            return 2;
        }
        return (byte) (((index == 2) || (index == 0)) ? 3 : 4);
    }
}
