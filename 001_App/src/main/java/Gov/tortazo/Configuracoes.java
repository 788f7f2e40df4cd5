package Gov.tortazo;

import Gov.certificado.Certificado;
import Gov.tortazo.util.Estados;
import Gov.tortazo.util.ProxyUtil;

/**
 * Interface que define as configurações. A implementação destes métodos ficarão
 * a cargo de outro objeto. Para simplificar a implementação deste pode-se
 * declará-lo interno a classe pai que a chama.
 */
public interface Configuracoes {

    /**
     * Joined directly after the working directory with no separator, so the value should begin
     * with one.
     */
    String getPastaSchemas();

    String getVersao();

    String getAmbiente();

    Certificado getCertificado();

    ProxyUtil getProxy();

    boolean isContigenciaSCAN();

    Estados getEstado();

    boolean isLog();
}
