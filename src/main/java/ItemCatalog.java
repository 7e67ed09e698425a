/**
 * Holds a fixed table of eleven TextEntry objects, built once by the static initializer when the
 * class is initialized. Each entry is built from a byte equal to its own slot in items, a second
 * byte, two strings and an int. Slots 0 to 8 share the second byte 0 and carry a full second
 * string, while slots 9 and 10 use 1 and the placeholder "--". Callers read the public items array
 * directly; the reference is final, but its slots can still be reassigned.
 */
public final class ItemCatalog {
    public static final TextEntry[] items;

    static {
        // Length 11 matches the assignments below, slots 0 to 10, so no slot is left null.
        items = new TextEntry[11]; // items
        items[0] = new TextEntry((byte) 0, (byte) 0,
                "\u6c34\u6676\u94a5\u5319", "\u94a5\u5319\u4e0a\u9762\u9576\u7740\u4e00" +
                "\u9897\u5de8\u5927\u7684\u6c34\u6676\u3002", 6);
        items[1] = new TextEntry((byte) 1, (byte) 0,
                "\u739b\u7459\u94a5\u5319", "\u94a5\u5319\u4e0a\u9576\u5d4c\u7740\u9ec4" +
                "\u8272\u7684\u739b\u7459\uff0c\u8fd9\u5757\u739b\u7459\u597d\u50cf\u662f" +
                "\u4f5b\u6559\u4e2d\u5931\u4f20\u7684\u5b9d\u7269\u3002", 7);
        items[2] = new TextEntry((byte) 2, (byte) 0,
                "\u7425\u73c0\u94a5\u5319", "\u4e45\u8fdc\u7684\u7425\u73c0\uff0c\u7528" +
                "\u91cc\u64e6\u62ed\u8fd8\u662f\u80fd\u6cdb\u51fa\u5f53\u5e74\u7684\u8d35" +
                "\u65cf\u6c14\u606f\u3002", 8);
        items[3] = new TextEntry((byte) 3, (byte) 0,
                "\u6273\u5b50", "\u597d\u50cf\u662f\u65c1\u8fb9\u7684\u5c38\u4f53\u4e0a\u6389" +
                "\u51fa\u6765\u7684\uff0c\u96be\u9053\u8fd9\u4e4b\u524d\u4e5f\u6709\u4eba\u6765" +
                "\u8fc7\u8fd9\u91cc\uff1f", 9);
        items[4] = new TextEntry((byte) 4, (byte) 0,
                "\u77f3\u724c", "\u5468\u56f4\u4e00\u5708\u6709\u9f7f\u7684\u9ec4\u8272\u77f3" +
                "\u5757\uff0c\u4e0a\u9762\u4f9d\u7a00\u5370\u7740\u4e00\u4e9b\u6587\u5b57\u3002", 10);
        items[5] = new TextEntry((byte) 5, (byte) 0,
                "\u79d8\u94f6\u94a5\u5319", "\u5728\u9ed1\u6697\u4e2d\u4e5f\u80fd\u95ea" +
                "\u95ea\u53d1\u5149\u7684\u795e\u5947\u94a5\u5319\u3002", 11);
        items[6] = new TextEntry((byte) 6, (byte) 0,
                "\u9ec4\u91d1\u94a5\u5319", "\u7528\u9ec4\u91d1\u5236\u6210\u7684\u94a5\u5319\uff0c" +
                "\u94a5\u5319\u67c4\u662f\u4e00\u4e2a\u592a\u9633\u7684\u5f62\u72b6\u3002", 12);
        items[7] = new TextEntry((byte) 7, (byte) 0,
                "\u6447\u628a", "\u7b80\u5355\u7684\u516d\u89d2\u5f62\u6447\u628a\u3002", 13);
        items[8] = new TextEntry((byte) 8, (byte) 0,
                "\u94bb\u77f3\u94a5\u5319", "\u8fd9\u628a\u94a5\u5319\u7684\u67c4\u4e0a" +
                "\u9576\u4e86\u4e00\u5708\u5c0f\u7c92\u7684\u94bb\u77f3\u3002", 14);
        // The last int runs 6 to 14 over slots 0 to 8 but jumps to 18 and 19 here, so it is not
        // simply the slot plus six.
        items[9] = new TextEntry((byte) 9, (byte) 1,
                "\u5947\u602a\u7684\u5377\u8f74", "--", 18);
        items[10] = new TextEntry((byte) 10, (byte) 1,
                "\u7535\u6c60", "--", 19);
    }
}
