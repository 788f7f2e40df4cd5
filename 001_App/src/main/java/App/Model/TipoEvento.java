/*
 * Three event kinds with codes 0 to 2, equal to their ordinals.
 */
package App.Model;

public enum TipoEvento {
    CCE(0),
    CANCELAMENTO(1),
    INUTILIZACAO(2);
     
    private int codigo;
     
    private TipoEvento(int c) {
        this.codigo = c;
    }
}
