package payment;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the payment providers that can't be had (Stripe, PayPal, Rave's SDK, and the hosted pages of
 * CoinBase, Perfect Money, Rave, VoguePay, PayGol, Payssion, PayOp): it takes a payment for a transaction and tells
 * whether a transaction was paid, as the provider's own server would tell the app's server.
 * Nothing is paid unless a test sets a payment: setNextPayment for the next SDK checkout, payPage for a hosted page.
 */
public class PaymentProvider {
    /** The checkout's outcome: the provider's payment id, or null when nothing was paid. */
    public interface Callback {
        void onResult(String paymentId);
    }

    private static final Map<String, String> payments = new ConcurrentHashMap<>();
    private static String nextPaymentId;

    /** Test hook: the next SDK checkout is paid with this payment id (null: unpaid). */
    public static void setNextPayment(String paymentId) {
        nextPaymentId = paymentId;
    }

    /** Test hook: the user paid the transaction on the provider's hosted page. */
    public static void payPage(String transactionId, String paymentId) {
        payments.put(transactionId, paymentId);
    }

    /** An SDK checkout of the amount for the transaction; the answer comes on the main looper. */
    public static void pay(String provider, final String transactionId, String amount, String currency, final Callback callback) {
        final String paymentId = nextPaymentId;
        nextPaymentId = null;
        if (paymentId != null) {
            payments.put(transactionId, paymentId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paymentId);
            }
        });
    }

    /** The provider's payment id for the transaction, or null when it is unpaid. */
    public static String paymentOf(String transactionId) {
        return payments.get(transactionId);
    }
}
