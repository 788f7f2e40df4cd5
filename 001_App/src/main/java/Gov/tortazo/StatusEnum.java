package Gov.tortazo;

/**
 * Códigos de status (cStat) das respostas da Sefaz.
 */
public enum StatusEnum {
    LOTE_RECEBIDO("103"),
    LOTE_PROCESSADO("104"),
    AUTORIZADO("100"),
    EVENTO_VINCULADO("135");

    private final String code;

    private StatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
