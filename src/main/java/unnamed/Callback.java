/*
 * Two-outcome listener: onSuccess carries a typed result, while onFailure carries no detail.
 */
package unnamed;

public interface Callback<T> {
	public void onSuccess(T param);

	public void onFailure();
}
