/**
 * A growable list for the game's enemies, effects and pickups. add() grows the backing array by
 * one slot when full, removeAt() shifts later items down one place, and size counts the live
 * entries, so the game screen walks lists from size - 1 down while removing.
 */
public final class ObjectList {
	private Object[] items = new Object[1];
	public int size = 0;

	public final void add(Object object) {
		if (size == items.length) {
			Object[] newArray = new Object[items.length + 1];
			System.arraycopy(items, 0, newArray, 0, items.length);
			items = newArray;
		}

		items[size] = object;
		++size;
	}

	public final Object get(int index) {
		return items[index];
	}

	public final void removeAt(int index) {
		Object[] newItems = new Object[items.length];
		System.arraycopy(items, 0, newItems, 0, items.length);
		System.arraycopy(items, index + 1, newItems, index, items.length - (index + 1));
		--size;
		items = newItems;
	}

	public final void clear() {
		if (items == null) {
			return;
		}

		for (int i = 0; i < items.length; ++i) {
			items[i] = null;
		}

		items = new Object[1];
		size = 0;
	}
}
