/*
 * Receives setAccountInfo outcomes during card validation and forwards them to the CardCallback
 * held by the CardValidationListener. It adds onHideLoading wherever setAccountInfo leaves it out.
 * On success it refreshes the account so that the new card data reaches the cache.
 */
package unnamed;

final class ProfileUpdateCallback implements AccountManager.RegistrationCallback {
    final CardValidationListener listener;

    ProfileUpdateCallback(CardValidationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPendingRegistration(String regToken, String email, String firstName, String lastName) {
        // Registration-only outcomes make no sense for a card update, so they are reported as a
        // generic error.
        onError();
    }

    @Override
    public final void onLoginIdTaken() {
        onError();
    }

    @Override
    public final void onNoInternet() {
        listener.callback.onHideLoading();
        listener.callback.onNoInternet();
    }

    @Override
    public final void onLoading() {
        listener.callback.onLoading();
    }

    @Override
    public final void onHideLoading() {
        listener.callback.onHideLoading();
    }

    @Override
    public final void onSuccess() {
        // Loading stays shown. fetchAccountInfo hides it and reports onSuccess once saveSession
        // has cached the updated card.
        AccountManager.fetchAccountInfo(listener.context, listener.callback, AccountManager.currentUser.uid);
    }

    @Override
    public final void onCancelled() {
        listener.callback.onHideLoading();
        listener.callback.onCancelled();
    }

    @Override
    public final void onError() {
        listener.callback.onHideLoading();
        listener.callback.onError();
    }
}
