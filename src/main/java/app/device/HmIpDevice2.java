package app.device;

/**
 * Arrays returned here run in parallel, indexed by object number.
 */
public interface HmIpDevice2 {

	abstract void close();

	abstract int getDeviceType();

	abstract int[] getFlags();

	abstract int[] getValueTypes();

	abstract int[] getNameResIds();

	void setObjectValue(int type, String value);

}
