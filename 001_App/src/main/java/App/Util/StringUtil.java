/*
 * Text helpers for fixed-layout fields. toUpperCaseSansAccent pads or cuts numeric strings to a
 * width rule, then upper-cases the text and maps accented capitals to plain letters. The other
 * public methods strip diacritics through Unicode normalization or format a postal code. Width
 * problems are only printed to standard output through error; they never raise an exception or
 * stop processing.
 */
package App.Util;

import java.text.Normalizer;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

    /**
     * Paired by position with UPPERCASE_UNICODE: the character at index i of that string is
     * replaced by the character at index i here, so both strings must keep the same length and
     * order.
     */
    private static final String UPPERCASE_ASCII = "AEIOUAEIOUYAEIOUYAONAEIOUYACOU";
	
	private static final String UPPERCASE_UNICODE = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ";

    private StringUtil() {
        
    }

    /**
     * Ajustar a String de acordo com a regra passada, e remover acento
     */
    public static String toUpperCaseSansAccent(String regra, String txt) {
    	
    	// Null, the literal text "null", a single space and the empty string all return null
    	// before any processing.
    	if(txt == null || txt.equals("null") || txt.equals(" ") || txt.equals("")){
    		return null;
    	}
    	
        txt = txt.trim();
        // The split decides which branches run below. Only a value with exactly two all-digit
        // parts, such as 123.45, goes through the decimal rules.
        String[] result = txt.split("\\.");
        String error = "| ERROR: " + txt + " - Campo mal formatado de acordo com a regra " + regra;

        if (regra != null) {

            if (result.length == 2 && result[0].matches("\\d+") && result[1].matches("\\d+")) {

                // Each named rule fixes the width of the fraction by cutting it or right-padding
                // it with zeros. An integer part longer than the limit is reported but kept. Under
                // 13v2, 1234.5 becomes 1234.50 and 1.239 becomes 1.23.
                if (regra.equals("11v0-4")) {

                    if (result[0].length() > 11) {
                        StringUtil.error(error);
                    }

                    if (result[1].length() > 4) {
                        result[1] = result[1].substring(0, 4);
                    } else {
                        result[1] = StringUtils.rightPad(result[1], 4, "0");
                    }

                    txt = result[0] + "." + result[1];

                }

                if (regra.equals("11v0-10")) {

                    if (result[0].length() > 11) {
                        StringUtil.error(error);
                    }

                    if (result[1].length() > 10) {
                        result[1] = result[1].substring(0, 10);
                    } else {
                        result[1] = StringUtils.rightPad(result[1], 10, "0");
                    }

                    txt = result[0] + "." + result[1];

                }

                if (regra.equals("12v0-4")) {

                    if (result[0].length() > 12) {
                        StringUtil.error(error);
                    }

                    if (result[1].length() > 4) {
                        result[1] = result[1].substring(0, 4);
                    } else {
                        result[1] = StringUtils.rightPad(result[1], 4, "0");
                    }

                    txt = result[0] + "." + result[1];

                }

                if (regra.equals("13v2")) {

                    if (result[0].length() > 13) {
                        StringUtil.error(error);
                    }

                    if (result[1].length() > 2) {
                        result[1] = result[1].substring(0, 2);
                    } else {
                        result[1] = StringUtils.rightPad(result[1], 2, "0");
                    }

                    txt = result[0] + "." + result[1];

                }

                if (regra.equals("12v3")) {

                    if (result[0].length() > 12) {
                        StringUtil.error(error);
                    }

                    if (result[1].length() > 3) {
                        result[1] = result[1].substring(0, 3);
                    } else {
                        result[1] = StringUtils.rightPad(result[1], 3, "0");
                    }

                    txt = result[0] + "." + result[1];

                }

                if (regra.equals("3v2-4")) {

                    if (result[0].length() > 3) {
                        StringUtil.error(error);
                    }

                    if (result[1].length() > 2) {
                        result[1] = result[1].substring(0, 2);
                    } else {
                        result[1] = StringUtils.rightPad(result[1], 2, "0");
                    }

                    txt = result[0] + "." + result[1];

                }

                // A rule like "5.2" left-pads the integer part and right-pads the fraction with
                // zeros, so "12.5" becomes "00012.50". Over-long parts are reported but kept.
                if (regra.matches("\\d+\\.\\d+")) {

                    String[] tam = regra.split("\\.");

                    if (Integer.parseInt(tam[0]) > result[0].length()) {
                        result[0] = StringUtils.leftPad(result[0], Integer.parseInt(tam[0]), "0");
                    } else {
                        if (result[0].length() > Integer.parseInt(tam[0])) {
                            StringUtil.error(error);
                        }
                    }

                    if (Integer.parseInt(tam[1]) > result[1].length()) {
                        result[1] = StringUtils.rightPad(result[1], Integer.parseInt(tam[1]), "0");
                    } else {
                        if (result[1].length() > Integer.parseInt(tam[1])) {
                            StringUtil.error(error);
                        }
                    }

                    txt = result[0] + "." + result[1];

                }

            }

            // A rule like 6-8 keeps only the part before any dot and left-pads it with zeros to
            // the first number. It reports the value when it is longer than the second number: 42
            // becomes 000042, while 123456789 is reported and kept as it is.
            if (regra.matches("\\d+-\\d+")) {

                txt = result[0];

                String[] tam = regra.split("-");

                if (Integer.parseInt(tam[0]) > txt.length()) {
                    txt = StringUtils.leftPad(result[0], Integer.parseInt(tam[0]), "0");
                } else {
                    if (txt.length() > Integer.parseInt(tam[1])) {
                        StringUtil.error(error);
                    }
                }

            }

            // A bare number gives the exact width: rule 7 turns 123.45 into 0000123 and drops the
            // fraction.
            if (regra.matches("\\d+")) {

                txt = result[0];

                if (Integer.parseInt(regra) > txt.length()) {
                    txt = StringUtils.leftPad(result[0], Integer.parseInt(regra), "0");
                } else {
                    if (txt.length() > Integer.parseInt(regra)) {
                        StringUtil.error(error);
                    }
                }

            }

        }

        // Upper-casing happens before the lookup, so lower-case accented letters are mapped as
        // well, and ção becomes CAO. Characters not in the table pass through unchanged.
        String txtUpper = txt.toUpperCase();
        StringBuilder sb = new StringBuilder();
        int pos;
        for (int i = 0, n = txtUpper.length(); i < n; i++) {
            char c = txtUpper.charAt(i);
            pos = UPPERCASE_UNICODE.indexOf(c);
            if (pos > -1) {
                sb.append(UPPERCASE_ASCII.charAt(pos));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();        
    }

    /**
     * Remover acentos da String
     */
    public static String removerAcentos(final String acentuada) {

        // NFKD splits each accented letter into its base letter plus combining marks, and the
        // regex deletes those marks. Other non-ASCII characters survive, unlike in
        // removerAcentos2.
        return Normalizer.normalize(acentuada, Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

    }
    
    /**
     * Remover acentos da String
     */
    public static String removerAcentos2(String texto) {
        // After NFD, every remaining non-ASCII character is dropped, not only accents: é becomes
        // e, but a symbol such as € disappears.
        return Normalizer.normalize(texto, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Imprimir o erro
     */
    private static void error(String erro) {
        System.out.println(erro);
    }

    /**
     * Formatar string do cep
     */
    public static String formataCep(String cep) {

        // Needs at least eight characters: 01310100 becomes 01.310-100, and anything after the
        // eighth character is dropped.
        return cep.substring(0, 2) + "." + cep.substring(2, 5) + "-" + cep.substring(5, 8);

    }

}
