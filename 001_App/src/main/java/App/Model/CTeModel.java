/*
 * A serializable bean for one CTe document in the list fetched through GET. It holds identifiers,
 * the key, the taker name, CNPJ, protocol, receipt time, an authorisation flag with its reason
 * text, a Situacao state and the raw XML. A public no-argument constructor and a getter/setter
 * pair for every field let ListaController's PropertyValueFactory read numeroFiscal, chave,
 * tomadorNome and situacao by name.
 */
package App.Model;

import java.io.Serializable;

public class CTeModel implements Serializable {
    
    private long id;
    private long numeroFiscal;
    private long cteId;
    private String chave;
    private String tomadorNome;
    private String cnpj;
    private String protocolo;
    private String dhRecibo;
    private boolean autorizada;
    private String xMotivo;
    /**
     * The table shows this through the enum's default toString, that is the constant name such as
     * AUTORIZADA, because Situacao does not override it.
     */
    private Situacao situacao;
    private String xml;

    public CTeModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNumeroFiscal() {
        return numeroFiscal;
    }

    public void setNumeroFiscal(long numeroFiscal) {
        this.numeroFiscal = numeroFiscal;
    }

    public long getCteId() {
        return cteId;
    }

    public void setCteId(long cteId) {
        this.cteId = cteId;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getTomadorNome() {
        return tomadorNome;
    }

    public void setTomadorNome(String tomadorNome) {
        this.tomadorNome = tomadorNome;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getDhRecibo() {
        return dhRecibo;
    }

    public void setDhRecibo(String dhRecibo) {
        this.dhRecibo = dhRecibo;
    }

    public boolean isAutorizada() {
        return autorizada;
    }

    public void setAutorizada(boolean autorizada) {
        this.autorizada = autorizada;
    }

    /**
     * Under the JavaBeans naming rule, getxMotivo/setxMotivo map to a property named xMotivo,
     * since the second letter is upper case.
     */
    public String getxMotivo() {
        return xMotivo;
    }

    public void setxMotivo(String xMotivo) {
        this.xMotivo = xMotivo;
    }

    public Situacao getSituacao() {
        return situacao;
    }

    public void setSituacao(Situacao situacao) {
        this.situacao = situacao;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
