/*
 * Stands in for the screens the Facebook, Google, Twitter and Kakao SDKs open for a result (their own sign-in and
 * share activities). It shows nothing: it takes the device's first account of the asked type (AccountManager) and
 * finishes at once with it, or cancels when the device holds none. A test may make the next answer a cancel or a
 * failure. The result carries the request's own extras back, so each SDK stand-in knows what it asked for.
 */
package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class LocalAccountActivity extends Activity {
    private static final String EXTRA_TYPE = "standin.account_type";
    public static final String EXTRA_NAME = "standin.name";
    public static final String EXTRA_ID = "standin.id";
    public static final String EXTRA_TOKEN = "standin.token";
    public static final String EXTRA_ERROR = "standin.error";
    private static final String CANCEL = "cancel";

    private static String nextAnswer;

    /** Test switch: the next screen is cancelled by the user. */
    public static synchronized void cancelNext() {
        nextAnswer = CANCEL;
    }

    /** Test switch: the next screen fails with this message. */
    public static synchronized void failNext(String message) {
        nextAnswer = message;
    }

    /** The intent an SDK stand-in starts for a result, for an account of this type. */
    public static Intent intent(Context ctx, String accountType) {
        return new Intent(ctx, LocalAccountActivity.class).putExtra(EXTRA_TYPE, accountType);
    }

    /** A stable id for a device account, the same at each sign-in. */
    public static String idOf(Account account) {
        return Long.toString(UUID.nameUUIDFromBytes((account.type + "/" + account.name).getBytes())
                .getMostSignificantBits() & Long.MAX_VALUE);
    }

    /** The device account of this type that has this id, or null. */
    public static Account find(Context ctx, String accountType, String id) {
        for (Account account : AccountManager.get(ctx).getAccountsByType(accountType)) {
            if (idOf(account).equals(id)) {
                return account;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer;
        synchronized (LocalAccountActivity.class) {
            answer = nextAnswer;
            nextAnswer = null;
        }
        Account[] accounts = AccountManager.get(this).getAccountsByType(getIntent().getStringExtra(EXTRA_TYPE));
        Intent data = new Intent().putExtras(getIntent());
        if (CANCEL.equals(answer) || accounts.length == 0) {
            setResult(RESULT_CANCELED, data);
        } else if (answer != null) {
            setResult(RESULT_FIRST_USER, data.putExtra(EXTRA_ERROR, answer));
        } else {
            setResult(RESULT_OK, data.putExtra(EXTRA_NAME, accounts[0].name)
                    .putExtra(EXTRA_ID, idOf(accounts[0]))
                    .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString()));
        }
        finish();
    }
}
