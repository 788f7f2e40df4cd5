/*
 * Describes one company: numeric id, name, token, Estados state, Ambientes environment and its
 * CertificadoModel, each with a getter and setter. toString returns only the name, so controls
 * that render items by toString show the company name.
 */
package App.Model;

import Gov.tortazo.util.Estados;

public class EmpresaModel {

    private int id;
    /**
     * Nome and Token start as empty strings, so toString never returns null unless setNome(null)
     * is called. Estado, Ambiente and Certificado start null.
     */
    private String Nome = "";
    private String Token = "";
    private Estados Estado;
    private Ambientes Ambiente;
    private CertificadoModel Certificado;

    @Override
    public String toString() {
        return this.Nome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String Nome) {
        this.Nome = Nome;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public Estados getEstado() {
        return Estado;
    }

    public void setEstado(Estados Estado) {
        this.Estado = Estado;
    }

    public Ambientes getAmbiente() {
        return Ambiente;
    }

    public void setAmbiente(Ambientes Ambiente) {
        this.Ambiente = Ambiente;
    }

    public CertificadoModel getCertificado() {
        return Certificado;
    }

    public void setCertificado(CertificadoModel Certificado) {
        this.Certificado = Certificado;
    }
}
