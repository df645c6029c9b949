/*
 * Declares what every device exposes: closing it, an element id, per-object metadata, and a write
 * to one object.
 */
package app.device;

/**
 * Arrays returned here run in parallel, indexed by object number.
 */
public interface HomematicDevice {

	abstract void close();

	abstract int getElementId();

	abstract int[] getFlags();

	abstract int[] getValueTypes();

	abstract int[] getNameResIds();

	void setObjectValue(int type, String value);

}
