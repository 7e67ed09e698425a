/**
 * Keeps a doubly linked list of values and a shared read cursor, with the ordering rule left to
 * the subclass's compare. insert and reposition keep the list sorted by swapping values between
 * neighbouring nodes rather than relinking them, so a node can hold a different value after either
 * call. Links change only in prepend and remove. locate, remove and reposition find values by
 * reference (==), not by equals. next, previous, locate and rewind move the cursor, and remove
 * adjusts it when it touches the cursor's node.
 */
public abstract class ChainList {
    private final byte mode;// 所有模式的标识
    private int count; // 链表长
    private ChainNode head, tail; // 链表头尾部，在有序表中表尾为大
    /**
     * Node whose value the next call to next() or previous() returns; null means rewound or walked
     * off an end.
     */
    private ChainNode cursor = null; // 读取指针

    /*
     * 参数 mode 不生效，链表总是按模式 1 建立
     * */
    public ChainList(byte mode)
    {
        head = null;
        // With mode fixed to 1, insert and reposition keep values in ascending compare order from
        // head to tail.
        this.mode = (byte)1;
        count = 0;
    }

    /*
    * 插入元素；有序模式下新元素从表头起交换到合适位置
    * */
    public final void insert(Object value)
    {
        switch (mode)
        {
            case 0:
                prepend(value);
                break;

            case 1:
            {
                Object temp;
                ChainNode dest;
                prepend(value);
                dest = head;
                // The new value starts at the head and is swapped toward the tail while the
                // following value compares smaller. Example: with 2,5,9, inserting 6 gives
                // 6,2,5,9, then 2,6,5,9, then 2,5,6,9, and the walk stops because 9 is not
                // smaller.
                while ((dest != null) && (ChainNode.getNext(dest) != null))
                {
                    // An equal following value stops the walk because compare returns 0, so a new
                    // value sits before values equal to it.
                    if (this.compare(ChainNode.getValue(ChainNode.getNext(dest)), ChainNode.getValue(dest)) < 0)
                    {
                        temp = ChainNode.getValue(dest);
                        ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getNext(dest)));
                        ChainNode.setValue(ChainNode.getNext(dest), temp);
                        dest = ChainNode.getNext(dest);
                    }
                    else break;
                }
            }
            break;

            // Same walk with the test reversed, which gives descending order from head to tail.
            case 2:
            {
                Object temp;
                ChainNode dest;
                prepend(value);
                dest = head;
                while ((dest != null) && (ChainNode.getNext(dest) != null))
                {
                    if (this.compare(ChainNode.getValue(ChainNode.getNext(dest)), ChainNode.getValue(dest)) > 0)
                    {
                        temp = ChainNode.getValue(dest);
                        ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getNext(dest)));
                        ChainNode.setValue(ChainNode.getNext(dest), temp);
                        dest = ChainNode.getNext(dest);
                    }
                    else break;
                }
            }
        }
        // count rises once per call whatever the mode; prepend itself never changes it.
        count ++;
    }
    /*
    * 在表头插入新节点
    * */
    private void prepend(Object value)
    {
        // The new node is always linked in at the head, never the tail.
        ChainNode temp = new ChainNode(this);
        ChainNode.setValue(temp, value);
        if(head != null) // 链表非空，接在原表头之前
        {
            ChainNode.setPrev(head, temp);
            ChainNode.setNext(temp, head);
        }
        else // 链表空，新节点同时为表尾
        {
            tail = temp;
        }
        // head is set last so that the old head can still be reached while it is linked as the new
        // node's next.
        head = temp;
    }

    /*
    * 删除指定元素
    * */
    public final void remove(Object value)
    {
        switch(mode)
        {
            case 0:
                ChainNode dest = head;
                // Matching is by reference: an equal but distinct object is not found, and the
                // first node holding that exact object is taken.
                while ((dest != null) && (ChainNode.getValue(dest) != value)) {
                    dest = ChainNode.getNext(dest);
                }
                if(dest != null)
                {
                    // Joins the neighbours; with no prev the node was the head, and with no next
                    // it was the tail, so both ends stay right for a one-element list.
                    if (ChainNode.getPrev(dest) != null) ChainNode.setNext(ChainNode.getPrev(dest), ChainNode.getNext(dest));
                    else head = ChainNode.getNext(dest);
                    if (ChainNode.getNext(dest) != null) ChainNode.setPrev(ChainNode.getNext(dest), ChainNode.getPrev(dest));
                    else tail = ChainNode.getPrev(dest);
                }
                else{System.out.println("[ChainList.removeDisordered()]: Cannot Find Object"); return;}

                // A cursor on the removed node moves to its successor, so reading goes on with the
                // following value.
                if (cursor == dest) cursor = ChainNode.getNext(dest);
                count --;
                return;

            case 1:
            case 2:
                // dest is the variable declared under case 0; the switch body is one scope, so it
                // is reassigned here, not redeclared.
                dest = head;
                while ((dest != null) && (ChainNode.getValue(dest) != value)) {
                    dest = ChainNode.getNext(dest);
                }
                if(dest == null){System.out.println("[ChainList.removeOrdered()]: Cannot Find Object"); return;}
                // Ordered removal moves every later value back by one node and then cuts off the
                // tail node, so the order is kept without relinking the middle nodes. A cursor on a
                // later value moves back with it.
                while(ChainNode.getNext(dest) != null)
                {
                    if (cursor == ChainNode.getNext(dest)) cursor = dest;
                    ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getNext(dest)));
                    dest = ChainNode.getNext(dest);
                }
                // A cursor still on the cut-off node was on the removed tail value: nothing follows.
                if (cursor == dest) cursor = null;
                // Example: removing 5 from 2,5,6,9 shifts the values to 2,6,9,9, then unlinks the
                // last node, leaving 2,6,9 with tail on the node holding 9.
                if (ChainNode.getPrev(dest) != null)
                {
                    ChainNode.setNext(ChainNode.getPrev(dest), null);
                    tail = ChainNode.getPrev(dest);
                }
                else // 说明该元素为当前唯一元素
                {
                    head = null;
                    tail = null;
                }
                // Reached only when the value was found, because the not-found path returns early.
                count --;
        }
    }

    /*
    * 将读取指针定位到指定元素，找不到时抛出 IllegalArgumentException
    *
    * return : void
    * */
    public final void locate(Object value)
    {
        // The search restarts from head each time; on success the cursor rests on the match, so
        // next() returns that value first.
        cursor = head;
        while(cursor != null)
        {
            if(ChainNode.getValue(cursor) == value) return;
            cursor = ChainNode.getNext(cursor);
        }
        if(cursor == null)
        {
            System.out.println("[ChainList.locate()]: Cannot Find Object");
            throw new IllegalArgumentException();
        }
    }

    /*
    * 元素的值改变后，在有序表中重新确定它的位置；无序表中不做处理
    * */
    public final void reposition(Object value)
    {
        ChainNode dest = head;
        Object temp;
        while ((dest != null) && (ChainNode.getValue(dest) != value)) {
            dest = ChainNode.getNext(dest);
        }
        if (dest == null) {System.out.println("Cannot Find Object"); return;}
        switch (mode)
        {
            case 1:
                // Example: in 2,5,6,9, if 6 becomes 1, the walk gives 2,5,1,9, then 2,1,5,9, then
                // 1,2,5,9. dest is then the head, and the forward loop stops at once because 2 is
                // not smaller than 1.
                while ((dest != null) && (ChainNode.getPrev(dest) != null))
                {
                    if (compare(ChainNode.getValue(ChainNode.getPrev(dest)), ChainNode.getValue(dest)) > 0)
                    {
                        temp = ChainNode.getValue(dest);
                        ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getPrev(dest)));
                        ChainNode.setValue(ChainNode.getPrev(dest), temp);
                        dest = ChainNode.getPrev(dest); // 回撤
                    }
                    else break;
                }
                while(dest != null)
                {
                    // At the tail there is nothing left to compare, so the method ends here.
                    if(ChainNode.getNext(dest) == null) return;
                    if(compare(ChainNode.getValue(ChainNode.getNext(dest)), ChainNode.getValue(dest)) < 0)
                    {
                        temp = ChainNode.getValue(dest);
                        ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getNext(dest)));
                        ChainNode.setValue(ChainNode.getNext(dest), temp);
                        dest = ChainNode.getNext(dest); // 推进
                    }
                    else break;
                }
                break;

            // Mirror of case 1 for descending order: larger values move toward the head.
            case 2:
                while ((dest != null) && (ChainNode.getPrev(dest) != null))
                {
                    if (compare(ChainNode.getValue(ChainNode.getPrev(dest)), ChainNode.getValue(dest)) < 0)
                    {
                        temp = ChainNode.getValue(dest);
                        ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getPrev(dest)));
                        ChainNode.setValue(ChainNode.getPrev(dest), temp);
                        dest = ChainNode.getPrev(dest); // 回撤
                    }
                    else break;
                }
                while((dest != null)&& (ChainNode.getNext(dest) != null))
                {
                    if(compare(ChainNode.getValue(ChainNode.getNext(dest)), ChainNode.getValue(dest)) > 0)
                    {
                        temp = ChainNode.getValue(dest);
                        ChainNode.setValue(dest, ChainNode.getValue(ChainNode.getNext(dest)));
                        ChainNode.setValue(ChainNode.getNext(dest), temp);
                        dest = ChainNode.getNext(dest); // 推进
                    }
                    else break;
                }
        }
    }

    /* 返回读取指针处的值，并将指针移向前一个节点
    *
    * return : value at the cursor or null if cursor is beyond bounds
    * */
    public final Object previous(boolean cycle)
    {
        Object temp;
        if(cursor == null) return null;
        // The value is read before the move, so at the head this returns the head value and leaves
        // the cursor null.
        temp = ChainNode.getValue(cursor);
        cursor = ChainNode.getPrev(cursor);
        return temp;
    }

    /*
     * 返回读取指针处的值，并将指针移向后一个节点；cycle 为 true 且指针为空时从表头开始
     *
     * return : value at the cursor or null if cursor is beyond bounds or
     * be cleared()
     * */
    public final Object next(boolean cycle)
    {
        Object temp;
        // With cycle true, a null cursor restarts at head, so reading wraps: after the tail value
        // is returned the cursor is null, and the next call starts again at head. With cycle
        // false, that call returns null.
        if (cycle && (cursor == null)) cursor = head;
        if(cursor == null) return null;
        temp = ChainNode.getValue(cursor);
        cursor = ChainNode.getNext(cursor);
        return temp;
    }

    /*
    * clear cursor's position, not modify or clear the node set and header and tail position
    *
    * return void
    * */
    public final void rewind()
    {
        cursor = null;
    }

    public final int getCount()
    {
      return count;
    }

    /*
    * 比较两个元素：cur 大于 sec 返回正数，小于返回负数，相等返回 0
    * */
    protected abstract int compare(Object cur, Object sec);
}
