package Gov.certificado;

/**
 * Certificado ausente ou inutilizável.
 */
public class CertificadoException extends Exception {

    public CertificadoException(String message) {
        super(message);
    }
}
