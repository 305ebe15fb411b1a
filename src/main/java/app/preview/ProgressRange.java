/*
 * Declares read access to a maximum and a current progress value.
 */
package app.preview;

public interface ProgressRange {
	int getMax();

	int getProgress();
}
