/*
 * Holds a certificate alias, an access key and an expiry value, all strings, set together by the
 * single constructor and each replaceable through its setter. No validation or formatting is
 * applied, so the expiry is kept exactly as given.
 */
package App.Model;

public class CertificadoModel {

    private String CertAlias;
    private String ChaveAcesso;
    private String CertVencimento;

    public CertificadoModel(String CertAlias, String ChaveAcesso, String CertVencimento) {
        this.CertAlias = CertAlias;
        this.ChaveAcesso = ChaveAcesso;
        this.CertVencimento = CertVencimento;
    }

    public String getCertAlias() {
        return CertAlias;
    }

    public void setCertAlias(String CertAlias) {
        this.CertAlias = CertAlias;
    }

    public String getChaveAcesso() {
        return ChaveAcesso;
    }

    public void setChaveAcesso(String ChaveAcesso) {
        this.ChaveAcesso = ChaveAcesso;
    }

    public String getCertVencimento() {
        return CertVencimento;
    }

    public void setCertVencimento(String CertVencimento) {
        this.CertVencimento = CertVencimento;
    }
}
