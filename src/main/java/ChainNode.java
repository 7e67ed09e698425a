/**
 * ChainList 的链表节点，只通过静态方法访问
 * */
final class ChainNode{
    /**
     * Both links start null; only ChainList sets them, through setPrev and setNext.
     */
    private ChainNode prev, next;
    private Object value;

    ChainNode(ChainList owner)
    {

    }

    /**
     * Each static accessor dereferences node, so passing null throws NullPointerException.
     */
    static void setValue(ChainNode node, Object value)
    {
        node.value = value;
    }

    static void setPrev(ChainNode node, ChainNode prev)
    {
        node.prev = prev;
    }

    static void setNext(ChainNode node, ChainNode next)
    {
        node.next = next;
    }

    static ChainNode getNext(ChainNode node)
    {
        return node.next;
    }

    static Object getValue(ChainNode node)
    {
        return node.value;
    }

    static ChainNode getPrev(ChainNode node)
    {
        return node.prev;
    }

}
