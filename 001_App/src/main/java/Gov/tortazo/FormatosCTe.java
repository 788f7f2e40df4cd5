package Gov.tortazo;

public class FormatosCTe {
    public static long chaveConf;

    /**
     * Completar à esquerda
     *
     * @param input input
     * @param width width
     * @param ch ch
     * @return String
     */
    public static String lpadTo(String input, int width, char ch) {
        // Null input makes trim throw; the exception is caught and the empty string is returned.
        String strPad = "";
        try {
            StringBuffer sb = new StringBuffer(input.trim());
            while (sb.length() < width)
                sb.insert(0, ch);

            strPad = sb.toString();
            // Longer input keeps its leftmost characters, so "1234567" with width 5 gives "12345".
            if (strPad.length() > width)
                strPad = strPad.substring(0, width);
        } catch (Exception ex) {
            System.out.println("Erro:" + ex.getMessage());
        }
        return strPad;
    }

    /**
     * Metodo para retornar os quatro primeiros digitos da data informada
     *
     * @param data data
     * @return String
     */
    public static String dataAAMM(Long data) {
        // Takes the first four decimal digits, so 2403151 gives "2403"; fewer than four characters
        // throws.
        return String.valueOf(data).substring(0, 4);
    }

    /**
     * Metodo para remover todos os caracteres que não são dígitos
     *
     * @param string string
     * @return String
     */
    public static String somenteNumeros(String string) {
        return string.replaceAll("[^0-9]", "");
    }
}
