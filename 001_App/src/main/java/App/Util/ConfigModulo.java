/*
 * Resolves the base API address for the current module and environment. Callers set the shared
 * static MODULO (CTE by default) and AMBIENTE, then getSVR picks one of twelve fixed addresses
 * (four modules times three environments), stores it in SVRGERAL and returns it. Because both
 * selectors are public statics, every caller in the process shares one selection.
 */
package App.Util;

public class ConfigModulo {

    private static final String SVRGERAL_CTE_LH = "http://localhost:8084/portal/api-v1/cte/";
    private static final String SVRGERAL_CTE_H = "https://hom.portal-fiscal.example/api-v1/cte/";
    private static final String SVRGERAL_CTE_P = "https://app.portal-fiscal.example/api-v1/cte/";

    private static final String SVRGERAL_NFE_LH = "https://192.168.15.191:8100/portal/api-v1/nfe/";
    private static final String SVRGERAL_NFE_H = "https://hom.portal-fiscal.example/api-v1/nfe/";
    private static final String SVRGERAL_NFE_P = "https://app.portal-fiscal.example/api-v1/nfe/";

    private static final String SVRGERAL_NFCE_LH = "https://192.168.15.191:8100/portal/api-v1/nfce/";
    private static final String SVRGERAL_NFCE_H = "https://hom.portal-fiscal.example/api-v1/nfce/";
    private static final String SVRGERAL_NFCE_P = "https://app.portal-fiscal.example/api-v1/nfce/";

    private static final String SVRGERAL_SAT_LH = "https://192.168.15.191:8100/portal/api-v1/sat/";
    private static final String SVRGERAL_SAT_H = "https://hom.portal-fiscal.example/api-v1/sat/";
    private static final String SVRGERAL_SAT_P = "https://app.portal-fiscal.example/api-v1/sat/";

    /**
     * Holds the last address chosen by getSVR. It is overwritten on every call and is only read
     * back as that call's return value.
     */
    private static String SVRGERAL;

    public static Modulo MODULO = Modulo.CTE;
    /**
     * Has no default value, so it must be assigned before getSVR runs; a switch over a null enum
     * throws NullPointerException.
     */
    public static Ambiente AMBIENTE;


    /**
     * Uses a nested switch: the outer one picks the module and the inner one the environment. For
     * example, MODULO = NFE with AMBIENTE = H selects the NFe homologation address. Each of the
     * twelve combinations has its own branch, so with both selectors set, SVRGERAL is assigned
     * before the return.
     */
    public static String getSVR() {
        switch (MODULO) {
            case CTE:
                switch (AMBIENTE) {
                    case LH:
                        SVRGERAL = SVRGERAL_CTE_LH;
                        break;
                    case H:
                        SVRGERAL = SVRGERAL_CTE_H;
                        break;
                    case P:
                        SVRGERAL = SVRGERAL_CTE_P;
                        break;
                }
                break;
            case NFE:
                switch (AMBIENTE) {
                    case LH:
                        SVRGERAL = SVRGERAL_NFE_LH;
                        break;
                    case H:
                        SVRGERAL = SVRGERAL_NFE_H;
                        break;
                    case P:
                        SVRGERAL = SVRGERAL_NFE_P;
                        break;
                }
                break;
            case NFCE:
                switch (AMBIENTE) {
                    case LH:
                        SVRGERAL = SVRGERAL_NFCE_LH;
                        break;
                    case H:
                        SVRGERAL = SVRGERAL_NFCE_H;
                        break;
                    case P:
                        SVRGERAL = SVRGERAL_NFCE_P;
                        break;
                }
                break;
            case SAT:
                switch (AMBIENTE) {
                    case LH:
                        SVRGERAL = SVRGERAL_SAT_LH;
                        break;
                    case H:
                        SVRGERAL = SVRGERAL_SAT_H;
                        break;
                    case P:
                        SVRGERAL = SVRGERAL_SAT_P;
                        break;
                }
                break;
        }

        return SVRGERAL;
    }

    public enum Modulo {
        CTE,
        NFE,
        NFCE,
        SAT
    }

    public enum Ambiente {

        /**
         * Each constant stores its own name as a string, so getNome returns the same text as
         * name().
         */
        LH("LH"), H("H"), P("P");

        private final String nome;

        private Ambiente(String nome) {
            this.nome = nome;
        }

        public String getNome() {
            return nome;
        }

    }

}
