/*
 * Document states, each carrying a code equal to its declaration position, 0 to 7.
 */
package App.Model;

public enum Situacao {
    NAO_EMITIDA(0),
    ENVIADA(1),
    VALIDADA(2),
    ASSINADA(3),
    CONSULTADA(4),
    AUTORIZADA(5),
    CANCELADA(6),
    INUTILIZADA(7);
     
    private int codigo;
     
    private Situacao(int c) {
        this.codigo = c;
    }
}
