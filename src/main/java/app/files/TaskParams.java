/*
 * Carries the context and path strings that MediaDeleteTask reads from its first argument.
 */
package app.files;

import android.content.Context;

import java.util.ArrayList;

public final class TaskParams {
	public Context context;
	public ArrayList paths;
}
