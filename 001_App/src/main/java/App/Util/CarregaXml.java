package App.Util;

import App.Model.CertificadoModel;
import App.Model.EmpresaModel;

import java.beans.DefaultPersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Configuração (Config/config.xml: a empresa ativa pelo id, Tempo e o ambiente do portal) e cadastro
 * de empresas (Config/empresas.xml), na pasta Config do diretório de trabalho.
 */
public class CarregaXml {

    private static final String CONFIG = "Config/config.xml";
    private static final String EMPRESAS = "Config/empresas.xml";

    /**
     * A empresa ativa é sempre o objeto da lista empresas com o seu id, para que o combo a
     * selecione.
     */
    public static EmpresaModel empresa;
    public static List<EmpresaModel> empresas = new ArrayList<>();
    /**
     * Segundos entre dois ciclos de envio.
     */
    public static String Tempo = "10";

    /**
     * Lê a configuração e as empresas e define ConfigModulo.AMBIENTE (P quando não configurado).
     * Retorna false quando não há configuração, ela não pode ser lida ou a empresa ativa não existe.
     */
    public static boolean readConfig() {
        Properties config = new Properties();
        boolean lida = true;
        try (InputStream in = new FileInputStream(CONFIG)) {
            config.loadFromXML(in);
        } catch (IOException e) {
            lida = false;
        }
        Tempo = config.getProperty("Tempo", Tempo);
        ConfigModulo.AMBIENTE = ConfigModulo.Ambiente.valueOf(config.getProperty("Ambiente", "P"));
        readEmpresas();
        empresa = buscaEmpresa(Integer.parseInt(config.getProperty("empresa", "0")), null);
        return lida && empresa != null;
    }

    /**
     * Grava a configuração e, com ela, o cadastro que contém a empresa ativa.
     */
    public static void saveConfig() {
        Properties config = new Properties();
        config.setProperty("empresa", String.valueOf(empresa.getId()));
        config.setProperty("Tempo", Tempo);
        config.setProperty("Ambiente", ConfigModulo.AMBIENTE.getNome());
        try (OutputStream out = new FileOutputStream(CONFIG)) {
            config.storeToXML(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        saveEmpresa();
    }

    @SuppressWarnings("unchecked")
    public static void readEmpresas() {
        try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(EMPRESAS))) {
            empresas = (List<EmpresaModel>) decoder.readObject();
        } catch (FileNotFoundException | ArrayIndexOutOfBoundsException e) {
            empresas = new ArrayList<>();
        }
        if (empresa != null) {
            empresa = buscaEmpresa(empresa.getId(), empresa);
        }
    }

    public static void saveEmpresa() {
        try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(EMPRESAS))) {
            encoder.setPersistenceDelegate(CertificadoModel.class,
                    new DefaultPersistenceDelegate(new String[]{"certAlias", "chaveAcesso", "certVencimento"}));
            encoder.writeObject(new ArrayList<>(empresas));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static EmpresaModel buscaEmpresa(int id, EmpresaModel padrao) {
        return empresas.stream().filter(e -> e.getId() == id).findFirst().orElse(padrao);
    }
}
