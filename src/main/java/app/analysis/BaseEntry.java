/*
 * Abstract base that stores a fixed size and bases equality and hashing on getPath() alone, so
 * entries of different subclasses with equal paths compare equal and collide in sets and maps.
 */
package app.analysis;

public abstract class BaseEntry implements FileItem {
	private final long size;

	public BaseEntry(long size) {

		this.size = size;
	}

	public long getSize() {
		return size;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof BaseEntry) {
			return ((BaseEntry) o).getPath().equals(getPath());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}
}
