/*
 * Plain mutable holder for a byte array and an int count.
 */
package dormetix.dialogs;

public final class AudioData {
	public int count;
	public byte data[];
}
