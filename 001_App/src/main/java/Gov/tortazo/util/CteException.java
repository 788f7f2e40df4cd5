/*
 * Checked exception with only a message, raised by CT-e signing, validation and web service code.
 */
package Gov.tortazo.util;

public class CteException extends Exception {

    public CteException(String message) {
        super(message);
    }
}
