/*
 * Checks TextUtils formatting, item-info lines and item use against the chat panel and loopback
 * peers. setUp gives the player level 10 and class index 2. card builds cards with item id 77,
 * which then shows up in request bodies. Lines are read back from the newest chat message.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TextUtilsTest {

    static final String RED = "<\u989c\u8272ff0000>";

    @Before
    public void setUp() throws Exception {
        Phone.start();
        GameContext.player.level = 10;
        GameContext.player.getClassInfo().classIndex = 2;
    }

    /** An equipment or medicine card; stats has 26 slots, set in pairs of index and value. */
    static Card card(int type, int... pairs) {
        Card card = new Card();
        card.type = (byte) type;
        card.name = "\u5251";
        card.itemId = 77;
        card.stats = new char[26];
        // Pairs are read two at a time, so an odd count would index past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            // Values are stored as chars and must fit in 16 bits; for example, (5 << 8) | 1 is
            // 1281.
            card.stats[pairs[i]] = (char) pairs[i + 1];
        }
        return card;
    }

    static Vector lines() {
        return (Vector) GameScreen.chatPanel.messages.lastElement();
    }

    static String lastLine() {
        return (String) lines().lastElement();
    }

    @Test
    public void formatNumberGroupsByThousandsAfterTheSign() {
        assertEquals("5", TextUtils.formatNumber(5));
        assertEquals("123", TextUtils.formatNumber(123));
        assertEquals("123 456", TextUtils.formatNumber(123456));
        assertEquals("1 234 567", TextUtils.formatNumber(1234567));
        // Digits are grouped in threes from the right and joined by spaces, with the minus sign
        // kept in front: -1234 gives "-1 234".
        assertEquals("-1 234", TextUtils.formatNumber(-1234));
    }

    @Test
    public void qualityColourAndTierTakeTheFirstMatchingGroup() {
        // A name that matches several groups takes the first group checked, and a name that
        // matches none is white.
        assertEquals("40f651", TextUtils.colorForQuality("\u597d\u6c49\u7684\u5b97\u5e08\u7684"));
        assertEquals("00ffff", TextUtils.colorForQuality("\u4e00\u7ea7"));
        assertEquals("00a0e9", TextUtils.colorForQuality("\u4fa0\u5ba2\u7684"));
        assertEquals("eb40f6", TextUtils.colorForQuality("\u4e09\u7b49"));
        assertEquals("f69140", TextUtils.colorForQuality("\u5b97\u5e08\u7684"));
        assertEquals("f7ec34", TextUtils.colorForQuality("\u516b\u7ea7"));
        assertEquals("ffffff", TextUtils.colorForQuality("\u5251"));
        assertEquals(2, TextUtils.levelTierOf("\u5b8c\u7f8e\u7684"));
        assertEquals(3, TextUtils.levelTierOf("\u5b97\u5e08\u7684"));
        assertEquals(4, TextUtils.levelTierOf("\u795e\u79d8\u7684"));
        // levelTierOf gives 2, 3 and 4 for these names and 0 for a name in none of its groups.
        assertEquals(0, TextUtils.levelTierOf("\u4e09\u7b49"));
    }

    @Test
    public void specialItemIsEquipmentWithBindStatus2() {
        // Only type 41 with slot 23 holding 0x0302 counts. 0x0303 differs in the low byte, and
        // type 2 is not equipment.
        assertTrue(TextUtils.isSpecialItem(card(41, 23, 0x0302)));
        assertFalse(TextUtils.isSpecialItem(card(41, 23, 0x0303)));
        assertFalse(TextUtils.isSpecialItem(card(2, 23, 0x0302)));
    }

    @Test
    public void itemInfoOfASoulListsItsAttributesWithoutTypeOrValue() {
        Card soul = new Card();
        soul.type = 24;
        soul.name = "\u517d\u9b42";
        soul.force = 5;
        soul.exp = 7;
        soul.upgradePoints = 2;
        // A soul keeps its attributes in fields, and its stats stay null.
        TextUtils.showItemInfo(-1, soul);
        Vector lines = lines();
        assertEquals(4, lines.size());
        assertEquals("<\u989c\u8272ffffff>\u517d\u9b42", lines.elementAt(0));
        assertTrue(((String) lines.elementAt(1)).endsWith("(SM) <\u989c\u827200ff00>5"));
        assertTrue(((String) lines.elementAt(3)).endsWith("<\u989c\u8272ffff00>2"));
    }

    @Test
    public void itemInfoOfEquipmentShowsGemsEmptySocketsAndLowDurabilityInRed() {
        // Sets slot 0 to 30, 1 to 10, 11 to 2, 17 to 1, 22 to 0x300, 23 to 0x501, 24 to 5 and 25
        // to 100.
        Card sword = card(41, 0, 30, 1, 10, 11, 2, 17, 1, 22, 3 << 8, 23, (5 << 8) | 1, 24, 5, 25, 100);
        TextUtils.showItemInfo(0, sword);
        Vector lines = lines();
        assertEquals(12, lines.size());
        assertTrue(((String) lines.elementAt(4)).startsWith(RED));
        assertEquals("<\u989c\u827245f7f3>Ngo\u0323c/l\u00f4\u0303  <\u589e\u654820><\u589e\u654814><\u589e\u65480>",
                lines.elementAt(6));
        assertTrue(((String) lines.elementAt(8)).contains("\u7ea2\u0110a\u0301 qu\u0301y Force +1"));
        assertTrue(((String) lines.elementAt(9)).endsWith("  5"));
        // The last line is expected in red and reads 5/100.
        assertTrue(lastLine().startsWith(RED) && lastLine().endsWith("5/100"));

        Card scroll = card(1);
        scroll.stats = "note".toCharArray();
        // For a type 1 card, the text held in stats is expected as the last line, just as it is.
        TextUtils.showItemInfo(-1, scroll);
        assertEquals("note", lastLine());
    }

    @Test
    public void comparisonListsEachSideOfType60AgainstZeroAndRefusesNonEquipment() {
        // Slot 5 of the first card, 4, is set against 0 as "4 >> 0", and slot 6 of the second
        // card, 7, appears as "0 >> 7".
        TextUtils.compareItems(card(41, 5, 4), card(61, 6, 7));
        Vector lines = lines();
        assertTrue(lines.contains("<\u989c\u827240f651>T\u0103ng ma\u0301u 4 >> 0"));
        assertTrue(lines.contains("<\u989c\u827240f651>Force 0 >> 7"));

        TextUtils.compareItems(card(2), card(41));
        // A type 2 card makes a message of one red refusal line and nothing else.
        assertEquals(1, lines().size());
        assertTrue(lastLine().startsWith(RED + " Kh\u00f4ng pha\u0309i"));
    }

    @Test
    public void useItemRefusesLowLevelAndOtherFactionsEquipment() {
        int before = GameContext.messages.messages.size();
        // Slot 0 holds 11, one above the player's level 10, so the card is refused.
        assertFalse(TextUtils.useItem(card(41, 0, 11)));
        assertEquals(RED + "Kh\u00f4ng \u0111u\u0309 c\u00e2\u0301p\uff01", lastLine());
        int[] refused = {69, 52, 44};
        int[] fitting = {61, 51, 43};
        for (int i = 0; i < 3; i++) {
            assertFalse(TextUtils.useItem(card(refused[i])));
            assertTrue(TextUtils.useItem(card(fitting[i])));
        }
        // The refused level card and the three refused faction cards add one message each, and the
        // fitting cards add none, for 4 in all.
        assertEquals(before + 4, GameContext.messages.messages.size());
    }

    @Test
    public void medicineWaitsForTheAnswerToItsLastUse() throws Exception {
        Phone.Peer peer = Phone.logIn(new Phone.View(), 11);
        // Equal counts allow the first use.
        GameContext.medicineCounts = new int[] {3, 3};
        Card medicine = card(2);
        assertTrue(TextUtils.useItem(medicine));
        assertEquals(78, peer.read());
        // The use sends 78 with the item id 77 as its first int.
        assertEquals(77, peer.params().readInt());
        // A second use before the reply is refused, because the first use lowered the first count
        // from 3 to 2.
        assertFalse(TextUtils.useItem(medicine));
        assertTrue(lastLine().startsWith(RED + "Thu"));
        peer.echo();
        // The echo makes CardController copy 2 into the second count, so the counts are equal
        // again and use is allowed.
        Phone.await(() -> GameContext.medicineCounts[1] == 2);
        assertTrue(TextUtils.useItem(medicine));
    }

    @Test
    public void type21SendsRequest117WithOneAndTheItemId() throws Exception {
        Phone.View view = new Phone.View();
        Phone.Peer peer = Phone.logIn(view, 11);
        assertTrue(TextUtils.useItem(card(21)));
        assertEquals(117, peer.read());
        // 9 bytes: the command byte plus the ints 1 and 77.
        assertEquals(9, peer.body.length);
        DataInputStream params = peer.params();
        assertEquals(1, params.readInt());
        assertEquals(77, params.readInt());
        assertTrue(view.pending.containsKey(117));
    }

    @Test
    public void pendingActionsAnnounceOnlyTheQueuesThatHoldSomething() throws Exception {
        Phone.Peer peer = Phone.logIn(new Phone.View(), 11);
        // With both queues empty nothing is sent; with only skills, 94 is sent; with both, 47 and
        // then 94.
        TextUtils.notifyPendingActions();
        PendingQueue.pendingSkills.addElement("skill");
        TextUtils.notifyPendingActions();
        assertEquals(94, peer.read());
        PendingQueue.pendingItems.addElement("item");
        TextUtils.notifyPendingActions();
        assertEquals(47, peer.read());
        assertEquals(94, peer.read());
        // The queues are static, so they are emptied for later tests.
        PendingQueue.pendingItems.removeAllElements();
        PendingQueue.pendingSkills.removeAllElements();
    }

    @Test
    public void itemIconCellLandsAtTheGivenPoint() {
        Image image = Image.createImage(40, 40);
        Card card = card(1);
        card.iconIndex = 0x1ff;
        TextUtils.drawItemIcon(image.getGraphics(), 10, 12, card);
        int[] pixels = new int[40 * 40];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 40);
        // A new mutable image starts white, so grey at (10,12) and (25,27) with white at (9,12)
        // and (26,28) shows that the 16x16 cell covers exactly x 10 to 25 and y 12 to 27.
        assertEquals(0xff808080, pixels[12 * 40 + 10]);
        assertEquals(0xff808080, pixels[27 * 40 + 25]);
        assertEquals(0xffffffff, pixels[12 * 40 + 9]);
        assertEquals(0xffffffff, pixels[28 * 40 + 26]);
    }
}
