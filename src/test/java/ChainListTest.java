import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The ordered lists that keep a room's objects: removing a value while a walk is under way. */
public class ChainListTest {
	@Test
	public void aWalkGoesOnOverTheValuesLeftAfterARemoval() {
		// The asserts below expect the list to stay in ascending order by compare, whatever the
		// insert order.
		ChainList list = new ChainList((byte) 1) {
			protected int compare(Object cur, Object sec) {
				return (Integer) cur - (Integer) sec;
			}
		};
		for (int value = 4; value >= 1; value--) {
			list.insert(value);
		}
		list.locate(1);
		assertEquals(1, list.next(false));
		// Removing the value just returned must leave the walk on its successor.
		list.remove(1);
		assertEquals("no value skipped", 2, list.next(false));

		list.locate(4);
		// This removes a value ahead of the backward walk. With 1 and 2 gone, the walk from 4
		// gives 4, then 3, then null.
		list.remove(2);
		assertEquals(4, list.previous(false));
		assertEquals("no value repeated", 3, list.previous(false));
		assertNull(list.previous(false));
	}
}
