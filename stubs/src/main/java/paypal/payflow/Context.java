/* Stand-in for the PayPal Payflow Pro service (paypal.payflow): the payment host cannot be reached from here, so every transaction answers RESULT=-1 (failed to connect) and nothing is paid. */
package paypal.payflow;

import java.util.ArrayList;
import java.util.List;

/** The errors met while sending a transaction. */
public class Context {
    private final List<String> errors = new ArrayList<String>();

    void addError(String error) {
        errors.add(error);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String error : errors) {
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(error);
        }
        return sb.toString();
    }
}
