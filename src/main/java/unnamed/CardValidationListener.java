/*
 * Handles the card service's HTTP reply. It parses the JSON body, rejects any status other than
 * "200", and otherwise stores the card id, cin, role and renewal flag in the signed-in account's
 * data field through AccountManager.setAccountInfo. ProfileUpdateCallback then carries the flow on
 * to refresh the cache.
 */
package unnamed;

import android.content.Context;

import com.elnobex.core.utils.JSONUtils;
import com.gigya.socialize.GSObject;

import java.util.Map;

final class CardValidationListener implements Callback {
    final AccountManager.CardCallback callback;
    final String cardId;
    final String cin;
    final Context context;

    CardValidationListener(AccountManager.CardCallback callback, String cardId, String cin, Context context) {
        this.callback = callback;
        this.cardId = cardId;
        this.cin = cin;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object content) {
        // The content is expected to be the raw response body as a String. Any cast, parse or
        // lookup failure lands in the catch below and becomes onFailure.
        String response = (String) content;

        try {
            Map<String, Object> validationData = JSONUtils.toMap(response);
            String status = String.valueOf(validationData.get("status"));

            // The status is compared as text, so a numeric 200 and a string "200" both pass, and a
            // missing status becomes "null" and counts as invalid.
            if (!status.equals("200")) {
                callback.onHideLoading();
                callback.onCardInvalid();
            } else {
                GSObject params = new GSObject();
                // A signed-in user is assumed. If currentUser is null the dereference throws, and
                // the catch reports onError.
                params.put("UID", AccountManager.currentUser.uid);
                GSObject data = new GSObject();
                data.put("card", cardId);
                data.put("cin", cin);
                data.put("role_id", String.valueOf(validationData.get("RoleID")));
                // Only the exact value "S" marks the card as renewable. Any other value, including
                // a missing key read as "null", gives false.
                data.put("isRenewable", String.valueOf(validationData.get("DaRinnovare")).equals("S"));
                params.put("data", data);

                AccountManager.setAccountInfo(params, new ProfileUpdateCallback(this));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            onFailure();
        }
    }

    @Override
    public final void onFailure() {
        // Every failure path hides the loading that validateTciCard showed before it reports the
        // error.
        callback.onHideLoading();
        callback.onError();
    }
}
