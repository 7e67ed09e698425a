/*
 * A single lazily created instance keeps ArgList messages in a Vector in first-in, first-out
 * order: add appends to the tail and poll removes the head.
 */
import java.util.Vector;

public final class MessageQueue {
    private final Vector items;
    private static MessageQueue instance = null;

    private MessageQueue() {
        items = new Vector(20, 10);
    }

    public final void add(ArgList message) {
        this.items.addElement(message);
    }

    public final ArgList poll() {
        // firstElement throws NoSuchElementException on an empty queue, so poll only works after
        // isEmpty has returned false.
        ArgList message = (ArgList) this.items.firstElement();
        this.items.removeElementAt(0);
        return message;
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    public static final MessageQueue getInstance() {
        if (instance == null) {
            instance = new MessageQueue();
        }

        return instance;
    }

    /**
     * Does nothing if getInstance was never called; trimToSize also gives back the capacity the
     * Vector has grown to.
     */
    public static final void clear() {
        if (instance != null) {
            instance.items.removeAllElements();
            instance.items.trimToSize();
        }

    }
}
