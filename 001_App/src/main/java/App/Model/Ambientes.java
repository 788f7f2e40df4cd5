package App.Model;

import java.util.Arrays;
import java.util.List;

/**
 * Ambiente da Sefaz de uma empresa, com o tpAmb dos documentos.
 */
public enum Ambientes {
    PRODUCAO("1"), HOMOLOGACAO("2");

    private final String tpAmb;

    private Ambientes(String tpAmb) {
        this.tpAmb = tpAmb;
    }

    public String getTpAmb() {
        return tpAmb;
    }

    public static List<Ambientes> getAll() {
        return Arrays.asList(values());
    }
}
