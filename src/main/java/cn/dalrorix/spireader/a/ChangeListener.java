/*
 * Callback with a single no-argument method to signal a change.
 */
package cn.dalrorix.spireader.a;

public interface ChangeListener {

	public void onChanged();
}
